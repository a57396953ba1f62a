/*
 * Fragment behind an audio-only call screen that routes call audio between the speaker, a wired
 * headset and Bluetooth, and reports route changes to its host through GalvoliaAudioCallEvents. It
 * shares the call state held by CallManager and hands CallManager a CallUserInterface with its
 * views and activity. initAudioCall must run before any enable method, device callback or
 * onDestroy, because it creates mAudioRouting and sets mListener. onResume registers with Galvolia
 * and dials a call marked pending; onPause and hangup unregister. Buttons keep their on/off state
 * in their view tag.
 */
package com.galvolia.calls;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;

import com.galvolia.api.Galvolia;

import java.lang.ref.WeakReference;

public class GalvoliaAudioCallFragment extends Fragment implements AudioRouting.AudioRoutingListener {
    public static final int AUDIO_DEVICE_DEFAULT = 0;
    public static final int AUDIO_DEVICE_BLUETOOTH = 1;
    public static final int AUDIO_DEVICE_SPEAKER = 2;
    public static final int AUDIO_DEVICE_HEADSET = 3;

    /**
     * Holds the CallState that was current when the fragment was constructed; a call started later
     * in CallManager is not seen here.
     */
    private CallManager.CallState mCall = CallManager.getInstance().currentCall;
    private AudioRouting mAudioRouting = null;
    private GalvoliaCallConfig mCallConf = CallManager.getConfig();
    private CallManager.CallUserInterface mUserInterface = new CallManager.CallUserInterface();

    private GalvoliaAudioCallEvents mListener = null;

    public interface GalvoliaAudioCallEvents {
        void onAudiDeviceState(int device, boolean state);
    }

    public GalvoliaAudioCallFragment() {
    }

    public void setButton(ImageButton b, boolean enable) {

        // A non-null tag (the button itself) marks the button as on and null marks it off;
        // toggleButton reads this tag.
        b.setTag(enable? b:null);

        int alpha = (enable)?mCallConf.buttonAlphaOn:mCallConf.buttonAlphaOff;
        Drawable d = b.getDrawable();
        // mutate() gives this button its own drawable state, so the alpha does not spread to other
        // views that share the same drawable.
        d.mutate().setAlpha(alpha);
        b.invalidateDrawable(d);
    }

    /**
     * Flips the tag state: a null tag (off) becomes on and returns true; any tag (on) becomes off
     * and returns false.
     */
    public boolean toggleButton(ImageButton b) {

        boolean enable = false;
        if(null == b.getTag())
            enable = true;

        setButton(b, enable);

        return enable;
    }

    /**
     * The flags are set before updateRouting so that it sees them: disabling sets
     * bluetoothOverride to 2 and resets audio, while enabling starts Bluetooth audio and then sets
     * routeOverride to 1.
     */
    public void enableBluetooth(boolean enable) {
        mAudioRouting.autoRouting = false;
        mAudioRouting.bluetoothRouter.bluetoothEnabled = enable;
        if (!enable) {
            AudioRouting.bluetoothOverride = 2;
            mAudioRouting.resetAudio();
        } else {
            mAudioRouting.setBluetoothAudio(true, true);
            AudioRouting.routeOverride = 1;
        }
        mAudioRouting.updateRouting();
    }

    public void enableHeadset(boolean enable) {
        mAudioRouting.autoRouting = false;
        // Disabling only sets routeOverride to 2; it resets and reroutes only while Bluetooth SCO
        // is on, otherwise updateRouting is not called here.
        if (!enable) {
            AudioRouting.routeOverride = 2;
            if (mAudioRouting.bluetoothRouter.scoOn) {
                mAudioRouting.resetAudio();
                mAudioRouting.updateRouting();
            }
            return;
        }
        // Bluetooth audio and the speakerphone are switched off before routeOverride is set to 1
        // and routing is updated.
        mAudioRouting.setBluetoothAudio(false, false);
        if (mAudioRouting.audioManager.isSpeakerphoneOn()) {
            mAudioRouting.audioManager.setSpeakerphoneOn(false);
        }
        AudioRouting.routeOverride = 1;
        mAudioRouting.updateRouting();
    }

    @Override
    public void AudioRouting_onDeviceActive(int device, boolean enable) {
        mListener.onAudiDeviceState(device, enable);
    }

    @Override
    public void AudioRouting_onDevicePresent(int device, boolean present) {

    }

    public void hangup() {
        // Unregisters before ending the call, then closes the host activity.
        Galvolia.removeListener(this);
        CallManager.getInstance().endCall();
        getActivity().finish();
    }

    /*
    * setRemoteMicView
    */
    public void setRemoteMicView(View view) {

        mUserInterface.remoteMicView = view;
        CallManager.CallState call = CallManager.getInstance().currentCall;
        // Visibility follows remoteMicEnabled of the current call at the time of the call.
        mUserInterface.remoteMicView.setVisibility((call.remoteMicEnabled)? View.VISIBLE:View.GONE);
    }

    /*
     * setStatusView
     */
    public void setStatusView(Chronometer view) {

        mUserInterface.statusView = view;
    }


    public void enableSpeaker(boolean enable) {

        // Storing the choice in the shared call state lets initAudioCall restore the speaker when
        // a new fragment picks up the same call.
        mCall.speakerOn = enable;

        mAudioRouting.setSpeaker(enable);
    }

    /*
    * initAudioCall
    */
    public void initAudioCall(GalvoliaAudioCallEvents cbListener) {

        mListener = cbListener;

        // A WeakReference does not keep the user interface alive, so the call state does not hold
        // on to a destroyed screen.
        mCall.pui = new WeakReference<CallManager.CallUserInterface>(mUserInterface);
        mUserInterface.activity = getActivity();

        // Runs after pui and activity are set, feeding mCall.status into CallManager's status
        // handler with zeros and null for the other arguments.
        CallManager.getInstance().Galvolia_onCallStatus(0, 0, mCall.status, 0, null);
        // The hardware volume keys then adjust the voice-call stream instead of the media stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        mAudioRouting = new AudioRouting(getActivity(), (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE), this);

        // Restores a speaker choice kept in the call state and reports it to the host as
        // AUDIO_DEVICE_SPEAKER.
        if(mCall.speakerOn) {
            mAudioRouting.setSpeaker(mCall.speakerOn);
            mListener.onAudiDeviceState(AUDIO_DEVICE_SPEAKER, true);
        }
    }

    /*
     * onAttach
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mUserInterface.activity = activity;
    }

    /*
     * onResume
     */
    @Override
    public void onResume() {
        super.onResume();

        Galvolia.addListener(this);
        if(mCall.callPending) {
            // The flag is cleared before dialing, so a later resume does not place the same call
            // again.
            mCall.callPending = false;

            Galvolia.call(mCall.remoteUser.address, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Galvolia.removeListener(this);

        CallManager.getInstance().onCallPaused();
    }

    @Override
    public void onDestroy() {

        if(null != mUserInterface.ringThread)
            mUserInterface.ringThread.interrupt();

        // Reads mAudioRouting, so initAudioCall must have run before the fragment is destroyed.
        BluetoothRouter br = mAudioRouting.bluetoothRouter;

        // Any exception in the Bluetooth teardown is swallowed, so super.onDestroy still runs.
        try {
            br.connectionState = 0;
            if (VersionUtil.supportsBluetoothSco() && (null != br.bluetoothHeadset))
                br.bluetoothHeadset.stopVoiceRecognition(br.device);

            BluetoothRouter.reset();

            if(br.receiverRegistered)
                BluetoothRouter.appContext.unregisterReceiver(br);

            // The headset proxy is closed only on platforms with Bluetooth SCO support, and only
            // then is bluetoothHeadset cleared.
            if(VersionUtil.supportsBluetoothSco()) {
                if(null != br.profileProxy)
            br.profileProxy.closeProfileProxy(BluetoothProfile.HEADSET, br.bluetoothHeadset);

            br.bluetoothHeadset = null;
        }

        } catch (Exception e){};

        super.onDestroy();
    }

}
