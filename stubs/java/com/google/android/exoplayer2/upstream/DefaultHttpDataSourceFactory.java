// Stand-in for ExoPlayer's DefaultHttpDataSourceFactory.
package com.google.android.exoplayer2.upstream;

public class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    /**
     * Both arguments are ignored, while ExoPlayer's sends the user agent with its requests.
     */
    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
    }
}
