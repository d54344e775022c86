/*
 * Screen for the security question, with the page type and lock source read from the intent.
 * SetAppLockQuestionView reports through onComplete. Type 2 moves on to setting a new pattern,
 * type 1 saves the pattern stored in LockPatternSettings and returns toward the screen that was
 * locked, and any other type just closes.
 */
package com.drarivik.app_lock.lockpattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.report.LockerSettingsReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.telbenex.cc.R;

public class SetAppLockQuestionActivity extends BaseAppLockActivity implements SetAppLockQuestionView.OnSetQuestionCompleteCallback {
    /**
     * Lock source forwarded from AppLockDialog; it is 0 when absent.
     */
    private int enterUnlocked;
    private SetAppLockQuestionView questionView;
    private int questionPageType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.w);

        initViews();
    }

    private void initViews() {
        questionView = (SetAppLockQuestionView) findViewById(R.id.cm);
        questionView.initViews();
        questionView.setOnSetQuestionCompleteCallback(this);

        Intent intent = getIntent();
        // A missing intent or extra gives type 0.
        questionPageType = (intent == null)
                ? 0
                : intent.getIntExtra("question_page_type",
                0);
        enterUnlocked = intent != null ? intent.getIntExtra("enter_unlocked", 0) : 0;
        questionView.setQuestionType(questionPageType);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.l, R.anim.o);
    }

    @Override
    public void onComplete(int questionType) {
        // Type 2 passes the source on to the pattern-setting screen, closes this one and then
        // sends a broadcast with the lock-pattern action.
        if (questionType == 2) {
            Intent intent = new Intent(this,
                    LockPatternSettings.getInstance().isBrowserStorage() ?
                            ExtSetAppLockActivity.class : SetAppLockActivity.class);
            intent.putExtra("enter_unlocked", enterUnlocked);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.n, R.anim.m);

            Intent broadIntent = new Intent();
            broadIntent.setAction("com.drarivik.app_lock.lockpattern.action_broadcast");
            sendBroadcast(broadIntent);
        } else if (questionType == 1) {
            Toast.makeText(SetAppLockQuestionActivity.this, R.string.te, Toast.LENGTH_SHORT).show();

            LockerSettingsReport.reportLockerSettings((byte) 9);
            // The cells come from the LockPatternSettings singleton, so they must already be
            // stored there; they are cleared right after saving.
            PatternCodec.savePattern(LockPatternSettings.getInstance().getCells());
            BrowserPrefs.getInstance(KApplication.getInstance()).setLockPattern(true);
            LockPatternSettings.getInstance().clearCells();

            // Source 4 reopens BrowserActivity; sources 5 and 6 clear the locked flag and set
            // RESULT_OK; source 0 only finishes.
            if (enterUnlocked != 0) {
                if (enterUnlocked == 4) {
                    Intent intent = new Intent(SetAppLockQuestionActivity.this, BrowserActivity.class);
                    startActivity(intent);
                } else if (enterUnlocked == 5 ||
                        enterUnlocked == 6) {
                    BrowserPrefs.getInstance(KApplication.getInstance()).setLocked(false);
                    setResult(Activity.RESULT_OK);
                }
            }
            finish();
            overridePendingTransition(R.anim.l, R.anim.o);
        } else {
            // Any other type shows a message and closes with only an exit animation.
            Toast.makeText(SetAppLockQuestionActivity.this, R.string.cv, Toast.LENGTH_SHORT).show();
            finish();
            overridePendingTransition(0, R.anim.o);
        }
    }
}
