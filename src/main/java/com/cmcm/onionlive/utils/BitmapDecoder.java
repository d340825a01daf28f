/*
 * Decodes one bitmap using caller-supplied options; decodeBitmap calls it twice.
 */
package com.cmcm.onionlive.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/*package*/
interface BitmapDecoder {
    Bitmap decode(BitmapFactory.Options options);
}
