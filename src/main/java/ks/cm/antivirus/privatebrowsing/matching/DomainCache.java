/*
 * Maps a host to its registrable domain with Guava, such as ads.example.co.uk to example.co.uk,
 * keeping up to 500 hosts in a shared LRU cache.
 */
package ks.cm.antivirus.privatebrowsing.matching;

import android.util.LruCache;

class DomainCache {
    private static LruCache<String, String> cache = new LruCache<String, String>(500);

    public static String getRegistrableDomain(String url) {
        String registrableDomain = cache.get(url);

        if (registrableDomain == null) {
            // Guava throws for names that are invalid or have no public suffix; the exception
            // reaches the caller and nothing is cached.
            com.google.common.net.InternetDomainName name = com.google.common.net.InternetDomainName
                    .from(url);

            registrableDomain = name.topPrivateDomain().toString();

            cache.put(url, registrableDomain);
        }

        return registrableDomain;
    }
}
