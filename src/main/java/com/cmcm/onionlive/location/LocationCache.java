/*
 * Holds an in-memory map from geohash to LocationInfo, filled once from GeoAddressTable's stored
 * rows when the lazily created singleton is constructed. saveLocation writes to both the map and
 * the table. contains and getLocation read only the map.
 */
package com.cmcm.onionlive.location;

import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.onionlive.location.model.LocationInfo;
import com.cmcm.onionlive.storage.GeoAddressTable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 *
 * 位置缓存单例。 注意：重要操作：由于内部使用非线程安全的数据结构 HashMap， 因此对该类的所有更新操作需线程同步
 */
public class LocationCache {

    private static volatile LocationCache instance = null;

    private HashMap<String, LocationInfo> cache;

    public static LocationCache getInstance() {

        // Double-checked locking: the volatile field makes the fully built instance visible to
        // threads that skip the lock.
        if (instance != null) {
            return instance;
        }

        synchronized (LocationCache.class) {
            if (instance == null) {
                instance = new LocationCache();
            }
        }

        return instance;
    }

    private void loadCache() {
        List<LocationInfo> list = GeoAddressTable.getInstance(ContextHolder.getContext()).findAll();
        cache = new HashMap<>();
        Iterator<LocationInfo>  iterator = list.iterator();
        while (iterator.hasNext()){
            LocationInfo locationInfo = iterator.next();
            // A later row with the same geohash replaces the earlier one in the map.
            cache.put(locationInfo.getGeohash(),locationInfo);
        }

    }

    private LocationCache() {

        loadCache();
    }

    public void saveLocation(LocationInfo location) {
        cache.put(location.getGeohash(), location);
        GeoAddressTable.getInstance(ContextHolder.getContext()).insertAddress(location);
    }


    public boolean contains(String geohash) {

        return cache.containsKey(geohash);
    }

    public LocationInfo getLocation(String geohash) {
        return cache.get(geohash);
    }

}
