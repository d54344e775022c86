/*
 * Bridges a WebView page and the app's password handling. scheduleFormCheck debounces requests and
 * then injects a script on the main thread; the script looks for a form with a visible password
 * input, submit control and text or email input. It stores the match in window.results, reports
 * captcha status and the page through the JavaScript-callable methods, and hooks clicks and
 * password key presses to send the typed username and password. Those callbacks move to the main
 * thread, take the origin from the WebView's own URL and hand it to OnLoginFormDetectedTask or
 * CredentialSaver. fillUsername and fillPassword write into the fields found by the last scan.
 */
package ks.cm.antivirus.privatebrowsing.login;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.tabswitch.MultiWindowController;
import com.drarivik.logging.DebugLog;

import ks.cm.antivirus.privatebrowsing.password.CredentialSaver;
import ks.cm.antivirus.privatebrowsing.password.OnLoginFormDetectedTask;

public class LoginJs {

  
  private WebView webView;
  
  /**
   * Injected scripts need the JavaScript object name to call back.
   */
  private String objectName;
  
  /**
   * Holds the one scan still waiting on the handler; it is cancelled and replaced on each
   * scheduleFormCheck.
   */
  private FormDetectorTask pendingCheck;
  /**
   * Bound to the main looper, so posted scans run on the UI thread where the WebView is used.
   */
  private final Handler handler;
  
  
  /**
   * Static, so isCaptchaPresent returns the last status reported by any LoginJs instance. It only
   * changes when a scan finds a login form, so on pages without one it keeps its old value.
   */
  public static boolean captchaPresent = false;
  
  public static boolean isCaptchaPresent() {
    return captchaPresent;
  }
  
  protected LoginJs(WebView webView, String objectName) {
    this.webView = webView;
    this.objectName = objectName;
    this.handler = new Handler(Looper.getMainLooper());
  }

  /**
   * Debounces scans: each call cancels the pending task and posts a new one 200 ms later. Calls at
   * 0 ms and 150 ms therefore give a single injection at about 350 ms.
   */
  public void scheduleFormCheck() {
    if (DebugLog.debugEnabled) DebugLog.log("LoginJS", "OnDOMSubtreeModified webview:" + webView);
    if (pendingCheck != null) {
      handler.removeCallbacks(pendingCheck);
      pendingCheck = null;
    }
    pendingCheck = new FormDetectorTask(webView, getObjectName());
    handler.postDelayed(pendingCheck, 200);
  }
  
  public String getObjectName() {
    return objectName;
  }
  
  /**
   * Invoked by the injected script off the UI thread, hence the post to the main thread before the
   * WebView is read. The pageUrl argument is not used, and nothing happens in normal tab mode.
   */
  @JavascriptInterface
  public void onLoginFormDetected(final String pageUrl) {
    if (MultiWindowController.isNormalTabMode()) {
      // do not check for login form in normal tab
      return;
    }
    new Handler(Looper.getMainLooper()).post(new Runnable() {
    
      @Override
      public void run() {
        final String schemePlusHost = getLoadedOrigin();
        // A missing origin means no report at all. The login-click path below instead passes null
        // on, and the empty check in reportLoginSubmit drops it there.
        if (schemePlusHost == null) {
          return;
        }
        reportLoginForm(schemePlusHost);
      }
    });
  }

  // Must be called on the main thread; the origin comes from the WebView, not the page.
  private String getLoadedOrigin() {
    final String loadedUrl = webView.getUrl();
    if (TextUtils.isEmpty(loadedUrl)) {
      return null;
    }
    // Only scheme, "://" and host are kept, so port, path and query are dropped; pages on one host
    // with different ports map to the same origin.
    final Uri uri = Uri.parse(loadedUrl);
    // URLs without a scheme or host, such as relative or opaque ones, yield null.
    if (uri.getScheme() == null || uri.getHost() == null) {
      return null;
    }
    return uri.getScheme() + "://" + uri.getHost();
  }

  /**
   * Writes the shared static flag. The injected script always sends false first and then true if
   * it saw the captcha field, so each detected form sets it afresh.
   */
  @JavascriptInterface
  public void setCaptchaStatus(boolean hasCaptcha){
    captchaPresent = hasCaptcha;
  }
  

  /**
   * Ignored in normal tab mode and when the save-password setting index is 2; otherwise the values
   * are forwarded on the main thread. pageUrl is not used.
   */
  @JavascriptInterface
  public void onLoginButtonClicked(final String pageUrl, final String username,
      final String password) {
    
    if (MultiWindowController.isNormalTabMode()) {
      return;
    }
    
    if (SettingsModel.getInstance().getSavePasswordIndex() == 2) {
      return;
    }
    
    new Handler(Looper.getMainLooper()).post(new Runnable() {

      @Override
      public void run() {
        final String schemePlusHost = getLoadedOrigin();
        if (DebugLog.debugEnabled) DebugLog.log("LoginJS", "onLoginButtonClicked--schemePlusHost=" + schemePlusHost);
        reportLoginSubmit(schemePlusHost, username, password);
      }
    });
  }
  
  /**
   * Runs the task with the origin as its single argument.
   */
  void reportLoginForm(String schemePlusHost) {
    if (DebugLog.debugEnabled) DebugLog.log("LoginJS", "onLoginFormDetected, schemePlusHost= " + schemePlusHost);
    new OnLoginFormDetectedTask(webView).execute(new String[] {schemePlusHost});
  }

  /**
   * A null or empty origin, username or password saves nothing. CredentialSaver receives the
   * values in the order origin, username, password.
   */
  void reportLoginSubmit(String schemePlusHost, String username, String password) {
    if (DebugLog.debugEnabled) DebugLog.log("LoginJS", "onLoginButtonClicked, schemePlusHost= " + schemePlusHost);
    if (!TextUtils.isEmpty(schemePlusHost) && !TextUtils.isEmpty(username)
        && !TextUtils.isEmpty(password)) {
      CredentialSaver credentialSaver = new CredentialSaver(webView);
      credentialSaver.execute(new String[] {schemePlusHost, username, password});
    }
  }

  /**
   * Builds one javascript: URL that defines helpers inside an immediately invoked function and
   * then runs the scan. Helpers only consider visible elements, meaning offsetParent is not null,
   * and debug builds add console.log lines. objectName is spliced in as the script-side name of
   * this bridge, so it must match the name passed to addJavascriptInterface.
   */
  private static void injectFormDetector(WebView webView, final String objectName) {
    String baseScript = "javascript:";
    baseScript += "(function() {";
    // hidden check function
    baseScript += "function isHidden(el) {";
    baseScript += "return (el.offsetParent === null);";
    baseScript += "}";
    // get all form elements to return
    baseScript += "function getElementsInForms(forms) {";
    baseScript += "for (var i = 0; i < forms.length; i++) {";
    baseScript += "var form = forms[i];";
    // A form needs a visible password input and a submit control first. The username is checked
    // last, and a form lacking one falls through to the next form instead of being returned.
    baseScript += "if (isHidden(form) === false) {";
    baseScript += "var passwordInput = getPasswordInputInForm(form);";
    baseScript += "if (passwordInput === null) {";
    baseScript += "continue;"; // no password input in this form
    baseScript += "}";
    // A visible input of type submit or button is preferred; any visible button element is the
    // fallback.
    baseScript += "var submitButton = getSubmitInputButton(form);";
    baseScript += "if (submitButton === null) {";
    baseScript += "submitButton = getSubmitButton(form);";
    baseScript += "}";
    baseScript += "if (submitButton === null) {";
    baseScript += "continue;"; // no submit button in this form
    baseScript += "}";
    // These globals are overwritten for every form that passes the password and submit checks, so
    // they describe the last such form examined.
    baseScript += "window.cm_private_browsing_global_submit_button = submitButton;";
    baseScript += "var catchaInput = getCaptchaInputInForm(form);";
    baseScript += "window.cm_private_browsing_global_catcha = catchaInput;";
    baseScript += "var usernameInput = getUsernameInputInForm(form);";
    // looks like possible login form
    baseScript += "if (usernameInput !== null && passwordInput !== null && submitButton !== null) {";
    baseScript += "return {";
    baseScript += "form: form,";
    baseScript += "submitButton: submitButton,";
    baseScript += "usernameInput: usernameInput,";
    baseScript += "passwordInput: passwordInput";
    baseScript += "};";
    baseScript += "}";
    baseScript += "}";
    baseScript += "}";
    baseScript += "return null;";
    baseScript += "}";
    // get username input
    baseScript += "function getUsernameInputInForm(form) {";
    baseScript += "var inputs = form.getElementsByTagName(\"input\");";
    baseScript += "for (var i = 0; i < inputs.length; i++) {";
    baseScript += "var input = inputs[i];";
    baseScript += "var attr = input.getAttribute(\"type\");";
    // Takes the first visible input typed email or text, compared lower-cased; inputs with no type
    // attribute are skipped.
    baseScript += "if (attr !== null && (attr.toLowerCase() === \"email\" || attr.toLowerCase() === \"text\")) {";
    baseScript += "if (isHidden(input) === false) {";
    if (DebugLog.debugEnabled) {
      baseScript += "console.log(\"Username input detected\");";
    }
    baseScript += "return input;";
    baseScript += "}";
    baseScript += "}";
    baseScript += "}";
    baseScript += "return null;";
    baseScript += "}";
    // get password input
    baseScript += "function getPasswordInputInForm(form) {";
    baseScript += "var inputs = form.getElementsByTagName(\"input\");";
    baseScript += "for (var i = 0; i < inputs.length; i++) {";
    baseScript += "var input = inputs[i];";
    baseScript += "var attr = input.getAttribute(\"type\");";
    baseScript += "if (attr !== null && attr.toLowerCase() === \"password\") {";
    baseScript += "if (isHidden(input) === false) {";
    if (DebugLog.debugEnabled) {
      baseScript += "console.log(\"Password input detected\");";
    }
    baseScript += "return input;";
    baseScript += "}";
    baseScript += "}";
    baseScript += "}";
    baseScript += "return null;";
    baseScript += "}";

    baseScript += "function getCaptchaInputInForm(form) {";
    baseScript += "var inputs = form.getElementsByTagName(\"input\");";
    baseScript += "for (var i = 0; i < inputs.length; i++) {";
    baseScript += "var input = inputs[i];";
    baseScript += "var attr = input.getAttribute(\"id\");";
    // The captcha field is recognised only by this exact id, compared lower-cased.
    baseScript += "if (attr !== null && attr.toLowerCase() === \"auth-captcha-guess\") {";
    baseScript += "if (isHidden(input) === false) {";
    if (DebugLog.debugEnabled) {
      baseScript += "console.log(\"captcha input detected\");";
    }
    baseScript += "return input;";
    baseScript += "}";
    baseScript += "}";
    baseScript += "}";
    baseScript += "return null;";
    baseScript += "}";

    // get button input
    baseScript += "function getSubmitButton(form) {";
    baseScript += "var buttons = form.getElementsByTagName(\"button\");";
    baseScript += "for (var  i = 0; i < buttons.length; i++) {";
    baseScript += "var button = buttons[i];";
    baseScript += "if (isHidden(button) === false) {";
    if (DebugLog.debugEnabled) {
      baseScript += "console.log(\"button Submit button detected\");";
    }
    baseScript += "return button;";
    baseScript += "}";
    baseScript += "}";
    baseScript += "return null;";
    baseScript += "}";
    // get input button
    baseScript += "function getSubmitInputButton(form) {";
    baseScript += "var buttons = form.getElementsByTagName(\"input\");";
    baseScript += "for (var  i = 0; i < buttons.length; i++) {";
    baseScript += "var button = buttons[i];";
    baseScript += "var attr = button.getAttribute(\"type\");";
    baseScript += "if (attr != null && (attr.toLowerCase() === \"submit\" || attr.toLowerCase() === \"button\")) {";
    baseScript += "if (isHidden(button) === false) {";
    if (DebugLog.debugEnabled) {
      baseScript += "console.log(\"input Submit button detected\");";
    }
    baseScript += "return button;";
    baseScript += "}";
    baseScript += "}";
    baseScript += "}";
    baseScript += "return null;";
    baseScript += "}";
    baseScript += "function onSubmitButtonClicked(event) {";
    if (DebugLog.debugEnabled) {
      baseScript += "console.log(\"submit button clicked\");";
    }
    // The listener sits on the whole document. Only clicks inside the detected form on a button
    // element, or on an input of type submit or button, count as a submit.
    baseScript += "var fa = event.target;";
    baseScript += "if (fa != null && window.results != null && window.results.form.contains(fa)) {";
    baseScript += "var isButton = (fa.tagName.toLowerCase() === \"button\");";
    baseScript += "if (isButton) {";
    if (DebugLog.debugEnabled) {
      baseScript += "console.log(\"submit button clicked isButton\");";
    }
    baseScript += "pressSubmit();";
    baseScript += "return;";
    baseScript += "}";
    baseScript += "var hasAttr = (fa.type != null);";
    baseScript += "var isInput = (fa.tagName.toLowerCase() === \"input\" && hasAttr "
        + "&& (fa.type.toLowerCase() === \"submit\" || fa.type.toLowerCase() === \"button\"));";
    baseScript += "if (isInput) {";
    if (DebugLog.debugEnabled) {
      baseScript += "console.log(\"submit button clicked isButton\");";
    }
    baseScript += "pressSubmit();";
    baseScript += "}";
    baseScript += "}";
    baseScript += "}";
    baseScript += "function onPasswordInputKeyPressed(event) {";
    baseScript += "var key = event.keyCode;";
    if (DebugLog.debugEnabled) {
      baseScript += "console.log(\"password input key pressed, key= \"+key);";
    }
    // Only key code 13 in the password field triggers a submit.
    baseScript += "if (key === 13) {";
    baseScript += "pressSubmit();";
    baseScript += "}";
    baseScript += "}";
    // Field values are read when the submit happens, not when the scan ran.
    baseScript += "function pressSubmit() {";
    baseScript += "var username = null;";
    baseScript += "if (results.usernameInput !== null) {";
    if (DebugLog.debugEnabled) {
      baseScript += "console.log(\"Press Submit user--\"+username);";
    }
    baseScript += "username = results.usernameInput.value";
    baseScript += "}";
    baseScript += "var password = null;";
    baseScript += "if (results.passwordInput !== null) {";
    if (DebugLog.debugEnabled) {
      baseScript += "console.log(\"Press Submit password--\"+password);";
    }
    baseScript += "password = results.passwordInput.value";
    baseScript += "}";
    baseScript += "var url = window.location.href;";
    baseScript += objectName + ".onLoginButtonClicked(url, username, password);";
    baseScript += "}";
    baseScript += (DebugLog.debugEnabled ? "console.log(\"Form detector executed\");" : "");
    // Stored on window so the listeners, pressSubmit and fillUsername or fillPassword can reach
    // the form from the last scan.
    baseScript += "window.results = getElementsInForms(document.getElementsByTagName(\"form\"));";
    baseScript += "if (window.results !== null) {";
    baseScript += (DebugLog.debugEnabled ? "console.log(\"Check captcha exist or not\");" : "");

    // Reset to false before the check, so a form without the captcha id clears a true left by an
    // earlier page.
    baseScript += objectName + ".setCaptchaStatus(false);";
    baseScript += "if (window.cm_private_browsing_global_catcha != null) {";
    baseScript += (DebugLog.debugEnabled ? "console.log(\"has captcha\");" : "");
    baseScript += objectName + ".setCaptchaStatus(true);";

    baseScript += "}";
    baseScript += "var url = window.location.href;";
    baseScript += (DebugLog.debugEnabled ? "console.log(\"found input form, url= \"+url);" : "");
    baseScript += objectName + ".onLoginFormDetected(url);";
    // Removing the previous click listener first keeps repeated scans from stacking handlers,
    // which would report one submit per scan.
    baseScript += "if (window.cm_private_browsing_click_listener) {";
    baseScript += "document.removeEventListener(\"click\", window.cm_private_browsing_click_listener, false);";
    baseScript += "}";
    baseScript += "window.cm_private_browsing_click_listener = onSubmitButtonClicked;";
    baseScript += "document.addEventListener(\"click\", onSubmitButtonClicked, false);";
    // The keypress listener moves to the newly found password input, and the previously hooked
    // input, if any, loses it.
    baseScript += "if (window.cm_private_browsing_key_input) {";
    baseScript += "window.cm_private_browsing_key_input.removeEventListener(\"keypress\", window.cm_private_browsing_key_listener);";
    baseScript += "}";
    baseScript += "window.cm_private_browsing_key_input = results.passwordInput;";
    baseScript += "window.cm_private_browsing_key_listener = onPasswordInputKeyPressed;";
    baseScript += "results.passwordInput.addEventListener(\"keypress\", onPasswordInputKeyPressed);";
    baseScript += "}";
    baseScript += "}());"; // "()" at the end means immediate execution
    JsEngine.loadUrlSafely(webView, baseScript);
    
  }
  
  // Escapes a value for use inside a double-quoted JavaScript string literal.
  private static String escapeJsString(String value) {
    // Backslashes are doubled first so the backslashes added for quotes and line breaks are not
    // doubled again; a"b becomes a\"b.
    if (value == null) {
      return null;
    }
    return value.replace("\\", "\\\\").replace("\"", "\\\"")
        .replace("\n", "\\n").replace("\r", "\\r");
  }
  
  /**
   * Sets the value of the username input found by an earlier injectFormDetector run, read from
   * window.results.
   */
  public static void fillUsername(WebView webView, String username) {
    String baseScript = "javascript:";
    baseScript += "(function() {";
    baseScript += (DebugLog.debugEnabled ? "console.log(\"fillUsername\");" : "");
    baseScript += "if (window.results !== null) {";
    baseScript += "window.results.usernameInput.value = \"" + escapeJsString(username) + "\";";
    baseScript += "}";
    baseScript += "}());";
    JsEngine.loadUrlSafely(webView, baseScript);
  }
  
  /**
   * Same as fillUsername but for the password input; the value is escaped before it goes into the
   * double-quoted literal.
   */
  public static void fillPassword(WebView webView, String password) {
    String baseScript = "javascript:";
    baseScript += "(function() {";
    baseScript += (DebugLog.debugEnabled ? "console.log(\"fillPassword\");" : "");
    baseScript += "if (window.results !== null) {";
    baseScript += "window.results.passwordInput.value = \"" + escapeJsString(password) + "\";";
    baseScript += "}";
    baseScript += "}());";
    JsEngine.loadUrlSafely(webView, baseScript);
  }
  
  /**
   * Posted by scheduleFormCheck.
   */
  public static class FormDetectorTask implements Runnable {

    private final WebView webView;
    
    private final String objectName;
    
    public FormDetectorTask(WebView webView, String objectName) {
      this.webView = webView;
      this.objectName = objectName;
    }

    /**
     * Any exception while building or loading the script is caught and ignored, and the next
     * scheduleFormCheck simply posts a new task.
     */
    @Override
    public void run() {
      try {
        injectFormDetector(webView, objectName);
      } catch (Exception e) {
      }
    }
  }
}
