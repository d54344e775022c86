/*
 * Lists the apps that BrowserUtils reports as browsers and lets the user open one of them. The
 * list is loaded into a field shared by the view and its adapter, and onResume reloads it. When
 * the reloaded list is empty, the page closes and may show the default-browser prompt again.
 * Tapping a row starts that app and, after a delay, puts up a hint view whose type depends on the
 * Android version and on overlay permission.
 */
package com.drarivik.toolkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.controller.DefaultBrowserHelper;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.view.ClearDefaultsView;
import com.drarivik.browser.view.ClearDefaultsView2;
import com.telbenex.cc.R;

import java.util.ArrayList;

public class DefaultBrowserView extends ToolkitContentView {
  private ListView listView;
  /**
   * Shared by the outer view and the adapter. The adapter reads this field directly, so
   * reassigning it in onResume and then notifying the adapter is enough to show the new list.
   */
  private ArrayList<ResolveInfo> resolveInfos;

  private ResolveInfoAdapter adapter;

  /**
   * Snapshot taken in setUp. onResume uses it to decide whether to clear the prompt flag or to
   * show the prompt again.
   */
  private boolean isDefaultBrowser;

  private TextView titleView;

  private TextView summaryView;

  private TextView actionView;

  public DefaultBrowserView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public DefaultBrowserView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DefaultBrowserView(Context context) {
    super(context);
  }

  @Override
  public void setTitle(Activity activity) {
    activity.setTitle(R.string.ub);
  }

  @Override
  public void onResume() {
    resolveInfos = BrowserUtils.getBrowserResolveInfos(getContext());
    // An empty list leaves nothing to show, so the page is closed first and the prompt state is
    // handled afterwards.
    if (resolveInfos.size() <= 0) {
      ((Activity) getContext()).onBackPressed();
      if (isDefaultBrowser) {
        DefaultBrowserHelper.promptShowing = false;
      } else if (DefaultBrowserHelper.promptShowing) {
        DefaultBrowserHelper.promptSetDefaultBrowserNow(BrowserActivity.getInstance().getController().getActivityContext());
      }
    } else {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void setUp() {
    listView = (ListView) findViewById(R.id.eg);

    adapter = new ResolveInfoAdapter();
    listView.setOnItemClickListener(adapter);
    listView.setAdapter(adapter);

    isDefaultBrowser = BrowserUtils.isDefaultBrowserSet(mContext);

    titleView = (TextView) findViewById(R.id.fy);
    summaryView = (TextView) findViewById(R.id.fw);
    actionView = (TextView) findViewById(R.id.fx);
    // The texts are chosen by a stored flag that is set to true right below. Only a setup where
    // the flag was still false shows the second set with the action hidden; every later setup
    // shows the first set and the action.
    if (CommonPrefs.getInstance(KApplication.getInstance()).isDefaultBrowser()) {
      titleView.setText(getResources().getString(R.string.tv));
      summaryView.setText(getResources().getString(R.string.tt));
      actionView.setText(getResources().getString(R.string.u_));
      actionView.setVisibility(View.VISIBLE);
    } else {
      titleView.setText(getResources().getString(R.string.tw));
      summaryView.setText(getResources().getString(R.string.tu));
      actionView.setVisibility(View.GONE);
    }
    CommonPrefs.getInstance(KApplication.getInstance()).setDefaultBrowser(true);
  }

  private class ResolveInfoAdapter extends BaseAdapter implements OnItemClickListener {

    public ResolveInfoAdapter() {
      // Filled here so that getCount works before the first onResume.
      resolveInfos = BrowserUtils.getBrowserResolveInfos(getContext());
    }

    @Override
    public int getCount() {
      return resolveInfos.size();
    }

    @Override
    public Object getItem(int position) {
      return getResolveInfo(position);
    }

    public ResolveInfo getResolveInfo(int position) {
      return resolveInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Context context = getContext();

      if (convertView == null) {
        convertView = View.inflate(context, R.layout.at, null);
      }

      ImageView itemIcon = (ImageView) convertView.findViewById(R.id.ef);
      TextView itemTextView = (TextView) convertView.findViewById(R.id.eo);
      TextView itemFlagTextView = (TextView) convertView.findViewById(R.id.g3);

      ResolveInfo info = getResolveInfo(position);
      PackageManager pm = context.getPackageManager();
      Drawable icon = info.activityInfo.applicationInfo.loadIcon(pm);
      itemIcon.setImageDrawable(icon);
      itemTextView.setText(info.activityInfo.applicationInfo.loadLabel(pm));
      // Only the row position is stored on the flag view; its text and visibility stay as the
      // layout sets them.
      itemFlagTextView.setTag(position);
      return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      final ResolveInfo info = resolveInfos.get(position);
      // The delayed hint is posted only after startActivity returns, so an
      // ActivityNotFoundException skips it and nothing else happens.
      try {
        getContext().startActivity(BrowserUtils.createLaunchIntent(info.activityInfo.packageName));
        //跳转到app，800ms后显示提示
        ThreadManager.postDelayed(0, new Runnable() {
          @Override
          public void run() {
            //6.0以下直接显示
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
              new ClearDefaultsView(getContext());
            } else {
              //6.0及以上，需要判断SYSTEM_ALERT_WINDOW权限是否打开
              boolean isHaveAlertPermission = Settings.canDrawOverlays(KApplication.getInstance());
              if (isHaveAlertPermission) {
                new ClearDefaultsView2(getContext());
              }
            }
          }
        }, 800);
      } catch (ActivityNotFoundException e) {
      }
    }
  }

}
