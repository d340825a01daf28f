/*
 * Deletes a file if it exists and skips null or empty paths; a failed delete is silently ignored.
 */
package com.cmcm.onionlive.utils;

import android.text.TextUtils;

import java.io.File;

public class FileUtil {
    public static void deleteFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            deleteFile(new File(filePath));
        }
    }

    public static void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }
}
