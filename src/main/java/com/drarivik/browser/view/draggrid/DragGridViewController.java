/*
 * Binds a DragGridView of home shortcuts to the browser. It builds the DragGridAdapter from
 * shortcut data, opens or edits items on click, and, as the grid's listener, shows a dimming mask
 * on entering edit mode and removes it on leaving. Deleted and reordered items reported by the
 * adapter are persisted through the quick access provider and sent to reports. A new site is added
 * through a toolkit activity launched with request code 13, and the result comes back through
 * handleAddIntent. isBusy blocks a second editor launch until endDrag clears it, and isMoving
 * makes clicks be ignored while it is set.
 */
package com.drarivik.browser.view.draggrid;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.MainController;
import com.drarivik.browser.data_manage.DataManager;
import com.drarivik.browser.data_manage.provider.quick_access.QuickAccessProvider;
import com.drarivik.browser.home.HomeViewDelegate;
import com.drarivik.browser.home.data.HomeShortcut;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.model.impl.manager.GridUpdateHandler;
import com.drarivik.browser.report.GridReport;
import com.drarivik.browser.report.HomepageReport;
import com.drarivik.browser.report.HomepageReport2;
import com.drarivik.browser.report.PromotionReport;
import com.drarivik.browser.report.SpeedDialReport;
import com.drarivik.browser.report.UrlReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.DataCleaner;
import com.drarivik.logging.DebugLog;
import com.drarivik.toolkit.QuickSiteSelfDefineView;
import com.drarivik.toolkit.ToolkitActivity;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.List;

public class DragGridViewController implements View.OnClickListener,
		AdapterView.OnItemClickListener,
		DragGridControllerInterface<HomeShortcut>,
		DragGridView.DragGridChangeListener {
	private DragGridView dragGridView;
	private DragGridMaskView maskView;
	private DragGridAdapter gridAdapter;
	private Context context;
	private HomeViewDelegate homeDelegate;
	private View maskContainerView;
	private RelativeLayout maskParent;
	private int maskColor;
	/**
	 * Set when the editor is launched and cleared only by this class's endDrag, which is unrelated
	 * to the grid's drag.
	 */
	public boolean isBusy = false;
	/**
	 * Set from outside through setMoving; while true, item and mask clicks return early.
	 */
	public boolean isMoving = false;

	/**
	 * The context must be an Activity, since the cast and the mask parent lookup need one; a null
	 * context or grid throws.
	 */
	public DragGridViewController(Context c, DragGridView grid) {
		if (c != null && grid != null) {
			context = c;
			dragGridView = grid;
			dragGridView.setOnDragGridChangeListener(this);
			dragGridView.setOnItemClickListener(this);

			maskParent = (RelativeLayout) ((Activity) c)
					.findViewById(R.id.lf);
			// Also used as the background colour of sites added through handleAddIntent.
			maskColor = c.getResources().getColor(R.color.d6);
		} else {
			throw new IllegalArgumentException(
					"GridLayoutController context & dragGridView parameter can not be null!");
		}
	}

	public void setHomeViewDelegate(HomeViewDelegate d) {
		homeDelegate = d;
	}

	/**
	 * Copies the list so removing the market item leaves the caller's list intact. The first call
	 * creates and attaches the adapter, and later calls only replace its items.
	 */
	public void setData(List<HomeShortcut> data) {
		if (dragGridView != null && data != null) {
			DebugLog.logToConsole("DragGridViewController",
					"setData() + data = " + data.toString());

			List<HomeShortcut> items = new ArrayList<HomeShortcut>();
			items.addAll(data);

			HomeShortcut marketItem = null;
			for (HomeShortcut item : items) {
				// Only the first item whose url matches "Market" case-insensitively is taken.
				if (item.url.equalsIgnoreCase("Market")) {
					marketItem = item;
					break;
				}
			}

			// The market item is dropped when the prefs say it was not deleted and the config
			// disables the market icon; otherwise it stays.
			if (!CommonPrefs.getInstance(context).isMarketDeleted()
					&& !BrowserConfig.getInstance().isMarketIconEnabled()) {
				if (null != marketItem) {
					items.remove(marketItem);
				}
			}

			if (gridAdapter == null) {
				gridAdapter = new DragGridAdapter(context, items, this);
				dragGridView.setAdapter(gridAdapter);
			} else {
				gridAdapter.setItems(items);
			}
		}
	}

	/**
	 * Reads the edit position and url and title from the returned extras. The item is added only
	 * when 0 <= editPos <= count on a non-empty grid; with 5 items, editPos 5 is accepted and 6 is
	 * ignored.
	 */
	public void handleAddIntent(Intent data) {
		Bundle budle = data.getExtras();
		int editPos = budle
				.getInt(QuickSiteSelfDefineView.EXTRA_EDIT_POS);
		if (editPos >= 0 && gridAdapter != null
				&& editPos <= gridAdapter.getCount()
				&& gridAdapter.getCount() != 0) {
			HomeShortcut item = new HomeShortcut();
			String url = budle.getString("url");
			String title = budle.getString("title");
			url = stripTrailingSlash(url);

			item.title = title;
			item.url = url;
			item.bgColor = maskColor;
			item.icon = null;
			item.type = "site";
			item.hidden = false;

			addItem(editPos, item);
			SettingsModel.getInstance().markHomeGridDataCustomized();
		}
	}

	/**
	 * Strips at most one slash, so "a.com//" becomes "a.com/"; null or empty input is returned as
	 * is.
	 */
	public static String stripTrailingSlash(String url) {
		String ret = url;
		if (!TextUtils.isEmpty(ret)) {
			if (ret.endsWith("/")) {
				ret = ret.substring(0, ret.length() - 1);
			}
		}

		return ret;
	}

	public boolean isEditing() {
		return gridAdapter != null && gridAdapter.isEditMode();
	}

	/**
	 * Cancels the grid drag, which also signals onDragFinished to the adapter, whereas hideMask
	 * only ends it.
	 */
	public void exitEditMode() {
		if (dragGridView != null) {
			dragGridView.cancelDrag();
		}
		if (homeDelegate != null) {
			homeDelegate.onGridEditModeChanged(false);
		}
		removeMask();
	}

	private void hideMask() {
		if (dragGridView != null) {
			dragGridView.endDrag();
		}
		if (homeDelegate != null) {
			homeDelegate.onGridEditModeChanged(false);
		}
		removeMask();
	}

	@Override
	public void onItemDeleted(int position, Object obj) {
		if (obj != null && obj instanceof HomeShortcut) {
			HomeShortcut item = (HomeShortcut) obj;
			removeItem(position, item);
			SpeedDialReport.reportDialItem((byte) 4, position, item);
		}
	}

	@Override
	public void onItemsChanged(List<HomeShortcut> items) {
		if (items != null && !items.isEmpty()) {
			boolean hasFixedItem = gridAdapter.hasFixedItem();

			List<HomeShortcut> list = new ArrayList<HomeShortcut>();
			QuickAccessProvider provider = DataManager.getInstance()
					.getQuickAccessProvider();
			HomeShortcut promotion = provider.getItem("app_promotion");
			if (promotion != null && !hasFixedItem) {
				HomeShortcut add = null;
				for (HomeShortcut item : items) {
					if (item.type.equalsIgnoreCase("Add")) {
						add = item;
					} else {
						list.add(item);
					}
				}

				list.add(promotion);
				list.add(add);
			} else {
				list.addAll(items);
			}

			provider.insertItems(list, null);
			SettingsModel.getInstance().markHomeGridDataCustomized();

			// The report uses the adapter's last move, and the moved item is taken from the items
			// list, or null when toPosition is out of range.
			DragGridAdapter.MoveRecord record = gridAdapter.getLastMove();
			HomeShortcut item = record.toPosition < items.size() ? items
					.get(record.toPosition) : null;

			GridReport.reportMove(record.fromPosition, record.toPosition,
					"4", item, gridAdapter.getCount() - 1);
		}
	}

	@Override
	public void onDragStarted(int position) {
		HomepageReport2.report(HomepageReport2.ACTION_3,
				HomepageReport2.ACTION_32);
	}

	@Override
	public void onEditModeChanged(boolean isEdit) {
		if (gridAdapter != null) {
			gridAdapter.setEditMode(isEdit);
		}
		if (homeDelegate != null) {
			homeDelegate.onGridEditModeChanged(isEdit);
		}

		if (isEdit) {
			showMask();
		} else {
			removeMask();
		}
	}

	@Override
	public boolean isIncognito() {
		return context instanceof BrowserActivity
				&& ((BrowserActivity) context).getController() != null ? ((BrowserActivity) context)
				.getController().isIncognitoMode() : false;
	}

	@Override
	public void onClick(View v) {
		if (isMovingState()) {
			return;
		}
		switch (v.getId()) {
		case R.id.le:
			hideMask();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (gridAdapter == null || gridAdapter.isEditMode()) {
			return;
		}
		if (isMovingState()) {
			return;
		}

		HomeShortcut item = gridAdapter.getItemAt(position);
		if (item == null || item.url.equalsIgnoreCase("Market")) {
			return;
		}

		if (item.isAddItem()) {
			openToolkitEditor(position, item);
			HomepageReport.reportHomepage((byte) 19);
			HomepageReport2.report(HomepageReport2.ACTION_3,
					HomepageReport2.ACTION_33);
		} else {
			// Play Store links of promotion items open the store app when possible and fall back
			// to the URL otherwise. A new promotion passes its iconUrl together with its saved
			// version, and an older promotion passes the package and version from config.
			if (item != null && (item.isAppPromotion() || item.isNewPromoteOrOther()) && item.url
							.contains("https://play.google.com/store/apps/details?id=")) {
				if (!DataCleaner.canOpenPlayStore(context)) {
					openItem(position, item);
				} else {
					if (item.isNewPromoteOrOther()) {
						DataCleaner.openPlayStore(
								context.getApplicationContext(), item.iconUrl,
								false,
								"cmb_navi_new_"
										+ CommonPrefs.getInstance(context)
												.getNavAppPromotionVer(
														item.iconUrl));
					} else {
						DataCleaner.openPlayStore(
								context.getApplicationContext(),
								BrowserConfig.getInstance()
										.getHomepageIconPackage(),
								false, "cmb_navigation_"
										+ BrowserConfig.getInstance()
												.getHomepageIconVersion());
					}
				}
			} else {
				openItem(position, item);
			}

			// Both paths above end here: loading is signalled to the delegate and the click
			// reports are sent.
			if (homeDelegate != null) {
				homeDelegate.onLoadingChanged(true);
			}
			HomepageReport.reportHomepage((byte) 18);
			HomepageReport2.report(HomepageReport2.ACTION_3,
					HomepageReport2.ACTION_31);
			UrlReport.reportUrl(20, item.url);
			if (item.isAppPromotion()) {
				PromotionReport.reportPromotionShown((byte) 2);
			}
			if (item.isNewPromoteOrOther()) {
				PromotionReport.reportPromotionWithValue(
						(byte) 2,
						CommonPrefs
								.getInstance(KApplication.getInstance())
								.getNavAppPromotionVer(item.iconUrl),
						item.iconUrl);
			}
			SpeedDialReport.reportDialItem((byte) 3, position, item);
		}
	}

	/**
	 * Maps an adapter position to a child index; returns null when the cell is off screen.
	 */
	private View getItemView(int position) {
		int firstPosition = dragGridView.getFirstVisiblePosition();
		return dragGridView.getChildAt(position - firstPosition);
	}

	/**
	 * Inflates the mask layout into the parent on each call; with attach set, inflate returns the
	 * parent itself, in which the mask view is looked up.
	 */
	private void showMask() {
		if (maskParent != null) {
			maskContainerView = LayoutInflater.from(context).inflate(
					R.layout.c0, maskParent, true);
			maskView = (DragGridMaskView) maskContainerView
					.findViewById(R.id.ld);
			maskView.setOnClickListener(this);

			maskParent.setVisibility(View.VISIBLE);
			maskView.animateIn(new AnimatorListenerAdapter() {
			});
		}
	}

	/**
	 * With no mask view ever created the parent is cleared at once; otherwise the clearing waits
	 * for the mask's exit animation to end.
	 */
	private void removeMask() {
		if (maskView == null) {
			maskParent.removeAllViews();
			maskParent.setVisibility(View.GONE);
		} else {
			AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animator) {
					maskParent.removeAllViews();
					maskParent.setVisibility(View.GONE);
				}
			};
			maskView.animateOut(listener);
		}
	}

	/**
	 * Adds to the adapter, requests an update for the url at that position, persists the item and
	 * reports it.
	 */
	private void addItem(int position, Object obj) {
		if (obj != null && obj instanceof HomeShortcut) {
			HomeShortcut item = (HomeShortcut) obj;

			if (gridAdapter != null) {
				gridAdapter.addItem(item);
			}

			GridUpdateHandler h = new GridUpdateHandler(item);
			h.requestUpdate(position, item.url);

			DataManager.getInstance().getQuickAccessProvider()
					.insertItem(item, null);

			GridReport.reportAtPosition(position, "3", item,
					gridAdapter.getCount() - 1);
		}
	}

	/**
	 * Deletes every home shortcut whose url equals origin exactly, showing one toast per match.
	 */
	public static void removeNavigatorItem(MainController mainContoller,
			String origin) {
		List<HomeShortcut> links = BrowserEngine.getInstance().getHomeData()
				.getItems();
		for (HomeShortcut it : links) {
			if (it.url.equals(origin)) {
				DataManager.getInstance().getQuickAccessProvider()
						.deleteItem(it.url, true, null);

				String msg = "removed from navigator";
				Context ctx = mainContoller.getContext();
				Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The stored item is deleted at once, while the adapter removal waits for the scale-out
	 * animation to end.
	 */
	private void removeItem(final int position, final HomeShortcut item) {
		View view = getItemView(position);
		animateRemove(view, position, item);

		DataManager.getInstance().getQuickAccessProvider()
				.deleteItem(item.url, true, null);
	}

	private void animateRemove(final View view, final int position,
			final HomeShortcut item) {
		AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				// Restores scale so the cell view, which the grid reuses for other items, is not
				// left at zero.
				view.setScaleX(1f);
				view.setScaleY(1f);
				removeItemFromAdapter(position, item);

				GridReport.reportAtPosition(position, "2", item,
						gridAdapter.getCount() - 1);
				if (item != null && item.isAppPromotion()) {
					PromotionReport.reportPromotionShown((byte) 3);
				}
				if (item != null && item.isNewPromoteOrOther()) {
					PromotionReport.reportPromotionWithValue(
							(byte) 3,
							CommonPrefs
									.getInstance(KApplication.getInstance())
									.getNavAppPromotionVer(item.iconUrl),
							item.iconUrl);
				}
			}
		};

		DragAnimations.createScaleSet(view, listener, 1f, 0f).start();
	}

	private void removeItemFromAdapter(int position, HomeShortcut item) {
		if (gridAdapter != null && dragGridView != null) {
			gridAdapter.removeItem(position, item);
			// One item or fewer left ends the drag.
			if (gridAdapter.getCount() <= 1) {
				dragGridView.endDrag();
			}
			SettingsModel.getInstance().markHomeGridDataCustomized();
		}
	}

	public void endDrag() {
		isBusy = false;
	}

	/**
	 * Ignored while isBusy is set; the edit position travels in the bundle and returns to
	 * handleAddIntent.
	 */
	private void openToolkitEditor(int pos, HomeShortcut item) {
		if (item == null || isBusy) {
			return;
		}
		isBusy = true;
		Bundle bns = new Bundle();
		bns.putString("url", item.url);
		bns.putString("title", item.title);
		bns.putInt(QuickSiteSelfDefineView.EXTRA_EDIT_POS, pos);

		// 13 is the request code for adding a website
		ToolkitActivity.launchWithOptions((Activity) context, R.layout.d9,
				bns,
				13);
	}

	/**
	 * Does nothing without a delegate; otherwise it opens the url, bumps lastUpdated on the
	 * in-memory item, persists the visit count and reports the click.
	 */
	private void openItem(int position, HomeShortcut item) {
		if (homeDelegate != null) {
			String url = item.url;
			homeDelegate.openUrl(url);

			item.lastUpdated += 1;
			DataManager.getInstance().getQuickAccessProvider()
					.incrementVisitCount(item.url, null);

			CommonPrefs.getInstance(context)
					.incrementFiveStarQuickNavigationUsedNum();

			GridReport.reportAtPosition(position, "1", item,
					gridAdapter.getCount() - 1);
		}
	}

	public void setMoving(boolean isMoving) {
		this.isMoving = isMoving;
	}

	public boolean isMovingState() {
		return isMoving;
	}
}
