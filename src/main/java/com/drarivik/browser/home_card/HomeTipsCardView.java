/*
 * Turns a list of tip entries into card views inside a container supplied by the caller, and
 * handles taps on each card and on its dismiss area. setData clears the container and inflates one
 * card per tip in list order, so the index of a tip in tipsList matches the index of its card
 * among the container's children. removeCard keeps that match by removing from both at the same
 * index. Clicks read the tip back from the tapped view's tag, update settings, optionally delete
 * the stored tip and report the event. setData must run before any click, since onClick relies on
 * container and tipsList.
 */
package com.drarivik.browser.home_card;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.browser.data_manage.DataManager;
import com.drarivik.browser.home.HomeViewDelegate;
import com.drarivik.browser.home.data.HomeCardData;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.CardReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.view.InterceptLinearLayout;
import com.telbenex.cc.R;

import java.util.List;

public class HomeTipsCardView extends LinearLayout implements View.OnClickListener {
    private List<TipsCardUtil.TipsCardInfo> tipsList;
    private InterceptLinearLayout container;
    private HomeViewDelegate delegate;
    private int defaultTextColor;

    private Context context;

    public HomeTipsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Linear search by tip id that returns the first matching index, or -1 when absent; for ids
     * [3, 1, 7], id 1 gives 1.
     */
    private int indexOfCard(int id) {
        int index = -1;
        for (int i = 0; i < tipsList.size(); i++) {
            if (tipsList.get(i).id == id) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void setIconBitmap(ImageView view, Bitmap bitmap) {
        if (view != null && bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    /**
     * Texts arrive as a three-element array in the order title, summary, action; a null array or
     * any other length leaves the inflated layout's texts unchanged.
     */
    private void bindTexts(TipsCardUtil.TipsCardInfo info) {
        String[] texts = TipsCardHelper.getTexts(info.id, info.subType);
        if (texts != null && texts.length == 3) {
            titleView.setText(texts[0]);
            summaryView.setText(texts[1]);
            actionView.setText(texts[2]);
        }
    }

    /**
     * Looks up the card's child views, fills them from the tip and tags both the card area and the
     * dismiss area with the tip so onClick can recover it. The view fields end up pointing at the
     * most recently bound card.
     */
    private void bindCardView(TipsCardUtil.TipsCardInfo info, View layout) {
        cardLayout = (RectClickRelativeLayout) layout.findViewById(R.id.fn);
        iconView = (ImageView) layout.findViewById(R.id.rr);
        titleView = (TextView) layout.findViewById(R.id.q7);
        summaryView = (TextView) layout.findViewById(R.id.ps);
        actionView = (TextView) layout.findViewById(R.id.pp);
        dismissLayout = (RelativeLayout) layout.findViewById(R.id.gl);

        bindTexts(info);
        setIconBitmap(iconView, info.icon);
        // A text color of 0 means the tip has none, so the color read from resources in setData is
        // used instead.
        if (info.textColor != 0) {
            actionView.setTextColor(info.textColor);
        } else {
            actionView.setTextColor(defaultTextColor);
        }
        actionView.setTypeface(Typeface.DEFAULT_BOLD);
        cardLayout.setTag(info);
        cardLayout.setOnClickListener(this);
        dismissLayout.setTag(info);
        dismissLayout.setOnClickListener(this);
    }

    /**
     * Acts only while the tip is still listed, so a second call for the same tip does nothing. The
     * database delete is optional so that a first dismissal can drop the view while keeping the
     * stored tip.
     */
    private void removeCard(boolean deleteFromDB, TipsCardUtil.TipsCardInfo info) {
        int index = indexOfCard(info.id);
        if (index != -1) {
            if (deleteFromDB) {
                DataManager.getInstance().getTipsDao().deleteTips(info.id);
            }
            View card = container.getChildAt(index);
            container.removeView(card);
            tipsList.remove(index);
        }
    }

    RectClickRelativeLayout cardLayout;
    private ImageView iconView;
    private TextView titleView;
    private TextView summaryView;
    private TextView actionView;
    private RelativeLayout dismissLayout;

    @Override
    public void onClick(View v) {
        TipsCardUtil.TipsCardInfo info = (TipsCardUtil.TipsCardInfo)v.getTag();
        SettingsModel settings = SettingsModel.getInstance();

        // Dispatch is by view id: the card area counts as a tap on the tip and the dismiss area as
        // a dismissal. Both branches end with a report carrying a different byte code.
        switch (v.getId()) {
            case R.id.fn:
                // A tap marks cards dismissed and deletes the tip before handing its action to the
                // delegate.
                settings.setCardDismissed(true);
                removeCard(true, info);
                if (delegate != null) {
                    delegate.onTipClick(info.action);
                }
                CardReport.reportCard(TipsCardResourceMap.resolveCardFlag(info.id, info.subType), (byte) 2);
                break;
            case R.id.gl:
                // Hiding the dismiss area and making the card area unclickable keeps a second tap
                // from running either branch again for the same card. When indexOfCard returns -1,
                // getChildAt returns null, which the check below handles.
                v.setVisibility(GONE);
                View tappedCard = container.getChildAt(indexOfCard(info.id));
                if (tappedCard != null) {
                    tappedCard.findViewById(R.id.fn).setClickable(false);
                }
                settings.addCardDismissCount(1);
                // Once the dismiss count reaches 2, a dismissal hides cards for good and deletes the
                // tip. Before that, only the view is removed and the time is recorded.
                if (settings.getCardDismissCount() >= 2) {
                    settings.setCardDismissed(true);
                    removeCard(true, info);
                } else {
                    settings.setLastCardTime(System.currentTimeMillis());
                    removeCard(false, info);
                }
                CardReport.reportCard(TipsCardResourceMap.resolveCardFlag(info.id, info.subType), (byte) 3);
                break;
        }
    }

    /**
     * In landscape the width handed to the superclass is cut to 70% while the mode bits are kept,
     * so an exact width of 1000 px is measured as 700 px; portrait passes both specs through
     * unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Configuration config = context.getResources().getConfiguration();

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            widthMeasureSpec = (int) (width * 0.7f) | MeasureSpec.getMode(widthMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Does nothing when cardData or container is null, or when the tip list is null or ends up
     * empty. In those cases the container's existing children stay as they are and delegate is not
     * replaced.
     */
    public void setData(HomeViewDelegate delegate, HomeCardData cardData, InterceptLinearLayout container) {
        if (cardData == null || container == null) {
            return;
        }

        defaultTextColor = context.getResources().getColor(R.color.ji);
        this.container = container;
        this.tipsList = cardData.getTipsList();

        if (tipsList == null) {
            return;
        }

        // When tips are turned off, the entry with id 1 is removed from the list returned by
        // cardData before any card is built.
        if (!TipsCardUtil.isTipsEnabled()) {
            int index = indexOfCard(1);
            if (index != -1) {
                tipsList.remove(index);
            }
        }

        if (tipsList.size() == 0) {
            return;
        }

        this.delegate = delegate;
        // Children are cleared before adding so that card indices start at 0 and line up with
        // tipsList.
        container.removeAllViews();
        for (TipsCardUtil.TipsCardInfo tipsCardInfo : tipsList) {
            LayoutInflater inflater = BrowserActivity.getInstance().getLayoutInflater();
            View layout = inflater.inflate(R.layout.cl, null);
            bindCardView(tipsCardInfo, layout);
            container.addView(layout);
        }
    }
}
