// Stand-in for Twitter kit's User model: the entered name, email and picture URL.
package com.twitter.sdk.android.core.models;

public class User {
    public final long id;
    public final String name, email, screenName, profileImageUrl;

    public User(long id, String name, String email, String screenName, String profileImageUrl) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.screenName = screenName;
        this.profileImageUrl = profileImageUrl;
    }
}
