/*
 * Static holder for the private "gartarex_prefs" SharedPreferences; getPreferences() returns null
 * until init() runs.
 */
package io.gartarex;

import android.content.Context;
import android.content.SharedPreferences;

class PreferencesHolder {

    private static SharedPreferences preferences;

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static void init(Context context) {
        preferences = context.getSharedPreferences("gartarex_prefs", Context.MODE_PRIVATE);
    }
}
