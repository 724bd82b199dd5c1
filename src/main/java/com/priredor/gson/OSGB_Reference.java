package com.priredor.gson;

/**
 * One 10 km square of the Ordnance Survey national grid: its reference, eastings and northings,
 * and its south-west and north-east corners in latitude and longitude. A row of the OSGBReference
 * table.
 */
public class OSGB_Reference {

    private String osgb_reference;
    private String eastings;
    private String northings;
    private double swLat;
    private double swLng;
    private double neLat;
    private double neLng;

    public String getOsgb_reference() {
        return osgb_reference;
    }

    public void setOsgb_reference(String osgb_reference) {
        this.osgb_reference = osgb_reference;
    }

    public String getEastings() {
        return eastings;
    }

    public void setEastings(String eastings) {
        this.eastings = eastings;
    }

    public String getNorthings() {
        return northings;
    }

    public void setNorthings(String northings) {
        this.northings = northings;
    }

    public double getSwLat() {
        return swLat;
    }

    public void setSwLat(double swLat) {
        this.swLat = swLat;
    }

    public double getSwLng() {
        return swLng;
    }

    public void setSwLng(double swLng) {
        this.swLng = swLng;
    }

    public double getNeLat() {
        return neLat;
    }

    public void setNeLat(double neLat) {
        this.neLat = neLat;
    }

    public double getNeLng() {
        return neLng;
    }

    public void setNeLng(double neLng) {
        this.neLng = neLng;
    }
}
