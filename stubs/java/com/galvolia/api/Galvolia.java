// Stand-in for the Galvolia chat/calls core: holds the chat session; the call media (WebRTC) is a device,
// so a placed call is answered by the far end at once and hanging up ends it.
package com.galvolia.api;

import android.os.Handler;
import android.os.Looper;

import com.galvolia.calls.CallManager;

import java.util.ArrayList;
import java.util.List;

public class Galvolia {
    private static final List<Object> listeners = new ArrayList<>();
    private static String server, userId, userName;

    /** The session the app's chat log-in hands over: the chat server, the user's chat id and name. */
    public static void connect(String serverUrl, String id, String name) {
        server = serverUrl;
        userId = id;
        userName = name;
    }

    public static String server() {
        return server;
    }

    public static String userId() {
        return userId;
    }

    public static String userName() {
        return userName;
    }

    public static void addListener(Object listener) {
        listeners.add(listener);
    }

    public static void removeListener(Object listener) {
        listeners.remove(listener);
    }

    public static void call(String address, boolean video) {
        final CallManager.CallState call = CallManager.getInstance().currentCall;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (call != CallManager.getInstance().currentCall || call.status != CallManager.CALL_STATUS_IDLE) return;
            call.answered = true;
            CallManager.getInstance().Galvolia_onCallStatus(0, video ? 1 : 0, CallManager.CALL_STATUS_CONNECTED, 0, null);
        });
    }

    public static void hangup() {
    }
}
