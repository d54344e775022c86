package com.drarivik.browser.home.data;

import android.graphics.Bitmap;

/**
 * One cell of the quick access grid. The public fields are what the loader, the database table and
 * the grid read and write directly: the table keeps bgColor, textColor, icon, isDefault (preset)
 * and removed (deleted) in its own columns.
 */
public class HomeShortcut {
    public String key;
    public String title;
    public String url;
    /** "site", "add", "app_promotion", "new_promote", "new_other" ... */
    public String type;
    public String iconUrl;
    public Bitmap icon;
    public boolean loadIconFromUrl = true;
    public String category;
    public String serialNumber;

    public int bgColor;
    public int textColor;
    public int foregroundColor;

    public int priority;
    public int hitCount;
    public int visitCount;
    public int timestamp;
    public int lastUpdated;

    public boolean deletable = true;
    public boolean editable = true;
    public boolean isDefault;
    public boolean removed;
    public boolean hidden;

    /** The placeholder cell that opens the editor to add a shortcut. */
    public boolean isAddItem() {
        return "add".equalsIgnoreCase(type);
    }

    public boolean isAppPromotion() {
        return "app_promotion".equals(type);
    }

    public boolean isNewPromoteOrOther() {
        return "new_promote".equals(type) || "new_other".equals(type);
    }

    /** An app promoted on the grid, of the old or the new kind. */
    public boolean isPromotion() {
        return isAppPromotion() || isNewPromoteOrOther();
    }

    public boolean hasBadge() {
        return isPromotion();
    }

    /** Came with the default data rather than being added by the user. */
    public boolean isBuiltIn() {
        return isDefault;
    }

    /** A cell the user cannot delete. */
    public boolean isFixed() {
        return !deletable;
    }
}
