package com.drarivik.browser.view.impl.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MenuItemMapperTest {

    @Test
    public void menuIdsMapToTheirActions() {
        assertArrayEquals(new int[]{1, 2}, MenuItemMapper.mapMenuAction(null, 1));
        assertArrayEquals(new int[]{3, 5}, MenuItemMapper.mapMenuAction(null, 3));
        // footer font buttons share one action
        assertArrayEquals(new int[]{13, 19}, MenuItemMapper.mapMenuAction(null, 13));
        // without a controller the toolbar counts as hidden
        assertArrayEquals(new int[]{9, 6}, MenuItemMapper.mapMenuAction(null, 9));
        assertArrayEquals(new int[]{5, -1}, MenuItemMapper.mapMenuAction(null, 5));
    }

    @Test
    public void pageOnlyItemsAreNotAvailableOnTheHomePage() {
        assertTrue(MenuItemMapper.isSupported(3));
        assertFalse(MenuItemMapper.isSupported(9));
        assertFalse(MenuItemMapper.isSupported(21));
        // extension items
        assertTrue(MenuItemMapper.isSupported(1500));
        assertFalse(MenuItemMapper.isSupported(2002));
    }
}
