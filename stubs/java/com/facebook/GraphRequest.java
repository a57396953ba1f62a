// Stand-in for Facebook's GraphRequest: the "me" request answers from the token's entered data.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    /** Every field the code asks for (id, name, email, picture) is always answered. */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me;
            try {
                // The "id" here is the entered email, not a Facebook user id as the Graph API
                // returns.
                me = new JSONObject().put("id", token.email).put("name", token.name).put("email", token.email)
                        .put("picture", new JSONObject().put("data", new JSONObject().put("url", token.picture)));
            } catch (JSONException e) {
                me = null;
            }
            callback.onCompleted(me, new GraphResponse(me));
        });
    }
}
