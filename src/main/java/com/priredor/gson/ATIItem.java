package com.priredor.gson;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * An ancient tree inventory entry placed on the map through the ClusterManager. The tag is the
 * tree it stands for.
 */
public class ATIItem implements ClusterItem {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Ancient_Tree tag;

    public ATIItem(LatLng position, String title, String snippet, Ancient_Tree tag) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.tag = tag;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    public Ancient_Tree getTag() {
        return tag;
    }
}
