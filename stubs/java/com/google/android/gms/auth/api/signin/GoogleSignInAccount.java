// Stand-in for Google Sign-In's account: what the person entered.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String displayName, email, photoUrl;

    GoogleSignInAccount(String displayName, String email, String photoUrl) {
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl == null ? "" : photoUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        // With no photo this gives an empty Uri, while Google's returns null.
        return Uri.parse(photoUrl);
    }
}
