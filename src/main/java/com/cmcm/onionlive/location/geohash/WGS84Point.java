/*
 * Holds an immutable latitude/longitude pair in degrees and rejects values beyond ±90 latitude or
 * ±180 longitude at construction. Equality compares both values exactly with ==, and hashCode
 * folds the bit patterns of both doubles.
 */
package com.cmcm.onionlive.location.geohash;

import java.io.Serializable;

/**
 * WGS-84坐标系的坐标
 *
 */
public class WGS84Point implements Serializable {

    private final double latitude;
    private final double longitude;


    public WGS84Point(double latitude, double longitude) {

        // The fields are set before the check so the exception message, built through toString,
        // shows the rejected values; for example, (91.0, 0.0) throws.
        this.latitude = latitude;
        this.longitude = longitude;

        // Anything outside of these is invalid.
        if (Math.abs(latitude) > 90.0 || Math.abs(longitude) > 180.0) {
            throw new IllegalArgumentException("The supplied coordinates " + this + " are out of range.");
        }
    }

    /**
     * @return the latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * @return the longitude
     */
    public double getLongitude() {
        return longitude;
    }


    public String toString() {
        return (String.format("(" + latitude + "," + longitude + ")"));
    }

    /**
     * @param obj
     * @return whether the lat and long are equal
     */
    public boolean equals(Object obj) {
        if (obj instanceof WGS84Point) {
            final WGS84Point p = (WGS84Point) obj;
            return (this.latitude == p.latitude && this.longitude == p.longitude);
        } else {
            return false;
        }
    }

    /**
     * @return int hashcode
     */
    public int hashCode() {
        // Each double's 64 bits are folded to an int by XORing the high and low halves, then mixed
        // with multiplier 31 from seed 42.
        long lat = Double.doubleToLongBits(this.latitude);
        long lon = Double.doubleToLongBits(this.longitude);
        int hash = 42;
        hash = 31 * hash + (int) (lat ^ (lat >>> 32));
        hash = 31 * hash + (int) (lon ^ (lon >>> 32));
        return hash;
    }
}
