/*
 * Robolectric tests of the QR-code screen. Each test opens it through open() with the ids a
 * profile would pass, then drives its share, save and scan controls and checks the results through
 * shadows. The first decodes the drawn code with ZXing and checks the shared and saved picture.
 * The second makes both storage targets unusable and expects neither action to happen. The third
 * fakes a back camera and replays the screen's own code as a preview frame, expecting a profile to
 * open and the camera to be released and taken again.
 */
package com.beltavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltavia.Activity.QRCodeActivity;
import com.beltavia.Activity.UserProfile;
import com.beltavia.Api.Apis;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {

    /**
     * Obtains the shared LocalServer before any activity is opened, so the activity's requests
     * have somewhere to go.
     */
    @Before
    public void server() {
        LocalServer.get();
    }

    /** Opened as UserProfile opens it: viewer 3 looks at user 2. */
    private static ActivityController<QRCodeActivity> open() {
        // The code text is checked against these two ids in this order: user_id "3" is the viewer
        // and user_user_id "2" the viewed user.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class)
                .putExtra("user_image", Apis.IMAGE_URL + "user_leo.png").putExtra("user_name", "Leo Park")
                .putExtra("user_id", "3").putExtra("user_user_id", "2");
        // setup() runs create, start and resume, so the image view already holds the drawn code
        // when a test reads it.
        return Robolectric.buildActivity(QRCodeActivity.class, intent).setup();
    }

    private static Bitmap code(QRCodeActivity qr) {
        // Expects imQrCode to hold a BitmapDrawable; any other drawable makes the cast throw and
        // the test fail.
        return ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imQrCode)).getDrawable()).getBitmap();
    }

    @Test
    public void codeOfTheIdsIsDrawnSharedAndSaved() throws Exception {
        QRCodeActivity qr = open().get();
        assertEquals("Leo Park", ((TextView) qr.findViewById(R.id.tvName)).getText().toString());
        Bitmap bmp = code(qr);
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        // Copies the ARGB pixels row by row with a stride of one width, which is the layout
        // RGBLuminanceSource reads.
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)));
        // The viewer id, a comma, then the viewed id: "3" and "2" give "3,2".
        assertEquals("3,2", new QRCodeReader().decode(image).getText());

        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Whatever is written to this media URI lands in gallery, so size() > 0 later proves the
        // picture bytes were written.
        shadowOf(qr.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/1"), gallery);
        qr.findViewById(R.id.ivShare).performClick();
        // The started activity is a chooser, so the real share intent is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(qr).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertEquals("content://media/external/images/media/1", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(gallery.size() > 0);
        assertEquals("Hello, Download This App @ https://play.google.com/store/apps/details?id=com.beltavia",
                share.getStringExtra(Intent.EXTRA_TEXT));

        qr.findViewById(R.id.tvSaveQRCode).performClick();
        assertEquals("Saved to SD card", ShadowToast.getTextOfLatestToast());
        // Exactly one non-empty .jpg is expected in that folder under external storage.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Ising").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
    }

    /** The gallery takes no picture file and the SD card folder can't be made: nothing is shared or saved. */
    @Test
    public void refusedStorageSharesAndSavesNothing() throws Exception {
        QRCodeActivity qr = open().get();
        // Registers AccountFlows.Gallery under the "media" authority in place of the default
        // handling, so the picture insert gets no file.
        Robolectric.setupContentProvider(AccountFlows.Gallery.class, "media");
        qr.findViewById(R.id.ivShare).performClick();
        assertNull(shadowOf(qr).getNextStartedActivity());
        // A plain file now holds the folder's path, so the folder can't be created; true confirms
        // nothing was there before.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Ising").createNewFile());
        qr.findViewById(R.id.tvSaveQRCode).performClick();
        // No toast of any kind, so saving neither reports success nor shows another message.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The camera is a device: one back camera, and a preview frame whose luminance shows bmp in the scan area. */
    @Test
    public void scanStartsTheCameraScannerAndAScannedCodeOpensThatProfile() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0, facing back, gives the scanner a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        ActivityController<QRCodeActivity> shown = open();
        QRCodeActivity qr = shown.get();
        Bitmap bmp = code(qr);
        qr.findViewById(R.id.tvScanQRCode).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(qr).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(qr).grantPermissions(Manifest.permission.CAMERA);
        // Granting on the shadow doesn't deliver a callback, so the result is passed to the
        // activity directly.
        qr.onRequestPermissionsResult(5432, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Drops activities started so far, so the later check sees only what a scan starts.
        shadowOf(qr).clearNextStartedActivities();

        ZXingScannerView scanner = (ZXingScannerView) ((ViewGroup) qr.findViewById(android.R.id.content)).getChildAt(0);
        // The scanner opens the camera on its own schedule; its library field is read by
        // reflection until set.
        LocalServer.waitFor(() -> ReflectionHelpers.getField(scanner, "mCameraWrapper") != null);
        Camera camera = ((CameraWrapper) ReflectionHelpers.getField(scanner, "mCameraWrapper")).mCamera;
        ((CameraPreview) ReflectionHelpers.getField(scanner, "mPreview")).showCameraPreview();
        assertTrue(shadowOf(camera).isPreviewing());

        // A bare "2" result, not in the viewer,viewed form, is expected to start nothing.
        qr.handleResult(new Result("2", null, null, BarcodeFormat.QR_CODE));
        assertNull(shadowOf(qr).getNextStartedActivity());

        Camera.Size size = camera.getParameters().getPreviewSize();
        Rect area = scanner.getFramingRectInPreview(size.width, size.height);
        // NV21 size: a full luma plane plus half as many chroma bytes, e.g. 640x480 gives 307200 +
        // 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 235);
        // The largest square centred in the framing area, so the replayed code keeps its aspect.
        int side = Math.min(area.width(), area.height()), x0 = area.centerX() - side / 2, y0 = area.centerY() - side / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Nearest-pixel scaling from the square to the bitmap, judged dark by the low
                // colour byte; with side 400 and a 200-pixel bitmap, each bitmap pixel covers 2x2
                // frame bytes.
                boolean dark = (bmp.getPixel(x * bmp.getWidth() / side, y * bmp.getHeight() / side) & 0xff) < 128;
                frame[(y0 + y) * size.width + x0 + x] = (byte) (dark ? 16 : 235);
            }
        }
        // Decoding may post the result to the main looper, which the next line runs.
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
        Intent profile = shadowOf(qr).getNextStartedActivity();
        assertEquals(UserProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals("3", profile.getStringExtra("id"));
        // The profile receives the viewer as id and the scanned user as user_id.
        assertEquals("2", profile.getStringExtra("user_id"));

        // the profile covers the scanner, which lets the camera go; back on it, it scans again
        shown.pause().stop();
        // Stopping the screen clears the scanner's camera wrapper, releasing the camera.
        assertNull(ReflectionHelpers.getField(scanner, "mCameraWrapper"));
        shown.restart().resume();
        LocalServer.waitFor(() -> ReflectionHelpers.getField(scanner, "mCameraWrapper") != null);
        // After restarting, a camera is taken again and the activity is again the scanner's result
        // handler.
        assertSame(qr, ReflectionHelpers.getField(scanner, "mResultHandler"));
    }
}
