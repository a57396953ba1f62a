// Stand-in for Facebook's LoginButton: a click opens the stand-in sign-in screen.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.standin.signin.StandInSignInActivity;

public class LoginButton extends Button {
    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> StandInSignInActivity.start(getContext(), "Facebook", CallbackManager.LOGIN_REQUEST_CODE));
    }

    /**
     * Permissions are ignored here; the SDK's button requests them when logging in.
     */
    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }
}
