/*
 * Builds a GDPR consent dialog on a custom layout in one of two modes, through two static
 * factories. Mode 1 fills a view pager with two pages built from the same page layout, binds a
 * circle page indicator, and reports each page selection. Mode 2 hides two sections of the layout
 * and shows a third. After creating the dialog, the caller sets up the action button and close
 * listener and then calls show. Every view reference comes from the dialog's root view, looked up
 * once by initViews.
 */
package com.drarivik.browser.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.report.GdprDialogReport;
import com.drarivik.browser.utils.ViewUtils;
import com.drarivik.browser.widget.tablayout.CirclePageIndicator;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.List;

public class GdprDialog {

    /**
     * Created in the constructor and never replaced, so it is non-null after construction.
     */
    protected CustomLayoutDialog dialog = null;
    private Context context;
    /**
     * Owned by the pager adapter, which reads this same list for its count and items.
     */
    private List<View> pages = new ArrayList<View>();

    private View rootView;
    private View headerView;
    private View bodyView;
    private View footerView;
    private View sideView;
    private View closeButton;
    private View actionButton;
    private TextView actionLabel;
    private GDPRViewPager viewPager;
    /**
     * 1 for the paged dialog and 2 for the compact dialog. It is set by the factory after the
     * constructor runs.
     */
    private int mode;

    private PagerAdapter pagerAdapter;

    private CirclePageIndicator pageIndicator;
    private TextView linkTextView;

    /**
     * Private, so dialogs are made only by the factories, which also set the mode and build the
     * mode-specific layout.
     */
    private GdprDialog(Context context) {
        this.context = context;
        dialog = new CustomLayoutDialog(this.context, R.layout.ba);
        initViews();
    }


    public static GdprDialog createPagedDialog(Context context) {
        GdprDialog dialog = new GdprDialog(context);
        dialog.mode = 1;
        dialog.setupPages();
        return dialog;
    }

    public static GdprDialog createCompactDialog(Context context) {
        GdprDialog dialog = new GdprDialog(context);
        dialog.mode = 2;
        dialog.setupCompactLayout();
        return dialog;
    }


    /**
     * If the dialog has no root view, every reference stays null and the dialog stays cancelable.
     * setupPages, setCloseListener and setCanceledOnTouchOutside dereference these fields without
     * checks.
     */
    private void initViews() {
        this.rootView = dialog.getView();
        if (rootView != null) {
            headerView = rootView.findViewById(R.id.px);
            bodyView = rootView.findViewById(R.id.ph);
            footerView = rootView.findViewById(R.id.pd);
            sideView = rootView.findViewById(R.id.a24);
            viewPager = ((GDPRViewPager) rootView.findViewById(R.id.tk));
            linkTextView = (TextView) rootView.findViewById(R.id.a0r);
            actionButton = rootView.findViewById(R.id.f0);
            actionLabel = (TextView) rootView.findViewById(R.id.a0p);
            closeButton = rootView.findViewById(R.id.et);

            // Back and outside taps cannot close the dialog, so the user must use the action or
            // close control.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    /**
     * setup paged mode
     */
    private void setupPages() {

        // Both pages inflate the same layout with a null parent. The pager adapter attaches them
        // when it instantiates each page.
        View page1 = LayoutInflater.from(this.context).inflate(R.layout.bb, null);
        View page2 = LayoutInflater.from(this.context).inflate(R.layout.bb, null);

        // page1
        ((TextView) page1.findViewById(R.id.a1f)).setText(R.string.ki);
        ((TextView) page1.findViewById(R.id.a0r)).setText(R.string.kg);

        // page2
        ((TextView) page2.findViewById(R.id.a1f)).setText(R.string.kb);
        ((TextView) page2.findViewById(R.id.a0r)).setText(R.string.ka);


        // set link text
        // page1
        TextView page1TextView = (TextView) page1.findViewById(R.id.a0r);
        // The same string is parsed as HTML and set again through setLinkText, so the plain text
        // set above is replaced with clickable, colored links.
        String text = this.context.getString(R.string.kg);
        Spannable span = (Spannable) Html.fromHtml(text);
        setLinkText(page1TextView, span);

        // page2
        TextView page2TextView = (TextView) page2.findViewById(R.id.a0r);
        text = this.context.getString(R.string.ka);
        span = (Spannable) Html.fromHtml(text);
        setLinkText(page2TextView, span);

        this.pages.add(page1);
        this.pages.add(page2);

        // The adapter shares the pages list, so its count is 2 here.
        this.pagerAdapter = new ViewListPagerAdapter(this.pages);
        this.viewPager.setAdapter(pagerAdapter);
        this.pageIndicator = (CirclePageIndicator) this.rootView.findViewById(R.id.a25);
        this.pageIndicator.setViewPager(viewPager);

        // The listener is registered on the indicator, which was bound to the pager just above.
        this.pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The first report argument is 1, or 3 once the stored GDPR enable count is above
                // zero. The second argument is always 4.
                byte result = 1;
                if (BrowserPrefs.getInstance(context).getPolicyGdprEnableCount() > 0) {
                    result = 3;
                }
                GdprDialogReport.report(result, (byte) 4);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * setup compact layout
     */
    private void setupCompactLayout() {
        // Compact mode only toggles visibility on the single root layout; no pager adapter or
        // indicator is set up.
        this.rootView.findViewById(R.id.pv).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.a0u).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.pj).setVisibility(View.VISIBLE);
    }

    public int getMode() {
        return mode;
    }

    public void setCancelable(boolean isCancelable) {
        if (dialog != null) {
            dialog.setCancelable(isCancelable);
        }
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.dialog.setCanceledOnTouchOutside(cancel);
    }

    public void setActionVisible(boolean isVisible) {
        if (actionButton != null) {
            actionButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * set action text
     *
     * @param actionTextId action text
     * @param listener     OnclickListener
     * @param styleId      style
     */
    public void setActionText(int actionTextId, View.OnClickListener listener, int styleId) {
        // An empty string leaves the action button untouched, hidden or with its earlier listener.
        String actionText = this.context.getResources().getString(actionTextId);
        if (!TextUtils.isEmpty(actionText)) {
            setActionButton(actionText, listener, styleId);
        }
    }

    /**
     * Makes the button visible and sets its listener, then sets the label text and style. Each
     * half is skipped if its view was not found.
     */
    public void setActionButton(String actionText, View.OnClickListener listener, int styleId) {
        if (actionButton != null) {
            setActionVisible(true);
            actionButton.setOnClickListener(listener);
        }
        if (actionLabel != null) {
            actionLabel.setText(actionText);
            applyTextStyle(actionLabel, styleId);
        }
    }

    /**
     * set the text style
     *
     * @param tv      textview
     * @param styleId style
     */
    private void applyTextStyle(TextView tv, int styleId) {
        if (tv != null) {
            // Colors are read through the application context. Styles 1, 2 and 5 are bold, while
            // 3, 4 and any other value are not. Unknown ids fall back to the same look as style 4.
            Context context = tv.getContext().getApplicationContext();
            switch (styleId) {
                case 1:
                	tv.setTextColor(context.getResources().getColor(R.color.eb));
                    tv.getPaint().setFakeBoldText(true);
                    break;
                case 2:
                	tv.setTextColor(context.getResources().getColor(R.color.ed));
                    tv.getPaint().setFakeBoldText(true);
                    break;
                case 3:
                    tv.setTextColor(context.getResources().getColor(R.color.ee));
                    tv.getPaint().setFakeBoldText(false);
                    break;
                case 4:
                    tv.setTextColor(context.getResources().getColor(R.color.ec));
                    tv.getPaint().setFakeBoldText(false);
                    break;
                case 5:
                	tv.setTextColor(context.getResources().getColor(R.color.bp));
                    tv.getPaint().setFakeBoldText(true);
                    break;
                default:
                	tv.setTextColor(context.getResources().getColor(R.color.ec));
                    tv.getPaint().setFakeBoldText(false);
            }
        }
    }

    /**
     * closeButton is null when the layout had no root view.
     */
    public void setCloseListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }


    public void show() {
        if (dialog != null) {
            // A finishing Activity makes show a no-op. Any other context, or a live Activity,
            // shows the dialog centered.
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return;
                } else {
                    dialog.showAt(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0, 20);
                }
            } else {
                dialog.showAt(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0, 20);
            }
        }
    }

    public boolean isShowing() {
        return dialog == null ? false : dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public View getViewPager() {
        return viewPager;
    }

    /**
     * LinkMovementMethod makes the link spans respond to taps. Links use the same color as action
     * style 5.
     */
    private static void setLinkText(TextView tv, Spannable span) {
        tv.setText(span);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        ViewUtils.applyLinkColor(tv, tv.getContext().getResources().getColor(R.color.bp));
    }


    /**
     * Serves a fixed list of prebuilt views. instantiateItem returns the view itself as the page
     * key, which is why isViewFromObject compares by identity.
     */
    private class ViewListPagerAdapter extends PagerAdapter {
        List<View> views;

        ViewListPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return this.views.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public @NonNull
        Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = this.views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view by position from the same list; the view is kept for reuse when the
            // page comes back.
            container.removeView(views.get(position));
        }
    }

}
