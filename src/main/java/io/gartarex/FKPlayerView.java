package io.gartarex;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.DefaultMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import java.lang.ref.WeakReference;

/**
 * A standalone component for playing a live or VOD video stream.
 * <p>
 * <pre>
 * {@code
 *    FKPlayerView fkPlayerView = (FKPlayerView) findViewById(R.id.sample_output);
 *    fkPlayerView.setPlayerListener(new FKPlayerView.Callback() {
 *       public void onPlayerWillPlay(FKStream stream, FKError error) {
 *           if (error != null) {
 *                // Error loading stream.
 *           } else {
 *                // Stream was found, and loading.
 *           }
 *       }
 *    });
 *    fkPlayerView.play("LRcNYNsUR");
 * }
 * </pre>
 * </p>
 */

public class FKPlayerView extends FrameLayout {

    private static final String LOG_TAG = FKPlayerView.class.getSimpleName();

    /**
     * Shared by every player view. Data sources report transfers to it and AdaptiveTrackSelection
     * reads its estimate, so bitrate estimates carry over between views and streams.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    private EventLogger eventLogger;
    /**
     * Handler() binds to the looper of the thread that builds the view. Media source events are
     * delivered on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Applied once in initPlayer, so playback starts as soon as a prepared source is ready.
     */
    private boolean playWhenReady = true;

    private Callback playerCallback;
    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private DefaultTrackSelector trackSelector;

    /**
     * stream is the object being fetched or played. streamId is the id last passed to play(). It
     * is null after stop() or a fetch error.
     */
    private FKStream stream;
    private String streamId;

    @Keep
    public FKPlayerView(Context context) {
        super(context);
        initPlayer();
    }

    @Keep
    public FKPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }

    @Keep
    public FKPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer();
    }

    /**
     * An override extension is turned into a file suffix, so "m3u8" is read as ".m3u8". Only HLS
     * gets its own source; every other type goes to the progressive extractor source.
     */
    private MediaSource createMediaSource(Uri uri, String overrideExtension, @Nullable Handler handler, @Nullable MediaSourceEventListener listener) {
        int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri)
                : Util.inferContentType("." + overrideExtension);
        switch (type) {
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri, handler, listener);
            default:
                return new ExtractorMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri, handler, listener);
        }
    }

    /**
     * The same meter goes to the outer factory and the HTTP factory, so both local and network
     * reads feed the bandwidth estimate.
     */
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        return new DefaultDataSourceFactory(getContext(),
                useBandwidthMeter ? bandwidthMeter : null,
                createHttpDataSourceFactory(useBandwidthMeter));
    }

    private HttpDataSource.Factory createHttpDataSourceFactory(boolean useBandwidthMeter) {
        // The user agent sent on every HTTP request is built from this application name and the
        // app and library versions.
        String userAgent = Util.getUserAgent(getContext(), "ExoPlayerDemo");
        return new DefaultHttpDataSourceFactory(userAgent,
                useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * Runs from every constructor. It builds one player per view and adds its PlayerView so it
     * fills this layout.
     */
    private void initPlayer() {
        playerView = new PlayerView(getContext());

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        playerView.setLayoutParams(params);
        this.addView(playerView);

        this.dataSourceFactory = createDataSourceFactory(true);
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        this.trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        this.eventLogger = new EventLogger(trackSelector);

        // No DRM session manager, and extension renderer mode 0, which is off.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(getContext(), null,
                0);
        player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);
        // Only player errors reach the client callback; every other event is just logged.
        player.addListener(new PlayerEventLogger());
        player.addAnalyticsListener(eventLogger);

        playerView.setPlayer(player);
        player.setPlayWhenReady(playWhenReady);
        playerView.hideController();
    }

    void startPlayback() {
        // Read the field once so the check and the playback use the same stream.
        final FKStream currentStream = this.stream;
        // Ignore results of a fetch that belongs to a stream no longer requested.
        if (!currentStream.getId().equals(this.streamId)) {
            return;
        }
        // The client hears of the stream before preparation starts. setPlayerListener must have
        // been called first, because the callback is invoked without a null check.
        playerCallback.onPlayerWillPlay(currentStream, null);
        Uri[] uris = new Uri[]{Uri.parse(currentStream.getPlaybackUrl())};

        MediaSource[] mediaSources = new MediaSource[uris.length];
        for (int i = 0; i < uris.length; i++) {
            mediaSources[i] = createMediaSource(uris[i], null, handler, new DefaultMediaSourceEventListener() {
            });
        }
        // With the single URI built above, the source is used directly. Concatenation only applies
        // to several URIs.
        MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0]
                : new ConcatenatingMediaSource(mediaSources);
        // Reset the position so a new stream starts from its default position rather than the
        // previous one.
        player.prepare(mediaSource, true, false);
    }

    /**
     * Clearing streamId makes isPlaying() false, and seekTo() is ignored from then on.
     */
    void handleError(FKError error) {
        this.streamId = null;
        playerCallback.onPlayerWillPlay(null, error);
    }

    /**
     * Get underlying ExoPlayerView.
     *
     * @return ExoPlayerView
     */
    @Keep
    public PlayerView getExoPlayerView() {
        return this.playerView;
    }

    /**
     * Indicates if player is playing a stream or loading it.
     *
     * @return true if player is busy loading a stream or playing it.
     */
    @Keep
    public boolean isPlaying() {
        // True from play() until stop() or a fetch error. Errors raised by the player itself leave
        // it unchanged.
        return streamId != null;
    }

    /**
     * <p>Starts playing a video stream. The player will fetch the stream before playing it.</p>
     *
     * @param streamId Id of the stream for example: LRcNYNsUR.
     */
    @Keep
    public void play(String streamId) {
        // Both set before the fetch, so a later play() makes StreamFetchCallback drop this fetch's
        // result.
        this.streamId = streamId;
        stream = FKStream.newEmptyInstance(streamId);
        stream.fetchInBackground(new StreamFetchCallback(this, stream));
    }

    /**
     * Seeks player to specified time in millis.
     *
     * @param millis time for seeking.
     */
    @Keep
    public void seekTo(long millis) {
        // Seeks are ignored while no stream is requested.
        if (!isPlaying()) {
            return;
        }
        player.seekTo(millis);
    }

    /**
     * Registers callback for listening to the videoplayer events.
     *
     * @param callback receives the player events.
     */
    @Keep
    public void setPlayerListener(Callback callback) {
        this.playerCallback = callback;
    }

    /**
     * Stops the stream and its resources.
     */
    @Keep
    public void stop() {
        // Cleared before stopping, so a fetch still in flight is discarded by StreamFetchCallback.
        streamId = null;
        player.stop();
    }

    /**
     * The view is gone with its screen, so its player is released.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        player.release();
    }

    class PlayerEventLogger implements Player.EventListener {

        @Override
        public void onLoadingChanged(boolean isLoading) {
            FKLogger.log(LOG_TAG, "onLoadingChanged");
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            FKLogger.log(LOG_TAG, "onPlaybackParametersChanged");
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            FKLogger.log(LOG_TAG, "onPlayerError");
            // Player errors use the same callback with a null stream, and streamId is left set.
            playerCallback.onPlayerWillPlay(null, FKError.fromMessage(error.getLocalizedMessage()));
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            FKLogger.log(LOG_TAG, "onPlayerStateChanged");
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            FKLogger.log(LOG_TAG, "onPositionDiscontinuity");
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            FKLogger.log(LOG_TAG, "onRepeatModeChanged");
        }

        @Override
        public void onSeekProcessed() {
            FKLogger.log(LOG_TAG, "onSeekProcessed");
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            FKLogger.log(LOG_TAG, "onShuffleModeEnabledChanged");
        }

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
            FKLogger.log(LOG_TAG, "onTimelineChanged");
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            FKLogger.log(LOG_TAG, "onTracksChanged");
        }
    }

    /**
     * Static and weakly referenced, so a pending fetch does not keep the view alive.
     */
    private static class StreamFetchCallback implements FKStream.FetchCallback {
        private final WeakReference<FKPlayerView> viewRef;
        private final FKStream stream;

        StreamFetchCallback(FKPlayerView view, FKStream stream) {
            viewRef = new WeakReference<>(view);
            this.stream = stream;
        }

        @Override
        public void done(@Nullable FKError error) {
            FKPlayerView view = viewRef.get();
            // The view is gone, or a later play() or stop() replaced this fetch, so the result is
            // dropped.
            if (view == null || view.stream != stream || view.streamId == null) {
                return;
            }
            if (error != null) {
                view.handleError(error);
                return;
            }
            view.startPlayback();
        }
    }

    /**
     * Callback for {@link FKPlayerView#setPlayerListener(Callback)} that informs the client about
     * state of the player.
     */
    public interface Callback {

        /**
         * Informs the client that the player is willing to play a stream or has encountered an error.
         *
         * @param stream if not null, means that the stream was found.
         * @param error  if null, means that there is no problem with stream.
         */
        @Keep
        void onPlayerWillPlay(@Nullable FKStream stream, @Nullable FKError error);
    }
}
