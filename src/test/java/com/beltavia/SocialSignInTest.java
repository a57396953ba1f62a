/*
 * Robolectric tests of signing in through the buttons of the launcher screen. signIn() presses one
 * button with the given identity, expects a message, and presses OK. It then checks that the
 * Dashboard opened and the user was stored. A first email registers, the same email through
 * another button logs in to the same id, and a new email gets a different id.
 */
package com.beltavia;

import static com.beltavia.AccountFlows.launcher;
import static com.beltavia.AccountFlows.message;
import static com.beltavia.AccountFlows.next;
import static com.beltavia.AccountFlows.ok;
import static com.beltavia.AccountFlows.socialSignIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.beltavia.Activity.Dashboard;
import com.beltavia.Extra.Utility;
import com.beltavia.Login.SocialLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    @Before
    public void server() {
        LocalServer.get();
    }

    /** Signs in through one button; returns the stored user after OK has opened the Dashboard. */
    private SharedPreferences signIn(int button, String name, String email, String picture, String message) {
        // A fresh launcher each time, so each sign-in starts from the first screen.
        SocialLoginActivity launcher = launcher();
        AlertDialog dialog = socialSignIn(launcher, button, name, email, picture);
        assertEquals(message, message(dialog));
        ok(dialog);
        next(launcher, Dashboard.class);
        assertTrue(launcher.isFinishing());
        SharedPreferences prefs = Utility.userSharedPreference(launcher);
        assertTrue(Utility.isLogin(launcher));
        assertEquals(name, prefs.getString("name", null));
        assertEquals(email, prefs.getString("email", null));
        return prefs;
    }

    @Test
    public void eachServiceSignsInAndTheSameEmailIsTheSameAccount() {
        // A new email registers, with the button's service stored as social_type.
        SharedPreferences google = signIn(R.id.signin_google_button, "Gus Hale", "gus@accounts.test", "",
                "Registered successfully");
        assertEquals("google", google.getString("social_type", null));
        String id = google.getString("id", null);

        // Clears the stored user so the next sign-in's values are the only ones read.
        google.edit().clear().apply();
        // Same email through another button logs in, keeps the id and stores the given picture URL
        // as social_image.
        SharedPreferences facebook = signIn(R.id.signin_facebook_button, "Gus Hale", "gus@accounts.test",
                "http://pics.test/gus.png", "Login successfully");
        assertEquals(id, facebook.getString("id", null));
        assertEquals("http://pics.test/gus.png", facebook.getString("social_image", null));

        facebook.edit().clear().apply();
        // A new email registers a separate account, so its id differs.
        SharedPreferences twitter = signIn(R.id.signin_twitter_button, "Tia Roe", "tia@accounts.test", "",
                "Registered successfully");
        assertEquals("twitter", twitter.getString("social_type", null));
        assertNotEquals(id, twitter.getString("id", null));
    }
}
