/*
 * Robolectric tests that open VideoViewActivity against the local server and check the screen
 * against the API's own record of the video. The record is read back through Session and the
 * `detail-video` endpoint. Each test first logs in (or stays logged out), then opens the screen
 * with the owner and video ids as intent extras. It then clicks the like, follow, owner, share and
 * comment controls and checks the toasts, the started intents, the dialogs and the server's
 * counts. The `open` helper gives the same starting point to the first three tests. It blocks
 * until the owner name is filled in, which shows the details have arrived.
 */
package com.beltavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltavia.Activity.UserProfile;
import com.beltavia.Activity.VideoViewActivity;
import com.beltavia.Login.LoginActivity;
import com.beltavia.Login.SocialLoginActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {

    /** Leo's video 5: owner id and video id differ, so a swap of the two is seen. */
    private static final String OWNER = "2", VIDEO = "5";

    /**
     * Calls LocalServer.get() before every test, ahead of any Session call or screen request the
     * test makes.
     */
    @Before
    public void server() {
        LocalServer.get();
    }

    /**
     * Reads the video's record from the API under its "data" member. Tests compare the screen with
     * its "details" object and "comment" array, and call it again after an action to see the
     * server's new count.
     */
    private static JsonObject details() throws Exception {
        return Session.api("detail-video/" + OWNER + "/" + VIDEO).getAsJsonObject("data");
    }

    /** Opens the video as the home grid and the video tab do, and waits for its details. */
    private static VideoViewActivity open(String owner, String video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
                .putExtra("userid", owner).putExtra("videoid", video);
        // setup() takes the activity through create, start and resume; the details arrive only
        // afterwards, so the caller has to wait.
        VideoViewActivity activity = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.tvsername);
        // The user-name field stays empty until the details are shown, so a non-empty name marks
        // the load as done.
        LocalServer.waitFor(() -> name.getText().length() > 0);
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the window's decor view, so the same lookup works for ids in the activity and,
     * through the other overload, in a dialog's window.
     */
    private static String text(VideoViewActivity v, int id) {
        return text(v.getWindow().getDecorView(), id);
    }

    /**
     * Takes the next intent the application started off Robolectric's queue, so each call sees a
     * later one; it returns null once none is left.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void detailsPlayerLikeFollowOwnerAndShare() throws Exception {
        Session.logIn(Session.newAccount("Nia Vale"), "pw123456");
        JsonObject d = details().getAsJsonObject("details");
        VideoViewActivity v = open(OWNER, VIDEO);

        assertEquals(d.get("slug").getAsString(), text(v, R.id.tvsername));
        assertEquals(d.get("total_like").getAsString(), text(v, R.id.tvtotallike));
        assertEquals(d.get("total_comment").getAsString(), text(v, R.id.tvtotalcomment));
        // The player is reached through the private field "mkplayer", and its "url" field must
        // equal the details' video link.
        Object player = ReflectionHelpers.getField(v, "mkplayer");
        assertEquals(d.get("video").getAsString(), ReflectionHelpers.getField(player, "url"));
        ImageView picture = v.findViewById(R.id.ivuserimage);
        // The owner's picture loads asynchronously, so each try advances the main looper 200 ms
        // until the image view holds a bitmap.
        LocalServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return picture.getDrawable() instanceof BitmapDrawable;
        });

        v.findViewById(R.id.like).performClick();
        // The like is confirmed by its toast. The icon must then come from like_1, and the
        // server's count must be one higher, for example 7 before gives 8 after.
        LocalServer.waitFor(() -> "Vote Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.like_1, shadowOf(((ImageView) v.findViewById(R.id.ivlike)).getDrawable()).getCreatedFromResId());
        assertEquals(d.get("total_like").getAsInt() + 1, details().getAsJsonObject("details").get("total_like").getAsInt());

        v.findViewById(R.id.liFollow).performClick();
        LocalServer.waitFor(() -> "You are now following Leo Park".equals(ShadowToast.getTextOfLatestToast()));

        // The owner area opens UserProfile, passing the viewer's login id as "id" and the video
        // owner as "user_id".
        v.findViewById(R.id.useraccount).performClick();
        Intent profile = next();
        assertEquals(UserProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(Session.loginId(), profile.getStringExtra("id"));
        assertEquals(OWNER, profile.getStringExtra("user_id"));

        v.findViewById(R.id.liShareVideo).performClick();
        // Sharing starts a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT extra.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Hello, Download This App @ https://play.google.com/store/apps/details?id=com.beltavia\nVideo url : "
                + d.get("video").getAsString(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void commentPanelListsSendsAndClosesBackToTheBottomBar() throws Exception {
        Session.logIn(Session.newAccount("Oli Reed"), "pw123456");
        // The server's comment count is taken before the screen opens so the posted comment can be
        // checked as before + 1.
        int before = details().getAsJsonArray("comment").size();
        VideoViewActivity v = open(OWNER, VIDEO);
        View bar = v.findViewById(R.id.relBottom);

        v.findViewById(R.id.liCommentView).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        // Opening the panel must hide the bottom bar relBottom.
        assertFalse(bar.isShown());
        RecyclerView list = panel.findViewById(R.id.recyclerView);
        assertEquals(before, list.getAdapter().getItemCount());
        assertEquals(before + " comments", text(panel.getWindow().getDecorView(), R.id.tvCommentCount));

        ((EditText) panel.findViewById(R.id.etComment)).setText("  Great take  ");
        panel.findViewById(R.id.imSendButton).performClick();
        // Waits for the list to grow by one row; the screen's own total must then follow, e.g. 3
        // becomes "4".
        LocalServer.waitFor(() -> list.getAdapter().getItemCount() == before + 1);
        assertEquals(String.valueOf(before + 1), text(v, R.id.tvtotalcomment));
        // Only the start of the panel's count label is checked, so any wording after the number
        // passes.
        assertTrue(text(panel.getWindow().getDecorView(), R.id.tvCommentCount).startsWith(before + 1 + ""));
        // Idles 100 ms so the list lays out the new row before position `before`, the last one, is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.getLayoutManager().findViewByPosition(before);
        // The text was sent with spaces around it, so the row must show it trimmed.
        assertEquals("Great take", text(row, R.id.tvComment));
        assertEquals("0", text(row, R.id.tvLikesCount));

        // Each close target is tried in turn. After a second of idling the panel must be gone and
        // the bar back, and the panel is then reopened for the next round.
        for (int close : new int[] {R.id.imCloseIcon, R.id.viewAbove}) {
            panel.findViewById(close).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(panel.isShowing());
            assertTrue(bar.isShown());
            v.findViewById(R.id.liCommentView).performClick();
            panel = ShadowDialog.getLatestDialog();
        }
    }

    @Test
    public void loggedOutActionsLeadToTheLoginScreensAndOwnVideoCannotBeFollowed() {
        // No one is logged in. Like, follow and the owner area must lead to SocialLoginActivity,
        // and comments to LoginActivity, in the order of the two arrays.
        VideoViewActivity v = open(OWNER, VIDEO);
        int[] actions = {R.id.like, R.id.liFollow, R.id.useraccount, R.id.liCommentView};
        Class<?>[] screens = {SocialLoginActivity.class, SocialLoginActivity.class, SocialLoginActivity.class,
                LoginActivity.class};
        for (int i = 0; i < actions.length; i++) {
            v.findViewById(actions[i]).performClick();
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }

        // Logs in as the video's owner; following one's own video must then show the refusal text
        // on screen instead.
        Session.logIn("leo@beltavia.test", "leo12345");
        VideoViewActivity own = open(OWNER, VIDEO);
        own.findViewById(R.id.liFollow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Session.shows(own.getWindow().getDecorView(), "You Can't Follw Yourself"));
    }

    /** Owner and video don't match, so no details come: comments open nothing, and leaving ends the speed refresh. */
    @Test
    public void videoWithoutDetailsOpensNoCommentsAndLeavingStopsTheSpeedRefresh() throws Exception {
        Session.logIn(Session.newAccount("Uma Sand"), "pw123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
                .putExtra("userid", "1").putExtra("videoid", VIDEO);
        ActivityController<VideoViewActivity> shown = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
        // No name ever appears here to wait on, so the test waits for the latest dialog, the
        // loading one, to close.
        LocalServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        shown.get().findViewById(R.id.liCommentView).performClick();
        // Clicking comments must open no dialog, so the latest dialog is still the loading one.
        assertSame(progress, ShadowDialog.getLatestDialog());

        shown.pause().stop().destroy();
        // Notes the toast count and the log lines under "wifispeed_____", then runs 30 s of
        // main-looper time after destroy. Equal numbers afterwards mean no speed check ran once
        // the screen had ended.
        int toasts = ShadowToast.shownToastCount(), logs = ShadowLog.getLogsForTag("wifispeed_____").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(logs, ShadowLog.getLogsForTag("wifispeed_____").size());
    }
}
