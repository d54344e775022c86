package com.drarivik.browser.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarivik.browser.ext.data.db.CMBExtContentProvides;
import com.drarivik.browser.ext.data.db.CMBExtDao;
import com.drarivik.browser.ext.data.db.CMBExtDbManager;
import com.drarivik.browser.ext.impl.ExtensionInfo;
import com.drarivik.browser.scheduling.ThreadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Runs with the manifest's KApplication: the extension store reaches its provider through it. */
@RunWith(RobolectricTestRunner.class)
public class ExtManagerTest {

    private static ExtensionInfo extension(int id, String pkg, String minSdk) {
        ExtensionInfo ext = new ExtensionInfo();
        ext.setId(id);
        ext.setPackageName(pkg);
        ext.setName(pkg);
        ext.setVersion("1.0.0");
        ext.setMinVersion("1");
        ext.setThumbUrl("");
        ext.setMenuThumbUrl("");
        ext.setDesc("");
        ext.setMinSdk(minSdk);
        return ext;
    }

    private static List<Integer> menuIds() {
        List<Integer> ids = new ArrayList<Integer>();
        for (ICMBExtension ext : ExtManager.getInstance().getExtensions()) {
            ids.add(ext.getId());
        }
        return ids;
    }

    @Test
    public void storedExtensionsReachTheMenuUnlessTheyNeedANewerSdkAndSavesAreAnnounced() throws Exception {
        // the manager keeps its database handles for the process; those of an earlier test are closed
        for (String name : new String[] {"writableDb", "readableDb"}) {
            Field field = CMBExtDbManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(CMBExtDbManager.getInstance(), null);
        }
        Robolectric.setupContentProvider(CMBExtContentProvides.class, CMBExtContentProvides.class.getName());
        // the start's own status check runs on the database thread first
        final CountDownLatch idle = new CountDownLatch(1);
        ThreadManager.post(1, new Runnable() {
            @Override
            public void run() {
                idle.countDown();
            }
        });
        assertTrue(idle.await(5, TimeUnit.SECONDS));

        ExtensionInfo reader = extension(901, "cmbrowser.ext.reader", "");
        CMBExtDao.getInstance().insertExtension(reader);
        CMBExtDao.getInstance().insertExtension(extension(902, "cmbrowser.ext.future", "99"));
        assertTrue(menuIds().contains(901));
        assertFalse(menuIds().contains(902));

        final int[] changes = new int[1];
        ExtManager.getInstance().addDataChangeListener(new OnExtDataChangeListener() {
            @Override
            public void onDataChange() {
                changes[0]++;
            }
        });
        reader.setType(2);
        assertEquals(1, ExtManager.getInstance().updateExtension(reader));
        assertEquals(1, changes[0]);
        assertEquals(2, ExtManager.getInstance().getExtensionById(901).getType());
    }
}
