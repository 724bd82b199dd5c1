/*
 * Gson model of a tree the user has saved, holding when it was added, where, a photo path, notes,
 * species, location name, a map visibility flag and an osgb_10k value. The database id and date
 * identifier are not set by the full constructor and must be set through their setters. Nullable
 * wrapper types keep lat, lng and hiddenFromMap able to be absent.
 */
package com.priredor.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FavouriteTree implements Serializable {

    /**
     * -1 marks a tree not yet given a database id; neither constructor changes it, so it stays -1
     * until setDatabseId is called.
     */
    @SerializedName("database_id")
    private long mDatabaseId = -1;

    @SerializedName("added")
    private long added;

    /**
     * lat and lng are boxed Doubles and may be null, so unboxing them without a check throws
     * NullPointerException.
     */
    @SerializedName("lat")
    private Double lat;

    @SerializedName("lng")
    private Double lng;

    @SerializedName("image_path")
    private String imagePath;

    @SerializedName("location_name")
    private String locationName;

    @SerializedName("tree_notes")
    private String treeNotes;

    @SerializedName("species_identifier")
    private String speciesIdentifier;

    /**
     * Stored under the JSON key date_identifier and reached through getDateIdentifier and
     * setDateIdentifier, not a getter named after the field.
     */
    @SerializedName("date_identifier")
    private String mFavouriteTreeIdentifier;

    /**
     * Nullable, with null read as false by getHiddenFromMap.
     */
    @SerializedName("hidden_from_map")
    private Boolean hiddenFromMap;

    @SerializedName("osgb_10k")
    private String osgb_10k;

    public FavouriteTree() {
    }

    /**
     * Sets every JSON field but database_id and date_identifier, so a tree built here has database
     * id -1 and a null date identifier.
     */
    public FavouriteTree(long added, Double lat, Double lng, String imagePath, String treeNotes, String speciesIdentifier, String locationName, Boolean hiddenFromMap, String osgb_10k) {
        this.added = added;
        this.lat = lat;
        this.lng = lng;
        this.imagePath = imagePath;
        this.treeNotes = treeNotes;
        this.speciesIdentifier = speciesIdentifier;
        this.locationName = locationName;
        this.hiddenFromMap = hiddenFromMap;
        this.osgb_10k = osgb_10k;
    }

    public long getAdded() {
        return added;
    }

    public void setAdded(long added) {
        this.added = added;
    }

    public String getDateIdentifier() {
        return mFavouriteTreeIdentifier;
    }

    public void setDateIdentifier(String mFavouriteTreeIdentifier) {
        this.mFavouriteTreeIdentifier = mFavouriteTreeIdentifier;
    }

    public long getDatabaseId() {
        return mDatabaseId;
    }
    public void setDatabseId(long mDatabaseId) {
        this.mDatabaseId = mDatabaseId;
    }
    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getSpeciesIdentifier() {
        return speciesIdentifier;
    }

    public void setSpeciesIdentifier(String speciesIdentifier) {
        this.speciesIdentifier = speciesIdentifier;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * A null hiddenFromMap, as after the no-arg constructor or from JSON without hidden_from_map,
     * reads as false.
     */
    public boolean getHiddenFromMap() {
        return hiddenFromMap != null && hiddenFromMap;
    }

    public void setHiddenFromMap(Boolean hiddenFromMap) {
        this.hiddenFromMap = hiddenFromMap;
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


    public String getTreeNotes() {
        return treeNotes;
    }

    public void setTreeNotes(String treeNotes) {
        this.treeNotes = treeNotes;
    }

    public String getOsgb_10k() {
        return osgb_10k;
    }

    public void setOsgb_10k(String osgb_10k) {
        this.osgb_10k = osgb_10k;
    }
}
