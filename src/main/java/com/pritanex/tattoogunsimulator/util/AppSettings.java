/*
 * Writes the camera-failure flag to its own private preferences file, separate from CameraPrefs.
 * The write is applied asynchronously.
 */
package com.pritanex.tattoogunsimulator.util;

import android.content.Context;

/**
 * Saved app flags.
 */
public class AppSettings {

    public static void setCameraFailed(Context context, boolean failed) {
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("camera_failed", failed).apply();
    }
}
