package com.drarivik.browser.view.impl.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.view.View;

import com.drarivik.browser.MainController;
import com.drarivik.browser.ext.ExtManager;
import com.drarivik.browser.ext.ICMBExtension;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.style.KMenuStyle;
import com.drarivik.browser.utils.BrowserLog;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuBarItemCollector implements View.OnClickListener {

    KMenuPopWindow popWindow = null;
    Context context = null;
    ArrayList<MenuBarItem> items = new ArrayList<MenuBarItem>();
    HashMap<Integer, ICMBExtension> extensionMap = new HashMap<Integer, ICMBExtension>();

    MenuBarItemCollector(KMenuPopWindow popWindow, Context context) {
        this.popWindow = popWindow;
        this.context = context;
    }

    /**
     * Clears both collections first, so repeated builds do not duplicate entries. List order is
     * the grid order, so it also decides which items fall on the 8-slot second page. The last int
     * argument is the item id passed to MenuItemMapper; a trailing boolean marks the item as
     * selected.
     */
    ArrayList<MenuBarItem> buildItems() {
        items.clear();
        extensionMap.clear();

        if (!popWindow.isNightMode() && SettingsModel.getInstance().isIncognitoMode()) {
        }
        // Needs the browser activity instance to exist when the menu is built.
        MainController mainController = BrowserActivity.getInstance().getController();
        items.add(new MenuBarItem(R.string.l4, R.color.f9, context.getResources().getString(R.string.rv), 1));
        items.add(new MenuBarItem(R.string.l5, R.color.f_, context.getResources().getString(R.string.rw), 3));
        items.add(new MenuBarItem(R.string.l6, R.color.fa, context.getResources().getString(R.string.rx), 2));
        int todayCount = SettingsModel.getInstance().getAdblockTodayChecked();
        // Badge is capped at 99 and hidden when zero: 150 gives "99", 0 gives "".
        if (todayCount >= 99) {
            todayCount = 99;
        }
        String text = String.valueOf(todayCount);
        if (todayCount == 0) {
            text = "";
        }
        items.add(new MenuBarItem(R.string.l3, R.color.f1, context.getResources().getString(R.string.tj), text, 7));

        items.add(new MenuBarItem(R.string.l8, context.getResources().getString(R.string.nd), 9));

        items.add(new MenuBarItem(R.string.m2, context.getResources().getString(R.string.ni), 10, SettingsModel.getInstance().isNightMode()));

        items.add(new MenuBarItem(R.string.ly, context.getResources().getString(R.string.na), 8, SettingsModel.getInstance().isIncognitoMode()));

        items.add(new MenuBarItem(R.string.m8, context.getResources().getString(R.string.n9), 11));

        items.add(new MenuBarItem(R.string.lm, context.getResources().getString(R.string.ng), 16, !KMenuStyle.isMenuEnabled(mainController)));

        items.add(new MenuBarItem(R.string.lk, context.getResources().getString(R.string.nf), 17));

        items.add(new MenuBarItem(R.string.le, context.getResources().getString(R.string.n6), 27));

        items.add(new MenuBarItem(R.string.l9, context.getResources().getString(R.string.j4), 31));

        items.add(new MenuBarItem(R.string.lw, context.getResources().getString(R.string.nh), 15, SettingsModel.getInstance().isFullScreen()));

        items.add(new MenuBarItem(R.string.l_, context.getResources().getString(R.string.ne), 21, KMenuStyle.isCurrentUrlAllowed(mainController)));

        items.add(new MenuBarItem(R.string.m3, context.getResources().getString(R.string.ry), 24));

        items.add(new MenuBarItem(R.string.lt, context.getResources().getString(R.string.jx), 18));

        items.add(new MenuBarItem(R.string.m9, context.getResources().getString(R.string.nc), 19));

        items.add(new MenuBarItem(R.string.m0, context.getResources().getString(R.string.ds), 32, SettingsModel.getInstance().isNakedModeSwitch()));

        ArrayList<ICMBExtension> list = ExtManager.getInstance().getExtensions();
        BrowserLog.debug("MenuBar", "ExtAppListSize: " + list.size());
        for (ICMBExtension item : list) {
            BrowserLog.debug("MenuBar", "item name: " + item.getName()+", pkgname: "+item.getPackageName()+", status: "+item.getType()+", id: "+item.getId());
            // Only extensions of type 2 or 3 appear in the menu. Ids 1001 and 1002 get a font
            // icon; any other id keeps fontIconRes 0 and relies on the extension's thumbnail.
            if ((item.getType() == 2) || (item.getType() == 3)) {
                int fontIconResId = 0;
                if(item.getId() == 1001){
                    fontIconResId = R.string.m6;
                } else if (item.getId() == 1002){
                    fontIconResId = R.string.lz;
                }
                items.add(new MenuBarItem(fontIconResId, item.getName(), item.getId(), item));
                // Keyed by the int-cast id; a second extension with the same id replaces the first
                // here but still gets its own grid item.
                extensionMap.put(item.getId(), item);
            }
        }

        return items;
    }

    /**
     * Reflects the most recent buildItems call; it is 0 before any build.
     */
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onClick(View view) {
    }

    /**
     * One grid entry. colorRes defaults to R.color.fd; badge stays null unless the badge
     * constructor is used; extension is set only for extension items.
     */
    public class MenuBarItem {
        private int fontIconRes;
        private String label;
        private Drawable icon;
        @ColorRes
        private int colorRes = R.color.fd;
        private int id;
        private ICMBExtension extension;
        boolean selected = false;
        private String badge;

        public MenuBarItem(int fontIconRes, @ColorRes int colorRes, String label, String badge, int id) {
            this.fontIconRes = fontIconRes;
            this.label = label;
            this.id = id;
            this.extension = null;
            this.colorRes = colorRes;
            this.badge = badge;
        }

        public MenuBarItem(int fontIconRes, @ColorRes int colorRes, String label, int id) {
            this.fontIconRes = fontIconRes;
            this.label = label;
            this.id = id;
            this.extension = null;
            this.colorRes = colorRes;
        }

        public MenuBarItem(int fontIconRes, String label, int id) {
            this.fontIconRes = fontIconRes;
            this.label = label;
            this.id = id;
            this.extension = null;
            this.colorRes = R.color.fd;
        }

        public MenuBarItem(int fontIconRes, String label, int id, boolean enabled) {
            this.fontIconRes = fontIconRes;
            this.label = label;
            this.id = id;
            this.extension = null;
            this.colorRes = R.color.fd;
            this.selected = enabled;
        }

        /**
         * Leaves colorRes at its field default and selected false.
         */
        public MenuBarItem(int fontIconRes, String label, int id, ICMBExtension extension) {
            this.fontIconRes = fontIconRes;
            this.label = label;
            this.id = id;
            this.extension = extension;
        }

        public String getLabel() {
            return label;
        }

        /**
         * No constructor here assigns icon, so this returns null for every item built by this
         * class.
         */
        public Drawable getIcon() {
            return icon;
        }

        public int getColorRes() {
            return colorRes;
        }

        public int getFontIconRes() {
            return fontIconRes;
        }

        public int getId() {
            return id;
        }

        public ICMBExtension getExtension() {
            return extension;
        }

        public String getBadge() {
            return badge;
        }
    }
}
