package io.gartarex;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * Use this class to link your own live stream platform of choice to Gartarex.
 *
 */

public class FKOutput {

    /**
     * Request payload for this destination, built by the factory methods and read within the
     * package.
     */
    final JSONObject json;

    public enum Name {

        @Keep
        FACEBOOK("facebook"),
        @Keep
        YOUTUBE("youtube");

        /**
         * Lowercase platform identifier used as the string form of each destination.
         */
        final String value;
        Name(String value) {
            this.value = value;
        }
    }

    @Keep
    public final Name name;

    /**
     * Creates a new Output object using the specified params
     *
     * @param accessToken The Access Token to be used. It must be valid and cannot be null.
     * @param otherParameters Platform-specific parameters. Can be null.
     * @return a FKOutput instance.
     */
    @Keep
    public static FKOutput facebook(@NonNull String accessToken,
                                    @Nullable JSONObject otherParameters) {

        // Payload keys are "accessToken" and "parameters", and YouTube also adds "title".
        JSONObject json = new JSONObject();

        JsonUtils.putJson(json, "accessToken", accessToken);
        JsonUtils.putJson(json, "parameters", otherParameters);

        return new FKOutput(Name.FACEBOOK, json);
    }

    /**
     * Creates a new Output object using the specified params
     *
     * @param accessToken The Access Token to be used. It must be valid and cannot be null.
     * @param title The title of the broadcast. Cannot be null.
     * @param otherParameters Platform-specific parameters. Can be null.
     * @return a FKOutput instance.
     */
    @Keep
    public static FKOutput youtube(@NonNull String accessToken,
                                   @NonNull String title,
                                   @Nullable JSONObject otherParameters) {

        JSONObject json = new JSONObject();

        JsonUtils.putJson(json, "accessToken", accessToken);
        JsonUtils.putJson(json, "title", title);
        JsonUtils.putJson(json, "parameters", otherParameters);

        return new FKOutput(Name.YOUTUBE, json);
    }

    private FKOutput(Name name, JSONObject json) {
        this.json = json;
        this.name = name;
    }

    /**
     * Stays null until the package calls setResponse, so getResponse can return null.
     */
    private JSONObject response;

    void setResponse(JSONObject response) {
        this.response = response;
    }

    /**
     * @return The response from the destination platform, containing information
     * on the new streaming event.
     */
    @Keep
    public JSONObject getResponse() {
        return response;
    }
}
