/*
 * Robolectric tests of the settings page in the dashboard drawer, built on AccountFlows helpers
 * that sign in, open drawer items, capture dialogs and read server records. The first test flips
 * the notification switch twice and checks both the server's copy and the local copy. It then
 * checks that a new account is refused broadcasting. The second leaves the page right after a
 * click, before the server answers. The third opens each item's screen, compares the notification
 * list with the server's data, and checks that picking a language is saved and applied.
 */
package com.beltavia;

import static com.beltavia.AccountFlows.dialogAfter;
import static com.beltavia.AccountFlows.drawerItem;
import static com.beltavia.AccountFlows.loggedIn;
import static com.beltavia.AccountFlows.message;
import static com.beltavia.AccountFlows.newSocialAccount;
import static com.beltavia.AccountFlows.next;
import static com.beltavia.AccountFlows.ok;
import static com.beltavia.AccountFlows.serverGet;
import static com.beltavia.AccountFlows.serverUser;
import static com.beltavia.AccountFlows.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;

import com.beltavia.Activity.BroadCastingActivity;
import com.beltavia.Activity.Dashboard;
import com.beltavia.Activity.Help;
import com.beltavia.Activity.LanguageSpashActivity2;
import com.beltavia.Activity.Notification;
import com.beltavia.Activity.PrivecyPolicy;
import com.beltavia.Activity.ResetPassword;
import com.beltavia.Extra.Utility;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void server() {
        LocalServer.get();
    }

    @Test
    public void notificationSwitchIsKeptByTheServerAndBroadcastingNeedsTheFlag() throws Exception {
        // A fresh social account starts with notifications off, as the next assert checks.
        Dashboard dashboard = newSocialAccount("Ola Berg", "ola@accounts.test");
        String id = Utility.getLoginId(dashboard);
        drawerItem(dashboard, R.id.nav_Setting);
        Switch notifications = dashboard.findViewById(R.id.switchNotification);
        assertFalse(notifications.isChecked());

        // The first click turns notifications on and the second turns them off; each must show the
        // same dialog and leave the server record and Utility's stored value equal to the choice.
        for (String choice : new String[] {"on", "off"}) {
            AlertDialog saved = dialogAfter(notifications::performClick);
            assertEquals("Notification setting saved", message(saved));
            // OK closes the dialog before the values are read and the switch is clicked again.
            ok(saved);
            assertEquals(choice, serverUser(id).get("notification").getAsString());
            assertEquals(choice, Utility.getNotification(dashboard));
        }

        // This new account lacks the broadcast flag, so the click shows a refusal and starts no
        // activity.
        AlertDialog refused = dialogAfter(() -> dashboard.findViewById(R.id.broadcasting).performClick());
        assertEquals("You don't have permission to broadcast video", message(refused));
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void leavingTheSettingsBeforeTheServerAnswersKeepsTheAppRunning() throws Exception {
        Dashboard dashboard = newSocialAccount("Una Lind", "una@accounts.test");
        // No assertion: the test passes if clicking and leaving at once throws nothing.
        TicketTest.choose(dashboard, R.id.nav_Setting);
        dashboard.findViewById(R.id.switchNotification).performClick();
        TicketTest.leaveForHome(dashboard);
    }

    @Test
    public void itemsOpenTheirScreensAndTheLanguageIsApplied() throws Exception {
        // An existing account: unlike the fresh one above, it opens BroadCastingActivity further
        // down.
        Dashboard dashboard = loggedIn("ava@beltavia.test", "ava12345");
        drawerItem(dashboard, R.id.nav_Setting);

        dashboard.findViewById(R.id.notificationlist).performClick();
        Notification notification = next(dashboard, Notification.class);
        RecyclerView list = notification.findViewById(R.id.recycler_view);
        // The list fills after the request answers, so the test waits for a first row.
        LocalServer.waitFor(() -> list.getChildCount() > 0);
        // Page 1 of the server's list; its first entry must be the first row, shown as name,
        // newline, text, newline.
        JsonArray sent = serverGet("notification-list/1").getAsJsonArray("data");
        assertEquals(sent.size(), list.getAdapter().getItemCount());
        JsonObject newest = sent.get(0).getAsJsonObject();
        assertEquals(newest.get("name").getAsString() + "\n" + newest.get("text").getAsString() + "\n",
                texts(list.getChildAt(0)));

        dashboard.findViewById(R.id.help).performClick();
        // Help and privacy screens must contain their text resources.
        assertTrue(texts(next(dashboard, Help.class).findViewById(android.R.id.content))
                .contains(dashboard.getString(R.string.help_text)));
        dashboard.findViewById(R.id.privecy).performClick();
        assertTrue(texts(next(dashboard, PrivecyPolicy.class).findViewById(android.R.id.content))
                .contains(dashboard.getString(R.string.privacy_text)));
        dashboard.findViewById(R.id.manageaccount).performClick();
        next(dashboard, ResetPassword.class);
        dashboard.findViewById(R.id.broadcasting).performClick();
        next(dashboard, BroadCastingActivity.class);

        dashboard.findViewById(R.id.languagechnage).performClick();
        // Changing the language finishes the dashboard right away.
        assertTrue(dashboard.isFinishing());
        LanguageSpashActivity2 language = next(dashboard, LanguageSpashActivity2.class);
        language.findViewById(R.id.french_button).performClick();
        // The French button stores "fr" under "Saved Locale" and sets both the default locale and
        // the resources' configuration.
        assertEquals("fr", language.getSharedPreferences("Locale Preference", Context.MODE_PRIVATE)
                .getString("Saved Locale", null));
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", language.getResources().getConfiguration().locale.getLanguage());
        next(language, Dashboard.class);
        // It then opens a new Dashboard and finishes itself.
        assertTrue(language.isFinishing());
    }
}
