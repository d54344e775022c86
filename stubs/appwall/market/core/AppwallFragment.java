// Stand-in for the app wall SDK's AppwallFragment (served by no registry): an app wall with no offers to show.
package appwall.market.core;

import nativesdk.ad.common.modules.activityad.BaseFragment;

public class AppwallFragment extends BaseFragment {

    @Override
    public boolean onBackPressed() {
        // nothing inside the wall to go back through, so back closes it
        return true;
    }
}
