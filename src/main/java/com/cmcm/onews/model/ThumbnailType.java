package com.cmcm.onews.model;

/**
 * How a news item's list row shows a picture, by the display code the server sends: none, a
 * small image, a large one, three, or the cover image.
 */
public enum ThumbnailType {
    NONE(1), SMALL(2), LARGE(4), THREE(8), COVER(128);

    private final int type;

    ThumbnailType(int type) {
        this.type = type;
    }

    /** The type with that code, or null for an unknown code. */
    public static ThumbnailType fromType(int type) {
        for (ThumbnailType value : values()) {
            if (value.type == type) {
                return value;
            }
        }
        return null;
    }
}
