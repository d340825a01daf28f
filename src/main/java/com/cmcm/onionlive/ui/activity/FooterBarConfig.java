package com.cmcm.onionlive.ui.activity;

/**
 * Footer configuration returned by getBottomConfig. Any non-null instance makes attachInteraction
 * lay out a footer. All counts start at 0.
 */
public class FooterBarConfig {
	public FooterBarConfig() {
		homeRes = 0;
		liveRes= 0;
		thirdCount = 0;
	}
	
	public int homeRes;
	public int liveRes;
	public int thirdCount;
}
