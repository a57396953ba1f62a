/*
 * Robolectric tests of the streaming SDK as a caller uses it. StreamDevices supplies the cameras,
 * encoders and microphone, and LocalServer serves the API and an ingest. setUp starts the ingest
 * and installs the devices before each test; restore puts the server's stream timeout back to ten
 * minutes after tests that shorten it. open adds the SDK's camera fragment and keeps the camera
 * and streamer its callback hands over, request blocks until a stream request is answered, and
 * Calls records each start and stop callback as text that tests compare whole.
 */
package com.beltavia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import com.beltavia.demo.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import io.gartarex.FKCamera;
import io.gartarex.FKCameraFragment;
import io.gartarex.FKError;
import io.gartarex.FKOutput;
import io.gartarex.FKStream;
import io.gartarex.FKStreamer;
import io.gartarex.Gartarex;

/** The streaming SDK as its callers use it: camera readiness, camera controls, streams and their rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreamDevices.FlaggingCodec.class)
public class StreamerSdkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FKCameraFragment fragment;
    private FKCamera camera;
    private FKStreamer streamer;
    /**
     * JUnit builds a new instance for each test method, so every test starts with an empty
     * recorder.
     */
    private final Calls calls = new Calls();

    /**
     * Entries read "start <id> <error>" or "stop <id> <error>", with null for a missing stream or
     * error; a bandwidth test starts as "start null null".
     */
    static final class Calls implements FKStreamer.StreamingCallback {
        final List<String> events = new ArrayList<>();

        @Override
        public void onSteamWillStartUnless(FKStream stream, FKError error) {
            events.add("start " + (stream == null ? null : stream.getId()) + " " + error);
        }

        @Override
        public void onStreamDidStop(FKStream stream, FKError error) {
            events.add("stop " + (stream == null ? null : stream.getId()) + " " + error);
        }

        /**
         * Update notices are ignored; no test checks them.
         */
        @Override
        public void onStreamingUpdateAvailable(boolean hasUpdate) {
        }
    }

    @Before
    public void setUp() throws Exception {
        LocalServer.get().startIngest();
        StreamDevices.install();
    }

    @After
    public void restore() {
        LocalServer.get().streamTimeoutMillis = 10 * 60 * 1000;
    }

    /** An SDK caller's screen: an FKCameraFragment at the given position, permissions granted. */
    private void open(FKCamera.Position position) {
        // Granting before the fragment is added lets it open the camera at once instead of
        // reporting a denial.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        fragment = new FKCameraFragment.Builder().setCameraPosition(position).build();
        // The callback ignores its error argument, so camera and streamer stay null if opening
        // fails.
        fragment.getCameraAsync((c, s, e) -> {
            camera = c;
            streamer = s;
        });
        // commitNow attaches the fragment synchronously; idling the main looper then runs the
        // posted work that opens the camera and calls back.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Camera device() {
        // The SDK fragment's first child holds the open Camera.
        return StreamDevices.camera(fragment.getChildFragmentManager().getFragments().get(0));
    }

    /**
     * The error array is optional; String.valueOf records "null" when there was no error.
     */
    private FKStream request(List<FKOutput> outputs, String[] error) {
        FKStream[] got = new FKStream[1];
        boolean[] done = new boolean[1];
        streamer.requestStream(outputs, (s, e) -> {
            got[0] = s;
            if (error != null) error[0] = String.valueOf(e);
            done[0] = true;
        });
        // The answer comes from an HTTP call, so this waits; the stream is null if the request
        // failed.
        LocalServer.waitFor(() -> done[0]);
        return got[0];
    }

    @Test
    public void cameraPermissionsAreAskedAndADenialReachesTheStreamerButton() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("title", "t").putExtra("date", "01-01-2025")
                .putExtra("des", "d").putExtra("location", "1");
        // The denial runs first, each outcome on a fresh MainActivity built from the same intent.
        int[] outcomes = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        for (int outcome : outcomes) {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // Camera and microphone are asked for together when the activity is set up.
            ShadowActivity.PermissionsRequest ask = shadowOf(main.get()).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, ask.requestedPermissions);
            main.get().findViewById(R.id.button).performClick(); // no camera yet: the tap does nothing
            // The shadow application must also hold the grant, because a result callback alone
            // does not change what permission checks return.
            if (outcome == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(ask.requestedPermissions);
            main.get().onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{outcome, outcome});
            // Pausing and resuming lets the screen react to the new permission state.
            main.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment streamerTab = main.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            Button button = streamerTab.getView().findViewById(R.id.button);
            Fragment fkCamera = streamerTab.getChildFragmentManager().getFragments().get(0);
            if (outcome == PackageManager.PERMISSION_DENIED) {
                // A denial shows as a toast, leaves the stream button disabled, and leaves the
                // camera fragment without a child.
                assertEquals("Error: Gartarex Error - Permissions not granted.", ShadowToast.getTextOfLatestToast());
                assertFalse(button.isEnabled());
                assertTrue(fkCamera.getChildFragmentManager().getFragments().isEmpty());
            } else {
                assertTrue(button.isEnabled());
                // Once granted, the back camera (id 0) is opened and previewing.
                assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
                Camera opened = StreamDevices.camera(fkCamera.getChildFragmentManager().getFragments().get(0));
                assertTrue(((ShadowCamera) Shadow.extract(opened)).isPreviewing());
                // a pause after a saved state and a resume still gives the camera back
                main.pause().stop().saveInstanceState(new Bundle()).start().resume().pause();
                shadowOf(Looper.getMainLooper()).idle();
                // After the final pause, the child fragment that held the camera is gone.
                assertTrue(fkCamera.getChildFragmentManager().getFragments().isEmpty());
            }
        }
    }

    @Test
    public void cameraControlsReachTheCameraAndTheCapturedFrame() {
        open(FKCamera.Position.FRONT);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertEquals("640x480 @[10.0 - 30.0] fps", camera.getPreviewFacts());
        // With two cameras, the next position after front is back.
        camera.switchToNextPosition();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        camera.switchToPosition(FKCamera.Position.FRONT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());

        // this camera's flash knows auto, on and off but no torch: it stays as it is
        camera.setFlashEnabled(false);
        assertEquals("auto", device().getParameters().getFlashMode());
        Camera.Parameters params = device().getParameters();
        ((ShadowCamera.ShadowParameters) Shadow.extract(params)).setSupportedFlashModes("off", "torch");
        params.remove("flash-mode"); // as a camera without flash
        // With no flash-mode value, the camera reports flash off.
        assertFalse(camera.isFlashEnabled());
        params.setFlashMode("off");
        // Once a mode is set and off and torch are supported, flash counts as available but not
        // on.
        assertTrue(camera.isFlashAvailable());
        assertFalse(camera.isFlashEnabled());
        camera.setFlashEnabled(true);
        // Enabling picks torch, the mode that keeps the light on during preview.
        assertEquals("torch", device().getParameters().getFlashMode());
        assertTrue(camera.isFlashEnabled());
        camera.setFlashEnabled(false);
        assertFalse(camera.isFlashEnabled());

        camera.applyFilter(FKCamera.Filter.FILTER_EDGE_DETECT);
        Bitmap[] shot = new Bitmap[1];
        // The capture is registered and the looper idled before a frame arrives, so the callback
        // takes the next preview frame.
        camera.capturePreview(b -> shot[0] = b);
        shadowOf(Looper.getMainLooper()).idle();
        // Luma 40 on the left and 90 on the right, so after edge detection the only edge is the
        // seam at x = 320.
        StreamDevices.frame(device(), 40, 90);
        LocalServer.waitFor(() -> shot[0] != null);
        assertEquals(640, shot[0].getWidth());
        // (100, 240) lies inside the uniform left half, so it comes out opaque black; the seam
        // pixel has a nonzero blue channel.
        assertEquals(0xff000000, shot[0].getPixel(100, 240));
        assertTrue((shot[0].getPixel(320, 240) & 0xff) > 0);
    }

    @Test
    public void bandwidthTestBroadcastsFilteredMutableMediaForItsTimeThenStops() throws Exception {
        open(FKCamera.Position.BACK);
        camera.applyFilter(FKCamera.Filter.FILTER_EDGE_DETECT);
        camera.setMicrophoneEnabled(false);
        shadowOf(Looper.getMainLooper()).idle();
        // A bandwidth test reports its start at once, with no stream id.
        streamer.testBandwidth(5000, calls);
        assertEquals(Arrays.asList("start null null"), calls.events);

        CompletableFuture<byte[]> readBack = null;
        // Feeds a frame every 40 ms until an ffmpeg read returns a picture, replacing any read
        // that finished with null. get runs only on a finished future, so it never blocks, and a
        // failed read throws and fails the test.
        for (int frames = 0; readBack == null || !readBack.isDone() || readBack.get() == null; frames++, Thread.sleep(40)) {
            // 750 frames at 40 ms cap the wait at about 30 seconds plus processing.
            assertTrue("nothing read back from the ingest", frames < 750);
            StreamDevices.frame(device(), 40, 90);
            shadowOf(Looper.getMainLooper()).idle();
            // a reader finds the test stream once it is being published
            if (frames > 25 && (readBack == null || readBack.isDone())) {
                // Reads begin after 25 frames, about one second in; startIngest returns the
                // ingest's base URL.
                readBack = StreamDevices.readLuma(LocalServer.get().startIngest() + "/test/streamid_random", 640, 480);
            }
        }
        byte[] luma = readBack.get();
        // Offsets are y*640 + x: pixel (100, 240) on the left half must read 0, and pixel (560,
        // 440) on the right must read 127.
        assertEquals(0, luma[240 * 640 + 100] & 0xff);
        assertEquals(127, luma[440 * 640 + 560] & 0xff);
        // Turning the microphone off reached the encoder as all-zero PCM; turning it on must bring
        // the hum back.
        assertTrue(StreamDevices.AUDIO.lastInputSilent);
        camera.setMicrophoneEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        LocalServer.waitFor(() -> !StreamDevices.AUDIO.lastInputSilent);

        // idleFor advances the main looper's clock. The checks at 4,900 and 5,000 ms show the 5000
        // ms test is timed on that clock, not on the wall time spent above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(streamer.isStreaming());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("start null null", "stop null null"), calls.events);
        assertFalse(streamer.isStreaming());
    }

    @Test
    public void restreamOutputsTravelWithTheRequestAndOtherKeysAreRefused() throws Exception {
        open(FKCamera.Position.BACK);
        // The Facebook output carries a privacy parameter, and the YouTube output has an empty
        // token.
        FKOutput facebook = FKOutput.facebook("fb-token", new JSONObject().put("privacy", "SELF"));
        FKOutput youtube = FKOutput.youtube("", "Ava on YouTube", null);
        FKStream stream = request(Arrays.asList(facebook, youtube), null);
        // Each output gets the server's answer for it: an id built from the stream id and its
        // parameters echoed back, or an error for the output without a token.
        assertEquals("facebook-" + stream.getId(), facebook.getResponse().getString("id"));
        assertEquals("SELF", facebook.getResponse().getJSONObject("parameters").getString("privacy"));
        assertEquals("An access token is required", youtube.getResponse().getString("error"));

        // Reinitializing with an unknown key makes the next request fail with 401 and no stream.
        Gartarex.initialize(app, "someone-else", "beltavia-streaming-secret");
        try {
            String[] error = new String[1];
            assertNull(request(null, error));
            assertEquals("Gartarex Error - Invalid API key or secret Code: 401", error[0]);
        } finally {
            // Restores the app's own key and secret from resources, so later tests don't keep the
            // bad key.
            Gartarex.initialize(app, app.getString(R.string.gartarex_api_key), app.getString(R.string.gartarex_api_secret));
        }
    }

    @Test
    public void anExpiredPlanIsFetchedAndItsWatermarkStaysOn() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("gartarex_prefs", 0);
        // A stored plan with the watermark off and a single 320x240 resolution, in the SDK's
        // preferences file.
        prefs.edit().putString("key_plan", "{\"watermark\":false,\"resolutions\":[{\"width\":320,\"height\":240,"
                + "\"videoBitrate\":1,\"audioBitrate\":1}]}").commit();
        // Clearing the plan manager's static instance makes the SDK build it anew from the stored
        // plan.
        ReflectionHelpers.setStaticField(Class.forName("io.gartarex.PlanManager"), "instance", null);
        open(FKCamera.Position.BACK);
        // The preview size follows the stored plan's only resolution.
        assertEquals("320x240 @[10.0 - 30.0] fps", camera.getPreviewFacts());
        request(null, null);
        // After a request, the stored plan is replaced by one with the watermark on.
        assertTrue(new JSONObject(prefs.getString("key_plan", "")).getBoolean("watermark"));
        prefs.edit().remove("key_plan").commit();
        request(null, null);
        // With no stored plan, a request does not write one.
        assertFalse(prefs.contains("key_plan"));
    }

    @Test
    public void aStreamStartsOnlyInTimeOneAtATimeAndTheHeartbeatStopsItWhenItTimesOut() throws Exception {
        open(FKCamera.Position.BACK);
        // A negative timeout means a granted stream has already expired, so starting it fails and
        // reports no stream.
        LocalServer.get().streamTimeoutMillis = -1000;
        streamer.startStreaming(request(null, null), calls);
        assertEquals("start null Gartarex Error - The stream has timed out. Request for a new stream.", calls.events.get(0));
        assertFalse(streamer.isStreaming());

        LocalServer.get().streamTimeoutMillis = 3000;
        // Taken before the request, so the wait below starts no later than the server's timer.
        long granted = System.currentTimeMillis();
        FKStream first = request(null, null);
        streamer.startStreaming(first, calls);
        // While the first stream runs, another start and a bandwidth test are both refused with
        // the busy error.
        streamer.startStreaming(request(null, null), calls);
        streamer.testBandwidth(1000, calls);
        String busy = " Gartarex Error - A stream with id " + first.getId() + " is already in progress.";
        // Index 0 holds the failed start from above.
        assertEquals(Arrays.asList("start " + first.getId() + " null", "start null" + busy, "start null" + busy),
                calls.events.subList(1, 4));

        // no frames, so nothing is published: the heartbeat finds the stream waiting and goes on, until it times out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        // idleFor lets the heartbeat fire; its answer arrives off the main thread, so the test
        // waits for updatedAt.
        LocalServer.waitFor(() -> first.getUpdatedAt() != null);
        assertEquals(FKStream.State.WAITING, first.getState());
        assertTrue(streamer.isStreaming());
        // Sleeps until 3.5 s of wall time after the grant, so the 3000 ms timeout has passed in
        // real time as well, with 500 ms to spare.
        Thread.sleep(Math.max(0, granted + 3500 - System.currentTimeMillis()));
        // The next heartbeat finds the stream timed out, and its stop becomes the fifth event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        LocalServer.waitFor(() -> calls.events.size() == 5);
        assertEquals("stop " + first.getId() + " Gartarex Error - The stream has been stopped from the dashboard or by the server.",
                calls.events.get(4));
        assertEquals(FKStream.State.TIMEOUT, first.getState());
        assertFalse(streamer.isStreaming());
    }
}
