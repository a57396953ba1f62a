/*
 * Fragment that exposes call controls for a video call and forwards each one to the host activity,
 * which is cast to OnCallEvents in onAttach. Before attach, callEvents is null, so the toggles
 * return false and the other controls do nothing. View setters store views in a CallUserInterface;
 * setStatusView also replays the current call status through CallManager. The answered and
 * incoming queries read CallManager's current call each time they are called.
 */
package com.galvolia.calls;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Chronometer;

import org.webrtc.RendererCommon;

public class GalvoliaVideoCallFragment extends Fragment {
    private CallManager.CallUserInterface mUserInterface = new CallManager.CallUserInterface();
    private OnCallEvents callEvents;
    private boolean fullScreen = true;

    private CallManager.CallState mCall = null;

    /**
     * Call control interface for container activity.
     */
    public interface OnCallEvents {
        void onCallHangUp();

        void onCameraSwitch();

        boolean onToggleCamera();

        boolean onToggleMic();

        boolean onToggleSpeaker();

        void onVideoScalingSwitch(org.webrtc.RendererCommon.ScalingType scalingType);

        void onCaptureFormatChange(int width, int height, int framerate);

        void onCallAnswered(boolean video);
    }

    public GalvoliaVideoCallFragment() {
        // Captures the current call once; setStatusView reads its status.
        mCall = CallManager.getInstance().currentCall;

    }

    public OnCallEvents getCallEvents() { return callEvents; }

    /**
     * Reads currentCall afresh instead of the mCall captured at construction.
     */
    public boolean isAnswered() { return CallManager.getInstance().currentCall.answered; }

    public boolean isIncoming() { return CallManager.getInstance().currentCall.incoming; }

    public CallManager.CallUserInterface getUserInterface() { return mUserInterface; }

    public boolean toggleSpeaker() {
        // Returns false when no host is attached; otherwise it returns the host's new toggle
        // state.
        return (callEvents == null) ? false : callEvents.onToggleSpeaker();
    }

    public boolean toggleMic() {
        return (callEvents == null) ? false : callEvents.onToggleMic();
    }

    public boolean toggleCamera() {
        return (callEvents == null) ? false : callEvents.onToggleCamera();
    }

    public void switchCamera() {
        if (callEvents == null) return;
        callEvents.onCameraSwitch();
    }

    boolean onToggleCamera() { return false; }

    public void answer(boolean video) {
        if (callEvents == null) return;
        callEvents.onCallAnswered(video);
    }

    public void hangup() {
        if (callEvents == null) return;
        callEvents.onCallHangUp();
    }

    public void scaleVideo(boolean scaled) {
        if (callEvents == null) return;
        // Scaled uses SCALE_ASPECT_FILL, which fills the view and crops; unscaled uses
        // SCALE_ASPECT_FIT, which shows the whole frame.
        callEvents.onVideoScalingSwitch(scaled ? RendererCommon.ScalingType.SCALE_ASPECT_FILL:RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }

    /*
    * setStatusView
    */
    public void setStatusView(Chronometer view) {
        mUserInterface.statusView  = view;

        // Runs after the view is stored, so the status handler can find it.
        CallManager.getInstance().Galvolia_onCallStatus(0, 0, mCall.status, 0, null);
    }

    /*
    * setRemoteCameraView
    */
    public void setRemoteCameraView(View view) {
        mUserInterface.remoteCameraView = view;
    }

        /*
        * setRemoteMicView
        */
    public void setRemoteMicView(View view) {

        mUserInterface.remoteMicView = view;
        CallManager.CallState call = CallManager.getInstance().currentCall;
        mUserInterface.remoteMicView.setVisibility((call.remoteMicEnabled)? View.VISIBLE:View.GONE);
    }

    /*
   * onAttach
   */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement OnCallEvents, or this cast throws ClassCastException.
        callEvents = (OnCallEvents)activity;
        mUserInterface.activity = activity;
    }

}
