// Stand-in for android-maps-utils (served, but it needs play-services-maps, which is not): groups
// markers into collections and, as the map's marker click listener, hands each click to the
// collection that holds the marker.
package com.google.maps.android;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class MarkerManager implements GoogleMap.OnMarkerClickListener {

    private final GoogleMap mMap;
    private final Map<Marker, Collection> mAllMarkers = new HashMap<>();

    public MarkerManager(GoogleMap map) {
        mMap = map;
    }

    /**
     * The id only names the collection in the real library; nothing looks it up here.
     */
    public Collection newCollection(String id) {
        return new Collection();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Collection collection = mAllMarkers.get(marker);
        if (collection != null && collection.mMarkerClickListener != null) {
            return collection.mMarkerClickListener.onMarkerClick(marker);
        }
        return false;
    }

    public class Collection {
        private final Set<Marker> mMarkers = new LinkedHashSet<>();
        private GoogleMap.OnMarkerClickListener mMarkerClickListener;

        public Marker addMarker(MarkerOptions opts) {
            Marker marker = mMap.addMarker(opts);
            mMarkers.add(marker);
            mAllMarkers.put(marker, this);
            return marker;
        }

        /**
         * Removes every marker of this collection from the map.
         */
        public void clear() {
            for (Marker marker : mMarkers) {
                marker.remove();
                mAllMarkers.remove(marker);
            }
            mMarkers.clear();
        }

        public java.util.Collection<Marker> getMarkers() {
            return Collections.unmodifiableCollection(mMarkers);
        }

        public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener markerClickListener) {
            mMarkerClickListener = markerClickListener;
        }
    }
}
