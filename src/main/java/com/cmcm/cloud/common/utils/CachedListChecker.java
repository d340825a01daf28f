/*
 * Reports whether a freshly constructed CachedList returns an item list that is non-null and
 * non-empty.
 */
package com.cmcm.cloud.common.utils;

import java.util.ArrayList;

public class CachedListChecker {
    public static boolean hasCachedItems() {
        CachedList cachedList = new CachedList();
        ArrayList<String> items = cachedList.getItems();
        return items != null && !items.isEmpty();
    }
}
