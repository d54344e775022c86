/*
 * Shows the files of one category as a list screen, taking the category from the hosting
 * activity's intent. setTitle must run before setUp, because setUp uses the activity, the category
 * and the title image that setTitle stores. setUp builds everything once: the presenter attaches
 * itself and starts a load, and the results come back through showFiles or showEmptyState. A long
 * press opens a per-item menu. Edit mode slides in a select bar and shows a root delete menu. The
 * animating flag blocks edit-mode toggles while the select bar is moving. RxBus events of types 1,
 * 2 and 4 trigger a reload.
 */
package com.drarivik.toolkit.files_list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.ui.smart.widget.SmartPopRootMenu;
import com.drarivik.browser.ui.smart.widget.SmartPopupWindow;
import com.drarivik.browser.utils.ScreenUtils2;
import com.drarivik.browser.view.impl.KTitle;
import com.drarivik.toolkit.ToolkitContentView;
import com.drarivik.toolkit.files_list.rxbus.event.Event;
import com.drarivik.toolkit.files_list.widget.EmptyLayout;
import com.drarivik.toolkit.model.FileItem;
import com.drarivik.toolkit.model.FileScanner;
import com.telbenex.cc.R;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilesListView extends ToolkitContentView implements FilesListContract.View {
    /**
     * Mirror of the loaded files; click handlers index into it by list position, so it must stay
     * aligned with the adapter's rows.
     */
    private List<FileItem> items;
    private FilesListAdapter adapter;

    private SmartPopRootMenu rootMenu;
    private Activity activity;

    private View selectBar;
    private ListView listView;
    private EmptyLayout emptyLayout;
    private ImageView titleImage;

    /**
     * Replaced from the intent in readCategory; Bundle.getString yields null when the key is
     * absent.
     */
    private String category = "other";
    /**
     * Set true only in onPause and false in onRemoved; it gates the call to super.onResume.
     */
    private boolean visible = false;
    private boolean hasLoaded = false;
    private boolean editMode;
    /**
     * True while the select bar animates; enterEditMode and exitEditMode return early while it is
     * set.
     */
    private boolean animating;

    /**
     * Set by a long press; cleared by the next item click or by the popup being dismissed.
     */
    private boolean longPressed;
    private FilesListContract.Presenter presenter;

    /**
     * Attached to the title image only while the list is non-empty, by updateTitleImage.
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            enterEditMode();
        }
    };

    public FilesListView(Context context) {
        this(context, null);
    }

    public FilesListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilesListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void readCategory() {
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            category = extras.getString("file_category_index");
        }
    }

    /**
     * Requires the activity to carry the header view R.id.p7; the back listener's empty body means
     * this screen does nothing on the header's back click.
     */
    @Override
    public void setTitle(Activity activity) {
        this.activity = activity;
        readCategory();
        updateTitle();

        titleImage = (ImageView) activity.findViewById(R.id.p7).findViewById(R.id.q);
        titleImage.setVisibility(VISIBLE);
        ((KTitle) activity.findViewById(R.id.p7)).setOnClickBack(new KTitle.OnClickBackListener() {
            @Override
            public void onBack() {

            }
        });
    }

    /**
     * Only the offline_pages category changes the title; other categories keep the activity's
     * current title.
     */
    private void updateTitle() {
        if (TextUtils.equals(category, "offline_pages")) {
            activity.setTitle(R.string.files_offline_pages);
        }
    }

    /**
     * An id of 0 means no custom text, so other categories keep the layout's default; it also
     * returns if the layout has not been found yet.
     */
    private void updateEmptyText() {
        int emptyTextId = 0;
        if (TextUtils.equals(category, "offline_pages")) {
            emptyTextId = R.string.lq;
        }

        if (emptyLayout == null || emptyTextId == 0) {
            return;
        }

        emptyLayout.setNoFilesResId(emptyTextId);
    }

    /**
     * The adapter null check makes the whole setup run once; later calls only refresh the title
     * image.
     */
    @Override
    public void setUp() {
        if (adapter == null) {
            // attachView calls setPresenter on this view, which is how the presenter field is
            // filled before start is called below.
            new FilesListPresenter(category).attachView(this);

            emptyLayout = (EmptyLayout) findViewById(R.id.jq);
            updateEmptyText();
            rootMenu = (SmartPopRootMenu) findViewById(R.id.w0);
            setRootMenuDeleteVisible(false);

            listView = (ListView) findViewById(R.id.qj);
            items = new ArrayList<FileItem>();
            adapter = new FilesListAdapter(FilesListView.this, items, category);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A click that follows a long press only resets the flag
                    if (longPressed) {
                        longPressed = false;
                        return;
                    }

                    if (items == null || items.size() == 0) {
                        return;
                    }

                    // In edit mode a tap toggles the row's checkbox instead of opening the file.
                    if (editMode) {
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.fg);
                        checkBox.setChecked(checkBox.isChecked() ? false : true);
                    } else {
                        FileItem item = items.get(position);
                        if (!TextUtils.isEmpty(item.path)) {
                            if (category.equals("offline_pages")) {
                                Intent intent = new Intent(activity, BrowserActivity.class);
                                intent.setAction("com.drarivik.intent.action.action_open_offline_page");
                                intent.setData(Uri.parse("file:///" + item.path));
                                activity.startActivity(intent);
                            }
                        }
                    }
                }
            });

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    longPressed = true;

                    showItemMenu(view, position);
                    // Returning false leaves the long press unconsumed; the longPressed flag set
                    // above keeps the click that may follow from acting.
                    return false;
                }
            });

            createSelectBar();
            // The loading status stays until the presenter's result calls showFiles or
            // showEmptyState.
            showLoading();
            presenter.start();

            presenter.subscribe(Event.class, new Consumer<Event>() {
                @Override public void accept(Event event) {
                    handleEvent(event);
                }
            });
        }
        // Needs adapter and titleImage to be set, so setTitle and the first-run block must have
        // happened.
        updateEmptyState();
    }

    /**
     * Types 1, 2 and 4 all reload the list through start; any other type is ignored.
     */
    private void handleEvent(Event event) {
        switch(event.type){
            case 1:
            case 2:
            {
                if(presenter != null){
                    presenter.start();
                }
            }
                break;
            case 4:
            {
                if(presenter != null){
                    presenter.start();
                }
            }
                break;
            default:
                break;

        }

    }

    @Override
    public void onResume() {
        if (visible) {
            super.onResume();
        }

        if (hasLoaded) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = true;
    }

    /**
     * Bus subscriptions are cleared before destroy, so no later event can call start on a
     * presenter whose disposables are gone.
     */
    @Override
    public void onRemoved() {
        hasLoaded = false;
        visible = false;

        titleImage.setOnClickListener(null);
        if (presenter != null) {
            presenter.clearSubscriptions();
            presenter.destroy();
            presenter.detach();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * In edit mode, back only leaves edit mode and is consumed; otherwise the scanner singleton is
     * reset before the default handling.
     */
    @Override
    public boolean handleBackPress() {
        if (editMode) {
            exitEditMode();
            return true;
        }
        FileScanner.getInstance();
        FileScanner.resetInstance();
        return super.handleBackPress();
    }

    /**
     * Inflated at most once into the activity's R.id.a0i container with a fixed height from
     * R.dimen.q, and kept GONE until edit mode.
     */
    private void createSelectBar() {
        if (selectBar == null) {
            FrameLayout container = (FrameLayout) ((Activity) getContext())
                    .findViewById(R.id.a0i);
            selectBar = LayoutInflater.from(activity).inflate(R.layout.cn, null);
            int height = activity.getResources().getDimensionPixelSize(R.dimen.q);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            container.addView(selectBar, params);

            Button buttonAction = (Button) selectBar.findViewById(R.id.q4);
            buttonAction.setText(R.string.rt);
            buttonAction
                    .setOnClickListener(new SelectActionClickListener());

            TextView buttonExit = (TextView) selectBar
                    .findViewById(R.id.vp);
            buttonExit.setText(R.string.rq);
            buttonExit.setOnClickListener(new ExitEditClickListener());
            selectBar.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for a null path, an empty path, or a file that no longer exists.
     */
    protected void showFileDialogIfExists(String filePath) {
        if (filePath != null && !filePath.isEmpty()) {
            File file = new File(filePath);
            if (!file.exists()) {
                return;
            }

            showFileDialog(filePath);
        }
    }

    /**
     * The message is the title string, a newline and the path; the single button's callback does
     * nothing, so it only closes the dialog.
     */
    private void showFileDialog(String path) {
        Context context = mContext;
        String title = context.getString(R.string.wf);

        SmartDialog dialog = new SmartDialog(mContext);
        dialog.setMessageGravity(Gravity.CENTER);
        String message = title + "\n" + path;

        dialog.setupDialogNoSubtitle(0, message, null, new String[]{context.getString(R.string.i3)});
        dialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
            @Override
            public void onDialogClosed(int which, boolean[] checks) {

            }
        });
        dialog.show();
    }

    private void showItemMenu(View view, final int position) {
        if (editMode) {
            return;
        }

        // The string ids double as menu tags, which the click handler matches in its switch.
        final Integer[] items = {R.string.g8, R.string.ms};

        final SmartPopupWindow popup = new SmartPopupWindow(getContext());
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                longPressed = false;
            }
        });
        popup.setItems(items,
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int posInList,
                            long id) {
                        popup.dismiss();

                        int tag = (Integer) view.getTag(R.id.z3);
                        // The qualified name is needed because the local items array shadows the
                        // field; position is the long-pressed row, not the menu row.
                        FileItem item = FilesListView.this.items.get(position);
                        if (item == null || TextUtils.isEmpty(item.path)) {
                            return;
                        }

                        switch (tag) {
                            case R.string.ms:
                                showFileDialogIfExists(item.path);
                                break;
                            case R.string.g8:
                                deleteFiles(item.path);
                                break;
                        }
                    }
                });

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int yOffset;
        // Open the menu above the item when there is no room for it below
        if (ScreenUtils2.getScreenHeight() - location[1] <= view.getMeasuredHeight() / 2 + ScreenUtils2.dpToPx(items.length * 50)) {
            yOffset = -(view.getMeasuredHeight() / 2 + ScreenUtils2.dpToPx(items.length * 50));
        } else {
            yOffset = -view.getMeasuredHeight() / 2;
        }
        // Shifts left by 217dp minus the item width, so content of that width ends at the item's
        // right edge.
        popup.showAsDropDown(view, -ScreenUtils2.dpToPx(217.0F) + view.getMeasuredWidth(), yOffset);
    }

    /**
     * Ignored before setUp has created the adapter or while the bar animates. The root menu starts
     * with its button disabled until setRootMenuButtonEnabled turns it on.
     */
    public void enterEditMode() {
        if (adapter == null || animating) {
            return;
        }
        editMode = true;

        setSelectItemText(true);
        showSelectBar();
        setRootMenuDeleteVisible(true);

        if (adapter != null) {
            adapter.setSelectMode(true);
        }
    }

    public void exitEditMode() {
        if (animating) {
            return;
        }
        editMode = false;

        hideSelectBar();
        setRootMenuDeleteVisible(false);

        if (adapter != null) {
            adapter.setSelectMode(false);
        }
    }

    /**
     * A non-empty list makes the title image an edit-mode button; an empty one swaps the drawable
     * and removes the listener.
     */
    public void updateEmptyState() {
        if (!adapter.isEmpty()) {
            updateTitleImage(true);
        } else {
            updateTitleImage(false);
        }
    }

    public void updateTitleImage(boolean enable) {
        titleImage.setVisibility(VISIBLE);
        if (enable) {
            titleImage.setOnClickListener(titleClickListener);
            titleImage.setImageResource(R.drawable.kg);
        } else {
            titleImage.setOnClickListener(null);
            titleImage.setImageResource(R.drawable.kh);
        }
    }


    private void setRootMenuDeleteVisible(boolean visible) {
        if (visible) {
            showRootMenu();
        } else {
            hideRootMenu();
        }
    }

    /**
     * A new listener is set on each show, and the button always starts disabled.
     */
    private void showRootMenu() {
        if (rootMenu != null) {
            rootMenu.setVisibility(View.VISIBLE);
            rootMenu.setRootMenuButtonText(R.string.rp);
            rootMenu.setKRootMenuListener(new RootMenuListener());
            rootMenu.setRootMenuButtonEnable(false);
            rootMenu.show();
        }
    }

    private void hideRootMenu() {
        if (rootMenu != null) {
            rootMenu.hide();
            rootMenu.setVisibility(View.GONE);
        }
    }

    private void showSelectBar() {
        if (selectBar != null) {
            selectBar.setVisibility(View.VISIBLE);
            // A translation of 0 means the bar was never slid out, so it is first moved up by its
            // height; the 200ms animation then slides it down into place.
            if (selectBar.getTranslationY() == 0) {
                int height = mContext.getResources().getDimensionPixelSize(R.dimen.q);
                selectBar.setTranslationY(-height);
            }

            selectBar.animate().translationY(0).setDuration(200L)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animating = false;
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            animating = true;
                        }
                    }).start();
        }
    }

    /**
     * Slides the bar up out of view but leaves it VISIBLE; showSelectBar then finds a non-zero
     * translation and animates straight from there.
     */
    private void hideSelectBar() {
        if (selectBar != null) {
            int height = mContext.getResources().getDimensionPixelSize(R.dimen.q);
            selectBar.animate().translationY(-height).setDuration(200L)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            animating = false;
                            // The label is set to the ru text after the slide ends; enterEditMode
                            // sets it back to rt on the next entry.
                            setSelectItemText(false);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            animating = true;
                        }
                    }).start();
        }
    }

    /**
     * true shows the rt label and false the ru label; SelectActionClickListener reads the label
     * back to decide what a tap does.
     */
    public void setSelectItemText(boolean isSelectAll) {
        Button button = (Button) selectBar.findViewById(R.id.q4);
        if (isSelectAll) {
            button.setText(R.string.rt);
        } else {
            button.setText(R.string.ru);
        }
    }

    private class ExitEditClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            exitEditMode();
        }
    }

    private class SelectActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The button's label is the only selection state kept here. Tapping rt selects all and
            // flips the label to ru; tapping ru deselects all and flips it back.
            String text = ((Button) v).getText().toString();
            if (text.equals(activity.getResources().getString(R.string.rt))) {
                adapter.selectAll();
                setSelectItemText(false);
            } else if (text.equals(activity.getResources().getString(R.string.ru))) {
                adapter.deselectAll();
                setSelectItemText(true);
            }
        }
    }

    private class RootMenuListener implements SmartPopRootMenu.KRootMenuListener {
        @Override
        public void onRootMenuClick(int resId) {
            // Every root menu click deletes the adapter's selected files, whatever resId is
            // passed.
            adapter.deleteSelectedFiles();
        }
    }

    public void setRootMenuButtonEnabled(boolean isEnable) {
        if (rootMenu != null) {
            rootMenu.setRootMenuButtonEnable(isEnable);
        }
    }

    @Override
    public void setPresenter(FilesListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showFiles(List<FileItem> files) {
        if (items == null) {
            items = new ArrayList<FileItem>();
        } else {
            items.clear();
        }
        items.addAll(files);
        if (adapter != null) {
            adapter.setItems(files);
        }

        updateEmptyState();

        if (!hasLoaded) {
            hasLoaded = true;
        }
    }


    @Override
    public void onFilesRemoved(String... paths) {
        // Only the adapter's rows change here; the presenter's type 2 event then triggers a full
        // reload.
        if (adapter != null) {
            adapter.removeFiles(paths);
            updateEmptyState();
        }
    }

    public void showLoading() {
        if (emptyLayout != null) {
            // Status code 1002 is set before the first load; showEmptyState sets 1003 for an empty
            // result.
            emptyLayout.setEmptyStatus(1002);
        }
    }

    @Override
    public void clearSelection() {
        if (emptyLayout != null) {
            emptyLayout.hideEmptyView();
        }
    }

    @Override
    public void showEmptyState() {
        if (emptyLayout != null) {
            emptyLayout.setEmptyStatus(1003);
        }
    }

    public void deleteFiles(String... paths) {
        // Does nothing if no presenter has been attached yet.
        if(presenter != null){
            presenter.removeFiles(paths);
        }

    }

}
