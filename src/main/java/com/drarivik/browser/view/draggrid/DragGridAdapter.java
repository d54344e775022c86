/*
 * Backs a grid of home shortcuts that can be reordered and deleted by dragging. A drag grid calls
 * the DragGridBaseAdapter methods: setHiddenPosition blanks the dragged cell, moveItem reorders
 * the adapter's own list and records the move, commitItems hands the list to the controller, and
 * onDragFinished leaves edit mode. getView binds each shortcut or the add placeholder; in edit
 * mode it shows delete buttons and shakes the cells. Delete taps go to the controller instead of
 * changing the list. The needsRefresh flag makes getView inflate fresh cells after structural
 * changes, and night-mode changes arrive through NotificationService and recolor the text.
 */
package com.drarivik.browser.view.draggrid;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.data_manage.DataManager;
import com.drarivik.browser.home.data.HomeShortcut;
import com.drarivik.browser.home.view.AsyncImageView;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.ReportGate;
import com.drarivik.browser.service.NotificationService;
import com.drarivik.browser.style.HomeViewStyle;
import com.drarivik.browser.utils.CommonPrefs;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DragGridAdapter extends BaseAdapter implements View.OnClickListener,
		NotificationService.Listener, DragGridBaseAdapter {
	/**
	 * The adapter's own list of shortcuts; the constructor and setItems copy elements into it, and
	 * commitItems passes this same list object to the controller.
	 */
	private List<HomeShortcut> items = new ArrayList<HomeShortcut>();
	private DragGridControllerInterface<HomeShortcut> controller;
	private Context context;
	private int defaultBgColor;

	private int defaultTextColor;
	private LayoutInflater inflater;
	private boolean editMode;
	private int editTextColor = Color.WHITE;

	private Animation leftAnimation, rightAnimation;
	private int specialBgColor;
	private Resources resources;
	/**
	 * Position whose cell is drawn fully transparent in edit mode; INVALID_POSITION means no cell
	 * is hidden.
	 */
	private int hiddenPosition = AdapterView.INVALID_POSITION;
	/**
	 * When true, getView inflates a new cell instead of reusing convertView. moveItem, removeItem,
	 * resetState, setEditMode(true) and addItem on a list of at most one item set it; only
	 * setEditMode(false) clears it.
	 */
	private boolean needsRefresh;
	/**
	 * Set by removeItem. The add placeholder then scales in once on its next bind outside edit mode,
	 * and playScaleIn clears it when the animator ends or is cancelled.
	 */
	private boolean animating;
	/**
	 * Read from SettingsModel at construction and replaced whenever notify receives a change on
	 * the secondary channel.
	 */
	private boolean nightMode;
	/**
	 * A single record reused for every move, so a record from getLastMove is overwritten by the
	 * next moveItem; both fields read 0 before any move.
	 */
	private DragGridAdapter.MoveRecord lastMove;

	public DragGridAdapter(Context context, List<HomeShortcut> items, DragGridControllerInterface<HomeShortcut>  controller) {
		// The given list's elements are copied, so later changes to the caller's list do not reach
		// the grid; the adapter also registers for secondary-channel notifications to follow night
		// mode.
		this.context = context;
		this.items.addAll(items);
		this.inflater = LayoutInflater.from(context);
		this.controller = controller;
		this.resources = context.getResources();
		defaultTextColor = resources.getColor(R.color.dm);
		specialBgColor = resources.getColor(R.color.d5);
		this.defaultBgColor = resources.getColor(R.color.ey);
		leftAnimation = DragAnimations.createShakeAnimation();
		rightAnimation = DragAnimations.createShakeAnimation();
		nightMode = SettingsModel.getInstance().isNightMode();
		applyNightMode(nightMode);
		NotificationService.getInstance().addListener(NotificationService.CHANNEL_SECONDARY, this);
		lastMove = new MoveRecord();
	}

	public boolean hasFixedItem() {
		// Null entries are skipped, and an empty list gives false.
		for (HomeShortcut homeShortcut : items) {
			if (homeShortcut != null && homeShortcut.isFixed()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return null == items ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes whenever moveItem, addItem or removeItem
		// shifts it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Reuse is skipped while needsRefresh is set, so a recycled cell cannot carry state from
		// before a move, removal or edit-mode change.
		if (convertView == null || needsRefresh) {
			try {
				convertView = inflater
						.inflate(
								BrowserConfig.isFeatureAlwaysOn() ? R.layout.bx
										: R.layout.bz,
								null);
			} catch (Exception ex) {
				// The failure is reported and then rethrown, so the caller still sees the
				// exception.
				ReportGate.report((byte) 29,
						ex.toString());
				throw ex;
			}
			viewHolder = new ViewHolder();
			viewHolder.container = ((RelativeLayout) convertView
					.findViewById(R.id.y_));
			viewHolder.title = ((TextView) convertView
					.findViewById(R.id.lb));
			viewHolder.deleteButton = (ImageView) convertView
					.findViewById(R.id.l_);
			viewHolder.image = ((AsyncImageView) convertView
					.findViewById(R.id.la));
			viewHolder.badge = ((ImageView) convertView
					.findViewById(R.id.a7));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.container.setAlpha(HomeViewStyle.getDimAlpha(nightMode));
		// onClick reads this tag back to find which item a tapped delete button belongs to.
		viewHolder.deleteButton.setTag(Integer.valueOf(position));
		HomeShortcut homeShortcut = items.get(position);
		if (null != homeShortcut) {
			if (homeShortcut.isAddItem()) {
				// placeholder cell used to add a new shortcut
				viewHolder.title.setTextColor(resolveTextColor(homeShortcut));
				viewHolder.title.setText(R.string.qc);
				// The container background must be a GradientDrawable; both branches set its color
				// and image on every bind because a recycled cell keeps whatever the previous
				// binding left there.
				GradientDrawable drawable = (GradientDrawable) viewHolder.container
						.getBackground();
				drawable.setColor(specialBgColor);
				viewHolder.image.setImageResource(HomeViewStyle
						.getResource(nightMode ? 256 : 0, 16));
			} else {
				viewHolder.title.setText(homeShortcut.title);
				viewHolder.title.setTextColor(resolveTextColor(homeShortcut));
				bindItemView(position, viewHolder.container, viewHolder.image,
						homeShortcut);
			}
			// The Market key is compared case-sensitively here, while onClick compares it ignoring
			// case.
			if (homeShortcut.hasBadge() || homeShortcut.key != null && homeShortcut.key.equals("Market")) {
				viewHolder.badge.setVisibility(View.VISIBLE);
			} else {
				viewHolder.badge.setVisibility(View.GONE);
			}

			float alpha;
			// In edit mode the add placeholder and the hidden dragged cell get alpha 0 and every
			// other cell gets 1; outside edit mode every cell is opaque, has no delete button and
			// does not shake.
			if (editMode) {
				// the cell currently being dragged is hidden
				if (this.hiddenPosition == position) {
					alpha = 0;
				} else {
					alpha = 1;
				}

				convertView
						.setAlpha(homeShortcut.isAddItem() ? 0.0f : alpha);
				viewHolder.deleteButton.setVisibility(View.VISIBLE);
				viewHolder.deleteButton.setOnClickListener(this);
				convertView.clearAnimation();
				startWobble(convertView, position);
			} else {
				convertView.setAlpha(1);
				viewHolder.deleteButton.setVisibility(View.GONE);
				viewHolder.deleteButton.setOnClickListener(null);
				convertView.clearAnimation();

				// While animating is set, each bind of the placeholder starts a new scale from 0
				// to 1.
				if (homeShortcut.isAddItem()) {
					if (animating) {
						playScaleIn(convertView);
					}
				}
			}
		}
		return convertView;
	}

	@Override
	public void moveItem(int start, int end) {
		// A start equal to getCount() passes this check. A start out of range is then caught by
		// getItemAt returning null.
		if ((start > getCount()) || (end >= getCount())) {
			return;
		}
		HomeShortcut movedItem = getItemAt(start);
		if (movedItem == null) {
			return;
		}

		// shift the items in between one step towards start, then drop the moved item at end
		if (start < end) {
			// For [A,B,C,D] with start 0 and end 2 the swaps give [B,A,C,D] and then [B,C,A,D],
			// and set writes A at index 2 again.
			for (int i = start; i < end; i++) {
				Collections.swap(items, i, i + 1);
			}
		} else if (start > end) {
			// For [A,B,C,D] with start 3 and end 1 the swaps give [A,B,D,C] and then [A,D,B,C].
			for (int i = start; i > end; i--) {
				Collections.swap(items, i, i - 1);
			}
		}
		items.set(end, movedItem);
		// Only the list, the refresh flag and the move record change here; this method requests no
		// rebind.
		needsRefresh = true;

		lastMove.fromPosition = start;
		lastMove.toPosition = end;
	}

	@Override
	public void setHiddenPosition(int position) {
		// The rebind makes the newly hidden cell transparent and shows the previously hidden one
		// again.
		this.hiddenPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public boolean isLocked(int fromPosition) {
		// Only the add placeholder is locked; a position out of range gives false.
		HomeShortcut item = getItemAt(fromPosition);
		return item != null && item.isAddItem();
	}

	@Override
	public void commitItems() {
		// The controller receives the adapter's live list, not a copy.
		controller.onItemsChanged(items);
	}

	@Override
	public void onClick(View v) {
		Integer positionInt = Integer.valueOf(0);
		Integer position;
		switch (v.getId()) {
		// Only the delete button's id is handled; its tag is the position stored by the last
		// getView bind.
		case R.id.l_:
			position = (Integer) v.getTag();
			HomeShortcut item = getItemAt(position.intValue());
			if (item != null && !item.isAddItem()) {
				// These entries set a preference flag before the controller is told; this method
				// itself does not remove the item from the list.
				if ("Market".equalsIgnoreCase(item.key)) {
					CommonPrefs.getInstance(context)
							.setMarketDeleted(true);
				}
				if (item.title.equalsIgnoreCase("Pisces")) {
					BrowserPrefs.getInstance(KApplication.getInstance()).putBoolean("has_delete_horoscope_icon", true);
				}
				controller.onItemDeleted(position.intValue(), item);
			}
			break;
		default:
			break;
		}
	}

	public void setEditMode(boolean editMode) {
		// All cells are rebound, and needsRefresh follows the new mode: entering edit mode forces
		// fresh cells and leaving it allows reuse again.
		this.editMode = editMode;
		notifyDataSetChanged();
		needsRefresh = editMode;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public HomeShortcut getItemAt(int position) {
		// Out-of-range positions give null instead of throwing; moveItem, isLocked and onClick
		// rely on this.
		if ((position < 0) || (position >= getCount()))
			return null;
		return items.get(position);
	}

	public void removeItem(int position, HomeShortcut item) {
		// The position is only range-checked; the list removes the given item by equality rather
		// than by index.
		if ((position < 0) || (position >= getCount())) {
			return;
		}
		animating = true;
		needsRefresh = true;
		items.remove(item);
		notifyDataSetChanged();
	}

	public void addItem(HomeShortcut url) {
		// new items go before the trailing add placeholder
		if (getCount() <= 1) {
			// With zero or one item the new item goes to index 0, ahead of a lone placeholder; for
			// [A,B,+] the else branch inserts at 2, giving [A,B,new,+].
			needsRefresh = true;
			items.add(0, url);
		} else {
			items.add(getCount() - 1, url);
		}
		notifyDataSetChanged();
	}

	public void setItems(List<HomeShortcut> items) {
		// A null argument leaves the current items unchanged.
		if (this.items == null || items == null) {
			return;
		}
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	private void bindItemView(int position, final RelativeLayout contentView, final AsyncImageView image,
			final HomeShortcut item) {

		if (contentView != null) {
			GradientDrawable background = ((GradientDrawable) contentView
					.getBackground());

			// A bgColor of 0 falls back to defaultBgColor.
			if (item != null && item.bgColor != 0) {
				background.setColor(item.bgColor);
			} else {
				background.setColor(defaultBgColor);
			}

			// The icon comes from the stored bitmap first, then from iconUrl when it is non-empty
			// and loadIconFromUrl is set, and otherwise from the fallback drawable.
			if (item.icon != null) {
				image.setImageBitmap(item.icon);
			} else if (item.iconUrl != null
					&& !TextUtils.isEmpty(item.iconUrl) && item.loadIconFromUrl) {
				// On success the loaded bitmap is shown and stored through the quick access
				// provider under item.key; on failure the fallback drawable is shown.
				image.setImageUrlCallback(item.iconUrl,
						new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
								applyBitmap(resource,  transition);
							}
							
							@Override
							public void onLoadFailed(@Nullable Drawable placeholder) {
								super.onLoadFailed(placeholder);
								image.setImageResource(R.drawable.og);
							}
							
							public void applyBitmap(Bitmap resource,
									Transition<? super Bitmap> glideAnimation) {
								image.setImageBitmap(resource);
								DataManager instance = DataManager.getInstance();
								instance.getQuickAccessProvider().updateImage(item.key, resource, null);
							}
						});
			} else {
				image.setImageResource(R.drawable.og);
			}
		}
	}

	private void setEditTextColor(int editTextColor) {
		this.editTextColor = editTextColor;
	}

	private int resolveTextColor(HomeShortcut item) {
		// Night mode overrides every item color with editTextColor; otherwise an item's textColor
		// is used unless it is transparent (0), falling back to defaultTextColor.
		if (nightMode) {
			return editTextColor;
		}
		if (item != null && item.textColor != Color.TRANSPARENT) {
			return item.textColor;
		}
		return defaultTextColor;
	}

	/**
	 * Child views looked up once per inflated cell and kept as that cell's tag.
	 */
	private static class ViewHolder {
		RelativeLayout container;
		ImageView deleteButton;
		AsyncImageView image;
		TextView title;
		ImageView badge;
	}
	
    public static class MoveRecord {
		public int fromPosition;
		public int toPosition;
    }

	private void playScaleIn(View target) {
		// Each call builds and starts a new animator on the given cell.
		Animator animator = DragAnimations.createScaleSet(target,
				new AnimatorListenerAdapter() {
					@Override
					public void onAnimationCancel(Animator animation) {
						animating = false;
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						animating = false;
					}

				}, 0.0f, 1.0f);
		animator.start();
	}

	private void startWobble(View target, int index) {
		// Even positions use leftAnimation and odd ones rightAnimation; each Animation object is
		// shared by every cell of that parity.
		if (index % 2 == 0) {
			target.startAnimation(leftAnimation);
		} else {
			target.startAnimation(rightAnimation);
		}
	}

	@Override
	public void onDragFinished() {
		resetState();
	}

	private void resetState() {
		// Clears the hidden cell, leaves edit mode and forces fresh cells, then rebinds
		// everything.
		hiddenPosition = AdapterView.INVALID_POSITION;
		editMode = false;
		needsRefresh = true;
		notifyDataSetChanged();
	}

	private void applyNightMode(boolean on) {
		// editTextColor is replaced only when night mode turns on; turning it off leaves the value
		// alone because resolveTextColor ignores it outside night mode.
		if (on) {
			setEditTextColor(resources.getColor(HomeViewStyle.getResource(
					256, 6)));
		}
		notifyDataSetChanged();
	}

	@Override
	public void notify(int notificationID, Object param1, Object param2) {
		if (notificationID == NotificationService.CHANNEL_SECONDARY) {
			// On this channel param1 must be a Boolean carrying the night-mode state.
			nightMode = ((Boolean) param1).booleanValue();
			applyNightMode(nightMode);
		}
	}

	public DragGridAdapter.MoveRecord getLastMove() {
		return lastMove;
	}
}
