package com.beltavia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beltavia.Activity.Dashboard;
import com.beltavia.Extra.Utility;
import com.beltavia.Login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** Test accounts: a fresh account on the local server, and logging in through LoginActivity. */
final class Session {

    private static final AtomicInteger N = new AtomicInteger();

    private Session() {
    }

    /** Registers a new account named name (password "pw123456") and returns its e-mail. */
    static String newAccount(String name) throws Exception {
        String email = "t" + System.nanoTime() + N.incrementAndGet() + "@beltavia.test";
        post("register", "name=" + URLEncoder.encode(name, "UTF-8") + "&email=" + email + "&password=pw123456");
        return email;
    }

    /** POSTs a form to an API path (after /i-singworld/public/api/) on the local server. */
    static void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(LocalServer.get().url() + "/i-singworld/public/api/" + path)
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().close();
    }

    /** Logs in through LoginActivity and returns the Intent it starts (the Dashboard). */
    static Intent logIn(String email, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        LocalServer.waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        if (!next.getComponent().getClassName().equals(Dashboard.class.getName())) throw new AssertionError(next);
        return next;
    }

    /** GETs an API path (after /i-singworld/public/api/) from the local server. */
    static JsonObject api(String path) throws Exception {
        try (InputStream in = new URL(LocalServer.get().url() + "/i-singworld/public/api/" + path).openStream()) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    static JsonObject json(String text) {
        return new Gson().fromJson(text, JsonObject.class);
    }

    /** Whether a TextView under root shows text. */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static String loginId() {
        return Utility.getLoginId(RuntimeEnvironment.getApplication());
    }
}
