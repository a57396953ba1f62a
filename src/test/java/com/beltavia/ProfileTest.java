/*
 * Checks the profile screens against the server's own profile JSON. The user's own profile is
 * opened from the Dashboard drawer, follower and following lists are opened directly, and another
 * user's profile is opened in UserProfile. Taps are judged by the intents Robolectric records on
 * the application, and pictures by waiting on the looper clock until a bitmap is set.
 */
package com.beltavia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltavia.Activity.Dashboard;
import com.beltavia.Activity.EditProfileActivity;
import com.beltavia.Activity.FollowingList;
import com.beltavia.Activity.QRCodeActivity;
import com.beltavia.Activity.UserProfile;
import com.beltavia.Activity.VideoViewActivity;
import com.beltavia.Api.Apis;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Starts the shared server and points the app at it before any screen is built.
     */
    @Before
    public void server() {
        LocalServer.get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the started intent from the application's shadow, which also records activities
     * started from fragments; it gives null if the tap started nothing.
     */
    private static Intent tap(View root, int id) {
        root.findViewById(id).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Picks Profile in the drawer and returns its view once header and video grid are filled. */
    private static View profile(Dashboard dashboard) {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        // Runs the pending fragment transaction so the profile fragment is in R.id.frame for the
        // lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        View view = dashboard.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        // The header name and the video grid's adapter are filled by separate answers, so both are
        // waited for.
        LocalServer.waitFor(() -> text(view, R.id.tvname).length() > 0 && grid(view).getAdapter() != null);
        return view;
    }

    private static RecyclerView grid(View root) {
        return root.findViewById(R.id.newListrecyclerview);
    }

    /** Waits for a picture loaded by Picasso (its batches run on the looper clock). */
    private static void waitForPicture(ImageView image) {
        LocalServer.waitFor(() -> {
            // Each poll advances the clock 200 ms so Picasso's batched deliveries, which are
            // posted with a delay, get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return image.getDrawable() instanceof BitmapDrawable;
        });
    }

    @Test
    public void ownProfileShowsHeaderVideosAndOpensItsScreensAndComesBackThroughTheDrawer() throws Exception {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, Session.logIn("ava@beltavia.test", "ava12345"))
                .setup().get();
        // The seeded account has id 1, and its profile JSON from the server is the reference for
        // every header value.
        JsonObject d = Session.api("profile/1").getAsJsonObject("data");
        JsonObject p = d.getAsJsonObject("profile");
        View view = profile(dashboard);

        assertEquals(p.get("name").getAsString(), text(view, R.id.tvname));
        assertEquals(p.get("location").getAsString(), text(view, R.id.tvlocation));
        assertEquals(d.get("followers").getAsString(), text(view, R.id.tvfollowers));
        assertEquals(d.get("following").getAsString(), text(view, R.id.tvfollowing));
        assertEquals(d.get("total_hearts").getAsString(), text(view, R.id.tvlike));
        waitForPicture(view.findViewById(R.id.imProfileImage));
        // The profile holds two pages in its ViewPager.
        assertEquals(2, ((ViewPager) view.findViewById(R.id.viewPager)).getAdapter().getCount());
        // The grid holds one item per entry of the server's video array.
        assertEquals(d.getAsJsonArray("video").size(), grid(view).getAdapter().getItemCount());

        Intent edit = tap(view, R.id.useredit);
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen receives the whole profile as JSON in the "profile" extra; its email is
        // compared.
        assertEquals(p.get("email").getAsString(), Session.json(edit.getStringExtra("profile")).get("email").getAsString());
        Intent followers = tap(view, R.id.followrs);
        assertEquals(FollowingList.class.getName(), followers.getComponent().getClassName());
        // Followers and following open the same FollowingList screen, told apart by the "tag"
        // extra: "1" for followers, "2" for following.
        assertEquals("1", followers.getStringExtra("tag"));
        assertEquals("2", tap(view, R.id.following).getStringExtra("tag"));
        Intent qr = tap(view, R.id.qrcode);
        assertEquals(QRCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("Ava Stone", qr.getStringExtra("user_name"));
        // The QR screen gets the full picture address, IMAGE_URL followed by the profile's picture
        // path.
        assertEquals(Apis.IMAGE_URL + p.get("picture").getAsString(), qr.getStringExtra("user_image"));
        assertEquals("1", qr.getStringExtra("user_id"));
        // On one's own profile both user_id and user_user_id are the logged-in id, "1".
        assertEquals("1", qr.getStringExtra("user_user_id"));

        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        // Runs the switch to the home page before the profile is opened again.
        shadowOf(Looper.getMainLooper()).idle();
        View again = profile(dashboard);
        // Coming back through the drawer must fill the grid again to the full video count with
        // laid-out rows.
        LocalServer.waitFor(() -> grid(again).getAdapter().getItemCount() == d.getAsJsonArray("video").size()
                && grid(again).getChildCount() > 0);
    }

    @Test
    public void leavingTheProfileBeforeItArrivesTakesItsPagesAlong() throws Exception {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, Session.logIn("ava@beltavia.test", "ava12345"))
                .setup().get();
        // Picks Profile without waiting for its data, using the helper in TicketTest.
        TicketTest.choose(dashboard, R.id.nav_profile);
        // Measuring with 0, 0 (unspecified) makes the ViewPager lay out its pages before the
        // profile is left.
        dashboard.findViewById(R.id.viewPager).measure(0, 0);
        // Leaves for home before the answers arrive; the test passes if nothing throws when they
        // come back.
        TicketTest.leaveForHome(dashboard);
    }

    @Test
    public void followerAndFollowingListsOpenTheRightUsersProfile() throws Exception {
        Session.logIn(Session.newAccount("Pia Lund"), "pw123456");
        String me = Session.loginId();
        // The new account follows user 2, and user 3 follows the new account, so each list should
        // hold exactly one row.
        Session.post("user-follow", "sender=" + me + "&receiver=2");
        Session.post("user-follow", "sender=3&receiver=" + me);
        // Each case holds the tag, the expected title, the expected row name and the user id the
        // row should open.
        String[][] cases = {{"1", "Follower", "Mia Chen", "3"}, {"2", "Following", "Leo Park", "2"}};
        for (String[] c : cases) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowingList.class).putExtra("tag", c[0]);
            Activity list = Robolectric.buildActivity(FollowingList.class, intent).setup().get();
            RecyclerView rows = list.findViewById(R.id.recycler_view);
            LocalServer.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
            assertEquals(c[1], text(list.getWindow().getDecorView(), R.id.title));
            // Exactly one row, from the single follow set up for each direction.
            assertEquals(1, rows.getAdapter().getItemCount());
            assertEquals(c[2], text(rows.getChildAt(0), R.id.tvUsername));
            rows.getChildAt(0).performClick();
            Intent open = shadowOf(list).getNextStartedActivity();
            assertEquals(UserProfile.class.getName(), open.getComponent().getClassName());
            // The profile screen gets the viewer's own id as "id" and the listed user's id as
            // "user_id".
            assertEquals(me, open.getStringExtra("id"));
            assertEquals(c[3], open.getStringExtra("user_id"));
        }
    }

    @Test
    public void otherUsersProfileShowsTheirHeaderVideosAndQrCode() throws Exception {
        Session.logIn(Session.newAccount("Ron Hale"), "pw123456");
        String me = Session.loginId();
        // The reference data is user 2's profile as the new account sees it.
        JsonObject d = Session.api("profile/" + me + "/2").getAsJsonObject("data");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfile.class)
                .putExtra("id", me).putExtra("user_id", "2");
        UserProfile user = Robolectric.buildActivity(UserProfile.class, intent).setup().get();
        View view = user.getWindow().getDecorView();
        // Waits for both the header name and at least one laid-out grid row, since the test clicks
        // the first one.
        LocalServer.waitFor(() -> text(view, R.id.tvusername).length() > 0 && grid(view).getChildCount() > 0);

        assertEquals("Leo Park", text(view, R.id.tvusername));
        assertEquals("Seoul", text(view, R.id.tvlocation));
        assertEquals(d.get("followers").getAsString(), text(view, R.id.tvtotalfollowers));
        assertEquals(d.get("following").getAsString(), text(view, R.id.tvtotalfollowing));
        assertEquals(d.get("total_hearts").getAsString(), text(view, R.id.tvtoallike));
        waitForPicture(view.findViewById(R.id.imProfileImage));
        JsonArray videos = d.getAsJsonArray("video");
        assertEquals(videos.size(), grid(view).getAdapter().getItemCount());

        grid(view).getChildAt(0).performClick();
        Intent video = shadowOf(user).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        // Tapping a video passes the owner's id, "2", and the tapped video's id.
        assertEquals("2", video.getStringExtra("userid"));
        assertEquals(videos.get(0).getAsJsonObject().get("id").getAsString(), video.getStringExtra("videoid"));

        Intent qr = tap(view, R.id.ivqrcode);
        assertEquals(QRCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("Leo Park", qr.getStringExtra("user_name"));
        assertEquals(me, qr.getStringExtra("user_id"));
        // On another user's profile, user_id is the viewer and user_user_id the profile's owner.
        assertEquals("2", qr.getStringExtra("user_user_id"));

        // a user who is gone: the answer has no data, and the screen stays as laid out
        Robolectric.buildActivity(UserProfile.class, new Intent(intent).putExtra("user_id", "0")).setup();
        // Every dialog that was shown must have been dismissed, even though the answer carried no
        // data.
        LocalServer.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }
}
