package com.cmcm.cloud.common.utils;

import java.util.Collection;

/**
 * The same check as CollectionUtils, under the name ShareAppsAdapter uses.
 */
public class CmUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return CollectionUtils.isEmpty(collection);
    }
}
