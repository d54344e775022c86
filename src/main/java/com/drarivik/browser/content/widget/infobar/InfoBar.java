/*
 * Abstract base for bars placed in an InfoBarContainer: a subclass supplies its content through
 * createContent and may override the icon, level, background and close-button hooks.
 * getOrCreateView builds at most one InfoBarView per bar. That view picks a background from
 * getLevel, sets the icon and inserts the content after it. dismiss runs at most once, removes the
 * bar through the container given by setContainer unless that container is locked, then notifies
 * the dismissed listener. Static helpers build the clipboard URL-visit bar.
 */
package com.drarivik.browser.content.widget.infobar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.CommonUtils;
import com.telbenex.cc.R;

import org.chromium.base.ApiCompatibilityUtils;

public abstract class InfoBar {

    public enum Priority {
        HIGH, NORMAL
    }

    public enum TipType {
        DefaultBrowserTip, UrlVisitHelper, SecuritySiteTip, VisitRemind,
        PrivacyMode, QueryLocation, NightMode, Ad
        , ConfirmSavePassword
    }

    /**
     * Read once while the view is built to choose its background; only CUSTOM consults
     * getCustomBackgroundRes.
     */
    public enum Level {
        INFO, WARNING, CUSTOM
    }

    private InfoBarDismissedListener dismissedListener;
    private InfoBarOnShowListener showListener;
    private TipType type;

    private Priority priority = Priority.HIGH;
    private InfoBarContainer infoBarContainer;
    /**
     * Starts at 0; bar creators set it through setShowCount, while SecuritySiteInfoBar overrides
     * getShowCount instead.
     */
    private int showCount = 0;

    /**
     * Never reassigned in this class, so isEnabledFor returns true for every URL.
     */
    private boolean enabled = true;
    /**
     * Latched by dismiss so that removal and the listener call happen at most once per bar.
     */
    private boolean dismissed = false;

    private View view;

    private static int instanceCount = 0;

    /**
     * Called once, from the InfoBarView constructor; the result gets zero width and weight 1, so
     * it fills the row space left beside the icon.
     */
    protected abstract View createContent(Context context);

    protected boolean hasCloseButton() {
        return true;
    }

    protected Level getLevel() {
        return Level.WARNING;
    }

    /**
     * InfoBarView only loads values above 0, so the default -1 leaves a CUSTOM bar with no
     * background set.
     */
    protected int getCustomBackgroundRes() {
        return -1;
    }

    protected void onCloseClicked() {
        dismiss();
    }

    private class InfoBarView extends LinearLayout {

        public InfoBarView(Context context) {
            super(context);

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            // attachToRoot is true, so the inflated views become children of this layout and the
            // findViewById calls below can reach them.
            LayoutInflater.from(context).inflate(R.layout.cv, this, true);
            setOrientation(InfoBarView.VERTICAL);
            setLayoutParams(params);

            Drawable background = null;
            // INFO and WARNING load the same drawable; CUSTOM with a resource of 0 or less leaves
            // background null, so none is applied.
            switch (getLevel()) {
                case INFO:
                    background = context.getResources().getDrawable(R.drawable.cl);
                    break;
                case WARNING:
                    background = context.getResources().getDrawable(R.drawable.cl);
                    break;
                case CUSTOM:
                    int backgroundRes = getCustomBackgroundRes();
                    if (backgroundRes > 0) {
                        background = context.getResources().getDrawable(backgroundRes);
                    }
                    break;
                default:
                    break;
            }

            if (background != null) {
                ApiCompatibilityUtils.setBackgroundForView(this, background);
            }

            // A resource icon wins over a bitmap; with neither, the button keeps the visibility
            // the layout gives it.
            ImageButton icon = (ImageButton) findViewById(R.id.mz);
            Integer iconRes = getIconRes();
            if (iconRes != null) {
                icon.setImageResource(iconRes);
                icon.setVisibility(VISIBLE);
            } else {
                Bitmap bitmap = getIconBitmap();
                if (bitmap != null) {
                    icon.setImageBitmap(bitmap);
                    icon.setVisibility(VISIBLE);
                }
            }

            // The content goes into the icon's parent right after it: with the icon at index 0,
            // the content lands at index 1.
            ViewGroup layout = (ViewGroup) icon.getParent();
            LayoutParams contentParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            contentParams.weight = 1;
            contentParams.gravity = Gravity.CENTER_VERTICAL;
            layout.addView(createContent(context), layout.indexOfChild(icon) + 1, contentParams);

            // The 2000 ms timer starts when the view is built, not when it is shown; if it fires
            // before setContainer, the default dismiss does nothing.
            if (hasCloseButton()) {//加关闭按钮
                ImageButton imageButton = (ImageButton) findViewById(R.id.g9);
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onCloseClicked();
                            }
                        }
                );
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onCloseClicked();
                    }
                }, 2000);
            }
        }

        /**
         * Returning true consumes touches on the bar so they do not reach views behind it.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

    protected Bitmap getIconBitmap() {
        return null;
    }

    protected Integer getIconRes() {
        return null;
    }

    public InfoBar(InfoBarDismissedListener infoBarDismissedListener, TipType type) {
        this.dismissedListener = infoBarDismissedListener;
        instanceCount++;
        this.type = type;
    }

    /**
     * 从文本中取出有效的网址，取不到时返回 null
     */
    public static String getValidUrl(String text) {
        // Null or empty text returns null without calling extractUrl; the extracted string must
        // match Patterns.WEB_URL in full, because matches() is used rather than find().
        if (text != null && !text.isEmpty()) {
            String url = CommonUtils.extractUrl(text);
            if (!TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches()) {
                return url;
            }
        }
        return null;
    }

    /**
     * 剪贴板中有网址时创建访问提示条
     */
    public static BottomInfoBar createUrlVisitHelperBar(Context context) {
        // Returns null without reading any text when the clipboard carries the "text/cmb.copy"
        // MIME type or is empty.
        BottomInfoBar bar = null;
        if (!BrowserUtils.hasClipMimeType(BrowserActivity.getInstance(), "text/cmb.copy")
                && !BrowserUtils.isClipboardEmpty(BrowserActivity.getInstance())) {
            String url = getValidUrl(BrowserUtils.getClipboardText(BrowserActivity.getInstance()));
            if (url != null && !url.isEmpty()) {
                bar = new BottomInfoBar(null, context, TipType.UrlVisitHelper);
                UrlVisitListener listener = new UrlVisitListener(bar);
                bar.setListener(listener);
                bar.setShowListener(listener);
                bar.setShowCount(2147483247);
                bar.setContent(context.getString(R.string.x2),
                        url,
                        context.getString(R.string.mf),
                        context.getString(R.string.mk));
            } else {
                bar = null;
            }
            // Cleared whether or not a URL was found, so the same clipboard text cannot raise a
            // second bar.
            BrowserUtils.clearClipboard(BrowserActivity.getInstance());
        }
        return bar;
    }

    public TipType getType() {
        return type;
    }

    void setContainer(InfoBarContainer container) {
        infoBarContainer = container;
    }

    /**
     * Without a container this is a no-op and can be retried later. With a locked container the
     * bar is marked dismissed and the listener runs, but the view stays and later calls do not
     * retry removal.
     */
    public void dismiss() {
        if (!dismissed && infoBarContainer != null) {
            dismissed = true;
            if (!infoBarContainer.isLocked()) {
                infoBarContainer.removeInfoBar(this);
            }
            if (dismissedListener != null) {
                dismissedListener.onDismissed(this);
            }
        }
    }

    public boolean isEnabledFor(String url) {
        return this.enabled;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int newCount) {
        showCount = newCount;
    }

    public View createView(Context context) {
        return getOrCreateView(context, true);
    }

    /**
     * With create false, no view is built, and the cached view is returned even if it is null.
     */
    View getOrCreateView(Context context, boolean create) {
        // The first creating call caches the view; later calls return it and ignore their context.
        if (view == null && create) {
            view = new InfoBarView(context);
        }
        return view;
    }

    InfoBarOnShowListener getShowListener() {
        return showListener;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setShowListener(InfoBarOnShowListener showListener) {
        this.showListener = showListener;
    }

    public void setDismissedListener(InfoBarDismissedListener dismissedListener) {
        this.dismissedListener = dismissedListener;
    }

}
