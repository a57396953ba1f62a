// Stand-in for ExoPlayer's SimpleExoPlayer: records the prepared Uri, reports states, renders nothing.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.util.EventLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private Uri uri;
    private boolean released;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addAnalyticsListener(EventLogger listener) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            report(state);
        }
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        uri = mediaSource.getUri();
        // Both states are posted at once and nothing is loaded, while ExoPlayer reaches READY only
        // after loading media.
        report(STATE_BUFFERING);
        report(STATE_READY);
    }

    /** Nothing is rendered, so there is no position to move. */
    public void seekTo(long positionMs) {
    }

    public void stop() {
        if (state != STATE_IDLE && state != STATE_ENDED) {
            // ExoPlayer's stop returns the player to STATE_IDLE, but this one reports STATE_ENDED.
            report(STATE_ENDED);
        }
    }

    /** Frees the player: it reports nothing more. */
    public void release() {
        released = true;
        listeners.clear();
    }

    private void report(int newState) {
        state = newState;
        handler.post(() -> {
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, newState);
            }
        });
    }
}
