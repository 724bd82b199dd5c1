/*
 * Holds one filter option's names, identifier, saved-tree count and commonNameSorting as public
 * fields filled by the constructor.
 */
package com.priredor.adapter;

public class FilterListOption {

    public String commonName;
    public String scientificName;
    /**
     * FilterAdapter sums this over all options into its total.
     */
    public int savedTreesCount;
    public String identifier;
    public String commonNameSorting;

    public FilterListOption(String commonName, String scientificName, int savedTreesCount, String identifier, String commonNameSorting) {
        this.commonName = commonName;
        this.scientificName = scientificName;
        this.savedTreesCount = savedTreesCount;
        this.identifier = identifier;
        this.commonNameSorting = commonNameSorting;
    }

    public String getIdentifier() {
        return identifier;
    }
}
