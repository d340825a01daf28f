/*
 * Plain public fields, all 0 or null until a caller sets them; the class has no logic of its own.
 */
package com.cmcm.onionlive.ui.activity;

/**
 * Title bar configuration returned by getTitleConfig and applied by BaseActivity.setTitleStyle.
 * Resource ids; 0 hides or leaves out that part of the bar.
 */
public class TitleBarConfig {
    public int titleBg;
    public int backIvBg;
    public int backIvImage;
    public int label;
    public int rightTv2Text;
    public int centerTitleRes;
    /** Used when centerTitleRes is 0. */
    public String centerTitle;
    public int rightIvImage;
    public int rightTvText;
}
