/*
 * Loads ad-block filter rules from zip archives in the app's files directory into per-rule-type
 * URL matchers and element-filter indexes, doing the work on a dedicated looper thread. The
 * constructor starts MessageLoopThread, which creates the handler and then releases awaitReady;
 * load and updateRuleFile wait in awaitReady before posting, so the handler exists before they use
 * it. LOAD_ZIP messages run handleLoad, which switches parser state to a working type, loads the
 * requested type's files and then restores the active type before reporting through a
 * LoadCallback. Downloaded files arrive through downloadCallback, are written by updateRuleFile
 * and trigger a reload, while loadedVersions lets loadRules skip files whose 4-byte header version
 * has not changed.
 */
package ks.cm.antivirus.privatebrowsing.adblocker.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.security.util.Singleton;
import com.alterel.security.util.Validate;
import com.drarivik.browser.KApplication;
import com.drarivik.logging.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ks.cm.antivirus.async.util.FileUtil;
import ks.cm.antivirus.privatebrowsing.adblocker.AdblockUtils;
import ks.cm.antivirus.privatebrowsing.adblocker.filter.AdblockFilter;
import ks.cm.antivirus.privatebrowsing.adblocker.filter.BufferReader;
import ks.cm.antivirus.privatebrowsing.adblocker.filter.ElementFilter;
import ks.cm.antivirus.privatebrowsing.adblocker.filter.Filter;
import ks.cm.antivirus.privatebrowsing.adblocker.filter.FilterParser;
import ks.cm.antivirus.privatebrowsing.adblocker.matcher.AdblockMatcher;
import ks.cm.antivirus.privatebrowsing.adblocker.store.FilterIndex;

/**
 * Used as a process-wide instance through getInstance; constructing it also registers with the
 * updater and starts a looper thread.
 */
public final class LoadAdFilterTask {

    /**
     * Each of these arrays lists the file names for one rule type, as chosen by getRuleFiles;
     * loops over them skip null or empty names.
     */
    public final static String[] testRuleFiles = {
        "adblock_rule_test.zip"
    };

    /**
     * Holds only an empty name, so every loop skips it and TYPE_FAKE loads no file.
     */
    public final static String[] fakeRuleFiles = {
        ""
    };

    public final static String[] localRuleFiles = {
        "adblock_rule_local.zip"
    };

    public final static String[] mccRuleFiles = {
        "adblock_rule_mcc.zip"
    };

    public final static String[] baseRuleFiles = {
    	"adblock_rule_base.zip"
    };

    /**
     * Filled in the constructor by AdblockUtils.fillRuleTypeNames; slots left null are skipped as
     * empty by the load loops.
     */
    public static String[] fullRuleFiles = new String[3];

    /**
     * Created on the loop thread in MessageLoopThread.run and null until then, which is why the
     * public entry points call awaitReady before posting.
     */
    public Handler handler;

    private final String defaultRules = "\ufeff!======Version: 1.0.0.11\n" +
"!======for xnxx.com\n" +
"||media.trafficfactory.biz//banners/\n" +
"xnxx.com##td[style=\"padding-top: 10px\"]\n" +
"xnxx.com##p[style=\"text-align:center;\"] \n" +
"!======for pornhub.com\n" +
"pornhub.com###adsBottom\n" +
"pornhub.com###adsTop\n" +
"pornhub.com###menuItem6\n" +
"pornhub.com##.ad-link\n" +
"pornhub.com##.bottom\n" +
"pornhub.com##.float-right\n" +
"pornhub.com##.menu.item-6.realsex\n" +
"pornhub.com##.pb_content\n" +
"pornhub.com##.removeAdLink.removeAdsStyle\n" +
"pornhub.com##.top\n" +
"||ss.phncdn.com/iframe-1.1.1.html\n" +
"pornhub.com##.ad-link\n" +
"pornhub.com###pb_content\n" +
"pornhub.com###pb_block\n" +
"pornhub.com###pb_template\n" +
"pornhub.com##.ey42g7win9fcj2hwtf\n" +
"!======for canalporno.com\n" +
"canalporno.com##.ads.bg-ads\n" +
"canalporno.com##.banner-frame\n" +
"!======for m.youjizz.com\n" +
"m.youjizz.com##.top_ad\n" +
"||syndication.exoclick.com/ads-iframe-display.php?idzone=1927770&type=300x100&p=http%3A//m.youjizz.com/&dt=1475656006026&sub=&tags=&screen_resolution=412x732\n" +
"||static.exoclick.com/6a97888ec52c042c679a36e919843cca/banners/322388/16614123333520896_1.jpg\n" +
"m.youjizz.com###divExoLayerWrapper\n" +
"||syndication.exoclick.com/ads-iframe-display.php?idzone=1927772&type=300x250&p=http%3A//m.youjizz.com/&dt=1475656047659&sub=&tags=Mobile%20Porn,%20Free%20Mobile%20Porn,%20Iphone%20Porn,%20Phone%20Porn,%20Ipad%20Porn,%20Android%20Porn,%20Mobile%20Porn%20Videos,%20Mobile%20Porn%20Movies&screen_resolution=412x732\n" +
"!======for m.xhamster.com\n" +
"m.xhamster.com###topAds\n" +
"m.xhamster.com##.advertisment\n" +
"m.xhamster.com##.pop-fade\n" +
"m.xhamster.com##.hint\n" +
"||rotator.trafficstars.com/iframes2/1a16985f1d77471095402a5f2a8d826c.html?categories=amateur+anal+bdsm+fingering+sex+toys+anal+play+play\n" +
"m.xhamster.com##.pop-advertise\n" +
"m.xhamster.com##.clearfix\n" +
"!======for yourporn.com\n" +
"||static.exoclick.com/size/305x99/banners/297578/16617144133667185_1.jpg\n" +
"||static.exoclick.com/6a97888ec52c042c679a36e919843cca/banners/421553/16104083032799400_1_xacd.gif\n" +
"!======for redtube.com\n" +
"||media.trafficjunky.net/uploaded_content/creative/101/030/352/2/1010303522.gif\n" +
"||static.exoclick.com/size/305x99/banners/322388/16926085901434983_1.jpg\n" +
"||static.exoclick.com/6a97888ec52c042c679a36e919843cca/banners/431145/16924060833351272_1.gif\n" +
"!======for serviporno.com\n" +
"||syndication.exoclick.com/ads-iframe-display.php?idzone=1383834&type=300x100&p=http%3A//www.serviporno.com/&dt=1475654767055&sub=&tags=&screen_resolution=412x732\n" +
"||syndication.exoclick.com/ads-iframe-display.php?idzone=1383838&type=300x100&p=http%3A//www.serviporno.com/&dt=1475654780470&sub=&tags=&screen_resolution=412x732\n" +
"||syndication.exoclick.com/ads-iframe-display.php?idzone=561477&type=300x250&p=http%3A//www.serviporno.com/&dt=1475654809303&sub=&tags=&screen_resolution=412x732\n" +
"!======for tw.mobi.yahoo.com\n" +
"||naviader.com/ads/im/teen/w.html\n" +
"||s.yimg.com/rq/darla/2-9-17/html/r-sf-flx.html\n" +
"tw.mobi.yahoo.com###defaultdestLREC\n" +
"tw.mobi.yahoo.com##iframe[src=\"https://s.yimg.com/rq/darla/2-9-17/html/r-sf.html\"]\n" +
"!======for yahoo.com\n" +
"yahoo.com###hl-ad-LREC2-9-0-iframe\n" +
"yahoo.com##iframe[src=\"https://s.yimg.com/rq/darla/2-9-9/html/r-sf.html\"]\n" +
"yahoo.com###hl-ad-LREC-9-0-iframe\n" +
"!======for es.yahoo.com\n" +
"es.yahoo.com##.CAN_ad\n" +
"es.yahoo.com###hl-ad-LREC-9-0-iframe\n" +
"es.yahoo.com##iframe[src=\"https://s.yimg.com/rq/darla/2-9-9/html/r-sf.html\"]\n" +
"es.yahoo.com###hl-ad-LREC2-9-0-iframe\n";

    private AdblockUpdateTask updater;
    private Context context;
    private static final String TAG = LoadAdFilterTask.class.getSimpleName();
    /**
     * Guarded by this object's monitor; set once by markReady and read by awaitReady.
     */
    private boolean ready = false;
    /**
     * Read once at construction; checkMccRule compares it with the cached value, and
     * updateRuleFile stores it when the MCC rule file is written.
     */
    private String currentMcc;
    /**
     * Set by load; the per-load callbacks built in sendLoadMessage forward to it only when the
     * loaded type is the active type.
     */
    private LoadCallback callback = null;

    /**
     * Maps rule type to file name and header version string, so loadRules can tell whether a file
     * changed since it was loaded; unloadRules drops a type's entry.
     */
    private HashMap<AdblockUtils.RuleType, HashMap<String, String>> loadedVersions = new HashMap<AdblockUtils.RuleType, HashMap<String, String>>();

    /**
     * Replaces the type's whole inner map with a new single-entry map, so only the last file
     * recorded for a type keeps a version; for a type with two files, recording the second leaves
     * the first with none.
     */
    private void putVersion(AdblockUtils.RuleType ruleType, String filename, String version) {
        HashMap<String, String> versionMap = new HashMap<String, String>();
        versionMap.put(filename, version);
        loadedVersions.put(ruleType, versionMap);
    }

    /**
     * Returns null when the type or the file has no recorded version; loadRules reads null as not
     * loaded yet.
     */
    private String getVersion(AdblockUtils.RuleType ruleType, String filename) {
        HashMap<String, String> versionMap = loadedVersions.get(ruleType);
        if (versionMap == null) {
            return null;
        }
        return versionMap.get(filename);
    }

    /**
     * Lazily creates the single instance on the first getInstance call; create delegates to
     * createInstance.
     */
    private static Singleton<LoadAdFilterTask> instance = new Singleton<LoadAdFilterTask>() {
        @Override
        protected LoadAdFilterTask create() {
            return createInstance();
        };

        protected LoadAdFilterTask createInstance() {
            return new LoadAdFilterTask();
        }
    };

    public static LoadAdFilterTask getInstance() {
        return instance.get();
    }

    /**
     * Instance field initializers run before this body, so downloadCallback is already set when it
     * is handed to the updater. Because fullRuleFiles is static, each construction refills it.
     */
    public LoadAdFilterTask() {
        context = KApplication.getInstance().getApplicationContext();
        currentMcc = AdblockUtils.getMcc(context);

        updater = AdblockUpdateTask.getInstance();
        updater.setCallback(downloadCallback);

        AdblockUtils.fillRuleTypeNames(fullRuleFiles);

        (new MessageLoopThread()).start();
    }


    /**
     * Receives results from the downloader; errors are ignored and new files are handed to
     * updateRuleFile.
     */
    AdblockFileDownloader.DownloadCallback downloadCallback = new  AdblockFileDownloader.DownloadCallback() {
        @Override
        public void onRuleError(AdblockUtils.RuleType ruleType, int stauts) {
        }

        @Override
        public boolean applyRuleFile(AdblockUtils.RuleType ruleType, boolean applyNew, InputStream is) {
            // A rule file that is not new leaves the stored files untouched and returns false.
            if (!applyNew) {
                return false;
            }

            // The boolean from updateRuleFile goes back to the downloader: false only when writing
            // the file threw.
            return updateRuleFile(ruleType, is);
        }
    };

    /**
     * Resets the parser's filters for the type and points the matcher's default type and the
     * FilterIndex at it. handleLoad calls it with a working type before loading and with the
     * active type afterwards.
     */
    private void initRules(AdblockUtils.RuleType ruleType) {
        // Empty all existing filters

        FilterParser.resetFilters(ruleType);
        try {
            // A failure here is only logged, so FilterIndex.setRuleType still runs.
            AdblockMatcher.setDefaultType(ruleType);
        } catch (Exception e) {
            DebugLog.log(TAG, e.toString());
        }
        FilterIndex.setRuleType(ruleType);
    }

    /**
     * Blocks the caller until the loop thread has created the handler, returning at once when
     * ready is already true. An interrupt while waiting is printed and the method returns even
     * though ready may still be false.
     */
    private void awaitReady() {
        synchronized(this) {
            if (!ready) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * notifyAll rather than notify, because load and updateRuleFile can both be waiting at once.
     */
    private void markReady() {
        synchronized(this) {
            ready = true;
            notifyAll();
        }
    }

    /**
     * The presence of the local rule zip in the files directory picks normal update mode; without
     * it UPDATE_MODE_EMERGECY is returned. UPDATE_ZIP passes the result to the updater.
     */
    public static AdblockUpdateTask.UpdateMode getRuleMode(Context context) {
        File localRuleFile = new File(context.getFilesDir(), "adblock_rule_local.zip");
        if (localRuleFile.exists()) {
            return AdblockUpdateTask.UpdateMode.UPDATE_MODE_NORMAL;
        } else {
            return AdblockUpdateTask.UpdateMode.UPDATE_MODE_EMERGECY;
        }
    }

    /**
     * Runs on the loop thread. Parser state is switched to a working type while loadRules fills
     * the requested type: TYPE_LOCAL is loaded under TYPE_FAKE and TYPE_FULL under TYPE_LOCAL.
     */
    private void handleLoad(LoadCallback callback, AdblockUtils.RuleType ruleType) {
        boolean isLoadSuccess = true;
        String errorMessage = LoadAdFilterTask.errorMessage;
        DebugLog.logToConsole(TAG, "handle load type:" + ruleType);

        AdblockUtils.RuleType actualRuleType;
        if (AdblockUtils.RuleType.TYPE_LOCAL == ruleType) {
            actualRuleType = AdblockUtils.RuleType.TYPE_FAKE;
        } else if (AdblockUtils.RuleType.TYPE_FULL == ruleType) {
            actualRuleType = AdblockUtils.RuleType.TYPE_LOCAL;
        } else {
            // Any other type throws here, before the try, so no callback runs and the exception
            // leaves handleMessage.
            throw new InvalidParameterException("try to load a invalid rule type");
        }
        try {
            initRules(actualRuleType);
            loadRules(ruleType);
        }  catch(Exception e) {
            Log.d(TAG, "Load ad filter list fail, exception= ", e);
            DebugLog.log(TAG, "Load ad filter list fail, exception= " + e);
            isLoadSuccess = false;
            errorMessage = LoadAdFilterTask.errorMessage;
        } finally {
            // Runs on success and on failure, so the active type's parser, matcher and index
            // settings are restored before the callback reports the outcome.
            initRules(AdblockUtils.getActiveRuleType());
            if (isLoadSuccess) {
                if (callback != null) {
                    callback.onLoaded(ruleType);
                }
            } else {
                if (callback != null) {
                    callback.onLoadFailed(ruleType, errorMessage);
                }
            }
        }
        DebugLog.logToConsole(TAG, "handle load end for type:" + ruleType);
    }

    /**
     * When the stored MCC differs from the current one, queues a RESET_RULEFILE for TYPE_MCC,
     * which deletes the MCC rule file on the loop thread. Messages are handled in order, so the
     * reset runs before the update and load that load queues next.
     */
    private void checkMccRule() {
        SharedPreferences adblockSettings = context.getSharedPreferences("adblock", Context.MODE_PRIVATE);
        String oldCachedMcc = adblockSettings.getString("adblock_rule_mcc", "");
        if (!oldCachedMcc.equals(currentMcc)) {
            Message msg = handler.obtainMessage(RESET_RULEFILE, AdblockUtils.RuleType.TYPE_MCC.ordinal(), 0);
            msg.sendToTarget();
        }
    }

    /**
     * commit writes the preference synchronously, so the value is stored before the next step
     * reads it.
     */
    private void saveMcc(String mcc) {
        SharedPreferences adblockSettings = context.getSharedPreferences("adblock", Context.MODE_PRIVATE);
        adblockSettings.edit().putString("adblock_rule_mcc", mcc).commit();
    }

    /**
     * Reads the rule list line by line; the parser turns each line into a filter, URL filters go
     * to the matcher, element filters go to the index, and anything else is dropped. Closing the
     * reader also closes the stream it wraps.
     */
    private void loadTextRules(AdblockUtils.RuleType ruleType, InputStream is) throws IOException, InterruptedException {
        BufferedReader reader = null;
        boolean interrupted = false;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String ruleLine;
            // The interrupt flag is checked before every line; when set, the loop stops, the
            // reader is closed and InterruptedException is thrown so handleLoad reports a failure.
            while ((interrupted = Thread.currentThread().isInterrupted()) == false
                    && null != (ruleLine = reader.readLine())) {
                Filter filter = FilterParser.getInstance(ruleType).createFilter(ruleLine);
                if (filter instanceof AdblockFilter) {
                    AdblockMatcher.getInstance(ruleType).getMatcher().add(filter);
                } else if (filter instanceof ElementFilter) {
                    FilterIndex.getInstanceFor(ruleType).addFilter(filter);
                }
            }
        } finally {
            FileUtil.closeQuietly(reader);
        }

        if (interrupted) {
            throw new InterruptedException();
        }
    }

    /**
     * Copies the zip stream's current entry into the cache file in 8 KB chunks, replacing whatever
     * the file held before.
     */
    private void unzipRules(File cacheFile, ZipInputStream zis) {
        long startAt = System.currentTimeMillis();
        FileOutputStream os = null;
        try {
            try {
                os = new FileOutputStream(cacheFile);
                byte[] buffer = new byte[8192];
                int readed;
                // read returns -1 at the end of the current entry, not of the whole archive, so
                // only the one entry is copied.
                while (-1 != (readed = zis.read(buffer, 0, buffer.length))) {
                    os.write(buffer, 0, readed);
                }
            } catch (FileNotFoundException e) {
                // Copy errors are printed and rethrown, so the caller does not map a partial or
                // old cache file.
                e.printStackTrace();
                throw new RuntimeException(e);
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }

        } finally {
            FileUtil.closeQuietly(os);
        }
        long spent = System.currentTimeMillis() - startAt;
        DebugLog.logToConsole(TAG, "unzip spent: " + spent + " ms");
    }

    /**
     * Unpacks the entry to a cache file, maps it read-only, checks the leading int and reads a
     * version string, then reads filters until the buffer is used up or the thread is interrupted.
     * Filters are routed the same way as in loadTextRules.
     */
    private void loadBinaryRules(AdblockUtils.RuleType ruleType, InputStream is) throws IOException, InterruptedException {
        FileChannel fileChannel = null;
        boolean interrupted = false;
        try {
            File cacheFile = new File(context.getCacheDir(), "adblock_binary.cache");
            // A null stream, when the archive had no file entry, also takes this path. It throws,
            // so the load counts as failed.
            if (is instanceof ZipInputStream) {
            	unzipRules(cacheFile, (ZipInputStream)is);
            } else {
            	DebugLog.log(TAG, "not zip file, load fails");
                throw new IOException("not zip file");
            }

            fileChannel = (new FileInputStream(cacheFile)).getChannel();
            MappedByteBuffer mbb = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
            // Binary rule lists start with the magic "adb2"
            int magic = BufferReader.readInt(mbb);
            // A wrong magic also throws, so the load counts as failed.
            if (magic != 0x61646232) {
                DebugLog.log(TAG, "magic error " + magic);
                throw new IOException("magic error " + magic);
            }
            // Only logged; the version kept in loadedVersions comes from the zip file's own 4-byte
            // header instead.
            String version = BufferReader.readString(mbb);
            DebugLog.logToConsole(TAG, "rule list version " + version);
            while ((interrupted = Thread.currentThread().isInterrupted()) == false
        			&& mbb.remaining() > 0) {
                // Each readFilter call advances the buffer position, which is what brings
                // remaining() down to zero and ends the loop.
                Filter filter = FilterParser.getInstance(ruleType).readFilter(mbb);
                if (filter instanceof AdblockFilter) {
                    AdblockMatcher.getInstance(ruleType).getMatcher().add(filter);
                } else if (filter instanceof ElementFilter) {
                    FilterIndex.getInstanceFor(ruleType).addFilter(filter);
                }
            }
        } finally {
            FileUtil.closeQuietly(fileChannel);
        }

        if (interrupted) {
            throw new InterruptedException();
        }
    }

    /**
     * Clears the type's URL matcher and element index and forgets its versions, so the next
     * loadRules call always reloads it.
     */
    private void unloadRules(AdblockUtils.RuleType ruleType) {
        AdblockMatcher.getInstance(ruleType).getMatcher().clear();
        FilterIndex.getInstanceFor(ruleType).clear();
        loadedVersions.remove(ruleType);
    }

    /**
     * Works in two passes: the first only decides whether any file was added, removed or changed
     * since the last load; the second unloads the type and reloads every one of its files.
     */
    private void loadRules(AdblockUtils.RuleType ruleType) throws IOException, InterruptedException {
        DebugLog.logToConsole(TAG, "load rules for type:" + ruleType);
        long startAt = System.currentTimeMillis();
        String[] ruleFiles = getRuleFiles(ruleType);
        if (ruleFiles == null) {
            throw new InvalidParameterException("Can't load rules for type:" + ruleType);
        }
        
        boolean needLoadRule = false;
        for (int i = 0; i < ruleFiles.length; ++i) {
            String filename = ruleFiles[i];
            if (TextUtils.isEmpty(filename)) {
                continue;
            }
            File file = new File(context.getFilesDir(), filename);
            // A missing local zip unloads the type and returns without an error, so handleLoad
            // reports success with no rules loaded.
            if ("adblock_rule_local.zip".equals(filename) && !file.exists()) {
                DebugLog.log(TAG, "local rule file doesn't exist");
                unloadRules(ruleType);
                return;
            }
            // Files of four bytes or less hold no zip data after the header. A missing or short
            // file forces a reload only when a version was recorded for it, meaning it was loaded
            // before and is now gone.
            if (!file.exists() || file.length() <= 4) {
                if (getVersion(ruleType, filename) != null) {
                    needLoadRule = true;
                    break;
                }
                continue;
            }

            byte[] headerBytes;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                headerBytes = new byte[4];
                // Read version expecting 4 bytes
                Validate.assertTrue(fis.read(headerBytes) == headerBytes.length, "header missing");
                String version = String.format("%d.%d.%d.%d", headerBytes[0], headerBytes[1], headerBytes[2], headerBytes[3]);
                String oldVersion = getVersion(ruleType, filename);
                if (oldVersion == null || !version.equals(oldVersion)) {
                    DebugLog.log(TAG, "fileName:" + filename + " not be loaded or changed, need to load this " + filename);
                    needLoadRule = true;
                    break;
                }
            } catch (Exception e) {
                String version = getVersion(ruleType, filename);
                if (version != null) {
                    needLoadRule = true;
                    break;
                }
            } finally {
                try {
                    fis.close();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
        
        // Nothing changed, so the filters already in memory stay in place.
        if (!needLoadRule) {
            DebugLog.logToConsole(TAG, "Files no changes, skip load rule:" + ruleType);
            return;
        }
        
        // Every file of the type is rebuilt from scratch, including the ones that did not change.
        unloadRules(ruleType);

        for (int i = 0; i < ruleFiles.length; ++i) {
            String filename = ruleFiles[i];
            if (TextUtils.isEmpty(filename)) {
                continue;
            }
            byte[] headerBytes;
            File file = new File(context.getFilesDir(), filename);

            FileInputStream fis = null;
            InputStream is = null;
            ZipInputStream zis = null;
            try {
                // Missing or short files are skipped here and get no recorded version.
                if (!file.exists() || file.length() <= 4) {
                    DebugLog.log(TAG, "Missing adblock file: " + file.getName());
                    continue;
                }
                DebugLog.logToConsole(TAG, "begin load rule file " + filename);
                fis = new FileInputStream(file);
                headerBytes = new byte[4];
                // Read version expecting 4 bytes
                Validate.assertTrue(fis.read(headerBytes) == headerBytes.length, "header missing");
                String version = String.format("%d.%d.%d.%d", headerBytes[0], headerBytes[1], headerBytes[2], headerBytes[3]);

                // The zip stream wraps fis after the 4 header bytes were consumed, so zip parsing
                // starts at byte 4 of the file.
                zis = new ZipInputStream(fis);
                is = null;
                ZipEntry ze;
                // Only the first non-directory entry is used. If the archive has none, is stays
                // null and the load below fails.
                while ((ze = zis.getNextEntry()) != null) {
                    if (DebugLog.debugEnabled) {
                        DebugLog.log(TAG, ze.getName());
                    }
                    if (!ze.isDirectory()) {
                        is = zis;
                        break;
                    }
                }
                // The first header byte picks the format: a header of 2.x.x.x goes to the binary
                // reader, while 1.x.x.x, zero or a negative first byte go to the text reader.
                if (headerBytes[0] > 1) {
                    loadBinaryRules(ruleType, is);
                } else {
                    loadTextRules(ruleType, is);
                }
                DebugLog.logToConsole(TAG, "end load rule file " + filename);

                // Recorded only after the file loaded; an exception skips this line and propagates
                // out of loadRules.
                putVersion(ruleType, filename, version);
            } finally {
                FileUtil.closeQuietly(is);
                FileUtil.closeQuietly(fis);
                FileUtil.closeQuietly(zis);
            }
        }

        long curTime = System.currentTimeMillis();
        DebugLog.logToConsole(TAG, "Load rule" + ruleType + " spent: " + (curTime - startAt) + " ms");
    }

    /**
     * Deletes each file of the type, clears the stored MCC when the MCC file is among them, and
     * asks the updater to delete the rule of the type that owns each file name.
     */
    private void resetRuleFiles(AdblockUtils.RuleType ruleType) {
        DebugLog.logToConsole(TAG, "resetRuleFiles " + ruleType);
        String[] ruleFiles = getRuleFiles(ruleType);
        for (int i = 0; i < ruleFiles.length; ++i) {
            String filename = ruleFiles[i];
            if (TextUtils.isEmpty(filename)) {
                continue;
            }
            File file = new File(context.getFilesDir(), filename);
            // Clearing the stored MCC makes the next checkMccRule see a mismatch.
            if (filename.equals(mccRuleFiles[0])) {
                saveMcc("");
            }
            if (file.exists()) {
                file.delete();
            }
            AdblockUtils.RuleType fileRuleType = getRuleTypeByFileName(filename);
            if (ruleType != null) {
                updater.deleteRule(fileRuleType);
            }
        }
    }

    /**
     * Runs on the loop thread after a failed full load: deletes the type's files, drops its
     * filters and queues another load of the same type.
     */
    private void fallbackToLocal(AdblockUtils.RuleType ruleType) {
        resetRuleFiles(ruleType);
        unloadRules(ruleType);
        sendLoadMessage(ruleType);
    }

    /**
     * Message codes handled by MessageLoopThread's handler; the rule type travels as its ordinal
     * in arg1.
     */
    private final static int LOAD_ZIP = 1;
    private final static int RESET_RULEFILE = 2;
    private final static int UPDATE_ZIP = 3;
    private final static String errorMessage = "Load ad filter list fail";

    /**
     * Queues a LOAD_ZIP for the loop thread with a callback that reacts to the outcome and
     * forwards it to the outer callback only when the type is the active one at that moment.
     */
    private void sendLoadMessage(AdblockUtils.RuleType ruleType) {
        DebugLog.logToConsole(TAG, "load rule:" + ruleType);
        Message msg = handler.obtainMessage(LOAD_ZIP, ruleType.ordinal(), 0, new LoadCallback() {
            @Override
            public void onLoaded(AdblockUtils.RuleType ruleType) {
                DebugLog.logToConsole(TAG, "load filter completed for type:" + ruleType);
                if (callback != null) {
                    if (AdblockUtils.getActiveRuleType() == ruleType) {
                        callback.onLoaded(ruleType);
                    }
                }
            }

            @Override
            public void onLoadFailed(AdblockUtils.RuleType ruleType, String errorMessage) {
                DebugLog.log(TAG, "load filter error for type:" + ruleType + " will use local rule");
                // A failed full load triggers fallbackToLocal, which deletes its files and queues
                // the same type again.
                if (AdblockUtils.RuleType.TYPE_FULL == ruleType) {
                    LoadAdFilterTask.this.fallbackToLocal(ruleType);
                } else if (AdblockUtils.RuleType.TYPE_LOCAL == ruleType) {
                    DebugLog.log(TAG, "Fatal error, local rule would not fail to load");
                } else {
                    DebugLog.log(TAG, "rule:" + ruleType + " not allow to load");
                }

                if (callback != null) {
                    if (AdblockUtils.getActiveRuleType() == ruleType) {
                        callback.onLoadFailed(ruleType, errorMessage);
                    }
                }
            }
        });
        msg.sendToTarget();
    }

    /**
     * Queues UPDATE_ZIP behind any messages already waiting, so it runs on the loop thread in
     * order.
     */
    private void requestUpdate() {
        DebugLog.logToConsole(TAG, "startUpdate");
        handler.sendEmptyMessage(UPDATE_ZIP);
    }

    /**
     * Both methods are called on the loop thread, from handleLoad.
     */
    public interface LoadCallback {
        void onLoaded(AdblockUtils.RuleType ruleType);

        void onLoadFailed(AdblockUtils.RuleType ruleType, String errorMessage);
    }

    /**
     * Returns without waiting for the load: it stores the callback, waits for the handler, may
     * queue an MCC reset, and then queues an update followed by a load of the active type, which
     * the loop thread runs in that order.
     */
    public void load(LoadCallback callback) {
        DebugLog.logToConsole(TAG, "start");
        this.callback = callback;
        awaitReady();
        checkMccRule();

        AdblockUtils.RuleType activeType = AdblockUtils.getActiveRuleType();
        requestUpdate();
        sendLoadMessage(activeType);
    }

    /**
     * Prepares a looper on this thread, creates the handler bound to it, releases awaitReady and
     * then processes messages until the looper quits.
     */
    class MessageLoopThread extends Thread {
        @Override
        public void run() {
            Looper.prepare();
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case LOAD_ZIP:
                            handleLoad((LoadCallback)msg.obj, 
                                    AdblockUtils.RuleType.values()[msg.arg1]);
                            break;
                        case RESET_RULEFILE:
                            resetRuleFiles(AdblockUtils.RuleType.values()[msg.arg1]);
                            break;
                        // Registers with the updater each rule type whose file name matches a file
                        // of the active type, then starts the update in the mode chosen by
                        // getRuleMode.
                        case UPDATE_ZIP:
                            AdblockUtils.RuleType type = AdblockUtils.getActiveRuleType();
                            String[] ruleFiles = getRuleFiles(type);
                            for (int i = 0; i < ruleFiles.length; ++i) {
                                String filename = ruleFiles[i];
                                if (TextUtils.isEmpty(filename)) {
                                    continue;
                                }
                                // Maps each file name back to the rule types using it; TYPE_FAKE
                                // never matches because its name is empty and was skipped above.
                                for (AdblockUtils.RuleType ruleType : AdblockUtils.RuleType.values()) {
                                    if (filename.equals(getRuleFileName(ruleType))) {
                                        updater.addRule(ruleType);
                                    }
                                }
                            }
                            updater.startUpdate(LoadAdFilterTask.getRuleMode(context));
                            break;
                    }
                }
            };
            markReady();
            Looper.loop();
        }
    }

    /**
     * Returns the first file name of a single-file type; TYPE_FULL and other types get an empty
     * string, as TYPE_FAKE does.
     */
    public static String getRuleFileName(AdblockUtils.RuleType type) {
        if (AdblockUtils.RuleType.TYPE_TEST == type) {
            return testRuleFiles[0];
        } if (AdblockUtils.RuleType.TYPE_FAKE == type) {
            return fakeRuleFiles[0];
        } else if (AdblockUtils.RuleType.TYPE_LOCAL == type) {
            return localRuleFiles[0];
        } else if (AdblockUtils.RuleType.TYPE_MCC == type) {
            return mccRuleFiles[0];
        } else if (AdblockUtils.RuleType.TYPE_BASE == type) {
        	return baseRuleFiles[0];
        }
        return "";
    }

    /**
     * Reverse of getRuleFileName for the single-file types; returns null for names not in these
     * arrays.
     */
    private AdblockUtils.RuleType getRuleTypeByFileName(String filename) {
        if (testRuleFiles[0].equals(filename)) {
            return AdblockUtils.RuleType.TYPE_TEST;
        } if (fakeRuleFiles[0].equals(filename)) {
            return AdblockUtils.RuleType.TYPE_FAKE;
        } else if (localRuleFiles[0].equals(filename)) {
            return AdblockUtils.RuleType.TYPE_LOCAL;
        } else if (mccRuleFiles[0].equals(filename)) {
            return AdblockUtils.RuleType.TYPE_MCC;
        } else if (baseRuleFiles[0].equals(filename)) {
        	return AdblockUtils.RuleType.TYPE_BASE;
        }

        return null;
    }

    /**
     * Returns the shared static arrays themselves; other types get null, which loadRules turns
     * into an InvalidParameterException.
     */
    private String[] getRuleFiles(AdblockUtils.RuleType type) {
        if (AdblockUtils.RuleType.TYPE_TEST == type) {
            return testRuleFiles;
        } if (AdblockUtils.RuleType.TYPE_FAKE == type) {
            return fakeRuleFiles;
        } else if (AdblockUtils.RuleType.TYPE_LOCAL == type) {
            return localRuleFiles;
        } else if (AdblockUtils.RuleType.TYPE_MCC == type) {
            return mccRuleFiles;
        } else if (AdblockUtils.RuleType.TYPE_BASE == type) {
        	return baseRuleFiles;
        } else if (AdblockUtils.RuleType.TYPE_FULL == type) {
            return fullRuleFiles;
        }

        return null;
    }

    /**
     * Called by the downloader through applyRuleFile. Types without a file name return true
     * without writing anything; otherwise the stream replaces the file's contents and a reload of
     * the active type is queued.
     */
    private boolean updateRuleFile(AdblockUtils.RuleType ruleType, InputStream is) {
        DebugLog.logToConsole(TAG, "updateRuleFile for rule:" + ruleType);
        String filename = getRuleFileName(ruleType);
        if (filename.isEmpty()) {
            DebugLog.log(TAG, "RuleType:" + ruleType + " not allow to update rule file");
            return true;
        }

        boolean result = true;

        // Waits outside the lock so the handler exists before sendLoadMessage runs below.
        awaitReady();

        // Serializes writes from concurrent downloads, using the same monitor that guards ready.
        synchronized (this) {
            DebugLog.logToConsole(TAG, "Inner updateRuleFile for rule:" + ruleType);
            FileOutputStream fos = null;

            try {
                fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1 KB chunks until read returns zero or less.
                while ((len = is.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }

                // Closed explicitly before saving the MCC, so the MCC is stored only after the
                // file was fully written; closeQuietly below covers the exception paths.
                fos.close();
                if (filename.equals(mccRuleFiles[0])) {
                    saveMcc(currentMcc);
                }
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            } finally {
                FileUtil.closeQuietly(fos);
            }
        }

        // Queued even when writing failed, so the active type is checked against whatever is on
        // disk.
        sendLoadMessage(AdblockUtils.getActiveRuleType());

        return result;
    }
}
