/*
 * Checks the home fragment that the Dashboard shows after "sign up later". The banner pager
 * advances by itself and its dots follow, and the video grid loads pages of 10 as it is scrolled
 * to the end. A tapped video opens VideoViewActivity with the same owner and likes. Other tests
 * check that leaving home before the banners arrive leaves the app running, and that the speed
 * label follows the Wi-Fi link speed. Time passes through idle(ms), which advances the main
 * looper's clock.
 */
package com.beltavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltavia.Activity.Dashboard;
import com.beltavia.Activity.VideoViewActivity;
import com.beltavia.Login.SocialLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @Before
    public void server() {
        LocalServer.get();
    }

    private static View home() {
        // The launcher's "sign up later" intent is replayed into a Dashboard, and the fragment in
        // its frame gives the home view.
        SocialLoginActivity launcher = Robolectric.setupActivity(SocialLoginActivity.class);
        launcher.findViewById(R.id.signup_later_button).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, next).setup().get();
        Fragment home = dashboard.getSupportFragmentManager().findFragmentById(R.id.frame);
        return home.getView();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the index of the first dot whose drawable was created from active_dot, or -1 if none
     * is.
     */
    private static int activeDot(ViewGroup dots) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.active_dot) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void bannersScrollTheGridPagesToTheLastPageAndATapOpensThatVideo() throws Exception {
        // Uploads ten videos first, so the feed holds at least ten and the total comes from the
        // server's "video" reply.
        for (int i = 0; i < 10; i++) Session.post("video-upload", "user_id=1&type=youtube&video=clip" + i);
        View home = home();
        ViewPager pager = home.findViewById(R.id.viewPager);
        ViewGroup dots = home.findViewById(R.id.SliderDots);
        RecyclerView grid = home.findViewById(R.id.recycler_view);
        LocalServer.waitFor(() -> pager.getAdapter() != null && grid.getAdapter().getItemCount() > 0);

        int banners = Session.api("banner").getAsJsonArray("banner").size();
        assertEquals(banners, pager.getAdapter().getCount());
        assertEquals(banners, dots.getChildCount());
        assertEquals(0, activeDot(dots));
        // Three seconds of looper time move the pager from item 0 to item 1, and the active dot
        // moves with it.
        idle(3000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, activeDot(dots));
        LocalServer.waitFor(() -> {
            // Each check advances the looper 200 ms so that image loading posted to the main
            // thread can finish.
            idle(200);
            return ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable;
        });

        int total = Session.api("video").getAsJsonObject("video").get("total").getAsInt();
        assertEquals(10, grid.getAdapter().getItemCount());
        // Each pass scrolls to the end and expects one more page. For a total of 23 the counts are
        // 10, 20 and 23.
        for (int n = 10; n < total; n += 10) {
            int before = n;
            idle(100);
            grid.scrollBy(0, 100_000);
            grid.scrollBy(0, -1); // up and down again at the end while that page is on its way: it comes once
            grid.scrollBy(0, 1);
            LocalServer.waitFor(() -> grid.getAdapter().getItemCount() > before);
            // The real sleep leaves time for a second, duplicate page to arrive if one had been
            // requested. The exact count then proves only one arrived.
            Thread.sleep(300);
            idle(100);
            assertEquals(Math.min(n + 10, total), grid.getAdapter().getItemCount());
        }
        idle(100);
        // One more scroll at the end must neither add items nor show the empty-feed message.
        grid.scrollBy(0, 100_000);
        Thread.sleep(500);
        idle(100);
        assertEquals(total, grid.getAdapter().getItemCount());
        assertFalse(Session.shows(home.getRootView(), "There is no Video Found"));

        RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(grid.getChildAdapterPosition(grid.getChildAt(0)));
        String slug = ((TextView) row.itemView.findViewById(R.id.tvusername)).getText().toString();
        String likes = ((TextView) row.itemView.findViewById(R.id.tvlike)).getText().toString();
        row.itemView.performClick();
        // The video is started through the application context, so the intent is read from the
        // application's shadow.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), open.getComponent().getClassName());
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, open).setup().get();
        TextView owner = video.findViewById(R.id.tvsername);
        LocalServer.waitFor(() -> owner.getText().length() > 0);
        assertEquals(slug, owner.getText().toString());
        assertEquals(likes, ((TextView) video.findViewById(R.id.tvtotallike)).getText().toString());
    }

    @Test
    public void leavingHomeBeforeItsBannersArriveKeepsTheAppRunning() {
        // The Dashboard is only created and started, not resumed, and the banners' dialog is taken
        // before the drawer moves away.
        ActivityController<Dashboard> c = Robolectric.buildActivity(Dashboard.class).create().start();
        Dialog banners = ShadowDialog.getLatestDialog();
        TicketTest.choose(c.get(), R.id.nav_Competition);
        LocalServer.waitFor(() -> !banners.isShowing());
    }

    @Test
    public void speedLabelFollowsTheLinkSpeedOnWifiAndReadsSlowOffIt() {
        Context app = RuntimeEnvironment.getApplication();
        TextView label = home().findViewById(R.id.dataspedd);
        // Without Wi-Fi the label reads "Slow", and the same text also appears as a toast.
        assertEquals("Slow", label.getText().toString());
        assertEquals("Slow", ShadowToast.getTextOfLatestToast());

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        // The pairs show the limits: 49 is Slow, 50 to 69 are Good, and 70 is Fast.
        int[] speeds = {49, 50, 51, 69, 70};
        String[] shown = {"Slow", "Good", "Good", "Good", "Fast"};
        for (int i = 0; i < speeds.length; i++) {
            shadowOf(wifi).setLinkSpeed(speeds[i]);
            // Ten seconds of looper time per step let the label refresh from the new link speed.
            idle(10_000);
            assertEquals("link speed " + speeds[i], shown[i], label.getText().toString());
        }
    }
}
