// Stand-in for WebRTC's ContextUtils: holds the application context once the app initialises it.
package org.webrtc;

import android.content.Context;

public class ContextUtils {
    private static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
