// Stand-in for Google Maps (play-services-maps, not served here): the map's own controls. Nothing
// is drawn here, so the settings have no effect.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
