/*
 * Validates login input (email format, password length, allowed name characters), writes a Bitmap
 * to a path, and resolves picked-content URIs to file system paths via DocumentPathUtils or
 * MediaStore queries.
 */
package com.cmcm.onionlive.login.sdk.kbackup.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cmcm.cloud.common.utils.FileUtils;
import com.cmcm.onionlive.utils.BitmapUtil;
import com.cmcm.onionlive.utils.DocumentPathUtils;

import java.io.File;

public class MediaUtils {
	public static boolean isNonEmptyEmail(String src) {
		return TextUtils.isEmpty(src) ? false : EmailValidator.isValidEmail(src);
	}
	
	public static boolean isPasswordLengthValid(String pwd) {
		// Accepts lengths 6 through 20 inclusive: "abcde" (5) fails, a 20-character password
		// passes, and null or empty fails.
		return !(TextUtils.isEmpty(pwd) || 
				pwd.length() < 6 || pwd.length() > 20);
	}
        
    public static File saveBitmapToFile(Bitmap bitmap,
            String file) {
        File f = new File(file);

        // An existing regular file at the path is deleted before writing; a directory there is
        // left alone.
        if (f.exists() && f.isFile()) {
            f.delete();
        }

        // Returns a fresh File only when BitmapUtil reports success, otherwise null.
        if (BitmapUtil.saveBitmap(bitmap, file)) {
            return new File(file);
        }
        
        return null;
    }
	
    public static String getFilePathFromUri(Context context, Uri uri, Intent data) {
        String filePath = "";
        ContentResolver cr = context.getContentResolver();
        // A non-null uri takes priority and is resolved by DocumentPathUtils; the intent's data is
        // used only when uri is null, and the result is "" when both are null.
        if (uri != null) {
            filePath = DocumentPathUtils.getFilePath(context, uri);
        } else if (data != null) {
            Uri dataUri = data.getData();
            if (dataUri != null && !TextUtils.isEmpty(dataUri.getPath())) {
                filePath = dataUri.getPath();
                // When the intent URI's path is not an existing file, the MediaStore DATA column
                // of its first row is used instead; any exception during the query leaves filePath
                // as the raw URI path.
                if (!FileUtils.exists(filePath)) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor c = null;
                    try {
                        c = cr.query(dataUri, filePathColumn, null,
                                null, null);
                        if (c != null) {
                            int columnIndex = c.getColumnIndexOrThrow(filePathColumn[0]);
                            c.moveToFirst();
                            filePath = c.getString(columnIndex);
                        }
                    } catch (Exception e) {
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }
            }
        }

        return filePath;
    }

    public static String getFilePathLegacy(Uri uri, Activity activity) {
        // Returns null on API 16 and above without querying.
        if (Build.VERSION.SDK_INT >= 16) {
            return null;
        }

        String path = null;
        if (uri != null) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            ContentResolver cr = activity.getContentResolver();
            Cursor cursor = null;
            try {
                cursor = cr.query(uri, filePathColumn, null, null, null);
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    path = cursor.getString(columnIndex);
                }
                // Assume this is a file instead of a media entry
                if (path == null) {
                    path = uri.getPath();
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return path;
    }

    /**
     * Returns true when a non-empty name contains a character outside the allowed set, for example
     * "a b" because of the space; null or empty input returns false.
     */
    public static boolean hasInvalidChars(CharSequence name) {
        boolean hasInvalid = false;
        try {
            if (!TextUtils.isEmpty(name)) {
                String regexStatement = "[0-9|a-z|A-Z|@|//.|//_|//-]+";
                String inputStr = name.toString();
                //只允许：数字、字母、@、.、_、-、|、/
                if (!inputStr.matches(regexStatement)) {
                    hasInvalid = true;
                }
            }
        } catch (Exception e) {
        }
        return hasInvalid;
    }
}
