/*
 * Gson model of one image of a species: its type, caption and file name come from JSON, while the
 * species and image ids are set afterwards.
 */
package com.priredor.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CaptionedImage implements Serializable {

    @Expose
    @SerializedName("image_type")
    private String image_type;

    @Expose
    @SerializedName("caption")
    private String caption;

    @Expose
    @SerializedName("filename")
    private String filename;

    private String speciesId;
    private String id;

    public String getSpeciesId() {
        return speciesId;
    }
    public String getId() {
        return id;
    }

    public String getImage_type() {
        return image_type;
    }

    public String getCaption() {
        return caption;
    }

    public String getFilename() {
        return filename;
    }

    public void setImage_type(String image_type) {
        this.image_type = image_type;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setId(String id) {
        this.id = id;
    }
    public void setSpeciesId(String speciesId) { this.speciesId = speciesId;}
    /**
     * Only the three JSON fields appear in this text; speciesId and id are left out.
     */
    public String toString() {
        return "SI: " + image_type + ", " + caption + ", " + filename;
    }
}
