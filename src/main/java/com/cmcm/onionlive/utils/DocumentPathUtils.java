/*
 * Maps a Uri to a file path by its scheme, querying the ContentResolver only for content uris.
 */
package com.cmcm.onionlive.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cmcm.cloud.common.utils.IoUtils;

public class DocumentPathUtils {
    /**
     * The file behind a uri: the path of a file uri, or the data column of a content uri. Null when
     * the uri names no file.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme, or none, yields null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Asks only for the DATA column and reads the first row; a missing cursor or an empty
            // result falls through to null.
            cursor = context.getContentResolver().query(uri,
                    new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // no data column: not a file
        } finally {
            // Runs on every path, including the early return of the first row's value.
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }
}
