package nativesdk.ad.common.modules.activityad;

import android.support.v4.app.Fragment;

/**
 * A page of the app wall; the activity that shows it asks it first when back is pressed.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * True lets the activity handle back (close); false means the page used it.
     */
    public abstract boolean onBackPressed();
}
