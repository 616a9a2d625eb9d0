/*
 * Keeps the user's camera choices in one private preferences file. The front-camera flag defaults
 * to false, so the back camera is chosen until the user switches. Writes are applied
 * asynchronously, so a read straight after a set sees the new value in memory.
 */
package com.pritanex.tattoogunsimulator.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved camera choices: which camera was used last and whether the "Get Started" screen shows.
 */
public class CameraPrefs {

    private static final String PREFS = "camera_prefs";
    private static final String FRONT_CAMERA = "front_camera";
    private static final String SHOW_GET_STARTED = "show_get_started";

    /**
     * Every accessor goes through here, so all keys share the one file named by PREFS.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isFrontCamera(Context context) {
        return prefs(context).getBoolean(FRONT_CAMERA, false);
    }

    public static void setFrontCamera(Context context, boolean frontCamera) {
        prefs(context).edit().putBoolean(FRONT_CAMERA, frontCamera).apply();
    }

    public static void setShowGetStarted(Context context, boolean showGetStarted) {
        prefs(context).edit().putBoolean(SHOW_GET_STARTED, showGetStarted).apply();
    }
}
