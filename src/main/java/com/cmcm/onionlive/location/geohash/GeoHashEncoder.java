package com.cmcm.onionlive.location.geohash;

import com.cmcm.onionlive.location.model.LocationInfo;

import ch.hsr.geohash.GeoHash;

/**
 * geohash编码器
 *
 */
public class GeoHashEncoder {

    /**
     * 8 characters: a cell of about 38 m by 19 m, so nearby fixes share one cached address.
     */
    private static final int PRECISION = 8;

    /**
     * 编码地理位置对象
     * 
     * @param info 地理位置对象
     * @return geohash字符串
     */
    public static String encodeLocation(LocationInfo info) {
        // Goes through encode, so keys from both match for the same coordinates.
        return encode(info.getLatitude(), info.getLongitude());
    }

    /**
     * 编码对应的经纬度
     * 
     * @param latitude 纬度
     * @param longitude 经度
     * @return geohash字符串
     */
    public static String encode(double latitude, double longitude) {
        // Deterministic: the same coordinates always give the same string, which lets it serve as
        // a cache key.
        return GeoHash.geoHashStringWithCharacterPrecision(latitude, longitude, PRECISION);
    }
}
