// Stand-in for ExoPlayer's DefaultTrackSelector: nothing is rendered, so no tracks are selected.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
