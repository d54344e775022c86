package com.drarivik.browser.ad_infobar;

import android.graphics.Bitmap;

/**
 * The content of one ad shown in an AdInfoBar.
 */
public class AdElement {
    private final Bitmap icon;
    private final String title;
    private final String body;
    private final String buttonText;
    private final Rating rating;

    public AdElement(Bitmap icon, String title, String body, String buttonText, Rating rating) {
        this.icon = icon;
        this.title = title;
        this.body = body;
        this.buttonText = buttonText;
        this.rating = rating;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getButtonText() {
        return buttonText;
    }

    /** Null when the ad has no rating. */
    public Rating getRating() {
        return rating;
    }

    /** A star rating: value out of scale, for example 4.5 of 5. */
    public static class Rating {
        private final float value;
        private final float scale;

        public Rating(float value, float scale) {
            this.value = value;
            this.scale = scale;
        }

        public float getValue() {
            return value;
        }

        public float getScale() {
            return scale;
        }
    }
}
