package com.drarivik.browser.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drarivik.browser.ui.MenuItemFilter;
import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StyleResourceTest {

    @Test
    public void nightThemeSwapsTheBaseColours() {
        assertEquals(BaseStyle.getResource(0, 1), BaseStyle.getResource(256, 0));
        assertNotEquals(BaseStyle.getResource(0, 0), BaseStyle.getResource(256, 0));
    }

    @Test
    public void privateToolbarDiffersFromNightOnlyInSlotFive() {
        for (int slot = 0; slot <= 10; slot++) {
            if (slot == 5) {
                assertNotEquals(ToolbarStyle.getResource(256, slot), ToolbarStyle.getResource(1, slot));
            } else {
                assertEquals(ToolbarStyle.getResource(256, slot), ToolbarStyle.getResource(1, slot));
            }
        }
        // Slots 8 to 10 have no night variant.
        assertEquals(ToolbarStyle.getResource(0, 9), ToolbarStyle.getResource(256, 9));
    }

    @Test(expected = RuntimeException.class)
    public void unknownToolbarSlotThrows() {
        ToolbarStyle.getResource(0, 11);
    }

    @Test(expected = RuntimeException.class)
    public void unknownThemeThrows() {
        BaseStyle.getResource(1, 0);
    }

    @Test
    public void onlyTheToggleEntriesOfTheMenuAreToggles() {
        MenuItemFilter filter = new MenuItemFilter();
        assertTrue(filter.isToggleMenuId(R.string.o3));
        assertTrue(filter.isToggleMenuId(R.string.ik));
        assertFalse(filter.isToggleMenuId(R.string.a9));
        assertFalse(filter.isToggleMenuId(R.string.tc));
    }
}
