/*
 * Shows a toolbar whose back, forward, reload and menu buttons forward clicks to a ToolbarListener
 * and re-skin through ToolbarStyle. initViews must run after the children exist and before
 * setBackwardEnabled, setForwardEnabled or setTbDownloadManager, since those use the button
 * fields. While attached it listens on the secondary notification channel and repaints in the
 * night or normal theme it is told to use.
 */
package com.drarivik.browser.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarivik.browser.service.NotificationService;
import com.drarivik.browser.style.ToolbarStyle;
import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;

/**
 * Reader Toolbar
 */
public class ImReaderToolbar extends LinearLayout implements View.OnClickListener, NotificationService.Listener {
    private View forwardButton; //前进按钮
    private View backButton; //后退按钮。
    private View reloadButton;
    private View menuButton;

    /**
     * Kept so applyTheme can restore each button's enabled state after re-skinning.
     */
    private boolean backwardEnabled; //后退是否可用
    private boolean forwardEnabled; //前进是否可用。

    public interface ToolbarListener {
        void onBackClicked();
        void onForwardClicked();
        void onReloadClicked();
        void onMenuClicked();
    }

    private ToolbarListener listener;
    public ImReaderToolbar(Context context) {
        super(context);
    }
    public ImReaderToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImReaderToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * 初始化各个item。
     */
    public void initViews() {
        // Each id must exist among the children, or setOnClickListener throws on a null view.
        backButton = findViewById(R.id.a03);
        backButton.setOnClickListener(this);
        forwardButton = findViewById(R.id.a05);
        forwardButton.setOnClickListener(this);
        reloadButton = findViewById(R.id.a04);
        reloadButton.setOnClickListener(this);
        menuButton = findViewById(R.id.a0e);
        menuButton.setOnClickListener(this);

        // Starts in theme 0, the normal theme.
        updateState(false, false);
    }

    @Override
    public void onClick(View v) {
        // Chooses the callback from the clicked view's id; clicks are ignored while no listener is
        // set.
        switch (v.getId()) {
            case R.id.a03:
                if (listener != null) {
                    listener.onBackClicked();
                }
                break;
            case R.id.a05:
                if (listener != null) {
                    listener.onForwardClicked();
                }
                break;
            case R.id.a04:
                v.setPressed(false);
                if (listener != null) {
                    listener.onReloadClicked();
                }
                break;
            case R.id.a0e:
                if (listener != null) {
                    listener.onMenuClicked();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 设置后退按钮是否可用。
     */
    public void setBackwardEnabled(boolean enabled) {
        // Throws if called before initViews, when the button is still null.
        backwardEnabled = enabled;
        backButton.setEnabled(enabled);
        backButton.setFocusable(enabled);
    }

    /**
     * 设置前进按钮是否可用。
     */
    public void setForwardEnabled(boolean enabled) {
        forwardEnabled = enabled;
        forwardButton.setEnabled(enabled);
        forwardButton.setFocusable(enabled);
    }

    /**
     * 皮肤。
     */
    public void updateState(boolean isPrivate, boolean isNightMode) {
        // Theme ids: 0 for normal, 0x100 for night, 0x1 for private.
        int themeId = 0;
        // Night mode wins over private mode.
        if (isNightMode) {
            themeId = 0x100;
        } else if (isPrivate) {
            themeId = 0x1;
        }
        applyTheme(isPrivate, themeId);
    }

    /**
     * 每个itme切换皮肤。
     */
    private void applyTheme(boolean isPrivate, int themeId) {
        try {
            // getResource takes a theme and a slot: slot 0 is the toolbar background, 1, 2, 8 and
            // 9 are the forward, back, reload and menu icons, and 6 is the background shared by
            // all four buttons.
            setBackgroundResource(ToolbarStyle.getResource(themeId, 0));
            forwardButton.setEnabled(forwardEnabled);
            backButton.setEnabled(backwardEnabled);
            
            ((ImageView) forwardButton).setImageResource(ToolbarStyle.getResource(themeId, 1));
            ((ImageView) backButton).setImageResource(ToolbarStyle.getResource(themeId, 2));
            ((ImageView) reloadButton).setImageResource(ToolbarStyle.getResource(themeId, 8));
            ((ImageView) menuButton).setImageResource(ToolbarStyle.getResource(themeId, 9));

            int resId = ToolbarStyle.getResource(themeId, 6);
            forwardButton.setBackgroundResource(resId);
            backButton.setBackgroundResource(resId);
            reloadButton.setBackgroundResource(resId);
            menuButton.setBackgroundResource(resId);

        } catch (Exception e) {
            // A failure part way leaves the resources set so far in place.
            DebugLog.log("ToolBar", e.toString());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterListener();
    }

    /**
     * 取消监听消息通知。
     */
    private void unregisterListener() {
        NotificationService.getInstance().removeListener(NotificationService.CHANNEL_SECONDARY, this);
    }
    /**
     * 添加监听消息通知。
     */
    public void registerListener() {
        NotificationService.getInstance().addListener(NotificationService.CHANNEL_SECONDARY, this);
    }
    /**
     * 更新通知。
     */
    @Override
    public void notify(int channelID, Object oldValue, Object newValue) {
        if (channelID == NotificationService.CHANNEL_SECONDARY) {
            // oldValue is read as the night-mode flag and must be a non-null Boolean; private mode
            // is passed as false.
            Boolean nightMode = (Boolean) oldValue;
            updateState(false,nightMode);
        }
    }
    /**
     * 设置回调。
     */
    public void setListener(ToolbarListener listener1) {
        listener = listener1;
    }

    /**
     * Switches the reload button between its slot 10 and slot 8 icons, always from theme 0. The
     * next applyTheme puts slot 8 back.
     */
    public void setTbDownloadManager(boolean isTask) {
        ((ImageView) reloadButton).setImageResource(ToolbarStyle.getResource(0, isTask ? 10 : 8));

    }

}
