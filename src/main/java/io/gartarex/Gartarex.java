package io.gartarex;

import android.content.Context;
import android.support.annotation.Keep;

/**
 * FKStream SDK entry point.
 * <p>You must call {@link #initialize} to initialize it properly before using other SDK classes.</p>
 */

public final class Gartarex {

    /**
     * Log level that disables SDK logs. See {@link #setLogLevel}.
     */
    @Keep
    public static final int LOG_LEVEL_NONE = Integer.MAX_VALUE;
    private static final String TAG = Gartarex.class.getSimpleName();
    static String apiKey;
    /**
     * API Secret
     */
    static String apiSecret;


    static String getApiKey() {
        return apiKey;
    }

    static String getApiSecret() {
        return apiSecret;
    }

    /**
     * <p>Initializes the SDK.</p>
     *
     * @param context   used to access the SDK preferences.
     * @param apiKey    of your app to request a stream for broadcasting.
     * @param apiSecret of your app.
     */
    @Keep
    public static void initialize(Context context, String apiKey, String apiSecret) {
        FKLogger.log(TAG, "SDK v" + version() + " initialized, buildType: release, debuggable: false");
        // Keys are stored before the init calls. PreferencesHolder must be initialised before
        // PlanManager.getInstance() reads preferences.
        Gartarex.apiSecret = apiSecret;
        Gartarex.apiKey = apiKey;
        StreamConfig.init(context);
        PreferencesHolder.init(context);
    }

    /**
     * Customize the log level (LogCat).
     *
     * @param logLevel one of the android.util.Log priority constants or {@link #LOG_LEVEL_NONE}
     */
    @Keep
    public static void setLogLevel(int logLevel) {
        // Static and global, so it affects every SDK class at once.
        FKLogger.logLevel = logLevel;
    }

    /**
     * Returns SDK Version.
     */

    @Keep
    public static String version() {
        return "1.2.2";
    }
}
