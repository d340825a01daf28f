/*
 * Main-thread Handler and drawable helpers shared across the app.
 */
package com.cmcm.onionlive.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

public class UiUtils {
    private static Handler mainHandler;

    /**
     * One shared Handler on the main looper.
     */
    public static synchronized Handler getMainHandler() {
        // Built lazily; the synchronized method keeps two threads from each creating one.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static Drawable getDrawableCompat(Context context, int resId) {
        // ContextCompat picks the right framework call for the platform version.
        return ContextCompat.getDrawable(context, resId);
    }
}
