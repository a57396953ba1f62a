// Stand-in for ExoPlayer's AdaptiveTrackSelection.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class AdaptiveTrackSelection {
    public static class Factory {
        /**
         * The bandwidth meter is ignored here, while ExoPlayer's selection adapts to it.
         */
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
