package com.dexati.adclient;

import android.app.Application;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad client's cross-promotion strip, an ad service that is not rebuilt here. It
 * puts the icon and label of the first count apps into the layout and fetches nothing.
 */
public class CrossPromotion {

    public static void showApps(Application application, LinearLayout layout, int count, String[] keys,
            String[] labels, String[] packages, Integer[] icons) {
        for (int i = 0; i < count && i < labels.length; i++) {
            LinearLayout app = new LinearLayout(application);
            app.setOrientation(LinearLayout.VERTICAL);
            ImageView icon = new ImageView(application);
            icon.setImageResource(icons[i]);
            app.addView(icon);
            TextView label = new TextView(application);
            label.setText(labels[i]);
            app.addView(label);
            layout.addView(app, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
