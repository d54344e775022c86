/*
 * Shows a pattern pad and a cancel button, and checks each finished pattern against the stored
 * hash. initViews must run after the layout holding these child ids is in place, because it looks
 * them up and wires the pattern listener; until then no pattern is checked. The outcome goes to
 * the OnUnLockListener set by the owner, and each step is reported to LockerReport.
 */
package com.drarivik.app_lock.lockpattern;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.browser.report.LockerReport;
import com.telbenex.cc.R;

import java.util.List;

public class UnLockedView extends RelativeLayout implements View.OnClickListener {

    private LockPatternView patternView;
    private TextView cancelButton;

    private OnUnLockListener unlockListener;
    public static interface OnUnLockListener {
        void onCancel();
        void onUnlocked();
    }

    public UnLockedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public UnLockedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public UnLockedView(Context context) {
        super(context);
    }

    public void setOnUnLockListener(OnUnLockListener listener) {
        unlockListener = listener;
    }

    public void initViews() {

        LockerReport.reportLocker((byte) 1);

        // findViewById needs the children already inflated into this layout; otherwise
        // cancelButton and patternView are null.
        cancelButton = (TextView) findViewById(R.id.l3);
        cancelButton.setOnClickListener(this);

        patternView = (LockPatternView) findViewById(R.id.qp);
        patternView.setOnPatternListener(patternListener);
        patternView.setInArrowMode(false);
    }


    private int attemptCount =0;
    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // hashPattern returns null for an empty pattern, which is then ignored with no
            // message.
            String pwd = PatternCodec.hashPattern(pattern);
            if(pwd != null) {
                String verifyStr = PatternCodec.PasswordHolder.getInstance().getStoredHash();
                // Unlocking needs both an equal hash and a listener. With no listener, even the
                // right pattern takes the failure path: it shows the message and clears the pad.
                if ((verifyStr.equals(pwd)) && unlockListener != null){
                    LockerReport.reportLocker((byte) 2);
                    unlockListener.onUnlocked();
                }
                else{
                    LockerReport.reportLocker((byte) 3);
                    Toast.makeText(getContext(), R.string.b9, Toast.LENGTH_SHORT).show();
                    // Clearing the pad lets the user draw again at once.
                    patternView.clearPattern();
                }

            }
        }

        @Override
        public void onPatternStart() {

        }

        @Override
        public void onPatternCleared() {

        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.l3:
                // The cancel is reported even when no listener is set.
                LockerReport.reportLocker((byte) 4);
                if (unlockListener != null) {
                    unlockListener.onCancel();
                }
                break;
        }
    }

}
