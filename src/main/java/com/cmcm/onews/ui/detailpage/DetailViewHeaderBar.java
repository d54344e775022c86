/*
 * Builds and runs the detail page's top bar. It inflates the header layout, forwards back and
 * close taps to OnHeaderBarClickListener, and drives a font-size menu opened from the more icon.
 * addMenuItem creates menu rows tagged with their font size; toggleMenu fills the
 * NewDetailViewLayout's menu container and opens or closes it through that layout, while
 * setIconState reflects the open or closed state. Choosing a row applies the font to the layout
 * and DisplayInfo, refreshes the check marks and closes the menu.
 */
package com.cmcm.onews.ui.detailpage;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.onews.sdk.OnewsResources;
import com.cmcm.onews.util.DimenUtil;
import com.cmcm.onews.util.DisplayInfo;

import java.util.ArrayList;

public class DetailViewHeaderBar {
    private String TAG = "DetailViewHeaderBar";
    /**
     * Computed once, when the class is initialised, from 56dp.
     */
    public static final int barHeight = DimenUtil.dpToPx(56);
	public enum IconState {
		ICON_STATE_ACTIVE_NORMAL,
		ICON_STATE_ACTIVE_PRESSED,
		ICON_STATE_ACTIVE_DISABLE,
		ICON_STATE_ACTIVE_GONE;
	}
	
	private View headerView = null;
	private ImageView moreMenuIcon = null;
	private ImageView backIcon = null;
	private ImageView closeIcon = null;
	private TextView titleView;
	private Context context = null;
	private NewDetailViewLayout layout;
	private OnHeaderBarClickListener clickListener = null;
	private ArrayList<View> menuItems = new ArrayList<View>();

	public DetailViewHeaderBar(Context ctx, NewDetailViewLayout layout) {
		this.context = ctx;
		this.layout = layout;
		inflateHeader(context);
	}
	
	public static int heightFor(DetailConfig config) {
        return config.isHeaderBarEnabled()
                ? barHeight
                : 0;
    }

	private void inflateHeader(Context context) {
		// The view is inflated without a parent, so the caller must attach getView() itself; child
		// views and click handlers are set up only when inflation returns a view.
		headerView = LayoutInflater.from(context).inflate(OnewsResources.Layouts.onews_feeds_layout_header_bar, null);

		if(null != headerView) {
			moreMenuIcon = (ImageView) headerView.findViewById(OnewsResources.Ids.feed_more_menu);
			backIcon = (ImageView) headerView.findViewById(OnewsResources.Ids.back_icon);
			closeIcon = (ImageView) headerView.findViewById(OnewsResources.Ids.feed_close);
			titleView = (TextView) headerView.findViewById(OnewsResources.Ids.feed_title);
			
			headerView.findViewById(OnewsResources.Ids.back_icon).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != clickListener) {
                        clickListener.onBackClick();
                    }
                }
            });
			
			headerView.findViewById(OnewsResources.Ids.feed_close).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != clickListener) {
                        clickListener.onCloseClick();
                    }
                }
            });
			
			// The more icon only toggles the font menu; it is not routed through clickListener.
			moreMenuIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleMenu();
				}
			});
		}
	}
	
	/**
	 * The row's tag holds the int font size set in addMenuItem; the font is applied only when the
	 * layout has a web view, and it is then stored in DisplayInfo so that isCurrentFont matches it
	 * afterwards.
	 */
	private void applyMenuFont(View v) {
		if (layout != null && layout.getDetailWebView() != null) {
			int fontSize = (int) v.getTag();
			layout.setFont(fontSize);
			DisplayInfo.getInstance(context).setFontSize(fontSize);
		}
	}
	
	
	private static LinearLayout.LayoutParams createMenuItemParams() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.setMargins(0, 0, 0, DimenUtil.dpToPx(10));
		return params;
	}
	
	private boolean isCurrentFont(int fontSize) {
		return fontSize == DisplayInfo.getInstance(context).getFontSize();
	}
	
	public View getView() {
		return headerView;
	}
	
	/**
	 * A row whose tag equals textSize gets a visible check and blue text, and every other row gets
	 * black text and an INVISIBLE check, which still keeps its space so the rows stay aligned.
	 */
	public void updateMenuSelection(int textSize) {
		for (View item : menuItems) {
			if (item != null) {
				int tag = (int) item.getTag();
				ImageView check = (ImageView) item.findViewById(OnewsResources.Ids.menu_item_check);
				TextView text = (TextView) item.findViewById(OnewsResources.Ids.menu_item_text);
				if (tag == textSize) {
					check.setVisibility(View.VISIBLE);
					text.setTextColor(Color.parseColor("#FF3B7CFF"));
				} else {
					check.setVisibility(View.INVISIBLE);
					text.setTextColor(Color.parseColor("#FF000000"));
				}
			}
		}
	}
	
	public void setClickListener(OnHeaderBarClickListener l) {
		this.clickListener = l;
	}
	
	public interface OnHeaderBarClickListener {
        public void onBackClick();
        public void onCloseClick();
    }

	/**
	 * PRESSED shows the active image, DISABLE dims the icon to 0.2 alpha and stops clicks, and
	 * GONE only hides it, leaving its image and alpha as they were.
	 */
	public void setIconState(IconState state) {
	    if(null != moreMenuIcon) {
			switch (state) {
				case ICON_STATE_ACTIVE_NORMAL: {
					moreMenuIcon.setVisibility(View.VISIBLE);
					moreMenuIcon.setImageResource(OnewsResources.Drawables.onews_feed_icon_font);
					moreMenuIcon.setAlpha(1.0f);
					moreMenuIcon.setEnabled(true);
				}
				break;
				case ICON_STATE_ACTIVE_PRESSED: {
					moreMenuIcon.setVisibility(View.VISIBLE);
					moreMenuIcon.setImageResource(OnewsResources.Drawables.onews_feed_icon_font_active);
					moreMenuIcon.setAlpha(1.0f);
					moreMenuIcon.setEnabled(true);
				}
				break;
				case ICON_STATE_ACTIVE_DISABLE: {
					moreMenuIcon.setVisibility(View.VISIBLE);
					moreMenuIcon.setImageResource(OnewsResources.Drawables.onews_feed_icon_font);
					moreMenuIcon.setAlpha(0.2f);
					moreMenuIcon.setEnabled(false);
					moreMenuIcon.setVisibility(View.VISIBLE);
				}
				break;
				case ICON_STATE_ACTIVE_GONE: {
					moreMenuIcon.setVisibility(View.GONE);
				}
				break;
			}
	    }
	}

	public void setTitle(String title) {
	    titleView.setText(title);
	}
	
	/**
	 * fontSize is the value that is stored and applied, and actualTextSize only sets the label's
	 * sp size; for example, fontSize 3 with actualTextSize 20 shows a 20sp label that applies font
	 * size 3 when tapped.
	 */
	public void addMenuItem(String title, final int fontSize, int actualTextSize) {
		if (menuItems == null) {
			menuItems = new ArrayList<View>();
		}
		
		View item = LayoutInflater.from(context).inflate(OnewsResources.Layouts.onews_feed_detail_page_menu_item, null);
		item.setTag(fontSize);
		TextView textTv = (TextView) item.findViewById(OnewsResources.Ids.menu_item_text);
		textTv.setText(title);
		textTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, actualTextSize);
		
		ImageView check = (ImageView) item.findViewById(OnewsResources.Ids.menu_item_check);
		
		// The row's initial check state comes from the font size already saved in DisplayInfo.
		if (isCurrentFont(fontSize)) {
			check.setVisibility(View.VISIBLE);
			textTv.setTextColor(Color.parseColor("#FF3B7CFF"));
		} else {
			check.setVisibility(View.INVISIBLE);
			textTv.setTextColor(Color.parseColor("#FF000000"));
		}
		
		menuItems.add(item);
		
		item.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				applyMenuFont(v);
				int size = (int) v.getTag();
				updateMenuSelection(size);
				closeMenu(false);
			}} );
	}
	
	/**
	 * This always empties the menu container and hides the bar through the layout; needUpdate true
	 * also discards the rows, so they must be added again before the menu can reopen. The icon
	 * returns to NORMAL only while it is visible, which also re-enables a DISABLE icon.
	 */
	public void closeMenu(boolean needUpdate) {
		if(menuItems != null) {
		    layout.getMenuContainer().removeAllViews();
		    
		    if(needUpdate) {
		    	for(View view : menuItems) {
		    		
		    	}
		    	menuItems.clear();
		    }
		    
		    layout.hideHeaderBar();
		    if(moreMenuIcon.getVisibility() == View.VISIBLE) {
		        setIconState(IconState.ICON_STATE_ACTIVE_NORMAL);
		    }
		}
	}

	public void toggleMenu() {
		if (menuItems !=null) {
			// The container is emptied before rows are added back, so no row is added while it
			// still has a parent, which Android rejects.
			layout.getMenuContainer().removeAllViews();
			for (View item : menuItems) {
				if (item != null) {
					layout.getMenuContainer().addView(item, createMenuItemParams());
				}
			}
			
			// The menu layout's visibility decides the direction; when the menu is already open,
			// closeMenu removes the rows that were just added.
			if(layout.getMenuLayout().getVisibility() == View.VISIBLE) {
			    closeMenu(false);
			} else {
				layout.showHeaderBar();
				setIconState(IconState.ICON_STATE_ACTIVE_PRESSED);
			}
		}
	}

    public void setMoreMenuVisibility(int moreMenuVisibility) {
        if(null != moreMenuIcon) {
            moreMenuIcon.setVisibility(moreMenuVisibility);
        }
    }

    /**
     * Closing hides the icon with GONE, so it takes no space in the bar.
     */
    public void setCloseVisibility(boolean show) {
        if (show) {
            closeIcon.setVisibility(View.VISIBLE);
        } else {
            closeIcon.setVisibility(View.GONE);
        }
    }
}
