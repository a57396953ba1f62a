/*
 * Shows a user's picture, name and a QR code built from two ids passed in the launching intent,
 * and can switch into a camera scanner that reads such a code back. onCreate reads the extras,
 * draws the code into imQrCode and wires the scan text, while initView wires share and save
 * actions that both take their bitmap from imQrCode and so depend on onCreate having set it. On
 * Android 6 and up scanning waits for the camera permission, after which QrScanner swaps the whole
 * layout for a ZXingScannerView. handleResult splits the scanned text at the comma and opens
 * UserProfile with the two parts, mirroring the payload built in onCreate.
 */
package com.beltavia.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.beltavia.Extra.CircleImageView;
import com.beltavia.R;
import com.sdsmdg.tastytoast.TastyToast;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRCodeActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {


    private ImageView imQrCode,ivShare;
    private TextView tvScanQRCode;
    private CircleImageView cimImage;
    private TextView tvName;
    private RelativeLayout mrecylerview;
    /**
     * Null until QrScanner runs; onStart and onStop check for that before touching the camera.
     */
    private ZXingScannerView mScannerView;
    String image = "";
    String name = "";
    /**
     * id and uid are joined into the QR payload; getStringExtra gives null for a missing extra, so
     * a missing user_id with id "12" encodes "12,null".
     */
    String id = "";
    String uid = "";
    private CardView qr_cardview;
    public static final String TEMP_PHOTO_FILE_NAME = "makemeold.jpg";
    /**
     * Set by createAppDir to a path only; creating the File object writes nothing to disk.
     */
    File tempPhotoFile;
    private TextView tvSaveQRCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        initView();
        createAppDir();
        tvScanQRCode=(TextView)findViewById(R.id.tvScanQRCode);
        cimImage = (CircleImageView)findViewById(R.id.cimImage);
        tvName=(TextView)findViewById(R.id.tvName);
        try {
            // A missing user_image gives null here; the load is wrapped in its own try so a
            // failing Picasso call does not stop the rest of onCreate.
            image = getIntent().getStringExtra("user_image");
            try {
                Picasso.get().load(image).error(R.mipmap.ic_launcher).into(cimImage);
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){

        }

        try {
            name = getIntent().getStringExtra("user_name");
            // A missing user_name passes null, which leaves the name view empty.
            tvName.setText(name);
        }catch (Exception e){

        }
        try {
            id = getIntent().getStringExtra("user_id");
        }catch (Exception e){

        }
        try {
            uid = getIntent().getStringExtra("user_user_id");
        }catch (Exception e){

        }
        try {
            QRCodeWriter writer = new QRCodeWriter();
            try {
                // QR payload is "id,user_id"
                BitMatrix bitMatrix = writer.encode(id +","+ uid, BarcodeFormat.QR_CODE, 512, 512);
                // Width and height are read back from the matrix rather than assumed, and each set
                // cell is painted black and every other pixel white, one bitmap pixel per cell.
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                // RGB_565 keeps no alpha, which a two-colour image does not need, and takes 2
                // bytes per pixel: 512 by 512 is 524,288 bytes against 1,048,576 for ARGB_8888.
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                for (int i = 0; i < width; i++) {
                    for (int j = 0; j < height; j++) {
                        bmp.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                    }
                }
                imQrCode.setImageBitmap(bmp);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // On Android 6 and up the scanner starts only from onRequestPermissionsResult under
        // request code 5432; older versions grant the camera permission at install, so it starts
        // at once.
        tvScanQRCode.setOnClickListener(view -> {
            String[] PERMISSION = {
                    Manifest.permission.CAMERA};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(PERMISSION, 5432);
            } else {
                QrScanner();
            }
        });
    }

    /**
     * Creates the app_name/temp folder on external storage, then points tempPhotoFile at the temp
     * file there, or in internal files when external storage is not mounted.
     */
    private void createAppDir() {

        String fName = TEMP_PHOTO_FILE_NAME;
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/" + getString(R.string.app_name) + "/temp");
        myDir.mkdirs();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            tempPhotoFile = new File(root + "/" + getString(R.string.app_name) + "/temp/", fName);

        else
            tempPhotoFile = new File(getFilesDir(), fName);



    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The loop leaves the flag holding the last entry in grantResults, which with the single
        // camera permission requested is the camera result; an empty array, as when the request is
        // interrupted, leaves it false and nothing starts.
        boolean m_isPermissionGranted = false;
        if (requestCode == 5432) {
            for (int i = 0; i < grantResults.length; i++) {
                String permission = permissions[i];
                m_isPermissionGranted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        shouldShowRequestPermissionRationale(permission);
                    }
                }
            }
            if (m_isPermissionGranted) {
                QrScanner();
            }
        }
    }
    public void QrScanner(){

        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        // Replaces the QR card layout entirely, so the views found in initView are off screen
        // while scanning.
        setContentView(mScannerView);
        // Set the scanner view as the content view
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();


    }
    @Override
    public void handleResult(Result rawResult) {
        Log.e("handler", rawResult.getText()); // Prints scan results
        try {
            // Expects the "id,user_id" form written in onCreate: "12,34" gives id 12 and user_id
            // 34. Text without a comma makes separated[1] throw, the catch swallows it and no
            // profile opens; anything after a second comma is ignored.
            String[] separated = rawResult.getText().split(",");
            String id = separated[0];
            String user_id = separated[1];
            Intent intent = new Intent(QRCodeActivity.this,UserProfile.class);
            intent.putExtra("id",id);
            intent.putExtra("user_id",user_id);
            startActivity(intent);
        }catch (Exception e){
        e.printStackTrace();
        }
    }
    /**
     * The scanner holds the camera only while this screen is started: it is stopped when the
     * screen stops, and started again, ready for another scan, when it comes back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mScannerView != null) {
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mScannerView != null) {
            mScannerView.stopCamera();
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it does the same as the back key.
     */
    public void back(View view) {
        onBackPressed();
    }
    private void initView() {
        imQrCode = (ImageView)findViewById(R.id.imQrCode);
        qr_cardview=(CardView)findViewById(R.id.qr_cardview);
        ivShare=(ImageView)findViewById(R.id.ivShare);
        ivShare.setOnClickListener(view -> {

            // Relies on imQrCode holding the BitmapDrawable set by setImageBitmap in onCreate.
            Bitmap bitmap = ((BitmapDrawable) imQrCode.getDrawable()).getBitmap();
            Uri imageUri = getImageUri(bitmap);
            // A failed gallery insert drops the share without any message.
            if (imageUri == null) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // The share carries both the QR image as EXTRA_STREAM and a store link built from this
            // app's package name.
            intent.putExtra(
                    android.content.Intent.EXTRA_TEXT,
                    "Hello, Download This App @ https://play.google.com/store/apps/details?id=" + getPackageName());
            QRCodeActivity.this.startActivity(Intent.createChooser(intent, "Send your QR CODE"));
        });
        tvSaveQRCode=(TextView)findViewById(R.id.tvSaveQRCode);
        tvSaveQRCode.setOnClickListener(v ->{
            // Same reliance on the bitmap set in onCreate as the share action.
            Bitmap bitmap = ((BitmapDrawable)imQrCode.getDrawable()).getBitmap();

            File root = android.os.Environment.getExternalStorageDirectory();
            File mFilePath = new File(root.getAbsolutePath() + "/Ising");
            mFilePath.mkdirs();
            // Naming by the current time in milliseconds means saves made in different
            // milliseconds never overwrite each other, e.g. 1234567890123.jpg.
            String mFileName = String.format("%d.jpg", System.currentTimeMillis());
            File outFile = new File(mFilePath, mFileName);
            FileOutputStream outStream = null;
            try {
                outStream = new FileOutputStream(outFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Without a stream nothing is written and no toast is shown.
                return;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

            try {
                outStream.flush();
                outStream.close();

                // Reached only after flush and close both succeed.
                TastyToast.makeText(getApplicationContext(), "Saved to SD card", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);

            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        mrecylerview = (RelativeLayout) findViewById(R.id.mrecylerview);
    }
    /**
     * Inserts the bitmap into the device gallery and returns its content Uri for the share intent,
     * or null when the gallery refuses it. Each share adds another gallery entry.
     */
    public Uri getImageUri(Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), inImage, "Title", null);
        return path == null ? null : Uri.parse(path);
    }
}
