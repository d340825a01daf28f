/*
 * Finds the external storage root at class load and builds paths beneath it, including the app's
 * folder under Android/data.
 */
package com.cmcm.onionlive.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtil {

    public static final File externalStorageDir = Environment
            .getExternalStorageDirectory().getAbsoluteFile();
    public static final String externalStoragePath = externalStorageDir.getPath();

    /**
     * Construct file by path. For each argument, construct a {@link File} by path.
     */
    public static File buildFile(File base, String... nodes) {
        // A null base starts from the first node, and later null nodes are skipped, so /sdcard,
        // Android, null, data gives /sdcard/Android/data.
        File ret = base;
        for (String n : nodes) {
            if (ret == null) {
                ret = new File(n);
            } else if (n != null) {
                ret = new File(ret, n);
            }
        }
        return ret;
    }

    public static File getAppDataDir(Context context) {
        File folder = buildFile(externalStorageDir, "Android", "data", context.getPackageName());
        if (!folder.exists()) {
            // A failed mkdirs is not reported; the folder is returned even if it does not exist.
            folder.mkdirs();
        }
        return folder;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
