/*
 * Checks the login form's empty-field toasts and the forgot-password screen reached from its link.
 * Screens are opened from the launcher through the AccountFlows helpers, and each tap is judged by
 * the next toast it shows, whether it comes from local checks or from the server's answer.
 */
package com.beltavia;

import static com.beltavia.AccountFlows.launcher;
import static com.beltavia.AccountFlows.next;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.beltavia.Login.ForgotPasswordActivity;
import com.beltavia.Login.LoginActivity;
import com.beltavia.Login.SocialLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {

    /**
     * Starts the shared server and points the app at it before any screen is opened.
     */
    @Before
    public void server() {
        LocalServer.get();
    }

    /**
     * Opens the launcher, taps its login button and returns the LoginActivity that tap started.
     */
    private static LoginActivity loginScreen() {
        SocialLoginActivity launcher = launcher();
        launcher.findViewById(R.id.btn_login_button).performClick();
        return next(launcher, LoginActivity.class);
    }

    /** Taps the button and returns the toast it leads to (after the server's answer, if any). */
    private static String toastAfter(Activity screen, int button) {
        // Taking the count before the tap ensures a toast from an earlier step is not mistaken for
        // this one.
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(button).performClick();
        // Waits for a toast beyond the earlier count, which covers both an immediate validation
        // toast and one shown after a server answer.
        LocalServer.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void anEmptyFieldShowsItsToast() {
        LoginActivity login = loginScreen();
        // An empty username is reported first.
        assertEquals("Please enter Username", toastAfter(login, R.id.login_button));
        ((EditText) login.findViewById(R.id.username)).setText("leo@beltavia.test");
        ((EditText) login.findViewById(R.id.password)).setText("  ");
        // A password of only spaces counts as empty and gets the password toast.
        assertEquals("Please enter Password", toastAfter(login, R.id.login_button));
    }

    @Test
    public void forgotPasswordFromTheLoginLinkAnswersKnownAndUnknownEmails() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.forgot_password_button).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        EditText email = forgot.findViewById(R.id.et_email);

        // With the email field empty, the screen shows this hint text as a toast.
        assertEquals("Email Address", toastAfter(forgot, R.id.btnsubmit));
        email.setText("leo@beltavia.test");
        // A known email gets a reset message that quotes the address.
        assertEquals("A password reset link has been sent to leo@beltavia.test", toastAfter(forgot, R.id.btnsubmit));
        email.setText("nobody@beltavia.test");
        // An unknown email gets the server's not-found message.
        assertEquals("No account found with this email", toastAfter(forgot, R.id.btnsubmit));
    }
}
