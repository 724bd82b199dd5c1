package com.priredor.adapter;

/**
 * One card of the A to Z grid.
 */
public class TreeCard {

    private String commonNameSorting;
    private String scientificName;
    /**
     * The image filename before the dot, which is also the drawable's name. Null when the species
     * has no default image.
     */
    private String mainImage;
    private int savedTreesCount;
    private String identifier;

    public TreeCard(String commonNameSorting, String scientificName, String mainImage, int savedTreesCount, String identifier) {
        this.commonNameSorting = commonNameSorting;
        this.scientificName = scientificName;
        this.mainImage = mainImage;
        this.savedTreesCount = savedTreesCount;
        this.identifier = identifier;
    }

    public String getCommonNameSorting() {
        return commonNameSorting;
    }

    public String getScientificName() {
        return scientificName;
    }

    public String getMainImage() {
        return mainImage;
    }

    public int getSavedTreesCount() {
        return savedTreesCount;
    }

    public String getIdentifier() {
        return identifier;
    }
}
