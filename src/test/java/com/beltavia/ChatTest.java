/*
 * Tests the chat reached from the Dashboard drawer, using static helpers that CallTest reuses.
 * chatAs writes the login preferences, taps the Chat item and opens the user list the Dashboard
 * starts. tap and next move from one screen to the one it launches through the started Intents,
 * and text reads a row's label. conversation logs the peer in first, so the peer is listed, then
 * opens the user's conversation with them. Most tests use the shared LocalServer. One test
 * switches server.url to a fresh BackendServer, so the user lists start empty.
 */
package com.beltavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavia.Activity.Dashboard;
import com.beltavia.Extra.Utility;
import com.beltavia.Login.SocialLoginActivity;
import com.beltavia.firstsample.SampleAppConfiguration;
import com.beltavia.server.BackendServer;
import com.galvolia.messaging.ChatUsersActivity;
import com.galvolia.messaging.ConversationActivity;
import com.galvolia.messaging.avatar.LetterAvatarGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics mode lets the avatar bitmap's pixels be read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

    @Before
    public void server() {
        LocalServer.get();
    }

    /** Taps the Dashboard's Chat item as this user (logged in as LoginActivity stores it) and opens the chat it starts. */
    static ChatUsersActivity chatAs(String name, String email) {
        Context app = RuntimeEnvironment.getApplication();
        // Clears earlier started activities, so the Intent read after the tap is the chat's own.
        shadowOf((android.app.Application) app).clearNextStartedActivities();
        Utility.userSharedPreference(app).edit().putBoolean("isLogin", true)
                .putString("name", name).putString("email", email).apply();
        Dashboard dashboard = tapChat();
        // A progress dialog shows while the Dashboard waits, and must be gone once it starts the
        // next activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        LocalServer.waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ChatUsersActivity chat = next(dashboard, ChatUsersActivity.class);
        // Waits until the list has rows or the empty view shows, so callers see the loaded state.
        LocalServer.waitFor(() -> chat.list.getCount() > 0 || chat.empty.getVisibility() == View.VISIBLE);
        return chat;
    }

    static Dashboard tapChat() {
        Dashboard dashboard = Robolectric.setupActivity(Dashboard.class);
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        // Runs the Chat item's handler as if it were selected in the drawer.
        nav.getMenu().performIdentifierAction(R.id.nav_chat, 0);
        return dashboard;
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Consumes the next started Intent, checks its target class, then builds that activity
        // from it and runs its full setup.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps the row that shows this text and opens the screen it starts. */
    static <T extends Activity> T tap(Activity on, ListView list, String text, Class<T> cls) {
        // Scans from the last row down, so when several rows show the same text the newest one is
        // tapped.
        for (int i = list.getCount() - 1; i >= 0; i--) {
            if (text(list.getAdapter().getView(i, null, list)).equals(text)) {
                list.performItemClick(null, i, i);
                return next(on, cls);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Follows the last child of each group down to a TextView, so a row's label is taken from its
     * last view.
     */
    static String text(View row) {
        if (row instanceof TextView) return ((TextView) row).getText().toString();
        ViewGroup g = (ViewGroup) row;
        return text(g.getChildAt(g.getChildCount() - 1));
    }

    static String lastRow(ConversationActivity c) {
        // An empty list gives "", which callers compare against expected rows.
        return c.list.getCount() == 0 ? "" : text(c.list.getAdapter().getView(c.list.getCount() - 1, null, c.list));
    }

    /** The conversation of one user with another who has logged in to chat. */
    static ConversationActivity conversation(String name, String email, String peer, String peerEmail) {
        // The peer must have opened the chat first to appear in this user's list.
        chatAs(peer, peerEmail);
        ChatUsersActivity chat = chatAs(name, email);
        return tap(chat, chat.list, peer, ConversationActivity.class);
    }

    @Test
    public void chatItemLogsInAndOpensTheChatAsConfigured() throws Exception {
        // Port 0 picks a free port. The fresh server has no chat users yet, so Ava's list starts
        // empty.
        BackendServer fresh = BackendServer.start(0);
        System.setProperty("server.url", fresh.url());
        try {
            ChatUsersActivity ava = chatAs("Ava Stone", "ava@beltavia.test");
            assertEquals(View.VISIBLE, ava.empty.getVisibility());
            assertEquals(SampleAppConfiguration.emptyUserListMessage, ava.empty.getText().toString());
            // The first child of the content root's first view is taken as the toolbar.
            View bar = ((ViewGroup) ((ViewGroup) ava.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            assertEquals(SampleAppConfiguration.toolbarColor, ((ColorDrawable) bar.getBackground()).getColor());

            // After Ava has logged in, Leo's list holds exactly her.
            ChatUsersActivity leo = chatAs("Leo Park", "leo@beltavia.test");
            assertEquals(1, leo.list.getCount());
            ViewGroup row = (ViewGroup) leo.list.getAdapter().getView(0, null, leo.list);
            assertEquals("Ava Stone", text(row));
            ImageView avatar = (ImageView) row.getChildAt(0);
            int letterColour = new LetterAvatarGenerator(leo, null).colorFor("Ava Stone");
            // The avatar pixel at (2, 2) must have the colour the letter generator gives Ava's
            // name.
            assertEquals(letterColour, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(2, 2));
        } finally {
            // Points server.url back at the shared server before the fresh one stops, even on
            // failure.
            System.setProperty("server.url", LocalServer.get().url());
            fresh.stop();
        }
    }

    @Test
    public void chatItemLoggedOutSendsToSignIn() {
        // Cleared preferences mean logged out, so Chat sends the user to sign-in with a toast.
        Utility.userSharedPreference(RuntimeEnvironment.getApplication()).edit().clear().apply();
        Dashboard dashboard = tapChat();
        assertEquals(SocialLoginActivity.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Please login First...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTextSentShowsForBothUsers() {
        ConversationActivity ava = conversation("Ava Stone", "ava@beltavia.test", "Leo Park", "leo@beltavia.test");
        ava.input.setText("Hi Leo");
        ava.send.performClick();
        // The input clears once the message is sent, and the row then shows "name: text".
        LocalServer.waitFor(() -> ava.input.length() == 0);
        assertEquals("Ava Stone: Hi Leo", lastRow(ava));

        ConversationActivity leo = conversation("Leo Park", "leo@beltavia.test", "Ava Stone", "ava@beltavia.test");
        // The same line must reach Leo's side of the conversation.
        LocalServer.waitFor(() -> lastRow(leo).equals("Ava Stone: Hi Leo"));
    }
}
