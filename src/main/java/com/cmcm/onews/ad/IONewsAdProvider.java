/*
 * Returns the IONewsAd to show for a given ONewsScenario.
 */
package com.cmcm.onews.ad;

import com.cmcm.onews.model.ONewsScenario;

public interface IONewsAdProvider {
    public IONewsAd getAd(ONewsScenario scenario);
}
