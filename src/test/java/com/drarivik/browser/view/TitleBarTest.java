package com.drarivik.browser.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.AttributeSet;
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
public class TitleBarTest {

    private TitleBar build(AttributeSet attrs) {
        return new TitleBar(RuntimeEnvironment.getApplication(), attrs);
    }

    @Test
    public void layoutAttributesFillTitleBackAndAction() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tbTitle, "Bookmarks")
                .addAttribute(R.attr.tbBackTitle, "Back home")
                .addAttribute(R.attr.tbAction, "Edit")
                .build();
        TitleBar bar = build(attrs);

        assertEquals("Bookmarks", ((TextView) bar.findViewById(R.id.gk)).getText().toString());
        assertEquals("Back home", ((TextView) bar.findViewById(R.id.gi)).getText().toString());
        TextView action = (TextView) bar.findViewById(R.id.gm);
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals("Edit", action.getText().toString());
        assertEquals(View.GONE, bar.findViewById(R.id.gg).getVisibility());
    }

    @Test
    public void withoutActionTextTheActionIsHiddenAndRedPointsFollowTheSetters() {
        TitleBar bar = build(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tbTitle, "History").build());

        assertEquals(View.GONE, bar.findViewById(R.id.gm).getVisibility());
        bar.setActionRedPointVisibility(View.VISIBLE);
        bar.setFirstActionRedPointVisibility(View.VISIBLE);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.gl).getVisibility());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.go).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.gr).getVisibility());
    }
}
