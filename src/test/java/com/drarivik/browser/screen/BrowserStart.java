package com.drarivik.browser.screen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.browser.KTab;
import com.drarivik.browser.MainController;
import com.drarivik.browser.model.impl.SettingsModel;
import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The program's start in its host, Robolectric (see README): launches SplashActivity as the
 * launcher does, follows it to the BrowserActivity it opens, then types -Dstart.url into the
 * address bar and submits it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {BrowserActivityTest.ShadowIconDatabase.class, BrowserActivityTest.RecordingWebView.class})
public class BrowserStart {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).activityInfo;
        launch.setClassName(launcher.packageName, launcher.name);
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), launch)
                .setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        System.out.println("[start] launcher opens " + launcher.name + ", which opens "
                + next.getComponent().getClassName() + " (" + next.getAction() + ")");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
        // The home data (search engines among them) loads on the data thread: give it up to 10 s.
        for (int i = 0; i < 100 && SettingsModel.getInstance().getCurrentSearchEngine() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        show("home page", activity);

        String url = System.getProperty("start.url");
        if (url == null || url.isEmpty()) {
            return;
        }
        MainController controller = activity.getController();
        controller.getAddressBar().findViewById(R.id.bl).performClick();
        ShadowLooper.idleMainLooper();
        EditText input = (EditText) activity.getWindow().getDecorView().findViewById(R.id.bk);
        input.setText(url);
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        ShadowLooper.idleMainLooper();
        show("page", activity);
    }

    private static void show(String name, BrowserActivity activity) throws Exception {
        MainController controller = activity.getController();
        TextView address = (TextView) controller.getAddressBar().findViewById(R.id.bl);
        KTab tab = controller.getTabController().getCurrentTab();
        String loaded = "";
        if (tab != null && tab.getWebView() != null) {
            BrowserActivityTest.RecordingWebView webView = Shadow.extract(tab.getWebView().getWebView());
            loaded = webView.pageUrls.isEmpty() ? "" : webView.pageUrls.get(webView.pageUrls.size() - 1);
        }
        System.out.println("[" + name + "] address bar: \"" + address.getText() + "\", tabs: "
                + controller.getTabController().getTabCount() + ", web view asked to load: \"" + loaded + "\"");

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/start-" + name.replace(' ', '-') + ".png";
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("[" + name + "] screenshot: " + file);
    }
}
