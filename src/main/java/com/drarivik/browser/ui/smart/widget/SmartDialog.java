/*
 * Builds one modal dialog in one of many layouts, chosen by a mode code or a public setup method:
 * titled messages, icon prompts, a rating prompt, up to six check boxes, a single-choice list,
 * one- and two-field edit forms, a file name and download folder form, and an extension list. A
 * caller constructs it, sets listeners and options, runs a setup, then shows it, for example
 * through showSafely. Each setup replaces the content view and rebinds shared view fields, so only
 * the latest setup's views are live. Button clicks, back presses, outside touches and rotation end
 * in listener callbacks that carry numeric codes.
 */
package com.drarivik.browser.ui.smart.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.browser.model.impl.DownloadPathProvider;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.ext.ExtManager;
import com.drarivik.browser.ext.ICMBExtension;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.DownloadDialogReport;
import com.drarivik.browser.report.ExtMainReport;
import com.drarivik.browser.report.FiveStarsGuideReport;
import com.drarivik.browser.report.UserGroupReport;
import com.drarivik.browser.ui.widget.ToastUtils;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.CommonUtils;
import com.drarivik.browser.utils.FileTypeUtils2;
import com.drarivik.browser.utils.StringUtils;
import com.drarivik.browser.view.TypefacedTextView;
import com.drarivik.browser.view.impl.ChoiceDialogAdapter;
import com.drarivik.browser.view.impl.SmartDialogAdapter;
import com.drarivik.browser.widget.MaterialRippleLayout;
import com.drarivik.toolkit.ToolkitActivity;
import com.telbenex.cc.R;

import java.util.ArrayList;

/**
 * 通共的弹出框
 *
 */
public class SmartDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    // Modes
    private final static int TITLED_DIALOG = 0;
    /**
     * Mode codes for setupDialog's first argument. The values are not consecutive. A code that
     * matches none of them falls to the default branch, which sets up no content, yet limitWidth
     * still runs afterwards.
     */
    private final static int TITLED_DIALOG_CLOSEABLE = 1;
    private final static int ICON_DIALOG = 21; // 图标dialog(标题＋取消＋确定)
    private final static int ICON_DIALOG_2 = 22; // 图标dialog(标题＋取消＋确定)
    private final static int SINGLE_CHOICE = 3;
    private final static int SINGLE_CHOICE_SELECT_ALL = 4; // 带全选
    private final static int NO_SUBTITLE_DIALOG_NO_TITLE = 5; // 没有title的单选dialog
    private final static int SINGLE_LABELED_EDIT_DIALOG = 13;
    private final static int FILE_NAME_EDIT_DIALOG = 14;
    private final static int TWO_EDIT_DIALOG = 10;
    private final static int EXT_APP_DIALOG = 20;

    /**
     * Gets the picked list position from onItemClick. It gets -1 when the dialog is left by a back
     * press or by a touch outside the window.
     */
    private KSmartDialogConfirmSelectListener confirmSelectListener;
    /**
     * Read only by setupFileNameDialog, so it must be set before that setup runs. The value 1 or 2
     * replaces the header chosen from the file type. The default 0, or any other value, keeps that
     * header.
     */
    private int subtitleKind;
    /**
     * Orientation captured at construction. Each zero-size watcher view compares every
     * configuration change against this value and dismisses the dialog once the orientation
     * differs, so a dialog is not carried into the other orientation.
     */
    private int initialOrientation;
    /**
     * Category that FileTypeUtils2 gives for the file-name dialog, passed with each
     * DownloadDialogReport event. It stays empty in other modes, but onBackPressed still reports
     * with it.
     */
    private String fileType = "";

    /**
     * Built by setChoicesWithSizes. onItemClick updates this adapter and choiceAdapter only when
     * each is non-null.
     */
    private SmartDialogAdapter smartAdapter;
    private ChoiceDialogAdapter choiceAdapter;
    /**
     * Bounds for onItemClick: a position at or past its length is not forwarded to any listener,
     * and while it is null no click is forwarded at all.
     */
    private CharSequence[] choiceItems;
    /**
     * Bound to the looper of the constructing thread. showSafely posts its delayed show through
     * it.
     */
    private Handler handler;

    private final int kind = 1;
    private TypefacedTextView infoText;

    /**
     * These views are rebound by whichever edit setup ran last. Confirm handlers pass them to
     * listeners, so a listener can recolor the underline or show its own error text.
     */
    private TextView headerText;
    private View underline;
    private TextView displayNameText; // 展示的文件名
    private TypefacedTextView extensionText; // 文件扩展名
    private EditText firstEdit; // 输入部分
    private TextView errorText;
    private View underline2;

    /**
     * Dims the content behind the window to 0.6, caches the input method service and inflater, and
     * loads the three fallback button labels. The no-argument Handler ties later delayed shows to
     * this constructing thread.
     */
    public SmartDialog(Context context) {
        super(context, R.style.ab);

        // Stored first because loadDefaultStrings, every setup and the listeners all read this
        // context rather than getContext().
        this.context = context;
        initialOrientation = context.getResources().getConfiguration().orientation;
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.6f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        CommonUtils.applyMeizuSystemUiFix(getWindow().getDecorView());
        inflater = getLayoutInflater();
        // Must run before any setup, because each setup falls back to these labels when a caller's
        // button entry is null or empty.
        loadDefaultStrings(context);
        handler = new Handler();
    }

    /**
     * Non-null only after a select-all choice setup. setCheckedStates syncs it only when it
     * exists, so other modes skip it.
     */
    private CheckBox selectAllBox;// 全选

    private LayoutInflater inflater;
    private Context context;
    private String currentDownloadPath;

    public void setTextSetListener(OnTextSetListener l) {
        this.textSetListener = l;
    }

    /**
     * Sets the width to the screen width minus 20dp, via a dp round trip: at density 2 and 1080
     * px, (540 - 20) * 2 + 0.5 gives 1040 px. With hasVThumb, the height is the smaller of screen
     * height minus 140dp and row count times the row height (8 rows when no adapter is set). For
     * example, 1920 px at density 2 gives 1640 px, while 5 rows of 96 px give 480, so the height
     * becomes 480.
     */
    public void adjustWindowSize(boolean hasVThumb) {
        float scale = this.context.getResources().getDisplayMetrics().density;
        int w = this.context.getResources().getDisplayMetrics().widthPixels;
        int h = this.context.getResources().getDisplayMetrics().heightPixels;
        int itemHeight = this.context.getResources().getDimensionPixelSize(
                R.dimen.aw);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.gravity = Gravity.CENTER;
        float maxHeight = h / scale - 140;
        lp.width = (int) ((w / scale - 20) * scale + 0.5f);
        if (hasVThumb) {
            // Requires listView, which only setupListDialog assigns, so the list dialog must be
            // set up before this is called with true.
            BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
            int listHeight = (adapter != null ? adapter.getCount()
                    : 8) * itemHeight;
            lp.height = (int) (maxHeight * scale + 0.5f) <= listHeight ? (int) (maxHeight * scale + 0.5f) : listHeight;
        }
        getWindow().setAttributes(lp);
    }

    private ListView listView;
    private String defaultPositiveText;

    /**
     * These are the fallbacks used when a button label passed to a setup is null or empty.
     */
    private void loadDefaultStrings(Context context) {
        defaultPositiveText = context.getResources().getString(R.string.qy);
        defaultNegativeText = context.getResources().getString(R.string.qv);
        defaultNeutralText = context.getResources().getString(R.string.qx);
    }

    private String defaultNegativeText;
    private String defaultNeutralText;

    /**
     * Last mode given to setupDialog. onBackPressed and onTouchEvent check it for
     * FILE_NAME_EDIT_DIALOG to decide whether to restore the saved download path.
     */
    private int mode = TITLED_DIALOG;

    /**
     * The two arrays mean different things per mode. In the titled and edit modes, list holds the
     * button labels. For the choice modes, button_Editfield holds up to six choice labels. For
     * FILE_NAME_EDIT_DIALOG, title is the file name and button_Editfield holds the information
     * entries. For example, (FILE_NAME_EDIT_DIALOG, "clip.mp4", {info}, {"Save", "Cancel"}) edits
     * "clip". Only the two titled modes read information.
     */
    public void setupDialog(int mode, String title, String information,
            String[] button_Editfield, String[] list) {

        // Stored before the switch, so the mode is kept even when a setup returns early and leaves
        // no content.
        this.mode = mode;

        switch (mode) {
            case TITLED_DIALOG:
                setupTitledDialog(title, information, list);
                break;
            case TITLED_DIALOG_CLOSEABLE:
                setupTitledDialogCloseable(title, information, list);
                break;

            case SINGLE_CHOICE:
                setupChoiceDialog(title, button_Editfield, list, false);
                break;
            case SINGLE_CHOICE_SELECT_ALL:
                setupChoiceDialog(title, button_Editfield, list, true);
                break;
            case NO_SUBTITLE_DIALOG_NO_TITLE:
                setupListDialog();
                break;
            case TWO_EDIT_DIALOG:
                setupTwoFieldEditDialog(list, true);
                break;
            case SINGLE_LABELED_EDIT_DIALOG:
                setupLabeledEditDialog(list);
                break;
            case FILE_NAME_EDIT_DIALOG:
                setupFileNameDialog(title, button_Editfield, list);
                break;
            case EXT_APP_DIALOG:
                // The extension list is reported as opened before it is built.
                new ExtMainReport((byte) 1, (byte) 4).report();
                setupExtAppList();
                break;
            // Both icon modes ignore title, information and both arrays; they use fixed icons,
            // backgrounds and strings from resources.
            case ICON_DIALOG:
                setupIconDialog(
                        R.drawable.mz,
                        R.drawable.bh,
                        KApplication.getInstance().getResources()
                                .getString(R.string.pn),
                        KApplication.getInstance().getResources()
                                .getString(R.string.pl));
                break;
            case ICON_DIALOG_2:
                setupIconDialog(
                        R.drawable.n3,
                        R.drawable.bg,
                        KApplication.getInstance().getResources()
                                .getString(R.string.pk),
                        KApplication.getInstance().getResources()
                                .getString(R.string.pi));
                break;
            default:
                break;
        }

        // Only changes a width that is still negative, so an explicit width already on the window
        // is kept.
        limitWidth();
    }

    /**
     * Passes an empty information string, which makes the titled modes hide their information
     * line.
     */
    public void setupDialogNoSubtitle(int mode, String title,
            String[] button_Editfield, String[] list) {
        setupDialog(mode, title, "", button_Editfield, list);
    }

    private boolean autoDismiss = true;
    private int informationGravity = Gravity.START | Gravity.TOP;
    private int informationTextSize = 0;

    /** Whether a button click closes the dialog; it does unless turned off. */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /** Gravity of the information line of titled dialogs set up after this call. */
    public void setMessageGravity(int gravity) {
        informationGravity = gravity;
    }

    /** Text size, in sp, of the information line of titled dialogs set up after this call. */
    public void setTextSize(int size) {
        informationTextSize = size;
    }

    private int titleStyle = Typeface.NORMAL;

    /** Typeface style (such as Typeface.BOLD_ITALIC) of the title of titled dialogs set up next. */
    public void setStyle(int style) {
        titleStyle = style;
    }

    private ArrayMap<Integer, View> keyedViews = new ArrayMap<Integer, View>(); // keep
                                                                                // views
                                                                                // including
                                                                                // random
                                                                                // file
                                                                                // tag

    private void putKeyedView(int key, View v) {
        keyedViews.put(key, v);
    }

    private void removeKeyedView(int key) {
        keyedViews.remove(key);
    }

    /**
     * Applied while setupFileNameDialog picks the header, so it has no effect when called after
     * that setup.
     */
    public void setSubtitleKind(int kind) {
        this.subtitleKind = kind;
    }

    /**
     * Splits the file name into an editable base and a fixed lowercased extension. It shows the
     * current download folder, lets the user change it on the toolkit screen, and on confirm hands
     * the new full name to the listeners. Every exit puts the download path saved at setup back
     * into SettingsModel. Reports code 1 when shown, 2 on confirm, 3 on cancel, 4 on rename, 5 on
     * a folder change and 6 on rotation.
     */
    private void setupFileNameDialog(final String fileName,
            String[] information, String[] button) {
        // Set before the early return, so the first click on the name area, whether real or the
        // delayed automatic one, initialises the edit field.
        firstEdit_firstEditgainFocus = true;
        // With either array null or empty, the method returns and no content view is set.
        if (button == null || button.length == 0 || information == null
                || information.length == 0)
            return;

        // A one-element array lets the anonymous watcher below store the latest non-empty text in
        // a local variable.
        final String[] typedName = { "" };
        ViewGroup layout = (ViewGroup) inflater.inflate(
                R.layout.b8, null);
        setContentView(layout);

        RelativeLayout.LayoutParams relalp = new RelativeLayout.LayoutParams(0,
                0);
        // Zero-size child added only to receive configuration changes. On rotation, it removes the
        // folder label from keyedViews so focus changes stop updating it, restores the saved path,
        // reports code 6 and dismisses without calling any listener.
        layout.addView(new View(context) {
            @Override
            protected void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                if (newConfig.orientation != initialOrientation) {
                    removeKeyedView(DOWNLOAD_PATH_VIEW_KEY);
                    SettingsModel.getInstance().setDownloadPath(savedDownloadPath);
                    DownloadDialogReport.reportDownloadDialog(
                            (byte) 6, fileType);
                    dismiss();
                }
            }

        }, relalp);

        // Both start equal. Only refreshKeyedViews moves currentDownloadPath afterwards.
        savedDownloadPath = DownloadPathProvider.getDownloadPath(null);
        currentDownloadPath = DownloadPathProvider.getDownloadPath(null);

        headerText = (TextView) layout.findViewById(R.id.il);
        // If that view is not a TypefacedTextView, the cast throws and is swallowed. infoText then
        // keeps its earlier value, which is null on a fresh dialog, and the information line is
        // skipped.
        try {
            infoText = (TypefacedTextView) layout.findViewById(R.id.a1d);
        } catch (Exception e) {
        }
        underline = layout.findViewById(R.id.iv);
        displayNameText = (TextView) layout.findViewById(R.id.a0s);
        firstEdit = (EditText) layout.findViewById(R.id.ry);
        errorText = (TextView) layout.findViewById(R.id.vd);
        extensionText = (TypefacedTextView) layout.findViewById(R.id.rz);
        final FrameLayout underlineContainer = (FrameLayout) layout
                .findViewById(R.id.ks);

        // set the extension field
        String ext = getExtension(fileName);
        extensionText.setText(ext);

        if (infoText != null)
            infoText.setText(context.getResources().getString(R.string.h7,
                    information[0]));
        fileType = FileTypeUtils2.getFileType(fileName);

        // A null category and an unrecognised one both get the same generic header.
        if (fileType != null) {
            switch (fileType) {
                case "pic":
                    headerText.setText(R.string.h5);
                    break;
                case "video":
                    headerText.setText(R.string.h6);
                    break;
                case "audio":
                    headerText.setText(R.string.h1);
                    break;
                case "apk":
                    headerText.setText(R.string.h0);
                    break;
                case "zip":
                    headerText.setText(R.string.h2);
                    break;
                case "doc":
                    headerText.setText(R.string.h3);
                    break;
                default: // another file type
                    headerText.setText(R.string.h4);
                    break;
            }
        } else {
            headerText.setText(R.string.h4);
        }

        // Runs after the type header is set, so a subtitle kind of 1 or 2 replaces the type
        // header.
        if (subtitleKind != 0) {
            switch (subtitleKind) {
                case 1: // file already exists
                    headerText.setText(R.string.gq);
                    break;
                case 2: // task already exists
                    headerText.setText(R.string.gn);
                    break;
                default:
                    break;
            }
        }

        final String baseName = getBaseName(fileName);

        // The label joins the base name with the lowercased extension: "Clip.MP4" is shown as
        // "Clip.mp4", while the edit field holds "Clip".
        String displayName = baseName + extensionText.getText();
        displayNameText.setText(displayName);
        // INVISIBLE rather than GONE, so the extension and edit views keep their space until the
        // first click reveals them.
        extensionText.setVisibility(View.INVISIBLE);
        displayNameText.setClickable(false);

        firstEdit.setText(getBaseName(fileName));
        firstEdit.setVisibility(View.INVISIBLE);
        // Snapshot of the starting base name. The confirm handler compares the final text with it
        // to decide whether to report a rename (code 4).
        final String originalName = firstEdit.getText().toString();

        // Switches from label to edit mode. Only the first click sets the base name, selects it
        // and takes focus; later clicks keep the typed text and leave the selection alone.
        underlineContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                displayNameText.setVisibility(View.GONE);
                extensionText.setVisibility(View.VISIBLE);
                firstEdit.setVisibility(View.VISIBLE);
                firstEdit.bringToFront();

                if (firstEdit_firstEditgainFocus) {
                    firstEdit_firstEditgainFocus = false;
                    firstEdit.setText(getBaseName(fileName));
                    firstEdit.requestFocus();
                    firstEdit.selectAll();
                }
                // 下划线变蓝
                underline.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.bc));

                InputMethodManager imm = (InputMethodManager) firstEdit
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput toggles instead of forcing, so a click while the keyboard is
                // already up can hide it.
                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // Fires on every change, including the setText in the first click. Empty text switches to
        // the error look with a hint. Any text restores the normal colors and hides the error.
        firstEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    // 显示下划线
                    underline.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.bp));
                    // 显示错误文字
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(context.getResources().getText(
                            R.string.q7));

                    extensionText.setTextColor(context.getResources()
                            .getColor(R.color.c5));

                    // 添加空的placehold
                    firstEdit.setHint(R.string.gr);

                } else {
                    typedName[0] = s.toString();
                    // 显示蓝色的下划线
                    underline.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.bc));
                    errorText.setVisibility(View.GONE);

                    // 显示新的扩展名
                    extensionText.setTextColor(context.getResources()
                            .getColor(R.color.ax));
                    if (firstEdit != null) {
                        firstEdit.setHint(null);
                    }

                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        TextView positiveButton = (TextView) layout.findViewById(R.id.vt);
        TextView negetiveButton = (TextView) layout.findViewById(R.id.q6);

        // Entries 0 and 1 of the button array are the confirm and cancel labels. Null or empty
        // entries fall back to strings from this dialog's resources, not to the defaults loaded in
        // the constructor.
        String positive = StringUtils.isNullOrEmpty(button[0]) ? context
                .getResources().getString(R.string.ge) : button[0];

        String negeitve = StringUtils.isNullOrEmpty(button[1]) ? context
                .getResources().getString(R.string.gc) : button[1];

        positiveButton.setText(positive);
        negetiveButton.setText(negeitve);

        MaterialRippleLayout
                .on(positiveButton)
                .rippleColor(getContext().getResources()
                        .getColor(R.color.ic))
                .rippleAlpha(0.2f).rippleOverlay(true).create().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The check trims, so a name of only spaces shows a toast and keeps the
                        // dialog open without calling any listener.
                        if (null != firstEdit
                                && TextUtils.isEmpty(firstEdit.getText()
                                        .toString().trim())) {

                            ToastUtils.showShortToast(context, R.string.gp);
                        } else {
                            // The folder label leaves keyedViews before the dialog closes, so
                            // focus changes during dismissal no longer rewrite currentDownloadPath
                            // ahead of the comparison below.
                            removeKeyedView(DOWNLOAD_PATH_VIEW_KEY);
                            closeDialog();
                            if (confirmOneEditListener != null) {
                                confirmOneEditListener.onConfirm(
                                        0, firstEdit,
                                        extensionText, errorText,
                                        underline);
                            }
                            if (textSetListener != null) {
                                // Passes the trimmed base plus the trimmed extension: " clip "
                                // with ".mp4" gives "clip.mp4".
                                textSetListener.onTextSet(firstEdit
                                        .getText().toString().trim()
                                        + extensionText.getText()
                                        .toString()
                                        .trim());
                            }
                            if (dialogListener != null) {
                                dialogListener.onDialogClosed(0,
                                        checkStates);
                            }

                            // The global path goes back to its value at setup even after
                            // confirming. For example, if the path was /a and the user picked /b
                            // on the toolkit screen, the setting returns to /a, the listeners
                            // above have already run, and code 5 is reported because /a differs
                            // from /b.
                            SettingsModel.getInstance().setDownloadPath(savedDownloadPath);
                            // 统计:下载(点击下载)
                            DownloadDialogReport.reportDownloadDialog(
                                    (byte) 2,
                                    fileType);
                            // 统计:重命名(修改文件名)
                            if (!firstEdit.getText().toString()
                                    .equals(originalName)) {
                                DownloadDialogReport.reportDownloadDialog(
                                        (byte) 4,
                                        fileType);
                            }

                            // 统计：修改路径
                            if (!savedDownloadPath.equals(currentDownloadPath)) {
                                DownloadDialogReport.reportDownloadDialog(
                                        (byte) 5,
                                        fileType);
                            }
                        }
                    }
                });

        MaterialRippleLayout
                .on(negetiveButton)
                .rippleColor(getContext().getResources()
                        .getColor(R.color.ic))
                .rippleAlpha(0.2f).rippleOverlay(true).create().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击取消
                        DownloadDialogReport
                                .reportDownloadDialog(
                                        (byte) 3,
                                        fileType);
                        removeKeyedView(DOWNLOAD_PATH_VIEW_KEY);
                        closeDialog();
                        if (dialogListener != null) {
                            dialogListener.onDialogClosed(1, checkStates);
                        }
                        SettingsModel.getInstance().setDownloadPath(savedDownloadPath);
                    }
                });
        // Shows the path at setup time. After that, refreshKeyedViews keeps this label in step
        // through the keyedViews map.
        final TextView dirTextView = (TextView) layout.findViewById(R.id.yi);
        dirTextView.setText(DownloadPathProvider.getDownloadPath(null));
        putKeyedView(DOWNLOAD_PATH_VIEW_KEY, dirTextView); // put this view
                                                             // into map in
                                                             // order to refresh
                                                             // its text when
                                                             // the window
                                                             // regains focus

        layout.findViewById(R.id.tq).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("launch_from_download_dialog",
                                true);
                        ToolkitActivity.launchWithBundle((Activity) context,
                                R.layout.gq, bundle);
                    }
                });

        // A local main-looper handler clicks the name area after 100 ms, so the dialog opens in
        // edit mode with the base name selected and the keyboard toggled.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                underlineContainer.performClick();
            }
        }, 100);

        // Reported once per setup, after all views are bound.
        DownloadDialogReport.reportDownloadDialog(
                (byte) 1,
                fileType);
    }

    /**
     * Returns the lowercased text from the last dot onward, or "" when the name is empty or has no
     * dot. Examples: "a.tar.GZ" gives ".gz" and ".bashrc" gives ".bashrc". Together with
     * getBaseName it rebuilds the name except for case.
     */
    private String getExtension(String fileName) {
        String ext = "";

        if (TextUtils.isEmpty(fileName)) {
            ext = "";
        } else {
            int position = fileName.lastIndexOf(".");
            if (position >= 0) {
                ext = fileName.substring(position).toLowerCase();
            } else {
                ext = "";
            }
        }

        return ext;
    }

    /**
     * Takes everything before the last dot. Examples: "a.tar.gz" gives "a.tar", ".bashrc" gives
     * "". A name with no dot is returned whole, so "README" edits as "README".
     */
    private String getBaseName(String fileName) {
        String base = "";

        if (TextUtils.isEmpty(fileName)) {
            base = "";
        } else {
            int position = fileName.lastIndexOf(".");
            if (position >= 0) {
                base = fileName.substring(0, position);
            } else {
                base = fileName;
            }
        }

        return base;
    }

    /**
     * Only builds the layout. The caller still has to show the dialog.
     */
    public void showTwoEditDialog(String title, String hint1, String hint2,
            String[] button) {
        buildTwoEditDialog(title, hint1, hint2, button);
    }

    /**
     * Six fixed slots that match the six entries of checkStates. The choice setup hides the slots
     * past the number of choices.
     */
    private CheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6;
    private int sessionCode = -1;

    public void setSessionCode(int sessionCode) {
        this.sessionCode = sessionCode;
    }

    /**
     * Inflates a single-button layout. Only button[0] is read, and an empty title or an empty
     * button array leaves the dialog without content. The button goes through onClick, which gives
     * the dialog listener code 0.
     */
    private void setupTitledDialog(String title, String information,
            String[] button) {

        if (StringUtils.isNullOrEmpty(title))
            return;
        if (button == null || button.length == 0)
            return;

        ViewGroup layout = (ViewGroup) inflater.inflate(
                R.layout.b3, null);
        setContentView(layout);

        addDismissOnRotate(layout);

        final LinearLayout head = (LinearLayout) layout
                .findViewById(R.id.df);
        View dialogTitle = inflater.inflate(R.layout.b1, null);
        head.addView(dialogTitle);
        TextView titleView = (TextView) dialogTitle.findViewById(R.id.zq);
        titleView.setText(title);
        // Passing the current typeface keeps its family and changes only the style.
        if (titleStyle != Typeface.NORMAL) {
            titleView.setTypeface(titleView.getTypeface(), titleStyle);
        }

        TextView infor = (TextView) dialogTitle.findViewById(R.id.rk);
        if (TextUtils.isEmpty(information)) {
            infor.setVisibility(View.GONE);
        } else {
            infor.setVisibility(View.VISIBLE);
            infor.setText(information);
            infor.setGravity(informationGravity);
            // The default of 0 keeps the layout's own size.
            if (informationTextSize > 0) {
                infor.setTextSize(TypedValue.COMPLEX_UNIT_SP, informationTextSize);
            }
        }

        final LinearLayout buttonpanel = (LinearLayout) layout
                .findViewById(R.id.f6);
        View dialogBottom = inflater
                .inflate(R.layout.b4, null);

        buttonpanel.addView(dialogBottom);
        primaryView = (TextView) dialogBottom.findViewById(R.id.vt);
        String positive = StringUtils.isNullOrEmpty(button[0]) ? defaultPositiveText
                : button[0];
        primaryView.setText(positive);
        MaterialRippleLayout
                .on(primaryView)
                .rippleColor(getContext().getResources()
                        .getColor(R.color.ic))
                .rippleAlpha(0.2f).rippleOverlay(true).create()
                .setOnClickListener(this);
    }

    /**
     * Does nothing unless the title is non-null and at least two labels are given. The row toggles
     * a stored preference and its image on each click. The two buttons close the dialog and report
     * codes 0 and 1. mode is not changed here.
     */
    public void setupRateDialog(final Context context, String title,
            String ratetext, String[] button) {
        if (title != null && button != null && button.length >= 2) {

            ViewGroup layout = (ViewGroup) inflater.inflate(
                    R.layout.be, null);
            setContentView(layout);

            addDismissOnRotate(layout);

            TextView titleView = (TextView) layout.findViewById(R.id.il);
            titleView.setText(title);
            TextView rateTextView = (TextView) layout.findViewById(R.id.ii);
            rateTextView.setText(ratetext);
            View view = layout.findViewById(R.id.ge);
            final ImageView imageView = (ImageView) layout
                    .findViewById(R.id.ht);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the stored flag, inverts it, writes it back and shows the matching
                    // image, so each click flips the stored value.
                    boolean checked = !CommonPrefs.getInstance(context)
                            .isApplockAskAgainCheck();
                    if (checked) {
                        imageView.setImageResource(R.drawable.l3);
                        CommonPrefs.getInstance(context).setApplockAskAgainCheck(true);
                    } else {
                        imageView.setImageResource(R.drawable.l4);
                        CommonPrefs.getInstance(context).setApplockAskAgainCheck(false);
                    }
                }
            });

            TextView firstButton = (TextView) layout.findViewById(R.id.gu);
            firstButton.setText(button[0]);
            firstButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    closeDialog();
                    if (dialogListener != null) {
                        dialogListener.onDialogClosed(0, checkStates);
                    }

                }
            });
            TextView secondButton = (TextView) layout.findViewById(R.id.fb);
            secondButton.setText(button[1]);
            secondButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    closeDialog();
                    if (dialogListener != null) {
                        dialogListener.onDialogClosed(1, checkStates);
                    }

                }
            });
            // Called here because this setup is public and does not go through setupDialog, which
            // applies limitWidth for the other modes.
            limitWidth();
        }
    }

    /**
     * Button labels always come from resources, whatever the caller wants. Both buttons go through
     * onClick, giving codes 0 and 1. Called directly, the window width is not limited, because
     * only setupDialog runs limitWidth afterwards.
     */
    public void setupIconDialog(int iconResource,
            @DrawableRes int backgroundResource, String title, String information) {
        ViewGroup layout = (ViewGroup) inflater.inflate(
                R.layout.bd, null);
        setContentView(layout);

        addDismissOnRotate(layout);
        ImageView icon = (ImageView) layout.findViewById(R.id.li);
        icon.setImageResource(iconResource);
        View bgView = layout.findViewById(R.id.i8);
        bgView.setBackgroundResource(backgroundResource);
        titleText = (TextView) layout.findViewById(R.id.i1);
        titleText.setText(title);

        TextView info = (TextView) layout.findViewById(R.id.i0);
        info.setText(information);
        primaryView = (TextView) layout.findViewById(R.id.i2);
        secondaryView = (TextView) layout.findViewById(R.id.i3);

        primaryView.setText(getContext().getString(R.string.ap));
        secondaryView.setText(getContext().getString(R.string.qj));

        primaryView.setOnClickListener(this);
        secondaryView.setOnClickListener(this);
    }

    /**
     * Reads two labels, and an empty label hides that button. Like setupIconDialog, it uses
     * onClick, so the codes are 0 for the first button and 1 for the second.
     */
    public void setupIconListDialog(final int iconResource, final String title,
            final String[] button) {
        if (StringUtils.isNullOrEmpty(title))
            return;
        if (button == null || button.length == 0)
            return;

        ViewGroup layout = (ViewGroup) inflater.inflate(
                R.layout.b6, null);
        setContentView(layout);

        addDismissOnRotate(layout);
        ImageView icon = (ImageView) layout.findViewById(R.id.li);
        icon.setImageResource(iconResource);

        titleText = (TextView) layout.findViewById(R.id.i1);
        titleText.setText(title);

        primaryView = (TextView) layout.findViewById(R.id.i2);
        secondaryView = (TextView) layout.findViewById(R.id.i3);
        primaryView.setText(button[0]);
        secondaryView.setText(button[1]);

        primaryView.setOnClickListener(this);
        secondaryView.setOnClickListener(this);

        if (TextUtils.isEmpty(button[0])) {
            primaryView.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(button[1])) {
            secondaryView.setVisibility(View.GONE);
        }

    }

    /**
     * Two-button variant of the titled dialog. Unlike addDismissOnRotate, a rotation here also
     * tells the dialog listener BUTTON_NONE (6).
     */
    private void setupTitledDialogCloseable(String title, String information,
            String[] button) {

        if (StringUtils.isNullOrEmpty(title))
            return;
        if (button == null || button.length == 0)
            return;

        ViewGroup layout = (ViewGroup) inflater.inflate(
                R.layout.b3, null);
        setContentView(layout);

        RelativeLayout.LayoutParams relalp = new RelativeLayout.LayoutParams(0,
                0);
        layout.addView(new View(context) {
            @Override
            protected void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                if (newConfig.orientation != initialOrientation) {
                    dismiss();
                    if (dialogListener != null) {
                        dialogListener.onDialogClosed(BUTTON_NONE, checkStates);
                    }
                }
                // Runs on every configuration change, not only on rotation, and clears the
                // five-star video download flag whenever it is set.
                BrowserPrefs browserPrefs = BrowserPrefs.getInstance(mContext);
                // 一旦出现配置变化，取消视频下载弹窗标记
                if (browserPrefs.isFiveStarVideoDownload()) {
                    browserPrefs.setFiveStarVideoDownload(false);
                }
            }
        }, relalp);

        LinearLayout head = (LinearLayout) layout.findViewById(R.id.df);
        View dialogTitle = inflater.inflate(R.layout.b1, null);
        head.addView(dialogTitle);
        TextView titleView = (TextView) dialogTitle.findViewById(R.id.zq);
        titleView.setText(title);

        TextView infor = (TextView) dialogTitle.findViewById(R.id.rk);
        if (TextUtils.isEmpty(information)) {
            infor.setVisibility(View.GONE);
        } else {
            infor.setVisibility(View.VISIBLE);
            infor.setText(information);
            infor.setGravity(informationGravity);
            if (informationTextSize > 0) {
                infor.setTextSize(TypedValue.COMPLEX_UNIT_SP, informationTextSize);
            }
        }

        LinearLayout buttonpanel = (LinearLayout) layout
                .findViewById(R.id.f6);
        // Two-button bottom bar. Both buttons go through onClick, which maps them to codes 0 and
        // 1.
        View dialogBottom = inflater
                .inflate(R.layout.b2, null);

        buttonpanel.addView(dialogBottom);
        primaryView = (TextView) dialogBottom.findViewById(R.id.vt);
        secondaryView = (TextView) dialogBottom.findViewById(R.id.q6);
        String positive = StringUtils.isNullOrEmpty(button[0]) ? defaultPositiveText
                : button[0];
        String negative = StringUtils.isNullOrEmpty(button[1]) ? defaultNegativeText
                : button[1];
        primaryView.setText(positive);
        secondaryView.setText(negative);

        MaterialRippleLayout
                .on(primaryView)
                .rippleColor(getContext().getResources()
                        .getColor(R.color.ic))
                .rippleAlpha(0.2f).rippleOverlay(true).create()
                .setOnClickListener(this);
        MaterialRippleLayout
                .on(secondaryView)
                .rippleColor(getContext().getResources()
                        .getColor(R.color.ic))
                .rippleAlpha(0.2f).rippleOverlay(true).create()
                .setOnClickListener(this);

    }

    /**
     * Initial texts for the two-field edit dialog. They only take effect when set before
     * setupDialog(TWO_EDIT_DIALOG, ...).
     */
    private String presetText1;
    private String presetText2;

    public void setPresetText1(String preset) {
        this.presetText1 = preset;
    }

    public void setPresetText2(String preset) {
        this.presetText2 = preset;
    }

    /**
     * Needs five entries before SINGLE_LABELED_EDIT_DIALOG is set up: initial text, header, two
     * hints, and helper text. The helper text at index 4 comes back whenever the field becomes
     * non-empty.
     */
    public void setEditLabels(String[] labels) {
        this.editLabels = labels;
    }

    /**
     * Each field gets its own error text and underline that react to emptiness. The positive
     * button only hands both fields to confirmEditListener and leaves the dialog open, so that
     * listener must validate and close. The negative button goes through onClick with code 1.
     */
    private void setupTwoFieldEditDialog(String[] button, boolean supportstyle3) {

        if (button == null || button.length == 0)
            return;

        ViewGroup layout = (ViewGroup) inflater.inflate(
                R.layout.b7, null);
        setContentView(layout);

        addDismissOnRotate(layout);

        errorText = (TextView) layout.findViewById(R.id.ve);
        errorText2 = (TextView) layout.findViewById(R.id.vf);
        underline = layout.findViewById(R.id.iw);
        underline2 = layout.findViewById(R.id.ix);
        firstEdit = (EditText) layout.findViewById(R.id.uz);

        // Set before the watcher is attached, so the preset does not trigger the empty-field
        // check.
        if (presetText1 != null) {
            firstEdit.setText(presetText1);
        }

        firstEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    // 显示下划线
                    underline.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.bp));
                    // 显示错误文字
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(context.getResources().getText(
                            R.string.q7));
                    errorText.setTextColor(ContextCompat.getColor(context,
                            R.color.b8));
                } else {
                    // 显示蓝色的下划线
                    underline.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.bc));
                    // INVISIBLE keeps the error line's space, so the fields do not shift when the
                    // error appears or disappears.
                    errorText.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        secondEdit = (EditText) layout.findViewById(R.id.v0);


        if (presetText2 != null) {
            secondEdit.setText(presetText2);
        }

        secondEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    // 显示下划线
                    underline2.setBackgroundColor(context.getResources()
                            .getColor(R.color.bp));
                    // 显示错误文字
                    errorText2.setVisibility(View.VISIBLE);
                    errorText2
                            .setText(context.getResources().getText(
                                    R.string.q9));
                } else {
                    // 显示蓝色的下划线
                    underline2.setBackgroundColor(context.getResources()
                            .getColor(R.color.bc));
                    // 隐藏
                    errorText2.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        primaryView = (TextView) layout.findViewById(R.id.vt);
        secondaryView = (TextView) layout.findViewById(R.id.q6);

        String positive = StringUtils.isNullOrEmpty(button[0]) ? defaultPositiveText
                : button[0];
        String negative = StringUtils.isNullOrEmpty(button[1]) ? defaultNegativeText
                : button[1];
        primaryView.setText(positive);
        secondaryView.setText(negative);

        MaterialRippleLayout
                .on(primaryView)
                .rippleColor(getContext().getResources()
                        .getColor(R.color.ic))
                .rippleAlpha(0.2f).rippleOverlay(true).create()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Neither the dialog nor the keyboard is closed here. Closing is left to
                        // the listener, for example after it has shown its own error through the
                        // passed views.
                        if (confirmEditListener != null) {
                            confirmEditListener.onConfirm(0,
                                    new EditText[] { firstEdit, secondEdit },
                                    new TextView[] { errorText, errorText2 },
                                    new View[] { underline, underline2 });
                        }
                    }
                });

        MaterialRippleLayout
                .on(secondaryView)
                .rippleColor(getContext().getResources()
                        .getColor(R.color.ic))
                .rippleAlpha(0.2f).rippleOverlay(true).create()
                .setOnClickListener(this);

    }

    private Button tertiaryButton;

    /**
     * Single field with a header, two hints and helper text, all taken from editLabels. The
     * positive button passes the field to confirmEditListener and leaves the dialog open. The
     * negative button reports 1 with null arrays, then closes.
     */
    private void setupLabeledEditDialog(String[] button) {
        if (button == null || button.length == 0)
            return;

        ViewGroup layout = (ViewGroup) inflater.inflate(
                R.layout.b5, null);

        setContentView(layout);

        addDismissOnRotate(layout);

        headerText = (TextView) layout.findViewById(R.id.il);
        errorText = (TextView) layout.findViewById(R.id.vd);
        underline = layout.findViewById(R.id.iv);
        hintText1 = (TextView) layout.findViewById(R.id.i7);
        singleEdit = (EditText) layout.findViewById(R.id.i6);
        hintText2 = (TextView) layout.findViewById(R.id.ik);

        // Filled before the watcher is attached, so the initial text causes no color change.
        singleEdit.setText(editLabels[0]);
        // Selecting all on focus means the first keystroke replaces the initial text.
        singleEdit.setSelectAllOnFocus(true);
        headerText.setText(editLabels[1]);
        hintText1.setText(editLabels[2]);
        hintText2.setText(editLabels[3]);
        errorText.setText(editLabels[4]);
        errorText.setTextColor(ContextCompat.getColor(context, R.color.ba));

        singleEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    // 显示下划线
                    underline.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.bp));
                    // 显示错误文字
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setTextColor(ContextCompat.getColor(context,
                            R.color.b8));
                    errorText.setText(context.getResources().getText(
                            R.string.q7));
                } else {
                    // A non-empty field goes back to the helper text in its neutral color. The
                    // error and helper share the same view.
                    underline.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.b2));
                    errorText.setTextColor(ContextCompat.getColor(context,
                            R.color.b2));
                    errorText.setText(editLabels[4]);
                    errorText.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Looked up through the dialog rather than the layout. This finds the same views because
        // setContentView has already run.
        primaryView = (TextView) findViewById(R.id.vt);
        secondaryView = (TextView) findViewById(R.id.q6);

        String positive = StringUtils.isNullOrEmpty(button[0]) ? defaultPositiveText
                : button[0];
        String negative = StringUtils.isNullOrEmpty(button[1]) ? defaultNegativeText
                : button[1];
        primaryView.setText(positive);
        secondaryView.setText(negative);

        MaterialRippleLayout
                .on(primaryView)
                .rippleColor(getContext().getResources()
                        .getColor(R.color.ic))
                .rippleAlpha(0.2f).rippleOverlay(true).create()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmEditListener != null) {
                            confirmEditListener.onConfirm(0,
                                    new EditText[] { singleEdit },
                                    new TextView[] { errorText },
                                    new View[] { underline });
                        }
                    }
                });

        MaterialRippleLayout
                .on(secondaryView)
                .rippleColor(getContext().getResources()
                        .getColor(R.color.ic))
                .rippleAlpha(0.2f).rippleOverlay(true).create()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Button code 1 comes with null arrays. The dialog closes only after the
                        // listener returns.
                        confirmEditListener.onConfirm(1, null, null, null);
                        closeDialog();
                    }
                });
    }

    private ConfirmEditDialogListener confirmEditListener;
    private ConfirmDialogListener confirmListener;
    private TextView titleText;
    private TextView hintText1;
    private TextView hintText2;
    private TextView primaryView;
    private TextView secondaryView;
    private String savedDownloadPath;
    private EditText singleEdit;

    /**
     * Adds a zero-size child that only watches configuration changes. Once the orientation differs
     * from the one at construction, the dialog is dismissed, and no listener is called.
     */
    private void addDismissOnRotate(ViewGroup layout) {
        RelativeLayout.LayoutParams relalp = new RelativeLayout.LayoutParams(0,
                0);
        layout.addView(new View(context) {
            @Override
            protected void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                if (newConfig.orientation != initialOrientation) {
                    dismiss();
                }
            }
        }, relalp);
    }

    /**
     * Shows as many check boxes as there are choices, up to six. More than six leaves the dialog
     * without content. The select-all layout has no title view, but the title must still be
     * non-empty. The box clicks, select-all and both buttons all go through onClick.
     */
    private void setupChoiceDialog(String title, String[] choices,
            String[] button, boolean hasSelectAll) {
        if (StringUtils.isNullOrEmpty(title))
            return;
        if (button == null || button.length == 0)
            return;
        if (choices == null || choices.length < 0 || choices.length > 6)
            return;

        ViewGroup layout = (ViewGroup) inflater.inflate(
                hasSelectAll ? R.layout.az
                        : R.layout.cw, null);

        setContentView(layout);

        addDismissOnRotate(layout);
        if (hasSelectAll) {
            selectAllBox = (CheckBox) layout.findViewById(R.id.fn);
            selectAllBox.setOnClickListener(this);
        } else {
            titleText = (TextView) layout.findViewById(R.id.fo);
            titleText.setText(title);
        }

        checkBox1 = (CheckBox) layout.findViewById(R.id.fh);
        checkBox2 = (CheckBox) layout.findViewById(R.id.fi);
        checkBox3 = (CheckBox) layout.findViewById(R.id.fj);
        checkBox4 = (CheckBox) layout.findViewById(R.id.fk);
        checkBox5 = (CheckBox) layout.findViewById(R.id.fl);
        checkBox6 = (CheckBox) layout.findViewById(R.id.fm);
        checkBox1.setOnClickListener(this);
        checkBox2.setOnClickListener(this);
        checkBox3.setOnClickListener(this);
        checkBox4.setOnClickListener(this);
        checkBox5.setOnClickListener(this);
        checkBox6.setOnClickListener(this);

        // Labels the first n boxes and hides the rest. For example, three choices label boxes one
        // to three and hide four to six. Hidden boxes keep their listeners and their entries in
        // checkStates.
        switch (choices.length) {
            case 0: {
                checkBox1.setVisibility(View.GONE);
                checkBox2.setVisibility(View.GONE);
                checkBox3.setVisibility(View.GONE);
                checkBox4.setVisibility(View.GONE);
                checkBox5.setVisibility(View.GONE);
                checkBox6.setVisibility(View.GONE);
            }
                break;

            case 1: {
                checkBox1.setText(choices[0]);
                checkBox2.setVisibility(View.GONE);
                checkBox3.setVisibility(View.GONE);
                checkBox4.setVisibility(View.GONE);
                checkBox5.setVisibility(View.GONE);
                checkBox6.setVisibility(View.GONE);
            }
                break;
            case 2: {
                checkBox1.setText(choices[0]);
                checkBox2.setText(choices[1]);
                checkBox3.setVisibility(View.GONE);
                checkBox4.setVisibility(View.GONE);
                checkBox5.setVisibility(View.GONE);
                checkBox6.setVisibility(View.GONE);
            }
                break;
            case 3: {
                checkBox1.setText(choices[0]);
                checkBox2.setText(choices[1]);
                checkBox3.setText(choices[2]);
                checkBox4.setVisibility(View.GONE);
                checkBox5.setVisibility(View.GONE);
                checkBox6.setVisibility(View.GONE);
            }
                break;
            case 4: {
                checkBox1.setText(choices[0]);
                checkBox2.setText(choices[1]);
                checkBox3.setText(choices[2]);
                checkBox4.setText(choices[3]);
                checkBox5.setVisibility(View.GONE);
                checkBox6.setVisibility(View.GONE);
            }
                break;
            case 5: {
                checkBox1.setText(choices[0]);
                checkBox2.setText(choices[1]);
                checkBox3.setText(choices[2]);
                checkBox4.setText(choices[3]);
                checkBox5.setText(choices[4]);
                checkBox6.setVisibility(View.GONE);
            }
                break;
            case 6: {
                checkBox1.setText(choices[0]);
                checkBox2.setText(choices[1]);
                checkBox3.setText(choices[2]);
                checkBox4.setText(choices[3]);
                checkBox5.setText(choices[4]);
                checkBox6.setText(choices[5]);
            }
                break;
        }

        primaryView = (TextView) layout.findViewById(R.id.vt);
        secondaryView = (TextView) layout.findViewById(R.id.q6);

        String positive = StringUtils.isNullOrEmpty(button[0]) ? defaultPositiveText
                : button[0];
        String negative = StringUtils.isNullOrEmpty(button[1]) ? defaultNegativeText
                : button[1];
        primaryView.setText(positive);
        secondaryView.setText(negative);

        MaterialRippleLayout
                .on(primaryView)
                .rippleColor(getContext().getResources()
                        .getColor(R.color.ic))
                .rippleAlpha(0.2f).rippleOverlay(true).create()
                .setOnClickListener(this);
        MaterialRippleLayout
                .on(secondaryView)
                .rippleColor(getContext().getResources()
                        .getColor(R.color.ic))
                .rippleAlpha(0.2f).rippleOverlay(true).create()
                .setOnClickListener(this);
    }

    /**
     * Needs primaryView from an earlier setup. Disabling also switches the text to the disabled
     * color, and enabling switches it back.
     */
    public void setConfirmEnabled(boolean enable) {
        primaryView.setEnabled(enable);
        if (!enable) {
            primaryView
                    .setTextColor(context.getResources().getColor(R.color.bq));
        } else {
            primaryView
                    .setTextColor(context.getResources().getColor(R.color.bp));
        }
    }

    public boolean isConfirmEnabled() {
        return primaryView.isEnabled();
    }

    private TextView errorText2;

    /**
     * Acts only while the width is negative, as MATCH_PARENT or WRAP_CONTENT are. It uses the
     * shorter screen side minus 20dp, so the width is the same in both orientations. For example,
     * at 1080x1920 px and density 3: (360 - 20) * 3 + 0.5 gives 1020 px.
     */
    @SuppressWarnings("deprecation")
    private void limitWidth() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (lp.width < 0) {
            float scale = getContext().getResources().getDisplayMetrics().density;
            int w = getContext().getResources().getDisplayMetrics().widthPixels;
            int h = getContext().getResources().getDisplayMetrics().heightPixels;

            // 不管是否竖屏，max是不变的
            int max = w <= h ? w : h;
            lp.width = (int) ((max / scale - 20) * scale + 0.5f); // 20dp
                                                                  // padding
            getWindow().setAttributes(lp);

        }
    }

    /**
     * Lists the extensions from ExtManager. Tapping an extension of type 1 or 3 passes its package
     * name and type, as text, to confirmListener with code 0, reports, then dismisses. Other types
     * do nothing. The close button closes without calling any listener. The local listView hides
     * the field, so setChoices does not reach this list.
     */
    private void setupExtAppList() {

        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dp,
                null);
        setContentView(layout);
        if (layout != null) {
            ListView listView = (ListView) layout.findViewById(R.id.k6);
            ArrayList<ICMBExtension> extensions = ExtManager.getInstance()
                    .getExtensions();

            BrowserLog.debug("SmartDialog", "[SmartDialog:setExtAppListView] list size: " + extensions.size());

            ExtendItemAdapter.OnItemClickListener itemListener = 
                    new ExtendItemAdapter.OnItemClickListener() {
                @Override
                public void onExtensionClick(ICMBExtension ext) {
                    int status = ext.getType();
                    BrowserLog.debug("SmartDialog", "[SmartDialog:setExtAppListView] ext name: " + 
                            ext.getName()
                    + ", pkgname: " + ext.getPackageName() + ", status: " + ext
                            .getType());
                    // Only these two type values react to a tap, and confirmListener must already
                    // be set for them.
                    if (status == 1
                            || status == 3) {
                        confirmListener.onConfirm(0, String.valueOf(ext
                                .getPackageName()), String.valueOf(ext
                                .getType()));
                        new ExtMainReport((byte) 2, (byte) 4).report();
                        dismiss();
                    }
                }

            };

            listView.setAdapter(new ExtendItemAdapter(context, extensions, itemListener));

            layout.findViewById(R.id.f8).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    closeDialog();
                }
            });

        }
    }

    /**
     * Only prepares an empty single-choice list. setChoices or setChoicesWithSizes must run
     * afterwards to fill it, because they use the listView assigned here.
     */
    private SmartDialog setupListDialog() {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.ax,
                null);

        setContentView(layout);
        addDismissOnRotate(layout);

        listView = (ListView) layout.findViewById(R.id.hu);
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        return this;
    }

    /**
     * Returns with no content if any argument is null. The button array is checked but not used
     * for labels. The positive button closes the dialog, then passes both texts to confirmListener
     * with code 0, so that listener must be set. The negative button only closes.
     */
    public void buildTwoEditDialog(String title, String hint1, String hint2,
            String[] button) {
        if (title == null || hint1 == null || hint2 == null || button == null)
            return;

        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.aq, null);

        setContentView(layout);
        addDismissOnRotate(layout);

        titleText = (TextView) layout.findViewById(R.id.hw);
        firstEdit = (EditText) layout.findViewById(R.id.jl);
        secondEdit = (EditText) layout.findViewById(R.id.jm);

        positiveButton = (Button) layout.findViewById(R.id.hx);
        negativeButton = (Button) layout.findViewById(R.id.hy);

        titleText.setText(title);
        firstEdit.setHint(hint1);
        secondEdit.setHint(hint2);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first hides the keyboard through firstEdit before the listener runs.
                closeDialog();

                String editTxt1 = firstEdit.getText().toString();
                String editTxt2 = secondEdit.getText().toString();

                if (editTxt1 != null && editTxt2 != null) {
                    confirmListener.onConfirm(0, editTxt1, editTxt2);
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

    }

    public SmartDialog setChoices(CharSequence[] items, int selected) {
        return setChoicesWithSizes(null, items, selected);
    }

    /**
     * Ignores a negative selection, null items, or a selection at or past the item count, and
     * returns this in every case. For example, three items with selected 1 builds the adapter,
     * applies any sizes, and checks row 1. Requires setupListDialog to have run.
     */
    public SmartDialog setChoicesWithSizes(int[] sizes, CharSequence[] items,
            int selected) {
        if (selected >= 0 && items != null) {
            if (selected >= items.length)
                return this;
            choiceItems = items;
            smartAdapter = new SmartDialogAdapter(context, items, selected);
            if (sizes != null)
                smartAdapter.setTextSizes(sizes);

            listView.setAdapter(smartAdapter);
            listView.setItemChecked(selected, true);
        }
        return this;
    }

    /**
     * Shows the dialog only when its context is an Activity that is not finishing, and any
     * RuntimeException thrown by show is swallowed. For one specific device model the show is
     * posted through the constructor's handler after 100 ms. On all other devices it runs at once
     * on the caller's thread.
     */
    public void showSafely() {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                try {
                    if (context != null && context instanceof Activity
                            && !((Activity) context).isFinishing()) {
                        SmartDialog.this.show();
                    }
                } catch (RuntimeException exp) {

                }
            }
        };

        if ("HUAWEI C8950D".equals(Build.MODEL)) {
            handler.postDelayed(r, 100);
        } else
            r.run();
    }

    /**
     * Hides the keyboard through firstEdit's window before dismissing. This is skipped when no
     * edit setup has bound firstEdit.
     */
    public void closeDialog() {
        hideSoftInput(firstEdit);
        this.dismiss();
    }

    private InputMethodManager inputMethodManager;

    /**
     * Ignores a null view or a missing input method service. Otherwise it hides the keyboard for
     * the view's window.
     */
    public void hideSoftInput(View hideEdit) {
        if (inputMethodManager != null && hideEdit != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    hideEdit.getWindowToken(), 0);
        }

    }

    private EditText secondEdit;

    public static interface KSmartDialogConfirmSelectListener {
        /**
         * @param location
         *            selected location, -1 if the dialog was cancelled
         */
        void onConfirmSelect(int location);
    }

    private Button positiveButton;
    private Button negativeButton;

    /**
     * Receives code 0 with two strings. The two-field builder sends both texts, and the extension
     * list sends the package name and type.
     */
    public static interface ConfirmDialogListener {
        /**
         * @param button
         *            0 for positive
         * @param editTxt1
         * @param editTxt2
         */
        void onConfirm(int button, String editTxt1, String editTxt2);
    }

    /**
     * When true, updateConfirmEnabled enables the primary button only while at least one check box
     * is checked.
     */
    public void setCheckLinked(boolean checkLinked) {
        this.checkLinked = checkLinked;
    }

    /**
     * The two-field and labeled edit dialogs send 0 with their views. The labeled dialog's
     * negative button sends 1 with null arrays.
     */
    public static interface ConfirmEditDialogListener {
        /**
         * @param button
         *            The button clicked
         * @param editTxt
         * @param errorTxt
         * @param underline
         */
        void onConfirm(int button, EditText[] editTxt, TextView[] errorTxt,
                View[] underline);
    }

    /**
     * Gets the full name from the file-name dialog on confirm: trimmed base plus extension.
     */
    public static interface OnTextSetListener {
        void onTextSet(String text);
    }

    /**
     * Gets code 0 from the file-name dialog's confirm, with the views needed to show an error.
     */
    public static interface ConfirmOneEditDialogListener {
        void onConfirm(int button, EditText editTxt,
                TypefacedTextView extensionTxt, TextView errorTxt,
                View underline);
    }

    /**
     * Only onBackPressed calls it here, with code 3.
     */
    public static interface KSmartDialogButtonListener {
        void onButtonClick(int button);
    }

    public static interface KSmartDialogItemSelectedListener {
        void onItemSelected(int index);
    }

    private KSmartDialogButtonListener buttonListener;
    private KSmartDialogItemSelectedListener itemSelectedListener;
    private ConfirmOneEditDialogListener confirmOneEditListener;

    private boolean checkLinked = false;

    /**
     * The super call dismisses first. After that it clears the five-star video flag, reports a
     * shown rate or user-group guide as dismissed (code 5), and sends 3 to the button and dialog
     * listeners and -1 to the selection listener. The file-name mode also restores the saved path.
     * Download code 6 is reported in every mode.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 复位视频下载弹窗标记
        BrowserPrefs browserPrefs = BrowserPrefs.getInstance(context);
        if (browserPrefs.isFiveStarVideoDownload()) {
            browserPrefs.setFiveStarVideoDownload(false);
        }
        // Cleared before reporting, so a later back press does not report the same guide again.
        if (FiveStarDialog.rateShown) {
            FiveStarDialog.rateShown = false;
            if (FiveStarDialog.isRateType())
                FiveStarsGuideReport.report(FiveStarDialog.sceneCode, 5);
            else
                UserGroupReport.reportUserGroupGuide(FiveStarDialog.sceneCode, 5);
        }
        if (buttonListener != null)
            buttonListener.onButtonClick(3);
        if (dialogListener != null) {
            dialogListener.onDialogClosed(3, checkStates);
        }
        if (confirmSelectListener != null) {
            confirmSelectListener.onConfirmSelect(-1);
        }

        if (mode == FILE_NAME_EDIT_DIALOG) {
            SettingsModel.getInstance().setDownloadPath(savedDownloadPath);
        }
        DownloadDialogReport.reportDownloadDialog(
                (byte) 6,
                fileType);
    }

    /**
     * Select-all state. A select-all click toggles it, and setCheckedStates recomputes it from the
     * given states.
     */
    private boolean allChecked = false;

    /**
     * A check-box click flips its slot in checkStates, then pushes the whole array back to the
     * views. For example, with allChecked false, a select-all click sets all six slots true,
     * hidden ones included, and sets allChecked true. setCheckedStates then counts 6 of 6 and
     * keeps select-all checked. Any other view goes through the branch below.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof CheckBox) {
            switch (v.getId()) {
                case R.id.fh:
                    checkStates[0] = !checkStates[0];
                    break;
                case R.id.fi:
                    checkStates[1] = !checkStates[1];
                    break;
                case R.id.fj:
                    checkStates[2] = !checkStates[2];
                    break;
                case R.id.fk:
                    checkStates[3] = !checkStates[3];
                    break;
                case R.id.fl:
                    checkStates[4] = !checkStates[4];
                    break;
                case R.id.fm:
                    checkStates[5] = !checkStates[5];
                    break;
                case R.id.fn:
                    for (int count = 0; count < checkStates.length; count++) {
                        checkStates[count] = !allChecked;
                    }
                    allChecked = !allChecked;
                    break;
                default:
                    break;
            }

            // Passes the field array itself, so the boxes, the select-all box and the confirm
            // button are brought in line with the updated states.
            setCheckedStates(checkStates);
        } else {
            // Any non-checkbox click closes the dialog first, unless auto dismiss was turned off.
            // The listener then gets 1 for negative, 0 for positive or 2 for the tertiary button.
            if (autoDismiss) {
                closeDialog();
            }
            if (v == negativeButton || v == secondaryView) {
                if (dialogListener != null) {
                    dialogListener.onDialogClosed(1, checkStates);
                }
            } else if (v == positiveButton || v == primaryView) {
                if (dialogListener != null) {
                    dialogListener.onDialogClosed(0, checkStates);
                }
            } else if (v == tertiaryButton) {
                dialogListener.onDialogClosed(2, checkStates);
            } else if (v == submitButton) {
                if (textSetListener != null) {
                    String editText = singleEdit.getText().toString();
                    textSetListener.onTextSet(editText);
                }
            }
        }

    }

    /**
     * Sent to the dialog listener when the closeable titled dialog is rotated. It matches the
     * rotation code in the listener's documentation.
     */
    private static final int BUTTON_NONE = 6;

    public interface KSmartDialogListener {
        /**
         * @param confirmButton
         *            0 for the positive button, 1 for the negative, 2 for the
         *            third one, 3 for back pressed, 5 for touched outside,
         *            6 for closed by rotation
         * @param checkStates
         *            states for check boxes
         */
        void onDialogClosed(int confirmButton, boolean[] checkStates);
    }

    private KSmartDialogListener dialogListener;

    public void setConfirmDialogListener(ConfirmDialogListener confirmLis) {
        confirmListener = confirmLis;
    }

    public void setDialogListener(KSmartDialogListener listener) {
        dialogListener = listener;
    }

    public void setItemSelectedListener(KSmartDialogItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void setConfirmOneEditListener(ConfirmOneEditDialogListener lis) {
        confirmOneEditListener = lis;
    }

    /**
     * Requires the choice layout's boxes. Each given state is copied to its box and to
     * checkStates, and slots past the given length keep their values. Select-all becomes checked
     * only when every given state is true: {true, true, false} leaves it unchecked. Confirm
     * enabling is then recomputed from the given states.
     */
    public void setCheckedStates(boolean[] checkStates) {
        if (checkStates == null || checkStates.length == 0)
            return;

        int numChecked = 0;
        CheckBox[] checkBoxes = new CheckBox[] { checkBox1, checkBox2,
                checkBox3, checkBox4, checkBox5, checkBox6 };
        for (int i = 0; i < checkStates.length; ++i) {
            if (checkStates[i])
                ++numChecked;
            checkBoxes[i].setChecked(checkStates[i]);
            this.checkStates[i] = checkStates[i];
        }

        if (selectAllBox != null) {
            if (numChecked == checkStates.length) {
                allChecked = true;
                selectAllBox.setChecked(true);
            } else {
                allChecked = false;
                selectAllBox.setChecked(false);
            }
        }

        updateConfirmEnabled(checkStates);
    }

    private boolean firstEdit_firstEditgainFocus;
    private String[] editLabels;
    private OnTextSetListener textSetListener;
    private Button submitButton;
    /**
     * Six slots that survive across clicks. The same array goes to every onDialogClosed call.
     */
    private boolean[] checkStates = new boolean[] { false, false, false,
            false, false, false };

    public void setConfirmEditListener(ConfirmEditDialogListener listener) {
        this.confirmEditListener = listener;
    }

    /**
     * Only touches outside the window are reported: code 5 to the dialog listener and -1 to the
     * selection listener, plus a path restore and code 6 in the file-name mode. Dismissing is left
     * to the superclass, whose result is returned.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (isTouchOutside(getContext(), event)) {
            if (dialogListener != null)
                dialogListener.onDialogClosed(5, checkStates);
            if (confirmSelectListener != null) {
                confirmSelectListener.onConfirmSelect(-1);
            }
            if (mode == FILE_NAME_EDIT_DIALOG) {
                SettingsModel.getInstance().setDownloadPath(savedDownloadPath);
                DownloadDialogReport.reportDownloadDialog(
                        (byte) 6,
                        fileType);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Key of the download folder label in keyedViews. The file-name setup adds it, and each exit
     * path of that dialog removes it.
     */
    private static final int DOWNLOAD_PATH_VIEW_KEY = 1;

    /**
     * Runs on every window focus change. After returning from the toolkit screen, the shown folder
     * and currentDownloadPath follow the download path, while savedDownloadPath keeps the value from
     * setup.
     */
    private void refreshKeyedViews() {
        if (keyedViews == null || keyedViews.size() == 0)
            return;
        for (int i = 0; i < keyedViews.size(); ++i) {
            int key = keyedViews.keyAt(i);
            View v = keyedViews.valueAt(i);
            if (v == null)
                continue;
            switch (key) {
                case DOWNLOAD_PATH_VIEW_KEY:
                    if (v instanceof TextView) {
                        ((TextView) v).setText(DownloadPathProvider.getDownloadPath(null));
                        // The confirm handler compares this with savedDownloadPath to decide whether to
                        // report a path change (code 5).
                        currentDownloadPath = DownloadPathProvider.getDownloadPath(null);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Refreshes on both gaining and losing focus, so returning from the toolkit screen updates the
     * shown folder.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        refreshKeyedViews();
    }

    /**
     * Coordinates are relative to the decor view and allow one window-touch slop of tolerance. For
     * example, with slop 16 and width 1000, x = 1010 counts as inside and x = 1017 as outside.
     */
    private boolean isTouchOutside(Context context, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * Does nothing unless checkLinked is set. Any true entry enables the confirm button. When all
     * entries are false, it is disabled, but only if it is currently enabled.
     */
    public void updateConfirmEnabled(boolean[] checkStates) {
        if (checkLinked) {
            for (int i = 0; i < checkStates.length; ++i) {
                if (checkStates[i]) {
                    setConfirmEnabled(true);
                    return;
                }
            }
            if (isConfirmEnabled())
                setConfirmEnabled(false);
        }
    }

    /**
     * A position inside choiceItems updates whichever adapters exist, marks the row checked, and
     * notifies both listeners with the position. The dialog closes in every case, even for a
     * position that is out of range.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (position >= 0 && choiceItems != null && position < choiceItems.length) {
            if (smartAdapter != null)
                smartAdapter.setSelectedIndex(position);
            if (choiceAdapter != null)
                choiceAdapter.setSelection(position);

            listView.setItemChecked(position, true);

            if (itemSelectedListener != null)
                itemSelectedListener.onItemSelected(position);
            if (confirmSelectListener != null) {
                confirmSelectListener.onConfirmSelect(position);
            }
        }
        closeDialog();
    }

    /**
     * Returning false keeps a search request from starting while the dialog is shown.
     */
    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
