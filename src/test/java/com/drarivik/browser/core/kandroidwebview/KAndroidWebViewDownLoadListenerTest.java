package com.drarivik.browser.core.kandroidwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drarivik.browser.core.apis.IKDownloadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KAndroidWebViewDownLoadListenerTest {
    private final List<String> dispositions = new ArrayList<String>();
    private final KAndroidWebViewDownLoadListener listener = new KAndroidWebViewDownLoadListener(
            new IKDownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                            String mimetype, String cookie, long contentLength) {
                    dispositions.add(contentDisposition + "|" + mimetype + "|" + contentLength);
                }
            });

    @Test
    public void pageDownloadReachesTheBrowserWithItsFileName() {
        listener.onDownloadStart("http://example.org/get?id=1", "ua",
                "attachment; filename=\"report.pdf\"", "application/pdf", 42);
        listener.onDownloadStart("http://example.org/movie.mp4", "ua",
                "inline; filename=\"clip.mp4\"", "video/mp4", 7);

        assertEquals("attachment;filename=report.pdf|application/pdf|42", dispositions.get(0));
        // only an attachment names the file; otherwise the url does
        assertEquals("movie.mp4|video/mp4|7", dispositions.get(1));
    }

    @Test
    public void downloadWithoutDispositionIsDropped() {
        listener.onDownloadStart("http://example.org/a.zip", "ua", null, "application/zip", 1);
        assertTrue(dispositions.isEmpty());
    }
}
