// Stand-in for ExoPlayer's ConcatenatingMediaSource: plays its sources in turn, starting with the first.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public class ConcatenatingMediaSource implements MediaSource {
    private final MediaSource[] sources;

    public ConcatenatingMediaSource(MediaSource... sources) {
        this.sources = sources;
    }

    @Override
    public Uri getUri() {
        return sources[0].getUri();
    }
}
