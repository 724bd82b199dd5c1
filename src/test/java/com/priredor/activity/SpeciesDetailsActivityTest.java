/*
 * Drives the species details screen under Robolectric by opening the home activity first, then
 * launching the details for one species identifier twice: once while the user's private tree list
 * is null and once after three trees have gone into the private database. The main looper is idled
 * after those additions so the tree list can arrive before the second details activity reads its
 * count. The second activity is then checked for its text fields, its photo gallery and page
 * indicator, and the two intents it starts.
 */
package com.priredor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.priredor.R;
import com.priredor.TestApp;
import com.priredor.gson.SharedTree;
import com.priredor.utils.FirebaseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A species' details. */
@RunWith(RobolectricTestRunner.class)
public class SpeciesDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void showsTheSpeciesItsGalleryAndMyTreesOfIt() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        Intent intent = new Intent(home, SpeciesDetailsActivity.class).putExtra(SpeciesDetailsActivity.EXTRA_SPECIES_IDENTIFIER, "scots_pine");
        FirebaseUtil.userPrivateTrees = null; // my trees have not arrived yet: the count stays as it is
        // With the list null the count field keeps its initial value, so the first activity shows
        // "0" rather than a stale or failed count.
        assertEquals("0", text(Robolectric.buildActivity(SpeciesDetailsActivity.class, intent).setup().get(), R.id.treesCount));
        // Two of the three added trees are scots_pine, so the expected count of 2 also shows that
        // the beech tree is not counted for this species.
        for (String species : asList("scots_pine", "beech", "scots_pine")) {
            FirebaseUtil.getPrivateDatabase().add(new SharedTree(1L, 52.9, -0.65, species, "date_2024-05-01 10:00:00", "SK93"));
        }
        // Idling runs the pending main-thread work before the second activity is built, so its
        // count reflects all three additions.
        shadowOf(getMainLooper()).idle();
        SpeciesDetailsActivity details = Robolectric.buildActivity(SpeciesDetailsActivity.class, intent).setup().get();

        assertEquals("Scots pine", text(details, R.id.cntitle));
        assertEquals("Family: Pinaceae", text(details, R.id.family));
        assertEquals("Crossbills and red squirrels eat the seeds.", text(details, R.id.value_to_wildlife_value));
        assertEquals(View.GONE, details.findViewById(R.id.flowers).getVisibility()); // no flowers text
        assertEquals("2", text(details, R.id.treesCount));

        ViewPager gallery = details.findViewById(R.id.pager);
        // The gallery has two pages, and the caption view follows whichever page is current.
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals("Orange bark on the upper trunk", text(details, R.id.caption));
        gallery.setCurrentItem(1);
        assertEquals("Paired needles and a cone", text(details, R.id.caption));
        // The indicator's page is read from its private field currentPage by reflection, and after
        // setCurrentItem(1) it must be 1.
        assertEquals(1, (int) ReflectionHelpers.getField(details.findViewById(R.id.indicator), "currentPage"));

        details.findViewById(R.id.addlinear).performClick();
        Intent add = shadowOf(details).getNextStartedActivity();
        assertEquals(AddFavouriteActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("scots_pine", add.getStringExtra("extraSpecies"));
        details.findViewById(R.id.no_of_items).performClick();
        Intent mine = shadowOf(details).getNextStartedActivity();
        assertEquals(MySavedTreesActivity.class.getName(), mine.getComponent().getClassName());
        // The same extra key carries different types here: a plain string to AddFavouriteActivity
        // and a serializable ArrayList holding the one identifier to MySavedTreesActivity.
        assertEquals(new ArrayList<>(asList("scots_pine")), mine.getSerializableExtra("extraSpecies"));
    }

    /**
     * Casts the view to TextView and returns its text as a plain String, so the assertions compare
     * strings rather than CharSequence objects.
     */
    private static String text(SpeciesDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }
}
