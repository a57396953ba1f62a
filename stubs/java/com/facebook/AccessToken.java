// Stand-in for Facebook's AccessToken: carries what the person entered on the stand-in screen.
package com.facebook;

public class AccessToken {
    final String name, email, picture;

    AccessToken(String name, String email, String picture) {
        this.name = name;
        this.email = email;
        this.picture = picture == null ? "" : picture;
    }
}
