/*
 * Holds a snapshot of writable storage roots taken at construction: the external storage root when
 * it is mounted, otherwise nothing.
 */
package com.cmcm.cloud.common.utils;

import java.util.ArrayList;

/**
 * The storage roots that can be written now, read when the list is built.
 */
public class CachedList {
    private final ArrayList<String> items = new ArrayList<String>();

    public CachedList() {
        if (AppVersionUtils.isExternalStorageAvailable()) {
            items.add(AppVersionUtils.getExternalStoragePath());
        }
    }

    /**
     * Returns the list itself, so a caller's changes affect this instance.
     */
    public ArrayList<String> getItems() {
        return items;
    }
}
