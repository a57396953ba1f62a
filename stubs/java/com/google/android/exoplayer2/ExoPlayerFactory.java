// Stand-in for ExoPlayer's ExoPlayerFactory.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector) {
        // Both arguments are ignored here, while ExoPlayer builds the player's renderers and track
        // selection from them.
        return new SimpleExoPlayer();
    }
}
