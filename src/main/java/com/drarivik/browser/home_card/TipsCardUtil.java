package com.drarivik.browser.home_card;

import android.graphics.Bitmap;

import com.drarivik.browser.model.impl.SettingsModel;

import java.util.List;

/**
 * The tips card data: stored cards (TipsCardItem), the bundled card list (CardList) and the tips
 * shown on the home page (TipsCardInfo).
 */
public class TipsCardUtil {

    /** One stored card, as in a row of the tips_card table or an entry of tipscard.json. */
    public static class TipsCardItem {
        public int type;
        public int subtype;
        public String title;
        public String url;
        public int bgColor;
        public String detail;
        public String clickTitle;
        public int clickColor;
        public Bitmap iconBitmap;
    }

    /** The cards read from the bundled asset file. */
    public static class CardList {
        public List<TipsCardItem> cards;
    }

    /** A tip shown on the home tips card; textColor 0 means the default colour. */
    public static class TipsCardInfo {
        public int id;
        public int subType;
        public Bitmap icon;
        public int textColor;
        public String action;
    }

    /** The user survey tip shows until the survey has been opened. */
    public static boolean isTipsEnabled() {
        return SettingsModel.getInstance().isUserSurveyCardNotChecked();
    }

    /** The card shows while it has tips and has been dismissed fewer than two times. */
    public static boolean isTipsCardEnabled() {
        return isTipsEnabled() && SettingsModel.getInstance().getCardDismissCount() < 2;
    }
}
