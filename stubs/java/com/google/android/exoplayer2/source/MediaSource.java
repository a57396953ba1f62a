// Stand-in for ExoPlayer's MediaSource.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    /** Stand-in only: the Uri the source plays, recorded by the player on prepare. */
    Uri getUri();
}
