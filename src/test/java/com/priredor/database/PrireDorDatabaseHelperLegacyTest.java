/*
 * Covers two migration paths for favourites kept on the device. When the database is first
 * created, it imports a JSON favourites file from the app's files directory, keyed by date
 * identifiers, including entries that have no longitude or lie off the OSGB grid. When a version-2
 * database is upgraded, its FavouriteTree rows go to the user's private Firestore collection, with
 * a 10 km grid square where the point lies on the grid. Only rows that are not hidden also go to
 * the public collection, and the table is then emptied. Each upgrade test fakes a version-2 file
 * by dropping tables and setting the version, then resets and starts again.
 */
package com.priredor.database;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.priredor.TestApp;
import com.priredor.activity.MainActivity;
import com.priredor.adapter.TreeCard;
import com.priredor.gson.FavouriteTree;
import com.priredor.gson.SharedTree;
import com.priredor.utils.FirebaseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old favourites, imported when the database is first made and moved to the cloud on upgrade. */
@RunWith(RobolectricTestRunner.class)
public class PrireDorDatabaseHelperLegacyTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstStartImportsTheOldFavouritesFile() throws Exception {
        // The file sits under a subdirectory of the files directory, so the parent directories
        // must exist before the write.
        File file = new File(app.getFilesDir(), "PrireDor/gsondata.txt");
        file.getParentFile().mkdirs();
        // Latitude and longitude are given as strings, and only the second entry sets
        // hiddenFromMap, to true.
        Files.write(file.toPath(), ("{\"tree_2016-05-01 10:00:00\": {\"identifier\": \"beech\", \"lat\": \"52.910219\","
                + " \"lon\": \"-0.653359\", \"treeNotes\": \"by the gate\"},"
                + " \"tree_2016-06-02 11:30:00\": {\"identifier\": \"beech\", \"lat\": \"52.8\", \"lon\": \"-0.45\","
                + " \"hiddenFromMap\": true}}").getBytes());

        // Launching the home activity is what creates the database and so runs the import checked
        // below.
        Robolectric.buildActivity(MainActivity.class).setup();

        PrireDorDatabaseHelper helper = PrireDorDatabaseHelper.getInstance(app);
        assertEquals(2, helper.getFavouriteTrees().size());
        assertEquals("by the gate", helper.getFavouriteTree("tree_2016-05-01 10:00:00").getTreeNotes());
        assertEquals(true, helper.getFavouriteTree("tree_2016-06-02 11:30:00").getHiddenFromMap());
        // the A-Z cards (and the map filter, through the same count) show them
        Map<String, Integer> counts = new TreeMap<>();
        for (TreeCard card : helper.getDisplayableTreeData()) {
            // Only species with at least one saved tree are recorded, and TreeMap keeps the keys
            // sorted so the string form is stable; both beech entries count, giving beech=2.
            if (card.getSavedTreesCount() > 0) counts.put(card.getIdentifier(), card.getSavedTreesCount());
        }
        assertEquals("{beech=2}", counts.toString());
    }

    @Test
    public void upgradeFromVersion2MovesTheFavouritesToMyCloudTreesOnce() throws Exception {
        // a version-2 install: the bundled data, its favourites, no grid and no ancient-tree tables yet
        SQLiteDatabase v2 = PrireDorDatabaseHelper.getInstance(app).getWritableDatabase();
        // Dropping the grid and ancient-tree tables makes the file look like a version-2 install.
        v2.execSQL("DROP TABLE OSGBReference");
        v2.execSQL("DROP TABLE AncientTreeInventory");
        // Two rows: a visible beech and a holly with hiddenFromMap set to 1, which decides which
        // of them is shared publicly.
        v2.execSQL("INSERT INTO FavouriteTree (dateIdentifier, lat, lon, identifier, hiddenFromMap) VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
                new Object[]{"tree_2017-04-01 09:00:00", "52.910219", "-0.653359", "beech", 0,
                        "tree_2017-04-02 09:00:00", "52.8", "-0.45", "holly", 1});
        v2.setVersion(2);
        // The reset comes after setVersion so the launch below opens the version-2 file and
        // upgrades it; the final check expects version 3.
        TestApp.reset();

        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        // a later sign-in (with Google, keeping the uid) brings more onSignedIn calls
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token", null));
        shadowOf(getMainLooper()).idle();

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        List<DocumentSnapshot> mine = FirebaseFirestore.getInstance().collection("users/" + uid + "/private_spotted_trees").get().getResult().getDocuments();
        Map<String, String> mySpecies = new HashMap<>();
        for (DocumentSnapshot document : mine) {
            FavouriteTree tree = document.toObject(FavouriteTree.class);
            mySpecies.put(tree.getSpeciesIdentifier(), document.getId());
            // Beech at 52.910219, -0.653359 falls in SK93, and holly at 52.8, -0.45 in TF02.
            assertEquals(tree.getSpeciesIdentifier().equals("beech") ? "SK93" : "TF02", tree.getOsgb_10k());
        }
        assertEquals(2, mine.size());
        assertEquals(2, mySpecies.size());
        List<DocumentSnapshot> shared = FirebaseFirestore.getInstance().collection("public_spotted_trees").get().getResult().getDocuments();
        // Only the visible beech is shared, under the same document id as its private copy; the
        // hidden holly stays private.
        assertEquals(1, shared.size());
        assertEquals(mySpecies.get("beech"), shared.get(0).getId());
        assertEquals("beech", shared.get(0).toObject(SharedTree.class).getSpeciesIdentifier());

        SQLiteDatabase db = PrireDorDatabaseHelper.getInstance(app).getReadableDatabase();
        assertEquals(3, db.getVersion());
        // The upgrade empties FavouriteTree once its rows have moved to the cloud.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "FavouriteTree"));
    }

    @Test
    public void firstStartImportsOldFavouritesWithoutALongitudeOrOutsideTheGrid() throws Exception {
        File file = new File(app.getFilesDir(), "PrireDor/gsondata.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"tree_2016-05-01 10:00:00\": {\"identifier\": \"beech\", \"lat\": \"52.9\"},"
                + " \"tree_2016-06-02 11:30:00\": {\"identifier\": \"holly\", \"lat\": \"50.12\", \"lon\": \"-5.53\"}}").getBytes());

        Robolectric.buildActivity(MainActivity.class).setup();

        PrireDorDatabaseHelper helper = PrireDorDatabaseHelper.getInstance(app);
        // A favourite with no longitude is still imported, with a null longitude rather than being
        // dropped.
        assertNull(helper.getFavouriteTree("tree_2016-05-01 10:00:00").getLng());
        assertEquals(-5.53, helper.getFavouriteTree("tree_2016-06-02 11:30:00").getLng(), 0);
    }

    @Test
    public void upgradeWithMyTreesReadyMovesTheFavouritesAtOnceAndLeavesTheDatabaseOpen() throws Exception {
        makeVersion2With("beech", "52.910219", "-0.653359", "holly", "50.12", "-5.53"); // holly: Penzance, off the grid
        // Firebase is initialised and idled before the database is opened, so the user's trees are
        // ready when the upgrade runs.
        FirebaseUtil.getInstance().initialiseFirebase();
        shadowOf(getMainLooper()).idle();

        // Opening the version-2 file for writing is what triggers the upgrade here.
        SQLiteDatabase db = PrireDorDatabaseHelper.getInstance(app).getWritableDatabase(); // upgrades
        shadowOf(getMainLooper()).idle();

        Map<String, String> squares = new TreeMap<>();
        for (DocumentSnapshot document : FirebaseUtil.getPrivateDatabase().get().getResult().getDocuments()) {
            squares.put(document.getString("speciesIdentifier"), document.getString("osgb_10k"));
        }
        // The off-grid holly is still moved, but with a null square; TreeMap sorts the species for
        // a stable string.
        assertEquals("{beech=SK93, holly=null}", squares.toString());
        assertTrue(db.isOpen());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "FavouriteTree"));
    }

    @Test
    public void upgradeOfAUserSignedInBeforeWaitsForMyTrees() throws Exception {
        makeVersion2With("beech", "52.910219", "-0.653359");
        // The user is already signed in before the launch, so the upgrade must wait for the
        // private trees to load; exactly one document results.
        FirebaseAuth.getInstance().signInAnonymously(); // on an earlier start

        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();

        assertEquals(1, FirebaseUtil.getPrivateDatabase().get().getResult().getDocuments().size());
    }

    /** A version-2 install, without the grid table, holding these favourites (species, lat, lon). */
    private void makeVersion2With(String... favourites) throws Exception {
        SQLiteDatabase v2 = PrireDorDatabaseHelper.getInstance(app).getWritableDatabase();
        v2.execSQL("DROP TABLE OSGBReference");
        // Arguments are read in triples of species, latitude and longitude, and the day digit in
        // each identifier is i + 1, so each triple gets its own dateIdentifier.
        for (int i = 0; i < favourites.length; i += 3) {
            v2.execSQL("INSERT INTO FavouriteTree (dateIdentifier, identifier, lat, lon, hiddenFromMap) VALUES (?, ?, ?, ?, 0)",
                    new Object[]{"tree_2017-04-0" + (i + 1) + " 09:00:00", favourites[i], favourites[i + 1], favourites[i + 2]});
        }
        v2.setVersion(2);
        TestApp.reset();
    }
}
