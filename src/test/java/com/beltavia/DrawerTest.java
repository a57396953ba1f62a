/*
 * Checks the Dashboard drawer in both account states. After "sign up later", the header is empty,
 * the last item reads "Login", and each GATED item keeps the HomeFragment and shows a "Please
 * login first" snackbar. After a login, the header shows the account and each gated item opens its
 * own screen. Logging out empties both preference stores, finishes the Dashboard and starts
 * SocialLoginActivity. AccountFlows supplies the launch, login and drawer helpers.
 */
package com.beltavia;

import static com.beltavia.AccountFlows.drawerItem;
import static com.beltavia.AccountFlows.launcher;
import static com.beltavia.AccountFlows.loggedIn;
import static com.beltavia.AccountFlows.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltavia.Activity.Dashboard;
import com.beltavia.Extra.Utility;
import com.beltavia.Fragment.HomeFragment;
import com.beltavia.Fragment.LiveBroadcastingvideo;
import com.beltavia.Fragment.OnlineAuditionActivity;
import com.beltavia.Fragment.Profile;
import com.beltavia.Fragment.SettingActivity;
import com.beltavia.Fragment.TicketActivity;
import com.beltavia.Login.SocialLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * The order matters: the logged-in test pairs GATED[i] with screens[i].
     */
    private static final int[] GATED = {R.id.nav_liveBroadcasting, R.id.nav_Audition, R.id.Ticket, R.id.nav_profile,
            R.id.nav_Setting};

    @Before
    public void server() {
        LocalServer.get();
    }

    private static NavigationView nav(Dashboard dashboard) {
        return dashboard.findViewById(R.id.nav_view);
    }

    /**
     * The name and location views live in the drawer's first header view, not in the activity
     * layout.
     */
    private static String header(Dashboard dashboard, int id) {
        return ((TextView) nav(dashboard).getHeaderView(0).findViewById(id)).getText().toString();
    }

    @Test
    public void signUpLaterGivesALoggedOutDrawerWhoseGatedItemsAskForLogin() {
        SocialLoginActivity launcher = launcher();
        launcher.findViewById(R.id.signup_later_button).performClick();
        Dashboard dashboard = next(launcher, Dashboard.class);

        assertEquals("", header(dashboard, R.id.username));
        assertEquals("", header(dashboard, R.id.location));
        ImageView picture = nav(dashboard).getHeaderView(0).findViewById(R.id.userimage);
        // A logged-out header has no picture drawable; only the dummyuser background shows.
        assertNull(picture.getDrawable());
        assertEquals(R.drawable.dummyuser, shadowOf(picture.getBackground()).getCreatedFromResId());
        assertEquals("Login", nav(dashboard).getMenu().findItem(R.id.LogOut).getTitle().toString());
        for (int item : GATED) {
            // A gated item leaves the HomeFragment in place, and the snackbar text is checked
            // after each item.
            assertTrue(drawerItem(dashboard, item) instanceof HomeFragment);
            TextView snackbar = dashboard.findViewById(R.id.snackbar_text);
            assertEquals("Please login first", snackbar.getText().toString());
        }
        // The same LogOut item, titled "Login" here, leads to the launcher and finishes the
        // Dashboard.
        drawerItem(dashboard, R.id.LogOut);
        next(dashboard, SocialLoginActivity.class);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void loggedInDrawerShowsTheAccountAndOpensTheGatedScreens() {
        Dashboard dashboard = loggedIn("ava@beltavia.test", "ava12345");
        assertEquals("Ava Stone", header(dashboard, R.id.username));
        assertEquals("Lisbon", header(dashboard, R.id.location));
        ImageView picture = nav(dashboard).getHeaderView(0).findViewById(R.id.userimage);
        // The account picture arrives later, so the test waits for a decoded bitmap.
        LocalServer.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertEquals("Logout", nav(dashboard).getMenu().findItem(R.id.LogOut).getTitle().toString());

        Class<?>[] screens = {LiveBroadcastingvideo.class, OnlineAuditionActivity.class, TicketActivity.class,
                Profile.class, SettingActivity.class};
        for (int i = 0; i < GATED.length; i++) {
            assertEquals(screens[i], drawerItem(dashboard, GATED[i]).getClass());
            // No snackbar view exists at all when a gated screen opens for a logged-in user.
            assertNull(dashboard.findViewById(R.id.snackbar_text));
        }
    }

    @Test
    public void logoutClearsBothStoresAndReturnsToTheLauncher() {
        Dashboard dashboard = loggedIn("leo@beltavia.test", "leo12345");
        // A value is written to the second store so that logout can be shown to clear it as well.
        Utility.userQbidSharedPreference(dashboard).edit().putString("qb_id", "42").commit();

        drawerItem(dashboard, R.id.LogOut);
        assertTrue(Utility.userSharedPreference(dashboard).getAll().isEmpty());
        assertTrue(Utility.userQbidSharedPreference(dashboard).getAll().isEmpty());
        next(dashboard, SocialLoginActivity.class);
        assertTrue(dashboard.isFinishing());
        assertEquals("Signout Successfully", ShadowToast.getTextOfLatestToast());
    }
}
