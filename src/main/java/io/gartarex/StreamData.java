package io.gartarex;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stream granted by the API: id, URLs, the time left to start it and, under "outputs", one
 * response per output name.
 */
class StreamData extends JSONObject {

    final String id;
    final String playbackUrl;
    final String ingestUrl;
    final long timeoutMillis;

    private StreamData(String json) throws JSONException {
        super(json);
        id = getString("id");
        playbackUrl = getString("playbackUrl");
        ingestUrl = getString("ingestUrl");
        timeoutMillis = getLong("timeoutMillis");
    }

    @Nullable
    static StreamData parse(String json) {
        try {
            return new StreamData(json);
        } catch (JSONException e) {
            JsonUtils.logJsonException(e);
            return null;
        }
    }
}
