/*
 * Turns camera requests into messages on the main looper, and each one handled calls the matching
 * CameraFragment method on the main thread. Requests sent from any thread reach the fragment in
 * the order they were sent, and they are dropped once the fragment has been collected.
 */
package io.gartarex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Carries FKCamera's requests to the CameraFragment, on the main looper for now.
 */
class CameraHandler extends Handler {

    /** arg1: -1 for the next camera, otherwise Camera.CameraInfo.CAMERA_FACING_*. */
    static final int MSG_SWITCH_CAMERA = 1;
    static final int MSG_CAPTURE = 2;
    /** arg1: 1 microphone on, 0 off. */
    static final int MSG_AUDIO = 3;
    /** obj: FKCamera.Filter. */
    static final int MSG_FILTER = 5;

    /**
     * Weak, so queued messages do not keep a destroyed fragment alive.
     */
    private final WeakReference<CameraFragment> fragmentRef;

    CameraHandler(CameraFragment fragment) {
        super(Looper.getMainLooper());
        this.fragmentRef = new WeakReference<>(fragment);
    }

    void requestCapture() {
        sendEmptyMessage(MSG_CAPTURE);
    }

    void setAudioEnabled(boolean on) {
        // arg1 carries the flag as 1 or 0; arg2 is unused.
        sendMessage(obtainMessage(MSG_AUDIO, on ? 1 : 0, 0));
    }

    @Override
    public void handleMessage(Message msg) {
        // A null reference means the fragment is gone, so the message is ignored.
        CameraFragment fragment = fragmentRef.get();
        if (fragment == null) {
            return;
        }
        switch (msg.what) {
            case MSG_SWITCH_CAMERA:
                fragment.switchCamera(msg.arg1);
                break;
            case MSG_CAPTURE:
                fragment.capture();
                break;
            case MSG_AUDIO:
                fragment.setAudioEnabled(msg.arg1 == 1);
                break;
            case MSG_FILTER:
                fragment.setFilter((FKCamera.Filter) msg.obj);
                break;
        }
    }
}
