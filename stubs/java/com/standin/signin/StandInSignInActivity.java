// Stand-in for the Google, Facebook and Twitter sign-in screens: the person enters name, email and picture URL.
package com.standin.signin;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StandInSignInActivity extends Activity {
    public static final String EXTRA_SERVICE = "service";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_PICTURE = "picture";

    public static Intent intent(Context context, String service) {
        return new Intent(context, StandInSignInActivity.class).putExtra(EXTRA_SERVICE, service);
    }

    /** Starts the screen for a result from the Activity behind the given context. */
    public static void start(Context from, String service, int requestCode) {
        while (!(from instanceof Activity) && from instanceof ContextWrapper) {
            from = ((ContextWrapper) from).getBaseContext();
        }
        ((Activity) from).startActivityForResult(intent(from, service), requestCode);
    }

    /** True when the result carries a name and an email. */
    public static boolean entered(Intent data) {
        return data != null && !TextUtils.isEmpty(data.getStringExtra(EXTRA_NAME))
                && !TextUtils.isEmpty(data.getStringExtra(EXTRA_EMAIL));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        TextView title = new TextView(this);
        title.setText("Sign in with " + getIntent().getStringExtra(EXTRA_SERVICE));
        layout.addView(title);
        EditText name = field(layout, "Name", InputType.TYPE_CLASS_TEXT);
        EditText email = field(layout, "Email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText picture = field(layout, "Picture URL (optional)", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        Button confirm = new Button(this);
        confirm.setText("Confirm");
        // Whatever is typed becomes the account and no provider checks it, whereas the Google,
        // Facebook and Twitter sign-in flows authenticate the person with that service before
        // answering.
        confirm.setOnClickListener(v -> {
            Intent result = new Intent()
                    .putExtra(EXTRA_NAME, name.getText().toString().trim())
                    .putExtra(EXTRA_EMAIL, email.getText().toString().trim())
                    .putExtra(EXTRA_PICTURE, picture.getText().toString().trim());
            if (!entered(result)) {
                (TextUtils.isEmpty(result.getStringExtra(EXTRA_NAME)) ? name : email).setError("Required");
                return;
            }
            setResult(RESULT_OK, result);
            finish();
        });
        layout.addView(confirm);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        layout.addView(cancel);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, String hint, int inputType) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        edit.setInputType(inputType);
        layout.addView(edit);
        return edit;
    }
}
