/*
 * Plain mutable holder of three public drawable ids; the constructor sets the zeros that the field
 * defaults would already give.
 */
package com.cmcm.onionlive.ui.activity;

/**
 * Footer configuration returned by getBottomConfig. Any non-null instance makes attachInteraction
 * lay out a footer. Each field is a drawable id for that footer item; all start at 0.
 */
public class FooterBarConfig {
	public FooterBarConfig() {
		homeRes = 0;
		liveRes= 0;
		meRes = 0;
	}
	
	public int homeRes;
	public int liveRes;
	public int meRes;
}
