package io.gartarex;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import io.gartarex.sdk.BuildConfig;

/**
 * Where the streaming API is: the JVM system property server.url when set (read per call), else the SDK's own host.
 */
final class StreamConfig {

    private static final String TAG = StreamConfig.class.getSimpleName();

    private StreamConfig() {
    }

    /** Nothing to prepare: the setting is read per call, so one set after the SDK's start counts too. */
    static void init(Context context) {
    }

    private static String server() {
        String url = System.getProperty("server.url");
        return url != null && !url.isEmpty() ? url : null;
    }

    static String apiUrl(String path) {
        String base = server() != null ? server() : BuildConfig.API_BASE_URL;
        base = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        return base + path;
    }

    /**
     * With server.url set, an ingest URL naming another host (FKStreamer's bandwidth test) goes to the ingest that
     * the server names at GET /ingest. Blocking: call off the main thread.
     */
    static String ingestUrl(String url) {
        if (server() == null || Uri.parse(url).getHost().equals(Uri.parse(server()).getHost())) {
            return url;
        }
        try {
            ApiResponse response = ApiResponse.request("GET", "/ingest", null);
            return new JSONObject(response.body).getString("url") + Uri.parse(url).getPath();
        } catch (IOException | JSONException e) {
            FKLogger.warn(TAG, "No local ingest: " + e);
            return url;
        }
    }
}
