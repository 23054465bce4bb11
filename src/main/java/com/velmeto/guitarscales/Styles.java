/*
 * Wraps a few Android calls for spinners, resources and text styles. findSpinnerPosition compares
 * each item's toString with the value, which for Tone items is the name the spinner shows.
 */
package com.velmeto.guitarscales;

import android.content.Context;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.TextView;

public class Styles {
    public static void setSpinnerSelection(Spinner spinner, int position) {
        spinner.setSelection(position);
    }

    /**
     * The position of the item that shows the value, 0 when none does.
     */
    public static int findSpinnerPosition(Spinner spinner, String value) {
        Adapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The first matching item wins when two show the same text.
            if (adapter.getItem(i).toString().equals(value)) {
                return i;
            }
        }
        // An unknown value selects the first item instead of failing.
        return 0;
    }

    public static String[] getStringArray(Context context, int arrayId) {
        return context.getResources().getStringArray(arrayId);
    }

    public static int getColor(Context context, int colorId) {
        // Context.getColor needs API level 23 or higher.
        return context.getColor(colorId);
    }

    public static void applyStyle(Context context, TextView textView, int styleId) {
        textView.setTextAppearance(context, styleId);
    }
}
