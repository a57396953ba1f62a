package com.galvolia.calls;

import android.os.Build;

public final class VersionUtil {

    private VersionUtil() {
    }

    /** BluetoothHeadset and its profile proxy exist from API 11. */
    public static boolean supportsBluetoothSco() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
