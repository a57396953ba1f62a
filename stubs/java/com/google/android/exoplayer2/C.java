// Stand-in for ExoPlayer's C: the content types told apart here.
package com.google.android.exoplayer2;

public final class C {
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;
}
