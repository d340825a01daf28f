/*
 * Reports whether the app whose context is held in ContextHolder is built debuggable, answering
 * false when no context is set or the lookup fails.
 */
package com.cmcm.cloud.common.debug;

import android.content.pm.ApplicationInfo;

import com.cmcm.cloud.common.registry.ContextHolder;

public class DebugChecker {

    public static boolean isDebuggable() {
        try {
            return (ContextHolder.getContext().getApplicationInfo().flags
                    & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
