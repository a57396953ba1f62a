/*
 * Drives the live-broadcast watching flow end to end against the local backend. Helpers create
 * streams through the streaming API, announce broadcasts through the app's form API, and make
 * logged-in viewers with a chosen air time. They then open the live list from the dashboard drawer
 * and wait for playback through a Player listener hooked onto each PlayerFragment. Air time is
 * read back from the server after the app posts it asynchronously, so the tests alternate idle,
 * which advances the paused looper clock that drives the countdown, with LocalServer.waitFor
 * polling. One test needs an ffmpeg executable on the path.
 */
package com.beltavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltavia.Activity.Dashboard;
import com.beltavia.Activity.LIveBroadcasting;
import com.beltavia.Activity.LiveBroadcastingVideo;
import com.beltavia.Api.Apis;
import com.beltavia.Fragment.TicketActivity;
import com.beltavia.Model.LiveBroadcastingModel;
import com.beltavia.demo.MainActivity;
import com.beltavia.demo.PlayerFragment;
import com.beltavia.demo.StreamerFragmentKt;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.gartarex.FKPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 9: watching live broadcasts with air time (live list, player, the broadcaster's Player tab, the kept screens). */
@RunWith(RobolectricTestRunner.class)
public class LiveWatchTest {

    /**
     * Must run before any app code builds a request, because get() sets the server.url system
     * property for this sandbox as well as starting the shared server.
     */
    @Before
    public void server() {
        LocalServer.get();
    }

    /** POSTs to the local server with the app's streaming keys; gives the JSON answer. */
    private static JsonObject post(String path, String type, String body) throws Exception {
        // The key and secret come from the app's own string resources, so the test authenticates
        // exactly as the app does.
        Context app = RuntimeEnvironment.getApplication();
        HttpURLConnection c = (HttpURLConnection) new URL(LocalServer.get().url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        c.setRequestProperty("X-Api-Key", app.getString(R.string.gartarex_api_key));
        c.setRequestProperty("X-Api-Secret", app.getString(R.string.gartarex_api_secret));
        // The body is written and the stream closed before reading; getInputStream throws an
        // IOException on an error status, so a rejected call fails the test instead of parsing an
        // error body.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    /** A form POST to the app's API, fields given as name, value, ... */
    private static JsonObject form(String api, String... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        // Arguments alternate name and value, and only values are URL-encoded; for example ("a",
        // "1", "b", "c d") becomes "a=1&b=c+d". An odd count throws at kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        return post("/i-singworld/public/api/" + api, "application/x-www-form-urlencoded", b.toString());
    }

    /** A stream granted by the streaming API. */
    private static String newStream() throws Exception {
        // An empty JSON object is enough to get a stream; only its "id" is kept.
        return post("/streams", "application/json", "{}").get("id").getAsString();
    }

    /** ffmpeg publishes a test picture to the ingest until the stream is live and its HLS is served; gives the HLS URL. */
    private static String publish(String id, List<Process> started) throws Exception {
        // The process is added to the caller's list before any waiting, so the caller's finally
        // block can stop it even if the wait below times out.
        String ingest = LocalServer.get().startIngest();
        // A synthetic 160x120 test picture at 10 frames a second is read in real time (-re),
        // encoded with libx264 using a keyframe every 10 frames, and sent as FLV to the ingest
        // under live/<id>.
        started.add(new ProcessBuilder("ffmpeg", "-v", "error", "-re", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-c:v", "libx264", "-preset", "ultrafast", "-g", "10", "-f", "flv", ingest + "/live/" + id)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start());
        // The HLS address is known before the stream goes live; the loop below then waits until it
        // actually answers.
        String hls = StreamDevices.stream(id).get("cdnEndpoint").getAsString();
        // Both conditions must hold: the API reports state "live" and the HLS URL answers 200.
        // Checked exceptions are rethrown as AssertionError because a BooleanSupplier cannot throw
        // them.
        LocalServer.waitFor(() -> {
            try {
                return StreamDevices.stream(id).get("state").getAsString().equals("live")
                        && ((HttpURLConnection) new URL(hls).openConnection()).getResponseCode() == 200;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return hls;
    }

    /** Ava announces a broadcast of the stream, as StreamerFragment does. */
    private static void announce(String streamId, String title, String des, String live) throws Exception {
        // Every announcement uses user 1 and location 1; the live argument is the string "true" or
        // "false", which decides whether the row shows the live icon.
        form("broadcasting-upload", "user_id", "1", "title", title, "location", "1", "des", des, "date", "01-05-2024",
                "stream_id", streamId, "live", live);
    }

    /** A new account with this air time (seconds), logged in; its Dashboard. */
    private static Dashboard viewer(int airtime) throws Exception {
        // The Dashboard intent comes from a fresh account, so the air time of one test never
        // carries into another.
        Intent dashboard = Session.logIn(Session.newAccount("Viewer"), "pw123456");
        // Air time is set on the server after login but before the Dashboard is built, so the
        // screen starts from this value.
        form("update-airtime", "user_id", Session.loginId(), "time", String.valueOf(airtime));
        return Robolectric.buildActivity(Dashboard.class, dashboard).setup().get();
    }

    private static String airtime() {
        try {
            // Reads the logged-in user's air time as the server stores it, as a string, so tests
            // compare it with "2", "0" and so on; checked exceptions become AssertionError so this
            // can be used inside waitFor lambdas.
            return Session.api("stream-broadcasting/" + Session.loginId()).getAsJsonObject("user").get("airtime").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void idle(long ms) {
        // idleFor moves the main looper's clock forward by ms and runs everything due in that
        // span, so countdown timers fire without real waiting; idle(0) runs only tasks already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static RecyclerView liveList(Dashboard d) {
        // Opens the live-broadcasting entry of the drawer through the shared helper in
        // CompetitionTest.
        CompetitionTest.drawer(d, R.id.nav_liveBroadcasting);
        RecyclerView list = d.findViewById(R.id.recycler_view);
        // Waits for laid-out child rows rather than just an adapter, because callers click
        // getChildAt(0) and getChildAt(1).
        LocalServer.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /** The playback states that the player reports. */
    static class States implements Player.EventListener {
        final List<Integer> seen = new ArrayList<>();

        /** Listens to the player of every PlayerFragment the manager shows from now on. */
        States(FragmentManager fm) {
            // The false flag limits the callbacks to fragments of this manager, not to nested
            // child fragments.
            fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewCreated(FragmentManager m, Fragment f, View v, Bundle b) {
                    // The listener is attached when a PlayerFragment's view is created, the first
                    // moment its player view exists; other fragments are ignored.
                    if (f instanceof PlayerFragment) player(v).getExoPlayerView().getPlayer().addListener(States.this);
                }
            }, false);
        }

        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            seen.add(state);
        }

        /**
         * The remaining Player events are not needed by any test and are left empty.
         */
        public void onTimelineChanged(Timeline t, Object m, int r) {}
        public void onTracksChanged(TrackGroupArray g, TrackSelectionArray s) {}
        public void onLoadingChanged(boolean l) {}
        public void onRepeatModeChanged(int r) {}
        public void onShuffleModeEnabledChanged(boolean s) {}
        public void onPlayerError(ExoPlaybackException e) {}
        public void onPositionDiscontinuity(int r) {}
        public void onPlaybackParametersChanged(PlaybackParameters p) {}
        public void onSeekProcessed() {}
    }

    private static FKPlayerView player(View v) {
        // The player widget is looked up by R.id.videoView inside a fragment or activity view.
        return v.findViewById(R.id.videoView);
    }

    /** Taps the newest broadcast of the live list; its player once the stream is fetched and ready. */
    private static PlayerFragment watchNewest(Dashboard d) {
        // States is registered before the tap, so the PlayerFragment created by the tap is caught
        // when its view is made.
        States states = new States(d.getSupportFragmentManager());
        // Row 0 is the most recently announced broadcast, as the list test below confirms.
        liveList(d).getChildAt(0).performClick();
        LocalServer.waitFor(() -> states.seen.contains(Player.STATE_READY));
        // Returned only after STATE_READY has been seen, so callers start from a playing player.
        return (PlayerFragment) d.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    @Test
    public void liveListShowsTheBroadcastsAndSpeedAndATapOpensThePlayerWithTheItemAndAirTime() throws Exception {
        // Two announcements, the first not live and the second live; the later one is expected at
        // the top of the list.
        announce(newStream(), "Rehearsal", "over", "false");
        String sid = newStream();
        announce(sid, "Open mic", "<b>Come</b> and sing", "true");
        Dashboard d = viewer(40);
        RecyclerView list = liveList(d);

        // The adapter must hold exactly the broadcasts the server returns for this viewer.
        assertEquals(Session.api("stream-broadcasting/" + Session.loginId()).getAsJsonArray("data").size(), list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Open mic", text(row, R.id.videoname));
        // HTML in the description is stripped: "<b>Come</b> and sing" is shown as "Come and sing".
        assertEquals("Come and sing", text(row, R.id.tvVideodiscription));
        assertEquals(View.VISIBLE, row.findViewById(R.id.liveicn).getVisibility());
        assertEquals("Rehearsal", text(list.getChildAt(1), R.id.videoname));
        // The non-live broadcast's live icon is GONE, not merely invisible.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.liveicn).getVisibility());

        TextView speed = d.findViewById(R.id.dataspedd);
        // With no active network set up yet, the speed label reads "Slow".
        assertEquals("Slow", speed.getText().toString());
        Context app = RuntimeEnvironment.getApplication();
        // A connected Wi-Fi network with a 60 link speed is installed through the Robolectric
        // shadows of the connectivity and Wi-Fi services.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setLinkSpeed(60);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        // Advancing the clock 10 seconds lets the screen check the network again, after which the
        // label must read "Good".
        idle(10_000);
        assertEquals("Good", speed.getText().toString());

        row.performClick();
        idle(0);
        // The player fragment receives its data as arguments: "id" holds the tapped item as JSON
        // and "time" the viewer's air time.
        Bundle args = d.getSupportFragmentManager().findFragmentById(R.id.frame).getArguments();
        assertEquals(sid, new Gson().fromJson(args.getString("id"), LiveBroadcastingModel.Data.class).getStream_id());
        // The air time is passed as the string "40", the value set by viewer(40).
        assertEquals("40", args.getString("time"));
    }

    @Test
    public void watchingCountsDownTheAirTimeLeavingEarlyPostsWhatIsLeftAndTheNextWatchRunsOut() throws Exception {
        String sid = newStream();
        List<Process> ffmpeg = new ArrayList<>();
        try {
            watchLive(sid, publish(sid, ffmpeg));
        } finally {
            // Each ffmpeg process is destroyed even when an assertion fails, so no publisher keeps
            // running after the test.
            for (Process p : ffmpeg) p.destroy();
        }
    }

    private void watchLive(String sid, String hls) throws Exception {
        announce(sid, "Jazz hour", "<i>Smooth</i> tunes", "true");
        // The viewer has only 5 seconds of air time, which this test uses up over two watches.
        Dashboard d = viewer(5);
        PlayerFragment watch = watchNewest(d);
        View v = watch.getView();
        // The player's private uri field is read by reflection and must be the HLS address
        // returned by publish.
        assertEquals(hls, ReflectionHelpers.getField(player(v).getExoPlayerView().getPlayer(), "uri").toString());
        assertEquals("Jazz hour", text(v, R.id.videoname));
        assertEquals("Smooth tunes", text(v, R.id.tvVideodiscription));
        // Both the short and the full description views show the stripped text.
        assertEquals("Smooth tunes", text(v, R.id.tvvideofullfdiscription));
        assertTrue(watch.isPlaying());

        // About two seconds of watching pass on the looper clock before the back button is tapped.
        idle(2000);
        v.findViewById(R.id.back).performClick();
        // Tapping back must stop the player at once, before any further clock time passes.
        assertFalse(player(v).isPlaying());
        idle(1000);
        // The unused air time, 2 seconds here, is posted to the server asynchronously, hence the
        // wait.
        LocalServer.waitFor(() -> airtime().equals("2"));
        // Five more seconds must not change the stored value, showing the countdown stopped when
        // the player was left.
        idle(5000);
        assertEquals("2", airtime());

        // Watching again builds a new PlayerFragment with its own player.
        FKPlayerView again = player(watchNewest(d).getView());
        // The first player must have been released by now, checked through its private released
        // field.
        assertTrue(ReflectionHelpers.<Boolean>getField(player(v).getExoPlayerView().getPlayer(), "released"));
        idle(1000);
        // With 2 seconds left, playback still runs after one second.
        assertTrue(again.isPlaying());
        idle(1000);
        // After the second second the air time is spent and playback stops.
        assertFalse(again.isPlaying());
        assertEquals("Please buy Airtime", ShadowToast.getTextOfLatestToast());
        // An AlertDialog follows the toast; it is posted later, so the test waits for it.
        LocalServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Running out posts an air time of 0.
        assertEquals("0", airtime());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the transaction started by the dialog's positive button, which must put
        // TicketActivity into the content frame.
        idle(0);
        assertTrue(d.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof TicketActivity);
    }

    @Test
    public void anUnknownStreamCostsNoAirTimeAndLeavingThePlayerByTheSystemBackPostsWhatIsLeft() throws Exception {
        // The announced stream id is one the streaming API never created, so the player cannot
        // start.
        announce("nosuchstream", "Lost", "gone", "true");
        Dashboard d = viewer(5);
        liveList(d).getChildAt(0).performClick();
        idle(0);
        FKPlayerView lost = player(d.getSupportFragmentManager().findFragmentById(R.id.frame).getView());
        // Waits for the player to give up on the unknown stream.
        LocalServer.waitFor(() -> !lost.isPlaying());
        idle(3000);
        d.findViewById(R.id.back).performClick();
        idle(2000);
        // Three seconds on a stream that never played leave the air time at 5.
        assertEquals("5", airtime());

        announce(newStream(), "Found", "here", "true");
        watchNewest(d);
        idle(1000);
        // The system back press must post the remaining time just as the on-screen back button
        // does.
        d.onBackPressed();
        idle(1000);
        // Starting from 5, the server expects 3 after the second watch.
        LocalServer.waitFor(() -> airtime().equals("3"));
        idle(5000);
        // Extra clock time after leaving must not lower it further.
        assertEquals("3", airtime());
    }

    @Test
    public void aPlayerPlaysOnlyTheStreamLastAskedFor() throws Exception {
        // The widget is used on its own, with no fragment, to test how it handles several play
        // requests.
        FKPlayerView view = new FKPlayerView(RuntimeEnvironment.getApplication());
        List<String> got = new ArrayList<>();
        // Records the id of each stream the listener reports, or the error's text when there is
        // none.
        view.setPlayerListener((s, e) -> got.add(s != null ? s.getId() : String.valueOf(e)));
        // This stream is created first but requested last.
        String last = newStream();
        view.play(newStream());
        view.play("nosuchstream");
        // Three requests in a row: a fresh stream, an id the server does not know, then last.
        view.play(last);
        LocalServer.waitFor(() -> !got.isEmpty());
        idle(1000);
        // Only one callback arrives, for last; the answers to the two earlier requests are
        // dropped.
        assertEquals(Arrays.asList(last), got);
        assertTrue(view.isPlaying());
    }

    @Test
    public void thePlayStopButtonPausesTheCountdownAndPlayGoesOnFromWhatIsLeft() throws Exception {
        announce(newStream(), "Duets", "two voices", "true");
        // A 10-second viewer, so the counts below can be checked after a pause and a resume.
        Dashboard d = viewer(10);
        States states = new States(d.getSupportFragmentManager());
        PlayerFragment watch = watchNewest(d);
        View button = watch.getView().findViewById(R.id.button);
        idle(1000);
        // The play/stop button pauses both the fragment's playing state and the player widget.
        button.performClick();
        assertFalse(watch.isPlaying());
        assertFalse(player(watch.getView()).isPlaying());
        idle(1000);
        // Pausing posts what is left, 8 of the 10 seconds here.
        LocalServer.waitFor(() -> airtime().equals("8"));
        // While paused, five more seconds must leave the value at 8.
        idle(5000);
        assertEquals("8", airtime());

        // Cleared so the wait below needs a READY reported after the resume, not the old one.
        states.seen.clear();
        button.performClick();
        LocalServer.waitFor(() -> states.seen.contains(Player.STATE_READY));
        assertTrue(watch.isPlaying());
        idle(3000);
        // Leaving after about three more seconds of play must count on from 8, not from 10.
        watch.getView().findViewById(R.id.back).performClick();
        idle(1000);
        // The server is expected to hold 4 after the second stretch of playing.
        LocalServer.waitFor(() -> airtime().equals("4"));
    }

    @Test
    public void theBroadcastersPlayerTabPlaysItsBroadcastWithTheirAirTime() throws Exception {
        String sid = newStream();
        // The broadcaster is a fresh account with 30 seconds of air time.
        Session.logIn(Session.newAccount("Caster"), "pw123456");
        form("update-airtime", "user_id", Session.loginId(), "time", "30");
        // Sets the stream id held at file level in the Kotlin StreamerFragment file, which the
        // Player tab then plays.
        StreamerFragmentKt.setStremeid(sid);
        // The title, date, description and location reach MainActivity as extras, as a
        // broadcaster's screen would pass them.
        Intent live = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("title", "My show")
                .putExtra("date", "02-05-2024").putExtra("des", "<b>Live</b> now").putExtra("location", "1");
        MainActivity m = Robolectric.buildActivity(MainActivity.class, live).setup().get();
        States states = new States(m.getSupportFragmentManager());

        ((BottomNavigationView) m.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_player);
        LocalServer.waitFor(() -> states.seen.contains(Player.STATE_READY));
        View v = m.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
        // The player must point at the stream's CDN endpoint as reported by the streaming API.
        assertEquals(StreamDevices.stream(sid).get("cdnEndpoint").getAsString(),
                ReflectionHelpers.getField(player(v).getExoPlayerView().getPlayer(), "uri").toString());
        assertEquals("My show", text(v, R.id.videoname));
        assertEquals("Live now", text(v, R.id.tvVideodiscription));
        idle(2000);
        v.findViewById(R.id.back).performClick();
        assertFalse(player(v).isPlaying());
        idle(1000);
        // Waits until the stored value has moved off 30, whatever the new value is.
        LocalServer.waitFor(() -> !airtime().equals("30"));
        // The comparison allows a delta of 1, so any value from 26 to 28 passes, about 2 to 4
        // seconds spent from 30.
        assertEquals(27, Integer.parseInt(airtime()), 1);
    }

    @Test
    public void theKeptBroadcastScreensOpenAndTheVideoScreenShowsTheBroadcastOfItsIdExtra() throws Exception {
        // The list activity is opened on its own, without the dashboard.
        LIveBroadcasting list = Robolectric.setupActivity(LIveBroadcasting.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // This screen always shows 20 rows here.
        assertEquals(20, rows.getAdapter().getItemCount());
        rows.getChildAt(0).performClick();
        // The tap only starts LiveBroadcastingVideo; the intent is taken from the shadow and built
        // separately below.
        Intent tapped = shadowOf(list).getNextStartedActivity();
        assertEquals(LiveBroadcastingVideo.class.getName(), tapped.getComponent().getClassName());
        // Opened with the tap's intent, the video screen finishes itself straight away.
        assertTrue(Robolectric.buildActivity(LiveBroadcastingVideo.class, tapped).setup().get().isFinishing());
        String sid = newStream();
        // The upload call runs directly on the test thread, so the new broadcast exists before the
        // next line.
        Apis.getAPIService().setBroadcastUpload("1", "Kept", "1", "kept", "03-05-2024", sid).execute();
        // The new stream id must appear in user 1's broadcast list as a "stream_id" field.
        assertTrue(Session.api("stream-broadcasting/1").toString().contains("\"stream_id\":\"" + sid + "\""));

        JsonArray all = Session.api("stream-broadcasting/1").getAsJsonArray("data");
        // The new broadcast is the last element of the data array, and its JSON is passed whole as
        // the "id" extra.
        String json = all.get(all.size() - 1).toString();
        LiveBroadcastingModel.Data b = new Gson().fromJson(json, LiveBroadcastingModel.Data.class);
        Intent open = new Intent(list, LiveBroadcastingVideo.class).putExtra("id", json);
        LiveBroadcastingVideo video = Robolectric.buildActivity(LiveBroadcastingVideo.class, open).setup().get();
        assertEquals(b.getTitle(), text(video.getWindow().getDecorView(), R.id.videoname));
        // The full description view shows the HTML-stripped description.
        assertEquals(android.text.Html.fromHtml(b.getDes()).toString(), text(video.getWindow().getDecorView(), R.id.tvvideofullfdiscription));
        // The share button is hidden on this screen.
        assertEquals(View.GONE, video.findViewById(R.id.share).getVisibility());
        ImageView image = video.findViewById(R.id.image);
        // The picture arrives through looper-posted work, so each poll advances the clock 200 ms.
        LocalServer.waitFor(() -> {
            idle(200);
            return image.getDrawable() instanceof BitmapDrawable;
        });
        // The bitmap must be 96 pixels wide, the size of the image the server sends.
        assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
}
