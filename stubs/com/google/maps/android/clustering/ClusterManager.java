// Stand-in for android-maps-utils (served, but it needs play-services-maps, which is not): holds
// the items, groups them with the library's default rule (items within a 100 dp square around an
// item at the current whole zoom level, in Web Mercator space, join its cluster) and has the
// renderer draw the groups. Clustering runs at once instead of on a background thread. As the map's
// camera-idle listener it first tells a renderer that is itself an OnCameraIdleListener, then
// clusters again when the zoom has changed.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener {

    private static final int MAX_DISTANCE_AT_ZOOM = 100;

    private final GoogleMap mMap;
    private final MarkerManager.Collection mMarkers;
    private final MarkerManager.Collection mClusterMarkers;
    private final List<T> mItems = new ArrayList<>();
    private DefaultClusterRenderer<T> mRenderer;
    private Float mPreviousZoom;
    private OnClusterClickListener<T> mOnClusterClickListener;
    private OnClusterItemClickListener<T> mOnClusterItemClickListener;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    public ClusterManager(Context context, GoogleMap map, MarkerManager markerManager) {
        mMap = map;
        mClusterMarkers = markerManager.newCollection("clusters");
        mMarkers = markerManager.newCollection("items");
    }

    public MarkerManager.Collection getMarkerCollection() {
        return mMarkers;
    }

    public MarkerManager.Collection getClusterMarkerCollection() {
        return mClusterMarkers;
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        mRenderer = renderer;
        mRenderer.setOnClusterClickListener(mOnClusterClickListener);
        mRenderer.setOnClusterItemClickListener(mOnClusterItemClickListener);
        cluster();
    }

    /**
     * Nothing moves on screen here, so the setting has no effect.
     */
    public void setAnimation(boolean animate) {
    }

    public void addItem(T item) {
        mItems.add(item);
    }

    /**
     * Drops the items. Their markers stay until the next cluster().
     */
    public void clearItems() {
        mItems.clear();
    }

    public void cluster() {
        if (mRenderer == null) {
            return;
        }
        int zoom = (int) mMap.getCameraPosition().zoom;
        double span = MAX_DISTANCE_AT_ZOOM / Math.pow(2, zoom) / 256;
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        List<T> left = new ArrayList<>(mItems);
        while (!left.isEmpty()) {
            T candidate = left.remove(0);
            StaticCluster<T> cluster = new StaticCluster<>(candidate.getPosition());
            cluster.mItems.add(candidate);
            for (Iterator<T> it = left.iterator(); it.hasNext(); ) {
                T item = it.next();
                if (Math.abs(x(item.getPosition()) - x(candidate.getPosition())) <= span / 2
                        && Math.abs(y(item.getPosition()) - y(candidate.getPosition())) <= span / 2) {
                    cluster.mItems.add(item);
                    it.remove();
                }
            }
            clusters.add(cluster);
        }
        mRenderer.onClustersChanged(clusters);
    }

    @Override
    public void onCameraIdle() {
        if (mRenderer instanceof GoogleMap.OnCameraIdleListener) {
            ((GoogleMap.OnCameraIdleListener) mRenderer).onCameraIdle();
        }
        float zoom = mMap.getCameraPosition().zoom;
        if (mPreviousZoom == null || mPreviousZoom != zoom) {
            mPreviousZoom = zoom;
            cluster();
        }
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mOnClusterClickListener = listener;
        if (mRenderer != null) {
            mRenderer.setOnClusterClickListener(listener);
        }
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mOnClusterItemClickListener = listener;
        if (mRenderer != null) {
            mRenderer.setOnClusterItemClickListener(listener);
        }
    }

    /** Web Mercator x of a point, 0 to 1 across the world. */
    private static double x(LatLng position) {
        return position.longitude / 360 + 0.5;
    }

    /** Web Mercator y of a point, 0 at the top of the world and 1 at the bottom. */
    private static double y(LatLng position) {
        double sin = Math.sin(Math.toRadians(position.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng mCenter;
        private final List<T> mItems = new ArrayList<>();

        StaticCluster(LatLng center) {
            mCenter = center;
        }

        @Override
        public LatLng getPosition() {
            return mCenter;
        }

        @Override
        public Collection<T> getItems() {
            return mItems;
        }

        @Override
        public int getSize() {
            return mItems.size();
        }
    }
}
