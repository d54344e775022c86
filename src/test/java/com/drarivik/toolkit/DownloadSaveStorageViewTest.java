package com.drarivik.toolkit;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.browser.model.impl.DownloadPathProvider;
import com.drarivik.browser.utils.BrowserUtils;
import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadSaveStorageViewTest {

    @Test
    public void theFolderOpenedAndConfirmedBecomesWhereDownloadsGo() throws Exception {
        // As StorageSettingView hands the volume chosen from its list on.
        File volume = new File(BrowserUtils.getStorageVolumes(RuntimeEnvironment.getApplication()).get(0).getPath());
        File movies = new File(volume, "Movies");
        movies.mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolkitActivity.class)
                .putExtra(ToolkitActivity.EXTRA_LAYOUT_ID, R.layout.ai)
                .putExtra("key_choose_download_path", volume.getPath())
                .putExtra("key_from", 0);
        ToolkitActivity activity = Robolectric.buildActivity(ToolkitActivity.class, intent).setup().get();
        ListView folders = (ListView) activity.findViewById(R.id.j5);
        int row = -1;
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            TextView name = (TextView) folders.getAdapter().getView(i, null, folders).findViewById(R.id.kz);
            if ("Movies".equals(name.getText().toString())) {
                row = i;
            }
        }

        folders.performItemClick(null, row, row);
        activity.findViewById(R.id.er).performClick();

        assertEquals(movies.getPath(), DownloadPathProvider.getDownloadPath(null));
    }
}
