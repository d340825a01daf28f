/*
 * Paired callbacks for a view being shown or hidden, each receiving that view.
 */
package com.cmcm.onionlive.ui.widget;

import android.view.View;

public interface ViewStateListener {
    void onViewShown(View v);

    void onViewHidden(View v);
}
