// Stand-in for the app wall SDK's FeatureFragment (served by no registry): a feature page with no offers to show.
package appwall.market.core;

import android.support.v4.app.Fragment;

public class FeatureFragment extends Fragment {
}
