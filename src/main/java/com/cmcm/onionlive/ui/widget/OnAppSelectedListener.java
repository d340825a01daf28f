/*
 * Callback that receives a resolved app entry together with a command name string.
 */
package com.cmcm.onionlive.ui.widget;

import android.content.pm.ResolveInfo;

public interface OnAppSelectedListener {
    void onAppSelected(ResolveInfo app, String cmdName);
}
