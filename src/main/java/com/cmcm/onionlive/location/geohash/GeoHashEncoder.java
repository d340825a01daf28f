package com.cmcm.onionlive.location.geohash;

import com.cmcm.onionlive.location.geocode.LocationInfo;

/**
 * geohash编码器
 *
 */
public class GeoHashEncoder {

    /**
     * 编码地理位置对象
     * 
     * @param info 地理位置对象
     * @return geohash字符串
     */
    public static String encodeLocation(LocationInfo info) {
        // Same call and default precision as encode, so keys from both match for the same
        // coordinates.
        String geohash = GeoHash.fromCoordinates(info.getLatitude(), info.getLongitude()).toHashString();
        return geohash;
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
        return GeoHash.fromCoordinates(latitude, longitude).toHashString();
    }
}
