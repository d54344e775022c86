/*
 * Home-page panel that shows trending search words in a HotWordGridView, with a title bar and a
 * refresh button. onFinishInflate wires the views, registers for night-mode notifications on
 * NotificationService.CHANNEL_SECONDARY, applies colors and loads the words from TrendingSearchDb.
 * The panel hides itself when there are fewer than six words or trending search is off. Tapping a
 * word records it and opens a tab with the query built by AddressBar; tapping the refresh icon
 * spins it and reshuffles the grid. The listener is removed on detach and added back on reattach,
 * and size and scroll changes feed a ModuleVisibleTimeChecker.
 */
package com.drarivik.browser.home.view;

import lib.ui.text.font.FontApplier;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.drarivik.browser.MainController;
import com.drarivik.browser.data_manage.provider.trending_searches.HotWordGridView;
import com.drarivik.browser.data_manage.provider.trending_searches.RequestListener;
import com.drarivik.browser.data_manage.provider.trending_searches.TrendingSearchDb;
import com.drarivik.browser.data_manage.provider.trending_searches.TrendingSearchItem;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.HomepageReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.service.NotificationService;
import com.drarivik.browser.view.InterceptLinearLayout;
import com.drarivik.browser.view.impl.AddressBar;
import com.telbenex.cc.R;

import java.util.List;

/**
 * 热门探索
 */
public class HotSpotsView extends InterceptLinearLayout implements View.OnClickListener, RequestListener, IParentScrolled, ModuleVisibleTimeChecker.IVisibleTimeChange, NotificationService.Listener {

    private TextView mTitle;// 标题栏
    private LinearLayout mLayoutHotSpotsTitle;// 热门探索领域的标题
    private ImageView mImgTitleRight; // 标题栏右侧按钮
    private HotWordGridView mHotWordGridView;
    private Boolean mIsNightMode;
    private ObjectAnimator mRotateAnimation;
    private View mDivider;

    private ModuleVisibleTimeChecker mVisibleTimeChecker;
    /**
     * Scroll changes are forwarded to the checker only while this is true and the panel is
     * VISIBLE.
     */
    private boolean mHomeShow = false;//首页是否在展示中
    /**
     * Set on detach so that onAttachedToWindow re-registers only after a removal; the first attach
     * follows onFinishInflate, which has already registered.
     */
    private boolean mListenerRemoved = false;

    public HotSpotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initImageButton() {
        // One full turn in 600 ms; onClick cancels a running turn first, so each tap restarts from
        // 0.
        mRotateAnimation = ObjectAnimator.ofFloat(mImgTitleRight, "rotation", 0, 360)
                .setDuration(600);
        // On this one device model, onClick gives the icon a hardware layer before spinning, and
        // these callbacks drop the layer once the animation ends or is cancelled.
        if (isManufacturerEqualTo("meizu")
                && Build.HARDWARE.equalsIgnoreCase("mx3")) {
            mRotateAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mImgTitleRight.setLayerType(View.LAYER_TYPE_NONE, null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mImgTitleRight.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            });
        }
    }

    /**
     * The comparison ignores case, and the result is false when either side is empty.
     */
    public static boolean isManufacturerEqualTo(String manufacturer) {
        if (TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(Build.MANUFACTURER)) {
            return false;
        }

        return Build.MANUFACTURER.equalsIgnoreCase(manufacturer);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Registered here and removed in onDetachedFromWindow; notify expects the payload to be a
        // Boolean night-mode flag.
        NotificationService.getInstance().addListener(NotificationService.CHANNEL_SECONDARY, this);

        mVisibleTimeChecker = new ModuleVisibleTimeChecker(this, this);

        mIsNightMode = SettingsModel.getInstance().isNightMode();
        mDivider = findViewById(R.id.iv);
        mTitle = (TextView) findViewById(R.id.zz);
        FontApplier.applyFont(mContext, mTitle);
        mTitle.setText(getResources().getString(R.string.wz));
        mLayoutHotSpotsTitle = (LinearLayout) findViewById(R.id.mh);
        mImgTitleRight = (ImageView) findViewById(R.id.zy);
        mImgTitleRight.setImageResource(R.drawable.np);
        mImgTitleRight.setPadding(0, 0, 0, 0);
        mImgTitleRight.setOnClickListener(this);

        mHotWordGridView = (HotWordGridView) findViewById(R.id.mx);
        GridViewClickListener listener = new GridViewClickListener();
        mHotWordGridView.setGridViewClickListener(listener);
        mHotWordGridView.setFocusableInTouchMode(false);
        // Must run after all the views above are found, since it styles each of them.
        setNightModeBg(mIsNightMode);


        initImageButton();
        // Runs last, so visibility is decided with the grid and its click listener already in
        // place.
        updateUI();
    }

    private void setNightModeBg(boolean isNightMode) {
        if (isNightMode) {
            mDivider.setBackgroundResource(R.color.et);
            mLayoutHotSpotsTitle.setBackgroundColor(getResources().getColor(R.color.d4));
            mHotWordGridView.setBackgroundColor(getResources().getColor(R.color.d4));
            mTitle.setTextColor(getResources().getColor(R.color.fh));
            setNightImg(mImgTitleRight, true);
        } else {
            setNightImg(mImgTitleRight, false);
            mDivider.setBackgroundResource(R.color.du);
            mLayoutHotSpotsTitle.setBackgroundColor(getResources().getColor(R.color.ii));
            mHotWordGridView.setBackgroundColor(getResources().getColor(R.color.ii));
            mTitle.setTextColor(getResources().getColor(R.color.dw));
        }

        // Grid items are redrawn so they pick up the new mode.
        mHotWordGridView.refreshItems();
    }

    /**
     * 设置刷新图标日夜间模式
     */
    private void setNightImg(ImageView imageView, boolean isNightMode) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.np);
        // Leaves the current image as it is when the resource fails to decode.
        if (bitmap == null) {
            return;
        }
        Bitmap sourceBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sourceBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0f);
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(
                colorMatrix);
        paint.setColorFilter(colorMatrixColorFilter);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        final Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
        if (drawable != null) {
            drawable.clearColorFilter();
            // SRC_ATOP keeps the icon's shape and replaces its colors with one tint: 0xFFFFF9E8 at
            // night and black by day.
            if (isNightMode) {// 夜间模式
                drawable.setColorFilter(0xFFFFF9E8,
                        PorterDuff.Mode.SRC_ATOP);
            } else {
                drawable.setColorFilter(
                        Color.BLACK,
                        PorterDuff.Mode.SRC_ATOP);
            }
            // Bounds match the bitmap's intrinsic size.
            drawable.setBounds(0, 0,
                    drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            imageView.setImageDrawable(drawable);

        }
    }


    /**
     * 加载热门搜索词并决定是否显示
     */
    private void updateUI() {

        List<TrendingSearchItem> list = TrendingSearchDb.queryAll();
        boolean enabled = isTrendingSearchEnabled();
        // The grid receives the data even when the panel ends up hidden.
        mHotWordGridView.setData(list, null);

        // Six words is the minimum shown; for example, five stored words, a null list or the
        // switch turned off all give GONE.
        if (list == null || list.size() < 6 || !enabled) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * 点击热门搜索
     */
    private void processClick(View v, TrendingSearchItem tag) {

        ViewSwitcher vs = (ViewSwitcher) v
                .findViewById(R.id.my);

        // 当前应该显示的view的id
        int outView = ((Integer) vs.getTag()).intValue() + 1;
        MainController mainControl = BrowserActivity.getInstance().getController();
        SettingsModel.getInstance().getCurrentSearchEngine();
        if (tag != null) {
            // The tapped word is recorded in the database before the query is built, and the grid
            // adapter is then refreshed.
            TrendingSearchDb.updateTitle(tag.getTitle());
            mHotWordGridView.notifyAdapter();
        }

        String key = AddressBar.resolveTrendingQuery(tag);
        // A tab opens only for a non-empty query while a controller exists, and the smart input is
        // hidden first.
        if (!TextUtils.isEmpty(key) && mainControl != null) {
            mainControl.hideSmartInput();
            UrlData urlData = new UrlData(key);
            mainControl.openTabWithReport(urlData, 4, 4);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zy: {
                // Cancelling a running spin lets start() begin a fresh full turn.
                if (mRotateAnimation != null && mRotateAnimation.isRunning()) {
                    mRotateAnimation.cancel();
                }
                if (isManufacturerEqualTo("meizu")
                        && Build.HARDWARE.equalsIgnoreCase("mx3")) {
                    mImgTitleRight.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
                mRotateAnimation.start();

                // 刷新显示数据
                mHotWordGridView.reshuffle();
                BrowserActivity.getInstance().getController();
                HomepageReport.reportHomepage((byte) 21);
            }
            break;
        }
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void notify(int id, Object data, Object data2) {
        // Only the secondary channel carries the night-mode flag; other ids are ignored.
        if (id == NotificationService.CHANNEL_SECONDARY) {
            mIsNightMode = (Boolean) data;
            setNightModeBg(mIsNightMode);
        }
    }

    private boolean isTrendingSearchEnabled() {
        // With no controller the user's switch alone decides; with one, an open smart input
        // suppresses the panel.
        MainController mainController = BrowserActivity.getInstance().getController();
        if (mainController == null) {
            return SettingsModel.getInstance().isTrendingSwitchOn();
        } else {
            // 编辑框已经展开的时候才生效
            if (mainController.hasSmartInput()) {
                return false;
            }
            return SettingsModel.getInstance().isTrendingSwitchOn();
        }
    }

    public class GridViewClickListener implements View.OnClickListener {
        //热门搜索条目点击
        @Override
        public void onClick(View view) {
            // Grid cells carry their TrendingSearchItem as the view tag; a null tag still reaches
            // processClick, which then skips the database update.
            TrendingSearchItem tag = (TrendingSearchItem) view.getTag();
            processClick(view, tag);
            HomepageReport.reportHomepage((byte) 20);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mListenerRemoved) {
            mListenerRemoved = false;
            NotificationService.getInstance().addListener(NotificationService.CHANNEL_SECONDARY, this);
            // Night mode is read again because notifications sent while the view was detached did
            // not reach it.
            mIsNightMode = SettingsModel.getInstance().isNightMode();
            setNightModeBg(mIsNightMode);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NotificationService.getInstance().removeListener(NotificationService.CHANNEL_SECONDARY, this);
        mListenerRemoved = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A size change can bring the panel into view, so the checker may count another showing.
        mVisibleTimeChecker.OnSizeChanged();
    }

    @Override
    public void OnParentScrollChanged() {
        if (mHomeShow
                && getVisibility() == View.VISIBLE) {
            mVisibleTimeChecker.OnScrollChange();
        }
    }

    @Override
    public void OnVisibleTimeChange(View view, int visibleTimes) {

    }
}
