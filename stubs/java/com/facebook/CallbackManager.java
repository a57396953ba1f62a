// Stand-in for Facebook's CallbackManager: turns the stand-in screen's result into the login callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;
import com.standin.signin.StandInSignInActivity;

public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 5101;
    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && StandInSignInActivity.entered(data)) {
            loginCallback.onSuccess(new LoginResult(new AccessToken(
                    data.getStringExtra(StandInSignInActivity.EXTRA_NAME),
                    data.getStringExtra(StandInSignInActivity.EXTRA_EMAIL),
                    data.getStringExtra(StandInSignInActivity.EXTRA_PICTURE))));
        } else {
            // A non-OK result or a missing entry goes to onCancel; this stub never calls onError,
            // which the SDK uses for failed logins.
            loginCallback.onCancel();
        }
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
