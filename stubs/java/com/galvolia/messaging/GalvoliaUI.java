// Stand-in for the Galvolia chat UI: its config and launch entry point (filled in later).
package com.galvolia.messaging;

import android.content.Context;
import android.graphics.Bitmap;

public class GalvoliaUI {
    private static final Config config = new Config();

    public static class Config {
        public Bitmap contactPlaceHolder;
        public int mToolbarColor;
        public String emptyUserListMessage;
    }

    public static Config getConfig() {
        return config;
    }

    public static void launch(Context context, int tab, boolean a, boolean b) {
    }
}
