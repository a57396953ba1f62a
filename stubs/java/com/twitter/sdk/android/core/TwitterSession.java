// Stand-in for Twitter kit's TwitterSession: the account entered on the stand-in sign-in screen.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

public class TwitterSession {
    final User user;

    public TwitterSession(User user) {
        this.user = user;
    }

    public String getUserName() {
        return user.screenName;
    }

    /** Stand-in only: the email entered, which TwitterAuthClient.requestEmail answers with. */
    public String getEmail() {
        return user.email;
    }
}
