/*
 * Gson model of one ancient tree record, holding its id, position, species and veteran status as
 * strings mapped from capitalised JSON keys.
 */
package com.priredor.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Ancient_Tree implements Serializable {

    @SerializedName("Tree_ID")
    private String tree_id;

    /**
     * Coordinates arrive as strings, not numbers, so callers must parse lat and lon before using
     * them as a position.
     */
    @SerializedName("Lat")
    private String lat;

    /**
     * The JSON key is Lng but the field and its accessors use lon.
     */
    @SerializedName("Lng")
    private String lon;

    @SerializedName("Species")
    private String species;

    @SerializedName("VeteranStatus")
    private String veteran_status;

    /**
     * A no-arg constructor lets Gson create the object before filling fields.
     */
    public Ancient_Tree() {

    }

    public Ancient_Tree(String tree_id, String lat, String lon, String species, String veteran_status) {
        this.tree_id = tree_id;
        this.lat = lat;
        this.lon = lon;
        this.species = species;
        this.veteran_status = veteran_status;
    }

    public String getTree_id() {
        return tree_id;
    }


    public void setTree_id(String tree_id) {
        this.tree_id = tree_id;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getSpecies() {
        return species;
    }

    public void setSpecies(String species) {
        this.species = species;
    }

    public String getVeteran_status() {
        return veteran_status;
    }

    public void setVeteran_status(String veteran_status) {
        this.veteran_status = veteran_status;
    }
}
