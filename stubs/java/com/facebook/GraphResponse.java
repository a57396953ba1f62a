// Stand-in for Facebook's GraphResponse: the answer of a stand-in Graph request.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "{Response: " + object + "}";
    }
}
