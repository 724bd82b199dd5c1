/*
 * Robolectric tests drive the A to Z screen in two ways. Opened from the home screen's A to Z
 * button, it lists all eight species by display name and hides the possibilities count. Its
 * my-trees count follows the private database, and a card opens species details. Started directly
 * with a list of species identifiers, it shows only those species and how many there are. Cards
 * are read by making and binding view holders through the grid's own adapter, so every adapter
 * position is read, not only those laid out on screen.
 */
package com.priredor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priredor.R;
import com.priredor.TestApp;
import com.priredor.gson.SharedTree;
import com.priredor.utils.FirebaseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The A to Z grid. */
@RunWith(RobolectricTestRunner.class)
public class AtoZActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void listsEverySpeciesByNameOpensACardAndCountsMyTrees() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-thread tasks queued during setup before any started intent is read.
        shadowOf(getMainLooper()).idle();
        shadowOf(home).getNextStartedActivity(); // the tutorial
        // One tree is saved before the A to Z screen opens, so its count starts at 1.
        FirebaseUtil.getPrivateDatabase().add(new SharedTree(1L, 52.9, -0.65, "beech", "date_2024-05-01 10:00:00", "SK93"));
        home.findViewById(R.id.atoz_trees).performClick();
        // The intent that the button click started is replayed to build the real AtoZActivity, so
        // whatever the home screen put on it reaches the screen.
        AtoZActivity atoZ = Robolectric.buildActivity(AtoZActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();

        // Display names sort alphabetically, and a qualified name such as "Birch, silver" sorts by
        // its first word.
        assertEquals(asList("Ash", "Beech", "Birch, silver", "Holly", "Horse chestnut", "Oak, English", "Pine, Scots", "Rowan"),
                cardNames(atoZ));
        // Without a species list extra, the possibilities count stays hidden.
        assertEquals(View.GONE, atoZ.findViewById(R.id.no_of_possibilities).getVisibility());
        TextView myTrees = atoZ.findViewById(R.id.tree_count);
        assertEquals("1", myTrees.getText().toString());
        // A second tree saved after the screen is up must raise the count to 2 once the looper
        // runs, so the count follows later changes rather than being read once.
        FirebaseUtil.getPrivateDatabase().add(new SharedTree(2L, 52.9, -0.66, "holly", "date_2024-05-02 10:00:00", "SK93"));
        shadowOf(getMainLooper()).idle();
        assertEquals("2", myTrees.getText().toString());

        // Position 1 is Beech in the list above; the click must pass the lower-case identifier
        // "beech", not the display name.
        card(atoZ, 1).itemView.performClick();
        Intent details = shadowOf(atoZ).getNextStartedActivity();
        assertEquals(SpeciesDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("beech", details.getStringExtra("SpeciesIdentifier"));
    }

    @Test
    public void possibilitiesShowOnlyTheGivenSpeciesAndHowManyTheyAre() {
        // The extra lists rowan before ash, yet the screen still shows them in alphabetical order.
        Intent possibilities = new Intent(RuntimeEnvironment.getApplication(), AtoZActivity.class)
                .putStringArrayListExtra(AtoZActivity.EXTRA_TREE_LIST, new ArrayList<>(asList("rowan", "ash")));
        AtoZActivity atoZ = Robolectric.buildActivity(AtoZActivity.class, possibilities).setup().get();

        assertEquals(asList("Ash", "Rowan"), cardNames(atoZ));
        assertEquals("2 possibilities", ((TextView) atoZ.findViewById(R.id.no_of_possibilities)).getText().toString());
    }

    /**
     * Binds a fresh holder for each position up to the adapter's item count and collects each
     * card's common name.
     */
    private static List<String> cardNames(AtoZActivity atoZ) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) atoZ.findViewById(R.id.recycler_view)).getAdapter().getItemCount(); i++) {
            names.add(((TextView) card(atoZ, i).itemView.findViewById(R.id.tree_card_common_name)).getText().toString());
        }
        return names;
    }

    /** The card the grid's adapter makes for that position. */
    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder card(AtoZActivity atoZ, int position) {
        RecyclerView grid = atoZ.findViewById(R.id.recycler_view);
        // The unchecked cast lets bindViewHolder take a plain ViewHolder, whatever holder type the
        // adapter declares.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) grid.getAdapter();
        // View type 0 is passed for every position; createViewHolder and bindViewHolder call
        // through to the adapter's own create and bind code.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
        adapter.bindViewHolder(holder, position);
        return holder;
    }
}
