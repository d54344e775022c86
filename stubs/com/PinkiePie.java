// Stand-in for com.PinkiePie (served by no registry): the call that stands where an ad load was; it loads nothing.
package com;

public final class PinkiePie {

    private PinkiePie() {
    }

    public static void DianePie() {
        // no ad is loaded, so no listener is ever called from here
    }
}
