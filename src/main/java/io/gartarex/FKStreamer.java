package io.gartarex;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * Broadcaster for {@link FKStream}.
 * </p>
 * <p>
 * To broadcast a stream, you need to request a FKStream by calling {@link #requestStream(FKStreamer.RequestStreamCallback)}
 * and then perform the stream, calling {@link #startStreaming(FKStream, FKStreamer.StreamingCallback)}.
 * </p>
 * <pre>
 * {@code
 * FKStreamer streamer = fragment.getStreamer();
 * streamer.requestStream(new FKStreamer.RequestStreamCallback() {
 *     public void done(FKStream stream, FKError error) {
 *         if (error != null) {
 *             // Error obtaining stream.
 *         } else {
 *             // Stream was found, and stream authorized, starting...
 *             streamer.startStreaming(stream, new FKStreamer.StreamingCallback() {
 *                 public void onSteamWillStartUnless(FKStream stream, FKError error) {
 *                     // The following line shows how to end a stream.
 *                     // fragment.getStreamer().stopStreaming();
 *                 }
 *
 *                 public void onStreamingUpdateAvailable(boolean hasUpdate) {
 *                 }
 *
 *                 public void onStreamDidStop(FKStream stream, FKError error) {
 *                 }
 *             });
 *         }
 *     }
 * });
 * }
 * </pre>
 * <p class="note">Note: Methods of this class must be called from the Main/UI thread.
 * </p>
 */

public class FKStreamer {

    private static final String TAG = FKStreamer.class.getSimpleName();

    /**
     * StreamerHandler calls Handler(), so it binds to the looper of the thread that creates this
     * streamer. Timeouts and heartbeats run there.
     */
    private final StreamerHandler handler;
    @Nullable
    private FKStream stream;
    /**
     * Weak, so the streamer does not keep the fragment alive.
     */
    private WeakReference<CameraFragment> fragmentRef;
    /**
     * Non-null while a stream or a bandwidth test runs. stream is set only for a real stream.
     */
    private StreamingCallback callback;

    FKStreamer(CameraFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.handler = new StreamerHandler(this);
    }

    /**
     * Throws off the main thread, whatever the fragment's state. Returns false when the fragment
     * is gone, detached or its activity is finishing, and callers then do nothing.
     */
    private boolean checkActivityAndThread(String method) {
        boolean isValid = fragmentRef.get() != null
                && fragmentRef.get().isAdded()
                && fragmentRef.get().getActivity() != null
                && !fragmentRef.get().getActivity().isFinishing();
        boolean isMain = Looper.myLooper() == Looper.getMainLooper();
        if (!isMain) {
            throw new ManifestPermissionException("You must call method " + method + "() in UI thread");
        }
        return isValid;
    }

    @Nullable
    private FKError validateStreamRequest() {
        String message = null;
        if (this.stream != null) {
            message = "A stream with id " + stream.getId() + " is already in progress.";
        } else if (this.callback != null) {
            message = "A test stream is already in progress.";
        } else if (DeviceUtils.isEmulator() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            message = "Streaming is available from emulators with API 23 and >.";
        }
        if (message != null) {
            return FKError.fromMessage(message);
        }
        return null;
    }

    @Nullable
    StreamingCallback getCallback() {
        return callback;
    }

    /**
     * Timers are cancelled first, so neither fires after a stop, even when this returns early. If
     * the fragment or activity is gone, callback and stream are kept.
     */
    protected void stopInternal(@Nullable FKError exception) {
        handler.cancelStopTimeout();
        handler.cancelHeartbeat();
        CameraFragment fragment = fragmentRef.get();
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        if (callback == null) {
            FKLogger.logDetail(TAG, "Not actually streaming, nothing to stop.");
            return;
        }
        callback.onStreamDidStop(stream, exception);
        // Cleared before stopping the broadcast, so a new request passes validation.
        callback = null;
        stream = null;
        fragment.stopBroadcast();
    }

    /**
     * <p>Makes a request to create a new stream and authorize its execution.
     * </p>
     *
     * @see Gartarex#initialize(android.content.Context, String, String)
     */

    public void requestStreamWithId(@Nullable String broadcastId, @Nullable List<FKOutput> outputs, RequestStreamCallback callback) {
        // Asynchronous; the result arrives through the callback. A null id or outputs are passed
        // through as is.
        new RequestStreamTask(broadcastId, outputs, callback).execute();
    }

    /**
     * Indicates if the stream broadcast is streaming or not.
     *
     * @return true if broadcast is streaming.
     */

    @Keep
    public boolean isStreaming() {
        // False when the fragment is unusable, without asking it.
        if (!checkActivityAndThread("isRecording")) {
            return false;
        }
        return fragmentRef.get().isBroadcasting();
    }

    /**
     * <p>Makes a request to create a new stream and authorize its execution.
     * </p>
     *
     * @param callback you will receive a new stream.
     * @see Gartarex#initialize(android.content.Context, String, String)
     */

    @Keep
    public void requestStream(@NonNull FKStreamer.RequestStreamCallback callback) {
        requestStreamWithId(null, null, callback);
    }

    /**
     * <p>Makes a request to create a new stream and authorize its execution.
     * </p>
     *
     * @param outputs  list of outputs to broadcast to, or null to broadcast stream.
     * @param callback you will receive a new stream.
     * @see Gartarex#initialize(android.content.Context, String, String)
     */

    @Keep
    public void requestStream(@Nullable List<FKOutput> outputs, FKStreamer.RequestStreamCallback callback) {
        new RequestStreamTask(null, outputs, callback).execute();
    }

    /**
     * <p>Starts streaming with a stream previously obtained from {@link #requestStream(FKStreamer.RequestStreamCallback)}.
     * While a stream is being made, a heartbeat request is done each 45 seconds to
     * check if the stream has been stopped from the dashboard or by the server.
     * </p>
     * <p>
     * It is essential that you stop the stream when not used anymore.
     *
     * @param stream   to broadcast.
     * @param callback you will receive events while streaming.
     * @see #stopStreaming()
     */

    @Keep
    public void startStreaming(@NonNull FKStream stream, @NonNull StreamingCallback callback) {
        CameraFragment fragment = fragmentRef.get();
        if (!checkActivityAndThread("startStreaming")) {
            return;
        }
        FKError error = validateStreamRequest();
        if (error != null) {
            callback.onSteamWillStartUnless(null, error);
            return;
        }
        Date now = new Date();
        // Needs a stream whose timeout is set, as built from StreamData. A stream from
        // newEmptyInstance has none, and Date.after throws on null.
        if (now.after(stream.getTimeout())) {
            error = FKError.fromMessage("The stream has timed out. Request for a new stream.");
            callback.onSteamWillStartUnless(null, error);
            return;
        }
        // State is recorded before the callback and the broadcast, so calls made from the callback
        // see a stream in progress.
        this.stream = stream;
        this.callback = callback;
        this.callback.onSteamWillStartUnless(stream, null);
        fragment.startBroadcast(stream.getIngestUrl());
        // A stream with id "iAmAHack" gets no heartbeat and runs until stopped explicitly.
        if (!stream.getId().equals("iAmAHack")) {
            handler.scheduleHeartbeat();
        }
    }

    /**
     * Stops an stream if there is one in progress. You will receive a completion in {@link io.gartarex.FKStreamer.StreamingCallback#onStreamDidStop(FKStream, FKError)}
     */

    @Keep
    public void stopStreaming() {
        stopInternal(null);
    }

    /**
     * <p>Starts bandwidth test for the specified duration in milliseconds, after which
     * the test stream is stopped.
     * </p>
     *
     * @param duration of the test in milliseconds.
     * @see #stopStreaming()
     */

    @Keep
    public void testBandwidth(long duration, @NonNull StreamingCallback callback) {
        // Sets callback but not stream, so no heartbeat runs and there is no timeout check.
        // onStreamDidStop receives a null stream.
        CameraFragment fragment = fragmentRef.get();
        if (!checkActivityAndThread("startBandwidthTest")) {
            return;
        }
        FKError notice = validateStreamRequest();
        if (notice != null) {
            callback.onSteamWillStartUnless(null, notice);
            return;
        }
        this.callback = callback;
        this.callback.onSteamWillStartUnless(null, null);
        fragment.startBroadcast("rtmp://ingest.streaming.example/test/streamid_random");
        // A duration of zero or less stops the test on the next loop pass.
        handler.scheduleStopTimeout(duration);
    }

    private static class StreamerHandler extends Handler {

        private static final int STOP_STREAM_MSG = 1;
        private static final int HEARTBEAT_MSG = 2;
        private WeakReference<FKStreamer> streamerRef;

        StreamerHandler(FKStreamer streamer) {
            this.streamerRef = new WeakReference<>(streamer);
        }

        void cancelStopTimeout() {
            removeMessages(STOP_STREAM_MSG);
        }

        void scheduleStopTimeout(long duration) {
            sendEmptyMessageDelayed(STOP_STREAM_MSG, duration);
        }

        void scheduleHeartbeat() {
            // 45 * 1000 = 45000 ms between heartbeats.
            sendEmptyMessageDelayed(HEARTBEAT_MSG, 45 * 1000 /* 45 seconds */);
        }

        void cancelHeartbeat() {
            removeMessages(HEARTBEAT_MSG);
        }

        @Override
        public void handleMessage(Message msg) {
            FKStreamer streamer = streamerRef.get();
            if (streamer == null) {
                return;
            }
            switch (msg.what) {
                case STOP_STREAM_MSG:
                    streamer.stopStreaming();
                    break;
                case HEARTBEAT_MSG:
                    // Snapshot of the stream. If streaming has already stopped, no further
                    // heartbeat is scheduled.
                    final FKStream stream = streamer.stream;
                    if (stream == null) {
                        return;
                    }
                    stream.fetchInBackground(new FKStream.FetchCallback() {
                        @Override
                        public void done(@Nullable FKError exception) {
                            final FKStreamer streamer = streamerRef.get();
                            // A fetch for a stream that is no longer the current one is dropped.
                            if (streamer == null || streamer.stream != stream) {
                                return;
                            }
                            // The next heartbeat is scheduled only after this fetch completes, so
                            // at most one is pending. Anything but LIVE or WAITING while
                            // broadcasting stops the stream with an error. The fetch error itself
                            // is not inspected.
                            if (streamer.isStreaming() && stream.getState() == FKStream.State.LIVE ||
                                    streamer.isStreaming() && stream.getState() == FKStream.State.WAITING) {
                                scheduleHeartbeat();
                            } else {
                                streamer.stopInternal(FKError.fromMessage("The stream has been stopped from the dashboard or by the server."));
                            }
                        }
                    });
                    break;
            }
        }
    }

    @Keep
    public interface RequestStreamCallback {
        void done(@Nullable FKStream stream, @Nullable FKError error);
    }

    @Keep
    public interface StreamingCallback {

        void onSteamWillStartUnless(@Nullable FKStream stream, @Nullable FKError exception);

        void onStreamDidStop(@Nullable FKStream stream, FKError exception);

        void onStreamingUpdateAvailable(boolean hasUpdate);
    }
}
