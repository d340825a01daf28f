/*
 * Bitmap decode options that can be reused: obtain pops an instance from a shared pool of four
 * under the pool's lock or builds a new one, and reset puts the request and result fields it lists
 * back to their defaults. It adds orientation, rotation, flip and crop fields beside the standard
 * options.
 */
package com.cmcm.onionlive.ui.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.reflect.Field;

public class PooledDecodeOptions extends BitmapFactory.Options {
    private static final ObjectPool<PooledDecodeOptions> pool = new ObjectPool<>(4);
    private static Field nativeAllocField;
    public static Bitmap.Config defaultConfig = Bitmap.Config.ARGB_8888;

    static {
        try {
            nativeAllocField = BitmapFactory.Options.class.getField("inNativeAlloc");
        } catch (Throwable e) {
        }
    }

    public int orientation;
    public int rotation;
    public boolean flipped;
    protected boolean cropped;

    public void reset() {
        mCancel = false;
        inDither = false;
        inJustDecodeBounds = false;
        inPreferredConfig = null;
        // A sample size of 1 decodes at full resolution.
        inSampleSize = 1;
        outWidth = 0;
        outHeight = 0;
        outMimeType = null;
        orientation = 0;
        rotation = 0;
        flipped = false;
        cropped = false;
    }

    @Override
    public String toString() {
        return "(" + outWidth + "x" + outHeight + "/" + inSampleSize + "x" + rotation + "°)" +
                ", type=" + outMimeType + ", cancel=" + mCancel;
    }

    public static PooledDecodeOptions obtain() {
        PooledDecodeOptions options;

        // Only the pop touches the shared pool, so only it is locked; once popped, the instance is
        // no longer shared.
        synchronized (pool) {
            options = pool.pop();
        }

        if (options != null) {
            options.reset();
        } else {
            options = new PooledDecodeOptions();
        }

        return options;
    }
}
