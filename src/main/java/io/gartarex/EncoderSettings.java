/*
 * Turns JSON text into an object that is the parsed JSON and also holds four required integer
 * settings, read once when it is built; parse logs any failure and returns null.
 */
package io.gartarex;

import org.json.JSONException;
import org.json.JSONObject;

class EncoderSettings extends JSONObject {

    public final int height;
    public final int width;
    public final int videoBitrate;
    public final int audioBitrate;

    protected EncoderSettings(String json) throws JSONException {
        super(json);
        height = getInt("height");
        width = getInt("width");
        videoBitrate = getInt("videoBitrate");
        audioBitrate = getInt("audioBitrate");
    }

    public static EncoderSettings parse(String json) {
        try {
            return new EncoderSettings(json);
        } catch (JSONException e) {
            JsonUtils.logJsonException(e);
            // Null means the JSON was malformed or a key was missing or could not be read as an
            // int.
            return null;
        }
    }

}
