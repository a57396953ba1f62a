/*
 * Reads the signed-in user's values from the private user_data preferences file; each getter falls
 * back to false or an empty string when its key was never written. A second file, user_qbid, is
 * opened separately.
 */
package com.beltavia.Extra;

import android.content.Context;
import android.content.SharedPreferences;

public class Utility {

    public static SharedPreferences userSharedPreference(Context context) {
        return context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
    }

    public static SharedPreferences userQbidSharedPreference(Context context) {
        return context.getSharedPreferences("user_qbid", Context.MODE_PRIVATE);
    }

    /**
     * Keys are looked up by exact name, so whatever writes them must use isLogin, id, name, email,
     * b_casting and notification spelled as here.
     */
    public static boolean isLogin(Context context) {
        return userSharedPreference(context).getBoolean("isLogin", false);
    }

    public static String getLoginId(Context context) {
        return userSharedPreference(context).getString("id", "");
    }

    public static String getLoginname(Context context) {
        return userSharedPreference(context).getString("name", "");
    }

    public static String getLoginEmail(Context context) {
        return userSharedPreference(context).getString("email", "");
    }

    public static String getBroadcast(Context context) {
        return userSharedPreference(context).getString("b_casting", "");
    }

    public static String getNotification(Context context) {
        return userSharedPreference(context).getString("notification", "");
    }
}
