package ks.cm.antivirus.privatebrowsing.matching;

import android.util.LruCache;

/**
 * Memoizes up to 500 host lookups and evicts the least recently used.
 */
class DomainCache {
    private static LruCache<String, String> cache = new LruCache<String, String>(500);

    public static String getRegistrableDomain(String url) {
        String tld1 = cache.get(url);

        // InternetDomainName.from throws IllegalArgumentException for invalid domain names, and
        // nothing here catches it.
        if (tld1 == null) {
            com.google.common.net.InternetDomainName name = com.google.common.net.InternetDomainName
                    .from(url);

            tld1 = name.topPrivateDomain().toString();

            cache.put(url, tld1);
        }

        return tld1;
    }
}
