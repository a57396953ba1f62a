package io.gartarex;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The account's plan from the streaming API: encoder resolutions and whether a watermark is drawn.
 */
class Plan extends JSONObject {

    /** True unless the plan says false. */
    final boolean watermark;
    final List<EncoderSettings> resolutions;

    private Plan(String json) throws JSONException {
        super(json);
        watermark = optBoolean("watermark", true);
        resolutions = JsonUtils.parseArray(getJSONArray("resolutions"), EncoderSettings::parse);
        if (resolutions.isEmpty()) {
            throw new JSONException("A plan needs at least one resolution");
        }
    }

    @Nullable
    static Plan fromJson(String json) {
        try {
            return new Plan(json);
        } catch (JSONException e) {
            JsonUtils.logJsonException(e);
            return null;
        }
    }
}
