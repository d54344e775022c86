/*
 * Sends speed-dial icon rows to "cmbrowser_speed_dial", table version 1. reportSpeedDialHomepage
 * first sends one show row for the homepage itself and then one row with action 2 for each listed
 * dial item. Each item is sorted into a DialItemType. That type decides the icon type code,
 * whether the title or the icon URL is sent as the name, and which settings value fills cloud_ver.
 * The source code comes from the controller's exit mode. Both the source and the item list need
 * BrowserActivity to have a current instance.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.MainController;
import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.data_manage.DataManager;
import com.drarivik.browser.home.data.HomeShortcut;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.CommonPrefs;

import java.util.HashMap;
import java.util.List;

/**
 * 极速拨号icon数据统计
 * 
 */
public class SpeedDialReport {
    /**
     * Fields of one report row; each static report method fills a fresh instance and sends it with
     * reportIcon.
     */
    public byte action;
    public byte icon_type;
    public String icon_name;
    public int position;
    public String cloud_version;
    public byte source;

    public static void reportSpeedDialHomepage() {
        SpeedDialReport mRep = new SpeedDialReport();
        // The homepage row fills only these fields, so icon_type and position go out as 0.
        mRep.action = ACTION_SHOW;
        mRep.cloud_version = "0";
        mRep.source = getCurrentSource();
        mRep.icon_name = HOMEPAGE_NAME;
        mRep.reportIcon();
        reportDialItems();
    }

    // 逐个上报item列表
    private static void reportDialItems() {
        List<HomeShortcut> dialItems = getDialItems();
        // A null or empty list sends no item rows; item indexes start at 0 and reportDialItem
        // shifts them to 1-based.
        if (null != dialItems && !dialItems.isEmpty()) {
            for (int i = 0; i < dialItems.size(); i++) {
                reportDialItem((byte) 2, i, dialItems.get(i));
            }
        }
    }

    private static List<HomeShortcut> getDialItems() {
        DataManager dataManager = DataManager.getInstance();
        // Gets the quick-access items from DataManager; removing an entry below acts on this same
        // list object.
        List<HomeShortcut> data = dataManager.getQuickAccessProvider().getItems(false);
        if (data != null) {
            HomeShortcut avazu = null;
            for (HomeShortcut tmp : data) {
                // Only the first item whose url equals "Market", ignoring case, is picked.
                if (tmp.url.equalsIgnoreCase("Market")) {
                    avazu = tmp;
                    break;
                }
            }
            // That item is dropped only when it was not already deleted and the icon is switched
            // off in config; otherwise it stays and is reported like any other item.
            if (!CommonPrefs.getInstance(BrowserActivity.getInstance()).isAvazuDeleted() && !BrowserConfig.getInstance().isAvazuIconEnabled()) {
                if (avazu != null)
                    data.remove(avazu);
            }
        }
        return data;
    }

    /**
     * Add-type placeholders send nothing. position comes in 0-based and is sent 1-based. The
     * version number from getItemCloudVersion goes into cloud_ver as text.
     */
    public static void reportDialItem(byte action, int position, HomeShortcut item) {

        if (item.isAddItem())
            return;

        // getItemType returns null only for add items, which have already returned above, so here
        // the type is always set.
        DialItemType type = getItemType(item);
        byte iconType = getItemTypeCode(type);
        String name = getItemContent(type, item);
        byte source = getCurrentSource();
        insertDial(action, iconType, name, position + 1, String.valueOf(getItemCloudVersion(type, item)), source);
    }

    /**
     * Checks in order: add item gives null, then old promotion, then new promotion, then a
     * non-empty icon URL gives DEFAULT_CFG, and anything else is USER_DEFINE.
     */
    private static DialItemType getItemType(HomeShortcut item) {
        if (item.isAddItem())
            return null;

        if (item.isAppPromotion())
            return DialItemType.OLD_PROMOTE;
        if (item.isNewPromoteOrOther())
            return DialItemType.NEW_PROMOTE;

        if (null != item.iconUrl && !item.iconUrl.isEmpty())
            return DialItemType.DEFAULT_CFG;

        return DialItemType.USER_DEFINE;
    }

    /**
     * Maps DEFAULT_CFG to 1, both promotion types to 2 and USER_DEFINE to 3; a null type gives 0.
     */
    private static byte getItemTypeCode(DialItemType type) {
        byte code = 0;
        if (null == type)
            return code;
        switch (type) {
        case DEFAULT_CFG:
            code = 1;
            break;
        case OLD_PROMOTE:
            code = 2;
            break;
        case NEW_PROMOTE:
            code = 2;
            break;
        case USER_DEFINE:
            code = 3;
            break;
        }
        return code;
    }

    /**
     * User-defined items send their title, and every other type sends its icon URL.
     */
    private static String getItemContent(DialItemType type, HomeShortcut item) {
        if (null == type)
            return "";
        if (type == DialItemType.USER_DEFINE)
            return item.title;
        return item.iconUrl;
    }

    /**
     * Returns 0 for a null type and for USER_DEFINE, which has no case in the switch. Default
     * items read the speed-dial version from SettingsModel; old promotions read the promotion JSON
     * version and new ones read the version stored for their icon URL, both from CommonPrefs.
     */
    private static int getItemCloudVersion(DialItemType type, HomeShortcut item) {
        int version = 0;
        if (null == type)
            return version;
        CommonPrefs mCommon = CommonPrefs.getInstance(BrowserActivity.getInstance());
        SettingsModel mSetting = SettingsModel.getInstance();
        switch (type) {
        case DEFAULT_CFG:
            version = mSetting.getSpeeddialVcode();
            break;
        case OLD_PROMOTE:
            version = mCommon.getNavAppPromotionJsonVer();
            break;
        case NEW_PROMOTE:
            version = mCommon.getNavAppPromotionVer(item.iconUrl);
            break;
        }
        return version;
    }

    /**
     * Reads exitMode from the current activity's controller and maps it: mode 1 to 1, 3 to 2, 4 to
     * 3, and any other mode to 0.
     */
    private static byte getCurrentSource() {
        MainController controller = BrowserActivity.getInstance().getController();
        int mode = controller.exitMode;
        byte source = 0;
        switch (mode) {
        case 1:
            source = 1;
            break;
        case 3:
            source = 2;
            break;
        case 4:
            source = 3;
            break;
        }
        return source;
    }

    /**
     * Builds one row from the given values and sends it right away.
     */
    private static void insertDial(byte action, byte icon_type, String icon_name, int position, String cloud_version, byte source) {
        SpeedDialReport report = new SpeedDialReport();
        report.action = action;
        report.icon_type = icon_type;
        report.icon_name = icon_name;
        report.position = position;
        report.cloud_version = cloud_version;
        report.source = source;
        report.reportIcon();
    }

    private void reportIcon() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", Byte.toString(action));
        params.put("icon_type", Byte.toString(icon_type));
        params.put("icon_name", icon_name);
        params.put("position", String.valueOf(position));
        params.put("cloud_ver", cloud_version);
        params.put("source", String.valueOf(source));
        // Seconds since the Unix epoch at send time.
        params.put("createtime", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("table_ver", String.valueOf(TABLE_VERSION_CODE));
        ReportHelper.reportEventWithOption(TABLE_NAME, params, true);
    }

    private static final String TABLE_NAME = "cmbrowser_speed_dial";

    private static final int TABLE_VERSION_CODE = 1;

    public static final String HOMEPAGE_NAME = "cmb_homepage";

    public static final byte ACTION_SHOW = 1;

    private enum DialItemType {
        /** 默认配置 */
        DEFAULT_CFG,
        /** 老版推广位 */
        OLD_PROMOTE,
        /** 新版推广位 */
        NEW_PROMOTE,
        /** 用户自定义 */
        USER_DEFINE
    };
}
