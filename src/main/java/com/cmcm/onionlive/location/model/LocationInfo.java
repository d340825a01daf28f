/*
 * Mutable bean for one location result, filled through setters, for example by ReverseGeocoder.
 * getLocation picks the label text from the city, the province and the invalid flag.
 */
package com.cmcm.onionlive.location.model;

import android.text.TextUtils;

/**
 * 一次定位的结果: 坐标, geohash 和反查出的地址.
 * The geohash is the cache key, and GeoAddressTable stores it in its _key column.
 */
public class LocationInfo {

    /**
     * Stored as given, with no range check on latitude or longitude.
     */
    private double latitude;
    private double longitude;
    /**
     * Has a setter but no getter; it only changes what getLocation returns, and defaults to false.
     */
    private boolean invalid;
    /**
     * ReverseGeocoder.lookup leaves this null.
     */
    private String geohash;
    private String country;
    private String province;
    private String city;
    private String district;
    private String street;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Marks the result LocationService hands on when every client failed.
     */
    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    public String getGeohash() {
        return geohash;
    }

    public void setGeohash(String geohash) {
        this.geohash = geohash;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * Text of the location label: the city, or the province when the address has no city; null
     * for an invalid result.
     */
    public String getLocation() {
        if (invalid) {
            return null;
        }
        // TextUtils.isEmpty treats null and "" alike, so city "" with province "X" gives "X". When
        // both are empty, the province is returned as stored, null or "".
        return TextUtils.isEmpty(city) ? province : city;
    }
}
