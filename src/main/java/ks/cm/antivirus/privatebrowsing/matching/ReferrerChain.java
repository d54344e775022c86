/*
 * Remembers which page referred each request and rebuilds the line of referrers behind a page.
 */
package ks.cm.antivirus.privatebrowsing.matching;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReferrerChain {
    private final ReferrerMap chainMap = new ReferrerMap();
    
    public void addReferrer(String request, String referrer) {
        chainMap.put(request, referrer);
    }
    
    /**
     * Follows the map from referrer for at most 10 steps, inserting at the front. With C→B and
     * B→A, buildChain("C") gives [A, B, C]. A null referrer gives an empty list, and a cycle stops
     * at 10 entries.
     */
    public List<String> buildChain(String referrer) {
        List<String> chain = new ArrayList<String>();

        for (int i = 0; i < 10 && referrer != null; ++i, referrer = chainMap.get(referrer)) {
            chain.add(0, referrer);
        }

        return chain;
    }
    
    private static class ReferrerMap extends LinkedHashMap<String, String> {
        private static final long serialVersionUID = 1L;

        public ReferrerMap() {
            // Access-ordered, so lookups in buildChain keep entries alive; the least recently used
            // entry is dropped once size passes 5000.
            super(5001, 0.75f, true);
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > 5000;
        }
    }
}
