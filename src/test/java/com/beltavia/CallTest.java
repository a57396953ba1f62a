/*
 * Tests the in-app calling screens over the shared LocalServer. Each call is opened from a
 * ChatTest conversation and then observed through the AudioManager, the CallManager singleton's
 * current call and the screen's buttons. The audio tests check timing from connection, exclusive
 * routing among Bluetooth, speaker and wired headset, a headset taking the call on connection, and
 * hangup. Other tests cover the video controls, answering an incoming call by sliding a knob past
 * a threshold, and the telecom Connection objects made for incoming and outgoing calls.
 * Main-looper time is advanced explicitly, so the call timers read exact values.
 */
package com.beltavia;

import static com.beltavia.ChatTest.conversation;
import static com.beltavia.ChatTest.lastRow;
import static com.beltavia.ChatTest.next;
import static com.beltavia.ChatTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.galvolia.calls.CallManager;
import com.galvolia.calls.GalvoliaConnectionService;
import com.galvolia.calls.GalvoliaVideoCallFragment;
import com.galvolia.calls.SliderFragment;
import com.galvolia.messaging.CallActivity;
import com.galvolia.messaging.ConversationActivity;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * NATIVE graphics mode gives real bitmap and drawable behaviour, which the drawable alpha checks
 * read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The routing state that the call screen changes and the assertions read back.
     */
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void server() {
        LocalServer.get();
    }

    private CallActivity call(boolean video) {
        // Leo logs in to chat first, so Mia's list contains him. The chosen call button then
        // starts CallActivity.
        ConversationActivity mia = conversation("Mia Chen", "mia@beltavia.test", "Leo Park", "leo@beltavia.test");
        (video ? mia.videoCall : mia.audioCall).performClick();
        return next(mia, CallActivity.class);
    }

    private static boolean on(ImageButton b) {
        // A button counts as on only when it has a tag and its drawable's alpha equals the
        // configured on value. Either alone is not enough.
        return b.getTag() != null && b.getDrawable().getAlpha() == CallManager.getConfig().buttonAlphaOn;
    }

    private static int status() {
        // Reads the status of CallManager's current call.
        return CallManager.getInstance().currentCall.status;
    }

    @Test
    public void audioCallRoutesAudioCountsOnceAnsweredAndHangsUp() {
        CallActivity call = call(false);
        // Advancing the clock by 3 s connects the outgoing call and shows 00:03 as minutes and
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(CallManager.CALL_STATUS_CONNECTED, status());
        assertEquals("00:03", call.status.getText().toString());

        call.bluetooth.performClick();
        assertTrue(audio.isBluetoothScoOn());
        assertTrue(on(call.bluetooth));
        // Speaker turns Bluetooth SCO off and moves the on marker, so only one route is marked at
        // a time.
        call.speaker.performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertFalse(audio.isBluetoothScoOn());
        assertTrue(on(call.speaker));
        assertFalse(on(call.bluetooth));
        // A wired headset is reported as plugged in before its button is used. A second click
        // turns the headset marker off again.
        audio.setWiredHeadsetOn(true);
        call.headset.performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertTrue(on(call.headset));
        assertFalse(on(call.speaker));
        call.headset.performClick();
        assertFalse(on(call.headset));

        call.hangup.performClick();
        // Hangup ends the current call and finishes the screen.
        assertEquals(CallManager.CALL_STATUS_ENDED, status());
        assertTrue(call.isFinishing());
    }

    @Test
    public void connectedBluetoothHeadsetTakesTheCallUntilTurnedOff() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        // The permission and an enabled adapter are set before the call, so the screen can react
        // to headset connection broadcasts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        CallActivity call = call(false);
        Intent connected = new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
        // A headset connection broadcast routes the call to Bluetooth without any tap, once the
        // looper runs the receiver.
        app.sendBroadcast(connected);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(audio.isBluetoothScoOn());
        assertTrue(on(call.bluetooth));

        call.bluetooth.performClick();
        assertFalse(audio.isBluetoothScoOn());
        // After the user turns Bluetooth off, the same broadcast no longer switches it back on.
        app.sendBroadcast(connected);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audio.isBluetoothScoOn());
        assertFalse(on(call.bluetooth));
    }

    @Test
    public void videoCallControlsReachTheScreen() {
        CallActivity call = call(true);
        // A video call counts from connection the same way, here 2 s giving 00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:02", call.status.getText().toString());

        // After one click, the mic reads unselected while muted and the camera reads unselected.
        // Speaker, switch camera and scale read selected.
        call.mic.performClick();
        assertTrue(audio.isMicrophoneMute());
        assertFalse(call.mic.isSelected());
        call.speaker.performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertTrue(call.speaker.isSelected());
        call.camera.performClick();
        assertFalse(call.camera.isSelected());
        call.switchCamera.performClick();
        assertTrue(call.switchCamera.isSelected());
        call.scale.performClick();
        assertTrue(call.scale.isSelected());

        call.hangup.performClick();
        assertEquals(CallManager.CALL_STATUS_ENDED, status());
        assertTrue(call.isFinishing());

        // answering with audio only reaches the screen as such
        Boolean[] answered = new Boolean[1];
        GalvoliaVideoCallFragment fragment = (GalvoliaVideoCallFragment) call.getSupportFragmentManager().findFragmentByTag("call");
        // Replaces the fragment's callEvents with a proxy for OnCallEvents that records the first
        // argument of any call. answer(false) must then report false.
        ReflectionHelpers.setField(fragment, "callEvents", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GalvoliaVideoCallFragment.OnCallEvents.class}, (p, m, a) -> answered[0] = (Boolean) a[0]));
        fragment.answer(false);
        assertFalse(answered[0]);
    }

    @Test
    public void slidingPastTheThresholdAnswersAnIncomingCall() {
        // Leo calls Ava, and the call row must reach both conversations before Ava taps it.
        // Opening from that row marks the current call as incoming.
        ConversationActivity leo = conversation("Leo Park", "leo@beltavia.test", "Ava Stone", "ava@beltavia.test");
        leo.audioCall.performClick();
        LocalServer.waitFor(() -> lastRow(leo).equals("Leo Park: Audio call"));
        ConversationActivity ava = conversation("Ava Stone", "ava@beltavia.test", "Leo Park", "leo@beltavia.test");
        LocalServer.waitFor(() -> lastRow(ava).equals("Leo Park: Audio call"));
        CallActivity incoming = tap(ava, ava.list, "Leo Park: Audio call", CallActivity.class);
        assertTrue(CallManager.getInstance().currentCall.incoming);

        ImageButton knob = incoming.slider.findViewById(R.id.slider_image);
        // A move to x 150 stays short of the threshold: no fragment is added and the call stays
        // idle.
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(incoming.getSupportFragmentManager().findFragmentById(R.id.frameContainer));
        assertEquals(CallManager.CALL_STATUS_IDLE, status());

        // Moves to 240 and then 245 pass the threshold. This answers once, adding SliderFragment
        // with one back stack entry and connecting the call.
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 240, 10, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 245, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(incoming.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof SliderFragment);
        assertEquals(1, incoming.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(CallManager.CALL_STATUS_CONNECTED, status());
    }

    @Test
    public void telecomConnectionsTakeTheirAddressAndFollowTheirRequests() {
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        // Both incoming and outgoing calls go through this account, which points at
        // GalvoliaConnectionService.
        PhoneAccountHandle account = new PhoneAccountHandle(new ComponentName(app, GalvoliaConnectionService.class), "chat");
        Bundle from = new Bundle();
        from.putString("from", "galvolia:2");
        telecom.addNewIncomingCall(account, from);
        // The incoming connection takes its address from the "from" extra. Answering makes it
        // active, and a disconnect reports a local cause.
        Connection answered = shadowOf(telecom).allowIncomingCall(shadowOf(telecom).getLastIncomingCall());
        assertEquals(Uri.parse("galvolia:2"), answered.getAddress());
        answered.onAnswer();
        assertEquals(Connection.STATE_ACTIVE, answered.getState());
        answered.onDisconnect();
        assertEquals(DisconnectCause.LOCAL, answered.getDisconnectCause().getCode());
        telecom.addNewIncomingCall(account, from);
        Connection rejected = shadowOf(telecom).allowIncomingCall(shadowOf(telecom).getLastIncomingCall());
        // A second incoming call, rejected, reports REJECTED instead.
        rejected.onReject();
        assertEquals(DisconnectCause.REJECTED, rejected.getDisconnectCause().getCode());

        // Placing a call needs CALL_PHONE. The account and the "to" extras travel in the placeCall
        // bundle.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        Bundle to = new Bundle();
        to.putString("to", "galvolia:3");
        Bundle extras = new Bundle();
        extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, account);
        extras.putBundle(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, to);
        telecom.placeCall(Uri.parse("galvolia:3"), extras);
        Connection dialed = shadowOf(telecom).allowOutgoingCall(shadowOf(telecom).getLastOutgoingCall());
        assertEquals(Uri.parse("galvolia:3"), dialed.getAddress());
        // The outgoing connection starts in DIALING, and a disconnect leaves it DISCONNECTED with
        // a local cause.
        assertEquals(Connection.STATE_DIALING, dialed.getState());
        dialed.onDisconnect();
        assertEquals(Connection.STATE_DISCONNECTED, dialed.getState());
        assertEquals(DisconnectCause.LOCAL, dialed.getDisconnectCause().getCode());
    }
}
