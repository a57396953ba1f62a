// Stand-in for Google's SignInButton: a plain button usable in XML.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.google.android.gms.common.api.Scope;

public class SignInButton extends Button {
    public static final int SIZE_STANDARD = 0;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in with Google");
    }

    /**
     * Ignored here; Google's SignInButton redraws itself at the given size.
     */
    public void setSize(int size) {
    }

    public void setScopes(Scope[] scopes) {
    }
}
