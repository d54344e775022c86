package com.drarivik.browser.ext_youtube_floating;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.ext.ExtManager;
import com.drarivik.browser.ext.ICMBExtension;
import com.drarivik.browser.ext.IRequest;
import com.drarivik.browser.ext.impl.ExtensionInfo;

/**
 * Hands the video of a YouTube page to the "cmbrowser.ext.mvplayer" extension, which plays it on
 * from the given time.
 */
public class YoutubePlaybackLauncher {
    static final String MVPLAYER_PACKAGE = "cmbrowser.ext.mvplayer";

    /**
     * Null ids are left out of the request; time is the page's playback position in seconds, or
     * empty when nothing was playing.
     */
    public static void launch(String videoId, String playlistId, String time) {
        ICMBExtension extension = ExtManager.getInstance().getExtensionByPackage(MVPLAYER_PACKAGE);
        if (extension == null) {
            // installed but not synced from the server yet: the package is all the intent needs
            ExtensionInfo info = new ExtensionInfo();
            info.packageName = MVPLAYER_PACKAGE;
            extension = info;
        }
        IRequest request = ExtManager.getInstance().createRequest(extension);
        request.putParam("video_id", videoId);
        request.putParam("playlist_id", playlistId);
        request.putParam("time", time);
        ExtManager.getInstance().launchRequest(KApplication.getInstance(), request, null);
    }
}
