/*
 * Counts images on pages and shows a toast about blocked images once a configured total and page
 * interval are reached. queryImagesCount injects a script whose callback,
 * ImageCountJsBridge.onQueryImagesCount, posts a WebPageInfo on the controller's EventBus.
 * EventSubscriber receives it on the main thread and calls onImagesCounted, which adds to the
 * persisted total in CommonPrefs and runs checkToToast. That check advances a persisted page
 * counter, and after a toast resets both the total and the counter to zero.
 */
package com.drarivik.browser.imageblock;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.MainController;
import com.drarivik.browser.events.WebPageInfo;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.NakedModeReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.view.ConstrainImageToast;
import com.telbenex.cc.R;

import de.greenrobot.event.EventBus;

import ks.cm.antivirus.privatebrowsing.login.JsEngine;

/**
 * Manages the image block counts.
 */
public class ImageBlocker{

  private MainController mainController;
  private ConstrainImageToast blockToast;

  private EventBus eventBus;
  private EventSubscriber subscriber;
  /**
   * Registers the subscriber right away, so events posted after construction reach this instance.
   */
  public ImageBlocker(MainController controller){

    mainController = controller;
    eventBus = controller.getEventBus();
    subscriber = new EventSubscriber(this);
    eventBus.register(subscriber);

    blockToast = new ConstrainImageToast(controller.getContext());
  }

  private void onImagesCounted(WebPageInfo info){
    int tabId = info.getTabId();
    // Only a positive getTabId value is added to the stored total and checked.
    if(tabId > 0) {
      int totalCount = applyBlockedCount(false, info.getTabId());
      checkToToast(info.getUrl(), totalCount);
    }

  }

  /*
  * Returns the current count with this behaviour.
  */
  public static int applyBlockedCount(boolean overwrite, int count) {
    // With overwrite false the stored value is added, e.g. 40 stored plus 10 saves and returns 50;
    // with overwrite true the given count replaces it.
    int blockedCount = CommonPrefs.getInstance(KApplication.getInstance()).getBlockedImageCount();
    if(overwrite == false){
      count += blockedCount;
    }

    CommonPrefs.getInstance(KApplication.getInstance()).setBlockedImageCount(count);
    return count;
  }


  private void checkToToast(String url, int totalBlockedCount){

    CommonPrefs commonPrefs = CommonPrefs.getInstance(mainController.getContext());

    int cfgBlockedCount = BrowserConfig.getNakedModeSkipImg();
    int cfgPageInterval = BrowserConfig.getNakedModeSkipPage();
    // Each call counts as one more page and is saved before any early return.
    int pageInterval = CommonPrefs.getInstance(mainController.getContext()).getBlockedImagePageInterval() + 1;

    BrowserLog.debug("ImageBlocker", "checkToToast(): totalBlockedCount=" + totalBlockedCount + " cfgBlockedCount=" + cfgBlockedCount + " pageInterval=" + pageInterval + " cfgPageInterval=" + cfgPageInterval);
    CommonPrefs.getInstance(mainController.getContext()).setBlockedImagePageInterval(pageInterval);

    // Same URL as the last toast: no new toast, and report 52 is sent only when the last toast
    // function was 1.
    if (commonPrefs.getLastToastUrl().equals(url) ) {

      if(CommonPrefs.getInstance(KApplication.getInstance()).getLastToastFunc() == 1 ){
        NakedModeReport.reportNakedMode(
            (byte)5,
            CommonPrefs.getInstance(KApplication.getInstance()).getBlockedImageCount(),
            CommonPrefs.getInstance(KApplication.getInstance()).getBlockedImagePageInterval(),
            (byte)52,
            ""
        );
      }

      return;
    }

    // Example: threshold 100, page interval 5, total 120, stored counter 3: pageInterval is 4,
    // below 5, so no toast; one call later it reaches 5 and the toast is shown.
    if (totalBlockedCount >= cfgBlockedCount) {

      if(pageInterval < cfgPageInterval){
        NakedModeReport.reportNakedMode(
            (byte)5,
            CommonPrefs.getInstance(KApplication.getInstance()).getBlockedImageCount(),
            CommonPrefs.getInstance(KApplication.getInstance()).getBlockedImagePageInterval(),
            (byte)51,
            ""
        );

        return;
      }

      BrowserLog.debug("ImageBlocker", "checkToToast(): show toast!");

      showToast(url, commonPrefs.getBlockedImageCount());

      NakedModeReport.reportNakedMode(
          (byte)4,
          CommonPrefs.getInstance(KApplication.getInstance()).getBlockedImageCount(),
          CommonPrefs.getInstance(KApplication.getInstance()).getBlockedImagePageInterval(),
          (byte)0,
          ""
      );

      // Resetting both the total and the page counter starts the next cycle from zero.
      applyBlockedCount(true, 0);
      CommonPrefs.getInstance(mainController.getContext()).setBlockedImagePageInterval(0);

    }
  }

  /**
   * Proceeds only when isInBackground returns true and the adblock widget bubble setting is on;
   * the count is formatted into the string resource.
   */
  private void showToast(String url, int count) {
    if (!mainController.isInBackground()) {
      return;
    }

    SettingsModel settings = SettingsModel.getInstance();
    if (settings.isAdblockWidgetBubbleOpen()) {
      String toastStr = String.format(mainController.getContext().getResources().getString(R.string.e6), count);

      blockToast.setIconResource(R.drawable.s3);
      blockToast.setText(toastStr);
      blockToast.setDuration(Toast.LENGTH_SHORT);
      blockToast.updateAndShow(2, url);


    }
  }



  public static void queryImagesCount(WebView view, String url){
    String jscript = "javascript:";
    jscript += "(function(){";
    jscript += "console.log('queryImagesCount');\n";
    jscript += "var imgCount = document.images.length ;\n";
    jscript += "console.log('imgCount =' + imgCount);\n";

    // The URL is escaped so quotes in it cannot end the string literal in the script.
    jscript += ImageCountJsBridge.jsInterfaceName + ".onQueryImagesCount('" + escapeJs(url) + "', imgCount);\n";

    jscript += "}());\n";

    JsEngine.loadUrlSafely(view, jscript);
  }

  // Escapes a value for use inside a single-quoted JavaScript string literal.
  private static String escapeJs(String value){
    return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
  }

  public static class EventSubscriber{
    private ImageBlocker owner;

    EventSubscriber(ImageBlocker blocker){
      owner = blocker;
    }
    /**
     * greenrobot EventBus calls onEventMainThread on the main thread, so the toast logic runs
     * there.
     */
    public void onEventMainThread(WebPageInfo info){
      owner.onImagesCounted(info);
    }

  }

  public static class ImageCountJsBridge{

    /**
     * The JavaScript object name the count script calls.
     */
    public static String jsInterfaceName = "webviewJs";

    @JavascriptInterface
    public void onQueryImagesCount(String url, int count)
    {
      BrowserLog.debug("ImageBlocker", "onQueryImagesCount: count=" + count + " url=" + url);

      // JavascriptInterface methods are called off the UI thread; posting to the bus hands the
      // count to the subscriber on the main thread.
      EventBus bus = BrowserActivity.getInstance().getController().getEventBus();
      if(bus != null) {
        bus.post(new WebPageInfo(null, url, null, count));
      }
    }
  }
}
