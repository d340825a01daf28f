/*
 * Loads images scaled down to a requested long edge and saves bitmaps to files. The public decode
 * methods wrap a file path or a content Uri in a BitmapDecoder, and decodeBitmap calls it twice:
 * first for bounds only, then with a sample size from calculateInSampleSize. The sampled bitmap is
 * drawn onto a new bitmap through a scale matrix and a saturation filter, then copied through
 * createRotateMatrix. Failures come back as null or false.
 */
package com.cmcm.onionlive.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.cmcm.cloud.common.utils.FileNameUtils;
import com.cmcm.cloud.common.utils.IoUtils;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class BitmapUtil {

    public static Bitmap decodeBitmapFromPath(final String path, final int pixelWidth) {
        return decodeBitmapFromPath(path, pixelWidth, true);
    }

    public static Bitmap decodeBitmapFromPath(final String path, final int pixelWidth,
                                              final boolean use565) {
        // Width is the long edge of the result; keepAspectRatio true derives the short edge from
        // the image's proportions.
        return decodeBitmap(pixelWidth, 0, true,
                use565, new BitmapDecoder() {
            @Override
            public Bitmap decode(BitmapFactory.Options options) {
                return BitmapFactory.decodeFile(path, options);
            }
        });
    }

    public static Bitmap decodeBitmapFromUri(final Uri pathUri, final Activity activity) {
        return decodeBitmapFromUri(pathUri, activity, true);
    }

    public static Bitmap decodeBitmapFromUri(final Uri pathUri, final Activity activity,
                                             final boolean use565) {
        // Uses a fixed long edge of 800 pixels.
        return decodeBitmap(800, 0, true,
                use565, new BitmapDecoder() {
            @Override
            public Bitmap decode(BitmapFactory.Options options) {
                Bitmap result = null;
                ParcelFileDescriptor pfd = null;
                try {
                    // Any failure in opening or decoding is logged, and this pass returns null.
                    pfd = activity.getContentResolver().openFileDescriptor(pathUri, "r");
                    //noinspection ConstantConditions
                    result = BitmapFactory.decodeFileDescriptor(
                            pfd.getFileDescriptor(), null,
                            options);
                } catch (Throwable ex) {
                    if (ex != null)
                        CmLog.logWarn(CmLogFeature.alone, "BitmapUtil.decodeBitmapFromPathUri(Uri pathUri, Activity activity) Exception "
                                + ex.getMessage());
                } finally {
                    // Each pass opens its own descriptor, so each closes it.
                    IoUtils.closeQuietly(pfd);
                }
                return result;
            }
        });
    }

    /**
     * Returns false for null input or when opening, compressing or writing fails; exceptions are
     * swallowed, not thrown.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        OutputStream fOut = null;
        boolean result = false;
        try {
            fOut = new FileOutputStream(path);
            String ext = FileNameUtils.getExtension(path);
            Bitmap.CompressFormat format = null;
            // The extension match ignores case, so photo.JPG is saved as JPEG; any other
            // extension, or none, falls back to PNG.
            if (ext != null && (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg"))) {
                format = Bitmap.CompressFormat.JPEG;
            }
            // Quality 80 affects JPEG only; PNG is lossless and ignores it.
            result = bitmap.compress(format == null ? Bitmap.CompressFormat.PNG : format, 80, fOut);

        } catch (FileNotFoundException ex) {
        } catch (Throwable ex) {
        } finally {
            // The stream is closed even when compression throws; a failure to close is ignored and
            // leaves result unchanged.
            try {
                if (fOut != null)
                    fOut.close();
            } catch (Exception e) {

            }
        }

        return result;
    }

    /**
     * The same options object first collects the image size, then drives the sampled decode, after
     * which its out fields describe the sampled bitmap.
     */
    private static Bitmap decodeBitmap(float width, int rotate,
                                       boolean keepAspectRatio, boolean use565, BitmapDecoder decoder) {
        Bitmap b = null;
        float newWidth = width;
        float newHeight = width;
        try {
            // Decode initials options
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            b = decoder.decode(o);
            // Unknown dimensions or a non-positive width end the call with null before any pixels
            // are decoded.
            if (o.outHeight <= 0 || o.outWidth <= 0 || width <= 0) {
                return null;
            }

            // Example: width 800 on a 4000x3000 image keeps newWidth 800 and sets newHeight to
            // 800*3000/4000 = 600; a square image stays 800x800.
            if (keepAspectRatio) {
                if (o.outHeight > o.outWidth) {
                    newWidth = width * o.outWidth / o.outHeight;
                } else if (o.outWidth > o.outHeight) {
                    newHeight = width * o.outHeight / o.outWidth;
                }
            }

            o.inSampleSize = calculateInSampleSize(o.outWidth, o.outHeight,
                    newWidth, newHeight);
            o.inJustDecodeBounds = false;
            o.inPurgeable = true;
            o.inInputShareable = true;
            o.inTempStorage = new byte[16 * 1024]; // 16Kb

            // Decode bitmap with inSampleSize set
            b = decoder.decode(o);
            // A failed pixel decode returns null at once, leaving nothing for finally to recycle.
            if (b == null) {
                return b;
            }

            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            if (use565)
                config = Bitmap.Config.RGB_565;
            Bitmap target = Bitmap.createBitmap((int) newWidth,
                    (int) newHeight, config);

            // Ratios of the requested size to the size reported by the second decode.
            float scalex = newWidth / o.outWidth;
            float scaley = newHeight / o.outHeight;
            float x = newWidth / 2;
            float y = newHeight / 2;

            // Cover mode: the larger scale is used on both axes so the square target is filled.
            if (!keepAspectRatio) {
                // Use the larger of the two scales for both axes
                if (scalex > scaley) {
                    scaley = scalex;
                } else {
                    scalex = scaley;
                }

                x = scalex * o.outWidth / 2;
                y = scaley * o.outHeight / 2;
            }
            Matrix imageMatrix = new Matrix();
            imageMatrix.setScale(scalex, scaley, x, y);

            // A saturation of 1.3 raises color saturation by 30 percent, while 1 would leave
            // colors unchanged.
            ColorMatrix cm = new ColorMatrix();
            cm.reset();
            cm.setSaturation(1.3f);

            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));

            Canvas canvas = new Canvas(target);
            canvas.setMatrix(imageMatrix);
            // Centers the source on the pivot point before the canvas matrix scales it about that
            // point.
            float translateX = x - b.getWidth() / 2.0f;
            float translateY = y - b.getHeight() / 2.0f;
            if (!keepAspectRatio) {
                if (b.getWidth() > b.getHeight()) {
                    // In cover mode the longer side is shifted back by half the difference; a
                    // 1000x600 source moves a further 200 pixels left.
                    translateX -= ((b.getWidth() - b.getHeight()) / 2.0f);
                } else {
                    translateY -= ((b.getHeight() - b.getWidth()) / 2.0f);
                }
            }
            canvas.drawBitmap(b, translateX, translateY, paint);
            // Both public paths pass rotate 0, so this matrix is the identity; 90 or 270 would
            // swap the width and height of the copy.
            Matrix matrix = createRotateMatrix(rotate);
            return Bitmap.createBitmap(target, 0, 0, target.getWidth(), target.getHeight(),
                    matrix, true);
        } catch (Throwable ex) {
            // Any failure, including running out of memory, is logged at debug level and turned
            // into null.
            if (ex != null)
                CmLog.logDebug(CmLogFeature.alone, "BitmapUtil.decodeBitmapFromPath(String path, Activity activity) Exception "
                        + ex.getMessage());
            return null;
        } finally {
            // Only the sampled source b is recycled here, and System.gc only asks for a
            // collection.
            if (b != null && !b.isRecycled()) {
                b.recycle();
                b = null;
                System.gc();
            }
        }
    }

    /**
     * Takes the smaller of the rounded height and width ratios, then raises it until the sampled
     * pixel count is at most twice the target area; a zero target dimension returns 1.
     */
    private static int calculateInSampleSize(float imageWidth, float imageHeight,
                                             float targetWidth, float targetHeight) {
        int inSampleSize = 1;

        if (targetHeight != 0 && targetWidth != 0) {
            if (imageHeight > targetHeight || imageWidth > targetWidth) {

                // Calculate ratios of height and width to requested height and
                // width
                final int heightRatio = Math.round(imageHeight / targetHeight);
                final int widthRatio = Math.round(imageWidth / targetWidth);

                // Choose the smallest ratio as inSampleSize value, this will
                // guarantee
                // a final image with both dimensions larger than or equal to the
                // requested height and width.
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            }

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory. So we should be more
            // aggressive with sample down the image (=larger inSampleSize).
            final float totalPixels = imageWidth * imageHeight;

            // Anything more than 2x the requested pixels we'll sample down
            // further.
            float totalReqPixelsCap = targetWidth * targetHeight * 2;

            // Example: 4000x3000 to 800x600 gives 5 from both ratios, and 12,000,000/25 = 480,000
            // is within the 960,000 cap, so 5 stays.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Only 90, 180 and 270 add a rotation; any other value, 0 included, gives the identity matrix.
     */
    private static Matrix createRotateMatrix(int orientation) {
        Matrix matrix = new Matrix();

        switch (orientation) {
            case 90:
                matrix.postRotate(90);
                break;
            case 180:
                matrix.postRotate(180);
                break;
            case 270:
                matrix.postRotate(270);
                break;
            default:

        }
        return matrix;
    }
}
