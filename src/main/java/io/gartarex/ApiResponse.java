/*
 * request opens an HttpURLConnection to the streaming API, adds the key and secret headers when
 * they are set, writes an optional JSON payload and reads the whole reply body as UTF-8 text. The
 * private constructor then decides the error: an error object in the body wins, otherwise a
 * non-2xx status produces a generic one, and otherwise there is no error. A null getError is
 * therefore the only sign of success, and body holds the raw text either way.
 */
package io.gartarex;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One call to the streaming API, signed with the app's key and secret, and its answer. An answer
 * is an error when it carries {"error": {"message", "code"}} or its HTTP status is not 2xx.
 */
class ApiResponse {

    final String body;
    @Nullable
    private final ApiError error;

    private ApiResponse(int httpStatus, String body) {
        this.body = body;
        JSONObject json = null;
        try {
            // optJSONObject yields null when there is no error key or its value is not an object,
            // which leaves the decision to the status check.
            json = new JSONObject(body).optJSONObject("error");
        } catch (JSONException e) {
            // not a JSON object: only the HTTP status tells
        }
        if (json != null) {
            // Missing fields fall back to the HTTP status; for example, {"error":{}} on a 500
            // gives message "HTTP 500" and code 500. An error object counts as an error even on a
            // 2xx status.
            error = new ApiError(json.optString("message", "HTTP " + httpStatus), json.optInt("code", httpStatus));
        } else if (httpStatus / 100 != 2) {
            error = new ApiError("HTTP " + httpStatus, httpStatus);
        } else {
            error = null;
        }
    }

    /**
     * Blocking; call off the main thread. path starts with "/", payload null for a GET.
     */
    static ApiResponse request(String method, String path, @Nullable JSONObject payload) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(StreamConfig.apiUrl(path)).openConnection();
        try {
            // Allows 15 s to connect and 15 s between reads; a timeout reaches the caller as an
            // IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            // Each header is sent only when its value is set, so with neither set the request goes
            // out unsigned.
            if (Gartarex.getApiKey() != null) {
                connection.setRequestProperty("X-Api-Key", Gartarex.getApiKey());
            }
            if (Gartarex.getApiSecret() != null) {
                connection.setRequestProperty("X-Api-Secret", Gartarex.getApiSecret());
            }
            if (payload != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(payload.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            // Non-2xx replies are read from the error stream, which can be null; read turns that
            // case into an empty body.
            return new ApiResponse(status, read(status / 100 == 2 ? connection.getInputStream() : connection.getErrorStream()));
        } finally {
            // Runs on success and failure alike; by then the body has already been fully read.
            connection.disconnect();
        }
    }

    private static String read(@Nullable InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        try {
            int n;
            // Copies in 4096-byte chunks until the end of the stream; the finally block closes the
            // stream even if a read throws.
            while ((n = in.read(chunk)) != -1) {
                out.write(chunk, 0, n);
            }
        } finally {
            in.close();
        }
        // Decodes only once all bytes are in, so a multi-byte UTF-8 character split across two
        // chunks stays whole.
        return out.toString("UTF-8");
    }

    @Nullable
    ApiError getError() {
        return error;
    }

    static class ApiError {
        private final String message;
        private final int code;

        ApiError(String message, int code) {
            this.message = message;
            this.code = code;
        }

        String getMessage() {
            return message;
        }

        int getCode() {
            return code;
        }
    }
}
