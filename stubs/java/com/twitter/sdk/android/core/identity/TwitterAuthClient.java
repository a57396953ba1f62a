// Stand-in for Twitter kit's TwitterAuthClient: authorisation through the stand-in sign-in screen.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.standin.signin.StandInSignInActivity;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class TwitterAuthClient {
    private static final int REQUEST_CODE = 5102;
    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        StandInSignInActivity.start(activity, "Twitter", REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        Callback<TwitterSession> cb = callback;
        callback = null;
        if (resultCode != Activity.RESULT_OK || !StandInSignInActivity.entered(data)) {
            cb.failure(new TwitterException("Authorization failed, request was canceled."));
            return;
        }
        String name = data.getStringExtra(StandInSignInActivity.EXTRA_NAME);
        String email = data.getStringExtra(StandInSignInActivity.EXTRA_EMAIL);
        String picture = data.getStringExtra(StandInSignInActivity.EXTRA_PICTURE);
        // The id is the email's hash as an unsigned 32-bit number, not a Twitter account id.
        TwitterSession session = new TwitterSession(new User(email.hashCode() & 0xffffffffL, name, email, name,
                picture == null ? "" : picture));
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        cb.success(new Result<>(session));
    }

    public void requestEmail(TwitterSession session, Callback<String> callback) {
        // Answers at once with the typed email; Twitter kit first asks the user's permission to
        // share it.
        new Handler(Looper.getMainLooper()).post(() -> callback.success(new Result<>(session.getEmail())));
    }
}
