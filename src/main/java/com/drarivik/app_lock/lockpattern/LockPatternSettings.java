/*
 * Holds the app-lock settings behind one eager singleton: the stored pattern hash, the security
 * question with its key and answer, and a lock timing number, plus in-memory state for the pattern
 * on screen and whether it was verified. Each persisted getter and setter asks isBrowserStorage on
 * every call. It routes to SettingsModel outside the main process and to CommonPrefs inside it, so
 * the two processes read and write separate stores. PatternCodec.PasswordHolder reads and writes
 * the hash through this class, and hasPassword, reset and isPatternUnlocked all depend on that
 * hash.
 */
package com.drarivik.app_lock.lockpattern;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.utils.CommonPrefs;
import ks.cm.antivirus.async.util.ProcessUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 屏幕锁定相关的数据存储。
 *
 * 具体数据存储由 SettingsModel 或 CommonPrefs 类进行
 *
 */
public class LockPatternSettings {
    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static LockPatternSettings INSTANCE = new LockPatternSettings();

    private List<LockPatternView.Cell> cells = new ArrayList<LockPatternView.Cell>();

    private boolean verified = false;
    private boolean enabled = false;

    public boolean isBrowserStorage() {
        // True in any process other than the main one; every persisted accessor below branches on
        // this value.
        return !ProcessUtil.isMainProcess();
    }

    public static String prefixKey(String key) {
        // Prepends a fixed prefix only outside the main process, so the same key names a different
        // entry there than in the main process.
        if (getInstance().isBrowserStorage()) {
            key = "fb_downloader_" + key;
        }

        return key;
    }

    private LockPatternSettings() {

    }

    public static LockPatternSettings getInstance() {
        return INSTANCE;
    }

    // 模式是否可用
    public boolean isSafeQuestionSet() {
        if (isBrowserStorage()) {
            // Read from the store picked by isBrowserStorage; reset sets it back to false.
            return SettingsModel.getInstance().isAppLockSafeQuestionSet();
        } else {
            return CommonPrefs.getInstance(KApplication.getInstance()).isAppLockSafeQuestionSet();
        }
    }

    // 模式是否可用
    public void setSafeQuestionSet(boolean enable) {
        if (isBrowserStorage()) {
            SettingsModel.getInstance().setAppLockSafeQuestionSet(enable);
        } else {
            CommonPrefs.getInstance(KApplication.getInstance()).setAppLockSafeQuestionSet(enable);
        }
    }

    // 锁模式的密保值
    public void setQuestionKey(String questionKey) {
        if (isBrowserStorage()) {
            SettingsModel.getInstance().setAppLockSafeQuestionId(questionKey);
        } else {
            CommonPrefs.getInstance(KApplication.getInstance()).setAppLockSafeQuestionId(questionKey);
        }
    }

    // 锁模式的密保值
    public String getQuestionKey() {
        if (isBrowserStorage()) {
            return SettingsModel.getInstance().getAppLockSafeQuestionId();
        } else {
            return CommonPrefs.getInstance(KApplication.getInstance()).getAppLockSafeQuestionId();
        }
    }

    // 锁模式的密保问题
    public void setHint(String Hint) {
        if (isBrowserStorage()) {
            SettingsModel.getInstance().setAppLockQuestion(Hint);
        } else {
            CommonPrefs.getInstance(KApplication.getInstance()).setAppLockQuestion(Hint);
        }
    }

    // 锁模式的密保问题
    public String getHint() {
        if (isBrowserStorage()) {
            return SettingsModel.getInstance().getAppLockQuestion();
        } else {
            return CommonPrefs.getInstance(KApplication.getInstance()).getAppLockQuestion();
        }
    }

    // 锁模式密保问题的答案
    public void setAnswer(String answer) {
        if (isBrowserStorage()) {
            SettingsModel.getInstance().setAppLockAnswer(answer);
        } else {
            CommonPrefs.getInstance(KApplication.getInstance()).setAppLockAnswer(answer);
        }
    }

    // 锁模式密保问题的答案
    public String getAnswer() {
        if (isBrowserStorage()) {
            return SettingsModel.getInstance().getAppLockAnswer();
        } else {
            return CommonPrefs.getInstance(KApplication.getInstance()).getAppLockAnswer();
        }
    }

    // 屏幕锁定模式手势
    public String getPatternHash() {
        if (isBrowserStorage()) {
            // Holds whatever string was last stored: the hex hash from PatternCodec.savePattern,
            // or an empty string after reset.
            return SettingsModel.getInstance().getLockPattern();
        } else {
            return CommonPrefs.getInstance(KApplication.getInstance()).getLockPattern();
        }
    }

    // 屏幕锁定模式手势
    public void setPatternHash(String patternHash) {
        if (isBrowserStorage()) {
            SettingsModel.getInstance().setLockPattern(patternHash);
        } else {
            CommonPrefs.getInstance(KApplication.getInstance()).setLockPattern(patternHash);
        }
    }

    // 屏幕锁定模式输入次数
    public void setLockTiming(int lockTiming) {
        if (isBrowserStorage()) {
            // Stored as given, with no range check, in the store picked by isBrowserStorage.
            SettingsModel.getInstance().setLockTiming(lockTiming);
        } else {
            CommonPrefs.getInstance(KApplication.getInstance()).setLockTiming(lockTiming);
        }
    }

    // 屏幕锁定模式输入次数
    public int getLockTiming() {
        if (isBrowserStorage()) {
            return SettingsModel.getInstance().getLockTiming();
        } else {
            return CommonPrefs.getInstance(KApplication.getInstance()).getLockTiming();
        }
    }

    // 是否设置过屏幕锁定模式
    public boolean hasPassword() {
        // A pattern exists only when the stored hash is non-empty. Reset stores "", so this turns
        // false, and a null from the store also counts as no password.
        return !TextUtils.isEmpty(PatternCodec.PasswordHolder.getInstance().getStoredHash());
    }

    // 重置手势相关数据
    public void reset(Context context) {
        // Clearing the hash first makes hasPassword, and therefore isPatternUnlocked, return false
        // even if verified is still true.
        PatternCodec.PasswordHolder.getInstance().storeHash("");
        // This flag lives in BrowserPrefs for the given context, not in the store chosen by
        // isBrowserStorage.
        BrowserPrefs.getInstance(context).setLockPattern(false);
        // The question, its key and its answer are cleared in the same store as the hash, so no
        // old question or answer remains after a reset.
        setAnswer("");
        setHint("");
        setQuestionKey("");
        setSafeQuestionSet(false);
    }

    // 当前界面的手势选择
    public void setCells(List<LockPatternView.Cell> cells) {
        // Copies the given cells into the held list, so later changes to the caller's list do not
        // show here. A null argument makes addAll throw NullPointerException after the list has
        // already been cleared.
        this.cells.clear();
        this.cells.addAll(cells);
    }

    // 清除当前界面的手势选择
    public void clearCells() {
        this.cells.clear();
    }

    // 当前界面的手势
    public List<LockPatternView.Cell> getCells() {
        // Returns the live internal list, so a caller that changes it changes the state held here.
        return cells;
    }

    // 手势是否验证通过
    public void setVerified(boolean verified) {
        // Kept only in memory in this singleton, so it starts false in each process and is never
        // written to a store.
        this.verified = verified;
    }

    /**
     * 全局应用手势状态是否验证通过
     */
    public boolean isPatternUnlocked() {
        // Both parts are needed: a true verified flag left over after reset still gives false
        // here, because the hash is then empty.
        return verified && hasPassword();
    }
}
