/*
 * Lists the storage volumes that report themselves available, each with a display name, an icon,
 * used and total size and a usage bar, and lets the user pick one as the download location.
 * setTitle reads the key_from extra into sourceFrom, so setTitle must run before setUp. A value of
 * 2 changes the title, hides two title actions in setUp, and makes removable volumes go straight
 * to chooseStorage instead of the move dialog. Choices are passed on by replacing the activity
 * intent and swapping its content view; a result path that comes back through the intent is
 * handled in onBackNavigate.
 */
package com.drarivik.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.browser.model.impl.DownloadPathProvider;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.SettingReport;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.BrowserUtils.StorageVolume;
import com.drarivik.browser.view.impl.KTitle;
import com.cmcm.agent.DeviceInfo;
import com.drarivik.download_refactor.DownloadException;
import com.drarivik.download_refactor.DownloadManager;
import com.drarivik.download_refactor.StorageUtils;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.List;

public class StorageSettingView extends ToolkitContentView implements
    View.OnClickListener, AdapterView.OnItemClickListener {

  private ListView listView;
  private StorageAdapter adapter;
  private TextView summaryView;

  /**
   * Filtered in setUp and shared by reference with the adapter, so a position from onItemClick
   * indexes straight into it.
   */
  private List<StorageVolume> availableStorages;
  /**
   * Stays 0 unless setTitle found a key_from extra.
   */
  private int sourceFrom = 0;

  public StorageSettingView(Context context) {
    super(context);
    setOnClickListener(this);
  }

  public StorageSettingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOnClickListener(this);
  }

  public StorageSettingView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setOnClickListener(this);
  }

  @Override
  public void setTitle(Activity activity) {
    int titleId = R.string.v4;
    Intent intent = activity.getIntent();
    if (intent != null) {
      sourceFrom = intent.getIntExtra("key_from", 0);
      if (sourceFrom == 2){
        titleId = R.string.ma; 
      }
    }
    activity.setTitle(titleId);
  }

  @Override
  public void setUp() {
    if (sourceFrom == 2){
      // In key_from mode 2, the right and edit actions of the KTitle bar are hidden.
      KTitle title = (KTitle) ((Activity) getContext()).findViewById(R.id.p7);
      View right = title.getActionRight();
      right.setVisibility(View.GONE);
      View edit = title.getActionEdit();
      edit.setVisibility(View.GONE);
    }
    
    listView = (ListView) findViewById(R.id.xk);
    List<StorageVolume> allStorages = BrowserUtils.getStorageVolumes(mContext);
    availableStorages = new ArrayList<StorageVolume>();
    for (StorageVolume volume : allStorages) {
      // Volumes that do not report available are dropped and never appear in the list.
      if (volume.isAvailable()){
        availableStorages.add(volume);
      }
    }
    
    adapter = new StorageAdapter(getContext(), availableStorages);
    listView.setAdapter(adapter);

    listView.setOnItemClickListener(this);

    summaryView = (TextView) findViewById(R.id.j6);
    updateSummary();
    
    SettingReport.reportSettingCategory(61);
    
  }
  
  void updateSummary(){
    // Formats R.string.ho with the current download path and colours the text before the first
    // colon orange. In "Path: /sdcard" the colon is at index 4, so "Path" is coloured; a colon at
    // index 0, or no colon, leaves the text plain.
    String summaryPath = String.format(mContext.getString(R.string.ho), DownloadPathProvider.getDownloadPath(null));
    int charIndex = summaryPath.indexOf(":");
    SpannableString ss = new SpannableString(summaryPath);
    if (charIndex > 0){
      ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8000")), 0, charIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    summaryView.setText(ss);
  }

  @Override
  public void onBackNavigate(){
    super.onBackNavigate();
    
    int fromNavigate = ((Activity) getContext()).getIntent().getIntExtra("key_from", 0);
    // Reads back what the next screen left on the activity intent: the source and the chosen path.
    String targetPath = ((Activity) getContext()).getIntent().getStringExtra("key_save_file_result");
    
    if (targetPath != null){
      if (fromNavigate == 2){
        // In mode 2, a fresh intent holding just these two extras replaces the current one before
        // onBackPressed, so the path travels on; otherwise the path only updates the summary and
        // the list.
        Intent intent = new Intent();
        intent.putExtra("key_from", fromNavigate);
        intent.putExtra("key_save_file_result", targetPath);
        ((Activity) getContext()).setIntent(intent);
        ((Activity) getContext()).onBackPressed();
      }
      else{
        setSummaryPath(targetPath);
        adapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  public void onClick(View v) {

  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    // The loop only locates the clicked position; a position outside the list does nothing.
    if (availableStorages == null || availableStorages.size() <= 0) {
      return;
    }
    for (int i = 0; i < availableStorages.size(); i++) {
      if (i != position) {
        continue;
      }
      StorageVolume selectedVolume = null;
      selectedVolume = availableStorages.get(position);
      if (selectedVolume != null) {
        // From KitKat on, removable volumes are checked through handleStorageClick; all other
        // volumes, and every volume below KitKat, go straight to chooseStorage.
        if ((Build.VERSION_CODES.KITKAT <= DeviceInfo.getSdkVersion())
            && selectedVolume.isRemovable()) {
          handleStorageClick(selectedVolume);
        } else {
          chooseStorage(selectedVolume);
        }
      }
      break;
    }

  }
  
  private void chooseStorage(StorageVolume volume){
    Intent intent = new Intent();
    // setIntent comes before setContentView, so the newly shown layout finds the chosen volume's
    // path and the source on the activity intent.
    intent.putExtra("key_choose_download_path", volume.getPath());
    intent.putExtra("key_from", sourceFrom);
    ((Activity) getContext()).setIntent(intent);
    ((Activity) getContext()).setContentView(R.layout.ai);
  }
  
  private void handleStorageClick(StorageVolume volume){
    // Resolves the download directory for the volume and tests it with isDirectoryUsable; an
    // unusable result or a DownloadException shows the error dialog.
    String path = DownloadManager.resolveDownloadPath(volume.getPath(), mContext.getApplicationContext());
    boolean isEnable = false;
    try {
      if (false) {
        throw (DownloadException) null;
      }
      isEnable = DownloadManager.isDirectoryUsable(path, null, true);
      if (isEnable){
        // In mode 2 no move is offered, and the volume is handed on directly.
        if (sourceFrom != 2){
          showMoveDialog(path);
        } else {
          chooseStorage(volume);
        }
      } else {
        showErrorDialog(path);
      }
      
    } catch (DownloadException e) {
      e.printStackTrace();
      showErrorDialog(path);
    }
  }
  
  private void showMoveDialog(final String path){
    final SmartDialog smartDialog = new SmartDialog(mContext);
    String[] btnArr = new String[] { mContext.getString(R.string.cq),
        mContext.getString(R.string.co) };

    smartDialog.setupDialogNoSubtitle(1,
        String.format(mContext.getString(R.string.hi), path), null,
        btnArr);
    smartDialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
      @Override
      public void onDialogClosed(int nWhich, boolean[] isCheckArr) {
        // Only choice 0 saves the path to SettingsModel and shows it in the summary; choice 1 and
        // cancelling leave the setting unchanged.
        switch (nWhich) {
        case 0:
            SettingsModel.getInstance().setDownloadPath(path);
            setSummaryPath(path);
            adapter.notifyDataSetChanged();
          break;
        case 1:
          break;
        default:
          break;
        }
      }
    });
    smartDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
          }
        });
    smartDialog.showSafely();

  }
  
  private void showErrorDialog(final String path){
    final SmartDialog smartDialog = new SmartDialog(mContext);
    // The buttons are in reverse order to the move dialog; neither choice nor cancelling changes
    // any state.
    String[] btnArr = new String[] { mContext.getString(R.string.co),
        mContext.getString(R.string.cq) };

    smartDialog.setupDialogNoSubtitle(1,
        mContext.getString(R.string.i9), null,
        btnArr);
    smartDialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
      @Override
      public void onDialogClosed(int nWhich, boolean[] isCheckArr) {
        switch (nWhich) {
        case 0:
          break;
        case 1:
          break;
        default:
          break;
        }
      }
    });
    smartDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
          }
        });
    smartDialog.showSafely();

  }
  private void setSummaryPath(String path){
    // An empty or null path is ignored; unlike updateSummary, this sets plain text with no
    // coloured prefix.
    if (!TextUtils.isEmpty(path)){
      String summaryPath = String.format(mContext.getString(R.string.ho), path);
      summaryView.setText(summaryPath);
    }
  }

  private class StorageAdapter extends BaseAdapter {
    private Context context = null;
    private List<StorageVolume> storages = null;
    private LayoutInflater inflater = null;

    public StorageAdapter(Context context, List<StorageVolume> storages) {
      this.context = context;
      this.storages = storages;
      inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
      return storages == null ? 0 : storages.size();
    }

    @Override
    public Object getItem(int position) {
      return storages == null ? null : storages.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View ret = convertView;
      // A position past the end of the list returns null instead of a row.
      if (storages == null || storages.size() <= position) {
        ret = null;
      } else {
        if (null == ret) {
          ret = inflater.inflate(R.layout.gp, null);
        }
        LinearLayout layout = (LinearLayout) ret.findViewById(R.id.vb);
        TextView spaceName = (TextView) ret.findViewById(R.id.yl);
        ImageView iconView = (ImageView) ret.findViewById(R.id.ym);
        ProgressBar progressBar = (ProgressBar) ret.findViewById(R.id.yj);
        TextView spaceDetail = (TextView) ret.findViewById(R.id.yk);

        StorageVolume storage = storages.get(position);
        if (storage != null) {
          String path = storage.getPath();

          String usedPrefix = context.getString(R.string.ri);
          String usedTxt = StorageUtils.formatSize(StorageUtils.getUsedSize(path));

          String totalPrefix = context.getString(R.string.s0);
          String totalTxt = StorageUtils.formatSize(StorageUtils.getTotalSize(path));

          int percent = StorageUtils.getUsedPercent(path);
          // Clamped into the progress range 0 to 100; for example, -1 becomes 0 and 130 becomes
          // 100.
          if (percent < 0) {
            percent = 0;
          } else if (percent > 100) {
            percent = 100;
          }

          Drawable iconDrawable = null;
          // The icon is chosen by comparing the display name with R.string.ra: an equal name gives
          // drawable mn, anything else gives ms.
          if (storage.getDisplayName(context).equals(
              context.getString(R.string.ra))) {
            iconDrawable = context.getResources().getDrawable(R.drawable.mn);
          } else {
            iconDrawable = context.getResources().getDrawable(R.drawable.ms);
          }

          iconView.setImageDrawable(iconDrawable);

          spaceName.setText(storage.getDisplayName(context));
          progressBar.setProgress(percent);
          // The detail line reads: used prefix, used size, a comma, total prefix, total size.
          spaceDetail.setText(String.format("%s %s , %s %s", usedPrefix,
              usedTxt, totalPrefix, totalTxt));

        }
      }

      return ret;
    }

  }
}
