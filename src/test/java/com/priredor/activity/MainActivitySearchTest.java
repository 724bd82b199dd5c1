package com.priredor.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.priredor.R;
import com.priredor.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding a species from the home screen's search box. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySearchTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void twoLettersListTheSpeciesAndChoosingOneOpensItsDetails() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).getNextStartedActivity(); // the tutorial
        AutoCompleteTextView search = home.findViewById(R.id.autoCompleteTextView);

        type(search, "xq");
        assertEquals(0, search.getAdapter().getCount());

        type(search, "ho");
        // a tap opens the list: Robolectric's windows never report themselves visible, which the
        // box waits for before it opens the list by itself
        search.performClick();
        assertTrue(search.isPopupShowing());
        ListView suggestions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, suggestions.getCount());
        assertEquals("Holly", suggestions.getItemAtPosition(0).toString());
        assertEquals("Horse chestnut", suggestions.getItemAtPosition(1).toString());

        suggestions.performItemClick(suggestions.getAdapter().getView(1, null, suggestions), 1, 1);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(SpeciesDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("horse_chestnut", details.getStringExtra("SpeciesIdentifier"));
    }

    /** Types the text, then lets the adapter's filter thread and the main thread finish. */
    private static void type(AutoCompleteTextView search, String text) {
        search.setText(text);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != getMainLooper()) shadowOf(looper).idle();
        }
        shadowOf(getMainLooper()).idle();
    }
}
