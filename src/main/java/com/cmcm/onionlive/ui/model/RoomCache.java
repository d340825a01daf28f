/*
 * Holds room counts and room lists under string keys in a shared instance that getInstance creates
 * lazily.
 */
package com.cmcm.onionlive.ui.model;

import com.cmcm.ksy.net.RoomInfo;

import java.util.HashMap;
import java.util.List;

public class RoomCache {
    private HashMap<String, Integer> countCache;
    private HashMap<String, List<RoomInfo>> roomCache;

    private static RoomCache instance = null;

    private RoomCache() {
        countCache = new HashMap<>();
        roomCache = new HashMap<>();
    }

    public static RoomCache getInstance() {
        if (instance == null) {
            instance = new RoomCache();
        }
        return instance;
    }

    public void putCount(String key, Integer count) {
        if (countCache != null) {
            countCache.put(key, count);
        }
    }

    public Integer getCount(String key) {
        if (countCache != null) {
            return countCache.get(key);
        }
        return null;
    }

    /**
     * The list is stored raw in the RoomInfo list map, so its element type is not checked here.
     */
    public void putRooms(String key, List rooms) {
        if (roomCache != null) {
            roomCache.put(key, rooms);
        }
    }

    public List getRooms(String key) {
        if (roomCache != null) {
            return roomCache.get(key);
        }
        return null;
    }

    /**
     * Empties and drops both maps and resets the shared instance, so the next getInstance builds a
     * new cache. Through the null checks, a reference taken before clear then ignores puts and
     * returns null from gets.
     */
    public void clear() {
        if (countCache != null) {
            countCache.clear();
            countCache = null;
        }
        if (roomCache != null) {
            roomCache.clear();
            roomCache = null;
        }
        instance = null;
    }
}
