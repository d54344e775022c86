/*
 * Lets the user browse folders and pick either a download directory or, when the caller passes
 * key_from 2, a .db file. setUp reads the starting folder from the activity's intent, and
 * navigateTo lists it through listFiles and pushes the result into the adapter. Row taps and the
 * back key move down and up the tree by rewriting currentPath. A choice is handed back by
 * replacing the activity's intent with key_from and key_save_file_result and then pressing back.
 * Clearing resultPending at that point stops handleBackPress from consuming later back presses.
 */
package com.drarivik.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.DownloadSettingsReport;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.ui.smart.widget.SmartDialog.KSmartDialogListener;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.BrowserUtils.StorageVolume;
import com.drarivik.download_refactor.DownloadException;
import com.drarivik.download_refactor.DownloadManager;
import com.telbenex.cc.R;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DownloadSaveStorageView extends ToolkitContentView implements OnClickListener,
    OnItemClickListener {
  private String titleText;
  private ListView fileListView;
  private FileListAdapter fileAdapter;
  /**
   * Mode read from the intent extra key_from. With 2, a file is being picked, so listFiles also
   * shows .db files and tapping a file ends the page. Any other value picks a folder through the
   * confirm button.
   */
  private int sourceFrom = 0;
  /**
   * Set when the activity asked for a title before any folder name was known; setTitle(String)
   * applies it later.
   */
  boolean pendingTitle = false;

  public DownloadSaveStorageView(Context context) {
    super(context);
  }

  public DownloadSaveStorageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DownloadSaveStorageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setTitle(Activity activity) {
    if (!TextUtils.isEmpty(titleText)) {
      activity.setTitle(titleText);
    } else {
      pendingTitle = true;
    }
  }

  @Override
  public void setUp() {
    fileAdapter = new FileListAdapter();
    fileListView = (ListView) findViewById(R.id.j5);
    fileListView.setAdapter(fileAdapter);
    fileListView.setOnItemClickListener(this);

    Button confirmBtn = (Button) findViewById(R.id.er);
    Activity act = (Activity) getContext();
    Intent reqIntent = act.getIntent();
    sourceFrom = reqIntent.getIntExtra("key_from", 0);
    if (sourceFrom == 2) {
      // selecting a single file finishes the page, so the confirm button is hidden
      confirmBtn.setVisibility(View.GONE);
    } else {
      confirmBtn.setVisibility(View.VISIBLE);
    }
    confirmBtn.setOnClickListener(this);

    loadInitialPath();
  }

  @Override
  public boolean handleBackPress() {
    // Returns true only when it moved up one folder. Once a result is set it returns false so the
    // activity handles back. At the starting folder it sends a report and also returns false.
    boolean handled = false;
    if (!resultPending) {
      handled = resultPending;
    } else {
      if (currentPath.equals(initialPath)) {
        if (SettingsModel.getInstance().isSetDownloadLocationInSettings()) {
          HashMap<String, String> keyValueMap = new HashMap<String, String>();
            keyValueMap.put("action1", "7");
          keyValueMap.put("action2", "33");
          keyValueMap.put("action3", "22");
          keyValueMap.put("result", "0");
          ReportHelper.reportBehavior("cmbrowser_setting", keyValueMap);
        } else {
          HashMap<String, String> keyValueMap = new HashMap<String, String>();
          keyValueMap.put("action1", "3");
          keyValueMap.put("action2", "21");
          keyValueMap.put("action3", "0");
          keyValueMap.put("result", "0");
          ReportHelper.reportBehavior("cmbrowser_setting", keyValueMap);
        }
      } else {
        // Cuts at the last separator, e.g. /storage/emulated/0/Download becomes
        // /storage/emulated/0.
        currentPath = currentPath.substring(0, currentPath.lastIndexOf(File.separator));
        navigateTo(currentPath);
        handled = true;
      }
    }

    return handled;
  }

  private String initialPath;
  private String currentPath;
  private String rootPath;
  private String rootName;

  private void loadInitialPath() {
    Activity act = (Activity) getContext();
    Intent intent = act.getIntent();
    currentPath = intent.getStringExtra("key_choose_download_path");
    initialPath = currentPath;
    // The root name comes from any storage volume whose path ends with the starting path. For
    // example, a volume at /storage/emulated/0 with a start of /storage/emulated/0 matches, so
    // that folder is titled with the volume's display name.
    if (!TextUtils.isEmpty(currentPath)) {
      List<StorageVolume> volumes = BrowserUtils.getStorageVolumes(mContext);
      for (StorageVolume v : volumes) {
        if (v.getPath().endsWith(currentPath)) {
          this.rootPath = currentPath;
          this.rootName = v.getDisplayName(mContext);
        }
      }
      navigateTo(currentPath);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // currentPath moves to the tapped entry even when it is a file; in mode 2 that file path then
    // becomes the result.
    currentPath = fileAdapter.getFileAt(position).getPath();
    if (sourceFrom == 2) {
      File file = new File(currentPath);
      if (file.isFile()) {
        setSelectedResult();
        Activity act = (Activity) getContext();
        act.onBackPressed();
      } else {
        navigateTo(currentPath);
      }
    } else {
      navigateTo(currentPath);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.er:
        try {
          // Confirm succeeds only for a folder that DownloadManager accepts. A refusal or a
          // DownloadException shows the one-button notice instead and keeps the page open.
          if (DownloadManager.isDirectoryUsable(currentPath, null, true)) {
            confirmSelection();
            // confirmSelection already presses back once, so with finishOnBack set a second back
            // press follows.
            if (finishOnBack) {
              Activity act = (Activity) mContext;
              act.onBackPressed();
            }
          } else {
            showConfirmDialog();
          }
        } catch (DownloadException e) {
          e.printStackTrace();
          showConfirmDialog();
        }
        break;

      default:
        break;
    }
  }

  private boolean finishOnBack = false;

  public void setFinishOnBack(boolean finish) {
    this.finishOnBack = finish;
  }

  private void confirmSelection() {
    // Saves the path before building the result intent and pressing back, then sends reports whose
    // codes depend on the entry point.
    SettingsModel.getInstance().setDownloadPath(currentPath);
    setResultIntent();
    Activity act = (Activity) mContext;
    act.onBackPressed();
    boolean value = false;
    // In the settings flow, an unchanged path reports action3 22 and a changed one 21. In the
    // other flow, a changed path reports action2 22 and an unchanged one 21.
    if (SettingsModel.getInstance().isSetDownloadLocationInSettings()) {
      value = currentPath.equals(initialPath) ? true : false;
      HashMap<String, String> keyValueMap = new HashMap<String, String>();
        keyValueMap.put("action1", "7");
      keyValueMap.put("action2", "33");
      keyValueMap.put("action3", value ? "22" : "21");
      keyValueMap.put("result", "0");
      ReportHelper.reportBehavior("cmbrowser_setting", keyValueMap);
      DownloadSettingsReport.reportDownloadSettings(DownloadSettingsReport.typeTwo,
          DownloadSettingsReport.resultOne);
    } else {
      value = currentPath.equals(initialPath) ? false : true;
      HashMap<String, String> keyValueMap = new HashMap<String, String>();
      keyValueMap.put("action1", "3");
      keyValueMap.put("action2", value ? "22" : "21");
      keyValueMap.put("action3", "0");
      keyValueMap.put("result", "0");
      ReportHelper.reportBehavior("cmbrowser_setting", keyValueMap);
      DownloadSettingsReport.reportDownloadSettings(DownloadSettingsReport.typeTwo,
          DownloadSettingsReport.resultTwo);
    }
  }

  private void showConfirmDialog() {
    SmartDialog smartDialog = new SmartDialog(mContext);
    String positiveBtnText = mContext.getString(R.string.cr);
    // Shows only a message and one button; the close and cancel listeners take no action.
    smartDialog.setupDialogNoSubtitle(0, mContext.getString(R.string.i8), null, new String[] {
      positiveBtnText
    });
    smartDialog.setDialogListener(new KSmartDialogListener() {

      @Override
      public void onDialogClosed(int which, boolean[] optionSelected) {

      }
    });

    smartDialog.setOnCancelListener(new OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
      }
    });

    smartDialog.showSafely();

  }

  /**
   * True until a result intent is set; handleBackPress consumes back presses only while this is
   * true.
   */
  private boolean resultPending = true;

  /**
   * Builds the same intent as setResultIntent, but is called when a file is tapped in mode 2
   * rather than from the confirm button.
   */
  private void setSelectedResult() {
    resultPending = false;
    Intent data = new Intent();
    data.putExtra("key_from", sourceFrom);
    data.putExtra("key_save_file_result", currentPath);
    Activity act = (Activity) getContext();
    act.setIntent(data);
  }

  private void setResultIntent() {
    resultPending = false;
    Intent data = new Intent();
    data.putExtra("key_from", sourceFrom);
    data.putExtra("key_save_file_result", currentPath);
    Activity act = (Activity) getContext();
    act.setIntent(data);
  }

  private void navigateTo(final String path) {
    // An empty path is ignored. The title is the volume name at the root and otherwise the last
    // path segment, e.g. .../Download gives Download.
    if (!TextUtils.isEmpty(path)) {
      List<FileItem> files = listFiles(path);
      if (files != null) {
        if (rootPath.equals(path)) {
          setTitle(rootName);
        } else {
          setTitle(currentPath.substring(currentPath.lastIndexOf(File.separatorChar) + 1));
        }
        fileAdapter.setFiles(files);
      }
    }
  }

  class FileListAdapter extends BaseAdapter {
    List<FileItem> files;

    @Override
    public int getCount() {
      return (files != null ? files.size() : 0);
    }

    @Override
    public Object getItem(int position) {
      return getFileAt(position);
    }

    public FileItem getFileAt(int position) {
      return files != null ? files.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = null;
      if (convertView == null) {
        convertView = LayoutInflater.from(mContext).inflate(R.layout.aj, null);
      }
      view = convertView;
      TextView title = (TextView) view.findViewById(R.id.kz);
      ImageView imageView = (ImageView) view.findViewById(R.id.ko);
      // 0xFFFFFF has a zero alpha byte, so this background is fully transparent.
      title.setBackgroundColor(0xFFFFFF);
      FileItem file = getFileAt(position);
      String fileName = file.getName();
      // Any name containing .db gets the first icon, e.g. backup.db.old. All others, folders
      // included, get the second.
      if (fileName.contains(".db")) {
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.jf));
      } else {
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.is));
      }
      title.setText(fileName);
      return view;
    }

    public void setFiles(List<FileItem> files) {
      this.files = files;
      this.notifyDataSetChanged();
    }
  }

  private List<FileItem> listFiles(final String path) {
    List<FileItem> files = new ArrayList<FileItem>();
    File dir = new File(path);
    // A missing or unreadable folder yields an empty list, never null.
    if (dir.exists()) {
      File[] list = dir.listFiles();
      if (list != null) {
        for (File f : list) {
            //Exclude system lost+found folder
          if (!f.getName().equals("lost+found")) {
            // Exclude hidden files / folders
            if (!f.isHidden()) {
              // Folders are always listed. Files are listed only in mode 2, and only when
              // isDatabaseFile accepts them.
              if (sourceFrom == 2 && f.isFile() && isDatabaseFile(f)) {
                FileItem item = new FileItem();
                item.setPath(f.getAbsolutePath());
                item.setName(f.getName());
                files.add(item);
              } else if (f.isDirectory()) {
                FileItem item = new FileItem();
                item.setPath(f.getAbsolutePath());
                item.setName(f.getName());
                files.add(item);
              }
            }
          }
        }

        // Sorts by name with a Collator for the current locale, so ordering follows that
        // language's rules rather than raw character codes.
        Locale locale = getContext().getResources().getConfiguration().locale;
        Collections.sort(files, new Comparator() {

          private Collator collator = Collator.getInstance(locale);

          @Override
          public int compare(Object lhs, Object rhs) {
            return compareItems((FileItem) lhs, (FileItem) rhs);
          }

          public int compareItems(FileItem lhs, FileItem rhs) {
            return collator.compare(lhs.getName(), rhs.getName());
          }
        });
      }

    }

    return files;
  }

  // judge if the file is Database file
  private boolean isDatabaseFile(File file) {
    boolean result = false;
    if (file != null) {
      String name = file.getName();
      // Takes the text after the last dot and compares it ignoring case, so notes.DB passes. A
      // name with no dot is compared whole, because lastIndexOf gives -1 and substring(0) keeps
      // everything.
      String extension = name.substring(name.lastIndexOf(".") + 1);
      if (extension.equalsIgnoreCase("db")) {
        result = true;
      }
    }
    return result;
  }

  void setTitle(String title) {
    titleText = title;
    // A title held back by setTitle(Activity) goes to the activity title. Otherwise the name is
    // shown through ToolkitActivity.showTitle, so the context must be a ToolkitActivity.
    if (pendingTitle && !TextUtils.isEmpty(title)) {
      setTitle((Activity) mContext);
      pendingTitle = false;
    } else {
      ToolkitActivity act = (ToolkitActivity) mContext;
      act.showTitle(title);
    }
  }

  class FileItem {
    String path;
    String name;

    public String getPath() {
      return path;
    }

    public void setPath(String path) {
      this.path = path;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }
  }
}
