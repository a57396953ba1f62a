// Stand-in for ExoPlayer's PlayerView: holds the player, renders nothing.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {
    private SimpleExoPlayer player;

    public PlayerView(Context context) {
        super(context);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * This does nothing, while ExoPlayer's hides the playback controls.
     */
    public void hideController() {
    }
}
