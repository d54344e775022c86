/*
 * Hosts two swipeable pages, a RecommendView and a QuickSiteAddView, inside a FragmentLayout, with
 * a strip of equal-width tabs and a sliding indicator, and sends a chosen site's url and title to
 * the browser's MainController as an Intent. FragmentLayout drives the view through the
 * FragmentListener callbacks: page changes move the indicator, update the shared title, and pass
 * numeric status codes to pages that implement FragmentStatus. Tabs are built only after the first
 * layout, when the strip width is known. The controller sits in a static field shared by all
 * instances and by the static sendSiteResult, and is set by setUp or lazily by saveSite.
 */
package com.drarivik.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.MainController;
import com.drarivik.browser.content.widget.util.UrlUtils;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.UrlPatterns;
import com.telbenex.cc.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuickSiteSelfDefineView extends ToolkitContentView implements FragmentLayout.FragmentListener {

    /**
     * Intent extra key for the home position a site is written to; getEditPos reads it and every
     * result Intent carries it.
     */
    public static String EXTRA_EDIT_POS = "edit_pos";
    /**
     * Static so the static sendSiteResult can reach it; it stays null until setUp or saveSite
     * finds a running BrowserActivity with a controller.
     */
    private static MainController mainController;
    private static int editPosition = -1; // 编辑网址

    /**
     * False until the first onLayout; while it is false, onFragmentAdded skips tab creation
     * because the strip has no width yet.
     */
    private boolean m_bIsLayout = false;
    /**
     * Width in pixels of one tab, set by computeTabWidth together with the indicator offset that
     * centres the indicator inside a tab.
     */
    private int m_nTabWidth = 0;

    private int m_nIndicatorOffset = 0;

    private FrameLayout countContainer;

    private LinearLayout tabStrip;

    private ImageView indicatorView;

    private FragmentLayout fragmentLayout;

    protected TextView titleView;

    protected ImageView titleIcon;

    /**
     * tab点击事件
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tab carries its page index under R.id.id_start_id, set in addTab; a click on a
            // view without that tag throws.
            Integer pos = (Integer) v.getTag(R.id.id_start_id);
            if (pos == null) {
                throw new RuntimeException("no Set postion");
            }
            fragmentLayout.animateToFragment(pos);
        }
    };

    public QuickSiteSelfDefineView(Context context) {
        super(context);
    }

    public QuickSiteSelfDefineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickSiteSelfDefineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Set before refreshTabs so later onFragmentAdded calls create tabs directly; refreshTabs
        // runs on every layout pass, adds any missing tabs and re-sends the resume status.
        m_bIsLayout = true;
        refreshTabs();
    }

    @Override
    public void setTitle(Activity activity) {
        // titleView must be found here before the first layout, because setIndicator writes the
        // current page's title into it.
        View view = activity.findViewById(R.id.p7);
        titleView = (TextView) view.findViewById(R.id.rx);
        titleIcon = (ImageView) view.findViewById(R.id.q);
    }

    @Override
    public void setUp() {
        if (BrowserActivity.getInstance() != null) {
            mainController = BrowserActivity.getInstance().getController();
        }

        countContainer = (FrameLayout) findViewById(R.id.yz);
        tabStrip = (LinearLayout) findViewById(R.id.z1);
        indicatorView = (ImageView) findViewById(R.id.yy);

        fragmentLayout = (FragmentLayout) findViewById(R.id.yx);
        fragmentLayout.setFragmentListener(this);
        // The order of the two addView calls fixes the page and tab order, index 0 and index 1.
        fragmentLayout.addView(new RecommendView(getContext()));
        fragmentLayout.addView(new QuickSiteAddView(getContext()));

        countContainer.setVisibility(View.VISIBLE);

        Intent intent = ((Activity) getContext()).getIntent();
        // The opening page comes from the launching intent's tab_index extra and defaults to the
        // first page.
        int intentTabIndex = intent.getIntExtra("tab_index", 0);
        fragmentLayout.animateToFragment(intentTabIndex);
    }

    @Override
    public void onResume() {
        // Sends status 1 to the visible page; onPause sends 4, and onRemoved reuses onPause, so a
        // removed view gets the same code.
        int pos = fragmentLayout.getCurrentIndex();
        setFragmentStatus(pos, 1);
    }

    @Override
    public void onPause() {
        int pos = fragmentLayout.getCurrentIndex();
        setFragmentStatus(pos, 4);
    }

    @Override
    public void onRemoved() {
        this.onPause();
    }

    /**
     * 设置指定位置fragment 的状态
     */
    private void setFragmentStatus(int position, int status) {
        // A page that does not implement FragmentStatus gets no status, and so does a null result.
        View view = fragmentLayout.getFragment(position);
        if (view instanceof FragmentStatus) {
            ((FragmentStatus) view).onStatusChanged(status);
        }
    }

    /**
     * 当fragment页面发生变化
     */
    @Override
    public void onPageChanged(int oldPosition, int newPosition) {
        setIndicator(newPosition);
        // The indicator and title move first; then the old page gets status 3 and the new page
        // status 1.
        setFragmentStatus(oldPosition, 3);
        setFragmentStatus(newPosition, 1);
    }

    /**
     * fragment 页面滑动时
     */
    @Override
    public void onPageScrolled(int fromPosition, int toPosition, float fromPercent) {
        // Interpolates between the two tabs. With 200px tabs and an 80px offset, a scroll from 0
        // to 1 at 0.25 gives 80 + 200 * 0.25 = 130px. Both pages get status 2 while the scroll
        // lasts.
        float offsetX = m_nIndicatorOffset
                + m_nTabWidth * (fromPosition + (toPosition - fromPosition) * fromPercent);
        indicatorView.setTranslationX(offsetX);
        setFragmentStatus(fromPosition, 2);
        setFragmentStatus(toPosition, 2);
    }

    /**
     * fragment 界面被添加
     */
    @Override
    public void onFragmentAdded(View fragment) {
        if (m_bIsLayout) {
            // Assumes the new page was appended, so its tab goes at the last index; widths are
            // recomputed because each tab now gets a smaller share.
            addTab(fragmentLayout.getFragmentCount() - 1);
            computeTabWidth();
            setIndicator(fragmentLayout.getCurrentIndex());
        }
    }

    // 获取添加位置
    static int getEditPos(Context context) {
        int editPos = 0;
        // The intent extra is read first with default 0, then overridden from the extras bundle
        // when one exists; Bundle.getInt also yields 0 for a missing key, so an absent extra gives
        // 0 either way.
        editPos = ((Activity) context).getIntent().getIntExtra(EXTRA_EDIT_POS, 0);
        Bundle bundle = ((Activity) context).getIntent().getExtras();
        if(null != bundle) {
            editPos = bundle.getInt(EXTRA_EDIT_POS);
        }
        return editPos;
    }

    /**
     * 将获取到的url和title通知浏览器
     */
    static boolean sendSiteResult(Activity activity, String url, String title) {
        boolean success = false;
        // Without a controller nothing is sent, no toast is shown, and the caller gets false.
        if (mainController != null) {
            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            // Unlike saveSite, the position comes from the launching intent rather than the
            // current home count.
            intent.putExtra(EXTRA_EDIT_POS, getEditPos(activity));
            mainController.dispatchIntent(intent);
            Toast.makeText(KApplication.getInstance(), R.string.qf, Toast.LENGTH_SHORT).show();
            success = true;
        }
        return success;
    }

    /**
     * 刷新fragment标签
     */
    private void refreshTabs() {
        int fragmentCount = fragmentLayout.getFragmentCount();
        // Adds only the tabs missing from the end, from the current child count up to the page
        // count; widths are recomputed only when the counts differed.
        if (tabStrip.getChildCount() != fragmentCount) {
            for (int i = tabStrip.getChildCount(); i < fragmentCount; i++) {
                addTab(i);
            }
            computeTabWidth();
        }
        setIndicator(fragmentLayout.getCurrentIndex());
        onResume();
    }

    /**
     * 设置标签指示器位置
     */
    private void setIndicator(int position) {
        // Snaps the indicator to the start of the tab plus the centring offset. For example, tab 1
        // with 200px tabs and an 80px offset sits at 280px.
        indicatorView.setTranslationX(m_nIndicatorOffset + m_nTabWidth * position);
        bindTabTitle(titleView, fragmentLayout.getFragment(position));
    }

    /**
     * 计算fragment标签宽度
     */
    private void computeTabWidth() {
        // Needs at least one tab, since the strip width is divided by the child count. Example: a
        // 400px strip with 2 tabs gives 200px tabs, and a 40px indicator gives an offset of 100 -
        // 20 = 80px.
        m_nTabWidth = tabStrip.getWidth() / tabStrip.getChildCount();
        m_nIndicatorOffset = (m_nTabWidth / 2) - indicatorView.getWidth() / 2;
    }

    /**
     * 添加一个fragment标签
     */
    private void addTab(int pos) {
        // The position must name an existing page.
        if (pos >= fragmentLayout.getFragmentCount() || pos < 0) {
            throw new RuntimeException("no Count view");
        }

        if (fragmentLayout.getFragmentCount() > 1) {
            countContainer.setVisibility(View.VISIBLE);
        }

        View view = fragmentLayout.getFragment(pos);
        View convertView = inflate(getContext(), R.layout.d_, null);
        // Zero width with weight 1 gives every tab an equal share of the strip, which
        // computeTabWidth relies on when it divides the strip width by the tab count.
        convertView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        TextView textView = (TextView) convertView.findViewById(R.id.z0);
        bindTabTitle(textView, view);
        convertView.setTag(R.id.id_start_id, pos);
        convertView.setOnClickListener(this.tabClickListener);
        tabStrip.addView(convertView, pos);
    }

    /**
     * 将fragment视图的title设置到TextView
     */
    private void bindTabTitle(TextView convertView, View view) {
        // The pages answer their title under the key 2146435074, the id this tag had in the app.
        Object tag = view.getTag(2146435074);
        // Every page must carry a title tag. An Integer is used as a string resource id and a
        // String as literal text; anything else throws.
        if (tag == null) {
            throw new RuntimeException("no Count view");
        }
        if (tag instanceof Integer) {
            convertView.setText(((Integer) tag).intValue());
            // On API 17 and lower, a re-layout is requested after the text changes.
            if (BrowserUtils.getSdkVersion() <= Build.VERSION_CODES.JELLY_BEAN_MR1)
                convertView.requestLayout();
        } else if (tag instanceof String) {
            convertView.setText((String) tag);
            if (BrowserUtils.getSdkVersion() <= Build.VERSION_CODES.JELLY_BEAN_MR1)
                convertView.requestLayout();
        } else {
            throw new RuntimeException("no Title");
        }
    }

    public void showEditDialog(String content, String title) {
        editPosition = getEditPos(getContext());
        String addLabel = getContext().getString(R.string.qu);
        String cancelLabel = getContext().getString(R.string.ct);
        final SmartDialog dialog = new SmartDialog(getContext());
        dialog.setPresetText1(title);
        dialog.setPresetText2(content);

        // Button 0 is the add label and button 1 is cancel.
        dialog.setupDialogNoSubtitle(10, null, null, new String[] { addLabel, cancelLabel });
        dialog.setConfirmEditListener(new SmartDialog.ConfirmEditDialogListener() {

            @Override
            public void onConfirm(int which, EditText[] edits, TextView[] textviews,
                    View[] layouts) {
                // Only the add button is handled here; the dialog closes only when validateInput
                // returns true, so after a rejected entry it stays open with the error shown.
                if (which == 0) {
                    if (validateInput(edits, textviews, layouts)) {
                        dialog.closeDialog();
                    }
                } 
            }
        });
        dialog.showSafely();
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    final private boolean validateInput(EditText[] edits,
            TextView[] textViews, View[] layouts) {
        // Checks run in a fixed order and stop at the first failure, which shows a hint and marks
        // the field's row. The order is: empty name, name starting with an underscore, name
        // already a home favourite, empty url, url not url-like, url already on the home page.
        // Index 0 of each array is the name field and index 1 the url field.
        boolean toCloseDialog = false;

        // 取出输入的网址和名称
        String name = edits[0].getText().toString().trim();
        // The name is trimmed but the url is not, so a url of only spaces passes the empty check
        // and is judged by isUrlLike.
        String url = edits[1].getText().toString();

        // 动画
        Animation shake = AnimationUtils.loadAnimation(getContext(),
                R.anim.u);

        if (TextUtils.isEmpty(name)
                || TextUtils.getTrimmedLength(name) == 0) {
            textViews[0].setVisibility(View.VISIBLE);
            textViews[0].setText(getResources().getText(
                    R.string.q7));
            layouts[0].setBackgroundColor(ContextCompat.getColor(getContext(),
                    R.color.by));
            layouts[0].startAnimation(shake);
        } else {
            // Matches any name whose first character is an underscore, for example "_news".
            Pattern pattern = Pattern.compile("^_.*");
            Matcher matcher = pattern.matcher(name);
            if (matcher.matches()) {

                textViews[0].setText(getResources().getText(
                        R.string.qd));
                textViews[0].setVisibility(View.VISIBLE);
                layouts[0].setBackgroundColor(ContextCompat.getColor(getContext(),
                        R.color.by));
                layouts[0].startAnimation(shake);
            } else {
                BrowserEngine engine = BrowserEngine.getInstance();
                // With no BrowserEngine, both duplicate checks are skipped.
                if (engine != null
                        && engine.containsHomeFavorite(name)) {
                    // 名字重复
                    textViews[0].setText(getResources().getText(
                            R.string.qg));
                    textViews[0].setVisibility(View.VISIBLE);
                    layouts[0].setBackgroundColor(ContextCompat.getColor(
                            getContext(), R.color.by));
                    layouts[0].startAnimation(shake);
                } else {
                    if (TextUtils.isEmpty(url)) {
                        // 地址为空
                        textViews[1].setVisibility(View.VISIBLE);
                        textViews[1].setText(getResources().getText(
                                R.string.q9));
                        layouts[1].setBackgroundColor(ContextCompat
                                .getColor(getContext(), R.color.by));
                        layouts[1].startAnimation(shake);
                    } else if (isUrlLike(url)) {
                        // Only input that matches Patterns.WEB_URL is normalised by fixUrl;
                        // entries accepted through one of isUrlLike's scheme prefixes are kept as
                        // typed.
                        if (Patterns.WEB_URL.matcher(url.toLowerCase()
                                .trim()).matches()) {
                            url = UrlUtils.fixUrl(url);
                        }

                        // The duplicate check sees the url after fixUrl.
                        if (engine != null
                                && engine.containsHomeUrl(url)) {
                            // 地址重复
                            textViews[1].setText(getResources().getText(
                                    R.string.qh));
                            textViews[1].setVisibility(View.VISIBLE);
                            layouts[1].setBackgroundColor(ContextCompat
                                    .getColor(getContext(), R.color.by));
                            layouts[1].startAnimation(shake);
                        } else {
                            // The dialog is told to close once saveSite is reached, whatever
                            // saveSite returns.
                            toCloseDialog = true;
                            saveSite(url, name);
                        }
                    } else {
                        textViews[1].setText(getResources().getText(
                                R.string.qe));
                        textViews[1].setVisibility(View.VISIBLE);
                        layouts[1].setBackgroundColor(ContextCompat
                                .getColor(getContext(), R.color.by));
                        layouts[1].startAnimation(shake);
                    }

                }
            }
        }
        return toCloseDialog;
    }

    private boolean isUrlLike(String url) {
        // Scheme prefixes are checked on the lower-cased text without trimming; the two patterns
        // are matched against the trimmed, lower-cased text.
        return url.toLowerCase().startsWith("file://")
                || url.toLowerCase().startsWith("ftp://")
                || url.toLowerCase().startsWith("market://")
                || url.toLowerCase().startsWith("about:")
                || url.toLowerCase().startsWith("wtai://")
                || url.toLowerCase().startsWith("data://")
                || Patterns.WEB_URL.matcher(url.toLowerCase().trim())
                        .matches()
                || UrlPatterns.URL_PATTERN.matcher(url.toLowerCase().trim())
                        .matches();
    }

    public boolean saveSite(String url, String name) {
        boolean success = false;
        // Tries again to fetch the controller if setUp could not; returns false without a toast
        // when no activity or controller is available.
        if (mainController == null) {
            if (BrowserActivity.getInstance() != null
                    && BrowserActivity.getInstance().getController() != null) {
                mainController = BrowserActivity.getInstance().getController();
            } else {
                return false;
            }
        }
        if (BrowserEngine.getInstance() != null) {
            // The position sent is the current home count rather than getEditPos, and the toast is
            // shown before the Intent is dispatched.
            int index = BrowserEngine.getInstance().getHomeCount();
            Toast.makeText(getContext(), getResources().getString(R.string.qf),
                    Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.putExtra("title", name);
            intent.putExtra(EXTRA_EDIT_POS, index);
            mainController.dispatchIntent(intent);
            success = true;
        }
        return success;
    }
}
