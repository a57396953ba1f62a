/*
 * Robolectric tests of sign-up, reached through the launcher's sign-up button as a user would. The
 * first test clicks register with one more field filled each time and expects each missing field
 * reported in form order, then a password mismatch. The second fills the form, picks a gallery
 * picture, registers, logs in as the new account, and checks the stored profile and the uploaded
 * picture's content on the server.
 */
package com.beltavia;

import static com.beltavia.AccountFlows.dialogAfter;
import static com.beltavia.AccountFlows.launcher;
import static com.beltavia.AccountFlows.logIn;
import static com.beltavia.AccountFlows.message;
import static com.beltavia.AccountFlows.next;
import static com.beltavia.AccountFlows.ok;
import static com.beltavia.AccountFlows.pickPicture;
import static com.beltavia.AccountFlows.picture;
import static com.beltavia.AccountFlows.serverFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.beltavia.Activity.Dashboard;
import com.beltavia.Extra.Utility;
import com.beltavia.Login.LoginActivity;
import com.beltavia.Login.SignUpActivity;
import com.beltavia.Login.SocialLoginActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Under native graphics, as the app starts, so the picked picture is decoded as on a device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpTest {

    /**
     * Form order; both fill() and the expected messages index by this order.
     */
    private static final int[] FIELDS = {R.id.et_username, R.id.et_location, R.id.et_email, R.id.et_age,
            R.id.et_password, R.id.et_repassword};

    @Before
    public void server() {
        LocalServer.get();
    }

    private static SignUpActivity signUpScreen() {
        SocialLoginActivity launcher = launcher();
        launcher.findViewById(R.id.signup_button).performClick();
        return next(launcher, SignUpActivity.class);
    }

    /**
     * Fills the first values.length fields; more than six values would run past FIELDS.
     */
    private static void fill(Activity screen, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((EditText) screen.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    @Test
    public void eachEmptyFieldInFormOrderThenAMismatchIsReported() {
        SignUpActivity screen = signUpScreen();
        String[] messages = {"please enter name", "please enter location", "please enter email id", "please enter age",
                "please enter password", "please enter repassword"};
        String[] values = {"Kit", "Oslo", "kit@accounts.test", "30", "secret1", "secret2"};
        // Round i clicks with i fields filled, so it expects message i, then fills one more: round
        // 0 gives "please enter name". After six rounds the passwords differ.
        for (int i = 0; i < FIELDS.length; i++) {
            screen.findViewById(R.id.register_button).performClick();
            assertEquals(messages[i], message(ShadowAlertDialog.getLatestAlertDialog()));
            fill(screen, Arrays.copyOf(values, i + 1));
        }
        screen.findViewById(R.id.register_button).performClick();
        assertEquals("password did't match", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void signUpWithAGalleryPictureThenLogInAsTheNewAccount() throws Exception {
        SignUpActivity screen = signUpScreen();
        fill(screen, "Noa Reed", "Porto", "noa@accounts.test", "27", "noa12345", "noa12345");
        // The second argument is the content that serverFile must read back from the uploaded copy
        // at the end.
        File file = picture("noa.png", "noa's picture");
        pickPicture(screen, R.id.tvUoloadimage, file);
        // After the pick, the label shows the picked file's path.
        assertEquals(file.getPath(), ((TextView) screen.findViewById(R.id.tvUoloadimage)).getText().toString());

        AlertDialog done = dialogAfter(() -> screen.findViewById(R.id.register_button).performClick());
        assertEquals("Registered successfully, please log in", message(done));
        ok(done);
        // OK on the success dialog finishes the sign-up screen.
        assertTrue(screen.isFinishing());

        LoginActivity login = logIn("noa@accounts.test", "noa12345");
        LocalServer.waitFor(login::isFinishing);
        next(login, Dashboard.class);
        SharedPreferences prefs = Utility.userSharedPreference(login);
        assertTrue(prefs.getBoolean("isLogin", false));
        StringBuilder stored = new StringBuilder();
        // Joined with '|' in this order; "normal", "0" and "on" are what a form sign-up is
        // expected to store for social_type, b_casting and notification.
        String[] keys = {"name", "location", "age", "email", "social_type", "b_casting", "notification"};
        for (String key : keys) {
            stored.append(prefs.getString(key, null)).append('|');
        }
        assertEquals("Noa Reed|Porto|27|noa@accounts.test|normal|0|on|", stored.toString());
        // The stored picture value names the uploaded file on the server.
        assertEquals("noa's picture", serverFile(prefs.getString("picture", "")));
    }
}
