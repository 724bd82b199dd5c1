/*
 * Robolectric tests drive the tree map screen against Firestore data written in setUp and check
 * which markers are shown, grouped by pin drawable: mappin for my trees, mappingreen for public
 * trees, and ancientpin, notablepin and veteranpin for inventory trees. Each test opens the map
 * through openMap, which waits for the grid-square table, captures the GoogleMap into a field and
 * returns once the map is ready. Tests then move the camera, click markers or use the filter
 * dialog, idling the main looper after each step. Markers are found by pin or by snippet, which
 * holds the tree's document id.
 */
package com.priredor.activity;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.firestore.FirebaseFirestore;
import com.priredor.R;
import com.priredor.TestApp;
import com.priredor.database.PrireDorDatabaseHelper;
import com.priredor.dialog.AncientTreeInventoryDialogFragment;
import com.priredor.dialog.FilterMenuDialogFragment;
import com.priredor.dialog.MapKeyDialogFragment;
import com.priredor.gson.FavouriteTree;
import com.priredor.gson.SharedTree;
import com.priredor.utils.FirebaseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tree map, its filters, a shared tree link; then the rules the map rests on. Input:
 * my trees beech (SK93) and holly (SK83); public trees: a copy of my beech, 102 in SK93 (ash and
 * rowan by turns, newest pub101), one ash in SK83 and one in TF03 (out of view at the start);
 * inventory trees: an ancient oak (SK93), a notable ash (SK83), a veteran ash (SK93), one in TF03.
 */
@RunWith(RobolectricTestRunner.class)
public class MySavedTreesActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity home;
    /**
     * Set by the getMapAsync callback in openMap; pins, marker, snippets and moveCamera all read
     * it, so they work only after openMap.
     */
    private GoogleMap map;
    /**
     * Controller of the latest map screen, kept so tests can pause, stop, restart and resume it.
     */
    private ActivityController<MySavedTreesActivity> mapScreen;
    /**
     * Document ids the private database gives my two trees; these are also their markers'
     * snippets.
     */
    private String myBeech;
    private String myHolly;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        // The home screen is created first, since the tests start from it.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        myBeech = myTree("beech", 52.91, -0.65, "SK93");
        myHolly = myTree("holly", 52.90, -0.69, "SK83");
        // The public copy of my beech shares its id; the first test checks it is not shown as a
        // public pin.
        publicTree(myBeech, 9000L, "beech", 52.91, -0.65, "SK93");
        // Added times run from 1000 to 1101, ash at even i and rowan at odd i. With the copy at
        // 9000, the 100 newest in SK93 are the copy and pub101 down to pub003, leaving pub002,
        // pub001 and pub000 for the next page.
        for (int i = 0; i < 102; i++) {
            publicTree(String.format("pub%03d", i), 1000L + i, i % 2 == 0 ? "ash" : "rowan", 52.88 + i * 0.0005, -0.62, "SK93");
        }
        // west lies in SK83 near my holly; far lies in TF03, outside the starting view.
        publicTree("west", 500L, "ash", 52.90, -0.70, "SK83");
        publicTree("far", 500L, "ash", 52.90, -0.44, "TF03");
        // The status string picks each inventory pin; two of these trees are in SK93, one in SK83
        // and one in TF03.
        inventoryTree("ancient1", "Ancient tree", "english_oak", 52.93, -0.60, "SK93");
        inventoryTree("notable1", "Notable tree", "ash", 52.89, -0.68, "SK83");
        inventoryTree("veteran1", "Veteran tree", "ash", 52.88, -0.56, "SK93");
        inventoryTree("ancient2", "Ancient tree", "ash", 52.90, -0.45, "TF03");
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void mapShowsMyPublicAndInventoryTreesAndOpensTheirScreens() {
        home.findViewById(R.id.savedtrees_linear).performClick();
        MySavedTreesActivity activity = openMap(started(MySavedTreesActivity.class));
        // The start position is near my beech but not on it, so it is compared to within 1e-9 at
        // zoom 12.
        assertEquals(52.910219, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-0.653359, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(12f, map.getCameraPosition().zoom, 0);
        assertEquals(new HashSet<>(Arrays.asList(myBeech, myHolly)), snippets(R.drawable.mappin));
        // first page of SK93: the 100 newest, less my own beech; and the SK83 tree
        assertEquals(100, pins(R.drawable.mappingreen).size());
        // SK93's first page gives 99 once the copy is dropped, and west makes 100; pub101 and
        // pub003 are the newest and oldest of that page.
        assertTrue(snippets(R.drawable.mappingreen).containsAll(Arrays.asList("pub101", "pub003", "west")));
        assertFalse(snippets(R.drawable.mappingreen).contains(myBeech));
        assertEquals(1, pins(R.drawable.ancientpin).size());
        assertEquals(1, pins(R.drawable.notablepin).size());
        assertEquals(1, pins(R.drawable.veteranpin).size());

        View loadMore = activity.findViewById(R.id.load_more_trees_button);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        // Load more fetches SK93's second page, pub002 to pub000, so the green pins rise from 100
        // to 103.
        loadMore.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(103, pins(R.drawable.mappingreen).size());
        assertTrue(snippets(R.drawable.mappingreen).contains("pub000"));

        // My own marker's info window opens the edit screen with the tree's key and a
        // FavouriteTree for it.
        map.clickMarker(marker(myBeech));
        assertEquals("Beech", text(map.getInfoWindowView(), R.id.species_name));
        map.clickInfoWindow();
        Intent edit = started(AddFavouriteActivity.class);
        assertEquals(myBeech, edit.getStringExtra("extraFirebaseTreeKey"));
        assertEquals("beech", ((FavouriteTree) edit.getSerializableExtra("extraFirebaseTree")).getSpeciesIdentifier());

        // A public tree's info window opens species details instead.
        map.clickMarker(marker("pub101"));
        assertEquals("Rowan", text(map.getInfoWindowView(), R.id.species_name));
        map.clickInfoWindow();
        assertEquals("rowan", started(SpeciesDetailsActivity.class).getStringExtra("SpeciesIdentifier"));
        mapScreen.pause().stop().restart().resume(); // back from the details: page one again
        shadowOf(getMainLooper()).idle();
        // Coming back reloads page one, so the three extra pins are gone and 100 remain.
        assertEquals(100, pins(R.drawable.mappingreen).size());

        // Inventory markers show their status in the date field.
        map.clickMarker(pins(R.drawable.ancientpin).get(0));
        assertEquals("English oak", text(map.getInfoWindowView(), R.id.species_name));
        assertEquals("Ancient tree", text(map.getInfoWindowView(), R.id.date));
        map.clickInfoWindow();
        assertEquals("english_oak", started(SpeciesDetailsActivity.class).getStringExtra("SpeciesIdentifier"));

        // The key button and the filter dialog's inventory entry open dialogs in different
        // fragment managers, the support one and the platform one, so they are looked up
        // separately.
        activity.findViewById(R.id.map_key_button).performClick();
        FilterMenuDialogFragment filters = openFilters(activity);
        filters.getView().findViewById(R.id.whatisATITree).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("map Key") instanceof MapKeyDialogFragment);
        assertTrue(activity.getFragmentManager().findFragmentByTag("ancient tree") instanceof AncientTreeInventoryDialogFragment);

        // At zoom 9, every public and inventory pin goes and the instruction panel shows, while my
        // two pins stay.
        moveCamera(map.getCameraPosition().target, 9f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.instruction_container).getVisibility());
        assertEquals(0, pins(R.drawable.mappingreen).size() + pins(R.drawable.ancientpin).size()
                + pins(R.drawable.notablepin).size() + pins(R.drawable.veteranpin).size());
        assertEquals(2, pins(R.drawable.mappin).size());
    }

    @Test
    public void filterAppliesSpeciesAndLayersAndCloseRestoresALayer() {
        MySavedTreesActivity activity = openMap(new Intent(home, MySavedTreesActivity.class));
        FilterMenuDialogFragment filters = openFilters(activity);
        RecyclerView species = filters.getView().findViewById(R.id.recycler_view);
        // Nine rows: Select all plus eight species. Counts are of my trees, so Select all shows 2,
        // Beech and Holly 1, and Ash 0.
        assertEquals(9, species.getChildCount());
        assertEquals("Select all", text(species.getChildAt(0), R.id.common_name));
        assertEquals("Ash", text(species.getChildAt(1), R.id.common_name));
        assertEquals("2", text(species.getChildAt(0), R.id.tree_count));
        Map<String, String> counts = new HashMap<>();
        for (int i = 1; i < species.getChildCount(); i++) {
            counts.put(text(species.getChildAt(i), R.id.common_name), text(species.getChildAt(i), R.id.tree_count));
        }
        assertEquals(8, counts.size());
        assertEquals("1", counts.get("Beech"));
        assertEquals("1", counts.get("Holly"));
        assertEquals("0", counts.get("Ash"));

        species.getChildAt(0).performClick(); // all species off
        // Ash and Beech are turned back on and notable trees off before Apply.
        row(species, "Ash").performClick();
        row(species, "Beech").performClick();
        filters.getView().findViewById(R.id.notableTreeCheckBox).performClick();
        filters.getView().findViewById(R.id.apply).performClick();
        shadowOf(getMainLooper()).idle();

        // Beech is on, so my beech shows; holly is off.
        assertTrue(marker(myBeech).isVisible());
        assertFalse(marker(myHolly).isVisible());
        List<Marker> others = pins(R.drawable.mappingreen);
        // Ash is every even i, so pub004 to pub100 give 49 on the first page.
        assertEquals(50, others.size()); // the 49 ash trees of the first page and the SK83 one
        // Each public marker's tag is its SharedTree, so its species can be checked directly.
        for (Marker other : others) {
            assertEquals("ash", ((SharedTree) other.getTag()).getSpeciesIdentifier());
        }
        // The species filter also reaches inventory: the ancient oak is hidden, the notable ash is
        // hidden by its box, and the veteran ash stays.
        assertEquals(0, pins(R.drawable.ancientpin).size() + pins(R.drawable.notablepin).size());
        assertEquals(1, pins(R.drawable.veteranpin).size());

        filters = openFilters(activity);
        // The dialog reopens with the state last applied.
        assertFalse(((android.widget.CheckBox) filters.getView().findViewById(R.id.notableTreeCheckBox)).isChecked());
        // Toggling a layer and then closing without Apply leaves the map at 50 pins, and reopening
        // shows the box checked again.
        filters.getView().findViewById(R.id.allTreesCheckBox).performClick();
        filters.getView().findViewById(R.id.close).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(50, pins(R.drawable.mappingreen).size());
        filters = openFilters(activity);
        assertTrue(((android.widget.CheckBox) filters.getView().findViewById(R.id.allTreesCheckBox)).isChecked());
    }

    @Test
    public void sharedLinkOpensTheMapThereWithTheTreesInfoWindow() {
        // The link carries a position and a public tree id; with the package set, it resolves to
        // MainActivity before the explicit class is set for Robolectric to build.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://charity.example/tree?lat=52.905&lon=-0.62&id=pub050"));
        link.setPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        link.setClassName(app, MainActivity.class.getName());
        ActivityController<MainActivity> linked = Robolectric.buildActivity(MainActivity.class, link).setup();
        shadowOf(getMainLooper()).idle();
        openMap(started(MySavedTreesActivity.class));
        linked.pause().stop().restart().resume(); // back to the home screen: the link is not followed again
        shadowOf(getMainLooper()).idle();
        // Every intent started since must be something other than the map screen.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(MySavedTreesActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        // The camera goes to the link's coordinates at zoom 15, and the named tree's info window
        // is open.
        assertEquals(52.905, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-0.62, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(15f, map.getCameraPosition().zoom, 0);
        assertTrue(marker("pub050").isInfoWindowShown());
        assertEquals("Ash", text(map.getInfoWindowView(), R.id.species_name));
    }

    /** Only squares in view load; panning within the centre square keeps them; off the grid nothing changes. */
    @Test
    public void gridSquaresInViewDecideWhatLoads() {
        openMap(new Intent(home, MySavedTreesActivity.class));
        // At the start TF03 is out of view, so far is not loaded, and of the ancient and veteran
        // pins only the two SK93 trees show.
        assertFalse(snippets(R.drawable.mappingreen).contains("far"));
        assertEquals(2, pins(R.drawable.ancientpin).size() + pins(R.drawable.veteranpin).size());

        // Centred on TF03, only its trees show: far and the ancient ash.
        moveCamera(new LatLng(52.90, -0.44), 12f); // TF03
        assertEquals(new HashSet<>(Arrays.asList("far")), snippets(R.drawable.mappingreen));
        assertEquals(1, pins(R.drawable.ancientpin).size());
        assertEquals(0, pins(R.drawable.veteranpin).size() + pins(R.drawable.notablepin).size());

        // Added after TF03 loaded, so it would appear only if that square were fetched again.
        publicTree("new", 9500L, "ash", 52.91, -0.44, "TF03");
        moveCamera(new LatLng(52.91, -0.43), 12f); // same centre square: no reload
        assertEquals(new HashSet<>(Arrays.asList("far")), snippets(R.drawable.mappingreen));
        moveCamera(new LatLng(51.5, -0.1), 12f); // no stored square: what is shown stays
        assertEquals(new HashSet<>(Arrays.asList("far")), snippets(R.drawable.mappingreen));
    }

    /** Load more fetches each square's next page once; a new camera square starts again at page one. */
    @Test
    public void pagingGoesOnPerSquareUntilTheEnd() {
        MySavedTreesActivity activity = openMap(new Intent(home, MySavedTreesActivity.class));
        View loadMore = activity.findViewById(R.id.load_more_trees_button);
        loadMore.performClick();
        shadowOf(getMainLooper()).idle();
        loadMore.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(103, pins(R.drawable.mappingreen).size());
        // Equal marker and snippet counts mean no tree got a second marker after the extra click,
        // which found no further page in either square.
        assertEquals(103, snippets(R.drawable.mappingreen).size());

        // Going away to TF03 and back to the start resets paging to page one, so 100 pins show.
        moveCamera(new LatLng(52.90, -0.44), 12f);
        moveCamera(new LatLng(52.910219, -0.653359), 12f);
        assertEquals(100, pins(R.drawable.mappingreen).size());
    }

    /** Turning the other people's layer off and on again brings back the first page; "mine" off hides my pins. */
    @Test
    public void layersGoOffAndComeBack() {
        MySavedTreesActivity activity = openMap(new Intent(home, MySavedTreesActivity.class));
        activity.findViewById(R.id.load_more_trees_button).performClick();
        shadowOf(getMainLooper()).idle();
        // Unchecking both the public layer and my layer hides every green pin and both my markers.
        applyAfterClicking(activity, R.id.allTreesCheckBox, R.id.myTreeCheckBox);
        assertEquals(0, pins(R.drawable.mappingreen).size());
        assertFalse(marker(myBeech).isVisible() || marker(myHolly).isVisible());
        // Turning the public layer back on reloads from page one: 100 pins, with the newest,
        // pub101, among them.
        applyAfterClicking(activity, R.id.allTreesCheckBox);
        assertEquals(100, pins(R.drawable.mappingreen).size());
        assertTrue(snippets(R.drawable.mappingreen).contains("pub101"));
    }

    /** From a species' "my trees": only my trees of that species, no other layer. */
    @Test
    public void speciesListFromSpeciesDetailsShowsOnlyMyTreesOfIt() {
        Intent intent = new Intent(home, MySavedTreesActivity.class);
        // The extra holds identifiers; with holly alone, only my holly shows.
        intent.putExtra(MySavedTreesActivity.EXTRA_SPECIES, new ArrayList<>(Arrays.asList("holly")));
        MySavedTreesActivity activity = openMap(intent);
        assertTrue(marker(myHolly).isVisible());
        assertFalse(marker(myBeech).isVisible());
        // Two markers in all: both my trees have one, beech hidden, and no other layer adds any.
        assertEquals(2, map.getMarkers().size());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.instruction_container).getVisibility());
        FilterMenuDialogFragment filters = openFilters(activity);
        // mGeneralFilter is emptied in code, so Close must put back the value the screen was
        // opened with.
        filters.clearGeneralFilters();
        filters.getView().findViewById(R.id.close).performClick(); // Close restores "mine" alone
        assertEquals(Arrays.asList("mine"), filters.mGeneralFilter);
    }

    /**
     * Saves a FavouriteTree and returns its new document id; getResult is read at once, which
     * works only if the task has already completed.
     */
    private String myTree(String species, double lat, double lng, String square) {
        FavouriteTree tree = new FavouriteTree(1000L, lat, lng, null, "", species, "", false, square);
        return FirebaseUtil.getPrivateDatabase().add(tree).getResult().getId();
    }

    /**
     * Writes a SharedTree under a chosen id into public_spotted_trees; its added value sets the
     * order the tests page by, newest first.
     */
    private void publicTree(String id, long added, String species, double lat, double lng, String square) {
        FirebaseFirestore.getInstance().collection("public_spotted_trees").document(id)
                .set(new SharedTree(added, lat, lng, species, "date_" + id, square));
    }

    /**
     * Writes an inventory entry as a plain map, with its grid square under osgb_10k and its status
     * under veteranStatus.
     */
    private void inventoryTree(String id, String status, String species, double lat, double lng, String square) {
        Map<String, Object> data = new HashMap<>();
        data.put("osgb_10k", square);
        data.put("speciesIdentifier", species);
        data.put("veteranStatus", status);
        data.put("lat", lat);
        data.put("lng", lng);
        FirebaseFirestore.getInstance().collection("ancient_tree_inventory").document(id).set(data);
    }

    /** Starts the map screen; onCreate reloads the grid table on a thread, waited for before the map is ready. */
    private MySavedTreesActivity openMap(Intent intent) {
        ActivityController<MySavedTreesActivity> controller = mapScreen = Robolectric.buildActivity(MySavedTreesActivity.class, intent).create();
        SQLiteDatabase db = PrireDorDatabaseHelper.getInstance(app).getReadableDatabase();
        // Polls up to 100 times at 50 ms, about five seconds, for the 9 grid rows; an interrupt
        // becomes a RuntimeException because the helper declares no checked exception.
        for (int i = 0; i < 100 && DatabaseUtils.queryNumEntries(db, "OSGBReference") < 9; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Start, postCreate, resume and visible run only after the grid table is full.
        MySavedTreesActivity activity = controller.start().postCreate(null).resume().visible().get();
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        // Idling runs the getMapAsync callback, so map is set before returning.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** The next started activity of this class, passing over others (such as the first-run tutorial). */
    private Intent started(Class<?> type) {
        Intent intent;
        // Each intent passed over is removed from the queue for good.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        // If the queue runs out, the assert fails, naming the expected class.
        assertTrue(type.getSimpleName() + " started", intent != null);
        return intent;
    }

    private FilterMenuDialogFragment openFilters(MySavedTreesActivity activity) {
        activity.findViewById(R.id.filterrel).performClick();
        shadowOf(getMainLooper()).idle();
        FilterMenuDialogFragment filters = (FilterMenuDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("filter_menu");
        RecyclerView species = filters.getView().findViewById(R.id.recycler_view);
        // The dialog's species list is measured at 1080 wide and up to 4000 tall and laid out by
        // hand, so its rows exist as children for getChildAt and row.
        species.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        species.layout(0, 0, 1080, species.getMeasuredHeight());
        return filters;
    }

    /**
     * Clicks each box once, which toggles it, then applies and idles.
     */
    private void applyAfterClicking(MySavedTreesActivity activity, int... checkBoxes) {
        FilterMenuDialogFragment filters = openFilters(activity);
        for (int checkBox : checkBoxes) {
            filters.getView().findViewById(checkBox).performClick();
        }
        filters.getView().findViewById(R.id.apply).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Idling after animateCamera lets the screen respond to the move before markers are read.
     */
    private void moveCamera(LatLng target, float zoom) {
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(target).zoom(zoom).build()));
        shadowOf(getMainLooper()).idle();
    }

    /** The shown markers with this pin. */
    private List<Marker> pins(int drawable) {
        List<Marker> pins = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            // Hidden markers and markers without an icon are left out.
            if (marker.isVisible() && marker.getIcon() != null && marker.getIcon().getResourceId() == drawable) {
                pins.add(marker);
            }
        }
        return pins;
    }

    private HashSet<String> snippets(int drawable) {
        HashSet<String> snippets = new HashSet<>();
        for (Marker marker : pins(drawable)) {
            snippets.add(marker.getSnippet());
        }
        return snippets;
    }

    /**
     * Returns the first marker whose snippet matches, shown or not, and fails the test if none
     * does.
     */
    private Marker marker(String snippet) {
        for (Marker marker : map.getMarkers()) {
            if (snippet.equals(marker.getSnippet())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + snippet);
    }

    /**
     * Searches only laid-out rows, which is why openFilters lays the list out.
     */
    private View row(RecyclerView list, String commonName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (commonName.equals(text(list.getChildAt(i), R.id.common_name))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + commonName);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
