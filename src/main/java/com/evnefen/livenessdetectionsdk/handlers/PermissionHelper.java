package com.evnefen.livenessdetectionsdk.handlers;

import android.Manifest;
import android.app.Activity;

/**
 * Permission state shared by DetectionActivity's request and its result callback.
 */
public class PermissionHelper {

    public static Runnable onGranted;
    public static Activity activity;
    public static boolean granted = false;

    /**
     * The camera for the preview, and storage for the saved selfie.
     */
    public static String[] getPermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
