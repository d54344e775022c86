package com.drarivik.browser.ext_youtube_floating;

/**
 * State shared by the floating YouTube player's classes.
 */
public class YTConstants {
    /**
     * 1 once a watch page that names a playlist has been seen, 0 before.
     */
    public static int playlistMode = 0;
}
