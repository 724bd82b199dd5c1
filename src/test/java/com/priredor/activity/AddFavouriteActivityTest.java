/*
 * Drives the tree screens end to end under Robolectric: species details open the add screen, which
 * starts the map picker, the notes screen and the camera, and its Save or Delete buttons write to
 * the private and public Firestore collections from FirebaseUtil, which the tests then read back.
 * Every test calls startApp first, which grants permissions, builds MainActivity and waits for the
 * grid squares to load. Started screens are not launched automatically, so each test pops the
 * intent with getNextStartedActivity, builds that activity itself and hands its result back with
 * receiveResult. Background work is waited for with idle and waitFor.
 */
package com.priredor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.Manifest;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.priredor.R;
import com.priredor.database.PrireDorDatabaseHelper;
import com.priredor.gson.FavouriteTree;
import com.priredor.utils.FirebaseUtil;
import com.priredor.utils.TreesDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jack.easycamera.CameraFragment;

/**
 * ShadowPlaces replaces Geocoder in every test here, so place search and naming depend only on the
 * one address below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AddFavouriteActivityTest.ShadowPlaces.class)
public class AddFavouriteActivityTest {
    /**
     * Used as the geocoded address line, as the text the picker search must match, and as the
     * location name saveTree stores.
     */
    private static final String PLACE = "1 Oak Lane, Testville";

    /** Android's Geocoder knowing one place, at 52.8, -0.6 (grid square SK92 in os_grid.csv). */
    @Implements(Geocoder.class)
    public static class ShadowPlaces {
        private static List<Address> place() {
            Address address = new Address(Locale.UK);
            address.setAddressLine(0, PLACE);
            address.setLatitude(52.8);
            address.setLongitude(-0.6);
            return Collections.singletonList(address);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Substring match, so the search text "Oak Lane" finds the place while unrelated text
            // gets no suggestions.
            return PLACE.contains(name) ? place() : Collections.emptyList();
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int maxResults) {
            // Exact double comparison: only 52.8, -0.6 gets a name back, so the tree saved at
            // 52.85 has no reverse-geocoded name.
            return lat == 52.8 && lng == -0.6 ? place() : Collections.emptyList();
        }
    }

    @Test
    public void addsTreeFromSpeciesDetails() throws Exception {
        PrireDorDatabaseHelper db = startApp();
        // Ids taken before the save, so the new document is found by difference rather than by
        // guessing its id.
        List<String> before = ids(FirebaseUtil.getPrivateDatabase());
        String species = "english_oak";
        AddFavouriteActivity add = addFromSpeciesDetails(species);

        // The picker: type a place, choose its suggestion, Save.
        add.findViewById(R.id.location_btn).performClick();
        // Robolectric records the picker intent without starting it; building MapsActivity from it
        // gives the picker the extras the add screen sent.
        Intent toMaps = shadowOf(add).getNextStartedActivity();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, toMaps).setup().get();
        idle();
        AutoCompleteTextView search = maps.findViewById(R.id.autoCompleteTextView);
        search.setText("Oak Lane");
        // Suggestions arrive asynchronously after the geocoder answers, so this polls until the
        // one match for the text is in the adapter.
        waitFor(() -> search.getAdapter().getCount() == 1);
        // The click listener receives an AdapterView; a throwaway ListView over the same adapter
        // lets it read suggestion 0.
        ListView suggestions = new ListView(maps);
        suggestions.setAdapter(search.getAdapter());
        search.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        idle();
        // Choosing the suggestion has moved the map camera to the place's latitude.
        assertEquals(52.8, map(maps).getCameraPosition().target.latitude, 0);
        maps.findViewById(R.id.save_btn).performClick();
        // Delivers the picker's result code and data to the add screen as the framework would when
        // the picker finishes.
        shadowOf(add).receiveResult(toMaps, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
        assertEquals(PLACE, ((TextView) add.findViewById(R.id.location_text)).getText().toString());

        add.findViewById(R.id.notes_btn).performClick();
        Intent toNotes = shadowOf(add).getNextStartedActivity();
        AddNotesActivity notes = Robolectric.buildActivity(AddNotesActivity.class, toNotes).setup().get();
        ((EditText) notes.findViewById(R.id.addNotes)).setText("Tall, by the gate");
        notes.findViewById(R.id.save_btn).performClick();
        shadowOf(add).receiveResult(toNotes, shadowOf(notes).getResultCode(), shadowOf(notes).getResultIntent());

        // This phone's only camera is its back camera "0"; it never delivers frames here, so one
        // is fed to the frame path.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Sensor at 90 degrees and facing back, so the frame path treats this as a back camera
        // turned a quarter turn.
        shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // Only a 4 by 2 size is offered, both for the PRIVATE preview format and for YUV_420_888
        // frames, so the fed frame below matches it.
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.PRIVATE, new Size(4, 2)).addOutputSize(ImageFormat.YUV_420_888, new Size(4, 2)).build());
        shadowOf(add.getSystemService(CameraManager.class)).addCamera("0", back);
        add.findViewById(R.id.photo_btn).performClick();
        idle();
        CameraFragment camera = (CameraFragment) add.getSupportFragmentManager().findFragmentById(R.id.camera_container);
        // No real surface appears, so the texture listener is called by hand at 4 by 2; this is
        // what opens the camera.
        camera.onSurfaceTextureAvailable(new SurfaceTexture(0), 4, 2);
        idle();
        // The opened device must be camera "0", the only one registered.
        assertEquals("0", ((CameraDevice) ReflectionHelpers.getField(camera, "cameraDevice")).getId());
        add.findViewById(R.id.take_photo_btn).performClick();
        // 12 bytes is one 4 by 2 frame in a 4:2:0 layout: 8 luma bytes plus 4 chroma bytes, one
        // V,U pair for each of the two 2 by 2 blocks.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(camera, "postLollipopCamera"), "onFrame",
                from(byte[].class, new byte[4 * 2 * 3 / 2]), from(int.class, 4), from(int.class, 2));
        // The camera container is hidden once the taken frame has been handled, which marks the
        // photo as ready.
        waitFor(() -> add.findViewById(R.id.camera_container).getVisibility() == View.GONE);

        add.findViewById(R.id.save_btn).performClick();
        idle();
        List<String> after = ids(FirebaseUtil.getPrivateDatabase());
        // Leaves only the id created by this save; exactly one must remain.
        after.removeAll(before);
        assertEquals(1, after.size());
        Map<String, Object> saved = document(FirebaseUtil.getPrivateDatabase(), after.get(0));
        assertEquals(species, saved.get("speciesIdentifier"));
        assertEquals(52.8, (Double) saved.get("lat"), 0);
        assertEquals(-0.6, (Double) saved.get("lng"), 0);
        // SK92 is the 10 km grid square looked up for 52.8, -0.6 from the loaded grid data.
        assertEquals("SK92", saved.get("osgb_10k"));
        assertEquals("Tall, by the gate", saved.get("treeNotes"));
        // The saved imagePath must point at a non-empty file written from the fed frame.
        assertTrue(new File((String) saved.get("imagePath")).length() > 0);
        assertTrue(((Number) saved.get("added")).longValue() > 0);
        // The identifier is "tree_" followed by a date and time as yyyy-MM-dd HH:mm:ss.
        assertTrue(((String) saved.get("dateIdentifier")).matches("tree_\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The public copy is stored under the same id as the private document.
        assertTrue(ids(FirebaseUtil.getPublicDatabase()).contains(after.get(0)));
    }

    @Test
    public void offlinePickerHiddenTreeNotesCloseAndCancel() throws Exception {
        startApp();
        List<String> privateBefore = ids(FirebaseUtil.getPrivateDatabase());
        List<String> publicBefore = ids(FirebaseUtil.getPublicDatabase());
        AddFavouriteActivity add = addFromSpeciesDetails("english_oak");

        // A null active network makes the app see itself as offline before the picker opens.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        add.findViewById(R.id.location_btn).performClick();
        Intent toMaps = shadowOf(add).getNextStartedActivity();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, toMaps).setup().get();
        idle();
        maps.findViewById(R.id.save_btn).performClick();
        // Offline, the picker saves with an empty location name.
        assertEquals("", shadowOf(maps).getResultIntent().getStringExtra(MapsActivity.RESULT_LOCATION_NAME));
        shadowOf(add).receiveResult(toMaps, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());

        add.findViewById(R.id.notes_btn).performClick();
        Intent toNotes = shadowOf(add).getNextStartedActivity();
        AddNotesActivity notes = Robolectric.buildActivity(AddNotesActivity.class, toNotes).setup().get();
        ((EditText) notes.findViewById(R.id.addNotes)).setText("not kept");
        // Close leaves the notes screen without keeping the typed text, so the add screen's notes
        // stay empty.
        notes.findViewById(R.id.close_btn).performClick();
        shadowOf(add).receiveResult(toNotes, shadowOf(notes).getResultCode(), shadowOf(notes).getResultIntent());
        assertEquals("", ((TextView) add.findViewById(R.id.notes_text)).getText().toString());

        ((CheckBox) add.findViewById(R.id.hidden_checkbox)).setChecked(true);
        // With the hidden box checked, Save adds a private document but leaves the public ids
        // exactly as before.
        add.findViewById(R.id.save_btn).performClick();
        idle();
        List<String> privateAfter = ids(FirebaseUtil.getPrivateDatabase());
        privateAfter.removeAll(privateBefore);
        assertEquals(1, privateAfter.size());
        assertEquals(publicBefore, ids(FirebaseUtil.getPublicDatabase()));

        // A second add screen closed without saving must add nothing, so the private count stays
        // one above the start.
        addFromSpeciesDetails("english_oak").findViewById(R.id.close_btn).performClick();
        idle();
        assertEquals(privateBefore.size() + 1, ids(FirebaseUtil.getPrivateDatabase()).size());
    }

    @Test
    public void editsAndDeletesMyTreeFromTheMap() throws Exception {
        PrireDorDatabaseHelper db = startApp();
        String species = "english_oak";
        String kept = saveTree(species, "by the gate", 52.8, false);
        String deleted = saveTree(species, "old one", 52.85, null); // saved without the hidden flag
        MySavedTreesActivity treeMap = Robolectric.buildActivity(MySavedTreesActivity.class).setup().get();
        idle();

        // Opening an existing tree fills the add screen with its stored notes and place name.
        AddFavouriteActivity edit = openFromInfoWindow(treeMap, kept);
        assertEquals("by the gate", ((TextView) edit.findViewById(R.id.notes_text)).getText().toString());
        assertEquals(PLACE, ((TextView) edit.findViewById(R.id.location_text)).getText().toString());
        // Location refused: the picker still opens at the tree, names it and keeps it on Save.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permission is denied after the tree screen opened, so only the picker sees the
        // refusal.
        edit.findViewById(R.id.location_btn).performClick();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        idle();
        maps.findViewById(R.id.save_btn).performClick();
        // The latitude comes back as a string extra holding the tree's own coordinate.
        assertEquals("52.8", shadowOf(maps).getResultIntent().getStringExtra(MapsActivity.RESULT_LAT));
        assertEquals(PLACE, shadowOf(maps).getResultIntent().getStringExtra(MapsActivity.RESULT_LOCATION_NAME));
        CheckBox hidden = edit.findViewById(R.id.hidden_checkbox);
        assertFalse(hidden.isChecked());
        hidden.setChecked(true);
        edit.findViewById(R.id.save_btn).performClick();
        idle();
        // Saving with hidden checked sets hiddenFromMap on the private document and removes the
        // public copy.
        assertEquals(true, document(FirebaseUtil.getPrivateDatabase(), kept).get("hiddenFromMap"));
        assertFalse(ids(FirebaseUtil.getPublicDatabase()).contains(kept));

        // Delete must remove the tree from both collections.
        openFromInfoWindow(treeMap, deleted).findViewById(R.id.delete_btn).performClick();
        idle();
        assertFalse(ids(FirebaseUtil.getPrivateDatabase()).contains(deleted));
        assertFalse(ids(FirebaseUtil.getPublicDatabase()).contains(deleted));
    }

    /** App start: database, anonymous sign-in; waits for the grid squares, loaded in the background. */
    private static PrireDorDatabaseHelper startApp() throws Exception {
        // Granted first, since the screens built later ask for location and camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        TreesDataUtil.writeTutoViewed(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        PrireDorDatabaseHelper db = PrireDorDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // The grid squares load in the background; polling for the square of 52.8, -0.6 keeps the
        // later osgb_10k check from racing that load.
        waitFor(() -> db.getOsgbReferenceFromLatLng(52.8, -0.6) != null);
        return db;
    }

    private static AddFavouriteActivity addFromSpeciesDetails(String species) {
        // The species is passed under the "SpeciesIdentifier" extra; its add button starts
        // AddFavouriteActivity, built here from the recorded intent.
        SpeciesDetailsActivity details = Robolectric.buildActivity(SpeciesDetailsActivity.class,
                new Intent().putExtra("SpeciesIdentifier", species)).setup().get();
        details.findViewById(R.id.addlinear).performClick();
        return Robolectric.buildActivity(AddFavouriteActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
    }

    /** One of my trees, saved as the add screen saves it. */
    private static String saveTree(String species, String notes, double lat, Boolean hidden) {
        // Written straight to the collections with a fixed dateIdentifier, bypassing the add
        // screen.
        FavouriteTree tree = new FavouriteTree(System.currentTimeMillis(), lat, -0.6, null, notes, species, PLACE, hidden, "SK92");
        tree.setDateIdentifier("tree_2024-05-01 10:00:00");
        // The Firestore task only completes once the looper idles; getResult before that would
        // throw.
        Task<DocumentReference> added = FirebaseUtil.getPrivateDatabase().add(tree);
        idle();
        // Public copy keyed by the private document's id, as the add screen's save keys it.
        FirebaseUtil.savePublicTree(added.getResult().getId(), tree);
        idle();
        return added.getResult().getId();
    }

    private static AddFavouriteActivity openFromInfoWindow(MySavedTreesActivity treeMap, String treeId) {
        GoogleMap map = map(treeMap);
        for (Marker marker : map.getMarkers()) {
            // Markers carry the tree id as their snippet; the matching one is clicked so that the
            // following info window click opens that tree.
            if (treeId.equals(marker.getSnippet())) {
                map.clickMarker(marker);
            }
        }
        map.clickInfoWindow();
        return Robolectric.buildActivity(AddFavouriteActivity.class, shadowOf(treeMap).getNextStartedActivity()).setup().get();
    }

    private static GoogleMap map(android.app.Activity activity) {
        // One-element array so the callback lambda can hand the map out; getMapAsync delivers it
        // only when the looper idles.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        idle();
        return map[0];
    }

    private static List<String> ids(CollectionReference collection) {
        // Reads the whole collection; the task completes during idle.
        Task<QuerySnapshot> query = collection.get();
        idle();
        List<String> ids = new java.util.ArrayList<>();
        for (DocumentSnapshot document : query.getResult()) {
            ids.add(document.getId());
        }
        return ids;
    }

    private static Map<String, Object> document(CollectionReference collection, String id) {
        Task<QuerySnapshot> query = collection.get();
        idle();
        // Stays an empty map if no document has the id, so later gets return null.
        Map<String, Object> data = new HashMap<>();
        for (DocumentSnapshot document : query.getResult()) {
            if (document.getId().equals(id)) {
                data = document.getData();
            }
        }
        return data;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep and a looper idle, about five seconds; it returns
        // quietly on timeout, leaving the caller's asserts to fail.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
