// Stand-in for Google Maps (play-services-maps, not served here): a marker icon, kept as the
// drawable resource it came from. getResourceId is a stand-in addition, so tests can tell pins apart.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
