/*
 * Shows the browsing history as an expandable list grouped by day, with a toolbar icon that clears
 * it and a long-press style menu for each entry. setUp wires the list, its adapter and a
 * HistoryLoader to the shared HistoryModel, then requests the history. Deletions and the full
 * clear are posted as messages to a Handler on this view, so handleMessage is where the adapter
 * changes and the clear icon is refreshed. The clear flow runs in order: press animation, confirm
 * dialog, clear on confirm, then a clear animation on dismiss whose delayed message restores the
 * icon. onResume and onPause attach and detach a bottom banner ad under the "history" key.
 */
package com.drarivik.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cmcm.cmadsdk.ads.INativeAd;
import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.content.widget.util.UrlUtils;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.model.IBookmark;
import com.drarivik.browser.model.IHistory;
import com.drarivik.browser.model.impl.HistoryModel;
import com.drarivik.browser.report.HistoryOperationReport;
import com.drarivik.browser.report.WindowGuideReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.tabswitch.MultiWindowController;
import com.drarivik.browser.ui.animation.NotificationBanner;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.ui.smart.widget.SmartListDialog;
import com.drarivik.browser.ui.widget.HapticUtils;
import com.drarivik.browser.utils.AppLauncher;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.toolkit.model.AdViewBinder;
import com.drarivik.toolkit.model.BottomBannerAdManager;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryView extends ToolkitContentView
		implements Handler.Callback, View.OnClickListener, View.OnTouchListener {
	/**
	 * Shared application history store, fetched from the engine's data manager in setUp; null
	 * until setUp runs.
	 */
	protected HistoryModel history; // history model
	private HistoryAdapter adapter;
	private ExpandableListView listView;
	private HistoryModel.HistoryListener historyListener;
	/**
	 * Lives in the activity's own layout, not inside this view, so setUp looks it up through the
	 * activity.
	 */
	private ImageView clearIcon; // clear history icon
	/**
	 * Created in setUp with this view as callback, so every posted message ends up in
	 * handleMessage on the thread that ran setUp.
	 */
	private Handler handler;
	// banner shown when a page is opened in a background tab
	NotificationBanner flyAnimator = null;
    private LinearLayout adContainer;

    public HistoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HistoryView(Context context) {
		super(context);
	}

	public void setTitle(Activity activity) {
		activity.setTitle(getResources().getString(R.string.wm));
	}

	public void setUp() {
        // The icon is found under the activity's window rather than this view, so setUp must run
        // after the activity's content is in place.
        clearIcon = (ImageView)((Activity)getContext()).findViewById(R.id.p7).findViewById(R.id.q);
		clearIcon.setVisibility(VISIBLE);
		clearIcon.setOnClickListener(this);
        adContainer = (LinearLayout)findViewById(R.id.ee);

		listView = (ExpandableListView) findViewById(R.id.lo);
		listView.setOnTouchListener(this);
		listView.setDivider(null);
		listView.setGroupIndicator(null);
        // devices reporting an empty model name get no over-scroll
        if ("".equals(Build.MODEL)) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
		adapter = new HistoryAdapter(getContext(), this);
		listView.setAdapter(adapter);
        // Expansion is handled by hand and true is returned so the list's default group click does
        // not toggle the group a second time.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    // A newly expanded group is also selected, which scrolls it into view at the
                    // top.
                    parent.expandGroup(groupPosition, true);
                    parent.setSelectedGroup(groupPosition);
                }

                // Each known group type reports its own operation code; any other type is toggled
                // without a report.
                GroupLabels.GroupType type = (GroupLabels.GroupType) adapter.getGroup(groupPosition);
                if (type == GroupLabels.GroupType.Today) {
                    HistoryOperationReport.report((byte) 2);
                } else if (type == GroupLabels.GroupType.Yesterday) {
                    HistoryOperationReport.report((byte) 3);
                } else if (type == GroupLabels.GroupType.LongBefore) {
                    HistoryOperationReport.report((byte) 4);
                } else if (type == GroupLabels.GroupType.Qrcode) {
                    HistoryOperationReport.report((byte) 12);
                }
                return true;
            }
        });

		this.history = (HistoryModel) BrowserEngine
				.getInstance().getAppDataManager().getHistory();
		// The loader gets the model, list and adapter so it can fill the adapter once the history
		// load calls it back.
		this.historyListener = new HistoryLoader(this.history, this.listView,
				this.adapter);

		this.history.loadHistory("limit", this.historyListener,
				true);
		handler = new Handler(this);

		HistoryOperationReport.report((byte) 1);
	}

    @Override
    public void onPause() {
        // Null before setUp has run; hiding the container keeps a stale ad from showing while
        // paused.
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
        // Dropping the keyed callback stops a banner that arrives later from binding into a paused
        // view.
        BottomBannerAdManager.getInstance().removeCallback("history");
    }

    @Override
    public void onResume() {

        // Registered under the same key that onPause removes, so pause and resume pair up.
        BottomBannerAdManager.getInstance().addCallback("history", new BottomBannerAdManager.IBannerReadyCallback() {
           @Override
           public void onBannerReady(final INativeAd ad) {
               ((Activity)getContext()).runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       // A null ad is ignored and the container is left as it is.
                       if (ad != null) {
                           new AdViewBinder(getContext(), (byte) 1).bindAd(adContainer, ad);
                       }
                   }
               });
           }
       });
        BottomBannerAdManager.getInstance().showBanner((byte) 1);
    }

	private boolean isHistoryEmpty() {
		// Counts entries across all groups via the adapter, so it reflects what is shown, not what
		// the model stores.
		return adapter.countItems() == 0;
	}

	private void refreshList() {
	}

	private void updateClearIcon() {
		// Visibility is set again each time and the image depends on emptiness: one image for an
		// empty list, another when entries exist.
		this.clearIcon.setVisibility(VISIBLE);
		if (isHistoryEmpty()) {
			this.clearIcon.setImageResource(R.drawable.j6);
		} else {
			this.clearIcon.setImageResource(R.drawable.j0);
		}
	}

	private void playClearAnimation() {
		// Swaps in the clear animation, adds up every frame's duration and posts message 2 after
		// that total; for three frames of 50 ms each the message arrives after 150 ms. Message 2
		// has no case of its own, so handleMessage just refreshes and resets the icon once the
		// animation ends.
		this.clearIcon.setImageResource(R.anim.a);
		AnimationDrawable ad = (AnimationDrawable) this.clearIcon
				.getDrawable();
		int durantion = 0;
		for (int i = 0, length = ad.getNumberOfFrames(); i < length; i++) {
			durantion += ad.getDuration(i);
		}
		this.handler.sendEmptyMessageDelayed(2, durantion);
		ad.start();
	}

	private void playPressAnimation() {
		this.clearIcon.setImageResource(R.anim.b);
		AnimationDrawable ad = (AnimationDrawable) this.clearIcon
				.getDrawable();

		ad.start();
	}

	private void startClear() {
		// The press animation starts first and stays on the icon while the confirm dialog is open.
		playPressAnimation();
		showClearDialog();
	}

	private void showClearDialog() {
		String title = getResources().getString(R.string.kt);
		String ok = getResources().getString(R.string.qn);
		String cancel = getResources().getString(R.string.ro);
        final SmartDialog dialog = new SmartDialog(getContext());
		dialog.setupDialogNoSubtitle(1, title, null,
                new String[]{ ok, cancel });
		dialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
			@Override
			public void onDialogClosed(int index, boolean[] checked) {
				// Button 0 confirms: the clear is posted as message 12 instead of run here, so it
				// happens after the listener returns.
				if (index == 0) {
					handler.sendEmptyMessage(12);
					HistoryOperationReport.report((byte) 6);
                } else if (1 == index) {
					HistoryOperationReport.report((byte) 7);
					dialog.closeDialog();
				}
			}
		});
		// Runs however the dialog is dismissed, confirmed or not, so the clear animation and the
		// later icon reset always follow.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				playClearAnimation();
			}
		});

		dialog.showSafely();
		HistoryOperationReport.report((byte) 5);
	}

	@SuppressWarnings("unchecked")
	private void clearHistory() {
		// Clears the stored history, then swaps in three empty groups so the list empties at once
		// without reloading; the icon is not updated here but by the message the clear animation
		// posts.
		history.clearHistory(null, null);
		List<Pair<GroupLabels.GroupType, List<IHistory.HistoryItem>>> groups = new ArrayList<Pair<GroupLabels.GroupType, List<IHistory.HistoryItem>>>();
		groups.add(new Pair<GroupLabels.GroupType, List<IHistory.HistoryItem>>(GroupLabels.GroupType.Today, new ArrayList<IHistory.HistoryItem>()));
		groups.add(new Pair<GroupLabels.GroupType, List<IHistory.HistoryItem>>(GroupLabels.GroupType.Yesterday, new ArrayList<IHistory.HistoryItem>()));
		groups.add(new Pair<GroupLabels.GroupType, List<IHistory.HistoryItem>>(GroupLabels.GroupType.LongBefore, new ArrayList<IHistory.HistoryItem>()));
		adapter.setGroups(groups);
		// Also resets the flag that history came from a QR scan.
		com.drarivik.browser.utils.CommonPrefs.getInstance(KApplication.getInstance()).setHistoryFromQrcode(false);
	}

	private void addToBookmarks(IHistory.HistoryItem item) {

		final IBookmark bookmark = BrowserEngine.getInstance().getAppDataManager().getBookmarks();
		// The listener removes itself on its first callback, so each add shows exactly one toast.
		// The message depends on the result: one for a duplicate, another when addedChildIndex is
		// negative, a third otherwise.
		bookmark.addActionListener(new IBookmark.BookmarkActionAdapter() {
			@Override
			public void onBookmarkAddedIfNew(IBookmark.Bookmark parent, IBookmark.Bookmark added, boolean duplicated, int addedChildIndex) {
				bookmark.removeActionListener(this);
				int resStringId;
				if (duplicated) {
					resStringId = R.string.aa;
				} else if (addedChildIndex < 0) {
					resStringId = R.string.a_;
				} else {
					resStringId = R.string.ab;
				}
				Toast.makeText(getContext(), getResources().getString(resStringId),
						Toast.LENGTH_SHORT).show();
			}
		});
		IBookmark.Bookmark root = IBookmark.Bookmark.createFolder("");
		// Only title and url are copied from the history entry; the new bookmark is added under a
		// fresh root folder.
		IBookmark.Bookmark newBookmark = new IBookmark.Bookmark(false);
		newBookmark.title = item.title;
		newBookmark.url = item.url;
		bookmark.addBookmarkIfNew(root, newBookmark);
	}

	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public void onClick(View v) {
        HashMap<String, String> reportParams = new HashMap<String, String>();
		// Only the clear icon is handled. Tapping it starts the clear flow only when entries
		// exist, but the setting event is reported either way.
		switch (v.getId()) {

		case R.id.q:
			if (!isHistoryEmpty()) {
				startClear();
			}

        reportParams.put("action1", "1");
        reportParams.put("action2", "1");
        reportParams.put("action3", "0");
        reportParams.put("result", "0");
        ReportHelper.reportEvent("cmbrowser_setting" , reportParams);
		break;
		}
	}

	void showItemMenu(final IHistory.HistoryItem item) {
		WindowGuideReport.reportWindowGuide((byte) 1, (byte) 1);
		HistoryOperationReport.report((byte) 10);

		List<Integer> names = new ArrayList<Integer>();
		// Normal tab mode gets one open entry, otherwise two, so item positions shift between
		// modes; the click handler therefore dispatches on the string id stored in each row's tag,
		// not on position.
		if (MultiWindowController.isNormalTabMode()) {
			names.add(R.string.fd);
		} else {
			names.add(R.string.fi);
			names.add(R.string.fc);
		}
		names.add(R.string.f7);
		names.add(R.string.f0);
		names.add(R.string.ne);
		names.add(R.string.tc);
		final SmartListDialog listDialog = new SmartListDialog(getContext());

		listDialog.setItems(names.toArray(new Integer[names.size()]), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The menu closes before the chosen action runs, so any dialog the action opens is
				// not stacked on top of it.
				listDialog.dismiss();
				int menuId = (Integer)view.getTag(R.id.z3);
				// Each action sets its own report code; 0 remains only if the tag matches none of
				// the cases.
				int menuCode = 0;
				switch (menuId) {
					case R.string.fd:
					case R.string.fi:
						openInBackground(item);
						menuCode = 2;
						break;
					case R.string.fc:
						finishWithUrl(2, item.url);
						menuCode = 3;
						break;
					case R.string.f7:
						showDeleteDialog(item);
						menuCode = 4;
						break;
					case R.string.f0:
						addToBookmarks(item);
						menuCode = 6;
						break;
					case R.string.tc:
						AppLauncher.addShortcut(getContext(), item.title, item.url);
						menuCode = 7;
						break;
					case R.string.ne:
						new QuickSiteSelfDefineView(getContext()).showEditDialog(UrlUtils.normalizeUrl(item.url), item.title);
						menuCode = 8;
						break;
				}
				WindowGuideReport.reportWindowGuide((byte) 1, (byte) menuCode);
				HapticUtils.performHaptic(view);
			}
		});

		listDialog.show();
	}

	private void showDeleteDialog(IHistory.HistoryItem item) {
		String prompt = String.format(getResources().getString(R.string.ku),
				item.title);
		SmartDialog dialog = new SmartDialog(getContext());
		dialog.setupDialogNoSubtitle(1, prompt, null, new String[] {getResources().getString(R.string.g8).toUpperCase(), getResources().getString(R.string.ct)});
        dialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
            @Override
            public void onDialogClosed(int index, boolean[] checked) {
                if (index == 0) {
                    // The item travels in msg.obj and is removed from the adapter by handleMessage
                    // case 11, after which the list and icon are refreshed.
                    Message msg = handler.obtainMessage();
                    msg.what = 11;
                    msg.obj = item;
                    handler.sendMessage(msg);
                } else if (1 == index) {
                    dialog.closeDialog();
                }
            }
        });

        dialog.showSafely();
	}

	private void openInBackground(IHistory.HistoryItem item) {
		// Does nothing without a browser controller; otherwise opens the url in a new tab and
		// shows the banner with the entry's icon and title.
		if (BrowserActivity.getInstance().getController() != null) {
			BrowserActivity.getInstance()
					.getController().openTabWithReport(new UrlData(item.url),
							-1610612704, 0);
			if (null == flyAnimator) {
				flyAnimator = new NotificationBanner(this);
			}
			flyAnimator.show(item.icon,
					item.title);
		}
	}

	/**
	 * Hands the url back to the calling activity as the intent action; type 0, 1 and 2 add the
	 * click, new window and incognito flags, and any other type adds none. The result is set
	 * before onBackPressed so it is in place when the activity finishes.
	 */
	void finishWithUrl(int type, String url) {
		Intent intent = new Intent();
		intent.setAction(url);
		switch (type) {
		case 0:
			intent.putExtra("_click_", true);
			break;
		case 1:
			intent.putExtra("_new_window_", true);
			break;
		case 2:
			intent.putExtra("_incognito_", true);
			break;
		}
		Activity activity = (Activity) getContext();
		activity.setResult(Activity.RESULT_OK, intent);
		activity.onBackPressed();
	}

	/**
	 * Re-derives the clear icon from the adapter's current contents.
	 */
	void refresh() {
		refreshList();
		updateClearIcon();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 11:
				IHistory.HistoryItem item = (IHistory.HistoryItem) msg.obj;
				adapter.removeItem(item);
				break;
			case 12:
				clearHistory();
				break;
			default:
		}
		// After message 12 the refresh is skipped because the later clear animation message does
		// it; every other message, including the animation's message 2, refreshes here.
		if (12 != msg.what) {
			refreshList();
			updateClearIcon();
		}
		return true;
	}
}
