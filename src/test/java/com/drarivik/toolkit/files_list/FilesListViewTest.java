package com.drarivik.toolkit.files_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarivik.browser.model.impl.DownloadPathProvider;
import com.drarivik.toolkit.ToolkitActivity;
import com.drarivik.toolkit.model.FileItem;
import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FilesListViewTest {

    private static File write(String name) throws Exception {
        File file = new File(DownloadPathProvider.getDownloadDir(""), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        return file;
    }

    private static void awaitCount(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 200 && (list.getAdapter().getCount() != count); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void savedPagesAreListedAndADeleteRemovesTheFileAndReloads() throws Exception {
        File page = write("news.mht");
        File other = write("tool.apk");
        // As MainController.openOfflinePages starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolkitActivity.class)
                .putExtra("file_category_index", "offline_pages")
                .putExtra(ToolkitActivity.EXTRA_LAYOUT_ID, R.layout.dl);
        ToolkitActivity activity = Robolectric.buildActivity(ToolkitActivity.class, intent).setup().get();
        FilesListView view = (FilesListView) ((ViewGroup) activity.findViewById(R.id.x)).getChildAt(0);
        ListView list = (ListView) view.findViewById(R.id.qj);

        awaitCount(list, 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(page.getPath(), ((FileItem) list.getAdapter().getItem(0)).path);

        view.deleteFiles(page.getPath());
        awaitCount(list, 0);
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(page.exists());
        assertTrue(other.exists());
    }
}
