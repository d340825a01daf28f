/*
 * Lists the activities that match an intent through the PackageManager, and never returns null.
 */
package com.cmcm.onionlive.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class IntentResolver {
    /**
     * The activities that can handle the intent; an empty list when the query fails.
     */
    public static List<ResolveInfo> queryActivities(Context context, Intent intent, int flags) {
        try {
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, flags);
            // Guards against a null list as well as a thrown failure, so callers can iterate the
            // result at once.
            return list != null ? list : new ArrayList<ResolveInfo>();
        } catch (Exception e) {
            return new ArrayList<ResolveInfo>();
        }
    }
}
