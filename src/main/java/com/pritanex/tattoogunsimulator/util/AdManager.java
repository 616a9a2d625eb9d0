/*
 * Starts the third-party ad client with the application of the given screen. The stop call is kept
 * for symmetry.
 */
package com.pritanex.tattoogunsimulator.util;

import android.app.Activity;

/**
 * Starts the ad client for a screen.
 */
public class AdManager {

    public static void start(Activity activity) {
        com.dexati.adclient.AdManager.init(activity.getApplication());
    }

    public static void stop(Activity activity) {
        // The ad client has nothing to stop.
    }
}
