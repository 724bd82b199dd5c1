package com.priredor.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Parent class for the British tree data json file. Could be better to have seperate classes but not so easy with Gson
 */
public class British_tree_data implements Serializable {

    /**
     * Maps start empty, so getters return an empty map rather than null when the key is absent.
     * They return the live map, so caller changes show here.
     */
    @Expose
    @SerializedName("categories")
    private HashMap<String, Category> categories = new HashMap<String, Category>();

    @Expose
    @SerializedName("species")
    private HashMap<String, Species> species = new HashMap<>();

    public HashMap<String, Category> getCategories() {
        return categories;
    }

    public HashMap<String, Species> getSpecies() {
        return species;
    }

    public void setCategories(HashMap<String, Category> categories) {
        this.categories = categories;
    }

    public void setSpecies(HashMap<String, Species> species) {
        this.species = species;
    }
}
