package com.beltavia;

import android.app.Application;

import org.webrtc.ContextUtils;

import io.gartarex.Gartarex;

/**
 * Initialises, once at start, what the code reads before use and nothing else initialises.
 */
public class BeltaviaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextUtils.initialize(getApplicationContext());
        Gartarex.initialize(this, getString(R.string.gartarex_api_key), getString(R.string.gartarex_api_secret));
    }
}
