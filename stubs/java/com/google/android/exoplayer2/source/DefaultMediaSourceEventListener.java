// Stand-in for ExoPlayer's DefaultMediaSourceEventListener.
package com.google.android.exoplayer2.source;

public abstract class DefaultMediaSourceEventListener implements MediaSourceEventListener {
}
