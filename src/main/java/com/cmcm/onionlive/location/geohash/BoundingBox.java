/*
 * Stores a latitude/longitude rectangle as four min/max bounds, sorted at construction so the
 * corner arguments may come in any order. Corners are read back as WGS84Point values. Equality and
 * hashing compare all four bounds exactly.
 */
package com.cmcm.onionlive.location.geohash;

import java.io.Serializable;

/**
 * 该对象是关于地理位置信息的
 *
 */
public class BoundingBox implements Serializable {

    private double minLon;
    private double maxLon;
    private double minLat;
    private double maxLat;

    public BoundingBox(WGS84Point bottomLeft, WGS84Point topRight) {
        this(bottomLeft.getLatitude(), topRight.getLatitude(), bottomLeft.getLongitude(), topRight
                .getLongitude());
    }

    /**
     * Each pair is sorted, so (10, 5, 3, 7) gives minLat 5, maxLat 10, minLon 3 and maxLon 7; no
     * range check happens here.
     */
    public BoundingBox(double latA, double latB, double lonA, double lonB) {
        minLon = Math.min(lonA, lonB);
        maxLon = Math.max(lonA, lonB);
        minLat = Math.min(latA, latB);
        maxLat = Math.max(latA, latB);
    }

    /**
     * Builds a new WGS84Point, so a box whose bounds lie outside ±90 latitude or ±180 longitude
     * makes this throw IllegalArgumentException.
     */
    public WGS84Point northWest() {
        return new WGS84Point(maxLat, minLon);
    }

    public WGS84Point southEast() {
        return new WGS84Point(minLat, maxLon);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof BoundingBox) {
            BoundingBox boundingBox = (BoundingBox) o;
            return (minLat == boundingBox.minLat && minLon == boundingBox.minLon
                    && maxLat == boundingBox.maxLat && maxLon == boundingBox.maxLon);
        }
        return false;
    }

    public int hashCode() {
        int result = 17;
        result = 37 * result + hashDouble(minLat);
        result = 37 * result + hashDouble(maxLat);
        result = 37 * result + hashDouble(minLon);
        result = 37 * result + hashDouble(maxLon);

        return result;
    }

    private static int hashDouble(double d) {
        long l = Double.doubleToLongBits(d);
        return (int) (l ^ (l >>> 32));
    }

    public String toString() {
        return northWest() + " -> " + southEast();
    }

}
