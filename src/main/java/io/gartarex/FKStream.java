/*
 * Holds a stream's id, ingest and playback URLs, state and timing. One constructor builds a full
 * stream from StreamData and sets its timeout to the current time plus timeoutMillis. The other
 * builds an id-only placeholder in WAITING whose URLs and dates stay null. fetchInBackground runs
 * a FetchStreamTask on this instance and forwards its error, or null, to the caller's callback.
 * update() applies fetched StreamInfo.
 */
package io.gartarex;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;
import java.util.HashMap;

/**
 * Represents a live or VOD video stream.
 */
public class FKStream {

    static final HashMap<String, FKStream> streams = new HashMap<>();

    private String id;
    private String playbackUrl;
    private String ingestUrl;

    @Nullable
    private Date updatedAt;

    @Nullable
    private Date timeout;

    private State state;

    FKStream(StreamData data) {
        this.id = data.id;
        this.state = State.WAITING;
        this.playbackUrl = data.playbackUrl;
        this.ingestUrl = data.ingestUrl;
        // e.g. a timeoutMillis of 60000 yields a deadline one minute after construction.
        this.timeout = new Date(new Date().getTime() + data.timeoutMillis);
    }

    private FKStream(String id) {
        this.id = id;
        this.state = State.WAITING;
    }

    @Keep
    public static FKStream newEmptyInstance(String id) {
        return new FKStream(id);
    }

    @NonNull
    String getPlaybackUrl() {
        return this.playbackUrl;
    }

    /**
     * Replaces state and both URLs and stamps updatedAt with the current time. The playback URL
     * comes from cdnEndpoint. The timeout is left unchanged.
     */
    void update(StreamInfo streamInfo) {
        this.state = State.fromValue(streamInfo.state);
        this.updatedAt = new Date();
        this.ingestUrl = streamInfo.ingestUrl;
        this.playbackUrl = streamInfo.cdnEndpoint;
    }

    @Keep
    public void fetchInBackground(final FetchCallback callback) {
        // The task receives this instance, so the caller sees fetched values on the same object it
        // already holds.
        FetchStreamTask task = new FetchStreamTask(this, new FetchStreamTask.Callback() {
            @Override
            public void onResult(FKError error) {
                callback.done(error);
            }
        });
        task.execute();
    }

    @Keep
    @NonNull
    public String getId() {
        return id;
    }

    @Keep
    @NonNull
    public String getIngestUrl() {
        return this.ingestUrl;
    }

    @Keep
    @NonNull
    public State getState() {
        return state;
    }

    @Keep
    @Nullable
    public Date getTimeout() {
        return timeout;
    }

    @Keep
    @Nullable
    public Date getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public String toString() {
        return super.toString() + "{"
                + "id: " + id + ""
                + ", state: " + state + ""
                + ", ingestUrl: " + ingestUrl + ""
                + ", updatedAt:" + updatedAt
                + "}";
    }

    public interface FetchCallback {
        @Keep
        void done(@Nullable FKError error);
    }

    public enum State {

        @Keep
        LIVE,

        @Keep
        VOD,

        @Keep
        WAITING,

        @Keep
        TIMEOUT;

        /**
         * Matches exact lowercase strings, and any other value, e.g. "LIVE" or "ended", maps to
         * TIMEOUT. A null value throws NullPointerException from the String switch.
         */
        static State fromValue(String value) {
            switch (value) {
                case "live":
                    return LIVE;
                case "vod":
                    return VOD;
                case "waiting":
                    return WAITING;
                default:
                    return TIMEOUT;
            }
        }

    }
}
