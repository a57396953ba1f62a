// Stand-in for ExoPlayer's EventLogger: the stand-in player has no analytics events to log.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class EventLogger {
    public EventLogger(DefaultTrackSelector trackSelector) {
    }
}
