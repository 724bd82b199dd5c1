/*
 * Gson model of one species, holding its names, a nested detail object and a map of captioned
 * images keyed by string id. getDefaultImage picks the image under the fixed key, and equals
 * compares species by identifier alone.
 */
package com.priredor.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class Species implements Serializable {

    /**
     * The identifier of the image to use as the default
     */
    private static final String DEFAULT_IMAGE_ID = "01";

    @Expose
    @SerializedName("identifier")
    private String identifier;

    @Expose
    @SerializedName("common_name")
    private String common_name;

    /**
     * A separate name used for sorting, kept apart from common_name, which toString returns.
     */
    @Expose
    @SerializedName("common_name_sorting")
    private String common_name_sorting;

    @Expose
    @SerializedName("common_name_sentence")
    private String common_name_sentence;

    @Expose
    @SerializedName("scientific_name")
    private String scientific_name;

    /**
     * The nested JSON object details is parsed into a SpeciesDetail.
     */
    @Expose
    @SerializedName("details")
    private SpeciesDetail speciesDetails;

    /**
     * Starts as an empty map, so lookups work when the JSON has no images; setSpeciesImages
     * replaces it.
     */
    @Expose
    @SerializedName("images")
    private HashMap<String, CaptionedImage> speciesImages = new HashMap<String, CaptionedImage>();

    public String getCommon_Name() {
        return common_name;
    }

    public String getCommon_name_sorting() {
        return common_name_sorting;
    }


    public String getCommon_name_sentence() {
        return common_name_sentence;
    }

    public String getScientific_name() {
        return scientific_name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public HashMap<String, CaptionedImage> getSpeciesImages() {
        return speciesImages;
    }

    /**
     * Gets the default image, the one keyed 01, or null if there is none
     */
    public CaptionedImage getDefaultImage() {
        // speciesImages must be non-null here, since setSpeciesImages(null) would make this call
        // throw NullPointerException.
        if (speciesImages.containsKey(DEFAULT_IMAGE_ID)) {
            return speciesImages.get(DEFAULT_IMAGE_ID);
        }
        return null;
    }

    public SpeciesDetail getSpeciesDetails() {
        return speciesDetails;
    }

    public void setCommon_Name(String common_name) {
        this.common_name = common_name;
    }

    public void setCommon_name_sorting(String common_name_sorting) {
        this.common_name_sorting = common_name_sorting;
    }

    public void setCommon_name_sentence(String common_name_sentence) {
        this.common_name_sentence = common_name_sentence;
    }

    public void setScientific_name(String scientific_name) {
        this.scientific_name = scientific_name;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setSpeciesImages(HashMap<String, CaptionedImage> speciesImages) {
        this.speciesImages = speciesImages;
    }

    public void setSpeciesDetails(SpeciesDetail speciesDetails) {
        this.speciesDetails = speciesDetails;
    }

    /**
     * Returns the common name, so lists that show a species by toString display that name, or
     * "null" when it is unset.
     */
    public String toString() {
        return this.common_name;
    }

    /**
     * Equality uses the identifier alone, so two species with identifier "oak" but different names
     * are equal; the other species' identifier must be non-null or this throws
     * NullPointerException.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof Species))
            return false;

        Species species = (Species) object;
        return species.getIdentifier().equals(this.identifier);
    }
}
