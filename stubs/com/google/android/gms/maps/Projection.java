// Stand-in for Google Maps (play-services-maps, not served here): the visible region worked out
// with Web Mercator from the camera and the view's size. As in the real SDK, the world is 256 dp
// wide at zoom 0 and doubles with each zoom level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition camera;
    private final double widthDp;
    private final double heightDp;

    Projection(CameraPosition camera, double widthDp, double heightDp) {
        this.camera = camera;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public VisibleRegion getVisibleRegion() {
        double worldSize = 256 * Math.pow(2, camera.zoom);
        double centreX = (camera.target.longitude + 180) / 360 * worldSize;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double centreY = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        LatLng southwest = fromWorld(centreX - widthDp / 2, centreY + heightDp / 2, worldSize);
        LatLng northeast = fromWorld(centreX + widthDp / 2, centreY - heightDp / 2, worldSize);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private static LatLng fromWorld(double x, double y, double worldSize) {
        double clampedY = Math.max(0, Math.min(worldSize, y));
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clampedY / worldSize))));
        return new LatLng(latitude, x / worldSize * 360 - 180);
    }
}
