/*
 * Drives the Dashboard's audition screen against the shared LocalServer: each test picks a media
 * file through MediaStoreRows, fills title and description, taps upload, and then checks the
 * result by reading the user's profile from the server and downloading the stored files. Before
 * every test, openAudition logs in and opens the drawer item, so each test starts on the audition
 * form. A picked Uri only resolves to the intended file because pick sets MediaStoreRows.data
 * before it delivers the picker result. The last test covers the validation order and a failing
 * upload without any success dialog.
 */
package com.beltavia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltavia.Activity.Dashboard;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/** Issue 7: the audition upload, from the drawer's "Audition" to the user's videos on the server. */
@RunWith(RobolectricTestRunner.class)
public class AuditionTest {

    /** The device's media store: every picked content Uri resolves to this file. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * The path served in the single DATA column of every query. It is static so that pick can
         * set it before delivering the picker result; if it is still null, the row holds null.
         */
        static String data;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the Uri, projection and selection, so any picked id resolves to this one row
            // and the app reads the file path from the DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {data});
            return cursor;
        }

        /**
         * The remaining operations are inert: no type, no inserted Uri, and zero rows for delete
         * and update.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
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

    /**
     * A fresh Dashboard for each test, left on the audition screen by openAudition.
     */
    private Dashboard dashboard;

    @Before
    public void openAudition() {
        LocalServer.get();
        // Registering under MediaStore.AUTHORITY routes queries on media-store content Uris, such
        // as the one pick returns, to MediaStoreRows.
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
        dashboard = TicketTest.loggedIn("mia@beltavia.test", "mia12345");
        CompetitionTest.drawer(dashboard, R.id.nav_Audition);
    }

    /** Taps a tile, allows storage, and answers its picker with a media row for the file. */
    private void pick(int tile, Uri expectedPicker, File file) {
        dashboard.findViewById(tile).performClick();
        ShadowActivity shadow = shadowOf(dashboard);
        // The tile click is expected to request permissions. Its request code and permission list
        // are read back and answered below, which is what lets the Dashboard go on to start its
        // picker.
        int code = shadow.getLastRequestedPermission().requestCode;
        String[] storage = shadow.getLastRequestedPermission().requestedPermissions;
        // One PERMISSION_GRANTED per requested permission, so the two arrays line up by index.
        int[] granted = new int[storage.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        dashboard.onRequestPermissionsResult(code, storage, granted);
        // The picker must have been started for a result. Its action and data Uri show which kind
        // of media the tile asks for.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(expectedPicker, picker.getData());
        // Set before the result arrives, so the query that resolves the returned Uri finds this
        // file.
        MediaStoreRows.data = file.getAbsolutePath();
        // The answer is the picker's collection Uri with id 7 appended. The id has no effect,
        // because MediaStoreRows answers every query the same way.
        shadow.receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(expectedPicker, "7")));
    }

    private void fill(String title, String description) {
        ((EditText) dashboard.findViewById(R.id.ettitle)).setText(title);
        ((EditText) dashboard.findViewById(R.id.etdiscription)).setText(description);
        // Used for the validation checks too, where one or both fields are empty or blank.
        dashboard.findViewById(R.id.btnupload).performClick();
    }

    /**
     * Writes size bytes of a repeating pattern. For example, i = 9 gives 279, which the cast to
     * byte truncates to 23. The content changes along the file, so a byte-for-byte comparison
     * after the round trip catches truncation or reordering.
     */
    private static File file(String name, int size) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) data[i] = (byte) (i * 31);
        Files.write(f.toPath(), data);
        return f;
    }

    /** Waits for the success dialog and gives the newest of Mia's videos from the server. */
    private JsonObject uploaded() throws Exception {
        // Polls until any alert dialog exists, then requires it to be the success message.
        LocalServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upload successfully", shadowOf(done).getMessage().toString());
        // Reads profile 3 and takes element 0 of its video array, which the helper treats as the
        // newest upload of the logged-in user.
        return TicketTest.get("/i-singworld/public/api/profile/3").getAsJsonObject("data")
                .getAsJsonArray("video").get(0).getAsJsonObject();
    }

    private static byte[] fetch(String url) throws Exception {
        // readAllBytes reads to the end of the stream, and try-with-resources closes the
        // connection either way.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void videoAuditionIsStoredRegisteredWithItsFrameAndListedForTheUser() throws Exception {
        File video = file("take1.mp4", 200_000);
        // The values "64" and "48" match the size of the frame bitmap added below, so the video's
        // metadata and its frame agree.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), 18, "64");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), 19, "48");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), 9, "2000");
        // The frame time is given in microseconds, so this frame sits at the one-second mark.
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1_000_000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        pick(R.id.llvideoupload, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        fill("First take", "My audition");

        ProgressBar bar = dashboard.findViewById(R.id.pbprogressbar);
        TextView text = dashboard.findViewById(R.id.progresstext);
        // The upload button stays hidden while the request runs, and the progress text starts at
        // zero.
        assertEquals(View.GONE, dashboard.findViewById(R.id.btnupload).getVisibility());
        assertEquals("Progress-0%", text.getText().toString());
        JsonObject entry = uploaded();
        assertEquals(100, bar.getProgress());
        // The final text has a space after the dash, unlike the starting "Progress-0%", and both
        // forms are asserted exactly as shown.
        assertEquals("Progress- 100%", text.getText().toString());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.btnupload).getVisibility());

        assertEquals(Arrays.asList("First take", "My audition"), Arrays.asList(entry.get("title").getAsString(), entry.get("des").getAsString()));
        String link = entry.get("video").getAsString();
        // The stored link must be the server URL, then /isingapp/, a number and .mp4.
        assertTrue(link, link.matches(LocalServer.get().url() + "/isingapp/\\d+\\.mp4"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), fetch(link));
        // The thumbnail is a path relative to the server root, and only its non-empty download is
        // checked.
        assertTrue(fetch(LocalServer.get().url() + "/" + entry.get("thumbnail").getAsString()).length > 0);
    }

    @Test
    public void audioAuditionGoesUpAsMp3WithTheAudioPicture() throws Exception {
        // No metadata or frame is registered for the audio file, yet the entry must still get a
        // downloadable thumbnail.
        File audio = file("song.mp3", 30_000);
        pick(R.id.llaudioupload, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio);
        fill("Humming", "A capella");
        JsonObject entry = uploaded();
        assertEquals("Humming", entry.get("title").getAsString());
        assertTrue(entry.get("video").getAsString().endsWith(".mp3"));
        assertArrayEquals(Files.readAllBytes(audio.toPath()), fetch(entry.get("video").getAsString()));
        assertTrue(fetch(LocalServer.get().url() + "/" + entry.get("thumbnail").getAsString()).length > 0);
    }

    @Test
    public void emptyFieldsAreRefusedInOrderAndAFailedUploadRestoresTheButton() throws Exception {
        fill("", "");
        assertEquals("Please enter the title", ShadowToast.getTextOfLatestToast());
        // A single space counts as an empty description, so the title check passes and the
        // description refusal follows.
        fill("Title", " ");
        assertEquals("Please enter the description", ShadowToast.getTextOfLatestToast());
        fill("Title", "Description");
        // With both fields filled but no media picked and no link, the third refusal names all
        // three sources.
        assertEquals("Please select audio,video or youtube link", ShadowToast.getTextOfLatestToast());
        EditText link = dashboard.findViewById(R.id.etLink);
        // A link alone satisfies the check, and the button reappearing marks that upload's end.
        link.setText("https://youtu.be/take1");
        fill("Title", "Description");
        LocalServer.waitFor(() -> dashboard.findViewById(R.id.btnupload).getVisibility() == View.VISIBLE);
        link.setText("");
        // Clearing the link and the toast history lets the later wait see only the failure toast.
        ShadowToast.reset();

        File gone = file("gone.mp4", 10);
        pick(R.id.llvideoupload, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, gone);
        // The file is deleted after it is picked, so the path still resolves but reading it for
        // the upload fails.
        assertTrue(gone.delete());
        fill("Title", "Description");
        LocalServer.waitFor(() -> "Upload Faild!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.btnupload).getVisibility());
        // After the failure, the button is back, the progress view is gone and no success dialog
        // was shown.
        assertEquals(View.GONE, dashboard.findViewById(R.id.btnprogress).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
