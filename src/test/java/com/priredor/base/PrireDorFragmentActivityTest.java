/*
 * Defines a minimal host activity whose result target is a counting fragment. The test attaches
 * that fragment, starts an activity for a result and delivers one result through Robolectric's
 * shadow. The count of exactly one means the base class hands the result to the named fragment and
 * it does not arrive a second time by any other route.
 */
package com.priredor.base;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An activity result reaches the fragment that the subclass names, once. */
@RunWith(RobolectricTestRunner.class)
public class PrireDorFragmentActivityTest {

    /**
     * The target is created with the activity and returned by the override, so the base class
     * always names this one instance.
     */
    public static class Host extends PrireDorFragmentActivity {
        final Target target = new Target();

        @Override
        protected Fragment getResultTargetFragment() {
            return target;
        }
    }

    public static class Target extends Fragment {
        /**
         * Counts every onActivityResult call, whatever its request or result code.
         */
        int results;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            results++;
        }
    }

    @Test
    public void resultReachesTheNamedFragmentOnce() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow attaches the fragment synchronously, so it is in place before the result is
        // delivered.
        host.getSupportFragmentManager().beginTransaction().add(host.target, "target").commitNow();
        Intent request = new Intent(Intent.ACTION_GET_CONTENT);
        // The request is started from the activity, not the fragment, so reaching the fragment
        // depends on the base class routing it there.
        host.startActivityForResult(request, 7);
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertEquals(1, host.target.results);
    }
}
