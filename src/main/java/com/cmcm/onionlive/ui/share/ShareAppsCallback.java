/*
 * Receives the final app list; LoadShareAppsTask calls onResult from onPostExecute with the
 * filtered or raw list.
 */
package com.cmcm.onionlive.ui.share;

import android.content.pm.ResolveInfo;

import java.util.List;

public interface ShareAppsCallback {
    public void onResult(List<ResolveInfo> apps);
}
