/*
 * Hosts the app wall in a title-less activity that adds one content fragment under a fixed tag and
 * lets that fragment decide whether Back closes the screen. It also broadcasts opened and closed
 * intents as it resumes and stops.
 */
package nativesdk.ad.aw.activity;

import appwall.market.core.AppwallFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import nativesdk.ad.common.modules.activityad.BaseFragment;

public class MarketActivity extends FragmentActivity {
    /**
     * Set in onCreate on a fresh start; after recreation it stays null until onBackPressed finds
     * the fragment by its tag.
     */
    private BaseFragment contentFragment;

    @Override
    public void onBackPressed() {
        if (contentFragment == null) {
            contentFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("avad_fragment");
        }
        // The activity closes only when the fragment returns true; if no fragment is found, Back
        // does nothing.
        if (contentFragment != null && contentFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate because window features must be requested before any content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so adding one here
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            contentFragment = new AppwallFragment();
            ft.add(android.R.id.content, contentFragment, "avad_fragment");
            ft.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendBroadcast(new Intent("anative.action.appwall_opened"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        sendBroadcast(new Intent("anative.action.appwall_closed"));
    }
}
