/*
 * Logs in through LoginActivity against the local server. A seeded account must lead to the
 * Dashboard, whose drawer header shows the account name, while a wrong password shows the server's
 * message as a toast and keeps the login screen open.
 */
package com.beltavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.beltavia.Activity.Dashboard;
import com.beltavia.Login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Starts the shared server and sets the app's server address before the login screen is
     * created.
     */
    @Before
    public void server() {
        LocalServer.get();
    }

    /**
     * Fills both fields and taps login without waiting, since the server answers asynchronously
     * and each test waits for its own outcome.
     */
    private LoginActivity logIn(String email, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.username)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void seededAccountLogsInAndTheDrawerShowsItsName() {
        LoginActivity activity = logIn("ava@beltavia.test", "ava12345");
        // The login screen finishes after a successful login, so isFinishing marks that the answer
        // has been handled.
        LocalServer.waitFor(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        // The Dashboard is built from the intent the login screen started, so it gets the same
        // extras the real flow would pass.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, next).setup().get();
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        // The name is read from the first header view of the drawer.
        TextView name = nav.getHeaderView(0).findViewById(R.id.username);
        assertEquals("Ava Stone", name.getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity activity = logIn("ava@beltavia.test", "wrong");
        // Waits for any toast, since the failed login gives no other visible signal.
        LocalServer.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        // After the failure the login screen must not finish.
        assertFalse(activity.isFinishing());
    }
}
