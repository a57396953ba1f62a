/*
 * Fetches a stream's current state off the main thread, then applies it and calls back on the main
 * thread. The callback gets null on success, otherwise the error.
 */
package io.gartarex;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * GETs /streams/{id} and, on the main thread, updates the stream before reporting the result.
 */
class FetchStreamTask extends AsyncTask<Void, Void, FKError> {

    interface Callback {
        void onResult(FKError error);
    }

    private final FKStream stream;
    private final Callback callback;
    /**
     * Set by doInBackground only when parsing succeeds, and read in onPostExecute.
     */
    private StreamInfo info;

    FetchStreamTask(FKStream stream, Callback callback) {
        this.stream = stream;
        this.callback = callback;
    }

    @Override
    protected FKError doInBackground(Void... params) {
        try {
            // The id is URL-encoded, so characters such as a slash stay within one path segment.
            ApiResponse response = ApiResponse.request("GET", "/streams/" + Uri.encode(stream.getId()), null);
            if (response.getError() != null) {
                return FKError.fromApiError(response);
            }
            info = StreamInfo.parse(response.body);
            return info == null ? FKError.fromUnexpectedResponse("Fetch stream", response.body) : null;
        } catch (IOException e) {
            return FKError.fromRequestFailure("Fetch stream", e);
        }
    }

    @Override
    protected void onPostExecute(FKError error) {
        if (error == null) {
            // Updated before the callback, so the callback already sees the new state.
            stream.update(info);
        }
        callback.onResult(error);
    }
}
