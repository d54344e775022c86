/*
 * Reads browser feature switches, thresholds, ad settings and URLs from cloud configuration. Most
 * getters go through CloudConfigReader, which falls back to a section's raw JSON when the primary
 * value equals the default; the getters that call CloudConfigValues directly skip that fallback.
 * Two background jobs compare a cloud version against the version kept in SettingsModel. When the
 * cloud is newer and a URL is set, they download the JSON, write it to an UpdateStorage path and
 * only then record the new version. Instance getters go through the lazily created singleton,
 * whose only state is the cached ad-block rule value.
 */
package com.drarivik.browser;

import android.text.TextUtils;

import com.cmcm.support.base.StringUtil;
import com.drarivik.browser.data_manage.manager.update.UpdateStorage;
import com.drarivik.browser.http.HttpFetcher;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.ui.smart.widget.SmartDialogFactory;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfigValues;
import com.drarivik.browser.env.EnvInfo;
import com.drarivik.logging.DebugLog;
import ks.cm.antivirus.async.util.FileUtil;

import java.util.Locale;

/**
 * Shared config which control browser's features
 */
public class BrowserConfig {
    /**
     * Created on the first getInstance call and reused afterwards; it holds the adblockRuleCache
     * field that getArmorflyAdblockRule updates.
     */
    private static BrowserConfig instance;

    public static BrowserConfig getInstance() {
        if (instance == null) {
            instance = new BrowserConfig();
        }
        return instance;
    }

    /**
     * Returns the cloud version under key only when the entry named by url is non-empty; otherwise
     * it returns 0. The update jobs require a positive version, so 0 means nothing is fetched. For
     * example, speeddial_ver set to 5 with no speeddial_json gives 0 and no download.
     */
    private static int getUrlSettingVersion(String key, String url) {
        String settingUrl;
        int version = CloudConfigReader.getInt(3, "cmb_url_setting", key, 0);
        settingUrl = CloudConfigReader.getString(3, "cmb_url_setting", url, null);
        if (StringUtil.isEmpty(settingUrl)) {
            return 0;
        }
        return version;
    }

    private static String getUrlSettingString(String key) {
        return CloudConfigReader.getString(3, "cmb_url_setting", key, null);
    }

    /**
     * Downloads the speed dial JSON when the cloud version is positive and newer than the user's,
     * and only when the model's isNewUserAfterAdoptingMofang returns true. The version is stored
     * only after the file write succeeds, so a failed write leaves the old version and the next
     * run tries again. Example: user version 2, cloud version 3 leads to a fetch, a write to
     * UpdateStorage path 2, and a stored version of 3.
     */
    private static void updateSpeedDial() {
        SettingsModel model = SettingsModel.getInstance();
        int verUser = model.getSpeeddialCloudJsonVer();
        int verCloud = getUrlSettingVersion("speeddial_ver", "speeddial_json");
        if (verCloud > 0 && verUser < verCloud) {
            if (model.isNewUserAfterAdoptingMofang()){
                String url = getUrlSettingString("speeddial_json");
                if (!TextUtils.isEmpty(url)) {
                    String fileName = UpdateStorage.getInstance().getPath(2);
                    String json = HttpFetcher.fetch(url);
                    try {
                        FileUtil.writeStringToFile(json, fileName, false);
                        model.setSpeeddialCloudJsonVer(verCloud);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Hands updateSpeedDial to ThreadManager.post instead of running it inline, because that
     * method blocks on a network fetch and a file write.
     */
    public static void scheduleSpeedDialUpdate() {
        ThreadManager.post(3, new Runnable() {
            @Override
            public void run() {
                updateSpeedDial();
            }
        });
    }

    /**
     * Hands updateRecommend to ThreadManager.post for the same reason as scheduleSpeedDialUpdate:
     * it fetches over the network and writes a file.
     */
    public static void scheduleRecommendUpdate() {
        ThreadManager.post(3, new Runnable() {
            @Override
            public void run() {
                updateRecommend();
            }
        });
    }

    /**
     * Follows the same flow as updateSpeedDial for the recommend list, but has no new-user check
     * and writes to UpdateStorage path 3. The recommend version is recorded only after a
     * successful write.
     */
    private static void updateRecommend() {
        SettingsModel model = SettingsModel.getInstance();
        int verUser = model.getRecommendCloudJsonVer();
        int verCloud = getUrlSettingVersion("recommend_ver", "recommend_json");
        if (verCloud > 0 && verUser < verCloud) {
            String url = getUrlSettingString("recommend_json");
            if (!TextUtils.isEmpty(url)) {
                String fileName = UpdateStorage.getInstance().getPath(3);
                String json = HttpFetcher.fetch(url);
                try {
                    FileUtil.writeStringToFile(json, fileName, false);
                    model.setRecommendCloudJsonVer(verCloud);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * -1 means not read yet; any other value is returned as is without consulting the cloud again.
     */
    private int adblockRuleCache = -1;

    /**
     * In debug builds the system property is re-read on every call and replaces the cache; when it
     * is unset (-1), the cloud value with default 1 is used. Outside debug, the first cloud value
     * other than -1 is kept for the life of the instance, so later cloud changes are not seen.
     */
    public int getArmorflyAdblockRule() {
        if (DebugLog.debugEnabled) {
            adblockRuleCache = (int) android.os.SystemProperties.getLong("debug.armorfly.adblock_value", -1L);
        }
        if (adblockRuleCache == -1) {
            adblockRuleCache = CloudConfigReader.getInt(3,
                    "armorfly_adblock_rule_cloud_config", "armorfly_adblock_rule_download_config", 1);
        }
        return adblockRuleCache;
    }

    public static boolean isFeatureAlwaysOn() {
        return true;
    }
    
    /**
     * Reads the raw cmb_homepage_icon JSON directly, skipping CloudConfigValues. Only a switch
     * value of exactly 1 enables the icon; the default 0 leaves it off.
     */
    public boolean isHomepageIconEnabled() {
        int status = CloudConfigReader.getIntFromJson(3, "cmb_homepage_icon", "switch", 0);
        return status == 1;
    }
    
    public int getHomepageIconVersion() {
        return CloudConfigReader.getIntFromJson(3, "cmb_homepage_icon", "ver", 0);
    }

    public String getHomepageIconPackage() {
        return CloudConfigReader.getStringFromJson(3, "cmb_homepage_icon", "pkg", "");
    }

    public String getHomepageIconTitle() {
        return CloudConfigReader.getStringFromJson(3, "cmb_homepage_icon", "title", "");
    }

    public String getHomepageIconPkgUrl() {
        return CloudConfigReader.getStringFromJson(3, "cmb_homepage_icon", "pkg_url", "");
    }
    
    public String getHomepageIconUrl() {
        return CloudConfigReader.getStringFromJson(3, "cmb_homepage_icon", "icon_url", "");
    }
    
    public String getHomepageIconBgColor() {
        return CloudConfigReader.getStringFromJson(3, "cmb_homepage_icon", "bgcolor", "");
    }

    /**
     * Maps each rating scene to its own cloud count with a scene-specific default: download 3, ad
     * block 100, porn ad block 20, quick navigation 0 and search 0. Any other scene returns 0
     * without reading config.
     */
    public int getRateThreshold(SmartDialogFactory.Scene type) {
        int value = 0;
        switch (type) {
            case RATE_TYPE_DOWNLOAD:
                value = CloudConfigReader.getInt(3, "cmbrowser_gp_rating", "cmbrowser_gp_rating_download_time", 3);
                break;
            case RATE_TYPE_ADBLOCK:
                value = CloudConfigReader.getInt(3, "cmbrowser_gp_rating", "cmbrowser_gp_rating_adblock_time", 100);
                break;
            case RATE_TYPE_PORN_ADBLOCK:
                value = CloudConfigReader.getInt(3, "cmbrowser_gp_rating", "cmbrowser_gp_rating_porn_adblock_time", 20);
                break;
            case RATE_TYPE_QUICK_NAVIGATION:
                value = CloudConfigReader.getInt(3, "cmbrowser_gp_rating", "speed_dial_time", 0);
                break;
            case RATE_TYPE_SEARCH:
                value = CloudConfigReader.getInt(3, "cmbrowser_gp_rating", "search_time", 0);
            default:
                break;
        }
        return value;
    }

    /**
     * Returns -1 when neither CloudConfigValues nor the section JSON holds a rule version.
     */
    public int getAdblockRuleVersion() {
        return CloudConfigReader.getInt(3, "cmb_adblock_rule_config", "cmb_adblock_rule_version", -1);
    }

    public String getAdblockRuleUrl() {
        return CloudConfigReader.getString(3, "cmb_adblock_rule_config", "cmb_adblock_rule_url", "");
    }

    public String getSearchEngineConfUrl() {
        return CloudConfigReader.getString(3, "cmb_search_engin_cfg", "conf_file_url", "");
    }

    public int getSearchEngineConfVersion() {
        return CloudConfigReader.getInt(3, "cmb_search_engin_cfg", "conf_file_version", 0);
    }

    /**
     * Compares the switch as a string, case-insensitively against "1", so the default "0" keeps
     * the icon off.
     */
    public boolean isAvazuIconEnabled() {
        return CloudConfigReader.getString(3, "cmb_homepage_avazu_icon", "switch", "0").equalsIgnoreCase("1");
    }

    public String getAvazuIconUrl() {
        return CloudConfigReader.getString(3, "cmb_homepage_avazu_icon", "icon_url", "http://dl.cdn.example/static/res/8a/be/icon_giftbox.png");
    }

    public String getAvazuIconBgColor() {
        return CloudConfigReader.getString(3, "cmb_homepage_avazu_icon", "bgcolor", "#FFFF8000");
    }

    /**
     * Download defaults to 5 and ad block to 150; every other scene yields 0 without a config
     * read.
     */
    public int getFbThreshold(SmartDialogFactory.Scene type) {
        int value = 0;
        switch (type) {
            case FB_TYPE_DOWNLOAD:
                value = CloudConfigReader.getInt(3, "cmbrowser_core_member", "download_time", 5);
                break;
            case FB_TYPE_ADBLOCK:
                value = CloudConfigReader.getInt(3, "cmbrowser_core_member", "adblock_time", 150);
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Only a value of exactly 1 enables the promotion; unset gives 0, so it is off.
     */
    public boolean isHistoryPagePromoteEnabled() {
        return (CloudConfigReader.getInt(3, "cms_promote_historypage", "switch", 0) == 1);
    }

    public int getHistoryPageShowCount() {
        return (CloudConfigReader.getInt(3, "cms_promote_historypage", "show_count", 10));
    }

    public static boolean isHomeSearchBuzzEnabled() {
        return CloudConfigReader.getBoolean(3, "home_search_buzz", "enable", true);
    }

    /**
     * Reads the cmb_ad_guide_default JSON directly; the guide is on by default because the default
     * is 1.
     */
    public static boolean isAdGuideEnabled() {
        return (CloudConfigReader.getIntFromJson(3, "cmb_ad_guide_default", "switch", 1) == 1);
    }

    /**
     * The *_off flags are inverted: an ad type is enabled only when its flag is 0. With the
     * defaults, tab ads are on (0) while flash and list ads are off (1).
     */
    public static boolean isTabAdEnabled() {
        return (CloudConfigReader.getIntFromJson(3, "cmb_ad_guide_default", "tab_ad_off", 0) == 0);
    }

    public static boolean isFlashAdEnabled() {
        return (CloudConfigReader.getIntFromJson(3, "cmb_ad_guide_default", "flash_ad_off", 1) == 0);
    }

    public static boolean isListAdEnabled() {
        return (CloudConfigReader.getIntFromJson(3, "cmb_ad_guide_default", "list_ad_off", 1) == 0);
    }

    /**
     *  @return 是否开启闪屏广告,
     */
    public static boolean isSplashEnabled() {
        // Any non-zero value turns the splash on; when unset it reads 0, so the splash is off.
        return CloudConfigReader.getInt(2, "cmb_ad_splash", "splash_on", 0) != 0;
    }

    /**
     * 闪屏广告,对新用户策略的间隔时间
     *
     * @return 间隔,时间
     */
    public static int getSplashNewUserAvoidHours() {
        return CloudConfigReader.getInt(2, "cmb_ad_splash", "new_user_avoid", 48);
    }

    /**
     * 每个广告在自家APP内显示的次数
     *
     * @return 每个广告次数
     */
    public static int getSplashPopupLimit() {
        return CloudConfigReader.getInt(2, "cmb_ad_splash", "popup_limit", 1);
    }

    /**
     * 闪屏广告弹出间隔
     *
     * @return 间隔
     */
    public static int getSplashPopupInterval() {
        return CloudConfigReader.getInt(2, "cmb_ad_splash", "popup_interval", 2);
    }

    /**
     * 闪屏请求超时时间
     *
     * @return 毫秒
     */
    public static int getSplashRequestTimeoutMs() {
        return CloudConfigReader.getInt(2, "cmb_ad_splash", "request_time_out_ms", 2000);
    }

    /**
     * 闪屏获取广告请求重试次数
     *
     * @return 重试次数
     */
    public static int getSplashRetryCount() {
        return CloudConfigReader.getInt(2, "cmb_ad_splash", "retry", 1);
    }

    /**
     *
     * @return share url
     */
    public static String getSharePromotionUrl() {
        // Calls CloudConfigValues directly, so unlike CloudConfigReader.getString it does not fall
        // back to the section JSON when the default comes back.
        return CloudConfigValues.getString(3, "cmb_share_promotion", "share_url", "");
    }

    /**
     *
     * @return 闪屏广告渠道号
     */
    public static int getSplashChannelAb() {
        return CloudConfigReader.getInt(2, "cmb_ad_channel_ab", "splash_channel_ab", 1195110);
    }

    /**
     *
     * @return 全屏广告渠道号
     */
    public static int getTabFullChannelAb() {
        return CloudConfigReader.getInt(2, "cmb_ad_tab_switch_v2", "tab_full_channel_ab", 1195111);
    }

    /**
     *
     * @return 全屏广告对于新用户策略的间隔时间
     */
    public static int getTabFullNewUserAvoid() {
        return CloudConfigReader.getInt(2, "cmb_ad_tab_switch_v2", "tab_full_new_user", 48);
    }

    /**
     *
     * @return 每个全屏广告当天在自家APP内显示的最大次数
     */
    public static int getTabFullMaxCount() {
            return CloudConfigReader.getInt(2, "cmb_ad_tab_switch_v2", "tab_full_max_count_v2", 0);
    }

    /**
     * 搜详页插屏广告新用户间隔时间
     *
     * @return
     */
    public static int getListpageBannerNewUserAvoid() {
        return CloudConfigReader.getInt(2, "cmb_ad_listpage", "listpage_banner_new_user", 48);
    }

    /**
     * 搜详页插屏广告最大个数
     *
     * @return
     */
    public static int getListpageBannerMaxCount() {
        return CloudConfigReader.getInt(2, "cmb_ad_listpage", "listpage_banner_max_count", 0);
    }

    /**
     * 搜详页插屏广告实验组别
     *
     * @return
     */
    public static int getListpageBannerChannelAb() {
        return CloudConfigReader.getInt(2, "cmb_ad_listpage", "listpage_banner_channel_ab", 1195116);
    }

    /**
     * 切换banner广告时间间隔
     *
     * @return
     */
    public static int getTabAdIntervalSeconds() {
        // 180 is only the fallback when nothing is configured; a configured value, larger or
        // smaller, is returned unchanged.
        final int min = 180;
        return CloudConfigReader.getInt(2, "cmb_ad_tab_switch_v2", "tab_ad_interval_v2", min);
    }

    /**
     *
     * @param plistName
     *        默认值
     *
     * @return CDN 地址
     */
    public static String getCdnUrl(String plistName) {
        // The caller's plistName is the fallback, so the result is that argument whenever
        // CloudConfigValues has no cdn_url in cmb_ext_cdn.
        return CloudConfigValues.getString(3, "cmb_ext_cdn", "cdn_url", plistName);
    }

    /**
     * @return 是否显示猜你喜欢推荐词,
     */
    public static boolean isHomepageHotwordsEnabled() {
        // With an empty MCC the default stays true; otherwise the default is true only if
        // String.contains finds the MCC in the comma-separated list. A configured cloud switch
        // overrides this default.
        String mcc = EnvInfo.getMcc();
        boolean defValueMCCSwitch = true;
        if (!TextUtils.isEmpty(mcc)) {
            String whiteListMCC = "208,214,222,234,235,250,262,310,311,312,313,314,315,316,334,404,405,406,440,450,466,525,724,510";
            defValueMCCSwitch = whiteListMCC.contains(mcc);
        }
        return CloudConfigReader.getBoolean(2, "cmb_hotwords_homepage_cfg", "cmb_hotwords_homepage_swtich", defValueMCCSwitch);
    }

    /**
     *
     * @return 搜索栏热词开关
     */
    public static boolean isHotwordsInSearchEnabled() {
        String mcc = EnvInfo.getMcc();
        String whiteListMCC = "208,214,222,234,235,250,262,310,311,312,313,314,315,316,334,404,405,406,440,450,466,525,724,510";
        // && binds tighter than ||, so the default is true when a non-empty MCC is in the list or
        // when isEnglishHotwordsEnabled returns true. Example: an empty MCC with an English locale
        // and switch_en unset gives true.
        boolean defaultValue = !TextUtils.isEmpty(mcc) && whiteListMCC.contains(mcc) || isEnglishHotwordsEnabled();
        return CloudConfigReader.getBoolean(2, "cmb_hotwords_insearch_cfg", "cmb_hotwords_insearch_switch", defaultValue);
    }

    public static boolean isHotwordsInSearchCloudEnabled() {
        // Uses the same key as isHotwordsInSearchEnabled but with default false, so it reports
        // true only when the cloud turns the switch on, ignoring MCC and locale.
        return CloudConfigReader.getBoolean(2, "cmb_hotwords_insearch_cfg", "cmb_hotwords_insearch_switch", false);
    }

    public static boolean isEnglishHotwordsEnabled() {
        // Only the language code of the default locale is checked, so en_US and en_GB both
        // qualify. Any other language returns false without reading config.
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language.equals("en")) {
            return CloudConfigReader.getBoolean(2, "cmb_hotwords_insearch_cfg", "switch_en", true);
        }
        return false;
    }

    public static boolean isRandomHotwordsEnabled() {
        return CloudConfigReader.getBoolean(2, "cmb_hotwords_insearch_cfg", "switch_random", false);
    }

    /**
     * @return 是否开启首页广告,
     */
    public static boolean isHomepageAdEnabled() {
        return CloudConfigReader.getBoolean(2, "cmb_ad_homepage_cfg", "switch", true);
    }

    /**
     *
     * @return 每个卡片的过期毫秒数
     */
    public static long getHomepageAdDelayMs() {
        int hours = CloudConfigReader.getInt(2, "cmb_ad_homepage_cfg", "delay", 24);
        // hours * 3600 is computed as an int and becomes long only when multiplied by 1000L; the
        // default of 24 hours gives 86,400,000 ms.
        return hours * 3600 * 1000L;
    }

    public static int getHomepageCardChannelAb() {
        return CloudConfigReader.getInt(2, "cmb_ad_channel_ab", "homepage_card_channel_ab", 1195106);
    }
    /**
     * @param channel
     * @return whether allowed specified channel
     */
    public static boolean isAdAllowed(int channel) {
        // Any channel other than the homepage card channel is refused; an exception from the
        // config lookup is logged and also yields false.
        boolean allowed = false;
        try {
            if (channel == getHomepageCardChannelAb()) {
                allowed = isHomepageAdEnabled();
            }
        } catch (Exception e) {
            DebugLog.log("isAdAllowed", e.toString());
        }
        return allowed;
    }

    /**
     * @param channel
     *        广告渠道号
     * @return 该卡片间隔多少毫秒之后再次出现
     */
    public static long getAdDelay(int channel) {
        // 24 hours, or 86,400,000 ms, applies to every channel except the homepage card channel,
        // and is also kept if the lookup throws.
        long delay =  1000 * 3600 * 24L;
        try {
            if (channel == getHomepageCardChannelAb()) {
                delay = getHomepageAdDelayMs();
            }
        } catch (Exception e) {
            DebugLog.log("getAdDelay", e.toString());
        }
        return delay;
    }

    /**
     * url 是否上报
     * @return {@code true }:上报;{@code false}:不上报
     */
    /** The ad channel of the home page card. */
    public static int getAdSlotId() {
        return getHomepageCardChannelAb();
    }

    /** The trending searches section of the home page. */
    public static boolean isTrendingSwitchOn() {
        return CloudConfigReader.getBoolean(3, "cmb_trending_cfg", "cmb_trending_switch", true);
    }

    /** The store entry among the home page sites. */
    public boolean isMarketIconEnabled() {
        return CloudConfigReader.getBoolean(3, "cmb_navigation_cfg", "market_icon", true);
    }

    /** The watchdog process that restarts the service (used below KitKat) is on unless the cloud turns it off. */
    public static boolean isWatchdogEnabled() {
        return CloudConfigReader.getBoolean(3, "cmb_watchdog_cfg", "watchdog_enable", true);
    }

    public static boolean isUrlReportEnabled() {
        return CloudConfigReader.getBoolean(3, "cmb_url_cfg", "cmb_url_report", false);
    }

    /**
     * Reads CloudConfigValues directly with default 30, so there is no JSON fallback;
     * getNakedModeSkipPage below does the same with default 3.
     */
    public static int getNakedModeSkipImg() {
        return CloudConfigValues.getInt(3, "cmb_naked_mode", "skip_img", 30);
    }

    public static int getNakedModeSkipPage() {
        return CloudConfigValues.getInt(3, "cmb_naked_mode", "skip_page", 3);
    }

    /**
     * 搜索栏是否使用热门样式
     * @return
     */
    public static boolean isTrendingInSearchStyleEnabled() {
        return CloudConfigReader.getBoolean(3, "cmb_trending_cfg", "cmb_trending_insearch_style", false);
    }

    /**
     *  共存应用包名列表
     * @return
     */
    public static String getCoexistPackageList() {
        return CloudConfigValues.getString(3, "cmb_coexist_package", "pkg_list", "0");
    }

    public static boolean isUninstallSurveyEnabled() {
        return CloudConfigReader.getBoolean(3, "cmbrowser_uninstall_survey_config", "cmbrowser_survey_switch", true);
    }

    public static String getUninstallSurveyUrl() {
        return CloudConfigReader.getString(3, "cmbrowser_uninstall_survey_config", "cmbrowser_survey_url", "https://www.surveymonkey.com/r/cmbuninstall-en");
    }

    /**
     * 首页Navigation tab位商业化内容
     * @return JSON字符串
     */
    public static String getHomepageNaviCommercialJson() {
        return CloudConfigValues.getString(3, "cmb_homepage_navi_commercial",
                "json_list", "");
    }

    /**
     * 家族产品互推闪屏 H5 地址
     */
    public static  String getFamilyPromoteSplashH5(){
        return CloudConfigValues.getString(3, "cm_family_promote",
                "cm_family_promote_splash_h5", "");
    }
}
