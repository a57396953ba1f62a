/*
 * Builds EncoderSettings from JSON and also requires a "name" string; fromJson logs and returns
 * null when parsing fails or the name is missing.
 */
package io.gartarex;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

class NamedJsonObject extends EncoderSettings {

    private final String name;

    private NamedJsonObject(String json) throws JSONException {
        super(json);
        name = this.getString("name");
    }

    @Nullable
    public static NamedJsonObject fromJson(JSONObject json) {
        try {
            return new NamedJsonObject(json.toString());
        } catch (JSONException e) {
            JsonUtils.logJsonException(e);
        }
        return null;
    }
}
