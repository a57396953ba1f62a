/*
 * Process-wide holder of the single current call. getInstance lazily builds one CallManager, whose
 * CallState records the status, peer, flags and a weak link to the call screen's views.
 * Galvolia_onCallStatus records each status change and drives the screen's Chronometer from the
 * moment of connection. endCall stops the ringing thread, marks the call ended through that same
 * method and then hangs up in Galvolia.
 */
package com.galvolia.calls;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;

import com.galvolia.api.Galvolia;

import java.lang.ref.WeakReference;

/**
 * Holds the current call and its screen; the call's media goes through Galvolia.
 */
public class CallManager {

    public static final int CALL_STATUS_IDLE = 0;
    public static final int CALL_STATUS_CONNECTED = 1;
    public static final int CALL_STATUS_ENDED = 2;

    private static CallManager instance;
    /**
     * One shared instance; getConfig returns this object itself, so a change to its fields is seen
     * by every caller.
     */
    private static final GalvoliaCallConfig config = new GalvoliaCallConfig();

    public CallState currentCall = new CallState();

    /**
     * Synchronized so that two threads asking at once still get a single instance.
     */
    public static synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    public static GalvoliaCallConfig getConfig() {
        return config;
    }

    /**
     * Records the status and shows it: the status view counts from the connection while connected.
     */
    public void Galvolia_onCallStatus(long callId, int callType, int status, int reason, Object extra) {
        CallState call = currentCall;
        call.status = status;
        // Only the first CONNECTED sets connectedAt, so a repeated CONNECTED keeps the timer
        // counting from the original connection; for example, connected at 5000 ms and reported
        // again at 9000 ms still shows 4 s elapsed at 9000.
        if (status == CALL_STATUS_CONNECTED && call.connectedAt == 0) {
            call.connectedAt = SystemClock.elapsedRealtime();
        }
        // pui is a WeakReference, so the screen may already have been collected; the status is
        // recorded above before this early return.
        CallUserInterface ui = call.pui != null ? call.pui.get() : null;
        if (ui == null || ui.statusView == null) {
            return;
        }
        if (status == CALL_STATUS_CONNECTED) {
            ui.statusView.setBase(call.connectedAt);
            ui.statusView.start();
        } else {
            ui.statusView.stop();
        }
    }

    public void endCall() {
        CallUserInterface ui = currentCall.pui != null ? currentCall.pui.get() : null;
        if (ui != null && ui.ringThread != null) {
            ui.ringThread.interrupt();
        }
        // The id, type, reason and extra are passed as 0 or null because the method body uses only
        // the status.
        Galvolia_onCallStatus(0, 0, CALL_STATUS_ENDED, 0, null);
        Galvolia.hangup();
    }

    /**
     * The call screen went to the background; the call itself goes on.
     */
    public void onCallPaused() {
    }

    public static class RemoteUser {
        public String address;
    }

    public static class CallState {
        public int status = CALL_STATUS_IDLE;
        public RemoteUser remoteUser;
        public boolean incoming;
        public boolean answered;
        /** Placed by the call screen on its next resume. */
        public boolean callPending;
        public boolean speakerOn;
        public boolean remoteMicEnabled = true;
        /**
         * Weak so that a finished call screen can be garbage-collected while the singleton lives
         * on.
         */
        public WeakReference<CallUserInterface> pui;
        /** SystemClock.elapsedRealtime() at connection, 0 before. */
        public long connectedAt;
    }

    public static class CallUserInterface {
        public Activity activity;
        public Chronometer statusView;
        public View remoteMicView;
        public View remoteCameraView;
        public Thread ringThread;
    }
}
