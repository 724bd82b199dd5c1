/*
 * Shows a map of trees from three sources: the user's own trees from their private Firestore
 * collection, other users' public trees, and ancient tree inventory records for the grid squares
 * in view. Two string lists drive it: species identifiers, and layer names ("all", "mine",
 * "ancient", "notable", "veteran"). They are set from the launching intent or from the filter
 * dialog through filter(). Once onMapReady builds the marker manager, cluster manager and marker
 * collections, each camera idle reaches addTreesOnMapOnCamera through the cluster renderer, which
 * maps the view to squares in the local reference table and queries Firestore once per square.
 * Private trees are loaded first so that public copies of them are skipped, and info windows and
 * their clicks branch on the type stored in each marker's tag.
 */
package com.priredor.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.priredor.R;
import com.priredor.base.PrireDorBaseActivity;
import com.priredor.database.PrireDorDatabaseHelper;
import com.priredor.dialog.AncientTreeInventoryDialogFragment;
import com.priredor.dialog.FilterMenuDialogFragment;
import com.priredor.dialog.MapKeyDialogFragment;
import com.priredor.eventtracker.GATracking;
import com.priredor.gson.ATIItem;
import com.priredor.gson.Ancient_Tree;
import com.priredor.gson.FavouriteTree;
import com.priredor.gson.OSGB_Reference;
import com.priredor.gson.SharedTree;
import com.priredor.gson.Species;
import com.priredor.service.FirebaseQueryService;
import com.priredor.utils.FirebaseUtil;
import com.priredor.utils.PermissionsUtility;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own filter callback, map-ready callback and cluster click listener. The fields
 * below are filled across onCreate, onMapReady and the query callbacks, so most of them are null
 * or empty until the map is ready.
 */
public class MySavedTreesActivity extends PrireDorBaseActivity implements
    FilterMenuDialogFragment.FilterMenuInterface, GoogleMap.OnMarkerClickListener, OnMapReadyCallback,
    ClusterManager.OnClusterClickListener<ATIItem>,
    ClusterManager.OnClusterItemInfoWindowClickListener<ATIItem>,
    ClusterManager.OnClusterItemClickListener<ATIItem> {

    /**
     * Intent boolean extra; when it is true, onCreate opens the ancient tree inventory dialog over
     * the map.
     */
    public static final String OPEN_FRAGMENT = "openFragment";
    /**
     * Intent boolean extra read on every resume; when it is true the map shows only the "mine"
     * layer, with every species from the local database.
     */
    public static final String VIEW_MY_TREES = "viewMyTrees";
    /**
     * Intent string list extra of species identifiers; when present, only the "mine" layer is
     * shown, limited to these species.
     */
    public static final String EXTRA_SPECIES = "extraSpecies";
    private RelativeLayout mFilterRL;
    private final String TAG = "MySavedTrees";
    private GoogleMap mGoogleMap;
    private FilterMenuDialogFragment mFilterMenuDF;
    /**
     * Species identifiers that pass the filter; markers and query results whose
     * "speciesIdentifier" is not in this list are hidden or skipped.
     */
    private ArrayList<String> mCurrentFilter = new ArrayList<>();
    private ArrayList<String> mDefaultSpeciesFilter = null;
    private List<FavouriteTree> mFavouriteTrees;
    private LinearLayout mMapKeyButton;
    private Uri sharedLink;

    /**
     * The user's own tree markers, keyed by Firestore document id. A public result whose id is
     * already here is not drawn a second time.
     */
    private Map<String, Marker> myTreeMarkers = new HashMap<>();
    /**
     * Markers for other users' public trees, keyed by document id. refilterTreesOnMap and
     * clearOtherSavedTrees remove each entry together with its marker.
     */
    private Map<String, Marker> otherUserTreeMarkers = new HashMap<>();

    /**
     * Layer names chosen in the filter. "mine" gates private trees, "all" gates other users'
     * public trees, and "ancient", "notable" and "veteran" gate inventory records by their status.
     */
    private ArrayList<String> mGeneralFilter = new ArrayList<>();
    private RelativeLayout mMapLoading;
    private FirebaseFirestore firebaseFirestore;
    /**
     * Draws inventory records as clustered markers. It is created in onMapReady, so any code that
     * can run before that must check it for null.
     */
    private ClusterManager<ATIItem> mClusterManager;
    /**
     * Private and public tree markers sit in separate collections, so clearing the public markers
     * leaves the user's own untouched.
     */
    private MarkerManager.Collection myMarkerCollection;
    private MarkerManager.Collection otherMarkerCollection;
    /**
     * Fragment tag used to find and dismiss a filter dialog that is already open before a new one
     * is shown.
     */
    protected static String FILTER_MENU = "filter_menu";
    /**
     * Filled by the renderer as markers are drawn and emptied by clearClusterMarkers.
     */
    private Map<Marker, ATIItem> atiItemMap = new HashMap<>();
    private Map<Marker, Cluster<ATIItem>> clusterMap = new HashMap<>();

    private RelativeLayout instructionContainer;
    /**
     * OSGB reference of the square at the camera centre when trees were last loaded. The empty
     * string means nothing is loaded, so the next idle always fetches.
     */
    private String osgbReferenceCurrentlyViewing = "";
    private MarkerManager mMarkerManager;
    private Button loadMoreBtn;
    private Boolean clusterClicked = false;
    /**
     * Inventory record whose cluster marker was just clicked. The info window adapter reads it
     * once and then sets it back to null.
     */
    private Ancient_Tree clickedAncientTree;
    /**
     * Camera target recorded in onMapReady and refreshed on each load; it is used to find the
     * centre square.
     */
    private LatLng currentCameraPosition;
    /**
     * Paging cursors for public trees, one per grid square. Empty means the next query starts at
     * the first page.
     */
    private Map<String, DocumentSnapshot> lastLoadedDocuments = new HashMap<>();

    /**
     * The base activity reads these flags to set up the toolbar with its filter button, title and
     * menu button.
     */
    @Override
    public Boolean showGenericToolbar() {
        return true;
    }

    @Override
    public Boolean showFilterToolbar() {
        return true;
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.tree_map);
    }

    @Override
    public Boolean showToolbarTitle() {
        return true;
    }

    @Override
    public Boolean showHamburger() {
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reads the launching intent into the two filter lists, makes sure the local OSGB reference
     * table is loaded, requests the map asynchronously and wires the filter and map key buttons.
     * All map work waits for onMapReady.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_saved_trees);
        mMapKeyButton = findViewById(R.id.map_key_button);
        mFilterRL = findViewById(R.id.filterrel);
        mMapLoading = findViewById(R.id.map_loading);
        instructionContainer = findViewById(R.id.instruction_container);

        loadMoreBtn = findViewById(R.id.load_more_trees_button);
        // Hiding the button first stops repeated taps while the next page loads; each successful
        // page shows the button again.
        loadMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreBtn.setVisibility(View.INVISIBLE);
                addTreesOnMapOnCamera(true);
            }
        });

        // Intent data is kept as sharedLink. onMapReady and the public tree callbacks read its
        // "lat", "lon" and "id" query parameters.
        Intent incomingIntent = getIntent();
        if (incomingIntent.getData() != null) {
            sharedLink = incomingIntent.getData();
        }

        if (incomingIntent.getBooleanExtra(OPEN_FRAGMENT, false)) {
            AncientTreeInventoryDialogFragment.newInstance().show(getFragmentManager(), "ancient tree");
        }

        // Both lists start empty, so the branch below fully defines the starting filter.
        mGeneralFilter.clear();
        mCurrentFilter.clear();

        // Example: an intent with species ["a", "b"] gives layers ["mine"] and species ["a", "b"].
        // Without the extra, every layer is on, along with every species id from the database.
        if (incomingIntent.getStringArrayListExtra(EXTRA_SPECIES) != null) {
            mGeneralFilter.add("mine");
            mCurrentFilter.clear();
            mCurrentFilter.addAll(incomingIntent.getStringArrayListExtra(EXTRA_SPECIES));
        } else {
            mGeneralFilter.add("all");
            mGeneralFilter.add("mine");
            mGeneralFilter.add("ancient");
            mGeneralFilter.add("notable");
            mGeneralFilter.add("veteran");
            mCurrentFilter.addAll(PrireDorDatabaseHelper.getInstance(this).getSpeciesIds());
        }

        // addTreesOnMapOnCamera uses this table to map coordinates to grid squares, so an
        // incomplete table would leave squares that show no trees.
        SQLiteDatabase checkDatabase = PrireDorDatabaseHelper.getInstance(getApplicationContext()).getReadableDatabase();
        // Reload the OSGB references if fewer than 10400 are stored
        long numberOfReferences = PrireDorDatabaseHelper.getInstance(getApplicationContext()).checkNumberOfOSGBReferencesInDB(checkDatabase);

        if (numberOfReferences < 10400) {
            // Reference table is incomplete, so clear it and load it again
            checkDatabase.close();
            // The read handle is closed before a writable handle is taken. That handle serves both
            // the delete and the asynchronous refill, so the refill never adds rows on top of
            // partial data.
            SQLiteDatabase db = PrireDorDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase();

            db.delete("OSGBReference", null, null);

            PrireDorDatabaseHelper.getInstance(getApplicationContext())
                    .loadOsgbReferenceDataAsync(db);
        }
        checkDatabase.close();


        // getMapAsync calls onMapReady once the map is ready; until then mGoogleMap and
        // mClusterManager stay null.
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Opens the filter dialog, which reports the user's choice back through filter().
        mFilterRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GATracking.setPageTag(MySavedTreesActivity.this, GATracking.SPOTTED_TREE_FILTER);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                // Dismissing any dialog already shown under FILTER_MENU keeps at most one filter
                // dialog on screen.
                Fragment prev = getSupportFragmentManager().findFragmentByTag(FILTER_MENU);
                if (prev != null) {
                    ((FilterMenuDialogFragment) prev).dismiss();
                }

                ft.addToBackStack(null);
                // The dialog is created once, sized from the action bar height, and reused on
                // later taps.
                if (mFilterMenuDF == null) {
                    mFilterMenuDF = FilterMenuDialogFragment.newInstance(getSupportActionBar().getHeight());
                }
                if (!mFilterMenuDF.isAdded()) {
                    // The dialog is given the activity's own list objects, not copies, and sets
                    // its check boxes from them before it is shown.
                    mFilterMenuDF.mDefaultOptions = mCurrentFilter;
                    mFilterMenuDF.mGeneralFilter = mGeneralFilter;
                    mFilterMenuDF.setFiltersChecked();
                    mFilterMenuDF.show(ft, MySavedTreesActivity.FILTER_MENU);
                }
            }
        });

        mMapKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapKeyDialogFragment.newInstance().show(getSupportFragmentManager(), "map Key");
            }
        });

        // The instance is fetched here, and again in onResume and addTreesOnMapOnCamera if it is
        // still null, so every query path has one.
        if (firebaseFirestore == null) {
            firebaseFirestore = FirebaseUtil.getFirebaseFirestore();
        }
    }

    /**
     * Returns true to consume the click, so the map does not run its default marker behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.i(TAG, "onMarkerClick clicked");
        return true;
    }

    /**
     * Storing the new intent lets onResume read its extras and data; otherwise getIntent would
     * keep returning the old intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Re-reads the current intent and applies any filter it carries. It then refilters the map
     * and, once the map exists, reloads the user's own trees.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (firebaseFirestore == null) {
            firebaseFirestore = FirebaseUtil.getFirebaseFirestore();
        }

        // Reset first, so a link from an earlier intent is not applied to an intent that has no
        // data.
        sharedLink = null;
        Intent incomingIntent = getIntent();
        if (incomingIntent.getData() != null) {
            sharedLink = incomingIntent.getData();
        }

        Log.i(TAG, "EXTRA SPECIES: " + incomingIntent.getStringArrayListExtra(EXTRA_SPECIES));

        if (incomingIntent.getStringArrayListExtra(EXTRA_SPECIES) != null) {
            mGeneralFilter.clear();
            mGeneralFilter.add("mine");
            mCurrentFilter.clear();
            mCurrentFilter.addAll(incomingIntent.getStringArrayListExtra(EXTRA_SPECIES));

            // Removing the extra makes this species filter apply only once; a later resume keeps
            // whatever the user has chosen since.
            incomingIntent.removeExtra(EXTRA_SPECIES);
        }

        // Unlike the species extra, this flag stays on the intent, so the "mine"-only view is set
        // again on every resume with this intent.
        if (incomingIntent.getBooleanExtra(VIEW_MY_TREES, false)) {
            mGeneralFilter.clear();
            mGeneralFilter.add("mine");
            mCurrentFilter.clear();
            mCurrentFilter.addAll(PrireDorDatabaseHelper.getInstance(this).getSpeciesIds());
        }

        GATracking.setPageTag(this, GATracking.SPOTTED_TREES);

        // Before onMapReady this only stores the lists, because refilterTreesOnMap skips the
        // reload while mClusterManager is null.
        filter(mCurrentFilter, mGeneralFilter);
        if (mGoogleMap != null) {
            addMyTreesOnMap();
        }
    }

    /**
     * Called by the filter dialog and by this activity. The lists are stored as given, not copied,
     * and the map is then refiltered.
     */
    @Override
    public void filter(ArrayList<String> currentFilter, ArrayList<String> generalFilter) {
        this.mCurrentFilter = currentFilter;
        this.mGeneralFilter = generalFilter;

        // refilter all trees on map
        refilterTreesOnMap();
    }

    /**
     * Clears the map and, if the "mine" layer is on, fetches every document in the private
     * collection. Each document is drawn as a marker, hidden when its species is filtered out.
     * Results arrive later on the completion listener.
     */
    private void addMyTreesOnMap() {
        Log.i(TAG, "Adding Private Trees START");
        if (mGoogleMap != null) {
            // GoogleMap.clear removes every marker on the map, including public and clustered
            // ones, before the private markers are drawn again.
            mGoogleMap.clear();
            if (mGeneralFilter.contains("mine")) {
                Log.i(TAG, "Getting Private Trees from Firebase");

                CollectionReference privateReference = FirebaseUtil.getPrivateDatabase();

                // A null reference from FirebaseUtil skips the fetch. A failed task draws nothing
                // and logs nothing.
                if (privateReference != null) {
                    privateReference.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {

                            if (task.isSuccessful()) {
                                // Each document becomes a FavouriteTree. Its id keys myTreeMarkers
                                // and is stored as the marker snippet, which the info window click
                                // passes on as the tree key.
                                for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                    FavouriteTree tree = document.toObject(FavouriteTree.class);

                                    Double treeLatitude;
                                    Double treeLongitude;

                                    treeLatitude = tree.getLat();
                                    treeLongitude = tree.getLng();

                                    LatLng treeLatLng;

                                    if (treeLatitude == null || treeLongitude == null || treeLatitude.equals("") || treeLongitude.equals("")) {
                                        // Fake latitude and longitude
                                        treeLatitude = 52.910219;
                                        treeLongitude = -0.653359;
                                    }

                                    // Trees without stored coordinates are still drawn, at the
                                    // fixed fallback position set above.
                                    treeLatLng = new LatLng(treeLatitude, treeLongitude);

                                    // Add a marker icon
                                    MarkerOptions marker = new MarkerOptions().position(treeLatLng).draggable(false).snippet(document.getId())
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.mappin));

                                    // Adding the marker through myMarkerCollection routes clicks
                                    // on it to that collection's listener, which opens the info
                                    // window.
                                    Marker createdMarker = myMarkerCollection.addMarker(marker);

                                    // The tag holds the tree for the info window adapter, the info
                                    // window click and refilterTreesOnMap.
                                    createdMarker.setTag(tree);

                                    // A repeated document id replaces the earlier entry, so this
                                    // map keeps one marker per id.
                                    myTreeMarkers.put(document.getId(), createdMarker);

                                    String speciesIdentifier = document.getString("speciesIdentifier");

                                    // Filtered-out markers are created hidden rather than skipped,
                                    // so refilterTreesOnMap can show them later without another
                                    // fetch.
                                    if (!mCurrentFilter.contains(speciesIdentifier)) {
                                        createdMarker.setVisible(false);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Applies the current lists to markers already on the map, then rebuilds the clustered and
     * public layers from Firestore. Private markers are only hidden or shown, but public markers
     * that fail the filter are removed.
     */
    private void refilterTreesOnMap() {
        if (myTreeMarkers.size() > 0) {
            for (Map.Entry<String, Marker> entry : myTreeMarkers.entrySet()) {
                Marker foundMarker = myTreeMarkers.get(entry.getKey());
                FavouriteTree tree = (FavouriteTree) foundMarker.getTag();
                if (tree != null) {
                    // A private marker is shown only when its species passes and the "mine" layer
                    // is on. Markers without a tree tag are left as they are.
                    if (mCurrentFilter.contains(tree.getSpeciesIdentifier()) && mGeneralFilter.contains("mine")) {
                        if (!foundMarker.isVisible()) {
                            foundMarker.setVisible(true);
                        }
                    } else {
                        foundMarker.setVisible(false);
                    }
                }
            }
        }

        if (otherUserTreeMarkers.size() > 0) {
            // An explicit iterator allows entries to be removed during the loop; removing through
            // the map itself would throw ConcurrentModificationException.
            for (Iterator<Map.Entry<String, Marker>> it = otherUserTreeMarkers.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Marker> entry = it.next();
                Marker foundMarker = otherUserTreeMarkers.get(entry.getKey());
                SharedTree tree = (SharedTree) foundMarker.getTag();
                if (tree != null) {
                    // Public markers are removed rather than hidden, because the reload below
                    // fetches them again if they pass.
                    if (!mCurrentFilter.contains(tree.getSpeciesIdentifier()) || !mGeneralFilter.contains("all")) {
                        foundMarker.remove();
                        it.remove();
                    }
                }
            }
        }

        // mClusterManager is null until onMapReady, so before that only the filter fields change.
        // Passing true forces the reload even when the centre square is unchanged; the cleared
        // cursors make it start again at the first page.
        if (mClusterManager != null) {
            mClusterManager.clearItems();
            lastLoadedDocuments.clear();
            addTreesOnMapOnCamera(true);
            mClusterManager.cluster();
        }

    }

    /**
     * The exit animation is applied after the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.out_to_left, R.anim.out_to_left);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Builds the map tooling in dependency order: marker manager, then cluster manager with its
     * renderer, then the two marker collections. After that come the start camera, the listeners
     * and the first data loads.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.i(TAG, "Map ready");

        mGoogleMap = googleMap;
        // The marker manager owns every marker collection and the cluster manager's markers, and
        // routes each marker click to the collection that holds the marker.
        mMarkerManager = new MarkerManager(mGoogleMap);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);

        // The location layer and button are enabled only with location permission, and the same
        // check chooses the starting position below.
        boolean hasLocationPermission = PermissionsUtility.checkPermission(this, 125);

        Log.i(TAG, "Has Location Permission: " + hasLocationPermission);

        if (hasLocationPermission) {
            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        } else {
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        }

        // Sharing one marker manager between the cluster manager and the two collections lets a
        // single map click listener serve all of them.
        mClusterManager = new ClusterManager<ATIItem>(this, mGoogleMap, mMarkerManager);
        // With animation off, clusters split and merge without moving markers across the map.
        mClusterManager.setAnimation(false);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterClickListener(this);
        // The renderer is built after mClusterManager is assigned, because its constructor passes
        // that field to the superclass.
        ATIMarkerRenderer atiRenderer = new ATIMarkerRenderer(getApplicationContext());
        mClusterManager.setRenderer(atiRenderer);

        // The listeners of both collections only open the info window and return true to consume
        // the click.
        myMarkerCollection = mMarkerManager.newCollection("MyMarkerCollection");
        myMarkerCollection.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                marker.showInfoWindow();
                return true;
            }
        });

        otherMarkerCollection = mMarkerManager.newCollection("OtherMarkerCollection");
        otherMarkerCollection.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                marker.showInfoWindow();
                return true;
            }
        });

        // Zoom 12 is used for the device location or the default point; a shared link raises it to
        // 15.
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.zoom(12f);

        Log.i(TAG, "Shared link: " + sharedLink);

        // By default go to UK if shared link is null and we don't have location permissions
        LatLng startLatLng = new LatLng(52.910219, -0.653359);

        // A link that carries both "lat" and "lon" takes precedence over the device location.
        if (sharedLink != null && sharedLink.getQueryParameter("lat") != null && sharedLink.getQueryParameter("lon") != null) {

            startLatLng = new LatLng(Double.parseDouble(sharedLink.getQueryParameter("lat")), Double.parseDouble(sharedLink.getQueryParameter("lon")));
            builder.zoom(15f);

        } else {
            if (hasLocationPermission) {
                // By default go to user's location if shared link is null and we do have location permissions
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // With permission but no known location, the default start point stays in place.
                Location bestLocation = FirebaseQueryService.getBestLocation(locationManager);

                if (bestLocation != null) {
                    startLatLng = new LatLng(bestLocation.getLatitude(), bestLocation.getLongitude());
                }
            }
        }

        builder.target(startLatLng);

        // Set before the first load, so the centre square lookup has a value even before any
        // camera idle.
        currentCameraPosition = startLatLng;

        // The cluster manager receives camera idle events and forwards them to its renderer, whose
        // onCameraIdle starts the tree load for the new view. Marker clicks go through the marker
        // manager to the owning collection.
        mGoogleMap.setOnCameraIdleListener(mClusterManager);
        mGoogleMap.setOnMarkerClickListener(mMarkerManager);

        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
        // My trees are asked for first, so they are known when public copies of them arrive.
        addMyTreesOnMap();
        filter(mCurrentFilter, mGeneralFilter);
        // A single adapter draws the whole window for every marker on the map: private, public and
        // clustered alike.
        mGoogleMap.setInfoWindowAdapter(new PublicMarkerInfoWindowAdapter());

        // Chooses the screen from the tag type. The user's own tree opens for editing with its
        // document id, while public and inventory trees open their species details.
        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                if (marker.getTag() instanceof FavouriteTree) {
                    FavouriteTree tree = (FavouriteTree) marker.getTag();
                    Intent openAddFavouriteActivity = new Intent(MySavedTreesActivity.this, AddFavouriteActivity.class);
                    openAddFavouriteActivity.putExtra(AddFavouriteActivity.EXTRA_FIREBASE_TREE, tree);
                    // The snippet holds the Firestore document id, set when the marker was
                    // created.
                    openAddFavouriteActivity.putExtra(AddFavouriteActivity.EXTRA_FIREBASE_TREE_KEY, marker.getSnippet());
                    startActivity(openAddFavouriteActivity);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }

                if (marker.getTag() instanceof SharedTree) {
                    SharedTree tree = (SharedTree) marker.getTag();
                    // The species is looked up in the local database by its identifier, and that
                    // identifier is passed to the details screen.
                    Species species = PrireDorDatabaseHelper.getInstance(getApplicationContext()).getSpeciesFromIdentifier(tree.getSpeciesIdentifier());

                    Intent openSpeciesDetailsActivity = new Intent(MySavedTreesActivity.this, SpeciesDetailsActivity.class);

                    openSpeciesDetailsActivity.putExtra(SpeciesDetailsActivity.EXTRA_SPECIES_IDENTIFIER, species.getIdentifier());
                    startActivity(openSpeciesDetailsActivity);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }

                // An inventory marker carries an Ancient_Tree tag only after the info window
                // adapter has set it when the window was first shown.
                if (marker.getTag() instanceof Ancient_Tree) {
                    Ancient_Tree tree = (Ancient_Tree) marker.getTag();
                    Species species = PrireDorDatabaseHelper.getInstance(getApplicationContext()).getSpeciesFromIdentifier(tree.getSpecies());

                    Intent openSpeciesDetailsActivity = new Intent(MySavedTreesActivity.this, SpeciesDetailsActivity.class);

                    openSpeciesDetailsActivity.putExtra(SpeciesDetailsActivity.EXTRA_SPECIES_IDENTIFIER, species.getIdentifier());
                    startActivity(openSpeciesDetailsActivity);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
    }

    /**
     * Returning true consumes the click, so the cluster manager does not run its default handling;
     * clusterClicked only records that a cluster was tapped.
     */
    @Override
    public boolean onClusterClick(Cluster cluster) {
        clusterClicked = true;
        Log.i(TAG, "Cluster clicked: " + clusterClicked);
        return true;
    }

    @Override
    public void onClusterItemInfoWindowClick(ATIItem atiItem) {

    }

    /**
     * Stores the tapped record for the info window adapter, then opens the info window on each
     * cluster marker at exactly the same coordinates; the adapter fills in the record.
     */
    @Override
    public boolean onClusterItemClick(ATIItem atiItem) {

        Log.i(TAG, "Cluster Item clicked: " + atiItem.getTag());
        // This must be set before showInfoWindow, because the adapter reads and clears it while
        // building the window.
        clickedAncientTree = atiItem.getTag();

        LatLng position = atiItem.getPosition();

        Collection<Marker> clusterMarkers = mClusterManager.getMarkerCollection().getMarkers();

        for (Marker foundMarker : clusterMarkers) {
            // Positions are compared with exact double equality, so only a marker at the item's
            // own coordinates matches.
            if (position.latitude == foundMarker.getPosition().latitude && position.longitude == foundMarker.getPosition().longitude) {
                foundMarker.showInfoWindow();

            }
        }

        // Returning true stops the default click handling for this item.
        return true;
    }


    /**
     * Renders inventory records with one icon per status and records which marker belongs to which
     * item or cluster. It also restarts the tree load on each camera idle.
     */
    private class ATIMarkerRenderer extends DefaultClusterRenderer<ATIItem> implements GoogleMap.OnCameraIdleListener {

        public ATIMarkerRenderer(Context context) {
            super(context, mGoogleMap, mClusterManager);
        }


        /**
         * Example: status "Notable tree" gets the notable pin, while any status not listed keeps
         * the default item icon.
         */
        @Override
        protected void onBeforeClusterItemRendered(ATIItem clusterItem, MarkerOptions markerOptions) {

            switch (clusterItem.getTag().getVeteran_status()) {
                case "Ancient tree":
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ancientpin));
                    break;
                case "Notable tree":
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.notablepin));
                    break;
                case "Veteran tree":
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.veteranpin));
                    break;
                default:
                    break;
            }

            // The icon has to be on the options before the superclass runs, so the super call
            // comes last.
            super.onBeforeClusterItemRendered(clusterItem, markerOptions);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<ATIItem> cluster, MarkerOptions markerOptions) {

            super.onBeforeClusterRendered(cluster, markerOptions);

        }

        /**
         * Lets a marker be traced back to its cluster; clearClusterMarkers empties this map.
         */
        @Override
        protected void onClusterRendered(Cluster<ATIItem> cluster, Marker marker) {
            clusterMap.put(marker, cluster);
            super.onClusterRendered(cluster, marker);
        }

        /**
         * Lets a drawn marker be traced back to its inventory item.
         */
        @Override
        protected void onClusterItemRendered(ATIItem clusterItem, Marker marker) {
            atiItemMap.put(marker, clusterItem);

            super.onClusterItemRendered(clusterItem, marker);
        }

        @Override
        public Marker getMarker(ATIItem clusterItem) {
            Log.i(TAG, "Getting marker");
            return super.getMarker(clusterItem);
        }

        /**
         * Passing false clears the paging cursors, so each new view starts every square at its
         * first page.
         */
        @Override
        public void onCameraIdle() {
            addTreesOnMapOnCamera(false);
        }
    }

    /**
     * Loads ancient tree inventory items and other users' public trees for the OSGB squares in
     * view. Every camera idle calls this with loadMore false, which restarts paging. The load more
     * button calls it with true, which keeps the paging cursors and reloads even when the centre
     * square has not changed; refiltering clears the cursors first. Trees are only fetched above
     * zoom 9, when at least one of the ancient, notable, veteran or all layers is selected, and
     * when between 1 and 10 squares are visible.
     */
    private void addTreesOnMapOnCamera(Boolean loadMore) {
        // A fresh view drops all cursors; load more keeps them, so each square can continue after
        // its last loaded document.
        if(!loadMore){
            lastLoadedDocuments.clear();
        }

        CameraPosition cameraPosition = mGoogleMap.getCameraPosition();

        Log.i(TAG, "Camera Zoom level: " + cameraPosition.zoom);

        // The visible bounds give the corners used to find every square in view, while the camera
        // target gives the centre square.
        LatLngBounds visibleBounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;

        currentCameraPosition = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);

        LatLng southwest = new LatLng(visibleBounds.southwest.latitude, visibleBounds.southwest.longitude);
        LatLng northeast = new LatLng(visibleBounds.northeast.latitude, visibleBounds.northeast.longitude);

        // Example: zoom 9.0 fails the strict check and clears inventory and public markers, while
        // zoom 9.5 with "ancient" on continues. With only "mine" on, this else branch clears as
        // well, but the instruction is hidden again at the end.
        if (cameraPosition.zoom > 9f && (mGeneralFilter.contains("ancient") || mGeneralFilter.contains("notable") || mGeneralFilter.contains("veteran") || mGeneralFilter.contains("all"))) {
            String currentOSGBReference = null;
            // The centre square decides whether the view has moved to new ground. A centre outside
            // the table gives null, and then nothing is loaded or cleared.
            OSGB_Reference possibleOSGBReference = PrireDorDatabaseHelper.getInstance(getApplicationContext()).getOsgbReferenceFromLatLng(currentCameraPosition.latitude, currentCameraPosition.longitude);
            if (possibleOSGBReference != null) {
                currentOSGBReference = possibleOSGBReference.getOsgb_reference();
            }

            // The squares in view, each queried separately below.
            ArrayList<OSGB_Reference> references = PrireDorDatabaseHelper.getInstance(getApplicationContext()).getOsgbReferencesWithinLatLng(southwest, northeast);

            if (currentOSGBReference != null) {
                // Example: 11 squares in view, or none, falls to the else branch, which clears the
                // layers and shows the instruction.
                if (references.size() <= 10 && references.size() > 0) {
                    // Panning within the square recorded at the last load skips the reload, unless
                    // load more forces it.
                    if (!osgbReferenceCurrentlyViewing.contains(currentOSGBReference) || loadMore) {
                        instructionContainer.setVisibility(View.INVISIBLE);
                        for (OSGB_Reference reference : references) {

                            String osgb_10k = reference.getOsgb_reference();
                            // This runs before each square's queries are sent. Results arrive
                            // later in callbacks, so clearing here never removes trees fetched in
                            // this pass.
                            clearClusterMarkers();

                            if (firebaseFirestore == null) {
                                Log.i(TAG, "Retrieving Firestore");
                                firebaseFirestore = FirebaseUtil.getFirebaseFirestore();
                                Log.i(TAG, "Firestore retrieved!");
                            }

                            // Inventory records are queried whenever any status layer is on; the
                            // status check in the callback keeps only the chosen statuses.
                            if (mGeneralFilter.contains("ancient") || mGeneralFilter.contains("notable") || mGeneralFilter.contains("veteran")) {

                                Log.i(TAG, "Retrieving Ancient Trees");

                                Query ancientTreeCollectionQuery = null;
                                // Each square's inventory records come from one query, with no
                                // limit or paging.
                                ancientTreeCollectionQuery = firebaseFirestore.collection("ancient_tree_inventory")
                                        .whereEqualTo("osgb_10k", osgb_10k);

                                mMapLoading.setVisibility(View.VISIBLE);
                                ancientTreeCollectionQuery.get()
                                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                            @Override
                                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                if (task.isSuccessful()) {
                                                    for (DocumentSnapshot document : task.getResult().getDocuments()) {

                                                        String speciesIdentifier = document.getString("speciesIdentifier");

                                                        // Example: status "Notable tree" becomes "notable"
                                                        // after lower-casing and removing " tree", so the
                                                        // record is kept only when "notable" is a chosen
                                                        // layer and its species passes.
                                                        if (mCurrentFilter.contains(speciesIdentifier) && mGeneralFilter.contains(document.getString("veteranStatus").toLowerCase().replace(" tree", ""))) {
                                                            // Ancient_Tree stores the coordinates as strings,
                                                            // while the map position below uses the numeric
                                                            // values.
                                                            Ancient_Tree tree = new Ancient_Tree(
                                                                    document.getId(),
                                                                    document.getDouble("lat").toString(),
                                                                    document.getDouble("lng").toString(),
                                                                    document.getString("speciesIdentifier"),
                                                                    document.getString("veteranStatus"));

                                                            LatLng treeLatLng = new LatLng(document.getDouble("lat"), document.getDouble("lng"));

                                                            // The tree becomes the item's tag. The renderer
                                                            // reads it to pick the icon, and onClusterItemClick
                                                            // hands it to the info window.
                                                            ATIItem item = new ATIItem(treeLatLng, "test", "test", tree);

                                                            mClusterManager.addItem(item);
                                                        }
                                                    }
                                                    // Re-clustering after this square's items are added
                                                    // makes them appear on the map.
                                                    mMapLoading.setVisibility(View.GONE);
                                                    mClusterManager.cluster();
                                                } else {
                                                    Log.e(TAG, "Task Failed with exception: " + task.getException());
                                                    // A failed query adds no items and only hides the
                                                    // loading view.
                                                    mMapLoading.setVisibility(View.GONE);
                                                }
                                            }
                                        });

                            }

                            // The "all" layer means other users' public trees, fetched per square,
                            // newest first.
                            if ((mGeneralFilter.contains("all"))) {
                                Query publicReference = firebaseFirestore.collection("public_spotted_trees")
                                        .whereEqualTo("osgb_10k", osgb_10k);

                                mMapLoading.setVisibility(View.VISIBLE);
                                // With a cursor, this fetches the square's next page of up to 100
                                // trees, newest first by "added", after the cursor document.
                                // Squares without a cursor had no trees, so they have no next page.
                                DocumentSnapshot lastLoadedDocument = lastLoadedDocuments.get(osgb_10k);
                                if(lastLoadedDocument != null) {
                                    publicReference
                                            .orderBy("added", Query.Direction.DESCENDING)
                                            .limit(100)
                                            .startAfter(lastLoadedDocument)
                                            .get()
                                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                @Override
                                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                    if (task.isSuccessful()) {

                                                        List<DocumentSnapshot> documents = task.getResult().getDocuments();

                                                        if (documents.size() > 0) {
                                                            // The last document of a non-empty page becomes the
                                                            // square's cursor. An empty page leaves the old
                                                            // cursor in place, so the next load more asks again
                                                            // from the same point.
                                                            lastLoadedDocuments.put(osgb_10k, documents.get(documents.size() - 1));
                                                        }

                                                        for (DocumentSnapshot document : documents) {

                                                            String speciesIdentifier = document.getString("speciesIdentifier");

                                                            // Public trees must pass only the species filter;
                                                            // the status layers do not apply to them.
                                                            if (mCurrentFilter.contains(speciesIdentifier)) {

                                                                // Trees already drawn as the user's own are skipped,
                                                                // so one tree never gets two markers.
                                                                if (!myTreeMarkers.containsKey(document.getId())) {
                                                                    SharedTree tree = document.toObject(SharedTree.class);

                                                                    LatLng treeLatLng = new LatLng(tree.getLat(), tree.getLng());

                                                                    MarkerOptions marker = new MarkerOptions().position(treeLatLng).snippet(document.getId())
                                                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.mappingreen));

                                                                    Marker createdMarker = otherMarkerCollection.addMarker(marker);

                                                                    createdMarker.setTag(tree);

                                                                    if (!otherUserTreeMarkers.containsKey(document.getId())) {
                                                                        otherUserTreeMarkers.put(document.getId(), createdMarker);
                                                                    }
                                                                    // When the map was opened from a shared link, the
                                                                    // matching tree's info window opens as soon as its
                                                                    // marker is drawn.
                                                                    if (sharedLink != null) {
                                                                        String sharedLinkId = sharedLink.getQueryParameter("id");
                                                                        if (document.getId().equals(sharedLinkId)) {
                                                                            createdMarker.showInfoWindow();
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                        }
                                                        mMapLoading.setVisibility(View.GONE);
                                                        // The button reappears after each successful page,
                                                        // even an empty one.
                                                        loadMoreBtn.setVisibility(View.VISIBLE);
                                                    } else {
                                                        Log.e(TAG, "Task Failed with exception: " + task.getException());
                                                        mMapLoading.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                }
                                else if (lastLoadedDocuments.isEmpty()) {
                                    // For a square's first page, earlier public markers are
                                    // cleared before the query, and the results start a new
                                    // cursor. Callbacks run only after this loop, so the cursor
                                    // map stays empty for the whole pass and each square in view
                                    // gets its first page.
                                    clearOtherSavedTrees();
                                    publicReference
                                            .orderBy("added", Query.Direction.DESCENDING)
                                            .limit(100)
                                            .get()
                                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                @Override
                                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                    if (task.isSuccessful()) {

                                                        List<DocumentSnapshot> documents = task.getResult().getDocuments();

                                                        if (documents.size() > 0) {
                                                            // Same rule as for later pages: only a non-empty
                                                            // page sets the cursor.
                                                            lastLoadedDocuments.put(osgb_10k, documents.get(documents.size() - 1));
                                                        }

                                                        for (DocumentSnapshot document : documents) {

                                                            String speciesIdentifier = document.getString("speciesIdentifier");

                                                            if (mCurrentFilter.contains(speciesIdentifier)) {

                                                                if (!myTreeMarkers.containsKey(document.getId())) {
                                                                    SharedTree tree = document.toObject(SharedTree.class);

                                                                    LatLng treeLatLng = new LatLng(tree.getLat(), tree.getLng());

                                                                    MarkerOptions marker = new MarkerOptions().position(treeLatLng).snippet(document.getId())
                                                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.mappingreen));

                                                                    Marker createdMarker = otherMarkerCollection.addMarker(marker);

                                                                    createdMarker.setTag(tree);

                                                                    if (!otherUserTreeMarkers.containsKey(document.getId())) {
                                                                        otherUserTreeMarkers.put(document.getId(), createdMarker);
                                                                    }
                                                                    if (sharedLink != null) {
                                                                        String sharedLinkId = sharedLink.getQueryParameter("id");
                                                                        if (document.getId().equals(sharedLinkId)) {
                                                                            createdMarker.showInfoWindow();
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                        }
                                                        mMapLoading.setVisibility(View.GONE);
                                                        // Shown once the first page has loaded, so the user
                                                        // can ask for the next hundred trees per square.
                                                        loadMoreBtn.setVisibility(View.VISIBLE);

                                                    } else {
                                                        Log.e(TAG, "Task Failed with exception: " + task.getException());
                                                        mMapLoading.setVisibility(View.GONE);
                                                    }
                                                }
                                            });

                                }


                            }

                            // Stored inside the loop, but every pass stores the same centre
                            // square.
                            osgbReferenceCurrentlyViewing = currentOSGBReference;
                        }
                    }
                } else {
                    // Clearing and resetting the recorded square makes the next view within the
                    // limits load from scratch.
                    Log.i(TAG, "Clearing markers because there are too many OSGB References on Screen");
                    instructionContainer.setVisibility(View.VISIBLE);
                    clearClusterMarkers();
                    clearOtherSavedTrees();
                    osgbReferenceCurrentlyViewing = "";
                }
            }

        } else {
            // Reached when zoomed out, or when no status or public layer is chosen; inventory and
            // public markers are cleared and the instruction is shown.
            Log.i(TAG, "Clearing markers because zoom level too low");
            instructionContainer.setVisibility(View.VISIBLE);
            clearClusterMarkers();
            clearOtherSavedTrees();
            osgbReferenceCurrentlyViewing = "";
        }

        // With none of these layers on there is nothing to zoom in for, so any instruction shown
        // by the branches above is hidden again.
        if (!mGeneralFilter.contains("ancient") && !mGeneralFilter.contains("notable") && !mGeneralFilter.contains("veteran") && !mGeneralFilter.contains("all")) {
            instructionContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Empties the renderer maps and the cluster items; markers already drawn for those items are
     * removed on the next cluster() call.
     */
    private void clearClusterMarkers() {
        if (atiItemMap != null) {
            atiItemMap.clear();
        }
        if (clusterMap != null) {
            clusterMap.clear();
        }
        if (mClusterManager != null) {
            mClusterManager.clearItems();
        }
    }

    /**
     * Removes every public marker from its collection and from the id map, leaving the private
     * collection untouched.
     */
    private void clearOtherSavedTrees() {
        if(otherUserTreeMarkers.size() > 0) {
            otherMarkerCollection.clear();
            // An iterator is used so each entry can be removed during the loop without a
            // ConcurrentModificationException.
            for (Iterator<Map.Entry<String, Marker>> it = otherUserTreeMarkers.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Marker> entry = it.next();
                Marker foundMarker = otherUserTreeMarkers.get(entry.getKey());
                foundMarker.remove();
                it.remove();
            }
        }
    }

    /**
     * Builds one info window for any marker. Species names come from the local database, followed
     * by either the date the tree was added or the inventory status.
     */
    private class PublicMarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * The view is inflated once when the adapter is created and reused for every window, so
         * each call overwrites the fields it sets.
         */
        private final View markerView = getLayoutInflater().inflate(R.layout.marker_infowindow, null);

        PublicMarkerInfoWindowAdapter() {
        }

        @Override
        public View getInfoWindow(Marker marker) {
            Log.i(TAG, "Marker Tag: " + marker.getTag());

            // species names, date and status
            TextView speciesName = markerView.findViewById(R.id.species_name);
            TextView scientificName = markerView.findViewById(R.id.species_scientific);
            TextView addedDate = markerView.findViewById(R.id.date);
            TextView status = markerView.findViewById(R.id.status);

            // For private and public trees, the date comes from the tree's "added" value, read as
            // milliseconds and formatted in medium style for the device locale.
            if (marker.getTag() instanceof FavouriteTree) {
                FavouriteTree tree = (FavouriteTree) marker.getTag();
                Species species = PrireDorDatabaseHelper.getInstance(getApplicationContext()).getSpeciesFromIdentifier(tree.getSpeciesIdentifier());
                status.setText(MySavedTreesActivity.this.getString(R.string.added));
                speciesName.setText(species.getCommon_Name());
                scientificName.setText(species.getScientific_name());
                addedDate.setText(DateFormat.getDateInstance(DateFormat.MEDIUM, getResources().getConfiguration().locale).format(new Date(tree.getAdded())));
            }

            if (marker.getTag() instanceof SharedTree) {
                SharedTree tree = (SharedTree) marker.getTag();
                Species species = PrireDorDatabaseHelper.getInstance(getApplicationContext()).getSpeciesFromIdentifier(tree.getSpeciesIdentifier());
                status.setText(MySavedTreesActivity.this.getString(R.string.added));
                speciesName.setText(species.getCommon_Name());
                scientificName.setText(species.getScientific_name());
                addedDate.setText(DateFormat.getDateInstance(DateFormat.MEDIUM, MySavedTreesActivity.this.getResources().getConfiguration().locale).format(new Date(tree.getAdded())));
            }

            // Inventory markers start without a usable tag, so the record handed over by
            // onClusterItemClick fills the window, with its status in place of a date.
            if (clickedAncientTree != null) {
                Ancient_Tree tree = clickedAncientTree;
                Species species = PrireDorDatabaseHelper.getInstance(getApplicationContext()).getSpeciesFromIdentifier(tree.getSpecies());
                status.setText(MySavedTreesActivity.this.getString(R.string.status));
                speciesName.setText(species.getCommon_Name());
                scientificName.setText(species.getScientific_name());
                addedDate.setText(tree.getVeteran_status());
                // Tagging the marker lets the info window click open this record's species
                // details. Clearing the handover stops it from filling the next window.
                marker.setTag(tree);
                clickedAncientTree = null;

            }

            return markerView;
        }

        /**
         * The map calls getInfoContents only when getInfoWindow returns null. getInfoWindow here
         * always returns a view, so this null is never used.
         */
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }
}
