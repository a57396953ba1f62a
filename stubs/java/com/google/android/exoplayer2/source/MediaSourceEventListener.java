// Stand-in for ExoPlayer's MediaSourceEventListener: the stand-in sources load nothing, so report nothing.
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
