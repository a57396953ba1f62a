// Stand-in for Google Sign-In's Auth entry point: sign-in goes through the stand-in entry screen.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.standin.signin.StandInSignInActivity;

public final class Auth {
    public static final Object GOOGLE_SIGN_IN_API = new Object();
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        public Intent getSignInIntent(GoogleApiClient client) {
            // This opens a local entry screen instead of Google's account picker.
            return StandInSignInActivity.intent(client.getContext(), "Google");
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(data);
        }
    }
}
