package com.drarivik.toolkit.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.drarivik.browser.model.impl.DownloadPathProvider;
import com.drarivik.download_refactor.DownloadController;
import com.drarivik.download_refactor.DownloadInfo;
import com.drarivik.download_refactor.db.DownloadProvider;
import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    private interface Check {
        boolean holds();
    }

    private static void await(Check check) throws InterruptedException {
        for (int i = 0; i < 200 && !check.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the finished group, or null when that group is empty. */
    private static DownloadInfo finishedRow(ExpandableListAdapter adapter) {
        DownloadListAdapter list = (DownloadListAdapter) adapter;
        for (int g = 0; g < list.getGroupCount(); g++) {
            if (list.getGroupType(g) == 3 && list.getChildrenCount(g) > 0) {
                return list.getItem(g, 0);
            }
        }
        return null;
    }

    @Test
    public void aFinishedDownloadIsListedOpenedAndDeletedWithItsFile() throws Exception {
        // A download as DownloadTask2 leaves it: its file in the download folder, its row done.
        File file = new File(DownloadPathProvider.getDownloadDir(""), "song.mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        DownloadController.getInstance().init(RuntimeEnvironment.getApplication());
        ContentValues row = new ContentValues();
        row.put("uri", "http://127.0.0.1/song.mp3");
        row.put("file", file.getPath());
        row.put("status", 200);
        row.put("total_bytes", 3);
        final AtomicLong id = new AtomicLong(-1);
        DownloadProvider.getInstance().insertDownload(row, new DownloadProvider.InsertDownloadCallback() {
            @Override
            public void onInserted(long rowId) {
                id.set(rowId);
            }
        });
        await(new Check() {
            public boolean holds() {
                return id.get() != -1;
            }
        });

        // Opened from the browser's menu.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class)
                .putExtra("extra_from", DownloadActivity.DownloadSource.CMB.ordinal());
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        final DownloadListView listView = (DownloadListView) activity.findViewById(R.id.qi);
        await(new Check() {
            public boolean holds() {
                return finishedRow(listView.getExpandableListAdapter()) != null;
            }
        });
        DownloadInfo shown = finishedRow(listView.getExpandableListAdapter());
        assertNotNull(shown);
        assertEquals(file.getPath(), shown.filePath);
        assertEquals(3, shown.totalSize);

        // A tap on the row opens the file in the app that plays its type.
        Intent play = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/mpeg");
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "player.example";
        player.activityInfo.name = "Player";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(play, player);
        DownloadListAdapter rows = (DownloadListAdapter) listView.getExpandableListAdapter();
        int group = 0;
        while (rows.getGroupType(group) != 3) {
            group++;
        }
        int flat = listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        listView.performItemClick(rows.getChildView(group, 0, true, null, listView), flat, shown.downloadId);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("audio/mpeg", opened.getType());

        // Delete, with "delete the file too" left checked.
        DownloadManagerView screen = (DownloadManagerView) ((ViewGroup) activity.findViewById(R.id.x)).getChildAt(0);
        screen.confirmDeleteTasks(shown.downloadId);
        ShadowDialog.getLatestDialog().findViewById(R.id.vt).performClick();
        // The service, which runs the downloads, is told too.
        assertEquals("DELETE_DOWNLOAD", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        await(new Check() {
            public boolean holds() {
                return finishedRow(listView.getExpandableListAdapter()) == null;
            }
        });
        assertTrue(finishedRow(listView.getExpandableListAdapter()) == null);
        assertFalse(file.exists());
    }

    @Test
    public void aSearchKeepsHidingTheOtherDownloadsWhenTheListReloads() throws Exception {
        DownloadController.getInstance().init(RuntimeEnvironment.getApplication());
        final long[] ids = {-1, -1};
        String[] names = {"song.mp3", "clip.mp4"};
        for (int i = 0; i < 2; i++) {
            final int n = i;
            ContentValues row = new ContentValues();
            row.put("uri", "http://127.0.0.1/" + names[i]);
            row.put("file", new File(DownloadPathProvider.getDownloadDir(""), names[i]).getPath());
            row.put("status", 200);
            DownloadProvider.getInstance().insertDownload(row, new DownloadProvider.InsertDownloadCallback() {
                @Override
                public void onInserted(long rowId) {
                    ids[n] = rowId;
                }
            });
        }
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class);
            DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
            final DownloadListAdapter rows = (DownloadListAdapter) ((DownloadListView) activity.findViewById(R.id.qi)).getExpandableListAdapter();
            final int finished = rows.getGroupCount() - 1;
            await(new Check() {
                public boolean holds() {
                    return rows.getChildrenCount(finished) == 2;
                }
            });
            rows.setKeyword("song");
            assertEquals(1, rows.getChildrenCount(finished));

            // as when a download changes its group
            rows.reloadData();
            await(new Check() {
                public boolean holds() {
                    return rows.getChildrenCount(finished) > 0;
                }
            });
            assertEquals(1, rows.getChildrenCount(finished));
            assertEquals("song.mp3", rows.getItem(finished, 0).getFileName());
        } finally {
            DownloadProvider.getInstance().deleteTask(ids[0]);
            DownloadProvider.getInstance().deleteTask(ids[1]);
        }
    }
}
