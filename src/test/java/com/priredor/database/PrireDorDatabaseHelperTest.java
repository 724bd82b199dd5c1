/*
 * Exercises the identification queries against the bundled database. One query gives the species
 * still possible for a list of chosen characters, and getNextFeature picks the feature to ask
 * about next, including how it breaks ties. The characters helper looks characters up by
 * identifier across the six feature ids, and features() gives the candidate features without the
 * leaf type. One more test checks that the update-date table numbers its rows through its id
 * column.
 */
package com.priredor.database;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.priredor.TestApp;
import com.priredor.database.PrireDorDatabaseContracts.AncientTreeDateContract;
import com.priredor.gson.Characters;
import com.priredor.gson.Feature;
import com.priredor.gson.Species;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules identifying by feature rests on, on the bundled data. */
@RunWith(RobolectricTestRunner.class)
public class PrireDorDatabaseHelperTest {

    private PrireDorDatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        db = PrireDorDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aSpeciesIsPossibleWithOneChosenCharacterOfEachFeature() {
        // simple leaves and red fruit: the holly; red or green fruit adds the oak
        ArrayList<Characters> chosen = characters("Leaf.Simple", "Fruit.Red");
        // Simple leaves plus red fruit leave only holly, so each chosen feature narrows the set.
        assertEquals(new HashSet<>(asList("holly")), new HashSet<>(db.getPossibleSpeciesIds(chosen)));
        // A second character of the same feature widens the set, since within one feature any
        // chosen character matches; the oak's green fruit adds it.
        chosen.addAll(characters("Fruit.Green"));
        assertEquals(new HashSet<>(asList("holly", "english_oak")), new HashSet<>(db.getPossibleSpeciesIds(chosen)));
        // getPossibleSpecies must give one Species object per identifier from
        // getPossibleSpeciesIds, which is two here.
        List<Species> species = db.getPossibleSpecies(chosen);
        assertEquals(2, species.size());
        // An empty choice filters nothing and returns all 8 bundled species.
        assertEquals(8, db.getPossibleSpeciesIds(new ArrayList<Characters>()).size()); // nothing chosen
    }

    @Test
    public void theNextFeatureSplitsThePossibleSpeciesMostEvenly() {
        // of oak, birch, beech and holly each has its own fruit type
        assertEquals("301", db.getNextFeature(features(), characters("Leaf.Simple"), "Leaf", new ArrayList<String>()).getId());
    }

    @Test
    public void aTieGoesToTheCurrentCategoryThenToTheChosenOnesThenToTheFirstCategory() {
        // ash, rowan and horse chestnut: bark texture and fruit type each tell all three apart
        ArrayList<Characters> compound = characters("Leaf.Compound");
        // Bark texture (202) and fruit type (301) tie for the three compound-leaved species. With
        // Fruit as the current category, 301 wins.
        assertEquals("301", db.getNextFeature(features(), compound, "Fruit", new ArrayList<String>()).getId());
        // With Leaf current but Fruit already among the chosen categories, the tie still goes to
        // 301.
        assertEquals("301", db.getNextFeature(features(), compound, "Leaf", new ArrayList<>(asList("Fruit"))).getId());
        // When neither rule applies, the tie goes to the feature in the first category, so 202
        // wins over 301.
        assertEquals("202", db.getNextFeature(features(), compound, "Leaf", new ArrayList<String>()).getId());
    }

    @Test
    public void noFeatureIsNextWhenNoneTellsTheSpeciesLeftApart() {
        // Needle leaves leave only species that no listed feature tells apart, so null is returned
        // instead of a feature.
        assertNull(db.getNextFeature(features(), characters("Leaf.Needle"), "Leaf", new ArrayList<String>()));
    }

    @Test
    public void theUpdateDateTableIsKeyedByItsIdColumn() {
        SQLiteDatabase sql = db.getWritableDatabase();
        // The table is created here before the insert, and the insert gives only the date, so the
        // id must be assigned automatically.
        sql.execSQL(AncientTreeDateContract.SQL_CREATE_ENTRIES);
        sql.execSQL("INSERT INTO " + AncientTreeDateContract.TABLE_NAME + " (" + AncientTreeDateContract.UPDATE_DATE + ") VALUES (?)", new Object[]{"2020-05-01"});
        // The first row inserted into an empty table gets id 1 when the id column is the row key.
        assertEquals(1, DatabaseUtils.longForQuery(sql, "SELECT " + AncientTreeDateContract.ID + " FROM " + AncientTreeDateContract.TABLE_NAME, null));
    }

    /** Every feature but the leaf type, as the database gives them. */
    private ArrayList<Feature> features() {
        ArrayList<Feature> features = new ArrayList<>();
        // Leaf type 101 is left out, so getNextFeature is never offered the feature that the tests
        // choose characters from.
        for (String id : asList("102", "201", "202", "301", "302")) {
            features.add(db.getFeature(id));
        }
        return features;
    }

    /**
     * Scans the six features in id order, so the result follows feature order rather than argument
     * order; an identifier that matches nothing is silently skipped.
     */
    private ArrayList<Characters> characters(String... identifiers) {
        ArrayList<Characters> characters = new ArrayList<>();
        for (String id : asList("101", "102", "201", "202", "301", "302")) {
            for (Characters character : db.getFeature(id).getCharacters()) {
                if (asList(identifiers).contains(character.getIdentifier())) characters.add(character);
            }
        }
        return characters;
    }
}
