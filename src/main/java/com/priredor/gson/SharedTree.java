/*
 * Gson model of a tree in shared form, holding only when it was added, its position, species
 * identifier, date identifier and osgb_10k value, without notes, photo path, location name or map
 * flag.
 */
package com.priredor.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SharedTree implements Serializable {

    @SerializedName("added")
    private long added;

    /**
     * lat and lng are boxed Doubles and may be null.
     */
    @SerializedName("lat")
    private Double lat;

    @SerializedName("lng")
    private Double lng;

    /**
     * The JSON keys here are camelCase speciesIdentifier and dateIdentifier, while FavouriteTree
     * uses species_identifier and date_identifier, so JSON written for one class does not fill
     * these two fields in the other.
     */
    @SerializedName("speciesIdentifier")
    private String speciesIdentifier;

    @SerializedName("dateIdentifier")
    private String dateIdentifier;

    @SerializedName("osgb_10k")
    private String osgb_10k;

    public SharedTree() {
    }

    /**
     * Every field is set here, so a tree built this way needs no setter calls before use.
     */
    public SharedTree(long added, Double lat, Double lng, String speciesIdentifier, String dateIdentifier, String osgb_10k) {
        this.added = added;
        this.lat = lat;
        this.lng = lng;
        this.speciesIdentifier = speciesIdentifier;
        this.dateIdentifier = dateIdentifier;
        this.osgb_10k = osgb_10k;
    }

    public long getAdded() {
        return added;
    }

    public void setAdded(long added) {
        this.added = added;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getSpeciesIdentifier() {
        return speciesIdentifier;
    }

    public void setSpeciesIdentifier(String speciesIdentifier) {
        this.speciesIdentifier = speciesIdentifier;
    }

    public String getDateIdentifier() {
        return dateIdentifier;
    }

    public void setDateIdentifier(String dateIdentifier) {
        this.dateIdentifier = dateIdentifier;
    }

    public String getOsgb_10k() {
        return osgb_10k;
    }

    public void setOsgb_10k(String osgb_10k) {
        this.osgb_10k = osgb_10k;
    }
}
