/*
 * Shows or hides the soft keyboard through InputMethodManager, either for a given view or for
 * whichever view has focus in an activity.
 */
package com.cmcm.onionlive.login.sdk.kbackup.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 功能：隐藏、显示软件盘
 */
public class KeyboardUtils {
	
	/**显示软件盘
	 */
	public static void showKeyboard(final Context context, final View view) {
		if (view != null) {
			// The request runs 100 ms later on the view's queue; inside it, focus is requested
			// before the forced show.
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.requestFocus();
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
					}
				}
			}, 100);
		}
	}
	
	/**隐藏软件盘
	 */
	public static boolean hideKeyboard(Activity activity) {
		if (activity != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm == null) {
				return false;
			}
			// False when the activity has no focused view; otherwise the result of the hide
			// request for that view's window.
			View currentFocus = activity.getCurrentFocus();
			return currentFocus != null
					&& imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),
							0);
		} else {
			return false;
		}
	}
	
	/**隐藏软件盘
	 */
	public static boolean hideKeyboardForView(Context context, View view) {
		if (context == null || view == null) {
			return false;
		}

		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return false;
		}

		// Uses the view's application window token, so the view itself need not hold focus.
		return imm.hideSoftInputFromWindow(view.getApplicationWindowToken(),
				0);
	}
	
}
