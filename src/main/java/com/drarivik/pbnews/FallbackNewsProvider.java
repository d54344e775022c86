package com.drarivik.pbnews;

/**
 * The default feed, for a host that has no channels to offer; NewsController reports it as
 * provider type 2.
 */
public class FallbackNewsProvider extends DefaultNewsProvider {

    public FallbackNewsProvider(ResponseListener listener) {
        super(listener);
    }
}
