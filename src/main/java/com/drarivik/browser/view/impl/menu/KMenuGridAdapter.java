/*
 * Supplies the cells of a menu grid, binding each MenuBarItem into a KMenuItem view. Icon, colour,
 * label, badge, alpha and bubble follow the item and the current theme, favorite and page state.
 * getView sets the item id as the view's tag, and updateItemState may then rewrite it for toggle
 * items. The click listener passes that tag and the item's extension to
 * KMenuPopWindow.notifyItemClick. Theme and page state are read from the pop window and from
 * settings singletons on every bind, so notifyDataSetChanged refreshes them.
 */
package com.drarivik.browser.view.impl.menu;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.ExtMainReport;
import com.drarivik.browser.screen.BookmarkFavorites;
import com.drarivik.browser.style.KMenuStyle;
import com.drarivik.browser.utils.BitmapUtils;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.widget.MaterialRippleLayout;
import com.drarivik.browser.widget.tablayout.KMenuItem;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.List;

public class KMenuGridAdapter extends BaseAdapter {

    private KMenuPopWindow menuPopWindow = null;
    private Context context = null;

    /**
     * The adapter keeps its own copy, so later changes to the caller's list do not reach the grid.
     */
    private List<MenuBarItemCollector.MenuBarItem> menuItems = new ArrayList<>();

    public KMenuGridAdapter(final KMenuPopWindow window, final Context context,
                            final List<MenuBarItemCollector.MenuBarItem> items) {
        menuPopWindow = window;
        this.context = context;
        menuItems.clear();
        menuItems.addAll(items);
        BitmapUtils.applyDefaults(new BitmapFactory.Options());
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(final int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the menu items, so each id belongs to an item rather than a position.
        MenuBarItemCollector.MenuBarItem item = menuItems.get(position);
        return item.getId();
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = convertView;
        // A view is inflated only when none is passed; binding happens for every position.
        if (convertView == null) {
            itemView = inflater.inflate(R.layout.cy, null);
        }
        KMenuItem menuItem = (KMenuItem) itemView
                .findViewById(R.id.r9);
        MenuBarItemCollector.MenuBarItem item = menuItems.get(position);

        // With no font icon, the item shows its drawable, or a Glide thumbnail when it has an
        // extension with a non-empty thumb URL. With a font icon, the colour R.color.fd is swapped
        // for a theme colour (style 0 by day, 256 in night or incognito). A selected item is
        // recoloured with R.color.f6 last, so that colour wins.
        if (item.getFontIconRes() == 0) {
            if (item.getExtension() == null) {
                Drawable drawable = item.getIcon();
                menuItem.setImageDrawable(drawable);
            } else {
                String url = item.getExtension().getMenuThumbUrl();
                if (url.equals("")) {
                    Drawable drawable = item.getIcon();
                    menuItem.setImageDrawable(drawable);
                } else {
                    Glide.with(context).load(url)
                            .into(menuItem.getImageView());
                }
            }
        } else {
            menuItem.setFontIcon(item.getFontIconRes());
            if (item.getColorRes() == R.color.fd) {
                boolean dayTheme = !SettingsModel.getInstance().isNightMode() && !SettingsModel.getInstance().isIncognitoMode();
                if (dayTheme) {
                    menuItem.setFontIconColor(ContextCompat.getColor(KApplication.getInstance(),
                            KMenuStyle.getResource(0, 2)));
                } else {
                    menuItem.setFontIconColor(ContextCompat.getColor(KApplication.getInstance(),
                            KMenuStyle.getResource(256, 2)));
                }
            } else {
                menuItem.setFontIconColor(ContextCompat.getColor(KApplication.getInstance(), item.getColorRes()));
            }

            if (item.selected) {
                menuItem.setFontIconColor(ContextCompat.getColor(KApplication.getInstance(), R.color.f6));
            }
        }

        // Tag, alpha, bubble, label and badge are reset on every bind because a recycled view
        // still carries the previous position's values.
        menuItem.setTag(item.getId());
        menuItem.setAlpha(1.0f);
        menuItem.setBubbleIconShown(false);
        menuItem.setLabelText(item.getLabel());
        if (!TextUtils.isEmpty(item.getBadge())) {
            menuItem.setBadgeText(item.getBadge());
        } else {
            menuItem.hideBadge();
        }
        // 单独处理超级扩展红点
        if ((int) menuItem.getTag() == 31) {
            if (CommonPrefs.getInstance(context).isNewCmbExtensionArrived() && !CommonPrefs.getInstance(context).isRedPointMenuAddExtAppClicked() && CommonPrefs.getInstance(context).isRedPointMainMenuReady()) {
                new ExtMainReport((byte) 1, (byte) 3).report();
                menuItem.setBubbleIconShown(true);
            } else {
                menuItem.setBubbleIconShown(false);
            }
        }
        // Same id as above, so this is the view already bound. updateItemState may still change
        // its tag, alpha, label and icon colour.
        KMenuItem del = (KMenuItem) itemView.findViewById(R.id.r9);
        updateItemState(del);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 单独处理超级扩展红点
                if ((int) menuItem.getTag() == 31) {
                    // Clicking tag 31 in the red-point state sends a report with codes 2 and 3 and
                    // records the click, so later binds hide the bubble.
                    if (CommonPrefs.getInstance(context).isNewCmbExtensionArrived() && CommonPrefs.getInstance(context).isRedPointMainMenuReady() && !CommonPrefs.getInstance(context).isRedPointMenuAddExtAppClicked()) {
                        new ExtMainReport((byte) 2, (byte) 3).report();
                        CommonPrefs.getInstance(context).setRedPointMenuAddExtAppClicked(true);
                    }
                }
                // Passes the tag, not the item id, so a toggle rewritten by updateItemState
                // reports its current state, 21 or 22.
                menuPopWindow.notifyItemClick((int) menuItem.getTag(),
                        menuItems.get(position).getExtension());
            }
        });
        // The ripple is attached only to freshly inflated views, so a recycled view is not wrapped
        // again.
        if (convertView == null) {
            MaterialRippleLayout
                    .on((KMenuItem) itemView.findViewById(R.id.r9))
                    .rippleColor(context.getResources().getColor(R.color.ic)).rippleAlpha(0.2f)
                    .rippleOverlay(true).create();
        }
        return itemView;
    }

    // Adjusts icon, label and alpha of an item according to the current page state
    private void updateItemState(final KMenuItem menuItem) {
        // Night mode or incognito gives style 256, otherwise 0; getView uses the same two values
        // to pick theme colours.
        int style = (menuPopWindow.isNightMode() || SettingsModel.getInstance().isIncognitoMode()) ? 256 : 0;
        switch ((int) menuItem.getTag()) {
        // Tag 3 shows its bubble only when video download is enabled and saved video download
        // names exist.
        case 3:
            if (menuPopWindow.getController().isVideoDownloadEnabled()) {
                menuItem.setBubbleIconShown(!BrowserPrefs.getInstance(context).getVideoDownloadNames().isEmpty());
            }
            break;
        // Tag 9 is dimmed to 0.4 with label R.string.nd while canClose is true. Otherwise a
        // favorited page gets label R.string.qp in colour R.color.f6, and any other page gets
        // R.string.nd.
        case 9:
            menuItem.setFontIcon(KMenuStyle.getResource(style, 1));
            if (menuPopWindow.canClose()) {
                menuItem.setLabelText(context.getResources().getString(R.string.nd));
                menuItem.setAlpha(0.4f);
            } else {
                if (BookmarkFavorites.getInstance(context).isFavorited())
                {
                    menuItem.setLabelText(context.getResources().getString(R.string.qp));
                    menuItem.setAlpha(1.0f);
                    menuItem.setFontIconColor(ContextCompat.getColor(
                            KApplication.getInstance(), R.color.f6));
                }
                else
                {
                    menuItem.setLabelText(context.getResources().getString(R.string.nd));
                    menuItem.setAlpha(1.0f);
                }
            }
            break;
        // Tags 17, 18 and 19 are dimmed to 0.4 while canClose is true and fully opaque otherwise.
        case 17:
            if (menuPopWindow.canClose())
                menuItem.setAlpha(0.4f);
            else
                menuItem.setAlpha(1.0f);
            break;
        case 18:
            if (menuPopWindow.canClose())
                menuItem.setAlpha(0.4f);
            else
                menuItem.setAlpha(1.0f);
            break;
        case 19:
            if (menuPopWindow.canClose())
                menuItem.setAlpha(0.4f);
            else
                menuItem.setAlpha(1.0f);
            break;
        // Tags 21 and 22 form one toggle. The tag becomes 22 with label R.string.nj only when
        // canClose is false and the current page is a favorite; otherwise it becomes 21 with label
        // R.string.ne. The next click therefore reports the matching id.
        case 21: // fall through
        case 22:
            if (menuPopWindow.canClose()) {

                menuItem.setAlpha(0.4f);
                menuItem.setLabelText(context.getResources().getString(R.string.ne));
                menuItem.setTag(21);
            } else {
                if (menuPopWindow.isCurrentPageFavorite()) {
                    menuItem.setAlpha(1.0f);
                    menuItem.setLabelText(context.getResources().getString(R.string.nj));
                    menuItem.setTag(22);
                } else {

                    menuItem.setAlpha(1.0f);
                    menuItem.setLabelText(context.getResources().getString(R.string.ne));
                    menuItem.setTag(21);
                }

            }
            break;
        default:
            break;
        }
    }

}
