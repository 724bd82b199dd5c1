// Stand-in for android-maps-utils (served, but it needs play-services-maps, which is not): an item
// that the ClusterManager places and groups.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {

    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
