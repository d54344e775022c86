// Stand-in for AppsFlyer's q (install attribution, served by no registry): the callback of a deep link attribution lookup.
package com.appsflyer;

import java.util.Map;

final class q {
    interface e {
        /** The lookup failed, with its reason. */
        void ˋ(String error);

        /** The lookup gave this attribution data. */
        void ॱ(Map<String, String> attribution);
    }
}
