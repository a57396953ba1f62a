/*
 * Returns the display height in pixels, taken from the context's resources.
 */
package com.beltavia.Extra;

import android.content.Context;

public class Utils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
