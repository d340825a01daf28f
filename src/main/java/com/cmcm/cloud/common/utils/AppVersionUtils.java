/*
 * Reads the app's version from the package manager and locates its storage folders. getBasePath
 * prefers the app's external files folder and falls back to internal files when there is none.
 * Version lookups never throw, because any package manager failure yields 0 or an empty name.
 */
package com.cmcm.cloud.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.cmcm.cloud.common.registry.ContextHolder;

import java.io.File;

/**
 * Version and storage facts of the running app. The methods without a Context use ContextHolder.
 */
public class AppVersionUtils {

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 stands in for an unknown version when the package info could not be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo(ContextHolder.getContext());
        return info == null ? "" : info.versionName;
    }

    public static boolean isExternalStorageAvailable() {
        // Only the mounted read-write state counts, so read-only or removed storage returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The app's own folder on external storage, or null while that storage is not available.
     */
    public static String getStoragePath() {
        File dir = ContextHolder.getContext().getExternalFilesDir(null);
        return dir == null ? null : dir.getAbsolutePath();
    }

    /**
     * The app's private files folder.
     */
    public static String getAppDataPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * The storage path, or the private files folder when there is no storage path.
     */
    public static String getBasePath() {
        String path = getStoragePath();
        return path != null ? path : getAppDataPath(ContextHolder.getContext());
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 requests only the basic package fields, which already include versionCode
            // and versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            // Any failure, including NameNotFoundException, becomes null, so the callers return
            // their defaults.
            return null;
        }
    }
}
