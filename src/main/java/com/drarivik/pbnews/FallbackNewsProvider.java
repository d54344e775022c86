package com.drarivik.pbnews;

/**
 * The channel feeds as a fallback provider; NewsController reports it as provider type 2.
 */
public class FallbackNewsProvider extends ChannelNewsProvider {

    public FallbackNewsProvider(ResponseListener listener) {
        super(listener);
    }
}
