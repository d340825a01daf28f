/*
 * Holds the gravity and x/y offsets read from a Toast at construction, so those defaults can be
 * reapplied later.
 */
package com.cmcm.onionlive.login.sdk.kbackup.util;

import android.widget.Toast;

class ToastPosition {
	public int gravity;
	public int xOffset;
	public int yOffset;

	public ToastPosition(Toast toast) {
		gravity = toast.getGravity();
		xOffset = toast.getXOffset();
		yOffset = toast.getYOffset();
	}
};
