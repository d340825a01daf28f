/*
 * Screen size and dp conversions, read from the context's display metrics.
 */
package com.cmcm.onionlive.utils;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {
    /**
     * dp to whole pixels, rounded to the nearest.
     */
    public static int dpToPx(Context context, float dp) {
        // Example: 10 dp at density 2.75 is 27.5 px, rounded to 28.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * The current width in pixels, which follows the orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The system status bar height, 0 when the system does not say.
     */
    public static int getStatusBarHeight(Context context) {
        // The lookup is by name in the android package; an id of 0 means there is no such
        // resource.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
