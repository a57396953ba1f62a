// Stand-in for ExoPlayer's DefaultBandwidthMeter: nothing is downloaded, so nothing is measured.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
