/*
 * Shows one folder of bookmarks and runs the browse, multi-select edit, drag reorder, move,
 * delete, import and backup flows for it. A BookmarkManager holds the folder being shown (its
 * primary item) and that folder's children. Requests go to the manager, and their results come
 * back through actionListener, which updates the model and calls refreshBookmarks to push the
 * items into the adapter and update the activity's title bar. onResume registers that listener and
 * a banner callback, and onPause removes both. Flows that open another page first strip the title
 * bar and pause, then swap the activity's content view with a new Intent, which onBackNavigate
 * reads on return.
 */
package com.drarivik.toolkit;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.cmadsdk.ads.INativeAd;
import com.common.env.storage.AppEnv;
import com.drarivik.android.app.CustomActivity;
import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.env.BuildFlags;
import com.drarivik.browser.model.IBookmark;
import com.drarivik.browser.model.IBookmark.Bookmark;
import com.drarivik.browser.model.IBookmark.BookmarkActionAdapter;
import com.drarivik.browser.model.IBookmark.IBookmarkActionListener;
import com.drarivik.browser.model.impl.BookmarkManager;
import com.drarivik.browser.report.BookmarksWindowReport;
import com.drarivik.browser.report.PermissionReport;
import com.drarivik.browser.report.WindowGuideReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.tabswitch.MultiWindowController;
import com.drarivik.browser.ui.animation.NotificationBanner;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.ui.smart.widget.SmartListDialog;
import com.drarivik.browser.ui.widget.ToastUtils;
import com.drarivik.browser.ui.widget.drag.DragSortListView;
import com.drarivik.browser.utils.AppLauncher;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.ScreenUtils2;
import com.drarivik.browser.view.impl.KTitle;
import com.drarivik.browser.view.impl.PopupEditFoot;
import com.drarivik.browser.view.impl.PopupEditTitle;
import com.drarivik.browser.view.impl.ShareHelper;
import com.drarivik.toolkit.model.AdViewBinder;
import com.drarivik.toolkit.model.BottomBannerAdManager;
import com.telbenex.cc.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles clicks from the title bar and the import button, and receives callbacks from both the
 * edit footer and the edit title bar. The list adapter is built with this view, and drag drops and
 * item clicks are routed through that adapter.
 */
public class BookmarkView extends ToolkitContentView implements View.OnClickListener, PopupEditFoot.OnEditChangeListener, PopupEditTitle.OnEditChangeListener {
    /**
     * Null until the first onResume creates it. Later resumes reuse the same instance, so the
     * folder being shown survives a pause.
     */
    BookmarkManager bookmarkModel;
    /**
     * True while multi-select edit mode is on. Besides setEditMode, it is cleared just before a
     * bulk delete or move so that the refresh that follows reaches exitEditMode in setTitleState
     * and tears down the edit UI.
     */
    protected boolean editing;
    private View importButton;
    private TextView hintView;
    private PopupEditTitle editTitleBar;
    private PopupEditFoot editFoot;
    private LinearLayout bottomLayout;
    private DragSortListView listView;
    private BookmarkListAdapter adapter;
    private NotificationBanner animationOverlay;
    /**
     * Set from the intent in onBackNavigate. onBookmarksImported later takes its extension:
     * "/dir/marks.html" gives "html". A path without a dot gives lastIndexOf -1, so the whole path
     * is used.
     */
    private String savedFilePath = null;
    /**
     * Field initializers run after the superclass constructor, so these package checks use the
     * mContext it leaves and are done once per view instance.
     */
    private boolean hasCmPackage = BrowserUtils.isPackageInstalled(mContext, BuildFlags.SYSTEM_BROWSER_PACKAGE);
    private boolean hasChromeInstalled = BrowserUtils.isPackageAvailable(mContext, "com.android.chrome");
    /**
     * Only finishWithResult changes this, setting it false so that handleBackPress stops consuming
     * back presses.
     */
    private boolean backEnabled = true;
    /**
     * Saved from the title view in enterTitleEditState and written back in restoreTitleState, so
     * the folder title survives a page swap.
     */
    String savedTitle = null;
    /**
     * Registered on the model only between onResume and onPause, so model results arrive only
     * while this view is active. Most callbacks treat a negative position as failure and keep the
     * list unchanged.
     */
    private IBookmarkActionListener actionListener = new BookmarkActionAdapter() {
        private AtomicBoolean notified = new AtomicBoolean(true);

        @Override
        public void onFolderLoaded(Bookmark parent, List<Bookmark> children) {
            bookmarkModel.setPrimaryItem(parent);
            bookmarkModel.setItems(children);
            refreshBookmarks();
        }

        @Override
        public void onBookmarkAdded(Bookmark folder, Bookmark bookmark, int position) {
            // Additions to any folder other than the one shown are ignored. A matching addition is
            // put at the top of the list instead of reloading the folder.
            if (folder.equals(bookmarkModel.getPrimaryItem()) && position >= 0) {
                bookmarkModel.addItemFirst(bookmark);
                refreshBookmarks();
            }
        }

        @Override
        public void onBookmarkRemoved(Bookmark item, int position) {
            if (position >= 0) {
                bookmarkModel.removeItem(item);
                refreshBookmarks();
                showMessage(R.string.bn);
            } else {
                showMessage(R.string.bk);
            }
        }

        @Override
        public void onBookmarksRemoved(List<Bookmark> items, int position) {
            // Result of the bulk delete started from showConfirmDialog. The progress dialog shown
            // there is dismissed on both outcomes.
            if (position >= 0) {
                bookmarkModel.removeItems(items);
                refreshBookmarks();
                showMessage(R.string.ch);
            } else {
                showMessage(R.string.cg);
            }
            dismissProgress();
        }

        @Override
        public void onChildrenAdded(Bookmark parent, List<Bookmark> items, int position) {
            // Result of insertBookmarks from the move flow. On success it reloads the current
            // folder instead of patching the list, so the refreshed items arrive through
            // onFolderLoaded.
            if (position >= 0) {
                bookmarkModel.loadFolder(bookmarkModel.getPrimaryItem());
                showMessage(R.string.ca);
            } else {
                showMessage(R.string.c_);
            }
            dismissProgress();
        }

        @Override
        public void onBookmarksImported(IBookmark.Bookmark node, IBookmark.Bookmark parent, IBookmark.BookmarkType bookmarkType, int position) {
            // The root is reloaded whatever the outcome, so the list returns to the root after any
            // import.
            bookmarkModel.loadFolder(getRootNode());
            String ext = null;
            int result;
            // Unlike the other callbacks, only a position above zero counts as success here, so
            // zero takes the failure branch. The extension is taken only on that branch, so a
            // successful import reports an empty string.
            if (position > 0) {
                showMessage(R.string.cd);
                result = 8;
            } else {
                if (savedFilePath != null) {
                    ext = savedFilePath.substring(savedFilePath.lastIndexOf(".") + 1);
                }
                showMessage(R.string.c0);
                result = 9;
            }
            // Only LOCAL imports, which are the file-based ones started from onBackNavigate, are
            // reported with a result code.
            if (bookmarkType == IBookmark.BookmarkType.LOCAL) BookmarksWindowReport.reportBookmarksWindow((byte) 5, (byte) 2, (byte) result, ext == null ? "" : ext);
            dismissProgress();
        }

        private void showMessage(int res) {
            Toast.makeText(getContext(), getResources().getString(res), Toast.LENGTH_SHORT).show();
        }


    };
    /**
     * Created lazily by showProgress and set back to null by dismissProgress, so each show after a
     * dismiss builds a new dialog.
     */
    Dialog progressDialog = null;

    public BookmarkView(Context context) {
        super(context);
    }

    public BookmarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookmarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTitle(Activity activity) {
        restoreTitleState();
    }

    @Override
    public void setUp() {
        initViews();
    }

    /**
     * Called before this view gives up the screen. It hides the right action and swaps its image,
     * and it detaches this view's click listeners from the edit and menu layouts so the next page
     * doesn't route clicks here. It also saves the title text. In edit mode it hides the footer
     * and edit title but leaves editing set, so restoreTitleState can show them again.
     */
    private void enterTitleEditState() {
        KTitle title = (KTitle) ((Activity) (getContext())).findViewById(R.id.p7);

        LinearLayout editButton = title.getActionEditLayout();
        LinearLayout menuButton = title.getActionRightLayout();

        ImageView actionRight = title.getActionRight();
        actionRight.setVisibility(View.GONE);
        LinearLayout.LayoutParams paramRight = new LinearLayout.LayoutParams(ScreenUtils2.dpToPx(40.0F), ScreenUtils2.dpToPx(50.0F));
        actionRight.setLayoutParams(paramRight);
        actionRight.setImageResource(R.drawable.j6);

        editButton.setOnClickListener(null);
        menuButton.setOnClickListener(null);

        ImageView actionEdit = title.getActionEdit();
        actionEdit.setLayoutParams(paramRight);
        actionEdit.setVisibility(View.GONE);
        savedTitle = title.getTitleLayoutView().getText().toString();

        if (editing) {
            editFoot.hide();
            if (editTitleBar != null) editTitleBar.hide();
        }
    }

    /**
     * Mirrors enterTitleEditState.
     */
    private void restoreTitleState() {
        KTitle title = (KTitle) ((Activity) (getContext())).findViewById(R.id.p7);
        LinearLayout editButton = title.getActionEditLayout();
        LinearLayout menuButton = title.getActionRightLayout();

        ImageView actionRight = title.getActionRight();
        actionRight.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams paramRight = new LinearLayout.LayoutParams(ScreenUtils2.dpToPx(40.0F), ScreenUtils2.dpToPx(50.0F));
        actionRight.setLayoutParams(paramRight);
        actionRight.setImageResource(R.drawable.iu);

        editButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        // onClick casts the clicked view's tag to a LinearLayout and passes it to
        // showBookmarkMenu, which does nothing when given null. Tagging the menu layout with
        // itself is what lets that menu open.
        menuButton.setTag(menuButton);
        if (savedTitle != null) title.getTitleLayoutView().setText(savedTitle);
        if (editing) {
            editFoot.show();
            if (editTitleBar != null) editTitleBar.show();
        }
    }

    private boolean isLegacyChrome() {
        //Android 6.0 以前版本
        if (hasChromeInstalled && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return false;
    }

    /**
     * The edit action is shown only when the folder has at least one item. The import button's
     * visibility is set in the first branch but overwritten right after by the root check, so it
     * shows only at the root. Inside a subfolder the activity title becomes the folder's title.
     * This is the point where edit mode ends once editing has been cleared.
     */
    private void setTitleState(List<IBookmark.Bookmark> bookmarks) {
        KTitle title = (KTitle) ((Activity) (getContext())).findViewById(R.id.p7);
        ImageView actionEdit = title.getActionEdit();
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ScreenUtils2.dpToPx(40.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        actionEdit.setLayoutParams(param);
        if (bookmarks != null && bookmarks.size() > 0) {
            importButton.setVisibility(View.VISIBLE);
            actionEdit.setVisibility(View.VISIBLE);
        } else {
            importButton.setVisibility(View.VISIBLE);
            actionEdit.setVisibility(View.GONE);
        }

        Bookmark item = bookmarkModel.getPrimaryItem();
        // Root is detected by equals against a newly built root node, not by identity.
        if (!isRoot(item)) {
            hintView.setText(R.string.c2);
            importButton.setVisibility(View.GONE);
            ((Activity) (getContext())).setTitle(item.title);
        } else {
            hintView.setText(R.string.by);
            importButton.setVisibility(View.VISIBLE);
            ((Activity) (getContext())).setTitle(R.string.n8);
        }
        if (!editing) {
            exitEditMode();
        }
    }

    /**
     * Must run, through setUp, before any refresh, because refreshBookmarks and setEditMode use
     * the adapter, list, footer and bottom layout found here. The adapter is both the list's click
     * and long-click listener and its drop listener.
     */
    private void initViews() {
        hintView = (TextView) findViewById(R.id.dq);
        importButton = (TextView) findViewById(R.id.dr);
        importButton.setOnClickListener(this);

        adapter = new BookmarkListAdapter(this);
        listView = (DragSortListView) findViewById(R.id.du);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.ds));
        listView.setOnItemClickListener(adapter);
        listView.setOnItemLongClickListener(adapter);
        listView.setDropListener(adapter);

        editFoot = (PopupEditFoot) findViewById(R.id.dz);
        editFoot.setOnEditChangeListener(this);
        bottomLayout = (LinearLayout) this.findViewById(R.id.ee);
    }


    /**
     * Model items reach the adapter only through this method, and each call also updates the title
     * state.
     */
    private void refreshBookmarks() {
        List<IBookmark.Bookmark> items = bookmarkModel.getItems();
        adapter.setBookmarks(items);
        setTitleState(items);
    }

    @Override
    public void onPause() {
        if (bookmarkModel != null) {
            bookmarkModel.removeListener(actionListener);
        }
        if (bottomLayout != null) {
            bottomLayout.setVisibility(GONE);
        }
        BottomBannerAdManager.getInstance().removeCallback("bookmark");
    }

    @Override
    public void onResume() {
        if (bookmarkModel == null) {
            bookmarkModel = new BookmarkManager();
            bookmarkModel.addListener(actionListener);
            bookmarkModel.setPrimaryItem(getRootNode());
            bookmarkModel.loadFolder(bookmarkModel.getPrimaryItem());
        } else {
            bookmarkModel.addListener(actionListener);
        }
        BottomBannerAdManager.getInstance().addCallback("bookmark", new BottomBannerAdManager.IBannerReadyCallback() {
            @Override
            public void onBannerReady(final INativeAd nativeAd) {
                // Banners that arrive during edit mode are dropped, because setEditMode hides the
                // bottom layout. Binding is posted to the UI thread, since the views must be
                // touched there.
                if (!editing)
                    ((Activity) (getContext())).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (nativeAd != null)
                                new AdViewBinder(mContext, (byte) 3).bindAd(bottomLayout, nativeAd);
                        }
                    });
            }
        });

        BottomBannerAdManager.getInstance().showBanner((byte) 3);

    }

    @Override
    public void onRemoved() {
        enterTitleEditState();
        dismissProgress();
        onPause();
    }

    @Override
    public boolean handleBackPress() {
        boolean ret = true;
        if (!backEnabled) return false;
        Bookmark curItem = bookmarkModel.getPrimaryItem();
        if (editing) {
            exitEditMode();
        } else if (curItem != null && curItem.parent != null) {
            bookmarkModel.loadFolder(curItem.parent);
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public void onBackNavigate() {
        onResume();
        restoreTitleState();
        setTitleState(bookmarkModel.getItems());
        Intent intent = ((Activity) getContext()).getIntent();
        int key_from = intent.getIntExtra("key_from", 0);
        // Value 2 is set by openImportPage. savedFilePath stays in the field, and
        // onBookmarksImported later reads its extension.
        if (key_from == 2) {
            savedFilePath = ((Activity) getContext()).getIntent().
                    getStringExtra("key_save_file_result");

            if (savedFilePath != null) {
                String locName = getResources().getString(R.string.c6);
                bookmarkModel.importBookmarks(savedFilePath, getRootNode(), createFolder(locName), IBookmark.BookmarkType.LOCAL, getContext());
                showProgress();
            }
        } else if (((Activity) mContext).getIntent().getBooleanExtra("bookmark_result", false)) {
            ((Activity) mContext).getIntent().putExtra("bookmark_result", false);
            int operator = ((Activity) getContext()).getIntent().getIntExtra("bookmark_operator", -1);
            // Operator 3 comes from onMove. The destination node is read from the store extra,
            // while the bookmarks to insert are taken from the adapter's current selection.
            // editing is cleared so the refresh ends edit mode. Any other operator except -1, such
            // as those set by openEditPage, just reloads the current folder.
            if (3 == operator) {
                Bookmark node = (Bookmark) bookmarkModel.getBookmarkStore().getExtra("bookmark_move_to_node");
                editing = false;
                bookmarkModel.insertBookmarks(node, adapter.getSelectedBookmarks());
                showProgress();
            } else if (-1 != operator) {
                bookmarkModel.loadFolder(bookmarkModel.getPrimaryItem());
            }
        }
    }

    @Override
    public void onClick(View v) {
        LinearLayout layout = (LinearLayout) v.getTag();
        HashMap<String, String> reportParams = new HashMap<String, String>();
        switch (v.getId()) {
            case R.id.s: {
                showBookmarkMenu(layout);
            }
            break;
            case R.id.m: {
                setEditMode(true);
                reportParams.put("action1", "2");
                reportParams.put("action2", "11");
                reportParams.put("action3", "0");
                reportParams.put("result", "0");
                ReportHelper.reportEvent("cmbrowser_setting", reportParams);
            }
            break;
            case R.id.dr: {
                showImportMenu(v);
            }
            break;
        }
    }


    private void showBookmarkMenu(View clickedView) {
        // A null view, meaning a click that came from an untagged view, opens nothing.
        if (clickedView != null) {
            BookmarksWindowReport.reportBookmarksWindow((byte) 1, (byte) 1, (byte) 0, "");
            Integer[] items = new Integer[]{R.string.c8, R.string.bz, R.string.c7};
            final SmartListDialog dialog = new SmartListDialog(getContext());
            // Captured when the menu opens. An empty list dims the dialog, and the backup entry
            // then returns early, skipping even the closing report.
            final boolean itemsPresent = adapter.getCount() > 0 ? true : false;
            dialog.setDimmed(itemsPresent ? false : true);
            dialog.setItems(items, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    dialog.dismiss();
                    byte action = 0;
                    // Entries are dispatched by the string resource stored in each row's tag, not
                    // by position, so reordering the array does not change behavior.
                    switch ((Integer) view.getTag(R.id.z3)) {
                        case R.string.c8: {
                            openEditPage(bookmarkModel.getPrimaryItem(), bookmarkModel.getPrimaryItem(), 1);
                            HashMap<String, String> reportParams = new HashMap<String, String>();
                            reportParams.put("action1", "2");
                            reportParams.put("action2", "13");
                            reportParams.put("action3", "0");
                            reportParams.put("result", "0");
                            ReportHelper.reportEvent("cmbrowser_setting", reportParams);
                            action = 1;
                        }
                        break;
                        case R.string.bz: {
                            showImportMenu(view);
                            action = 2;
                        }
                        break;
                        case R.string.c7: {
                            if (!itemsPresent) return;
                            action = 3;
                            // Backup writes to external storage, so it runs only after
                            // WRITE_EXTERNAL_STORAGE is granted, either already held or through
                            // the request callback.
                            if (!((CustomActivity) getContext()).hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                PermissionReport.setSource((byte) 5);
                                ((CustomActivity) getContext()).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new CustomActivity.PermissionGranLister() {
                                    @Override
                                    public void onPermissionResult(boolean result) {
                                        if (result) {
                                            backupBookmarks();
                                        } else {
                                            Toast.makeText(getContext(), R.string.s9, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            } else {
                                backupBookmarks();
                            }
                        }
                        break;
                    }
                    BookmarksWindowReport.reportBookmarksWindow((byte) 1, (byte) 2, action, "");
                }

            });

            dialog.show();
        }
    }

    /**
     * Shows a name dialog whose default text is "cmbrowserBookmark_backup_" followed by an
     * eight-digit year-month-day stamp in the default locale. Button 0 validates the name and then
     * checks for an existing file. Button 1 only reports.
     */
    private void backupBookmarks() {
        BookmarksWindowReport.reportBookmarksWindow((byte) 2, (byte) 1, (byte) 0, "");

        String[] button = new String[2];
        button[0] = getResources().getString(R.string.qw);
        button[1] = getResources().getString(R.string.qv);
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String fileName = formatter.format(curDate);
        final SmartDialog dialog = new SmartDialog(getContext());
        String[] views = new String[5];
        views[0] = "cmbrowserBookmark_backup_" + fileName;
        views[1] = getContext().getResources().getString(R.string.c7);
        views[2] = getContext().getResources().getString(R.string.ip);
        views[3] = getContext().getResources().getString(R.string.in) + AppEnv.getBackupDir();
        views[4] = getContext().getResources().getString(R.string.io);
        dialog.setEditLabels(views);
        int uiSetting = 13;
        dialog.setupDialogNoSubtitle(uiSetting, null, null, button);
        dialog.setConfirmEditListener(new SmartDialog.ConfirmEditDialogListener() {

            @Override
            public void onConfirm(int which, EditText[] editTexts, TextView[] textViews, View[] segmentLines) {
                if (which == 0) {
                    BookmarksWindowReport.reportBookmarksWindow((byte) 2, (byte) 2, (byte) 12, "");
                    if (validateBackupName(editTexts, textViews, segmentLines)) {
                        checkExistingBackup(dialog, editTexts);
                    }
                } else if (which == 1) {
                    BookmarksWindowReport.reportBookmarksWindow((byte) 2, (byte) 2, (byte) 13, "");
                }
            }
        });
        dialog.showSafely();
        // The window is read after showSafely, and the keyboard is forced visible so the name
        // field can be typed into straight away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * coverExisted is true only when reached from confirmOverwrite. The name dialog is closed and
     * progress shown after the export starts, and the callback dismisses the progress on either
     * outcome, treating any result above zero as success.
     */
    private void exportBookmarks(final SmartDialog dialog, EditText[] editTexts, boolean coverExisted) {
        BookmarkProvider provider = new BookmarkProvider(getContext());
        provider.setExportCallback(new BookmarkProvider.ExportBookmarkCompleteCallback() {
            @Override
            public void onExportComplete(long result) {
                if (result > 0) {
                    ToastUtils.showShortText(getContext(), getResources().getString(R.string.ir));
                } else {
                    BookmarksWindowReport.reportBookmarksWindow((byte) 2, (byte) 0, (byte) 14, "");
                    ToastUtils.showShortText(getContext(), getResources().getString(R.string.iq));
                }
                dismissProgress();
            }
        });
        provider.exportBookmarks(AppEnv.getBackupDir(), editTexts[0].getText().toString(), coverExisted);
        dialog.closeDialog();
        showProgress();
    }

    /**
     * The file checked is backupDir/name.db, so "my_marks" becomes ".../my_marks.db". If it
     * exists, the name dialog is closed and confirmation is asked. Otherwise export runs without
     * overwrite.
     */
    private void checkExistingBackup(SmartDialog dialog, EditText[] editTexts) {
        String realName = editTexts[0].getText().toString();
        String filePath = AppEnv.getBackupDir() + "/" + realName + ".db";
        File backupFile = new File(filePath);
        if (backupFile.exists()) {
            dialog.closeDialog();
            confirmOverwrite(dialog, editTexts, backupFile);
        } else {
            exportBookmarks(dialog, editTexts, false);
        }
    }

    /**
     * The name dialog is only closed, so the cancel button reopens it with showSafely, keeping the
     * name that was typed.
     */
    private void confirmOverwrite(final SmartDialog dialog, final EditText[] editTexts, File file) {
        String[] button = new String[2];
        button[0] = getResources().getString(R.string.qy);
        button[1] = getResources().getString(R.string.qv);
        BookmarksWindowReport.reportBookmarksWindow((byte) 3, (byte) 1, (byte) 0, "");
        String text = getContext().getResources().getString(R.string.is);
        final SmartDialog confirmDialog = new SmartDialog(getContext());
        confirmDialog.setupDialogNoSubtitle(1, text, null, button);
        confirmDialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
            @Override
            public void onDialogClosed(int which, boolean[] checks) {
                if (which == 0) {
                    BookmarksWindowReport.reportBookmarksWindow((byte) 3, (byte) 2, (byte) 12, "");
                    exportBookmarks(dialog, editTexts, true);
                } else if (which == 1) {
                    BookmarksWindowReport.reportBookmarksWindow((byte) 3, (byte) 2, (byte) 13, "");
                    dialog.showSafely();
                }
            }
        });
        confirmDialog.showSafely();
    }

    /**
     * The whole name must be one or more ASCII letters, digits or underscores: "my_marks2" passes,
     * while "my marks", "b-1" and an empty name fail. On failure the label and line are recolored
     * and the line animated, and the dialog stays open.
     */
    private boolean validateBackupName(EditText[] editTexts, TextView[] textViews, View[] segmentLines) {
        String name = editTexts[0].getText().toString();
        Pattern pattern = Pattern.compile("[A-Za-z0-9_]+");
        Matcher matcher = pattern.matcher(name);
        if (matcher.matches()) {
            return true;
        } else {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.u);
            textViews[0].setTextColor(ContextCompat.getColor(getContext(), R.color.b8));
            segmentLines[0].setBackgroundColor(ContextCompat.getColor(getContext(), R.color.b8));
            segmentLines[0].startAnimation(anim);
            BookmarksWindowReport.reportBookmarksWindow((byte) 2, (byte) 0, (byte) 11, "");
            return false;
        }
    }

    @Override
    public void onSelectAll() {
        adapter.setAllChecked(true);
    }

    @Override
    public void onDeselectAll() {
        adapter.setAllChecked(false);
    }

    @Override
    public void onDone() {
        exitEditMode();
    }

    @Override
    public void onMove() {
        bookmarkModel.getBookmarkStore().putExtra("bookmark_node_list", adapter.getSelectedBookmarks());
        enterTitleEditState();
        onPause();
        Intent intent = new Intent();
        intent.putExtra("bookmark_operator", 3);
        ((Activity) getContext()).setIntent(intent);
        ((Activity) getContext()).setContentView(R.layout.a6);
    }

    @Override
    public void onClear() {
        final List<Bookmark> bookmarks = adapter.getSelectedBookmarks();
        String format;
        String message;
        if (bookmarks.size() > 1) {
            format = mContext.getString(R.string.bm);
            message = String.format(format, bookmarks.size());
        } else {
            if (bookmarks.size() != 1) {
                return;
            }
            Bookmark item = bookmarks.get(0);
            format = item.isFolder() ? mContext.getString(R.string.c1) : mContext.getString(R.string.bo);
            message = String.format(format, bookmarks.get(0).title);
        }
        showConfirmDialog(message, null, false);
    }

    /**
     * position must be a valid index into the model's current items. Folders get the edit and
     * delete menu, and other bookmarks get the long-press menu.
     */
    public void onItemTapped(int position) {
        Bookmark bookmark = bookmarkModel.getItems().get(position);
        if (bookmark != null) {
            if (bookmark.isFolder()) {
                showEditMenu(bookmark);
            } else {
                showLongPressMenu(bookmark);
            }
        }
    }

    /**
     * Moves the item inside the list from getItems, then reads its neighbors by boundary index
     * after the move; a negative boundary leaves that neighbor null. With [A,B,C,D], from 0 to 2
     * gives [B,C,A,D]. Boundaries 1 and 3 then give previous C and next D, so reorderBookmark(A,
     * C, D) is called.
     */
    public void moveBookmark(int from, int to, int fromBoundary, int toBoundary) {
        List<IBookmark.Bookmark> list = bookmarkModel.getItems();
        IBookmark.Bookmark bookmark = list.get(from);
        list.remove(from);
        list.add(to, bookmark);
        IBookmark.Bookmark previous = null;
        IBookmark.Bookmark next = null;
        if (fromBoundary >= 0) {
            previous = list.get(fromBoundary);
        }
        if (toBoundary >= 0) {
            next = list.get(toBoundary);
        }
        bookmarkModel.reorderBookmark(bookmark, previous, next);
    }

    /**
     * backEnabled is cleared first so handleBackPress returns false from then on. The url travels
     * as the result intent's action, and key is set as a true boolean extra.
     */
    public void finishWithResult(String key, String url) {
        backEnabled = false;
        onPause();
        Intent intent = new Intent();
        intent.setAction(url);
        intent.putExtra(key, true);
        ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
        ((Activity) getContext()).onBackPressed();
    }

    /**
     * The select-all button state is true only when the checked count equals the item count, for
     * example 5 of 5. Delete and move are enabled for any count above zero.
     */
    public void updateSelectionState(int checkedCount) {
        if (editTitleBar != null) {
            editTitleBar.setSelectAllBottonText(checkedCount == bookmarkModel.getItems().size());
        }
        boolean enable = checkedCount > 0 ? true : false;
        editFoot.setClearnLayoutEnable(enable);
        editFoot.setMoveLayoutEnable(enable);
    }

    private void openBookmarkInTab(Bookmark item) {
        // Nothing happens without a controller. The overlay is inflated from its stub on first use
        // and reused afterwards, because a ViewStub can be inflated only once.
        if (BrowserActivity.getInstance().getController() != null) {
            BrowserActivity.getInstance().getController().openTabWithReport(new UrlData(item.url), -1610612704, 0);
            if (animationOverlay == null) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.dw);
                View view = viewStub.inflate();
                animationOverlay = new NotificationBanner(view);
            }
            animationOverlay.show(item.favicon, item.url);
        }
    }

    private void ensureEditTitle() {
        // The stub is looked up in the activity, not in this view. The null check keeps inflation
        // to one time, since an inflated ViewStub is gone from the hierarchy.
        if (editTitleBar == null) {
            ViewStub stub = (ViewStub) ((Activity) (getContext())).findViewById(R.id.p6);
            editTitleBar = (PopupEditTitle) stub.inflate().findViewById(R.id.e4);
            editTitleBar.setOnEditChangeListener(this);
        }
    }

    /**
     * Entering hides the ad layout, shows the footer with delete and move enabled according to the
     * current checked count, shows the edit title and enables dragging. Leaving hides both bars
     * and asks for the banner again. The adapter is told about the mode either way.
     */
    private void setEditMode(boolean enterEdit) {
        editing = enterEdit;
        if (enterEdit) {
            bottomLayout.setVisibility(View.GONE);
            editFoot.show();
            boolean hasChecked = adapter.getCheckedCount() > 0 ? true : false;
            editFoot.setClearnLayoutEnable(hasChecked);
            editFoot.setMoveLayoutEnable(hasChecked);
        } else {
            editFoot.hide();
        }
        if (enterEdit) {
            ensureEditTitle();
            editTitleBar.show();
        } else {
            BottomBannerAdManager.getInstance().showBanner((byte) 3);
            if (editTitleBar != null) {
                editTitleBar.hide();
            }
        }
        adapter.onSelectionModeChanged(enterEdit);
        listView.setDragEnabled(enterEdit);
    }

    /**
     * Does nothing until edit mode has been entered at least once, because that is when the edit
     * title bar is created.
     */
    private void exitEditMode() {
        if (editTitleBar != null) {
            setEditMode(false);
        }
    }

    private void showProgress() {
        // The dialog cannot be cancelled by the user, so each showProgress must be paired with a
        // model or export callback that calls dismissProgress.
        if (progressDialog == null) {
            progressDialog = new Dialog(getContext(), R.style.bn);// 创建自定义样式dialog
            progressDialog.setContentView(R.layout.fp);
            progressDialog.setCancelable(false);// 不可以用“返回键”取消
        }
        progressDialog.show();
    }

    /**
     * Any exception from dismiss is swallowed, and the field is cleared regardless so the next
     * showProgress builds a new dialog.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        progressDialog = null;
    }

    private void showImportMenu(final View clickedView) {
        BookmarksWindowReport.reportBookmarksWindow((byte) 4, (byte) 1, (byte) 0, "");
        Integer[] items;
        // The file option is always present. The Chrome option appears only when isLegacyChrome is
        // true, and the system-browser option only when hasCmPackage is true: both true gives
        // three entries, and neither gives one.
        if (hasCmPackage && isLegacyChrome()) {
            items = new Integer[]{R.string.c3, R.string.c5, R.string.c4};
        } else if (isLegacyChrome()) {
            items = new Integer[]{R.string.c3, R.string.c4};
        } else if (hasCmPackage) {
            items = new Integer[]{R.string.c5, R.string.c4};
        } else {
            items = new Integer[]{R.string.c4};
        }
        final SmartListDialog dialog = new SmartListDialog(getContext());
        dialog.setItems(items, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                dialog.dismiss();
                String name;
                byte act = 0;
                switch ((Integer) view.getTag(R.id.z3)) {
                    // Browser imports go into a new named folder under the root, and the progress
                    // shown here is dismissed in onBookmarksImported.
                    case R.string.c5: {
                        name = getResources().getString(R.string.bh);
                        bookmarkModel.importBookmarks(null, getRootNode(), createFolder(name), IBookmark.BookmarkType.SYSTEM, getContext());
                        showProgress();
                        act = 6;
                    }
                    break;
                    case R.string.c3: {
                        name = getResources().getString(R.string.bi);
                        bookmarkModel.importBookmarks(null, getRootNode(), createFolder(name), IBookmark.BookmarkType.CHROME, getContext());
                        showProgress();
                        act = 5;
                    }
                    break;
                    case R.string.c4: {
                        act = 7;
                        if (!((CustomActivity) getContext()).hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            PermissionReport.setSource((byte) 6);
                            ((CustomActivity) getContext()).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new CustomActivity.PermissionGranLister() {
                                @Override
                                public void onPermissionResult(boolean result) {
                                    if (result) {
                                        openImportPage();
                                    } else {
                                        Toast.makeText(getContext(), R.string.s9, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        } else {
                            openImportPage();
                        }
                    }
                    break;
                }
                BookmarksWindowReport.reportBookmarksWindow((byte) 4, (byte) 2, act, "");
            }
        });
        dialog.show();
    }

    /**
     * key_from 2 tells onBackNavigate, on return, to import the file path that the import page
     * puts in the intent.
     */
    private void openImportPage() {
        enterTitleEditState();
        onPause();
        Intent intent = new Intent();
        intent.putExtra("key_from", 2);
        ((Activity) getContext()).setIntent(intent);
        ((Activity) getContext()).setContentView(R.layout.gq);
    }


    /**
     * Used for folders only. Delete asks for confirmation as a single-item delete, and edit opens
     * the edit page with operator 2.
     */
    private void showEditMenu(final Bookmark bookmark) {
        Integer[] items = new Integer[]{R.string.bv, R.string.bl};
        final SmartListDialog dialog = new SmartListDialog(getContext());
        dialog.setItems(items, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                dialog.dismiss();
                switch ((Integer) view.getTag(R.id.z3)) {
                    case R.string.bl: {
                        String format = mContext.getString(R.string.c1);
                        String message = String.format(format, bookmark.title);
                        showConfirmDialog(message, bookmark, true);
                    }
                    break;
                    case R.string.bv: {
                        openEditPage(bookmarkModel.getPrimaryItem(), bookmark, 2);
                    }
                    break;
                }
            }

        });
        dialog.show();
    }

    private void showLongPressMenu(final Bookmark bookmark) {
        WindowGuideReport.reportWindowGuide((byte) 2, (byte) 1);
        Integer[] items = null;
        // In normal tab mode the list has six entries and includes only one of the open-in-tab
        // entries; otherwise it has seven, adding the entry that calls finishWithResult with
        // "_incognito_". Both open-in-tab ids lead to openBookmarkInTab.
        if (MultiWindowController.isNormalTabMode()) {
            items = new Integer[]{R.string.fd, R.string.f6, R.string.bp, R.string.ne, R.string.tc, R.string.fu};
        } else {
            items = new Integer[]{R.string.fi, R.string.fc, R.string.f6, R.string.bp, R.string.ne, R.string.tc, R.string.fu};
        }
        final SmartListDialog dialog = new SmartListDialog(mContext);
        dialog.setItems(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                dialog.dismiss();
                byte act = 0;
                switch ((Integer) view.getTag(R.id.z3)) {
                    case R.string.f6: {
                        act = 4;
                        String format = mContext.getString(R.string.bo);
                        String message = String.format(format, bookmark.title);
                        showConfirmDialog(message, bookmark, true);
                    }
                    break;
                    case R.string.fd:
                    case R.string.fi: {
                        act = 2;
                        openBookmarkInTab(bookmark);
                    }
                    break;
                    case R.string.fc: {
                        act = 3;
                        finishWithResult("_incognito_", bookmark.url);
                    }
                    break;
                    case R.string.bp: {
                        act = 5;
                        openEditPage(bookmarkModel.getPrimaryItem(), bookmark, 0);
                    }
                    break;
                    case R.string.ne: {
                        act = 8;
                        QuickSiteSelfDefineView siteView = new QuickSiteSelfDefineView(getContext());
                        siteView.showEditDialog(bookmark.url, bookmark.title);
                    }
                    break;
                    case R.string.tc: {
                        act = 7;
                        AppLauncher.addShortcut(mContext, bookmark.title, bookmark.url);
                    }
                    break;
                    case R.string.fu:
                        act = 9;
                        ShareHelper.shareText(mContext, bookmark.url, bookmark.title, false);
                        break;
                }
                WindowGuideReport.reportWindowGuide((byte) 2, act);
            }
        });
        // BadTokenException is thrown when the window token is no longer valid, and here the menu
        // is then simply not shown.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
    }

    private void showConfirmDialog(String message, final Bookmark bookmark, final boolean singleItem) {
        // The confirm label is uppercased with the default locale. Button 0 is always the confirm
        // button.
        String ok = mContext.getString(R.string.g8).toUpperCase();
        String cancel = mContext.getString(R.string.ct);
        String[] buttons = new String[]{ok, cancel};
        final SmartDialog dialog = new SmartDialog(mContext);
        dialog.setupDialogNoSubtitle(1, message, null, buttons);
        dialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
            @Override
            public void onDialogClosed(int which, boolean[] isCheckedArray) {
                // Button 0 confirms. With singleItem the given bookmark goes to deleteBookmark.
                // Otherwise the bookmark argument is ignored and the adapter's selection is
                // deleted.
                if (which == 0) {
                    if (singleItem) {
                        bookmarkModel.deleteBookmark(bookmark);
                    } else {
                        editing = false;
                        bookmarkModel.deleteBookmarks(adapter.getSelectedBookmarks());
                        // Only bulk deletes show progress, which onBookmarksRemoved dismisses. A
                        // single delete shows none.
                        showProgress();
                    }
                } else if (1 == which) {
                    dialog.closeDialog();
                }
            }
        });
        dialog.showSafely();
    }

    /**
     * The parent and target nodes are passed through store extras rather than the intent. Operator
     * 0 comes from the bookmark menu, 1 from the folder menu with the current folder as both
     * nodes, and 2 from the folder item menu.
     */
    private void openEditPage(Bookmark parentItem, Bookmark item, int operator) {
        IBookmark bookmarkStore = bookmarkModel.getBookmarkStore();
        bookmarkStore.putExtra("bookmark_parent_node", parentItem);
        bookmarkStore.putExtra("bookmark_node", item);
        enterTitleEditState();
        onPause();
        Intent intent = new Intent();
        intent.putExtra("bookmark_operator", operator);
        ((Activity) getContext()).setIntent(intent);
        ((Activity) getContext()).setContentView(R.layout.a0);
    }

    /**
     * Builds a node with constructor argument true and the given title, which the import calls
     * pass as the destination folder.
     */
    private Bookmark createFolder(String title) {
        IBookmark.Bookmark item = new Bookmark(true);
        item.title = title;
        return item;
    }

    /**
     * A new node is built on every call, so root checks and root loads depend on Bookmark.equals
     * rather than on a shared instance.
     */
    private IBookmark.Bookmark getRootNode() {
        return Bookmark.createFolder(getResources().getString(R.string.cb));
    }

    private boolean isRoot(Bookmark item) {
        return item.equals(getRootNode());
    }
}
