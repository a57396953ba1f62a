/*
 * Checks the two profile editors, EditProfileActivity opened from the profile screen and
 * ResetPassword opened from Settings, against LocalServer's stored users and the app's
 * preferences. Both editors go through saveAndCheck. It first sends picture picks that can't be
 * resolved, then tries an email already taken (refused), and finally saves new values and a
 * picture. After that save it compares the server record, the preferences and the uploaded file.
 * Native graphics mode lets the picked picture decode. The last test shows that neither editor
 * saves without a profile, while a profile without a picture saves.
 */
package com.beltavia;

import static com.beltavia.AccountFlows.dialogAfter;
import static com.beltavia.AccountFlows.drawerItem;
import static com.beltavia.AccountFlows.message;
import static com.beltavia.AccountFlows.newSocialAccount;
import static com.beltavia.AccountFlows.next;
import static com.beltavia.AccountFlows.ok;
import static com.beltavia.AccountFlows.pickPicture;
import static com.beltavia.AccountFlows.picture;
import static com.beltavia.AccountFlows.serverFile;
import static com.beltavia.AccountFlows.serverUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.beltavia.Activity.Dashboard;
import com.beltavia.Activity.EditProfileActivity;
import com.beltavia.Activity.ResetPassword;
import com.beltavia.Extra.Utility;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileTest {

    /**
     * The same order serves form(), the values passed to saveAndCheck, and the server keys name,
     * email, location and age.
     */
    private static final int[] FIELDS = {R.id.et_username, R.id.et_email, R.id.et_location, R.id.et_age};

    @Before
    public void server() {
        LocalServer.get();
    }

    private static String form(Activity editor) {
        StringBuilder out = new StringBuilder();
        for (int id : FIELDS) {
            out.append(((TextView) editor.findViewById(id)).getText()).append('|');
        }
        return out.toString();
    }

    /** A photo app's row that has no file path column. */
    private static final class NoPathCursor extends BaseCursor {
        @Override
        public boolean moveToFirst() {
            return true;
        }

        @Override
        public int getColumnIndex(String column) {
            return -1;
        }

        @Override
        public int getColumnIndexOrThrow(String column) {
            throw new IllegalArgumentException(column);
        }

        @Override
        public void close() {
        }
    }

    /**
     * Picks first pictures that can't be resolved (no cursor, no path column): the picture stays as it is.
     * Saves then with the email of Leo's account, which the server refuses: the editor stays open and
     * nothing changes. Then enters the changes and a new picture (decoded under native graphics, as the
     * app starts), saves, and checks what the server and the preferences hold.
     */
    private static void saveAndCheck(Activity editor, String id, String... values) throws Exception {
        String email = serverUser(id).get("email").getAsString();
        shadowOf(editor.getContentResolver()).setCursor(Uri.parse("content://photos/1"), new NoPathCursor());
        for (String pick : new String[] {"content://gone/1", "content://photos/1"}) {
            // Both URIs are delivered as OK results with request code 2. Neither may change the
            // shown picture.
            shadowOf(editor).callOnActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse(pick)));
        }
        ((EditText) editor.findViewById(R.id.et_email)).setText("leo@beltavia.test");
        // Counts the "response" log entries before the click. Waiting for the count to grow means
        // the refused save's reply has been handled before the asserts run.
        int logged = ShadowLog.getLogsForTag("response").size();
        editor.findViewById(R.id.register_button).performClick();
        LocalServer.waitFor(() -> ShadowLog.getLogsForTag("response").size() > logged);
        assertFalse(editor.isFinishing());
        assertEquals(email, serverUser(id).get("email").getAsString());
        assertEquals(email, Utility.userSharedPreference(editor).getString("email", null));

        // values can be shorter than FIELDS, and only the first values.length fields are
        // overwritten.
        for (int i = 0; i < values.length; i++) {
            ((EditText) editor.findViewById(FIELDS[i])).setText(values[i]);
        }
        pickPicture(editor, R.id.iveditimage, picture("new.png", "picture of " + id));
        // The success dialog is captured from the click so that its message can be read and then
        // confirmed.
        AlertDialog done = dialogAfter(() -> editor.findViewById(R.id.register_button).performClick());
        assertEquals("Profile updated successfully", message(done));

        JsonObject user = serverUser(id);
        String[] keys = {"name", "email", "location", "age"};
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], user.get(keys[i]).getAsString());
        }
        SharedPreferences prefs = Utility.userSharedPreference(editor);
        assertEquals(values[0], prefs.getString("name", null));
        assertEquals(values[1], prefs.getString("email", null));
        assertEquals(user.get("picture").getAsString(), prefs.getString("picture", null));
        // The stored picture name must equal the server's, and the file behind it must hold the
        // content that was picked.
        assertEquals("picture of " + id, serverFile(prefs.getString("picture", "")));
        // Only confirming the success dialog finishes the editor.
        ok(done);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void profileEditControlSavesASocialAccountWithoutPicture() throws Exception {
        Dashboard dashboard = newSocialAccount("Eli Moss", "eli@accounts.test");
        String id = Utility.getLoginId(dashboard);
        drawerItem(dashboard, R.id.nav_profile);
        TextView name = dashboard.findViewById(R.id.tvname);
        LocalServer.waitFor(() -> name.getText().toString().equals("Eli Moss"));
        dashboard.findViewById(R.id.useredit).performClick();
        EditProfileActivity editor = next(dashboard, EditProfileActivity.class);

        // A social account starts with only a name and an email, so location and age are empty.
        assertEquals("Eli Moss|eli@accounts.test|||", form(editor));
        saveAndCheck(editor, id, "Eli Moss-Hart", "eli@accounts.test", "Bergen", "33");
    }

    @Test
    public void settingsManageAccountIsASecondProfileEditor() throws Exception {
        Dashboard dashboard = newSocialAccount("Ivy Lund", "ivy@accounts.test");
        String id = Utility.getLoginId(dashboard);
        drawerItem(dashboard, R.id.nav_Setting);
        dashboard.findViewById(R.id.manageaccount).performClick();
        ResetPassword editor = next(dashboard, ResetPassword.class);
        // The Settings editor fills its form after a load, so the test waits for the exact form
        // text.
        LocalServer.waitFor(() -> form(editor).equals("Ivy Lund|ivy@accounts.test|||"));

        saveAndCheck(editor, id, "Ivy Lund", "ivy.lund@accounts.test", "Malmo", "41");
    }

    /** Neither editor saves without a profile (unknown account, no extra); a profile without picture saves. */
    @Test
    public void editorsSaveNothingWithoutAProfileAndSaveOneWithoutPicture() throws Exception {
        // Login id "0" is an account the server doesn't have.
        Utility.userSharedPreference(RuntimeEnvironment.getApplication()).edit().putString("id", "0").apply();
        ResetPassword unknown = Robolectric.setupActivity(ResetPassword.class);
        LocalServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Dialog shown = ShadowDialog.getLatestDialog();
        // Neither click may raise a new dialog, so the latest dialog stays the one recorded before
        // the clicks.
        unknown.findViewById(R.id.register_button).performClick();
        Robolectric.setupActivity(EditProfileActivity.class).findViewById(R.id.register_button).performClick();
        assertSame(shown, ShadowDialog.getLatestDialog());

        Session.logIn(Session.newAccount("Kai Berg"), "pw123456");
        JsonObject p = serverUser(Session.loginId());
        // The server's record without "picture" is passed as the "profile" extra string, so this
        // editor starts from a profile that has no picture.
        p.remove("picture");
        Intent open = new Intent(unknown, EditProfileActivity.class).putExtra("profile", p.toString());
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, open).setup().get();
        ((EditText) editor.findViewById(R.id.et_location)).setText("Oslo");
        assertEquals("Profile updated successfully", message(dialogAfter(() -> editor.findViewById(R.id.register_button).performClick())));
        assertEquals("Oslo", serverUser(Session.loginId()).get("location").getAsString());
    }
}
