/*
 * A full-size frame that hosts the news content list inside R.id.rf and slides in or out with 200
 * ms animations. The content is added once inflation finishes, and enterFromRightAnim adds it
 * again after removeNewsList has dropped it. Both exit animations hide the view only once the
 * animation ends. It claims every touch that reaches it.
 */
package com.drarivik.browser.home.view.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.telbenex.cc.R;
import com.news.ui.KNewsContent;
import com.news.ui.KNewsContentListView;

public class NewsListView extends FrameLayout {
    private static final int DURATION = 200;

    private KNewsContent newsContent;
    private FrameLayout mNewsListContent;


    public NewsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Needs mNewsListContent, which is only set in onFinishInflate.
     */
    private void addNewsContent() {
        newsContent = (KNewsContent) LayoutInflater.from(getContext()).inflate(R.layout.news_content_list, null);
        mNewsListContent.addView(newsContent);
    }

    /**
     * Unlike enterFromRightAnim, this does not add content again, so after removeNewsList the list
     * area stays empty.
     */
    public void enterFromLeftAnim() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.w);
        anim.setDuration(DURATION);
        // The view is made visible before the animation starts, so it shows from the first frame.
        setVisibility(VISIBLE);
        startAnimation(anim);
    }

    public void enterFromRightAnim() {
        if (newsContent == null) {
            addNewsContent();
        }
        Animation anim = AnimationUtils
                .loadAnimation(getContext(), R.anim.a0);
        anim.setDuration(DURATION);
        startAnimation(anim);
        setVisibility(VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNewsListContent = (FrameLayout) findViewById(R.id.rf);
        addNewsContent();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch that reaches this view, so touches do not pass
        // through it to views behind it.
        return true;
    }

    public void outToLeftAnim() {
        Animation anim = AnimationUtils
                .loadAnimation(getContext(), R.anim.y);
        anim.setDuration(DURATION);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is set to GONE only when the animation ends, so the slide stays visible
                // while it plays.
                setVisibility(GONE);
            }
        });
        startAnimation(anim);
    }

    public void outToRightAnim() {
        Animation anim = AnimationUtils
                .loadAnimation(getContext(), R.anim.z);
        anim.setDuration(DURATION);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }
        });
        startAnimation(anim);
    }

    /**
     * Clearing newsContent lets enterFromRightAnim inflate a new content list, and makes
     * reportLastShow do nothing until then.
     */
    public void removeNewsList() {
        if (mNewsListContent != null) {
            mNewsListContent.removeAllViews();
        }
        newsContent = null;
    }

    /**
     * The cast needs the root of R.layout.news_content_list to be a KNewsContentListView.
     */
    public void reportLastShow() {
        if (newsContent != null) {
            ((KNewsContentListView)newsContent).reportLastShown();
        }
    }
}
