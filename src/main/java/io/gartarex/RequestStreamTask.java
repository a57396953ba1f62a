/*
 * Runs a stream request off the main thread: refreshes the plan when stale, POSTs the broadcast id
 * and outputs, parses the grant and hands each output its part of the reply. Results go into the
 * stream and error fields, which onPostExecute passes to the callback on the main thread.
 */
package io.gartarex;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Refreshes the plan when it has expired, then POSTs /streams and reports the granted stream (or
 * the error) on the main thread.
 */
class RequestStreamTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = RequestStreamTask.class.getSimpleName();
    private static final String PREFIX = "Request stream";

    @Nullable
    private final String broadcastId;
    @Nullable
    private final List<FKOutput> outputs;
    private final FKStreamer.RequestStreamCallback callback;
    /**
     * Every path through doInBackground sets exactly one of stream and error.
     */
    private FKStream stream;
    private FKError error;

    RequestStreamTask(@Nullable String broadcastId, @Nullable List<FKOutput> outputs, FKStreamer.RequestStreamCallback callback) {
        this.broadcastId = broadcastId;
        this.outputs = outputs;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // An IOException while fetching the plan aborts the whole request with a
            // request-failure error.
            updatePlan();
            ApiResponse response = ApiResponse.request("POST", "/streams", requestBody());
            if (response.getError() != null) {
                error = FKError.fromApiError(response);
                return null;
            }
            StreamData data = StreamData.parse(response.body);
            if (data == null) {
                error = FKError.fromUnexpectedResponse(PREFIX, response.body);
                return null;
            }
            JSONObject responses = data.optJSONObject("outputs");
            if (outputs != null && responses != null) {
                for (FKOutput output : outputs) {
                    // optJSONObject gives null when the reply has no entry for this output's name.
                    output.setResponse(responses.optJSONObject(output.name.value));
                }
            }
            stream = new FKStream(data);
        } catch (IOException e) {
            // An IOException from the POST becomes a request-failure error with the same prefix.
            error = FKError.fromRequestFailure(PREFIX, e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.done(stream, error);
    }

    /**
     * A plan that cannot be fetched leaves the cached one (or the default, with watermark) in place.
     */
    private void updatePlan() throws IOException {
        PlanManager plans = PlanManager.getInstance();
        // A plan that is still fresh skips the extra GET.
        if (!plans.isPlanExpired()) {
            return;
        }
        ApiResponse response = ApiResponse.request("GET", "/plan", null);
        // An error response and an unparsable body are treated alike: the cached plan stays and a
        // warning is logged.
        Plan plan = response.getError() == null ? Plan.fromJson(response.body) : null;
        if (plan != null) {
            plans.savePlan(plan);
        } else {
            FKLogger.warn(TAG, "Plan not updated. Response: " + response.body);
        }
    }

    /**
     * Builds {"broadcastId": ..., "outputs": [{"name": ..., then each key of the output's json}]},
     * leaving out outputs when the list is null.
     */
    private JSONObject requestBody() {
        JSONObject body = new JSONObject();
        JsonUtils.putJson(body, "broadcastId", broadcastId);
        if (outputs != null) {
            JSONArray list = new JSONArray();
            for (FKOutput output : outputs) {
                JSONObject item = new JSONObject();
                JsonUtils.putJson(item, "name", output.name.value);
                for (Iterator<String> keys = output.json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    JsonUtils.putJson(item, key, output.json.opt(key));
                }
                list.put(item);
            }
            JsonUtils.putJson(body, "outputs", list);
        }
        return body;
    }
}
