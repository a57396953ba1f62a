package com.beltavia;

import android.app.Application;

import com.squareup.picasso.Picasso;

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
        // the host runs no library's ContentProvider, so Picasso.get() gets its context here
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySetInThisProcess) {
            // a host that creates the Application again in the same process keeps the first one
        }
        Gartarex.initialize(this, getString(R.string.gartarex_api_key), getString(R.string.gartarex_api_secret));
    }
}
