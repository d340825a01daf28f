package com.cmcm.onionlive.ui.interaction;

import android.widget.TextView;

public class LiveOverViews {

	public TextView partOneView;
	public TextView partTwoView;
}
