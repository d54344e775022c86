/*
 * Connects the cloud config library to the IAdWrapper contract. On the first init, once
 * CloudConfigManager is uninitialized, it sets product info and an InnerCallBack, initializes the
 * updater, starts the manager and posts the deep config load to the data thread. pullConfig posts
 * an updater pull to the same thread and logs any exception. The three click callbacks do nothing.
 */
package com.drarivik.browser.ad_infobar;

import android.content.Context;

import com.cmcm.agent.DeviceInfo;
import com.cmcm.support.base.StringUtil;
import com.drarivik.browser.env.EnvInfo;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.cloudconfig.base.CloudConfigManager;
import com.drarivik.cloudconfig.callback.CloudCallbacks;
import com.drarivik.cloudconfig.callback.InnerCallBack;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfigUpdater;
import com.drarivik.cloudconfig.deepcloudconfig.DeepCloudConfigLoader;
import com.drarivik.logging.DebugLog;

class CloudConfigAd
  implements IAdWrapper
{
  private Context context;
  
  public CloudConfigAd() {}
  
  @Override
  public void init(final Context context)
  {
    // A null context makes the call do nothing and leaves the stored context unchanged.
    if (context != null)
    {
      this.context = context;
      // This guard makes setup happen once, even when init runs again, for example from both
      // forceInit and init.
      if (!CloudConfigManager.isInitialized())
      {
        String devicePid = DeviceInfo.getPid(context);
        // An empty device pid falls back to a fixed default pid.
        if (StringUtil.isEmpty(devicePid)) {
          devicePid = "10000";
        }
        CloudConfigManager.init(context);
        CloudConfigManager.setProductInfo(devicePid, "cmb");
        // Copied into a final local so the anonymous callback can capture it.
        final String pid = devicePid;
        CloudCallbacks.setInnerCallBack(new InnerCallBack()
        {
          @Override
          public String getPackageName()
          {
            // Uses the context passed to init, captured by the callback.
            return context.getPackageName();
          }
          
          @Override
          public String getChannel()
          {
            return "";
          }
          
          @Override
          public String getPid()
          {
            return pid;
          }
          
          @Override
          public String getAppVersion()
          {
            return EnvInfo.getAppVersion();
          }
          
          @Override
          public String getLanguage()
          {
            return "";
          }
          
          @Override
          public String getCountry()
          {
            return "";
          }
        });
        // A failed updater initialization is only logged, so the manager still starts and the load
        // is still posted.
        try
        {
          CloudConfigUpdater.getInstance().initialize();
        }
        catch (Exception e)
        {
          DebugLog.error("AdMagicCube", e.toString());
        }
        CloudConfigManager.start();
        // The load runs on the data thread, off the calling thread.
        ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable()
        {
          @Override
          public void run()
          {
            DeepCloudConfigLoader.getInstance().load();
          }
        });
      }
    }
  }
  
  @Override
  public void pullConfig()
  {
    // The pull runs off the calling thread. Exceptions are caught inside the task, so a failed
    // pull only writes a log entry.
    ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          CloudConfigUpdater.getInstance().pullConfig();
        }
        catch (Exception e)
        {
          DebugLog.error("AdMagicCube pull cloud config", e.toString());
        }
      }
    });
  }
  
  /**
   * The click callbacks do nothing here.
   */
  @Override
  public void onCloseClick() {}
  
  @Override
  public void onDetailsClick() {}
  
  @Override
  public void onContentClick() {}
}
