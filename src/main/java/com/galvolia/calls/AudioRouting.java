package com.galvolia.calls;

import android.content.Context;
import android.media.AudioManager;

/**
 * Routes call audio through AudioManager: earpiece, speaker, wired headset or Bluetooth SCO, and
 * tells the listener which devices are present and which one plays.
 */
public class AudioRouting {

    /** 1: the user chose a route; 2: the user turned the wired headset route off. */
    public static int routeOverride = 0;
    /** 2: the user turned Bluetooth off for calls. */
    public static int bluetoothOverride = 0;

    public boolean autoRouting = true;
    public AudioManager audioManager;
    public BluetoothRouter bluetoothRouter;
    private final AudioRoutingListener listener;

    public interface AudioRoutingListener {
        void AudioRouting_onDeviceActive(int device, boolean enable);

        void AudioRouting_onDevicePresent(int device, boolean present);
    }

    public AudioRouting(Context context, AudioManager audioManager, AudioRoutingListener listener) {
        this.audioManager = audioManager;
        this.listener = listener;
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        bluetoothRouter = new BluetoothRouter(context, this);
    }

    public void setSpeaker(boolean on) {
        if (on) {
            setBluetoothAudio(false, true);
        }
        audioManager.setSpeakerphoneOn(on);
    }

    /**
     * Starts or stops Bluetooth SCO; notify tells the listener.
     */
    public void setBluetoothAudio(boolean on, boolean notify) {
        if (on) {
            audioManager.startBluetoothSco();
        } else {
            audioManager.stopBluetoothSco();
        }
        audioManager.setBluetoothScoOn(on);
        bluetoothRouter.scoOn = on;
        if (notify) {
            listener.AudioRouting_onDeviceActive(GalvoliaAudioCallFragment.AUDIO_DEVICE_BLUETOOTH, on);
        }
    }

    /** Back to the default route: no Bluetooth, no speaker. */
    public void resetAudio() {
        setBluetoothAudio(false, true);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Reports the present devices, takes a connected Bluetooth headset when routing is automatic,
     * and reports the device that plays.
     */
    public void updateRouting() {
        boolean headset = audioManager.isWiredHeadsetOn();
        boolean bluetooth = bluetoothRouter.isConnected();
        listener.AudioRouting_onDevicePresent(GalvoliaAudioCallFragment.AUDIO_DEVICE_HEADSET, headset);
        listener.AudioRouting_onDevicePresent(GalvoliaAudioCallFragment.AUDIO_DEVICE_BLUETOOTH, bluetooth);
        if (autoRouting && bluetooth && bluetoothRouter.bluetoothEnabled && bluetoothOverride != 2
                && !bluetoothRouter.scoOn) {
            setBluetoothAudio(true, false);
        }
        int active;
        if (bluetoothRouter.scoOn) {
            active = GalvoliaAudioCallFragment.AUDIO_DEVICE_BLUETOOTH;
        } else if (audioManager.isSpeakerphoneOn()) {
            active = GalvoliaAudioCallFragment.AUDIO_DEVICE_SPEAKER;
        } else if (headset && routeOverride != 2) {
            active = GalvoliaAudioCallFragment.AUDIO_DEVICE_HEADSET;
        } else {
            active = GalvoliaAudioCallFragment.AUDIO_DEVICE_DEFAULT;
        }
        listener.AudioRouting_onDeviceActive(active, true);
    }
}
