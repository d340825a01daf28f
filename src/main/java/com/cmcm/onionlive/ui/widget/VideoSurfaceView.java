/*
 * A SurfaceView that sizes itself to the stored video aspect ratio, scaled to cover the measured
 * space. One side may therefore exceed the size the parent offers. setVideoDimension only stores
 * the values, so the new size takes effect at the next measure pass.
 */
package com.cmcm.onionlive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

public class VideoSurfaceView extends SurfaceView {
	private int videoWidth;
	private int videoHeight;
	private int measuredWidth;
	private int measuredHeight;

	public VideoSurfaceView(Context context) {
		super(context);
	}

	public VideoSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		computeMeasuredSize(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	public void setVideoDimension(int videoWidth, int videoHeight) {
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
	}

	private void computeMeasuredSize(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a video size, getDefaultSize uses 0 as the desired size and lets the spec mode
		// decide.
		measuredWidth = getDefaultSize(videoWidth, widthMeasureSpec);
		measuredHeight = getDefaultSize(videoHeight, heightMeasureSpec);
		if (videoWidth > 0 && videoHeight > 0) {
			int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
			// A zero height spec gives an infinite ratio, so the else branch is taken and width
			// follows the spec.
			float specAspectRatio = (float) widthSpecSize / (float) heightSpecSize;
			float displayAspectRatio = (float) videoWidth / (float) videoHeight;
			// Spec 1080x1920 (ratio 0.5625) with video 1280x720 (ratio 1.78) is wider. It measures
			// 3413x1920, taking the full height and overflowing the width.
			boolean shouldBeWider = displayAspectRatio > specAspectRatio;
            //centerCrop
			if (shouldBeWider) {
				measuredWidth = (int) (heightSpecSize * displayAspectRatio);
				measuredHeight = heightSpecSize;
			} else {
				measuredWidth = widthSpecSize;
				measuredHeight = (int) (widthSpecSize / displayAspectRatio);
			}
		}
	}
}
