// Stand-in for Google Sign-In's result: the account entered on the stand-in screen, or none.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.standin.signin.StandInSignInActivity;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    public GoogleSignInResult(Intent data) {
        account = StandInSignInActivity.entered(data) ? new GoogleSignInAccount(
                data.getStringExtra(StandInSignInActivity.EXTRA_NAME),
                data.getStringExtra(StandInSignInActivity.EXTRA_EMAIL),
                data.getStringExtra(StandInSignInActivity.EXTRA_PICTURE)) : null;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public Status getStatus() {
        // Google's result carries a numeric status code, while this status gets a name instead.
        return new Status(account != null ? "SUCCESS" : "SIGN_IN_CANCELLED");
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
