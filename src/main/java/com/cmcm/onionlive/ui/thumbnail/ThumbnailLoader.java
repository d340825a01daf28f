/*
 * Decodes a thumbnail from an already opened UriFileDescriptor using pooled options. It runs a
 * bounds pass through the descriptor, then calls ThumbnailDecoder.decodeThumbnail when the bounds
 * are valid. Below Froyo, a static block looks up a video-thumbnail helper by reflection and logs
 * any failure.
 */
package com.cmcm.onionlive.ui.thumbnail;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;

import java.io.File;
import java.lang.reflect.Method;

public class ThumbnailLoader {
    private static Method createThumbMethod;
    private static Object thumbUtilInstance;

    public static boolean thumbnailUtilAvailable = false;
    public static int targetWidth = 0;
    public static int targetHeight = 0;
    public static int thumbFlags = 0;

    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            try {
                Class<?> thumbUtil = Class.forName("android.media.ThumbnailUtil");
                thumbUtilInstance = thumbUtil.newInstance();
                createThumbMethod = thumbUtil.getMethod("createVideoThumbnail", String.class);
            } catch (Throwable e) {
                CmLog.logDebug(CmLogFeature.alone, CmLog.describeThrowable(e));
            }
        }
    }

    public static Bitmap loadThumbnail(UriFileDescriptor ufd, boolean useShortEdge, int targetSize) {
        Bitmap thumb = null;

        ParcelFileDescriptor fd = null;
        try {
            // A closed descriptor makes getDescriptor throw; that is swallowed and the method
            // returns null. The descriptor is left open for ufd to close.
            fd = ufd.getDescriptor();
        } catch (Exception ignored) {
        }
        if (fd != null) {
            PooledDecodeOptions options = PooledDecodeOptions.obtain();

            options.reset();
            do {
                if (ThumbnailDecoder.readBitmapSize(fd, null, options)) {
                    // The URI path is only used if decoding through the descriptor returns null.
                    thumb = ThumbnailDecoder.decodeThumbnail(fd, new File(ufd.getPath()),
                            useShortEdge, targetSize, options);
                }
            } while (false);
        }

        return thumb;
    }


}
