/*
 * Guesses whether the app runs on an emulator: true as soon as any one of the Build fingerprint,
 * model, hardware or product strings matches a known emulator marker.
 */
package io.gartarex;

import android.os.Build;

final class DeviceUtils {

    private DeviceUtils() {
    }

    static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }
}
