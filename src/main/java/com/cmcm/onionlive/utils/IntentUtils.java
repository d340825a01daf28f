/*
 * Starts activities for intents: one guarded launch that reports failure as false, and two
 * launches for a result, one to pick a picture and one to take it.
 */
package com.cmcm.onionlive.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class IntentUtils {
    /**
     * Starts the activity, or returns false when no app can handle the intent.
     */
    public static boolean startActivitySafely(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        } catch (SecurityException e) {
            return false;
        }
    }

    public static boolean startActivityForAction(Activity activity, String action, String uri) {
        // The string is parsed into the intent's data without checks.
        return startActivitySafely(activity, new Intent(action, Uri.parse(uri)));
    }

    /**
     * Lets the user pick an image; the result comes back under requestCode.
     */
    public static void openImagePicker(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the camera to take a picture into output; the result comes back under requestCode.
     */
    public static void openCamera(Activity activity, int requestCode, Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full picture to output, so the result intent may
        // carry no image.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
    }
}
