/*
 * Checks that the app's launcher entry resolves to SocialLoginActivity, then starts that screen
 * with the launch intent and requires each of its six sign-in and sign-up buttons to be on screen
 * and the skip button to carry its label.
 */
package com.beltavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.beltavia.Login.SocialLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensWithItsSignInChoices() {
        Context context = RuntimeEnvironment.getApplication();
        // If the manifest declared no launcher activity this intent would be null, and the next
        // line would fail with a NullPointerException instead of an assertion message.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SocialLoginActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start and resume, so the layout is attached to a window before
        // visibility is checked.
        Activity activity = Robolectric.buildActivity(SocialLoginActivity.class, launch).setup().get();
        for (int id : new int[] {R.id.signin_facebook_button, R.id.signin_twitter_button, R.id.signin_google_button,
                R.id.signup_button, R.id.btn_login_button, R.id.signup_later_button}) {
            // isShown is true only when the view and every ancestor are visible and attached, so a
            // hidden parent container also fails this check.
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals("Sign up later", ((TextView) activity.findViewById(R.id.signup_later_button)).getText().toString());
    }
}
