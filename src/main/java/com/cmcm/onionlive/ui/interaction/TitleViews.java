/*
 * Holds a title and a subtitle TextView; it has no behaviour.
 */
package com.cmcm.onionlive.ui.interaction;

import android.widget.TextView;

public class TitleViews {
    public TextView titleView;
    public TextView subtitleView;

    public TitleViews() {
    }
}
