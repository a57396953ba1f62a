// Stand-in for MKPlayer: takes the URL to play and renders nothing.
package com.khizar1556.mkvideoplayer;

import android.app.Activity;

public class MKPlayer {
    private String url;

    public MKPlayer(Activity activity) {
    }

    public void play(String url) {
        this.url = url;
    }

    public void stop() {
        url = null;
    }
}
