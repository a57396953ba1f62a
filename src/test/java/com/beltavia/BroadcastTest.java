/*
 * Exercises the broadcaster's flow against LocalServer, whose RTMP ingest is started before every
 * test, with StreamDevices installing the camera and codec shadows. setUp also grants camera and
 * microphone access and logs in through LoginActivity. fillForm then walks BroadCastingActivity
 * and returns the Intent it starts, which both tests use to launch MainActivity on the Streamer
 * tab. One test checks the form's refusals and extras, and that the registration and stop calls
 * dismiss their dialogs when the server answers with errors. The other test goes live, feeds
 * camera frames, decodes the ingested picture, checks the heartbeat and then stops.
 */
package com.beltavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.beltavia.Activity.BroadCastingActivity;
import com.beltavia.Login.LoginActivity;
import com.beltavia.demo.MainActivity;
import com.beltavia.demo.StreamerFragment;
import com.beltavia.demo.StreamerFragmentKt;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.gartarex.FKStream;

/** The broadcaster's side: the form, then going live from the Streamer tab to the local RTMP ingest, and stopping. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreamDevices.FlaggingCodec.class)
public class BroadcastTest {

    /**
     * The ingest base URL. Each stream's ingest URL is expected to be this plus /live/ and the
     * stream id.
     */
    private String ingest;

    @Before
    public void setUp() throws Exception {
        ingest = LocalServer.get().startIngest();
        // Installed before any activity starts, so the camera and codec used by the Streamer tab
        // are the shadowed ones.
        StreamDevices.install();
        // Granted up front, so starting the camera raises no runtime permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText("ava@beltavia.test");
        ((EditText) login.findViewById(R.id.password)).setText("ava12345");
        login.findViewById(R.id.login_button).performClick();
        // The login activity finishing is the sign that the login round trip has completed.
        LocalServer.waitFor(login::isFinishing);
    }

    private static void submit(BroadCastingActivity form, String refusal) {
        form.findViewById(R.id.Broadcasting_button).performClick();
        // A null refusal just submits. Otherwise the latest toast must be exactly that text.
        if (refusal != null) assertEquals(refusal, ShadowToast.getTextOfLatestToast());
    }

    /** Fills the form (checking each refusal on the way when asked) and returns the Intent that it starts. */
    private static Intent fillForm(String title, boolean refusals) {
        BroadCastingActivity form = Robolectric.setupActivity(BroadCastingActivity.class);
        Spinner location = form.findViewById(R.id.spnyear);
        // The location spinner's adapter is set only after its data loads, so selecting before
        // that would have nothing to pick.
        LocalServer.waitFor(() -> location.getAdapter() != null);
        // Each refusal is checked before the field it names is filled, which asserts the order
        // title, date, description.
        if (refusals) submit(form, "Please enter title");
        ((EditText) form.findViewById(R.id.ettitle)).setText(title);
        if (refusals) submit(form, "Please enter date");
        form.findViewById(R.id.etdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March and the date extra reads "05-03-2025" as
        // day-month-year.
        picker.updateDate(2025, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date callback posted on the main looper, so the field is filled before the next
        // submit.
        shadowOf(Looper.getMainLooper()).idle();
        if (refusals) submit(form, "Please enter Discreption ");
        ((EditText) form.findViewById(R.id.etDiscreption)).setText("Songs from the studio");
        // Position 1 of the location spinner is expected to give "2" as the location extra.
        location.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        submit(form, null);
        // Consumes the started Intent, so a later call sees only newer starts.
        return shadowOf(form).getNextStartedActivity();
    }

    @Test
    public void theFormRefusesEmptyFieldsAndOpensTheStreamerTab() throws Exception {
        Intent next = fillForm("Ava live", true);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ava live", next.getStringExtra("title"));
        assertEquals("05-03-2025", next.getStringExtra("date"));
        assertEquals("Songs from the studio", next.getStringExtra("des"));
        assertEquals("2", next.getStringExtra("location"));
        // Launching with the form's Intent must open MainActivity on the Streamer tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_streamer, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof StreamerFragment);

        // the broadcast's registration and stop answered with an error status and no body
        StreamerFragment tab = (StreamerFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Port 0 picks a free loopback port. No handler is registered, so every request gets an
        // error status and no body.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.start();
        // Points server.url at the refusing server for the two calls below.
        System.setProperty("server.url", "http://127.0.0.1:" + refusing.getAddress().getPort());
        try {
            tab.broadcasting_upload("s1");
            tab.broadcasting_update("s1");
            // Passes once every dialog shown so far is dismissed, that is, the error answers still
            // close the progress dialogs.
            LocalServer.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        } finally {
            // Stops the refusing server at once, even when a call or wait above fails.
            refusing.stop(0);
            LocalServer.get();
        }
    }

    @Test
    public void goingLivePublishesTheCameraToTheIngestAndStoppingEndsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, fillForm("Ava goes live", false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment streamer = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The Streamer fragment nests a child fragment, which in turn holds the fragment whose
        // Camera StreamDevices extracts.
        Fragment fkCamera = streamer.getChildFragmentManager().getFragments().get(0);
        Camera camera = StreamDevices.camera(fkCamera.getChildFragmentManager().getFragments().get(0));
        Button button = streamer.getView().findViewById(R.id.button);
        TextView streamId = streamer.getView().findViewById(R.id.textViewStreamId);

        button.performClick();
        // The latest stream is set once the start click has created it on the server.
        LocalServer.waitFor(() -> StreamerFragmentKt.getGLatestStream() != null);
        FKStream stream = StreamerFragmentKt.getGLatestStream();
        assertEquals(main.getString(R.string.stream_id, stream.getId()), streamId.getText().toString());
        assertEquals(ingest + "/live/" + stream.getId(), stream.getIngestUrl());
        assertEquals(main.getString(R.string.stop_streaming), button.getText().toString());

        CompletableFuture<byte[]> readBack = null;
        // Runs for up to 30 s. Every 40 ms it feeds a frame with values 40 and 90 and drains the
        // main looper. Once the server reports the stream live and no read is pending, it starts a
        // 640x480 luma read of the ingest. A read that finishes with null makes the next live
        // check start another read.
        for (long end = System.currentTimeMillis() + 30_000; readBack == null || !readBack.isDone() || readBack.get() == null;
                Thread.sleep(40)) {
            assertTrue("nothing read back from the ingest", System.currentTimeMillis() < end);
            StreamDevices.frame(camera, 40, 90);
            shadowOf(Looper.getMainLooper()).idle();
            if ((readBack == null || readBack.isDone()) && state(stream.getId()).equals("live")) {
                readBack = StreamDevices.readLuma(stream.getIngestUrl(), 640, 480);
            }
        }
        byte[] luma = readBack.get();
        // Pixels are indexed row * width + column, so 240 * 640 + 100 = 153700 is the middle row
        // at column 100. & 0xff reads the byte as 0 to 255.
        assertEquals(40, luma[240 * 640 + 100] & 0xff);
        assertEquals(90, luma[240 * 640 + 400] & 0xff);
        // the plan's watermark: a translucent white badge in the lower right corner
        assertEquals(90 / 2 + 127, luma[440 * 640 + 560] & 0xff);
        assertEquals("true", broadcast(stream.getId()).get("live").getAsString());
        assertEquals("Ava goes live", broadcast(stream.getId()).get("title").getAsString());

        // the 45 s heartbeat finds the stream live and goes on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        LocalServer.waitFor(() -> stream.getUpdatedAt() != null);
        assertEquals(FKStream.State.LIVE, stream.getState());
        assertEquals(main.getString(R.string.stop_streaming), button.getText().toString());

        // Stopping clears the id text and restores the start label at once. The server-side
        // broadcast and stream state follow asynchronously, hence the waits.
        button.performClick();
        assertEquals("", streamId.getText().toString());
        assertEquals(main.getString(R.string.start_streaming), button.getText().toString());
        LocalServer.waitFor(() -> broadcast(stream.getId()).get("live").getAsString().equals("false"));
        LocalServer.waitFor(() -> state(stream.getId()).equals("vod"));
    }

    /**
     * Finds the broadcast with the given stream id in the server's list. Checked exceptions become
     * AssertionError so the helper can be called inside lambdas.
     */
    private static JsonObject broadcast(String streamId) {
        try {
            for (JsonElement b : StreamDevices.get("/i-singworld/public/api/stream-broadcasting/1", false).getAsJsonArray("data")) {
                if (b.getAsJsonObject().get("stream_id").getAsString().equals(streamId)) return b.getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Reached only when the list has no entry with this stream id.
        throw new AssertionError("no broadcast " + streamId);
    }

    /**
     * Reads the server's state for a stream, wrapping failures as broadcast does.
     */
    private static String state(String id) {
        try {
            return StreamDevices.stream(id).get("state").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
