/*
 * Decodes a downsampled bitmap from an image file through a ParcelFileDescriptor.
 * loadThumbnailFile opens the file and reads its bounds unless the options already hold a size. It
 * then hands off to decodeThumbnail, which picks a power-of-two or multiple-of-eight sample size
 * and retries on out-of-memory. decodeFile falls back to decoding by path when the descriptor
 * decode yields nothing. The options object carries state between the steps: outWidth and
 * outHeight from the bounds pass drive the sample size, and mCancel stops work between stages.
 */
package com.cmcm.onionlive.ui.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ThumbnailDecoder {
    public static Bitmap.Config defaultConfig = Bitmap.Config.ARGB_8888;


    /**
     * Sizes by the short edge and gives the decoder a 16384-byte scratch buffer.
     */
    public static Bitmap loadThumbnail(String path, int thumbnailSize) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = defaultConfig;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];
        return loadThumbnailFile(path, true, thumbnailSize, options);
    }

    public static Bitmap loadThumbnailFile(String path, boolean useShortEdge, int targetSize, BitmapFactory.Options options) {
        Bitmap thumb = null;

        File file = new File(path);
        if (file.exists()) {
            ParcelFileDescriptor fd = null;
            try {
                fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (FileNotFoundException e) {
                CmLog.logDebug(CmLogFeature.alone, "loadThumbnail error:" + CmLog.describeThrowable(e));
            }
            if (fd != null) {
                // A size already set by the caller skips the bounds pass; a cancel set before this
                // point stops both passes and yields null.
                if ((options.outWidth <= 0 || options.outHeight <= 0) && !options.mCancel) {
                    readBitmapSize(fd, file, options);
                }

                if (options.outWidth > 0 && options.outHeight > 0 && !options.mCancel) {
                    thumb = decodeThumbnail(fd, file, useShortEdge, targetSize, options);
                }

                // The descriptor is closed here whether or not decoding succeeded.
                try {
                    fd.close();
                } catch (IOException e) {
                    CmLog.logDebug(CmLogFeature.alone, "loadThumbnail error:" + CmLog.describeThrowable(e));
                }
            }
        }

        return thumb;
    }

    public static boolean readBitmapSize(ParcelFileDescriptor fd, File file, BitmapFactory.Options options) {
        boolean result = true;
        try {
            // The flag is cleared again on both paths so a later decode with these options
            // produces pixels, not just bounds.
            options.inJustDecodeBounds = true;
            decodeFile(fd, file, options);
            options.inJustDecodeBounds = false;

            if (options.outWidth <= 0 || options.outHeight <= 0) {
                result = false;
            }
        } catch (Throwable e) {
            result = false;
            CmLog.logDebug(CmLogFeature.alone, "getBitmapSize: " + e);
            options.inJustDecodeBounds = false;
            // Negative sizes make the caller's positive-size check fail.
            options.outHeight = -1;
            options.outWidth = -1;
        }

        return result;
    }

    public static Bitmap decodeThumbnail(ParcelFileDescriptor fd, File file,
                                         boolean useShortEdge, int targetSize, BitmapFactory.Options options) {
        int fileWidth = options.outWidth;
        int fileHeight = options.outHeight;

        float ratio = (float) options.outWidth / (float) options.outHeight;
        // Near-square images, with a ratio strictly between 0.5 and 2, are sized by edge length;
        // longer strips are sized by pixel count instead.
        if (ratio > 0.5f && ratio < 2.0f) {
            options.inSampleSize = computeSampleSizeFromDimens(options.outWidth, options.outHeight,
                    useShortEdge, targetSize);
        } else {
            int pixel = options.outWidth * options.outHeight;
            // Example: 4000x1000 by the short edge with target 300 gives 3*(300*300*4/3) = 360000
            // target pixels, and computeInSampleSize(4000000, 360000) returns 4.
            int targetPixel = 3 * (useShortEdge ? (targetSize * targetSize * 4 / 3) : (targetSize * targetSize * 3 / 4));
            options.inSampleSize = computeInSampleSize(pixel, targetPixel);
        }

        Bitmap bitmap = null;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = defaultConfig;

        // On out-of-memory, retry with a smaller config, then with a larger sample size
        while (!options.mCancel) {
            try {
                bitmap = decodeFile(fd, file, options);
            } catch (OutOfMemoryError e) {
                // With the default ARGB_8888, the first out-of-memory switches to RGB_565 to halve
                // per-pixel memory. Later ones halve targetSize and double the sample size while
                // targetSize is at least 1920, restoring defaultConfig each time; otherwise the
                // loop ends with null.
                if (options.inPreferredConfig == Bitmap.Config.ARGB_8888) {
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    continue;
                } else if (targetSize >= 1920) {
                    targetSize /= 2;
                    options.inSampleSize *= 2;
                    options.inPreferredConfig = defaultConfig;
                    continue;
                } else {
                    CmLog.logDebug(CmLogFeature.alone, "decodeBitmapFile error:" + CmLog.describeThrowable(e));
                }
            } catch (Throwable e) {
                CmLog.logDebug(CmLogFeature.alone, "load thumbnail: " + file.getPath() +
                        ", " + fileWidth + "x" + fileHeight + "/" + options.inSampleSize + ", " + e);
            }
            break;
        }
        return bitmap;
    }

    /**
     * Doubles up to 8, then steps by 8, until fileSize divided by the square of the sample is at
     * most targetSize; for example, 12000000 against 750000 goes to 2, then 4, since 12000000/16 =
     * 750000.
     */
    public static int computeInSampleSize(int fileSize, int targetSize) {
        int sampleSize = 1;
        int sampledSize = fileSize;
        while (sampledSize > targetSize) {
            if (sampleSize < 8) {
                sampleSize *= 2;
            } else {
                sampleSize += 8;
            }
            sampledSize = fileSize / (sampleSize * sampleSize);
        }

        return sampleSize;
    }

    public static int computeSampleSizeFromDimens(int width, int height,
                                                  boolean useShortEdge, int targetSize) {
        int initialSize = useShortEdge ? Math.min(width, height) : Math.max(width,
                height);
        // Example: 4000x3000 by the short edge at target 500 gives 6, which rounds down to 4; a
        // quotient of 12 rounds down to 8, and anything at or below 1 becomes 1.
        int result = initialSize / targetSize;

        if (result <= 1) {
            result = 1;
        } else if (result <= 8) {
            result = Integer.highestOneBit(result);
        } else {
            result = 8 * (result / 8);
        }

        return result;
    }

    public static Bitmap decodeFile(ParcelFileDescriptor fd, File file,
                                    BitmapFactory.Options options) throws Throwable{
        boolean useDecodeFile = false;

        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);

        // In a bounds pass the !inJustDecodeBounds checks fail, so no fallback runs, and file may
        // be null because isFile is never reached.
        if (bitmap == null && !options.inJustDecodeBounds && !options.mCancel) {
            useDecodeFile = true;
            CmLog.logDebug(CmLogFeature.alone, "decode fd error!");
        }

        // Fall back to decoding by path when the descriptor decode failed
        if (bitmap == null && !options.inJustDecodeBounds
                && useDecodeFile && file.isFile()) {
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        }

        return bitmap;
    }


}
