package ks.cm.antivirus.privatebrowsing.adblock;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Toast;

import com.drarivik.logging.DebugLog;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.MainController;
import com.drarivik.browser.events.AdBlockEventSubscriber;
import com.drarivik.browser.events.WebPageInfo;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.AdblockMatchedRuleReport;
import com.drarivik.browser.report.AdblockReport;
import com.drarivik.browser.report.NakedModeReport;
import com.drarivik.browser.ui.smart.widget.BaseRateDialog;
import com.drarivik.browser.ui.smart.widget.SmartDialogFactory;
import com.drarivik.browser.utils.AdBlockWhiteList;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.view.ConstrainImageToast;
import com.telbenex.cc.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import ks.cm.antivirus.privatebrowsing.adblocker.AdblockUtils;
import ks.cm.antivirus.privatebrowsing.adblocker.task.LoadAdFilterTask;
import ks.cm.antivirus.privatebrowsing.rules.RuleEntry;
import ks.cm.antivirus.privatebrowsing.rules.RuleHolder;
import ks.cm.antivirus.privatebrowsing.rules.WebViewEntry;

public class PBAdBlocker {
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadingStatus {}

    private static final String LOG_TAG = PBAdBlocker.class.getSimpleName();
    private Thread loadThread;
    private boolean ratingShown = false;
    private BaseRateDialog smartWidget = null;
    private final AtomicInteger loadStatus = new AtomicInteger(0);
    private final ArrayList<String> whiteListHosts = new ArrayList<String>();
    private final ArrayList<String> builtinWhiteList = new ArrayList<String>();
    String[] pornHosts = {"www.xvideos.com", "www.pornhub.com", "www.xnxx.com", "http://www.redtube.com/",
            "http://m.xhamster.com", "http://www.youporn.com/", "m.spankbang.com", "www.tube8.com",
            "www.gotporn.com","movie.eroterest.net"};

    private final String[] pornDomains = {"www.xnxx.com", "xnxx.com", "www.xvideos.com", "www.pornhub.com", "pornhub.com"};
    private final String separator = ",";

    //Event bus
    private final EventBus eventBus;

    private AdBlockEventSubscriber busSubscriber;

    //Toast
    private ConstrainImageToast toast;

    /** Database logic **/
    private final String hostFileName = "AD_BLOCK_HOST.txt";
    private WhiteListDatabase whiteListDb;
    private final MainController mainController;

    public PBAdBlocker(final MainController controller) {
        this.mainController = controller;
        eventBus = this.mainController.getEventBus();
        busSubscriber = new AdBlockEventSubscriber(this);
        eventBus.register(busSubscriber);
        toast = new ConstrainImageToast(this.mainController.getContext());
        whiteListDb = WhiteListDatabase.getInstance();
        List<String> hosts = null;
        if (whiteListDb != null) {
            hosts = whiteListDb.getHosts();
        }
        if (null != whiteListHosts && null != hosts) {
            whiteListHosts.addAll(hosts);
        }

        this.builtinWhiteList.addAll(AdBlockWhiteList.INSTANCE.getAdBlockInternalWhiteList());
    }

    public void postWebViewBlockEvent(final String url, final int blockCount, final WebView webView, final PageBlockState blockState) {
        eventBus.post(new WebViewEntry(url, blockCount, webView, blockState));
    }

    public void postBlockEvent(final String url, final int blockCount, final PageBlockState blockState) {
        eventBus.post(new RuleEntry(url, blockCount, blockState));
    }

    public synchronized void loadFilters(boolean reload) {
        if (getLoadingStatus() == 1) {
            if (DebugLog.debugEnabled) {
                DebugLog.log(LOG_TAG, "loadFilters: already loading");
            }
            return;
        }

        if (isFiltersLoaded()) {
            if (!reload) {
                if (DebugLog.debugEnabled) {
                    DebugLog.log(LOG_TAG, "loadFilters: already loaded");
                }
                return;
            }
            if (DebugLog.debugEnabled) {
                DebugLog.log(LOG_TAG, "loadFilters: reload");
            }
        }

        setLoadingStatus(1);

        LoadAdFilterTask.getInstance().load(new LoadAdFilterTask.LoadCallback() {
            @Override
            public void onLoaded(final AdblockUtils.RuleType ruleType) {
                PBAdBlocker.this.loadThread = null;
                PBAdBlocker.this.setLoadingStatus(2);
                if (DebugLog.debugEnabled) {
                    Toast.makeText(KApplication.getInstance().getApplicationContext(),
                            "[DEBUG] Filter load finished", Toast.LENGTH_LONG).show();
                }

                if (DebugLog.debugEnabled) {
                    if (AdblockUtils.getActiveRuleType() == ruleType && mainController != null) {
                        mainController.loadTestWebs();
                    }
                }
            }

            @Override
            public void onLoadFailed(final AdblockUtils.RuleType ruleType, final String reason) {
                PBAdBlocker.this.loadThread = null;

                if (InterruptedException.class.isInstance(reason)) {
                    PBAdBlocker.this.setLoadingStatus(0);
                    if (DebugLog.debugEnabled) {
                        Toast.makeText(KApplication.getInstance().getApplicationContext(),
                                "[DEBUG] Filter load canceled", Toast.LENGTH_LONG).show();
                    }
                } else {
                    PBAdBlocker.this.setLoadingStatus(3);
                    if (DebugLog.debugEnabled) {
                        Toast.makeText(KApplication.getInstance().getApplicationContext(),
                                "[DEBUG] Filter load error", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    public boolean isFiltersLoaded() {
        return loadStatus.get() == 2 ||
                loadStatus.get() == 3;
    }

    private void setLoadingStatus(@LoadingStatus final int status) {
        loadStatus.set(status);
    }

    public
    @LoadingStatus
    int getLoadingStatus() {
        return loadStatus.get();
    }

    public boolean shouldBlockRequest(final String url, final String host, final String firstPartyUrl, final String frameId, final PageBlockState blockState) {
        boolean blocked = false;
        if (!isFiltersLoaded()) {
            loadFilters(false);
        }

        if (TextUtils.isEmpty(url))
            return blocked;

        if (blockState.url.contains("hspart=cheetah")) {

            if (DebugLog.debugEnabled) {
                DebugLog.log(LOG_TAG, "Ignore current page matching, url= " + blockState.url);
            }
            return blocked;
        }


        Uri uri = null;
        if (!TextUtils.isEmpty(blockState.url)) {
            uri = Uri.parse(blockState.url);
        }

        if (uri != null && (whiteListHosts.contains(uri.getHost()) || builtinWhiteList.contains(uri.getHost()))) {
            if (DebugLog.debugEnabled) {
                DebugLog.log(LOG_TAG, "Ignore current page matching, url= " + blockState.url);
            }
            return blocked;
        }

        if (mainController.getResourceBlocker().shouldBlockRequest(url, host, (firstPartyUrl == null ? blockState.url : firstPartyUrl), frameId)) {
            eventBus.post(new RuleHolder(url, blockState));
            if (blockState.pending) {
                blockState.blockedUrls.add(url);
            }
            blocked = true;
        }

        return blocked;
    }

    public List<String> getSelectors(final String host, final String origin) {
        if (!isFiltersLoaded()) {
            loadFilters(false);
        }
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        return mainController.getResourceBlocker().getElemHideSelectors(host, origin);
    }


    public void onEventMainThread(RuleHolder message) {
        PageBlockState blockState = message.getBlockState();
        if (blockState.blockCount < Byte.MAX_VALUE && blockState.pending) {
            ++blockState.blockCount;
        }
    }

    public void onEventMainThread(WebViewEntry message) {
        PageBlockState state = message.getBlockState();
        if (state.blockCount < Byte.MAX_VALUE && state.pending) {
            state.blockCount += message.getBlockCount();
            onPageLoaded(message.getWebView(), message.getUrl(), state);
        }
    }

    public void onEventMainThread(RuleEntry ruleEntry) {
        PageBlockState state = ruleEntry.getBlockState();
        if (state.blockCount < Byte.MAX_VALUE && state.pending) {
            state.blockCount += ruleEntry.getBlockCount();
            showBlockedNotice(ruleEntry.getUrl(), state);
            for (int i = 0; i < ruleEntry.getBlockCount(); i++) {
                AdblockMatchedRuleReport.reportMatchedRule("0", 2, "0", ruleEntry.getUrl());
            }
        }
    }


    public void cancelToast(final String url) {
        if (toast != null) {
            toast.cancel();
        }
    }

    private void reportFilterStats(final int count, final List<String> blockedUrls) {
        final SettingsModel model = SettingsModel.getInstance();
        if (!model.isAdblockOpen())
            return;

        model.addAdblockCount(count);
        model.addAdblockReducedTime(clampCount(count));
        model.addAdblockSavedData(computeLoadWeight(blockedUrls));

        if (count > 0) {
            model.addAdblockFilteredPages(1);
        }
    }


    private int clampCount(final int count) {
        return count > 4 ? 4 : count;
    }

    // Rough weight per blocked url: images 21, scripts 17, anything else 2
    private int computeLoadWeight(final List<String> urls) {
        int loadWeight = 0;
        if (null != urls) {
            for (final String url : urls) {
                final String ext = MimeTypeMap.getFileExtensionFromUrl(url);
                String mime = null;
                if (ext != null) {
                    mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                }
                if (null != mime && mime.contains("image")) {
                    loadWeight += 21;
                } else if ((null != mime && mime.contains("javascript")) || (ext != null && ext.equals("js"))) {
                    loadWeight += 17;
                } else {
                    loadWeight += 2;
                }
            }
        }
        return loadWeight;
    }


    public void onEventMainThread(final WebPageInfo msg) {
        onPageLoaded(msg.getWebView(), msg.getUrl(), msg.getAdBlocker());
    }

    private boolean isPornUrl(String url) {
        URL parsedUrl = null;
        String host = null;
        boolean isPorn = false;
        try {
            parsedUrl = new URL(url);
            if (parsedUrl != null) {
                host = parsedUrl.getHost();
            }
            if (host != null) {
                for (int i = 0; i < pornHosts.length; i++) {
                    if (pornHosts[i].contains(host)) {
                        isPorn = true;
                        break;
                    }
                }
            }
        } catch (MalformedURLException e) {
            Log.v("FAV", e + "");
        }
        return isPorn;
    }


    /**
     * --------------------------------------------------------------------------------------------------------------------------------------------
     * Private API
     * --------------------------------------------------------------------------------------------------------------------------------------------
     **/

    private void onPageLoaded(final WebView webView, final String url, final PageBlockState blockState) {
        final Uri parsedUrl = Uri.parse(url);
        String host = parsedUrl.getHost();
        if (blockState.blockedUrls.contains(url)) {
            blockState.blockedUrls.remove(url);
        }

        if (isPageEligible(host) && host != null && mainController.isAdBlockEnabled()) {
            try {
                List<String> selectors = null;
                if (!isWhiteListed(host)) {
                    selectors = getSelectors(host, blockState.url);
                }

                if (selectors != null && !selectors.isEmpty()) {
                    hideMatchedElements(host, webView, selectors);
                } else {
                    showBlockedNotice(url, blockState);
                }
            } catch (final Exception e) {
                if (DebugLog.debugEnabled) {
                    DebugLog.log(LOG_TAG, "Get selector for domain fail, exception= " + e);
                }
            }
        }

        if (!ratingShown) {
            ratingShown = tryShowWidget(SmartDialogFactory.Scene.RATE_TYPE_QUICK_NAVIGATION, 500);
        }
        if (!ratingShown) {
            showWidget(SmartDialogFactory.Scene.RATE_TYPE_SEARCH, 500);
        } else {
            ratingShown = false;
        }
    }

    private void showBlockedNotice(final String url, final PageBlockState blockState) {
        if (blockState.blockCount > 0 && (blockState.blockedUrls.isEmpty() || url.equals(blockState.url)) && url.equals(mainController.getCurrentUrl()) && !mainController.isInBackground()) {

            final SettingsModel model = SettingsModel.getInstance();
            int template;
            if (blockState.blockCount == 1) {
                template = R.string.a0;
            } else {
                template = R.string.a1;
            }
            final String result = String.format(mainController.getContext().getResources().getString(template), blockState.blockCount);

            if (model.isAdblockWidgetBubbleOpen()) {
                toast.setIconResource(R.drawable.hn);
                toast.setText(result);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.updateAndShow(1, url);
                if (SettingsModel.getInstance().isNakedModeSwitch()) {
                    NakedModeReport.reportNakedMode((byte) 3, CommonPrefs.getInstance(KApplication.getInstance()).getBlockedImageCount(), 0, (byte) 0, "");
                }
            }

            final CommonPrefs prefs = CommonPrefs.getInstance(mainController.getContext());
            SmartDialogFactory.Scene scene;
            if (isPornUrl(url)) {
                scene = SmartDialogFactory.Scene.RATE_TYPE_PORN_ADBLOCK;
                prefs.updateFiveStarPornAdBlockNum(blockState.blockCount);
            } else {
                scene = SmartDialogFactory.Scene.RATE_TYPE_ADBLOCK;
                prefs.updateFiveStarAdBlockNum(blockState.blockCount);
            }

            ratingShown = tryShowWidget(scene, 1000);
            if (!ratingShown) {
                ratingShown = tryShowWidget(SmartDialogFactory.Scene.RATE_TYPE_QUICK_NAVIGATION, 1000);
            }
            if (!ratingShown) {
                ratingShown = tryShowWidget(SmartDialogFactory.Scene.RATE_TYPE_SEARCH, 1000);
            }
            if (!ratingShown) {
                showWidget(SmartDialogFactory.Scene.FB_TYPE_ADBLOCK, 1000);
            }

            AdblockReport.reportAdblock(AdblockReport.typeOne, 0, 0, blockState.blockCount, url);
        }

        reportFilterStats(blockState.blockCount, blockState.blockedUrls);

        blockState.pending = false;
        blockState.blockCount = 0;
        blockState.blockedUrls.clear();
    }

    public static void hideMatchedElements(final String domain, final WebView webView, final List<String> matchedSelectors) {
        if (null != matchedSelectors && !matchedSelectors.isEmpty()) {
            final String selectors = escapeForJs(TextUtils.join(",", matchedSelectors));

            String script = "javascript:" +
                    "(function(){\n" + //Opening
                    "var style = document.createElement('style');\n" +
                    "style.type = 'text/css';\n" +
                    "style.innerHTML = '" +
                    selectors +
                    ", .adblock { display: none !important }';\n" +
                    "document.getElementsByTagName('head')[0].appendChild(style);" +
                    "}());\n";
            script = script +
                    "(function(){\n" + //Opening
                    "var nodes=document.querySelectorAll('" +
                    selectors + //Countable selectors
                    "');\n" +
                    "if(nodes) customAdblock.onElementHideMatched(document.location.href,nodes.length);\n" +
                    "else customAdblock.onElementHideMatched(document.location.href,0);\n" +
                    "}());\n"; //Closing

            webView.loadUrl(script);
            if (DebugLog.debugEnabled) {
                DebugLog.log(LOG_TAG, "Remove selectors: " + selectors);
            }
        }
    }


    /**
     * --------------------------------------------------------------------------------------------------------------------------------------------
     * White list for adblock control - public api
     * --------------------------------------------------------------------------------------------------------------------------------------------
     **/
    public void addWhiteHost(String host) {
        whiteListHosts.add(host);
        if (whiteListDb != null) {
            whiteListDb.addHost(host);
        }
    }

    public void removeWhiteHost(String host) {
        whiteListHosts.remove(host);
        if (whiteListDb != null) {
            whiteListDb.removeHost(host);
        }
    }

    public List<String> getWhiteHosts() {
        return whiteListHosts;
    }

    public boolean isWhiteListed(final String host) {
        return whiteListHosts.contains(host);
    }

    public boolean isPageEligible(final String host) {
        return true;
    }


    /**
     * --------------------------------------------------------------------------------------------------------------------------------------------
     * Util
     * --------------------------------------------------------------------------------------------------------------------------------------------
     **/
    public static String escapeForJs(final String str) {
        return escapeString(str, true, true);
    }

    private static String escapeString(String str, final boolean escapeSingleQuote, final boolean escapeForwardSlash) {
        if (str == null) {
            return null;
        }
        try {
            final StringWriter writer = new StringWriter(str.length() * 2);
            writeEscaped(writer, str, escapeSingleQuote, escapeForwardSlash);
            return writer.toString();
        } catch (final IOException ioe) {
            // this should never ever happen while writing to a StringWriter

        }
        return "";
    }

    private static void writeEscaped(final Writer out, final String str, final boolean escapeSingleQuote, final boolean escapeForwardSlash) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("The Writer must not be null");
        }
        if (str == null) {
            return;
        }
        final int sz;
        sz = str.length();
        for (int i = 0; i < sz; i++) {
            final char ch = str.charAt(i);
            if (ch > 0xfff) {
                out.write("\\u" + toUnicodeHex(ch));
            } else if (ch > 0xff) {
                out.write("\\u0" + toUnicodeHex(ch));
            } else if (ch > 0x7f) {
                out.write("\\u00" + toUnicodeHex(ch));
            } else if (ch < 32) {
                switch (ch) {
                    case '\b':
                        out.write('\\');
                        out.write('b');
                        break;
                    case '\n':
                        out.write('\\');
                        out.write('n');
                        break;
                    case '\t':
                        out.write('\\');
                        out.write('t');
                        break;
                    case '\f':
                        out.write('\\');
                        out.write('f');
                        break;
                    case '\r':
                        out.write('\\');
                        out.write('r');
                        break;
                    default:
                        if (ch > 0xf) {
                            out.write("\\u00" + toUnicodeHex(ch));
                        } else {
                            out.write("\\u000" + toUnicodeHex(ch));
                        }
                        break;
                }
            } else {
                switch (ch) {
                    case '\'':
                        if (escapeSingleQuote) {
                            out.write('\\');
                        }
                        out.write('\'');
                        break;
                    case '"':
                        out.write('\\');
                        out.write('"');
                        break;
                    case '\\':
                        out.write('\\');
                        out.write('\\');
                        break;
                    case '/':
                        if (escapeForwardSlash) {
                            out.write('\\');
                        }
                        out.write('/');
                        break;
                    default:
                        out.write(ch);
                        break;
                }
            }
        }
    }

    private static String toUnicodeHex(final char ch) {
        return Integer.toHexString(ch).toUpperCase(Locale.ENGLISH);
    }


    /**
     * --------------------------------------------------------------------------------------------------------------------------------------------
     * Smart widget logic
     * --------------------------------------------------------------------------------------------------------------------------------------------
     **/
    private void showWidget(final SmartDialogFactory.Scene scene, final int delay) {
        final CommonPrefs preference = CommonPrefs.getInstance(mainController.getContext());
        if (!preference.shouldShowScene(scene)) {
            return;
        }
        if (smartWidget != null) {
            smartWidget.getHandler().removeMessages(0);
        }
        try {
            smartWidget = SmartDialogFactory.createDialog(mainController.getContext(), scene);
            smartWidget.dismissDelayed(delay);
        } catch (final Exception ignored) {
        }
    }

    private boolean tryShowWidget(final SmartDialogFactory.Scene scene, final int delay) {
        CommonPrefs preference = CommonPrefs.getInstance(mainController.getContext());
        if (!preference.shouldShowScene(scene)) {
            return false;
        }

        if (smartWidget != null) {
            smartWidget.getHandler().removeMessages(0);
        }

        boolean shown = false;
        try {
            smartWidget = SmartDialogFactory.createDialog(mainController.getContext(), scene);
            shown = smartWidget.shouldShow();
            if (shown) {
                smartWidget.dismissDelayed(delay);
            }
        } catch (final Exception ignored) {
        }
        return shown;
    }
}
