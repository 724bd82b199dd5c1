/*
 * Robolectric test follows the donate call to action from the home screen to the donate screen,
 * then checks that its button starts an ACTION_VIEW intent for the donation page.
 */
package com.priredor.activity;

import android.content.Intent;

import com.priredor.R;
import com.priredor.TestApp;
import com.priredor.utils.TreesDataUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DonateActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void donateFromHomeOpensTheDonatePage() {
        // The tutorial is marked viewed first, but the loop below still drains every intent
        // started on launch, so the next one read comes from the donate click.
        TreesDataUtil.writeTutoViewed(RuntimeEnvironment.getApplication());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The empty body is intended: each getNextStartedActivity call removes one intent and
        // returns null once none is left.
        while (shadowOf(home).getNextStartedActivity() != null) { }

        home.findViewById(R.id.donateCallToAction).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(DonateActivity.class.getName(), open.getComponent().getClassName());

        DonateActivity donate = Robolectric.buildActivity(DonateActivity.class, open).setup().get();
        donate.findViewById(R.id.go_to_woodland_trust_donate).performClick();
        Intent page = shadowOf(donate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://charity.example/donate", page.getDataString());
    }
}
