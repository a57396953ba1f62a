package com.beltavia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beltavia.Activity.Dashboard;
import com.beltavia.Api.Apis;
import com.beltavia.Login.LoginActivity;
import com.beltavia.Login.SocialLoginActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The steps of the account jobs as a person takes them, shared by the account tests. */
final class AccountFlows {

    private AccountFlows() {
    }

    /** Starts the launcher the way the system does. */
    static SocialLoginActivity launcher() {
        Context c = RuntimeEnvironment.getApplication();
        Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        return Robolectric.buildActivity(SocialLoginActivity.class, launch).setup().get();
    }

    /** Opens the screen started last, checking that it is the expected one; earlier starts are dropped. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        shadowOf(from).clearNextStartedActivities();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the action and waits for the alert dialog it leads to. */
    static AlertDialog dialogAfter(Runnable action) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        LocalServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the dialog's OK button (its handler runs on the main looper). */
    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Taps a sign-in button of the launcher and enters the account on the service's screen. */
    static AlertDialog socialSignIn(SocialLoginActivity launcher, int button, String name, String email,
            String picture) {
        launcher.findViewById(button).performClick();
        Intent request = shadowOf(launcher).getNextStartedActivityForResult().intent;
        Intent entered = new Intent().putExtra("name", name).putExtra("email", email).putExtra("picture", picture);
        return dialogAfter(() -> shadowOf(launcher).receiveResult(request, Activity.RESULT_OK, entered));
    }

    /** A new Google account from the launcher, through the success dialog to the Dashboard. */
    static Dashboard newSocialAccount(String name, String email) {
        SocialLoginActivity launcher = launcher();
        ok(socialSignIn(launcher, R.id.signin_google_button, name, email, ""));
        return next(launcher, Dashboard.class);
    }

    /** Logs in from the launcher's Login button; returns the login screen after its answer. */
    static LoginActivity logIn(String email, String password) {
        SocialLoginActivity launcher = launcher();
        launcher.findViewById(R.id.btn_login_button).performClick();
        LoginActivity login = next(launcher, LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** Logs in from the launcher and opens the Dashboard the login leads to. */
    static Dashboard loggedIn(String email, String password) {
        LoginActivity login = logIn(email, password);
        LocalServer.waitFor(login::isFinishing);
        return next(login, Dashboard.class);
    }

    /** Chooses a drawer item once earlier messages have gone; returns the fragment then shown. */
    static Fragment drawerItem(Dashboard dashboard, int item) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** Every text shown under the view, one per line. */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** A picture file with the given bytes, as the gallery holds it. */
    static File picture(String name, String bytes) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), bytes.getBytes());
        return f;
    }

    /** Taps the picture control, allows storage access and picks the file in the gallery. */
    static void pickPicture(Activity activity, int control, File file) {
        Robolectric.setupContentProvider(Gallery.class, "media");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        activity.findViewById(control).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The server's answer to a GET of the app's API. */
    static JsonObject serverGet(String path) throws Exception {
        try (InputStream in = new URL(LocalServer.get().url() + "/i-singworld/public/api/" + path).openStream()) {
            return new JsonParser().parse(new InputStreamReader(in)).getAsJsonObject();
        }
    }

    /** The user record as the server's profile call answers it. */
    static JsonObject serverUser(String id) throws Exception {
        return serverGet("profile/" + id).getAsJsonObject("data").getAsJsonObject("profile");
    }

    /** The bytes the server serves at the app's URL of a stored picture. */
    static String serverFile(String name) throws Exception {
        try (InputStream in = new URL(Apis.IMAGE_URL + name).openStream()) {
            return new String(in.readAllBytes());
        }
    }

    /** The device's media store as the gallery fills it: a picture's DATA column is its file path. */
    public static class Gallery extends ContentProvider {
        private final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {paths.get((int) ContentUris.parseId(uri) - 1)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
