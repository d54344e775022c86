/*
 * Runs the ad-block settings screen as three layouts swapped with setContentView: a main page with
 * the master switch, the sub-option switch and counters; a list of DomainRule records from
 * AdBlockDatabase; and a list of hosts from PBAdBlocker.getWhiteHosts. The layoutMode field
 * records which one is showing, so onConfigurationChanged rebuilds the same layout and
 * onBackPressed returns to the main page. Every show method inflates the layout, adds the
 * night-mode overlay, and then runs its init method to rebind the view fields. The two inner
 * adapters write directly to the activity's views, so those views must be looked up before the
 * adapters are built. Settings and counters live in the SettingsModel singleton, and most user
 * actions also send an AdblockReport event.
 */
package com.drarivik.browser;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.android.app.CustomActivity;
import com.drarivik.browser.home.view.HomeViewMenu;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.AdblockReport;
import com.drarivik.browser.report.SettingReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.ui.smart.widget.SmartListDialog;
import com.drarivik.browser.ui.smart.widget.SmartPopRootMenu;
import com.drarivik.browser.ui.widget.ToastUtils;
import com.drarivik.browser.view.impl.KActivitySpinner;
import com.drarivik.browser.view.impl.KCheckBox;
import com.drarivik.browser.view.impl.KSwitchButton;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ks.cm.antivirus.privatebrowsing.adblock.PBAdBlocker;
import ks.cm.antivirus.privatebrowsing.customadblock.AdBlockDatabase;
import ks.cm.antivirus.privatebrowsing.customadblock.DomainRule;

/**
 * One click listener and one check listener serve every layout. onClick and onCheckChanged tell
 * the source apart by view id, so ids from the main, record and host layouts all pass through the
 * same switch statements.
 */
public class ADBlockActivity extends CustomActivity implements View.OnClickListener,
        KSwitchButton.OnKCheckBoxOnCheckListener {
    
    /**
     * Set in onCreate only when BrowserActivity has an instance with a controller. Otherwise it
     * stays null, the host list starts empty, and host removals do nothing.
     */
    private PBAdBlocker adBlocker;
    
    // layout modes: 0 - main, 1 - record, 2 - blocked
    private int layoutMode;
    /**
     * Master switch. initMainViews sets it from isAdblockOpen, and the confirm dialog's dismiss
     * listener sets it back to the stored value.
     */
    private KCheckBox adBlockSwitch;
    /**
     * Sub-option switch, stored as isAdblockWidgetBubbleOpen. It is forced off and made
     * unclickable whenever the master switch is off.
     */
    private KCheckBox subOptionSwitch;
    /**
     * Opens the record layout when clicked.
     */
    private KActivitySpinner listSpinner;
    /**
     * Opens the host list layout when clicked.
     */
    private KActivitySpinner manageSpinner;
    /**
     * Built the first time the more button is clicked, then reused on later clicks.
     */
    private HomeViewMenu moreMenu;
    /**
     * These view fields are looked up again after each setContentView. Fields from a layout that
     * is no longer showing still point at detached views.
     */
    private RelativeLayout contentContainer;
    private RelativeLayout switchRowContainer;
    private LinearLayout backLayout;
    private LinearLayout moreLayout;

    /**
     * The five counter views are filled by refreshCounts and reset to "0" by confirmClearData.
     */
    private TextView blockedCountText;
    private TextView filteredPagesText;
    private TextView savedDataText;
    private TextView reducedTimeText;
    private TextView todayCountText;
    
    private RelativeLayout topBar;
    private RelativeLayout emptyRecordView;

    private ListView recordList;
    private AdRecordAdapter recordAdapter;
    
    private TextView clearRecordsButton;
    
    /**
     * Only has meaning on the host layout. showBlockedLayout resets it to false, and
     * refreshEditState forces it off when the list is empty. BlockedUrlAdapter.getView reads it to
     * show either checkboxes or delete icons.
     */
    private boolean editMode = false;
    private TextView backButton;
    private ImageView cancelEditIcon;
    private TextView selectAllButton;
    private ImageView editIcon;
    /**
     * Bottom action bar shown only in edit mode. Its button removes every selected host after
     * confirmation.
     */
    private SmartPopRootMenu rootMenu;
    private ListView blockedList;
    private RelativeLayout emptyBlockedView;
    private BlockedUrlAdapter blockedAdapter;
    
    /**
     * Key of an int intent extra. A value of 1 or 2 picks which report onCreate sends, and a value
     * of 1 also adds a settings-category report when leaving.
     */
    public static String SOURCE_EXTRA = "adblockactivity_src";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.n, R.anim.m);
        showMainLayout();
        // A missing extra defaults to 0, and then no entry report is sent.
        int source = getIntent().getIntExtra(SOURCE_EXTRA, 0);
        if (source == 1) {
            AdblockReport.reportAdblock(AdblockReport.typeFour, 1, 0,0,"");
            SettingReport.reportSettingCategory(4);
        } else if (source == 2) {
            AdblockReport.reportAdblock(AdblockReport.typeFour, 2, 0,0,"");
        }
        
        MainController mainController = null;
        // getInstance is called twice. If there is no browser instance, the controller stays null
        // and so does adBlocker.
        if (null != BrowserActivity.getInstance()) {
            mainController = BrowserActivity.getInstance().getController();
        }
        
        if (mainController != null) {
            // getAdBlocker(1) is cast to PBAdBlocker because getWhiteHosts and removeWhiteHost are
            // called on that type.
            adBlocker = (PBAdBlocker) mainController.getAdBlocker(1);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
    }
    
    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch(layoutMode) {
        case 1: showRecordLayout(); break;
        case 2: showBlockedLayout(); break;
        default: showMainLayout();
        }
    }
    
    @Override
    public void onBackPressed() {
        // From the record or host layout, back returns to the main page instead of finishing. Only
        // the main page closes the activity with the exit animation and report.
        if (layoutMode == 1 || layoutMode == 2) {
            showMainLayout();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.l, R.anim.o);
            AdblockReport.reportAdblock(AdblockReport.typeTwelve, 0, 0,0,"");
            
            int source = getIntent().getIntExtra(SOURCE_EXTRA, 0);
            if (source == 1) {
                SettingReport.reportSettingCategory(100);
            }
        }
    }
    
    /**
     * Sets layoutMode to 0 and binds the main page's views. Both switches take their checked state
     * from SettingsModel, so the page always opens showing the stored settings.
     */
    private void initMainViews() {
        layoutMode = 0;
        this.switchRowContainer = (RelativeLayout) findViewById(R.id.an);
        this.blockedCountText = (TextView) findViewById(R.id.b6);
        this.filteredPagesText = (TextView) findViewById(R.id.b5);
        this.savedDataText = (TextView) findViewById(R.id.am);
        this.reducedTimeText = (TextView) findViewById(R.id.b3);
        this.todayCountText = (TextView) findViewById(R.id.aw);
        switchRowContainer = (RelativeLayout) findViewById(R.id.an);
        switchRowContainer.setVisibility(View.VISIBLE);

        contentContainer = (RelativeLayout) findViewById(R.id.b4);

        this.backLayout = (LinearLayout) findViewById(R.id.cw);
        this.backLayout.setOnClickListener(this);
        
        this.moreLayout = (LinearLayout) findViewById(R.id.aj);
        this.moreLayout.setOnClickListener(this);
        
        this.adBlockSwitch = (KCheckBox) findViewById(R.id.az);
        this.adBlockSwitch.setOnCheckListener(this);
        this.adBlockSwitch.setChecked(SettingsModel.getInstance().isAdblockOpen());
        
        this.subOptionSwitch = (KCheckBox) findViewById(R.id.ba);
        this.subOptionSwitch.setOnCheckListener(this);
        
        this.subOptionSwitch.setIsSummaryVisible(true);
        // The sub-option switch shows a fixed summary string below its title.
        String summary = getResources().getString(R.string.a7);
        this.subOptionSwitch.setSummary(summary);
        
        this.subOptionSwitch.setChecked(SettingsModel.getInstance().isAdblockWidgetBubbleOpen());
        
        this.listSpinner = (KActivitySpinner) findViewById(R.id.ap);
        this.listSpinner.setOnClickListener(this);
        
        this.manageSpinner = (KActivitySpinner) findViewById(R.id.b7);
        this.manageSpinner.setOnClickListener(this);
        this.manageSpinner.setSummary(getResources().getString(R.string.a6));
        this.manageSpinner.setIsSummaryVisible(true);
    }
    
    /**
     * Sets layoutMode to 1. emptyRecordView and clearRecordsButton must be found before the
     * adapter is built, because its constructor calls updateView, which uses them. The adapter is
     * only attached when there is at least one rule, so with no rules the list has no adapter and
     * only the empty view shows.
     */
    private void initRecordViews() {
        layoutMode = 1;
        
        topBar = (RelativeLayout) findViewById(R.id.at);
        topBar.setOnClickListener(this);
        
        emptyRecordView = (RelativeLayout) findViewById(R.id.ar);
        
        clearRecordsButton = (TextView) findViewById(R.id.ab);
        clearRecordsButton.setOnClickListener(this);
        
        recordList = (ListView) findViewById(R.id.aq);
        ArrayList<DomainRule> domainRules = AdBlockDatabase.getInstance().getAllRules();
        recordAdapter = new AdRecordAdapter(ADBlockActivity.this, domainRules);
        if (null != domainRules && domainRules.size() > 0) {
            recordList.setAdapter(recordAdapter);
        }
    }
    
    /**
     * Sets layoutMode to 2. emptyBlockedView and rootMenu must be bound before the adapter is
     * constructed, because its constructor calls updateEmptyAndMenu, which uses them.
     */
    private void initBlockedViews() {
        layoutMode = 2;
        
        backButton = (TextView) findViewById(R.id.zq);
        cancelEditIcon = (ImageView) findViewById(R.id.g7);
        selectAllButton = (TextView) findViewById(R.id.wy);
        editIcon = (ImageView) findViewById(R.id.jk);
        rootMenu = (SmartPopRootMenu) findViewById(R.id.w0);
        blockedList = (ListView) findViewById(R.id.b_);
        emptyBlockedView = (RelativeLayout) findViewById(R.id.b8);
        
        backButton.setOnClickListener(this);
        cancelEditIcon.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        
        // The default empty list keeps the adapter's list non-null when adBlocker is null, so
        // isAllSelected and getView can read it.
        List<String> whiteHosts = new ArrayList<String>();
        if (null != adBlocker) {
            whiteHosts = adBlocker.getWhiteHosts();
        }
        
        blockedAdapter = new BlockedUrlAdapter(ADBlockActivity.this, whiteHosts);
        blockedList.setAdapter(blockedAdapter);
        
        // Sets the header buttons and the label for leaving edit mode, then reloads the list.
        refreshEditState();
    }
    
    /**
     * The colors and clickability follow the master switch. In the off branch, the sub switch is
     * only unchecked on screen, not saved. Each counter at or above 9999 shows "9999+" without its
     * unit; below that it gets digit grouping. For example, a total of 1234 shows as "1,234".
     */
    private void refreshCounts() {
        SettingsModel model = SettingsModel.getInstance();
        if (this.adBlockSwitch.isChecked()) {
            moreLayout.setClickable(true);
            this.switchRowContainer.setBackgroundResource(R.color.a2);
            contentContainer.setBackgroundResource(R.color.a2);
        } else {
            this.subOptionSwitch.setChecked(false);
            
            this.subOptionSwitch.setClickable(false);
            
            moreLayout.setClickable(false);
            
            this.switchRowContainer.setBackgroundResource(R.color.a3);
            contentContainer.setBackgroundResource(R.color.a3);
        }
        
        
        if (model.getAdblockTodayChecked() >= 9999) {
            filteredPagesText.setText("9999+");
        } else {
            // The filtered-pages view shows getAdblockTodayChecked. The today view below shows
            // getAdblockFilteredPages.
            filteredPagesText.setText(formatCount(model.getAdblockTodayChecked()));
        }
        
        if (model.getAdblockTotal() >= 9999) {
            blockedCountText.setText("9999+");
        } else {
            blockedCountText.setText(formatCount(model.getAdblockTotal()));
        }
        
        if (model.getAdblockSavedData() >= 9999) {
            savedDataText.setText("9999+");
        } else {
            savedDataText.setText(formatCount(model.getAdblockSavedData()) + " " + getResources().getString(R.string.h));
        }
        
        // The stored reduced time is halved before both the cap check and the display. For
        // example, 5000 shows as "2500" plus the unit, and 20000 halves to 10000, which shows
        // "9999+".
        if (model.getAdblockReducedTime() / 2 >= 9999) {
            reducedTimeText.setText("9999+");
        } else {
            reducedTimeText.setText(formatCount(model.getAdblockReducedTime() / 2) + " " + getResources().getString(R.string.z));
        }
        
        if (model.getAdblockFilteredPages() >= 9999) {
            todayCountText.setText("9999+");
        } else {
            todayCountText.setText(formatCount(model.getAdblockFilteredPages()));
        }
    }
    
    /**
     * Adds a comma every three digits from the right. It reverses the digits, puts a comma after
     * each group of three that another digit follows, and reverses back. For example, 1234567
     * becomes "7654321", then "765,432,1", then "1,234,567". The lookahead means 999 gets no
     * comma.
     */
    private String formatCount(int count) {
        String num = Integer.toString(count);
        StringBuffer stringBuffer = new StringBuffer().append(num).reverse();
        String tempStr = Pattern.compile("(\\d{3}(?=\\d))").matcher(stringBuffer.toString()).replaceAll("$1,");
        stringBuffer = new StringBuffer().append(tempStr).reverse();
        return stringBuffer.toString();
    }
    
    /**
     * Handles clicks from all three layouts by view id. Ids that are not listed are ignored.
     */
    public void onClick(View v)
    {
        switch (v.getId()) {
        case R.id.cw: {
            // back layout
            finish();
            // The exit animation must come right after finish so it applies to this transition.
            overridePendingTransition(R.anim.l, R.anim.o);
            AdblockReport.reportAdblock(AdblockReport.typeTwelve, 0, 0,0,"");
            break;
        }
        
        case R.id.ap: {
            // list layout
            showRecordLayout();
            break;
        }
        
        // On the record layout, clicking the top bar goes back to the main page.
        case R.id.at: {
            // top bar of list layout
            showMainLayout();
            break;
        }
        
        case R.id.b7: {
            // blocked tabs
            AdblockReport.reportAdblock(AdblockReport.typeThirteen, 0, 0,0,"");
            showBlockedLayout();
            break;
        }
        
        case R.id.zq: {
            showMainLayout();
            break;
        }
        
        // Leaves edit mode. The selection is kept until the next time edit mode is entered, when
        // clearSelection empties it.
        case R.id.g7: {
            editMode = false;
            refreshEditState();
            break;
        }
        
        case R.id.jk: {
            editMode = true;
            // Clears any earlier selection so edit mode always starts with nothing checked.
            blockedAdapter.clearSelection();
            refreshEditState();
            break;
        }
        
        case R.id.wy: {
            // Toggles between select all and select none. An empty list counts as all selected, so
            // the first click on it just clears the selection.
            if (blockedAdapter.isAllSelected()) {
                blockedAdapter.clearSelection();
            } else {
                blockedAdapter.selectAll();
            }
            refreshSelectAllText();
            break;
        }
        
        case R.id.aj: {
            if (moreMenu == null) {
                moreMenu = new HomeViewMenu(v.getContext()).addItem(R.string.d7, 0, new HomeViewMenu.OnMenuItemClick() { 
                    public void onClick(int id) {
                        confirmClearData();
                        AdblockReport.reportAdblock(AdblockReport.typeNine, 0, 0,0,"");
                    }
                 });
            }
            moreMenu.showMenu(v);
            break;
        }
        
        case R.id.ab: {
            // The dialog only opens when at least one record is checked, which matches the clear
            // button's highlighted color.
            if (!recordAdapter.selectedRecords.isEmpty()) {
                showClearRecordsDialog();
            }
            break;
        }
        
        default: break;
        }
    }
    
    /**
     * An empty host list forces edit mode off. The back button and edit icon then swap with the
     * cancel icon and select-all button, and the edit icon is hidden while the list is empty. The
     * reload at the end fetches the hosts again and shows or hides the root menu for the new mode.
     */
    private void refreshEditState() {
        if (blockedAdapter.getCount() == 0) {
            editMode = false;
        }
        
        if (editMode) {
            backButton.setVisibility(View.GONE);
            cancelEditIcon.setVisibility(View.VISIBLE);
            editIcon.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            cancelEditIcon.setVisibility(View.GONE);
            editIcon.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.GONE);
            
            if (blockedAdapter.getCount() == 0) {
                editIcon.setVisibility(View.GONE);
            }
        }
        
        refreshSelectAllText();
        
        blockedAdapter.reload();
    }
    
    private void refreshSelectAllText() {
        // Uses string ru when every host is selected and string rt otherwise.
        selectAllButton.setText(getResources().getString(blockedAdapter.isAllSelected() ? R.string.ru : R.string.rt));
    }
    
    /**
     * Button 0 deletes the checked records from the database and refreshes the list. Button 1 only
     * closes the dialog.
     */
    private void showClearRecordsDialog() {
        String text = getResources().getString(R.string.q);
        String okText = getResources().getString(R.string.qn);
        String cancelText = getResources().getString(R.string.ro);
        
        SmartDialog smartDialog = new SmartDialog(ADBlockActivity.this);
        String[] btnName = new String[] {okText, cancelText};
        smartDialog.setupDialogNoSubtitle(1, text, null, btnName);
        smartDialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
            @Override
            public void onDialogClosed(int position, boolean[] isCheckSelected) {
                switch (position) {
                    case 0:
                        recordAdapter.deleteSelected();
                        break;
                        
                    case 1:
                        smartDialog.closeDialog();
                        break;
                }
            }
        });
        
        smartDialog.showSafely();
    }
    
    /**
     * Replaces the whole view tree. In night mode, a full-size overlay is added last to container
     * R.id.w so it draws over the content. refreshCounts must run after initMainViews because it
     * uses the views that init binds.
     */
    private void showMainLayout() {
        setContentView(R.layout.a);
        
        if (SettingsModel.getInstance().isNightMode()) {
            ViewGroup mainContainer = (ViewGroup) findViewById(R.id.w);
            View nightModeRect = new View(ADBlockActivity.this);
            nightModeRect.setBackgroundColor(getResources().getColor(R.color.ga));
            mainContainer.addView(nightModeRect, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        
        initMainViews();
        refreshCounts();
    }
    
    private void showRecordLayout() {
        setContentView(R.layout.g);
        
        // Same night-mode overlay as on the main page.
        if (SettingsModel.getInstance().isNightMode()) {
            ViewGroup mainContainer = (ViewGroup) findViewById(R.id.w);
            View nightModeRect = new View(ADBlockActivity.this);
            nightModeRect.setBackgroundColor(getResources().getColor(R.color.ga));
            mainContainer.addView(nightModeRect, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        
        initRecordViews();
    }
    
    private void showBlockedLayout() {
        // Reset before the layout is built so the new adapter's constructor hides the root menu
        // and getView shows delete icons.
        editMode = false;
        setContentView(R.layout.i);
        
        if (SettingsModel.getInstance().isNightMode()) {
            ViewGroup mainContainer = (ViewGroup) findViewById(R.id.w);
            View nightModeRect = new View(ADBlockActivity.this);
            nightModeRect.setBackgroundColor(getResources().getColor(R.color.ga));
            mainContainer.addView(nightModeRect, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        
        initBlockedViews();
        
        AdblockReport.reportAdblock(AdblockReport.typeFourteen, 0, 0,0,"");
    }
    
    
    /**
     * Lists DomainRule records from AdBlockDatabase and tracks which ones are checked. It updates
     * the activity's empty view and clear button as the data or selection changes.
     */
    class AdRecordAdapter extends BaseAdapter implements View.OnClickListener {
        private Context context;
        private ArrayList<DomainRule> records;
        
        /**
         * Membership uses contains and remove, so selection relies on DomainRule.equals.
         */
        private ArrayList<DomainRule> selectedRecords = new ArrayList<DomainRule>();
        
        public AdRecordAdapter(Context context, ArrayList<DomainRule> domainRules) {
            this.context = context;
            this.records = domainRules;
            updateView();
        }
        
        /**
         * Reads all rules from the database again, redraws the rows, and updates the empty view
         * and button.
         */
        public void reload() {
            this.records = AdBlockDatabase.getInstance().getAllRules();
            notifyDataSetChanged();
            updateView();
        }
        
        /**
         * The clear button is hidden when there are no records. It uses color a6 when nothing is
         * checked and color a7 when something is.
         */
        private void updateView() {
            emptyRecordView.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
            clearRecordsButton.setVisibility(getCount() == 0 ? View.GONE : View.VISIBLE);
            clearRecordsButton.setTextColor(this.context.getResources().getColor(selectedRecords.size() == 0 ? R.color.a6 : R.color.a7));
        }
        
        /**
         * Removes each checked rule by its domain, clears the selection, and reloads. If every
         * rule is removed, the reloaded list is empty and the empty view appears.
         */
        public void deleteSelected() {
            if (selectedRecords == null || selectedRecords.size() <= 0) {
                return;
            }
            for (DomainRule rule : selectedRecords) {
                AdBlockDatabase.getInstance().removeRule(rule.getDomain());
            }
            selectedRecords.clear();
            reload();
        }
        
        public int getCount() {
            // A null list from the database counts as an empty list.
            if (records == null) {
                return 0;
            }
            return records.size();
        }

        public Object getItem(int position)
        {
            return records.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Reuses rows through a holder stored in the row's tag. The checkbox's tag stores the
         * row's record so the click handler can find it. The checked state is set again from
         * selectedRecords on every bind, because a reused row may still show another record's
         * state.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            DomainRule record = records.get(position);
            CheckBoxHolder holder = null;
            if (convertView == null || convertView.getTag() == null) {
                holder = new CheckBoxHolder();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.h, null);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.z);
                holder.checkBox.setChecked(false);
                convertView.setTag(holder);
            } else {
                holder = (CheckBoxHolder) convertView.getTag();
            }
            
            // The adapter itself handles clicks on each row.
            convertView.setOnClickListener(this);
            
            TextView domainText = (TextView) convertView.findViewById(R.id.zi);
            TextView extraInfoText = (TextView) convertView.findViewById(R.id.zh);
            DomainRule oldRecord = (DomainRule) holder.checkBox.getTag();
            if(null == oldRecord || !oldRecord.equals(record)) {
                holder.checkBox.setTag(record);
            }
            holder.checkBox.setChecked(selectedRecords.contains(record));
            
            // The row's second line formats the rule's rule count and blocked count into string o.
            String extraInfo = String.format(context.getString(R.string.o), record.countRules(), record.getBlockedCount());
            domainText.setText(record.getDomain());
            extraInfoText.setText(extraInfo);
            
            // This check is repeated on every bind, though getView only runs when the list has
            // rows.
            emptyRecordView.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
            
            return convertView;
        }
        
        private class CheckBoxHolder {
            CheckBox checkBox;
        }
        
        /**
         * Acts only on a view with id R.id.os. It reads the holder from that view's tag, which
         * getView sets on each row. A click toggles that record in and out of the selection, and
         * then the clear button color is updated.
         */
        public void onClick(View v)
        {
            switch (v.getId()) {
            case R.id.os: {
                CheckBoxHolder holder = (CheckBoxHolder) v.getTag();
                DomainRule record = (DomainRule) holder.checkBox.getTag();
                if (record != null) {
                    if (selectedRecords.contains(record)) {
                        holder.checkBox.setChecked(false);
                        selectedRecords.remove(record);
                    } else {
                        holder.checkBox.setChecked(true);
                        selectedRecords.add(record);
                    }
                }

                updateView();
                
                break;
            }
            
            default: 
                break;
            }
        }

    }
    
    /**
     * apply AdBlock enabled / disabled mode
     */
    private void applyAdBlockEnabled(boolean enable) {
        // Saves the master setting first. Turning it off also turns off the sub-option, both on
        // screen and in settings, and makes the sub switch, list spinner and more button
        // unclickable. Turning it on always sets the sub-option on and saves it, whatever it was
        // before.
        SettingsModel model = SettingsModel.getInstance();
        model.setAdblockOpen(enable);
        
        if(!enable) {
            switchRowContainer.setBackgroundResource(R.color.a3);
            contentContainer.setBackgroundResource(R.color.a3);
            subOptionSwitch.setChecked(false);
            model.setAdblockWidgetBubbleOpen(false);
            subOptionSwitch.setClickable(false);
            listSpinner.setClickable(false);
            moreLayout.setClickable(false);
            
            AdblockReport.reportAdblock(AdblockReport.typeFive, 0, 0,0,"");
        } else {
            switchRowContainer.setBackgroundResource(R.color.a2);
            contentContainer.setBackgroundResource(R.color.a2);
            subOptionSwitch.setClickable(true);
            subOptionSwitch.setChecked(true);
            listSpinner.setClickable(true);
            model.setAdblockWidgetBubbleOpen(true);

            moreLayout.setClickable(true);
            
            AdblockReport.reportAdblock(AdblockReport.typeSix, 0, 0,0,"");
        }
    }
    
    /**
     * show dialog to confirm AdBlock disable 
     */
    private void confirmDisableAdBlock(final boolean enable) {
        
        String[] btnName = {getResources().getString(R.string.k), 
                getResources().getString(R.string.tp) };
        final SmartDialog smartDialog = new SmartDialog(ADBlockActivity.this);
        smartDialog.setupDialogNoSubtitle(1, getResources().getString(R.string.j), null, btnName);
        
        smartDialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
            
            @Override
            public void onDialogClosed(int position, boolean[] isCheckSelected) {
                if (position == 0) {
                    AdblockReport.reportAdblock(AdblockReport.typeFifteen, 0, 0,0, "");
                    applyAdBlockEnabled(enable);
                } 
            }
        });
        smartDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                
                adBlockSwitch.setChecked(SettingsModel.getInstance().isAdblockOpen());
                if(SettingsModel.getInstance().isAdblockOpen()) {
                    AdblockReport.reportAdblock(AdblockReport.typeSixteen, 0, 0,0, "");
                }
                
            }
        });
        smartDialog.showSafely();
    }

    @Override
    public void onCheckChanged(View checkBox, boolean isChecked) {
        SettingsModel model = SettingsModel.getInstance();
        switch (checkBox.getId()) {
        
        case R.id.az:
            if(!isChecked) {
                confirmDisableAdBlock(isChecked);
            } else {
                applyAdBlockEnabled(isChecked);
            }
            break;
            
        case R.id.ba: {
            model.setAdblockWidgetBubbleOpen(isChecked);
            
            if(isChecked) {
                AdblockReport.reportAdblock(AdblockReport.typeEight, 0, 0,0,"");
            } else {
                AdblockReport.reportAdblock(AdblockReport.typeSeven, 0, 0,0,"");
            }
            break;
        }
        
        default: break;
        
        }
    }
    
    /**
     * Button 0 reports the current total before removing the six counter preference keys. It then
     * shows "0" in every counter, without units, and shows a toast. Any other button only sends a
     * report.
     */
    private void confirmClearData() {
        String[] btnName = {getResources().getString(R.string.uu), 
                getResources().getString(R.string.tp) };
        
        SmartDialog smartDialog = new SmartDialog(ADBlockActivity.this);
        smartDialog.setupDialogNoSubtitle(1, getResources().getString(R.string.i), null, btnName);
        
        smartDialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
            
            @Override
            public void onDialogClosed(int position, boolean[] isCheckSelected) {
                if (position == 0) {
                    SettingsModel model = SettingsModel.getInstance();
                    
                    AdblockReport.reportAdblock(AdblockReport.typeTen, 0, model.getAdblockTotal(),0,"");
                    
                    model.removePref("adblock_total");
                    model.removePref("adblock_saved_data");
                    model.removePref("adblock_reduced_time");
                    model.removePref("adblock_filtered_pages");
                    model.removePref("adblock_today");
                    model.removePref("adblock_last_timestamp");
                    
                    ADBlockActivity.this.blockedCountText.setText("0");
                    ADBlockActivity.this.filteredPagesText.setText("0");
                    ADBlockActivity.this.savedDataText.setText("0");
                    ADBlockActivity.this.reducedTimeText.setText("0");
                    ADBlockActivity.this.todayCountText.setText("0");
                    ToastUtils.showShortToast(ADBlockActivity.this, R.string.f);
                } else {
                    AdblockReport.reportAdblock(AdblockReport.typeEleven, 0, 0,0,"");
                }
            }
        });
        
        smartDialog.showSafely();
    }

    
    //=============Blocked Activity===================//
    class BlockedUrlAdapter extends BaseAdapter implements View.OnClickListener {
        
        private Context context;
        /**
         * The hosts from adBlocker.getWhiteHosts, or the empty list from initBlockedViews. Each
         * reload replaces it, but only when adBlocker is set.
         */
        private List<String> urls;
        /**
         * Selection of host strings. It is compared by string equality and copied from urls by
         * selectAll.
         */
        private final List<String> selectedUrls = new ArrayList<String>();
        
        public BlockedUrlAdapter(Context context, List<String> urls) {
            this.context = context;
            this.urls = urls;
            updateEmptyAndMenu();
        }
        
        /**
         * Fetches the hosts again, redraws the rows, and shows or hides the empty view and root
         * menu.
         */
        public void reload() {
            if (null != adBlocker) {
                urls = adBlocker.getWhiteHosts();
            }
            notifyDataSetChanged();
            updateEmptyAndMenu();
        }
        
        /**
         * In edit mode, it labels the root menu and sets a listener that calls
         * confirmRemove(null), which means remove the selection. The button is enabled only when
         * at least one host is selected. Outside edit mode, the menu is hidden.
         */
        private void updateEmptyAndMenu() {
            ADBlockActivity.this.emptyBlockedView.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
            
            if (editMode) {
                ADBlockActivity.this.rootMenu.setRootMenuButtonText(R.string.rp);
                ADBlockActivity.this.rootMenu.setKRootMenuListener(new SmartPopRootMenu.KRootMenuListener() {
                    @Override
                    public void onRootMenuClick(int position) {
                        confirmRemove(null);
                    }
                });
                
                ADBlockActivity.this.rootMenu.setRootMenuButtonEnable(!selectedUrls.isEmpty());
                ADBlockActivity.this.rootMenu.setVisibility(View.VISIBLE);
                ADBlockActivity.this.rootMenu.show();
            } else {
                ADBlockActivity.this.rootMenu.hide();
            }
        }
        
        /**
         * Removes each selected host from adBlocker, then clears the selection. refreshEditState
         * reloads the list and leaves edit mode if no hosts remain.
         */
        public void removeSelected() {
            if (selectedUrls.size() > 0) {
                for(String url : selectedUrls) {
                    if (null != adBlocker) {
                        adBlocker.removeWhiteHost(url);
                    }
                }
                selectedUrls.clear();
                refreshEditState();
            }
        }
        
        /**
         * Removes a single host picked from its row menu, also drops it from the selection, and
         * refreshes the screen.
         */
        public void removeUrl(String url) {
            if (null != adBlocker) {
                adBlocker.removeWhiteHost(url);
            }
            selectedUrls.remove(url);
            refreshEditState();
        }
        
        /**
         * Replaces the selection with every listed host, then reloads so each checkbox shows as
         * checked.
         */
        public void selectAll() {
            selectedUrls.clear();
            selectedUrls.addAll(urls);
            reload();
        }
        
        public void clearSelection() {
            selectedUrls.clear();
            reload();
        }
        
        /**
         * Compares sizes only. For example, two empty lists give true.
         */
        public boolean isAllSelected() {
            return selectedUrls.size() == urls.size();
        }

        public int getCount() {
            return null == urls ? 0 : urls.size();
        }

        public Object getItem(int position) {
            return urls.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the same holder reuse as the record adapter. Edit mode shows the checkbox and hides
         * the delete icon; otherwise it is the reverse. Both views store the row's host in their
         * tag so the click handlers know which host was clicked.
         */
        public android.view.View getView(int position, 
                android.view.View convertView, 
                android.view.ViewGroup parent) 
        {
            String url = urls.get(position);
            ItemHolder holder = null;
            if (convertView == null || convertView.getTag() == null) {
                holder = new ItemHolder();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.j, null);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.oq);
                holder.checkBox.setChecked(false);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.ov);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            
            convertView.setOnClickListener(this);
            
            TextView urlText = (TextView) convertView.findViewById(R.id.ox);
            urlText.setText(url);
            
            holder.deleteIcon.setVisibility(editMode ? View.GONE : View.VISIBLE);
            holder.deleteIcon.setTag(url);
            holder.deleteIcon.setOnClickListener(this);
            
            holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            holder.checkBox.setTag(url);
            
            holder.checkBox.setChecked(selectedUrls.contains(url));
            
            ADBlockActivity.this.emptyBlockedView.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
            
            return convertView;
        }
        
        private class ItemHolder {
            CheckBox checkBox;
            ImageView deleteIcon;
        }

        /**
         * A row click with id R.id.os toggles that host only in edit mode, then updates the root
         * menu and the select-all label. A click on the R.id.ov delete icon opens the menu for the
         * host stored in the icon's tag.
         */
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.os: {
                // toggles selection of the clicked row in edit mode
                if (editMode) {
                    ItemHolder holder = (ItemHolder) view.getTag();
                    CheckBox checkBox = holder.checkBox;
                    String url = (String)checkBox.getTag();
                    if (null != url) {
                        if (selectedUrls.contains(url)) {
                            checkBox.setChecked(false);
                            selectedUrls.remove(url);
                        } else {
                            checkBox.setChecked(true);
                            selectedUrls.add(url);
                        }
                    }
                    updateEmptyAndMenu();
                    refreshSelectAllText();
                }
                break;
            }
            
            case R.id.ov: {
                // delete icon
                String url = (String)view.getTag();
                showItemMenu(url);
                break;
            }

            default:
                break;
            }
        }
        
        /**
         * Shows a one-item list dialog whose only item is delete. The item's string id is read
         * from the clicked view's tag at key R.id.z3. The dialog is dismissed after any item is
         * clicked.
         */
        public void showItemMenu(final String url) {
            Integer[] menuItem = new Integer[]{R.string.g8};  // only delete url
            
            final SmartListDialog listDialog = new SmartListDialog(context);
            listDialog.setItems(menuItem, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    int resId = (Integer)view.getTag(R.id.z3);
                    switch (resId) {
                    case R.string.g8: {
                        // delete
                        confirmRemove(url);
                        break;
                    }
                    default: break;
                    }
                    listDialog.dismiss();
                }
            });
            listDialog.show();
        }
        
        /**
         * A null url means remove all selected hosts, which is the root-menu path. A non-null url
         * means remove only that host. Only button 0 removes anything.
         */
        public void confirmRemove(final String url) {
            String text = ADBlockActivity.this.getResources().getString(R.string.a4);
            
            SmartDialog smartDialog = new SmartDialog(ADBlockActivity.this);
            String ok = ADBlockActivity.this.getResources().getString(R.string.g8).toUpperCase();
            String cancel = ADBlockActivity.this.getResources().getString(R.string.ro);
            smartDialog.setupDialogNoSubtitle(1, text, null, new String[] { ok, cancel } );
            smartDialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
                @Override
                public void onDialogClosed(int position, boolean[] isCheckSelected) {
                    if (0 == position) {
                        if (null == url) {
                            blockedAdapter.removeSelected();
                        } else {
                            blockedAdapter.removeUrl(url);
                        }
                    }
                }
            });
            smartDialog.showSafely();
        }

    }
}
