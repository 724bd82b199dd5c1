/*
 * Lets the user pick a point on a Google map and returns it to the caller as an activity result.
 * onCreate reads an optional start point and edit flag from the intent, wires the footer, the
 * search box and the my-location button, and asks for the map asynchronously. onMapReady then
 * positions the camera and stores the map in mGoogleMap, which every click handler checks for
 * null. Each camera move reverse-geocodes the map centre through setLocationName, which fills both
 * the search box and mLocationName, and picking a search suggestion forward-geocodes it and moves
 * the camera. Save returns the camera centre as string extras plus the looked-up name.
 */
package com.priredor.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.priredor.R;
import com.priredor.adapter.GooglePlacesAutoCompleteAdapter;
import com.priredor.eventtracker.GATracking;
import com.priredor.utils.PermissionsUtility;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own map-ready callback and as the item listener for the search suggestions, so both
 * entry points share mGoogleMap and the search field.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, AdapterView.OnItemClickListener {

    private final String TAG = "MapsActivity"; // used to log debug log entries
    public static final String EXTRA_DEFAULT_LAT = "extraDefaultLat";
    public static final String EXTRA_DEFAULT_LON = "extraDefaultLon";
    public static final String FROM_EDIT        = "isFromEdit";
    public static final String RESULT_LAT       = "resultLat";
    public static final String RESULT_LON       = "resultLon";
    public static final String RESULT_LOCATION_NAME     = "resultLocationName";

    /**
     * True when the starting intent carries FROM_EDIT at all, since its value is never read; it
     * selects the close zoom in onMapReady.
     */
    private boolean isFromEdit;
    private View mFooterV, mMyLocationV;
    private GoogleMap mGoogleMap;
    /**
     * Start point from the intent; it stays null unless both the lat and lon extras are present,
     * in which case onMapReady falls back to its fixed point.
     */
    private LatLng mDefaultLatLng = null;
    /**
     * Name produced by the last setLocationName call, empty when offline or when nothing was
     * found; it is sent back on save.
     */
    private String mLocationName;

    private AutoCompleteTextView mAutoCompView;
    private ImageView mClearingIV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); setContentView(R.layout.activity_maps);

        // Hide toolbar for this activity only
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) actionBar.hide();

        // Get default latitude and longitude
        Intent currentIntent = getIntent();
        // Both extras are required, so with only one of them the map opens on the fallback point.
        // The 0 defaults are never used because presence is checked first.
        if(currentIntent.hasExtra(EXTRA_DEFAULT_LAT) && currentIntent.hasExtra(EXTRA_DEFAULT_LON)) {
            Double lat = currentIntent.getDoubleExtra(EXTRA_DEFAULT_LAT, 0);
            Double lon = currentIntent.getDoubleExtra(EXTRA_DEFAULT_LON, 0);
            mDefaultLatLng = new LatLng(lat, lon);
        }

        isFromEdit = currentIntent.hasExtra(FROM_EDIT);

        // FirebaseURL
        if (currentIntent.hasExtra("FIREBASE_URL")) {
            Log.i(TAG, "FirebaseURL: " + currentIntent.getStringExtra("FIREBASE_URL"));
        }

        // Footer buttons and search views
        mFooterV    = findViewById(R.id.footer);
        RelativeLayout closeButton = mFooterV.findViewById(R.id.close_btn);
        RelativeLayout saveButton  = mFooterV.findViewById(R.id.save_btn);
        mClearingIV = findViewById(R.id.clearbtn);
        mAutoCompView = findViewById(R.id.autoCompleteTextView);
        mAutoCompView.setAdapter(new GooglePlacesAutoCompleteAdapter(this, R.layout.list_item));
        mAutoCompView.setOnItemClickListener(this);

        // Get the MapFragment and request notification when the map is ready to be used.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Set button listeners
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before onMapReady has stored the map, tapping save just finishes without calling
                // setResult, so the caller gets the default RESULT_CANCELED.
                if (mGoogleMap != null) {
                    LatLng latLng = mGoogleMap.getCameraPosition().target;
                    // Coordinates are sent as strings, not doubles, so the caller must read them
                    // with getStringExtra; for example 51.5 becomes "51.5".
                    String lat = latLng.latitude + "";
                    String lon = latLng.longitude + "";
                    // The name is looked up again for the exact centre being saved so that it
                    // matches the returned coordinates; the geocoder call runs synchronously
                    // before finish.
                    setLocationName(latLng.latitude, latLng.longitude);
                    Intent result = new Intent();
                    result.putExtra(RESULT_LAT, lat);
                    result.putExtra(RESULT_LON, lon);
                    result.putExtra(RESULT_LOCATION_NAME, mLocationName);
                    setResult(RESULT_OK, result);
                }
                finish();
            }
        });

        mClearingIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAutoCompView.setText(""); // clear the text in the view
            }
        });

        // "My Location" click listener
        mMyLocationV = findViewById(R.id.myLocation);
        mMyLocationV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMyLocation is read only while the location layer is on; a null fix leaves the
                // camera where it is.
                if (mGoogleMap != null && mGoogleMap.isMyLocationEnabled()) {
                    Location myLocation = mGoogleMap.getMyLocation();
                    if (myLocation != null) {
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())) // Sets the center of the map to location user
                                .zoom(10)  // Sets the zoom
                                .build(); // Creates a CameraPosition from the builder

                        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        LatLng latLng = mDefaultLatLng;
        // If default location is still null, zoom to UK.
        if (latLng == null) {
            latLng = new LatLng(52.910219, -0.653359);
        }

        CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
        // Editing an existing point zooms to street level (19), while a new pick starts wide (5).
        if (isFromEdit) {
            cameraPositionBuilder.zoom(19);
        } else {
            cameraPositionBuilder.zoom(5);
        }
        if (latLng != null) {
            cameraPositionBuilder.target(latLng);
            // Fills the search box with the name of the starting point before any camera move has
            // happened.
            setLocationName(latLng.latitude, latLng.longitude);
        }

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build())); // move camera to default location.
        // The request code 125 must match the one checked in onRequestPermissionsResult. Without
        // the permission the map still moves to the default point, only the location layer stays
        // off.
        if (PermissionsUtility.checkPermission(this, 125)) {
            googleMap.setMyLocationEnabled(true); // enable get current location pin
        }

        // Runs after every camera move, including the animations started here, by the search and
        // by the my-location button, so the search box shows the name of the current centre; each
        // call geocodes again.
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
					setLocationName(cameraPosition.target.latitude, cameraPosition.target.longitude);
            }
        });

        // Button visibility follows the layer state, so the button stays hidden when the
        // permission check above did not pass.
        if (googleMap != null && googleMap.isMyLocationEnabled()) mMyLocationV.setVisibility(View.VISIBLE);
        else mMyLocationV.setVisibility(View.GONE);
		// Stored last, so the click handlers keep seeing null and doing nothing until the map is
		// fully set up.
		mGoogleMap = googleMap;
    }

    @Override
    protected void onResume() {
        super.onResume();

        GATracking.setPageTag(this, GATracking.ADD_LOCATION);

        // The button is shown only while the location layer is on. onStop turns the layer off, so
        // it is turned on again here while the permission is granted.
        if (mGoogleMap != null && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMyLocationEnabled(true);
        }
        if (mGoogleMap != null && mGoogleMap.isMyLocationEnabled()) mMyLocationV.setVisibility(View.VISIBLE);
        else mMyLocationV.setVisibility(View.GONE);
    }

    /**
     * Parses two coordinate strings; any parse failure, or null text, is swallowed and yields
     * null, for example ("abc", "1") gives null.
     */
    private LatLng getLatLng (String latText, String lonText) {
        LatLng latLng = null;
        try {
            Double lat = Double.parseDouble(latText);
            Double lon = Double.parseDouble(lonText);
            latLng = new LatLng(lat, lon);
        } catch (Exception ignored) {}
        return latLng;
    }

    /**
     * Forward-geocodes free text and keeps only the first match; returns null when there is no
     * match or the geocoder throws IOException, which onItemClick treats as no camera move.
     */
    private LatLng getLatLng (String location) {
        Geocoder geocoder = new Geocoder(this);
        List<Address> addresses = null;
        LatLng latLng = null;
        try {
            addresses = geocoder.getFromLocationName(location, 1);
            if (addresses != null && addresses.size() != 0) {
                Address geoLocation = addresses.get(0);
                latLng = new LatLng(geoLocation.getLatitude(), geoLocation.getLongitude());
            }
        } catch (IOException ignored) {}
        return latLng;
    }

    // Enable the my-location layer once the location permission has been granted
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the result for code 125 is handled, and only once the map is ready; if the map is
        // not ready yet, onMapReady enables the layer itself.
        if (requestCode == 125) {
            if (mGoogleMap != null && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (mGoogleMap != null) {
                    mGoogleMap.setMyLocationEnabled(true);
                    if (mGoogleMap.isMyLocationEnabled()) mMyLocationV.setVisibility(View.VISIBLE);
                    else mMyLocationV.setVisibility(View.GONE);
                }
            }
        }
    }

	/**
	 * Reports only whether an active network exists, not whether the geocoder service can be
	 * reached through it.
	 */
	private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null) {
            // There are no active networks.
            return false;
        } else
            return true;
    }

    /**
     * Reverse-geocodes one point and writes the same text into the search box and mLocationName;
     * being offline, an IOException or no match all clear both to empty.
     */
    private void setLocationName(double lat, double lon) {
		if (!isNetworkConnected()) {
			mAutoCompView.setText("");
            mLocationName = "";
			return;
		}
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        try {
			addresses = geocoder.getFromLocation(lat, lon, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
        if (addresses != null && addresses.size() > 0) {
            String address = addresses.get(0).getAddressLine(0);
            String city = addresses.get(0).getLocality();
            String country = addresses.get(0).getCountryName();
            String zipcode = addresses.get(0).getPostalCode();
            String featureName = addresses.get(0).getFeatureName();
            String locationName = "";
            if (address != null) {
                locationName = address;
            }
            // Each extra part is appended only when it is not already a substring of the text
            // built so far. Example: address line "A St, B", feature "A St" (present, skipped),
            // city "B" (skipped), postcode "P1" (appended), country "C" gives "A St, B, P1, C".
            // Because it is a substring test, a short value found anywhere in the text is also
            // skipped.
            if((featureName != null) && (!locationName.contains(featureName)) ) {
                locationName += ", " + featureName;
            }
            if((city != null) && (!locationName.contains(city)) ) {
                locationName += ", " + city;
            }
            if((zipcode != null) && (!locationName.contains(zipcode)) ) {
                locationName += ", " + zipcode;
            }
            if((country != null) && (!locationName.contains(country)) ) {
                locationName += ", " + country;
            }
            mAutoCompView.setText(locationName);
            mLocationName = locationName;
        } else {
            mAutoCompView.setText("");
            mLocationName = "";
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter's items are cast to String, and the chosen text is geocoded again here
        // rather than taking coordinates from the adapter.
        String location = (String) adapterView.getItemAtPosition(position);
        LatLng latLng = getLatLng(location);
        if (latLng != null && mGoogleMap != null) {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            // Zoom 15 lies between the wide first view and the edit zoom; the resulting camera
            // change then replaces the search text with the reverse-geocoded name of the new
            // centre.
            builder.zoom(15);
            builder.target(latLng);
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build())); // move camera to selected location.
        }

        // The keyboard is hidden whether or not the lookup found a place.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mAutoCompView.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has started finishing, so it replaces that exit
        // animation; the save and close buttons call finish without it.
        overridePendingTransition(R.anim.out_to_left, R.anim.out_to_left);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When neither fine nor coarse location permission is held, the layer is left untouched.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (mGoogleMap != null) {
            // Turned off while the activity is hidden; onResume turns it back on if coarse
            // permission is still granted and updates the button.
            mGoogleMap.setMyLocationEnabled(false);
        }
    }
}
