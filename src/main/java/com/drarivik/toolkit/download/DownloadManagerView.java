/*
 * Shows the download list as an expandable list inside a toolkit page and manages the controls
 * around it: a search box, a type filter, a long-press menu for each item, and an edit mode with a
 * sliding select bar and a bottom delete menu. Filter text, filter type and renames are not
 * applied at once. Each is posted to a main-looper handler with a delay, so a later request of the
 * same kind replaces a pending one. The host calls setTitle to wire the title buttons, then setUp,
 * then onResume and onPause, and finally onRemoved. onPause and onRemoved use the title buttons,
 * so setTitle must run before them. A bottom banner ad is requested and bound on resume unless the
 * page was opened from the FB downloader source, and it stays hidden during edit mode.
 */
package com.drarivik.toolkit.download;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.cmadsdk.ads.INativeAd;
import com.drarivik.browser.report.DownloadPageReport;
import com.drarivik.browser.screen.controller.ChoiceDownloadTypeController;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.ui.smart.widget.SmartListDialog;
import com.drarivik.browser.ui.smart.widget.SmartPopRootMenu;
import com.drarivik.browser.utils.UIUtil;
import com.drarivik.browser.utils.FileSizeUtils;
import com.drarivik.browser.utils.PathUtils;
import com.drarivik.browser.view.TypefacedTextView;
import com.drarivik.download_refactor.db.DownloadProvider;
import com.drarivik.download_refactor.DownloadInfo;
import com.drarivik.download_refactor.DownloadController;
import com.drarivik.download_refactor.DownloadUtils;
import com.drarivik.toolkit.ToolkitContentView;
import com.drarivik.toolkit.model.AdViewBinder;
import com.drarivik.toolkit.model.BottomBannerAdManager;
import com.telbenex.cc.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadManagerView extends ToolkitContentView {
	
	/** Context */
	private Context context;
	
	/** 任务管理器 */
	private DownloadController downloadController;
	
	private final Map<Long, Object> pendingTasks = 
			new HashMap<Long, Object>();
	/**
	 * Runs on the main looper, so adapter and database updates happen on the UI thread whatever
	 * thread posts the message. Message what codes: 0 carries a search keyword, 1 carries a
	 * RenameInfo, 2 carries a type-filter string. The setFilterText, setFilterType and
	 * sendRenameMessage senders each remove the pending message of their code before posting,
	 * which debounces bursts of input.
	 */
	private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (listAdapter != null) {
					// String.valueOf turns a null obj into the text "null", so the senders are
					// expected to pass a non-null string; clearing sends "".
					listAdapter.setKeyword(String.valueOf(msg.obj));
				}
				break;
			case 1:
				final RenameInfo fileInfo = (RenameInfo) msg.obj;
				// The file on disk has already been renamed by showRenameDialog; this stores the
				// new path for that download id, and resetData reloads the list so the row shows
				// it.
				DownloadProvider.getInstance().updateFilePath(fileInfo.getTask().downloadId, fileInfo.getNewPath());
				if (listAdapter != null) {
					listAdapter.resetData();
				}
				break;
			case 2:
			    if (listAdapter != null){
			        listAdapter.setTypeFilter(String.valueOf(msg.obj));
			    }
			    break;
			}
		}
	};
	
	private ImageView editButton; //标题装饰
	private ImageView mainLayoutButton; //标题装饰
	private View listContainer; //主体
	private DownloadListView listView; //listview
	private LinearLayout adContainer; //ad
	
	private View popupBar;

	private SmartPopRootMenu rootMenu;
	/**
	 * True while the popup bar's slide animation runs; enterEditMode and exitEditMode skip their
	 * state changes while it is set, so a second tap during the 200 ms slide has no effect.
	 */
	private boolean animating;
	
	/** Adapter */
	private DownloadListAdapter listAdapter;
	
	/**
	 * Set after the first back navigation so that onResume stops sending the typeOne page report
	 * on later resumes.
	 */
	private boolean adShown = false;
	private EditText searchEdit;
	private RelativeLayout typeFilterLayout;

	/**
	 * All three constructors set context and call initData after super, so the controller and
	 * adapter exist before any other method runs; at that point enterFrom still holds its CMB
	 * default.
	 */
	public DownloadManagerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.context = context;
		initData();
	}

	public DownloadManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.context = context;
		initData();
	}

	public DownloadManagerView(Context context) {
		super(context);
        this.context = context;
		initData();
	}

	private Long selectedTaskId = null;
	
	/**
	 * Set by a long press so that the child click Android delivers after that long press is
	 * swallowed once in onChildClick instead of opening the item.
	 */
	private boolean ignoreNextClick;
	private boolean editMode;
	public void setEnterFrom(int enterFrom) {
		this.enterFrom = enterFrom;
	}

	/**
	 * Compares against the enum ordinal because enterFrom is stored as an int set through
	 * setEnterFrom.
	 */
	public boolean isFbDownloader() {
		return enterFrom == DownloadActivity.DownloadSource.FBDOWNLOADER.ordinal();
	}
	
	public class DownloadListOnGroupClickListener implements
		ExpandableListView.OnGroupClickListener {
		/**
		 * Always returns true, so the list's own toggle is suppressed and expansion is done here:
		 * an expanded group collapses, and a collapsed one expands with animation. Only expanding
		 * group 0 sends the typeNine report.
		 */
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
			
			if (parent.isGroupExpanded(groupPosition))
				parent.collapseGroup(groupPosition);
			else
			{
				if (groupPosition == 0){
					DownloadPageReport.reportDownloadPage(DownloadPageReport.typeNine, 0, 0, enterFrom);
				}
				parent.expandGroup(groupPosition, true);
			}
			
			return true;
		}
	}

	public class DownloadListOnLongChildClickListener implements
		AdapterView.OnItemLongClickListener {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
			
			// Only item rows carry the group and child position tags read below; other views, such
			// as group headers, fall through and get the default handling.
			if (DownloadListItemView.class.isInstance(view)) {
				
				// The flag is set before the edit-mode check, so in edit mode the long press opens
				// no menu but the next click is still swallowed rather than toggling a checkbox.
				ignoreNextClick = true;
				
				if(editMode)
					return false;
					
				int groupPosition = (Integer) view.getTag(R.id.j7);
				int childPosition = (Integer) view.getTag(R.id.jf);
				showItemMenu(groupPosition, childPosition);
			}
			
			// Returns false in every case, which leaves the long press unconsumed by this
			// listener.
			return false;
			
		}
	}

	public void showItemMenu(int groupPosition, int childPosition) {

		// The child id is taken as the download id, and the delete and locate actions below use
		// it.
		final long taskId = listAdapter.getChildId(groupPosition, childPosition);
		
		if (editMode)	
			return;
		
		final Integer[] values = new Integer[] {
			R.string.n_, 
			R.string.ms, 
			R.string.mr,
		};
		
		final SmartListDialog listDialog = new SmartListDialog(context);
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

				// Each row's tag under R.id.z3 holds the string resource id it was built from, so
				// the switch dispatches on that resource id rather than on the row position, which
				// keeps it correct if the order of values changes.
				int value = (Integer) view.getTag(R.id.z3);

				switch (value) {
				case R.string.mr:
					confirmDeleteTasks(taskId);
					break;
				case R.string.ms:
					showFileLocationOrRestart(taskId);
					break;
				case R.string.n_:
					showRenameDialog(listAdapter.getItem(groupPosition, childPosition));
					// Reports the rename action with the child counts of groups 3 and 2 as extra
					// values, as the other page reports in this view do.
					DownloadPageReport.reportDownloadPage(DownloadPageReport.typeSeven, listAdapter.getChildrenCount(3), listAdapter.getChildrenCount(2), enterFrom);
					break;
				default:
					break;
				}
				listDialog.dismiss();
			}
		};
		listDialog.setItems(values, listener);

		listDialog.show();

	}

	private class SelectToggleListener implements OnClickListener {
		@Override
		public void onClick(View v) {

			// Chooses the action by comparing the button's current label with the two strings, so
			// the label itself is the state. After a select-all, setSelectItemText(false) switches
			// the label to R.string.ru, and the next tap deselects.
			String name = ((Button) v).getText().toString();
			if (name.equals(context.getResources().getString(R.string.rt))) {
				listAdapter.selectAll();
				setSelectItemText(false);
			} else if (name.equals(context.getResources().getString(R.string.ru))) {
				listAdapter.deselectAll();
				setSelectItemText(true);
			}

		}

	}
	
	private class CancelEditListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			exitEditMode();
		}
	}

	
	/**
	 * Deletes one or more downloads after confirmation. With two ids, count is 2 and is formatted
	 * into the R.string.r7 message.
	 */
	public void confirmDeleteTasks(final long ... taskIds) {
	    
        final int count = taskIds.length;
        String msgFormat = context.getResources().getString(R.string.r7);
		String msg = String.format(msgFormat, count);
		final SmartDialog dialog = new SmartDialog(context);
	    String cancel = context.getResources().getString(R.string.g8).toUpperCase();
        String confirm = context.getResources().getString(R.string.ro);
		
		dialog.setupDialogNoSubtitle(3, 
                msg, 
                new String[]{context.getResources().getString(R.string.r6)}, 
                new String[]{cancel, confirm});
		// The single checkbox of the dialog starts checked, so file deletion is preselected unless
		// the user unchecks it.
		dialog.setCheckedStates(new boolean[]{true});
		dialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
		    private boolean deleteFile = false;
			@Override
			public void onDialogClosed(int dlgId, boolean[] items) {
				if(items != null && items.length >= 1){
				    // Falls back to false when the dialog returns no checkbox states.
				    deleteFile = items[0];
				}
				// Deletes only when the dialog closes with id 0; any other id leaves the tasks
				// untouched.
				if (dlgId == 0) {
				    downloadController.deleteDownloads(taskIds, deleteFile);
				    DownloadPageReport.reportDownloadPage(DownloadPageReport.typeEight, listAdapter.getChildrenCount(3), listAdapter.getChildrenCount(2), enterFrom);
				}
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
			}
		});
		dialog.showSafely();
	}
	
	protected void showFileLocationOrRestart(long taskId) {
		String path = listAdapter.getItemPath(taskId);
		// A null path, an empty path or a file missing on disk all lead to the restart prompt
		// instead of the location dialog.
		if (path != null && !path.isEmpty() && new File(path).exists()) {
			showFileLocation(path);
		} else {
			confirmRestartTask(taskId);
		}
	}
	
	private void confirmRestartTask(final long taskId) {
		String msg = context.getResources().getString(R.string.qz);
		final SmartDialog dialog = 
				new SmartDialog(context);
		dialog.setupDialogNoSubtitle(1, 
				msg, 
				new String[]{}, 
				new String[]{
						context.getResources().getString(R.string.rr), 
						context.getResources().getString(R.string.ro)});
		dialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
			@Override
			public void onDialogClosed(int dlgId, boolean[] items) {
				// The download restarts only when the dialog closes with id 0.
				if (dlgId == 0) {
					downloadController.restartDownload(taskId);
				}
			}
		});
		dialog.showSafely();
	}
	
	private void showFileLocation(String path) {
		String title = context.getString(R.string.wf);
		
		SmartDialog dialog = new SmartDialog(context);
		dialog.setMessageGravity(Gravity.CENTER);
		// Puts the title and the full path on separate lines of a centred message with a single
		// button and no checkbox items.
		dialog.setupDialogNoSubtitle(0, 
				title + "\n" + path, 
				null, 
				new String[]{context.getString(R.string.i3)});
        dialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
            @Override
            public void onDialogClosed(int dlgId, boolean[] items) {
            }
        });
		dialog.showSafely();
	}
	
	public void refreshTitleState() {
		// The edit button is enabled only when the adapter has at least one item; an empty list
		// shows it disabled with the other drawable.
		if (! listAdapter.isEmpty()) {
			setTitleButtonEnabled(true);
		} else {
			setTitleButtonEnabled(false);
		}
		
	}
	
	private void initData() {
		
		/** 任务管理器 */
		downloadController = DownloadController.getInstance();

		/** Adapter */
		listAdapter = new DownloadListAdapter(this, enterFrom);
	}
	
	private void showPopupBar() {
		if(popupBar != null) {
			popupBar.setVisibility(VISIBLE);
			int h = context.getResources().getDimensionPixelSize(R.dimen.q);
			// Slides the bar down from h pixels above its place to its place, where h is the
			// R.dimen.q height the bar was added with in initPopupBar.
			TranslateAnimation translateAnimation = new TranslateAnimation(0,0,-h,0);
			translateAnimation.setDuration(200);
			translateAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					animating = true;
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					//滑动结束
					animating = false;
				}
			});
			popupBar.startAnimation(translateAnimation);
			
		}
	}
	
	private void hidePopupBar() {
		if (popupBar != null) {
			int h = context.getResources().getDimensionPixelSize(R.dimen.q);
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -h);
			translateAnimation.setDuration(200);
			translateAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					animating = true;
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					//滑动结束
					animating = false;
					// Visibility becomes GONE only when the slide-up ends, so the bar stays
					// visible while it moves out.
					popupBar.setVisibility(GONE);
				}
			});
			popupBar.startAnimation(translateAnimation);
		}
	}

	public class DownloadListOnChildClickListener implements
	    ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
			
			// Clicks on children of group 0 are reported unhandled and skip both the click
			// suppression and the edit-mode toggle.
			if (groupPosition == 0)
				return false;
			
			if (ignoreNextClick) {
				ignoreNextClick = false;
				return true;
			}
			
			if (editMode) {
				CheckBox checkBox = (CheckBox) v.findViewById(R.id.fg);
				// In edit mode a tap only flips the row's checkbox; selection itself follows from
				// the checkbox state.
				checkBox.setChecked(!checkBox.isChecked());
			}
			else {
				listAdapter.handleItemClick(v, groupPosition, childPosition, id);
			}
			
			return false;
		}
	}

    private void setRootMenuDeleteVisible(boolean visible) {
        if (visible) {
            enableRootMenuDelete();
        } else {
            hideRootMenu();
        }
    }

    private void enableRootMenuDelete() {
        if (rootMenu != null) {
            rootMenu.setRootMenuButtonText(R.string.rp);
            rootMenu.setKRootMenuListener(new RootMenuDeleteListener());
            // The delete button starts disabled each time the menu is shown; setRootMenuEnabled
            // turns it on.
            rootMenu.setRootMenuButtonEnable(false);
            rootMenu.setVisibility(VISIBLE);
            rootMenu.show();
        }
    }

    private void hideRootMenu() {
        if (rootMenu != null && rootMenu.isShown()) {
            rootMenu.hide();
        }
    }
    
    public void setRootMenuEnabled(boolean enabled) {
        if (rootMenu != null) {
            rootMenu.setRootMenuButtonEnable(enabled);
        }
    }
    
    private class RootMenuDeleteListener implements SmartPopRootMenu.KRootMenuListener {
        @Override
        public void onRootMenuClick(int index) {
            // Deletes whatever the adapter has marked as selected; the selection itself is kept by
            // the adapter.
            listAdapter.deleteSelected();
        }
    }
	
	public ExpandableListView getListView() {
		return listView;
	}
	private int enterFrom = DownloadActivity.DownloadSource.CMB.ordinal();
		
	public void enterEditMode() {
		if (listAdapter != null) {
			
			// The ad is hidden even when the animation guard below skips the mode change.
			if (adContainer != null)
				adContainer.setVisibility(View.GONE);
			
			if(!animating) {
				showPopupBar();
				setRootMenuDeleteVisible(true);
				
				listAdapter.setSelectionMode(true);
				editMode = true;
				setSelectItemText(true);
			}
			
			// The bottom margin of 50 dp keeps the list clear of the root delete menu. It is
			// applied even while animating, so margin and edit state can briefly disagree until
			// the next call.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) listContainer.getLayoutParams();
			lp.setMargins(0, 0, 0, UIUtil.dpToPx(getContext(), 50.0F));
			listContainer.setLayoutParams(lp);
		}
	}
	
	public void exitEditMode() {
		
		// While the bar is still sliding, only the margin reset and the banner request below run;
		// editMode stays unchanged.
		if(!animating) {
			hidePopupBar();
			setRootMenuDeleteVisible(false);
			if (listAdapter != null) {
				listAdapter.setSelectionMode(false);
			}
			editMode = false;
			setSelectItemText(false);
		}
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) listContainer.getLayoutParams();
		lp.setMargins(0, 0, 0, 0);
		listContainer.setLayoutParams(lp);
		
		// 恢复广告
		if (!isFbDownloader()) {
			// Asks the banner manager to show the banner for placement 2 again, since entering
			// edit mode hid the ad container.
			BottomBannerAdManager.getInstance().showBanner((byte) 2);
		}
	}
	
	public void setSelectItemText(boolean isSelectAll) {
		// Requires initPopupBar to have run, because the select button lives in the popup bar.
		Button select = (Button) getPopupTitle().findViewById(R.id.q4);
		if (isSelectAll) {
			select.setText(R.string.rt);
		} else {
			select.setText(R.string.ru);
		}
	}
	
	public View getPopupTitle() {
		return popupBar;
	}
	
	private void initPopupBar() {
		// The bar is added to an activity-level FrameLayout, not to this view, so it overlays the
		// page and is owned by the activity's view tree.
		FrameLayout rootLayout = (FrameLayout)((Activity) getContext()).findViewById(R.id.a0i);
		popupBar = LayoutInflater.from(context).inflate(R.layout.cn, null);
		
		int h = context.getResources().getDimensionPixelSize(R.dimen.q);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
		rootLayout.addView(popupBar, lp);
		
		Button selectOrDeselect = (Button)popupBar.findViewById(R.id.q4);
		// The label starts as R.string.rt, which SelectToggleListener treats as select all.
		selectOrDeselect.setText(R.string.rt);
		selectOrDeselect.setOnClickListener(new SelectToggleListener());
		
		TextView cancel = (TextView)popupBar.findViewById(R.id.vp);
		cancel.setText(R.string.rq);
		cancel.setOnClickListener(new CancelEditListener());

		popupBar.setVisibility(GONE);
	}
	
	private void showMainLayout() {
		((Activity)getContext()).setContentView(R.layout.gg);
		// Replacing the content view leaves this page. onPause then hides the title buttons and
		// unregisters the banner callback.
		onPause();
	}
	
	public void setTitleButtonEnabled(boolean enabled) {
		editButton.setVisibility(VISIBLE);
		if (enabled) {
			editButton.setEnabled(true);
			editButton.setImageResource(R.drawable.kg);
		} else {
			editButton.setEnabled(false);
			editButton.setImageResource(R.drawable.kh);
		}
	}
	
	public void setFilterText(String text) {
		messageHandler.removeMessages(0);
		// Debounces typing: a keystroke made within 500 ms of the previous one cancels the queued
		// keyword. Typing a, ab and abc quickly applies only abc, 500 ms after the last key.
		messageHandler.sendMessageDelayed(messageHandler.obtainMessage(0, text), 500);
	}

    public void setFilterType(String type) {
        messageHandler.removeMessages(2);
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(2, type), 500);
    }
	
	public void sendRenameMessage(RenameInfo info) {
		messageHandler.removeMessages(1);
		// A shorter 200 ms delay is used here, and a second rename within that window replaces the
		// first message, so only the later database update is made.
		messageHandler.sendMessageDelayed(messageHandler.obtainMessage(1, info), 200);
	}
	
	/** ####：Views */
	@Override
    public void setTitle(Activity activity) {
		
		activity.setTitle(R.string.rw);
		// Both title buttons are found inside the R.id.p7 container of the activity, so this must
		// run after the activity has its title layout.
		editButton = (ImageView) activity.findViewById(R.id.p7).findViewById(R.id.q);
		editButton.setVisibility(VISIBLE);
		
		editButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				enterEditMode();
				DownloadPageReport.reportDownloadPage(DownloadPageReport.typeTwo, listAdapter.getChildrenCount(3), listAdapter.getChildrenCount(2), enterFrom);
			}
		});
		
		mainLayoutButton = (ImageView) activity.findViewById(R.id.p7).findViewById(R.id.r);
		mainLayoutButton.setVisibility(VISIBLE);
		mainLayoutButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showMainLayout();
				DownloadPageReport.reportDownloadPage(DownloadPageReport.typeThree, listAdapter.getChildrenCount(3), listAdapter.getChildrenCount(2), enterFrom);
			}
		});
	}

	@Override
    public void setUp() {
		initListView();
		
		
		// Starts observing with the second flag true, unlike onResume, which passes false.
		listAdapter.setObserving(true, true);
	}

	@Override
	public void onBackNavigate() {
		// onResume runs before adShown is set. On the first back navigation the typeOne report is
		// still sent, and later resumes skip it.
		onResume();
		adShown = true;
	}

	@Override
	public void onResume() {
		listAdapter.setObserving(true, false);
		
		if (mainLayoutButton != null) {
			mainLayoutButton.setVisibility(View.VISIBLE);
		}
		if (!adShown){
			DownloadPageReport.reportDownloadPage(DownloadPageReport.typeOne, listAdapter.getChildrenCount(3), listAdapter.getChildrenCount(2), enterFrom);
		}
		
		if (!isFbDownloader()) {
			// Registers under the key "download", the same key onPause removes, so registering
			// again on a later resume uses the same key.
			BottomBannerAdManager.getInstance().addCallback("download", new BottomBannerAdManager.IBannerReadyCallback() {

				@Override
				public void onBannerReady(final INativeAd ad) {
					// Ads that arrive during edit mode are dropped rather than bound, keeping the
					// container hidden while the delete menu is up.
					if (editMode) {
						return;
					}
					((Activity)getContext()).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (ad != null) {
								AdViewBinder binder = new AdViewBinder(context, (byte) 2);
								binder.bindAd(adContainer, ad);
							}
						}
					});
				}
			});
			BottomBannerAdManager.getInstance().showBanner((byte) 2);
		}
	}

	@Override
	public void onPause() {
		// Requires setTitle to have run, because both title buttons are dereferenced without a
		// null check.
		editButton.setVisibility(INVISIBLE);
		mainLayoutButton.setVisibility(GONE);
		if (adContainer != null)
			adContainer.setVisibility(View.GONE);
		
		if (!isFbDownloader()) {
			BottomBannerAdManager.getInstance().removeCallback("download");
		}
	}

	@Override
	public void onRemoved() {
		onPause();
		editButton.setOnClickListener(null);
		// Stops adapter observation with both flags false, which matches the start in setUp.
		listAdapter.setObserving(false, false);
	}

	@Override
	public boolean handleBackPress() {
		// In edit mode, back only leaves edit mode and reports the press as consumed; otherwise
		// the base class decides.
		if (editMode) {
			exitEditMode();
			return true;
		} else {
			return super.handleBackPress();
		}
	}
	
	private void initListView() {
		
		rootMenu = (SmartPopRootMenu) findViewById(R.id.w0);
		listContainer = findViewById(R.id.de);
		listView = (DownloadListView) findViewById(R.id.qi);
		
		// The header is inflated with the list as parent but not attached (false), so it gets the
		// list's layout params and DownloadListView decides where to place it.
		listView.setHeaderView(((Activity) getContext()).getLayoutInflater().inflate(R.layout.ae, listView, false));
		initSearchBox();
		initTypeFilter();

		
		listView.setDivider(null);
		listView.setGroupIndicator(null);
		listView.setHapticFeedbackEnabled(false);
		listView.setAdapter(listAdapter);

		listView.setOnChildClickListener(new DownloadListOnChildClickListener());
		listView.setOnItemLongClickListener(new DownloadListOnLongChildClickListener());
		listView.setOnGroupClickListener(new DownloadListOnGroupClickListener());
		
		adContainer = (LinearLayout) findViewById(R.id.ee);
		if (isFbDownloader()) {
			adContainer.setVisibility(View.GONE);
		}
		else
		{
			adContainer.setVisibility(View.VISIBLE);
		}
		
		// Called last because the popup bar needs the activity's root layout and is independent of
		// the list setup.
		initPopupBar();
	}
	
	private void initSearchBox() {
		searchEdit = (EditText) findViewById(R.id.wr);
		searchEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                DownloadPageReport.reportDownloadPage(DownloadPageReport.typeFive, listAdapter.getChildrenCount(3), listAdapter.getChildrenCount(2), enterFrom);
			}
		});
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
		int type = searchEdit.getInputType();
		// On Android N and above, the no-suggestions flag is added only if it is missing. The
		// other input-type bits are kept by OR-ing it in.
		if((type & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS){
			type |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			searchEdit.setInputType(type);
			}
		}
		
		final View clearButton = findViewById(R.id.wf);
		
		if (searchEdit != null) {
			searchEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Every change posts a debounced filter and shows the clear button only when
					// text is present.
					setFilterText(searchEdit.getText().toString());
					clearButton.setVisibility(searchEdit.getText().length() > 0
							? VISIBLE : INVISIBLE);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			searchEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						// Applies the current text on the IME search action. Returning false
						// leaves the default action handling in place.
						setFilterText(searchEdit.getText().toString());
					}
					return false;
				}
			});
		}

		if (clearButton != null) {
			// Sets the clear button's visibility for any text already in the box when this runs,
			// since the watcher only reacts to later changes.
			clearButton.setVisibility(searchEdit.getText().length() > 0
					? VISIBLE : INVISIBLE);
			clearButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the text also triggers the watcher, which queues "" as well;
					// setFilterText replaces that pending message, so the keyword is cleared once.
					searchEdit.setText("");
					setFilterText("");
				}
			});
		}
	}
	
    private int filterTypeIndex = 0;
		
	private void initTypeFilter() {
		typeFilterLayout = (RelativeLayout) findViewById(R.id.jg);
		typeFilterLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ChoiceDownloadTypeController.showDownloadTypeMenu(context,
                        typeFilterListener, typeFilterLayout, 0, -10, false, filterTypeIndex);
                DownloadPageReport.reportDownloadPage(DownloadPageReport.typeTen, 0, 0, enterFrom);
			}
		});
	}
		
    private ChoiceDownloadTypeController.DownloadTypeFilterListener typeFilterListener = new ChoiceDownloadTypeController.DownloadTypeFilterListener() {
	    @Override
	    public void onTypeSelected(String extionsion, int itemIndex) {
	    	// A type change clears the search text and queues an empty keyword first, so the new
	    	// type filter is not combined with an old keyword.
	    	searchEdit.setText("");
	        setFilterText("");
	        setFilterType(extionsion);
            filterTypeIndex = itemIndex;
            DownloadPageReport.reportDownloadPage(toReportType(extionsion), 0, 0, enterFrom);
	    }
	    
        private byte toReportType(String extionsion) {
            // Every branch reassigns curType. The value "all" maps to typeNineteen, and any
            // unlisted value such as "txt" falls to typeSeventeen.
            byte curType = DownloadPageReport.typeNineteen;
            if (extionsion.equals("all"))
                curType = DownloadPageReport.typeNineteen;
            else if (extionsion.equals("apk"))
                curType = DownloadPageReport.typeFourteen;
            else if (extionsion.equals("audio"))
                curType = DownloadPageReport.typeThirteen;
            else if (extionsion.equals("video"))
                curType = DownloadPageReport.typeTwelve;
            else if (extionsion.equals("pic"))
                curType = DownloadPageReport.typeEleven;
            else if (extionsion.equals("doc"))
                curType = DownloadPageReport.typeFifteen;
            else if (extionsion.equals("zip"))
                curType = DownloadPageReport.typeSixteen;
            else if (extionsion.equals("offline_pages"))
                curType = DownloadPageReport.typeEighteen;
            else
                curType = DownloadPageReport.typeSeventeen;
            return curType;
        }
	};
	
	/**
	 * Carries a renamed download and its new path from the rename dialog to the handler's message
	 * 1.
	 */
	public class RenameInfo {
		DownloadInfo task;
		String newName;
		String newPath;
		RenameInfo(DownloadInfo task, String name, String path) {
			this.task = task;
			this.newName = name;
			this.newPath = path;
		}
		public DownloadInfo getTask() {
			return task;
		}
		public String getNewPath() {
			return newPath;
		}
	}

	public void showRenameDialog(final DownloadInfo info) {
	    if (getContext() != null) {
		final SmartDialog dialog = new SmartDialog(context);
		
		String[] btnStrings = new String[] {
				FileSizeUtils.getString(R.string.n_),
				FileSizeUtils.getString(R.string.gc)
		};
		// Builds a dialog with the file name as message and its formatted total size as the only
		// item; the buttons are the R.string.n_ and R.string.gc strings.
		dialog.setupDialogNoSubtitle(14,
				info.getFileName(), 
				new String[] { 
				    DownloadUtils.formatFileSize(info.totalSize)
				}, 
				btnStrings);
		
		dialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
			@Override
			public void onDialogClosed(int dlgId, boolean[] items) {
			}
		});
		dialog.setConfirmOneEditListener(new SmartDialog.ConfirmOneEditDialogListener() {
            @Override
            public void onConfirm(int dialogId, EditText editText, TypefacedTextView label, TextView viewById, View suffixView) {
                if (dialogId == 0) {
                    // The new name is the trimmed edit text followed by the trimmed label text.
                    // For example, "photo " and ".jpg" give "photo.jpg".
                    String newName = editText.getText().toString().trim() + label.getText().toString().trim();
                    // The parent-directory string and the new name are joined with no separator
                    // added here, so the result depends on what PathUtils.getParentDir returns.
                    String newPath = PathUtils.getParentDir(info.filePath) + newName;
                    File root = new File(PathUtils.getParentDir(info.filePath));

                    File oldFile = new File(root, info.getFileName());
                    // The database path is updated only when File.renameTo succeeds; a failed
                    // rename leaves the record and the list unchanged without any message.
                    if (oldFile.renameTo(new File(root, newName))) {
                        sendRenameMessage(new RenameInfo(info, newName, newPath));
                    }
                }
            }
        });
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		dialog.showSafely();
	    }
	}
}
