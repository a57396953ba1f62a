// Stand-in for the Galvolia chat UI's call screen: hosts GalvoliaAudioCallFragment or GalvoliaVideoCallFragment
// and their controls; an incoming call also shows the ImageTouchSlider, whose SliderFragment answers it.
package com.galvolia.messaging;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.galvolia.api.Galvolia;
import com.galvolia.calls.CallManager;
import com.galvolia.calls.GalvoliaAudioCallFragment;
import com.galvolia.calls.GalvoliaVideoCallFragment;
import com.galvolia.calls.ImageTouchSlider;
import com.galvolia.calls.R;
import com.galvolia.calls.SliderFragment;

import org.webrtc.RendererCommon;

import java.lang.ref.WeakReference;

public class CallActivity extends AppCompatActivity
        implements GalvoliaAudioCallFragment.GalvoliaAudioCallEvents, GalvoliaVideoCallFragment.OnCallEvents {
    public Chronometer status;
    public ImageButton hangup, speaker, headset, bluetooth, mic, camera, switchCamera, scale;
    public ImageTouchSlider slider;
    private boolean cameraOn = true;
    private GalvoliaAudioCallFragment audio;
    private GalvoliaVideoCallFragment video;
    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isVideo = getIntent().getBooleanExtra("video", false);
        CallManager.CallState call = CallManager.getInstance().currentCall;
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        LinearLayout root = GalvoliaUI.screen(this, getIntent().getStringExtra("name")
                + (isVideo ? " - video call" : " - audio call"), GalvoliaUI.getConfig().mToolbarColor);
        status = new Chronometer(this);
        root.addView(status);
        LinearLayout controls = new LinearLayout(this);
        root.addView(controls);
        if (isVideo) {
            video = new GalvoliaVideoCallFragment();
            getSupportFragmentManager().beginTransaction().add(video, "call").commitNow();
            call.pui = new WeakReference<>(video.getUserInterface());
            video.setStatusView(status);
            speaker = button(controls, android.R.drawable.stat_sys_speakerphone, "Speaker",
                    v -> speaker.setSelected(video.toggleSpeaker()));
            mic = button(controls, android.R.drawable.ic_btn_speak_now, "Microphone",
                    v -> mic.setSelected(video.toggleMic()));
            camera = button(controls, android.R.drawable.ic_menu_camera, "Camera",
                    v -> camera.setSelected(video.toggleCamera()));
            switchCamera = button(controls, android.R.drawable.ic_menu_rotate, "Switch camera", v -> video.switchCamera());
            scale = button(controls, android.R.drawable.ic_menu_crop, "Scale", v -> video.scaleVideo(!scale.isSelected()));
            hangup = button(controls, android.R.drawable.ic_menu_close_clear_cancel, "Hang up", v -> video.hangup());
            speaker.setSelected(audioManager.isSpeakerphoneOn());
            mic.setSelected(!audioManager.isMicrophoneMute());
            camera.setSelected(cameraOn);
        } else {
            audio = new GalvoliaAudioCallFragment();
            getSupportFragmentManager().beginTransaction().add(audio, "call").commitNow();
            audio.setStatusView(status);
            speaker = button(controls, android.R.drawable.stat_sys_speakerphone, "Speaker",
                    v -> audio.enableSpeaker(audio.toggleButton(speaker)));
            headset = button(controls, android.R.drawable.ic_lock_silent_mode_off, "Headset",
                    v -> audio.enableHeadset(audio.toggleButton(headset)));
            bluetooth = button(controls, android.R.drawable.stat_sys_data_bluetooth, "Bluetooth",
                    v -> audio.enableBluetooth(audio.toggleButton(bluetooth)));
            hangup = button(controls, android.R.drawable.ic_menu_close_clear_cancel, "Hang up", v -> audio.hangup());
            for (ImageButton b : new ImageButton[]{speaker, headset, bluetooth}) audio.setButton(b, false);
            audio.initAudioCall(this);
        }
        if (call.incoming) {
            slider = new ImageTouchSlider(this);
            root.addView(slider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            FrameLayout frame = new FrameLayout(this);
            frame.setId(R.id.frameContainer);
            root.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    private ImageButton button(LinearLayout row, int icon, String name, View.OnClickListener click) {
        ImageButton b = new ImageButton(this);
        b.setImageResource(icon);
        b.setContentDescription(name);
        b.setOnClickListener(click);
        row.addView(b);
        return b;
    }

    @Override
    protected void onResume() {
        super.onResume();
        CallManager.CallState call = CallManager.getInstance().currentCall;
        if (video != null && call.callPending) {
            call.callPending = false;
            Galvolia.call(call.remoteUser.address, true);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (!(fragment instanceof SliderFragment)) return;
        if (video != null) video.answer(true);
        else onCallAnswered(false);
    }

    /** The audio routes: the active device's button is on, the others off. */
    @Override
    public void onAudiDeviceState(int device, boolean state) {
        if (state) {
            audio.setButton(speaker, device == GalvoliaAudioCallFragment.AUDIO_DEVICE_SPEAKER);
            audio.setButton(headset, device == GalvoliaAudioCallFragment.AUDIO_DEVICE_HEADSET);
            audio.setButton(bluetooth, device == GalvoliaAudioCallFragment.AUDIO_DEVICE_BLUETOOTH);
        } else if (device == GalvoliaAudioCallFragment.AUDIO_DEVICE_BLUETOOTH) {
            audio.setButton(bluetooth, false);
        }
    }

    @Override
    public void onCallHangUp() {
        CallManager.getInstance().endCall();
        finish();
    }

    @Override
    public void onCameraSwitch() {
        switchCamera.setSelected(!switchCamera.isSelected());
    }

    @Override
    public boolean onToggleCamera() {
        cameraOn = !cameraOn;
        return cameraOn;
    }

    @Override
    public boolean onToggleMic() {
        audioManager.setMicrophoneMute(!audioManager.isMicrophoneMute());
        return !audioManager.isMicrophoneMute();
    }

    @Override
    public boolean onToggleSpeaker() {
        audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
        return audioManager.isSpeakerphoneOn();
    }

    @Override
    public void onVideoScalingSwitch(RendererCommon.ScalingType scalingType) {
        scale.setSelected(scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FILL);
    }

    @Override
    public void onCaptureFormatChange(int width, int height, int framerate) {
    }

    /** An incoming call is answered once: the call connects and its time starts. */
    @Override
    public void onCallAnswered(boolean video) {
        CallManager.CallState call = CallManager.getInstance().currentCall;
        if (call.answered) return;
        call.answered = true;
        CallManager.getInstance().Galvolia_onCallStatus(0, video ? 1 : 0, CallManager.CALL_STATUS_CONNECTED, 0, null);
    }
}
