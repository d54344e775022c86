package com.drarivik.duba.fishurl;

/**
 * Asks the cloud phishing lookup about a URL. That cloud service is not reachable from this
 * build (stand-in: no lookup server), so every query answers "unknown" (isFish -2), which callers
 * treat as a failed lookup and don't cache.
 */
public class FishUrlQuery {
    /** The lookup could not be made. */
    public static final int RESULT_UNKNOWN = -2;

    private static final FishUrlQuery instance = new FishUrlQuery();

    public static FishUrlQuery getInstance() {
        return instance;
    }

    /**
     * The verdict on one URL: isFish (0 clean, 1 phishing, 2 malware, -2 unknown), the kind of
     * site (urlType) and when it was given.
     */
    public static class FishResult {
        public final int isFish;
        public final int urlType;
        public final long timestamp;

        public FishResult(int isFish, int urlType, long timestamp) {
            this.isFish = isFish;
            this.urlType = urlType;
            this.timestamp = timestamp;
        }
    }

    public FishResult queryFish(String url, String clientId) {
        return new FishResult(RESULT_UNKNOWN, 0, System.currentTimeMillis());
    }
}
