/*
 * Opens the about dialog from the home screen's top menu through helpers in
 * WTTopMenuDialogFragmentTest, tapping row index 4. It checks that the credit's markup is rendered
 * as styling and that the first link view is fully on screen. Each of three link views must start
 * a VIEW intent for its own address, and the close button must remove the dialog fragment.
 */
package com.priredor.dialog;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.priredor.R;
import com.priredor.TestApp;
import com.priredor.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void aboutFromMenuShowsCreditsAndLinks() {
        MainActivity home = WTTopMenuDialogFragmentTest.startHome();
        WTTopMenuDialogFragmentTest.tapRow(home, 4);
        AboutDialogFragment about = (AboutDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(WTTopMenuDialogFragment.ABOUT_APP);

        // The credit's markup is rendered, not shown as text.
        TextView credit = about.getDialog().findViewById(R.id.photographers_ltd);
        // The credit shows as two lines, a name and then what it supplied; exactly one StyleSpan
        // shows its markup became styling.
        assertEquals("Nature Photographers Ltd\nMany of the species photographs.", credit.getText().toString());
        assertEquals(1, ((Spanned) credit.getText()).getSpans(0, credit.length(), StyleSpan.class).length);
        WTTopMenuDialogFragmentTest.assertWholeOnScreen(home, about.getDialog().findViewById(R.id.aboutust_txt3));

        int[] links = {R.id.aboutust_txt3, R.id.app_dev_by, R.id.support_text};
        String[] addresses = {"https://charity.example/", "https://charity.example/app-developer",
                "https://charity.example/donate"};
        // The links and addresses arrays are parallel. Each getNextStartedActivity call takes that
        // click's intent, so each pass sees only the intent from its own view.
        for (int i = 0; i < links.length; i++) {
            about.getDialog().findViewById(links[i]).performClick();
            Intent view = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(addresses[i], view.getDataString());
        }

        about.getDialog().findViewById(R.id.close).performClick();
        // Dismissal is not finished until the main looper runs, so the idle must come before
        // checking that the tagged fragment is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag(WTTopMenuDialogFragment.ABOUT_APP));
    }
}
