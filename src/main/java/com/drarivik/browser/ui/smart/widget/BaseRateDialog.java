/*
 * Base for the rating and feedback guide dialogs: it decides from stored counters and times
 * whether a scene may pop up, shows a SmartDialog built by the subclass, and reports show and
 * close events. The constructor sets the static scene, resolves sceneCode, then asks the subclass
 * for the content view, window setup and message view, and fills the message for that scene.
 * showDialog needs a live Activity and a true shouldShow before it shows, counts the show and
 * reports event 1. Because scene and sceneCode are static and shared, every entry point calls
 * restoreScene first so they match this instance.
 */
package com.drarivik.browser.ui.smart.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.report.FiveStarsGuideReport;
import com.drarivik.browser.report.UserGroupReport;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;

/**
 * 五星好评和反馈引导对话框的基类，按场景决定是否弹出
 */
public abstract class BaseRateDialog {

    /**
     * 场景Code
     * 1:下载
     * 2:广告屏蔽
     * 3: 色情广告屏蔽
     * 5：快速导航
     * 6: 搜索跳转
     */
    public static int sceneCode;

    /**
     * Used for resources and prefs; showDialog goes on only when this is an Activity that is not
     * finishing.
     */
    protected Context context;
    /**
     * Captured once in the constructor and never updated; the watcher view closes the dialog when
     * the orientation differs from this value.
     */
    private int orientation;
    private SmartDialog mDialog;
    /**
     * Static and shared by every instance: each constructor, show and click sets it to that
     * dialog's own scene, so isRateType, sceneCode and the prefs counters follow the dialog last
     * constructed, shown or clicked.
     */
    protected static SmartDialogFactory.Scene scene;

    /**
     * 该实例自己的场景
     */
    private SmartDialogFactory.Scene ownScene;


    /**
     * 该对话框当前的显示是否由用户主动触发
     */
    protected boolean fromUser;


    /**
     * 该对话框当前是否正在显示
     */
    public static boolean rateShown = false;


    /**
     * Order matters: scene must be set before resolveSceneCode and applyMessage, which both read
     * the static field. The abstract methods run inside this constructor, before the subclass's
     * own field initializers, so they may rely only on what this class has set.
     */
    public BaseRateDialog(final Context context, SmartDialogFactory.Scene fiveStarScene) {
        this.context = context;
        scene = fiveStarScene;
        ownScene = fiveStarScene;
        resolveSceneCode();
        orientation = this.context.getResources().getConfiguration().orientation;

        mDialog = new SmartDialog(context);
        Window window = mDialog.getWindow();
        View view = createContentView();
        mDialog.setContentView(view);
        // A zero-size, centred child that draws nothing and exists only to receive
        // onConfigurationChanged while the dialog is attached.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0, Gravity.CENTER);
        ((ViewGroup) view).addView(new View(this.context) {
            @Override
            protected void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                if (newConfig.orientation != orientation) {
                    // Restoring first makes sceneCode and isRateType describe this dialog, not one
                    // constructed later, before the close event is reported.
                    restoreScene();
                    hideDialog();
                    if (isRateType()) {
                        // Event 6 marks a close caused by rotation; showDialog reports 1 on show.
                        FiveStarsGuideReport.report(sceneCode, 6);
                    } else {
                        UserGroupReport.reportUserGroupGuide(sceneCode, 6);
                    }
                }
            }
        }, params);

        configureWindow(window);
        applyMessage(createMessageView());
    }

    /**
     * Copies this instance's ownScene back into the shared static and recomputes sceneCode.
     */
    protected void restoreScene() {
        scene = ownScene;
        resolveSceneCode();
    }

    /**
     * 求出场景对应的sceneCode
     * 1:下载
     * 2:广告屏蔽
     * 3: 色情广告屏蔽
     * 5：快速导航
     * 6: 搜索跳转
     */
    private void resolveSceneCode() {
        // Rate and feedback scenes of the same kind share a code (both download scenes give 1,
        // both adblock scenes give 2); no scene gives 4, and ALL_RATE_SCENES, ALL_FB_SCENES and
        // null give 0.
        if (scene == SmartDialogFactory.Scene.RATE_TYPE_DOWNLOAD) {
            sceneCode = 1;
        } else if (scene == SmartDialogFactory.Scene.RATE_TYPE_ADBLOCK) {
            sceneCode = 2;
        } else if (scene == SmartDialogFactory.Scene.RATE_TYPE_PORN_ADBLOCK) {
            sceneCode = 3;
        } else if (scene == SmartDialogFactory.Scene.RATE_TYPE_QUICK_NAVIGATION) {
            sceneCode = 5;
        } else if (scene == SmartDialogFactory.Scene.RATE_TYPE_SEARCH) {
            sceneCode = 6;
        } else if (scene == SmartDialogFactory.Scene.FB_TYPE_DOWNLOAD) {
            sceneCode = 1;
        } else if (scene == SmartDialogFactory.Scene.FB_TYPE_ADBLOCK) {
            sceneCode = 2;
        } else {
            sceneCode = 0;
        }
    }

    private void applyMessage(TextView textView) {
        // Runs from the constructor right after scene is set, so it sees this instance's scene;
        // the aggregate ALL_* values fall to default and leave the text unchanged.
        switch (scene) {
            case RATE_TYPE_ADBLOCK:
                // The threshold from computeThreshold is formatted into the resource string, e.g.
                // 13 for 23 blocked ads and a minimum of 10.
                textView.setText(String.format(context.getResources()
                        .getString(R.string.jz), computeThreshold()));
                break;
            case RATE_TYPE_PORN_ADBLOCK:
                textView.setText(String.format(context.getResources()
                        .getString(R.string.jz), computeThreshold()));
                break;
            case RATE_TYPE_DOWNLOAD:
                textView.setText(context.getResources().getString(R.string.jy));
                break;
            case RATE_TYPE_QUICK_NAVIGATION:
                textView.setText(context.getResources().getString(R.string.k0));
                break;
            case RATE_TYPE_SEARCH:
                textView.setText(context.getResources().getString(R.string.k0));
                break;
            case FB_TYPE_DOWNLOAD:
                textView.setText(context.getResources().getString(R.string.je));
                break;
            case FB_TYPE_ADBLOCK:
                textView.setText(String.format(context.getResources().getString(R.string.jd), computeThreshold()));
                break;
            default:
                break;
        }
    }

    public abstract View createContentView();

    public abstract void configureWindow(Window window);

    public abstract TextView createMessageView();

    /**
     * Any message, whatever its what code, shows the dialog as not user-triggered; the no-argument
     * Handler binds to the looper of the thread that constructs the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showDialog(false);
        }
    };

    public Handler getHandler() {
        return handler;
    }


    /**
     * 延迟显示该对话框
     */
    public void dismissDelayed(int delayMillis) {
        // Clearing message 0 first means repeated calls keep only the latest delay, so the dialog
        // is asked to show once.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delayMillis);
    }

    /**
     * 对外调用的接口，当前场景满足条件时显示对话框
     *
     * @param fromUser 该对话框的显示是否是用户主动触发的
     * @return 是否可以显示当前对话框
     */
    public boolean showDialog(boolean fromUser) {
        this.fromUser = fromUser;
        // Another instance may have overwritten the static scene since construction.
        restoreScene();
        Activity activty = null;
        try {
            if (context instanceof Activity) {
                activty = (Activity) context;
            }
            // Any Exception or Error thrown during this check also returns false, so a failed
            // check never shows the dialog.
            if ((activty == null || activty.isFinishing())) {
                return false;
            }
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                DebugLog.log("ShowFiveStar", "exception:" + e.toString());
            }
            return false;
        } catch (Error e) {
            if (DebugLog.debugEnabled) {
                DebugLog.log("ShowFiveStar", "error:" + e.toString());
            }
            return false;
        }

        if (shouldShow()) {
            CommonPrefs prefs = CommonPrefs.getInstance(context);
            // If the dialog is already showing this returns false without counting or reporting,
            // even though shouldShow passed.
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.setCanceledOnTouchOutside(false);
                displayDialog();
                rateShown = true;
                // This counter feeds the sceneShowCount limits checked in shouldShow.
                prefs.incrementSceneShowCount(scene);


                if (isRateType()) {
                    FiveStarsGuideReport.report(sceneCode, 1);
                } else {
                    UserGroupReport.reportUserGroupGuide(sceneCode, 1);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * 当前对话框是否正在显示
     */
    private boolean isDialogShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * 显示一个Dialog
     */
    protected void displayDialog() {
        mDialog.show();
    }

    /**
     * 隐藏正在显示的对话框
     */
    protected void hideDialog() {
        // rateShown is cleared only when a visible dialog is actually dismissed; the prefs check
        // below runs either way.
        if (isDialogShowing()) {
            rateShown = false;
            mDialog.dismiss();
        }

        CommonPrefs prefs = CommonPrefs.getInstance(context);
        int rateDownloadCount = prefs.getRateDownloadShowCount();
        int fbDownloadCount = prefs.getFbDownloadShowCount();
        // 2 is the count at which shouldShow stops a scene, so once both download scenes are used
        // up the stored video name list is set to "".
        if (rateDownloadCount >= 2 && fbDownloadCount >= 2) {
            BrowserPrefs.getInstance(context).setFiveStarVideoNameList("");
        }
    }


    /**
     * 隐藏对话框，并禁止当前场景再弹出
     *
     * @param isMain true 时禁止同类型的全部场景再弹出
     */
    protected void skipScene(boolean isMain) {
        // 100 is far above the limit of 2, so shouldShow returns false for the chosen key; isMain
        // picks the aggregate key for the static scene's type.
        hideDialog();
        CommonPrefs.getInstance(context).setSceneShowCount(100,
                isMain ? (isRateType() ? SmartDialogFactory.Scene.ALL_RATE_SCENES : SmartDialogFactory.Scene.ALL_FB_SCENES) : scene);
    }

    /**
     * 主逻辑入口
     *
     * @return 当前场景是否可以弹出对话框
     */
    public boolean shouldShow() {
        // Gates in order: a dialog of either kind within 24 hours blocks all; a clicked rate
        // button blocks every rate scene; two or more shows block the scene; none shows at once;
        // exactly one shows again only after 3 days for rate or 7 days for feedback. Example: a
        // rate scene last shown 4 days ago gives diff 345600000 > 259200000, so true; a feedback
        // scene at 4 days gives false.
        BrowserPrefs browserPrefs = BrowserPrefs.getInstance(context);
        CommonPrefs prefs = CommonPrefs.getInstance(context);
        int sceneShowCount = prefs.getSceneShowCount(scene);
        long lastShowTime = 0;
        long now = System.currentTimeMillis();

        /**
         * 1.24小时内弹出过则不弹框
         */
        if (!wasShownToday(prefs)) {
            /**
             * 2.五星对话框的按钮已被点击过，五星的所有场景不再弹出；
             * 已出现两次及以上的场景也不再弹出
             */

            if (isRateType() && browserPrefs.getFiveStarDialogClickButton() == 1) {
                // Marks every rate scene as used up and records a click for this scene, so later
                // calls stop at the count check as well.
                prefs.setSceneShowCount(100, SmartDialogFactory.Scene.ALL_RATE_SCENES);
                prefs.setSceneClickCount(1, scene);
                return false;
            } else if (isRateType() && sceneShowCount >= 2
                    || !isRateType() && sceneShowCount >= 2) {
                return false;
            }



            /**
             * 该场景还没有出现过，直接弹出
             */
            if (sceneShowCount == 0) {
                return true;
            }



            /** 3. 出现过一次的场景，五星隔3天、反馈隔7天后再弹出　*/
            lastShowTime = prefs.getSceneLastShowTime(scene);

            // Counts below zero match none of the branches and reach the final false.
            if (sceneShowCount == 1
                ) {
                long diff = (now - lastShowTime);
                // 259200000 ms is 3 days and 604800000 ms is 7 days.
                return isRateType() ? diff > 259200000L
                        : diff > 604800000L;
            }
        }

        return false;
    }

    /**
     * 返回该对话框在24小时内是否已经显示过
     */
    public static boolean wasShownToday(CommonPrefs prefs) {
        // A single timestamp, not keyed by scene, so any rate or feedback dialog blocks both kinds
        // for 86400000 ms (24 hours); a stored time of 0 gives a difference far above a day.
        long lastShowTime = prefs.getLastRateOrFbDialogTime();
        return (System.currentTimeMillis() - lastShowTime) < 86400000L;
    }

    /**
     * Reads the static scene, so the answer reflects the dialog last constructed, shown or clicked.
     */
    public static boolean isRateType() {
        return SmartDialogFactory.isRateScene(scene);
    }

    /**
     * Compares the static scene, as do isRateType and computeThreshold, so the counter and
     * threshold chosen below follow the shared field.
     */
    private boolean isPornAdblock() {
        return scene == SmartDialogFactory.Scene.RATE_TYPE_PORN_ADBLOCK;
    }


    /**
     * Returns a value in [min, 2*min-1] for a non-negative count: with 23 blocked and min 10 it
     * gives 23 % 10 + 10 = 13. The minimum must be non-zero, since int % 0 throws
     * ArithmeticException.
     */
    protected int computeThreshold() {
        BrowserConfig config = BrowserConfig.getInstance();
        CommonPrefs prefs = CommonPrefs.getInstance(context);
        // Only the porn-adblock scene reads the porn counter; every other scene, FB_TYPE_ADBLOCK
        // included, uses the general adblock count.
        int blockCount = isPornAdblock() ?
                prefs.getFiveStarPornAdBlockNum() : prefs.getFiveStarAdBlockNum();
        int thresholdMin;
        if (isRateType()) {
            thresholdMin = config.getRateThreshold(scene);
        } else {
            thresholdMin = config.getFbThreshold(scene);
        }
        return blockCount % thresholdMin + thresholdMin;
    }


}
