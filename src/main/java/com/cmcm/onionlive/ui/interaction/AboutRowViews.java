/*
 * Plain holder for one row's title and subtitle TextViews, with public fields.
 */
package com.cmcm.onionlive.ui.interaction;

import android.widget.TextView;

public class AboutRowViews {

	public TextView titleView;
	public TextView subtitleView;
}
