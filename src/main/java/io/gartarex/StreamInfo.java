/*
 * Turns JSON text into an object that is the parsed JSON and also holds four required string
 * fields, read once when it is built; the private constructor makes parse the only way to create
 * one.
 */
package io.gartarex;

import org.json.JSONException;
import org.json.JSONObject;

class StreamInfo extends JSONObject {

    public final String state;
    public final String streamId;
    public final String cdnEndpoint;
    public final String ingestUrl;

    private StreamInfo(String json) throws JSONException {
        super(json);
        state = getString("state");
        streamId = getString("streamId");
        cdnEndpoint = getString("cdnEndpoint");
        ingestUrl = getString("ingestUrl");
    }

    public static StreamInfo parse(String json) {
        try {
            return new StreamInfo(json);
        } catch (JSONException e) {
            JsonUtils.logJsonException(e);
            // Null means the JSON was malformed or a field read failed, so callers must check for
            // it.
            return null;
        }
    }
}
