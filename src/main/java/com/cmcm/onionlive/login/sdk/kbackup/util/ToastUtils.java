/*
 * Shows short, long or centered messages through a single shared Toast created lazily from the
 * application instance, whose original position is recorded once at creation.
 */
package com.cmcm.onionlive.login.sdk.kbackup.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.app.OnionLiveApplication;

/**
 * 功能：吐司提示
 */
public class ToastUtils {

	/**
	 只初始化一次的共享吐司
	 *
	 */
	private static Toast toast;

	private static ToastPosition toastPosition;

	/**
	 * Synchronized so concurrent first calls create only one Toast; toastPosition is set in the
	 * same step, so the show methods must call this before reading it.
	 */
	@SuppressLint("ShowToast")
	public static synchronized Toast getToast() {
		if (toast == null) {
			toast = Toast.makeText(OnionLiveApplication.getInstance(), "", Toast.LENGTH_SHORT);
			toastPosition = new ToastPosition(toast);
		}
		return toast;
	}

	public static void showShortToast(Context context, String content) {
		Toast toast = getToast();
		// Reapplies the recorded default gravity and offsets, undoing any centering left by
		// showCenteredToast on the shared toast.
		toast.setGravity(toastPosition.gravity, toastPosition.xOffset, toastPosition.yOffset);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setText(content);
		toast.show();
	}

	public static void showLongToast(Context context, String content) {
		Toast toast = getToast();
		toast.setGravity(toastPosition.gravity, toastPosition.xOffset, toastPosition.yOffset);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setText(content);
		toast.show();
	}

	public static void showLongToast(Context context, int resID) {
		// The resource overloads resolve the string through the given context and then delegate to
		// the String versions.
		showLongToast(context, context.getString(resID));
	}

	public static void showShortToast(Context context, int resID) {
		showShortToast(context, context.getString(resID));
	}

	public static void showCenteredToast(Context context, int resID) {
		showCenteredToast(context, context.getString(resID));
	}

	public static void showCenteredToast(Context context, CharSequence content) {		
		Toast toast = getToast();
		// Centers the shared toast with a vertical offset from the main_toast_offset_y dimension;
		// this position persists until a short or long toast resets it.
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0,
				context.getResources().getDimensionPixelSize(
						R.dimen.main_toast_offset_y));
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setText(content);
		toast.show();
	}
}
