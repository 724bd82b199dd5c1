/*
 * Robolectric tests walk the identification flow and check the feature-card adapter. The first
 * test goes from home to Identify, picks a category, then answers two of its features. After each
 * card tap it checks how many species still match and whether a further question is offered, and
 * finally that the possibilities button starts the A to Z screen with exactly the matching
 * identifiers. The second test binds one CharactersAdapter holder to three kinds of card in turn,
 * showing that each bind clears what the previous one set.
 */
package com.priredor.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priredor.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priredor.TestApp;
import com.priredor.adapter.CharactersAdapter;
import com.priredor.gson.Characters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Identifying a tree by its features, from the home screen's "Identify". */
@RunWith(RobolectricTestRunner.class)
public class CategoriesActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void featureByFeatureNarrowsTheSpeciesAndShowsThePossibilities() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).getNextStartedActivity(); // the tutorial
        home.findViewById(R.id.identify_trees).performClick();
        CategoriesActivity categories = next(home, CategoriesActivity.class);
        // Continue before any tile is chosen must start nothing; getNextStartedActivity returns
        // null when no intent was started.
        categories.findViewById(R.id.continue_btn).performClick();
        assertNull(shadowOf(categories).getNextStartedActivity()); // no category chosen yet
        RecyclerView tiles = categories.findViewById(R.id.recycler_view);
        // Tiles are read as laid-out children, so index 0 must be on screen.
        assertEquals("Bark", ((TextView) tiles.getChildAt(0).findViewById(R.id.category_name)).getText().toString());
        tiles.getChildAt(0).findViewById(R.id.category).performClick();
        // With Bark chosen, Continue starts the features screen for its first feature.
        categories.findViewById(R.id.continue_btn).performClick();

        FeaturesActivity colour = next(categories, FeaturesActivity.class);
        assertEquals("Bark colour", text(colour, R.id.feature_name));
        // Before any card is tapped, all eight species count as possible.
        assertEquals("View 8 possibilities", text(colour, R.id.view_possibilities));
        RecyclerView cards = colour.findViewById(R.id.recycler_view);
        cards.getChildAt(0).performClick(); // silver: the birch alone
        assertEquals("View 1 possibilities", text(colour, R.id.view_possibilities));
        // With one species left there is nothing to narrow, so the next question is disabled.
        assertFalse(colour.findViewById(R.id.nxt_ques).isEnabled());
        cards.getChildAt(1).performClick(); // grey instead: oak, beech, ash, rowan, holly
        // Grey alone gives 5, so the second tap replaced silver; adding it to silver would have
        // given 6.
        assertEquals("View 5 possibilities", text(colour, R.id.view_possibilities));
        assertTrue(colour.findViewById(R.id.nxt_ques).isEnabled());
        colour.findViewById(R.id.nxt_ques).performClick();

        // the only feature left; no grey-barked species has plated bark, so that card is left out
        FeaturesActivity texture = next(colour, FeaturesActivity.class);
        assertEquals("Bark texture", text(texture, R.id.feature_name));
        cards = texture.findViewById(R.id.recycler_view);
        assertEquals(2, cards.getAdapter().getItemCount());
        cards.getChildAt(0).performClick(); // smooth
        // Unlike the colour cards, a second texture card adds to the first: smooth alone leaves 3,
        // and smooth or fissured leaves all 5.
        assertEquals("View 3 possibilities", text(texture, R.id.view_possibilities));
        cards.getChildAt(1).performClick(); // and fissured
        assertEquals("View 5 possibilities", text(texture, R.id.view_possibilities));
        assertFalse(texture.findViewById(R.id.nxt_ques).isEnabled());
        // With no feature left, the next button is disabled and its label changes.
        assertEquals("No further questions", text(texture, R.id.nxt_ques));

        texture.findViewById(R.id.view_possibilities).performClick();
        Intent atoZ = shadowOf(texture).getNextStartedActivity();
        assertEquals(AtoZActivity.class.getName(), atoZ.getComponent().getClassName());
        List<String> possible = atoZ.getStringArrayListExtra(AtoZActivity.EXTRA_TREE_LIST);
        // Compared as sets, so the order of the extra list is not checked.
        assertEquals(new HashSet<>(asList("english_oak", "beech", "ash", "rowan", "holly")), new HashSet<>(possible));
    }

    /** A recycled card shows only its own kind: swatch, photo or illustration. */
    @Test
    public void reboundCardsKeepNothingOfTheCardBefore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gson accepts the unquoted names and single-quoted strings here; the three cards are a
        // colour swatch, a photo and an illustration with an empty hexColour.
        ArrayList<Characters> cards = new Gson().fromJson("[{identifier:'Bark.Silver',hexColour:'E8E6DC'},"
                + "{identifier:'Bark.Smooth',hexColour:'',hasPhotoInsteadOfIllustration:true},{identifier:'Leaf.Simple',hexColour:''}]",
                new TypeToken<ArrayList<Characters>>() {}.getType());
        CharactersAdapter adapter = new CharactersAdapter(activity, cards, true, () -> {}, 1080);
        // One holder is made once and rebound, as a RecyclerView does when it recycles a card.
        CharactersAdapter.CharacterViewHolder card = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(card, 2);
        // Illustration, then swatch: the swatch must not keep the illustration's drawable.
        adapter.onBindViewHolder(card, 0);
        assertNull(card.featureImage.getDrawable());
        // Swatch, then photo: the photo must not keep the swatch's colour filter.
        adapter.onBindViewHolder(card, 1);
        assertNull(card.featureImage.getColorFilter());
        // Photo, then illustration: no background is left over, and the scale type is back to
        // FIT_CENTER.
        adapter.onBindViewHolder(card, 2);
        assertNull(card.featureImage.getBackground());
        assertEquals(ImageView.ScaleType.FIT_CENTER, card.featureImage.getScaleType());
    }

    /**
     * Asserts that the last started intent targets the expected class, builds that activity from
     * the same intent so its extras carry over, then idles the main looper.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
