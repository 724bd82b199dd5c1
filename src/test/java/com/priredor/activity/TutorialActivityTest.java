/*
 * Checks that the first launch of the home activity starts the tutorial. The tutorial's continue
 * button must step through three pager pages and then finish it, and the skip button must finish
 * it at once. A second home launch in the same test starts nothing, so the first-launch decision
 * outlives the finished tutorial.
 */
package com.priredor.activity;

import android.content.Intent;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.priredor.R;
import com.priredor.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tutorial on the first launch only. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    /**
     * Builds the tutorial from the very intent the home activity started, and fails first if that
     * intent names any other activity.
     */
    private TutorialActivity firstLaunchTutorial() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent tutorial = shadowOf(home).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        return Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
    }

    @Test
    public void continueGoesThroughThreePagesOnFirstLaunchOnly() {
        TutorialActivity tutorial = firstLaunchTutorial();
        ViewPager pager = tutorial.findViewById(R.id.pager);
        Button continueButton = tutorial.findViewById(R.id.continue_btn);
        assertEquals(3, pager.getAdapter().getCount());
        // From page 0, each click advances one page. The label reads "Let's start" only on the
        // last page, index 2, where the next click finishes the activity instead of advancing.
        continueButton.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Continue", continueButton.getText().toString());
        continueButton.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Let's start", continueButton.getText().toString());
        continueButton.performClick();
        assertTrue(tutorial.isFinishing());

        // There is no reset between the two launches, so the null next intent shows that the home
        // screen remembers the tutorial as already seen.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void skipClosesTheTutorial() {
        TutorialActivity tutorial = firstLaunchTutorial();
        tutorial.findViewById(R.id.skip).performClick();
        assertTrue(tutorial.isFinishing());
    }
}
