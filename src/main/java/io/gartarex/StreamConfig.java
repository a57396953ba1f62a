package io.gartarex;

import android.content.Context;

import io.gartarex.sdk.BuildConfig;

/**
 * Where the streaming API is: the JVM system property server.url when set, else the SDK's own host.
 */
final class StreamConfig {

    private static String apiBaseUrl = BuildConfig.API_BASE_URL;

    private StreamConfig() {
    }

    static void init(Context context) {
        String url = System.getProperty("server.url");
        apiBaseUrl = url != null && !url.isEmpty() ? url : BuildConfig.API_BASE_URL;
    }

    static String apiUrl(String path) {
        String base = apiBaseUrl.endsWith("/") ? apiBaseUrl.substring(0, apiBaseUrl.length() - 1) : apiBaseUrl;
        return base + path;
    }
}
