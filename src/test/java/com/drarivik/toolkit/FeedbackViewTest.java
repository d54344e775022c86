package com.drarivik.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drarivik.browser.model.impl.SettingsModel;
import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackViewTest {

    @Test
    public void emptyFeedbackIsRefusedAndTheButtonLightsUpOnlyWithContent() {
        SettingsModel.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolkitActivity.class)
                .putExtra(ToolkitActivity.EXTRA_LAYOUT_ID, R.layout.br);
        // Only created: resuming needs the browser's own application.
        ToolkitActivity toolkit = Robolectric.buildActivity(ToolkitActivity.class, intent).create().get();
        Button submit = (Button) toolkit.findViewById(R.id.km);
        EditText content = (EditText) toolkit.findViewById(R.id.kh);
        EditText contact = (EditText) toolkit.findViewById(R.id.ki);

        // A contact alone is not enough: the page stays open and asks for the feedback first.
        contact.setText("me@example.org");
        assertEquals(View.VISIBLE, toolkit.findViewById(R.id.kj).getVisibility());
        submit.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(toolkit.getString(R.string.jj), ShadowToast.getTextOfLatestToast());
        assertFalse(toolkit.isFinishing());

        content.setText("pages load slowly");
        assertEquals(toolkit.getResources().getColor(R.color.ch), ((ColorDrawable) submit.getBackground()).getColor());
        content.setText("");
        assertEquals(toolkit.getResources().getColor(R.color.cg), ((ColorDrawable) submit.getBackground()).getColor());
    }
}
