/*
 * A layout that hosts the JuheAdView child and shows it, along with itself, once that child
 * reports a visible ad. The child is found and hidden when inflation finishes, so initNativeAd
 * must only be called after that.
 */
package com.drarivik.browser.home.view.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.view.InterceptRelativeLayout;
import com.telbenex.cc.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class ADViewContainer extends InterceptRelativeLayout
        implements ADInterface.IADViewVisibleNumChangedNotify {

    private JuheAdView mJuheAdView;
    /**
     * Guards the listener so initNativeAd registers this container with the child only on its
     * first call.
     */
    private AtomicBoolean mIsSetListener = new AtomicBoolean(false);

    public ADViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private void initJuheModule() {
        mJuheAdView = (JuheAdView) findViewById(R.id.p5);
        mJuheAdView.setVisibility(View.GONE);
    }

    public void initNativeAd(boolean needReportClose) {
        if (!mIsSetListener.get()) {
            mIsSetListener.set(true);
            mJuheAdView.setIADViewVisibleNumChangedNotify(this);
        }
        // needReportClose is passed on unchanged; when it is false the child forces
        // adLoader.showAd.
        mJuheAdView.checkResetNativeAds(needReportClose);
    }


    @Override
    public void OnVisibleNumChanged(ViewGroup view, boolean bAdVisible) {
        // Both the channel check and the local ad setting must pass before anything is made
        // visible.
        if (!BrowserConfig.isAdAllowed(BrowserConfig.getHomepageCardChannelAb())) {
            return;
        }
        //是否允许广告
        if (!BrowserPrefs.getInstance(KApplication.getInstance()).isAdvSettingLocal()) {
            return;
        }
        // A false value changes nothing, so this method never hides the ad or the container.
        if (bAdVisible) {
            view.setVisibility(VISIBLE);
            setVisibility(VISIBLE);
            requestLayout();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initJuheModule();
    }

}
