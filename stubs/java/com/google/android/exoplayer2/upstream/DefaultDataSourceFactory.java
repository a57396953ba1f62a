// Stand-in for ExoPlayer's DefaultDataSourceFactory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {
    /**
     * All arguments are ignored, while ExoPlayer's builds data sources from them.
     */
    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener, DataSource.Factory baseDataSourceFactory) {
    }
}
