package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;

/**
 * Stand-in for the ad client's AdManager, an ad service that is not rebuilt here. It never has an
 * exit ad or an interstitial available, so the callers always take their no-ad path.
 */
public class AdManager {

    public static void init(Application application) {
    }

    public static boolean isExitAdAvailable(Application application) {
        return false;
    }

    public static void showExitAd(Activity activity) {
    }

    public static boolean isInterstitialAvailable(Application application) {
        return false;
    }

    public static void showInterstitial() {
    }
}
