/*
 * Base for fragment activities that pass each activity result on to one fragment the subclass
 * picks, after FragmentActivity's own handling.
 */
package com.priredor.base;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class PrireDorFragmentActivity extends FragmentActivity {

    /**
     * Asked on every result; returning null stops forwarding.
     */
    protected abstract Fragment getResultTargetFragment();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // Handed on to the fragment the subclass names, when it has one.
        Fragment fragment = getResultTargetFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

}
