// Stand-in for ExoPlayer's Util: content type by file extension, and the user agent.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;

public final class Util {
    public static int inferContentType(Uri uri) {
        String path = uri.getPath();
        return path == null ? C.TYPE_OTHER : inferContentType(path);
    }

    public static int inferContentType(String fileName) {
        // Only .m3u8 is recognized here, while ExoPlayer's also detects DASH and SmoothStreaming.
        return fileName.toLowerCase().endsWith(".m3u8") ? C.TYPE_HLS : C.TYPE_OTHER;
    }

    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
