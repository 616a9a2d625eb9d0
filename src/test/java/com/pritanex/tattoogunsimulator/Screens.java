/*
 * Lets UI tests press a control by its visible text. click resolves the string resource, walks the
 * activity's view tree depth-first from the decor view, and clicks the first TextView whose text
 * matches, failing the test if none does.
 */
package com.pritanex.tattoogunsimulator;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Clicks a screen's button by its word, as a user does. */
class Screens {

    static void click(Activity activity, int label) {
        View button = find(activity.getWindow().getDecorView(), activity.getString(label));
        if (button == null) {
            throw new AssertionError("no button " + activity.getString(label));
        }
        button.performClick();
    }

    private static View find(View view, String label) {
        // contentEquals compares characters only, so styled text still matches; Buttons match too,
        // because they extend TextView.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in index order, so when two controls share a label, the first
            // in layout order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
