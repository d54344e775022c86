/*
 * Shows a small tip popup anchored under an address-bar view, in one of two layouts chosen by the
 * mode argument to show. The popup window is created lazily on the first show and reused after
 * that; every show re-binds its click and dismiss listeners. In mode 1 the popup has a close
 * control that can switch the download-video tip setting off. A Handler on the creating thread
 * hides the popup after dismissDelayed, and that pending message is how the dismiss listener tells
 * an early dismissal from the timed one.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.ReportEvents;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.ScreenUtils2;
import com.drarivik.browser.view.impl.AddressBar;
import com.drarivik.browser.ui.widget.ToastUtils;
import com.telbenex.cc.R;

public class AddressBarTipsPopup {
    private final Context context;
    private final LayoutInflater layoutInflater;
    private AddressBar addressBar;
    private PopupWindow popupWindow;
    private TextView tipsText;
    /**
     * Message what-code 0 is the only message used. handleMessage reports the timeout only if the
     * popup was still showing, then dismisses it.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (AddressBarTipsPopup.this.isShowing()) {
                ReportEvents.report(ReportEvents.TIP_AUTO_DISMISS);
            }
            AddressBarTipsPopup.this.dismiss();
        }
    };

    public AddressBarTipsPopup(AddressBar addressBar) {
        this.addressBar = addressBar;
        this.context = this.addressBar.getContext();
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns true on every path, including when the popup window could not be created.
     */
    public boolean show(final View view, final int mode, final AddressBar.OnPreDownloadTipsClickListener listener) {
        // A failed creation leaves popupWindow null, so the next call tries again.
        if (this.popupWindow == null) {
            try {
                this.popupWindow = AddressBar.createPopupWindow(this.layoutInflater, this.context, R.layout.p, R.style.b8);
            } catch (Exception e) {
                return true;
            }
        }
        View contentView = this.popupWindow.getContentView();
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportEvents.report(ReportEvents.TIP_CLICK);
                AddressBarTipsPopup.this.dismiss();
                // A click in mode 2 only closes the popup. Other modes also queue an immediate
                // hide and forward the click to the listener.
                if (mode != 2) {
                    AddressBarTipsPopup.this.dismissDelayed(0);
                    listener.onDownloadTipClick();
                }
            }
        });
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A pending message 0 means dismissDelayed was scheduled but has not fired yet, so
                // this dismissal came before the timer.
                if (AddressBarTipsPopup.this.hideHandler.hasMessages(0)) {
                    ReportEvents.report(ReportEvents.TIP_DISMISS_EARLY);
                }
            }
        });
        if (mode == 1) {
            contentView.findViewById(R.id.a1y).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.a1z).setVisibility(View.GONE);
            View tipView = contentView.findViewById(R.id.a1x);
            tipView.setVisibility(View.GONE);
            contentView.findViewById(R.id.a22).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.a20).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.a21).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.a21).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddressBarTipsPopup.this.dismiss();
                    ReportEvents.report(ReportEvents.TIP_CLOSE_CLICK);
                    // The close count is stored in preferences. The first close (count 0) stores 1
                    // and, since 1 >= 1, turns the download-video tip setting off and shows a
                    // toast. After that the count is at least 1 and nothing more happens.
                    int closeTimes = CommonPrefs.getInstance(AddressBarTipsPopup.this.context).getCloseDownloadVideoTipTimes();
                    if (closeTimes < 1) {
                        CommonPrefs.getInstance(AddressBarTipsPopup.this.context).setCloseDownloadVideoTipTimes(closeTimes + 1);
                        if (closeTimes + 1 >= 1) {
                            SettingsModel.getInstance().setDownloadVideoTip(false);
                            ToastUtils.showShortToast(AddressBarTipsPopup.this.context, R.string.ib);
                        }
                    }
                }
            });
            // tipsText is assigned only here, so setTipText works only after a mode-1 show.
            this.tipsText = (TextView) contentView.findViewById(R.id.a20);
        } else {
            View tipView = contentView.findViewById(R.id.a1x);
            // Second call while the tip view is visible and the popup is showing: hide it, close
            // the popup and return without re-showing.
            if (tipView.getVisibility() == View.VISIBLE && isShowing()) {
                tipView.setVisibility(View.GONE);
                dismiss();
                return true;
            }
            contentView.findViewById(R.id.a1z).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.a1y).setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.a22).setVisibility(View.GONE);
            contentView.findViewById(R.id.a20).setVisibility(View.GONE);
            contentView.findViewById(R.id.a21).setVisibility(View.GONE);
        }
        try {
            // Measures the content view first so that its measured width is available for the
            // position calculation below.
            contentView.measure(-2, -2);
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // Right-aligns the popup with the anchor and overlaps the anchor's bottom edge by
            // 10dp. Example: anchor at x=600, width 100, content width 300 gives left=400.
            int left = location[0] + view.getMeasuredWidth() - contentView.getMeasuredWidth();
            int top = location[1] + view.getMeasuredHeight() - ScreenUtils2.dpToPx(10.0f);
            this.popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, left, top);
            this.popupWindow.showAsDropDown(view);
        } catch (Exception e) {
        }
        return true;
    }

    public void dismiss() {
        // Skipped when there is no popup, when it is already hidden, or while the browser activity
        // is finishing.
        if (this.popupWindow != null && this.popupWindow.isShowing() && !BrowserActivity.getInstance().isFinishing()) {
            try {
                this.popupWindow.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void setTipText(String str) {
        this.tipsText.setText(str);
    }

    /**
     * Removing the pending message first keeps a single hide timer, so each call restarts the
     * countdown.
     */
    public void dismissDelayed(long delayMillis) {
        this.hideHandler.removeMessages(0);
        this.hideHandler.sendEmptyMessageDelayed(0, delayMillis);
    }

    public boolean isShowing() {
        return this.popupWindow != null ? this.popupWindow.isShowing() : false;
    }
}
