/*
 * Broadcast receiver and headset profile listener that keeps connectionState, device and scoOn in
 * step with the system and calls AudioRouting.updateRouting after each change. The constructor
 * registers for headset connection, SCO audio and wired plug broadcasts on the application
 * context. When Bluetooth is on and SCO is supported, it also asks for the headset profile proxy,
 * whose answer arrives later in onServiceConnected. AudioRouting reads these fields and also
 * writes scoOn when it starts or stops SCO, so the two objects share that flag.
 */
package com.galvolia.calls;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.util.List;

/**
 * Follows the Bluetooth headset (connection and SCO audio state) and wired headset plugs for
 * AudioRouting.
 */
public class BluetoothRouter extends BroadcastReceiver implements BluetoothProfile.ServiceListener {

    /**
     * Static and overwritten by each new router, so reset can reach AudioManager without a router
     * instance; it stays null until the first router is built, and reset then skips the audio
     * part.
     */
    public static Context appContext;

    public boolean bluetoothEnabled;
    /**
     * Written by both the SCO broadcast below and AudioRouting.setBluetoothAudio, whichever ran
     * last.
     */
    public boolean scoOn;
    public boolean receiverRegistered;
    public int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    public BluetoothHeadset bluetoothHeadset;
    public BluetoothDevice device;
    /** The adapter that holds the headset profile proxy, to close it. */
    public BluetoothAdapter profileProxy;
    private final AudioRouting routing;

    public BluetoothRouter(Context context, AudioRouting routing) {
        appContext = context.getApplicationContext();
        this.routing = routing;
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Registered on the application context rather than an activity; receiverRegistered
        // records that the registration happened.
        appContext.registerReceiver(this, filter);
        receiverRegistered = true;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothEnabled = adapter != null && adapter.isEnabled();
        // The adapter is non-null here because bluetoothEnabled requires it. getProfileProxy
        // returns false when the bind cannot start, and only a true result keeps the adapter, so
        // profileProxy stays null when there is no proxy to close.
        if (bluetoothEnabled && VersionUtil.supportsBluetoothSco()
                && adapter.getProfileProxy(appContext, this, BluetoothProfile.HEADSET)) {
            profileProxy = adapter;
        }
    }

    /** Puts audio back to normal and clears the user's routing overrides once a call is over. */
    public static void reset() {
        // The overrides are cleared even when no router was ever built, so the next call's
        // updateRouting honours neither the wired headset opt-out nor the Bluetooth opt-out.
        AudioRouting.routeOverride = 0;
        AudioRouting.bluetoothOverride = 0;
        if (appContext == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(false);
        // MODE_NORMAL undoes the MODE_IN_COMMUNICATION that AudioRouting's constructor sets.
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    boolean isConnected() {
        return connectionState == BluetoothProfile.STATE_CONNECTED;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // A missing state extra counts as disconnected, which makes isConnected false.
            connectionState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
            // CONNECTING is skipped so scoOn keeps its value while setup is under way; CONNECTED
            // sets it true, and any other state, such as DISCONNECTED or ERROR, sets it false.
            if (state != AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                scoOn = state == AudioManager.SCO_AUDIO_STATE_CONNECTED;
            }
        }
        // Runs for every action, wired plug included, because updateRouting reads the wired state
        // straight from AudioManager.
        routing.updateRouting();
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        bluetoothHeadset = (BluetoothHeadset) proxy;
        List<BluetoothDevice> devices = bluetoothHeadset.getConnectedDevices();
        // Only the first connected headset is taken; with none, connectionState stays as the
        // broadcasts left it.
        if (!devices.isEmpty()) {
            device = devices.get(0);
            connectionState = BluetoothProfile.STATE_CONNECTED;
        }
        routing.updateRouting();
    }

    @Override
    public void onServiceDisconnected(int profile) {
        // Only the proxy reference is dropped; connectionState, device and scoOn keep their last
        // values.
        bluetoothHeadset = null;
    }
}
