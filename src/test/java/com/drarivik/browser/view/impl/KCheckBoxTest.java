package com.drarivik.browser.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KCheckBoxTest {

    private View changedView;
    private Boolean changedState;

    private KCheckBox build(String checked) {
        KCheckBox box = new KCheckBox(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.kpChecked, checked)
                .addAttribute(R.attr.kpTitle, "Block ads")
                .addAttribute(R.attr.kpSummary, "Blocks ads on pages")
                .build());
        box.onFinishInflate();
        box.setOnCheckListener(new KSwitchButton.OnKCheckBoxOnCheckListener() {
            @Override
            public void onCheckChanged(View view, boolean checked) {
                changedView = view;
                changedState = checked;
            }
        });
        return box;
    }

    @Test
    public void rowShowsItsAttributesAndStartsInTheCheckedState() {
        KCheckBox box = build("true");

        assertTrue(box.isChecked());
        assertEquals("Block ads", ((TextView) box.findViewById(R.id.rx)).getText().toString());
        assertEquals("Blocks ads on pages", ((TextView) box.findViewById(R.id.yp)).getText().toString());
        assertNull(changedState);
    }

    @Test
    public void clickOnTheRowTogglesTheSwitchAndReportsTheRow() {
        KCheckBox box = build("false");

        box.performClick();
        assertTrue(box.isChecked());
        assertSame(box, changedView);
        assertTrue(changedState);

        box.performClick();
        assertFalse(box.isChecked());
        assertFalse(changedState);
    }

    @Test
    public void tapOnTheSwitchItselfAlsoReportsTheRow() {
        KCheckBox box = build("false");
        KSwitchButton switchButton = (KSwitchButton) box.findViewById(R.id.yr);

        switchButton.performClick();
        assertTrue(switchButton.isChecked());
        assertSame(box, changedView);
        assertTrue(changedState);
    }
}
