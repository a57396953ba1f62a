/*
 * Runs the sign-up screen: it plays two looping background videos, collects the profile fields,
 * lets the user pick a gallery picture, and posts everything as one multipart registration
 * request. The picture flow is a chain of callbacks: the upload label calls selectFile, which on
 * API 23+ asks for storage permissions (request code 11111) and then opens the picker (request
 * code 2), whose result stores the picture path in imagePath. The register button runs field
 * validation, and only a form that passes reaches registerUserProcess. That method reads imagePath
 * and the token loaded in onCreate, and closes the screen only after a successful response is
 * acknowledged.
 */
package com.beltavia.Login;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.beltavia.Api.Apis;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Extra.FileUtils;
import com.beltavia.Model.RegisterModel;
import com.beltavia.R;

import java.io.File;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click listener, and onClick acts only on the register button's id, so
 * other views routed here do nothing.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {
    private AppCompatEditText et_username,et_location,et_email,et_age,et_password,et_repassword;
    private Button register_button;
    private LinearLayout upload_button;
    private TextView tvUoloadimage;
    private ImageView imageupload;
    /**
     * An empty string means no picture was chosen, and registerUserProcess then sends an empty
     * picture field instead of a file part.
     */
    private String imagePath="";
    /**
     * Loaded once in onCreate from the "Refreshed_token" preferences, defaulting to an empty
     * string when no token is stored, and sent as the token form field.
     */
    private String tokentxt;
    /**
     * Holds the MediaStore DATA path of the last picked image, used only as the label text after a
     * pick.
     */
    private String filePaths;

    VideoView videoview,videoview1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature is requested before setContentView because window features must be
        // set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sign_up);
        initView();
        // The token is read after initView, and it is not needed until the user submits.
        SharedPreferences tokenPreferences = getSharedPreferences("Refreshed_token", Context.MODE_PRIVATE);
        tokentxt = tokenPreferences.getString("token", "");

    }

    private void initView() {
        videoview = (VideoView) findViewById(R.id.videoView);
        videoview1 = (VideoView) findViewById(R.id.videoView1);
        // Builds android.resource URIs that point at raw resources bundled in the app package, so
        // the videos play without storage access.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.finalvideo);
        Uri uri1 = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.finalvideo1);
        videoview.setVideoURI(uri);
        videoview.requestFocus();
        videoview.start();
        // Looping is set in the prepared callback because the MediaPlayer only exists once the
        // VideoView has prepared it.
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
            }
        });
        videoview1.setVideoURI(uri1);
        videoview1.requestFocus();
        videoview1.start();
        videoview1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
            }
        });
        et_username=findViewById(R.id.et_username);
        et_location=findViewById(R.id.et_location);
        et_email=findViewById(R.id.et_email);
        et_age=findViewById(R.id.et_age);
        et_password=findViewById(R.id.et_password);
        imageupload=findViewById(R.id.imageupload);
        upload_button=findViewById(R.id.upload_button);
        register_button=findViewById(R.id.register_button);
        register_button.setOnClickListener(this);
        et_repassword=findViewById(R.id.et_repassword);
        et_repassword.setOnClickListener(this);
        tvUoloadimage=findViewById(R.id.tvUoloadimage);
        tvUoloadimage.setOnClickListener(view->selectFile());
    }

    /**
     * On API 23 and higher the picker is not opened here: the permission request is made first,
     * and onRequestPermissionsResult opens the picker. Older versions grant permissions at install
     * time and open the picker directly.
     */
    public void selectFile()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            String[] permissionRequest = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissionRequest, 11111);
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 2 is the value onActivityResult checks before reading the picked image.
            startActivityForResult(intent, 2);
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for the request code sent by selectFile are handled, and other codes just
        // reach the superclass.
        if( requestCode == 11111 )
        {
            boolean full = false;
            for(int i = 0; i < grantResults.length; i++)
            {
                String permissionName = permissions[i];
                full = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if( grantResults[i] == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
                {
                    boolean readpermission = shouldShowRequestPermissionRationale(permissionName);
                }
            }
            // The picker opens only when `full` is true after the loop. If the dialog returns no
            // grant results, `full` stays false and nothing opens.
            if(full)
            {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 2);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is processed only for the picker request, a confirmed result, and an intent
        // that carries a content URI. A cancelled pick leaves imagePath and the label unchanged.
        if(requestCode == 2 && resultCode == RESULT_OK && null != data && data.getData() != null)
        {
            Uri selectedImage = data.getData();
            // Querying the MediaStore DATA column resolves the content URI to a filesystem path on
            // the first cursor row.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
            filePaths= picturePath;
            // imagePath comes from FileUtils rather than the cursor value, and registerUserProcess
            // builds the uploaded File from it.
            this.imagePath = FileUtils.getPath(this, selectedImage);
            tvUoloadimage.setText(filePaths);

        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.register_button)
        {
            showValidationDialog();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure. For example, an empty location
     * with an empty email shows only "please enter location". Each failure shows a dialog whose OK
     * button just closes it.
     */
    private void showValidationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SignUpActivity.this);
        String password=et_password.getText().toString();
        String repassword=et_repassword.getText().toString();
        if(et_username.length()==0)
        {
            builder.setMessage("please enter name");
            builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {

            });
            builder.create().show();
        }
        else if(et_location.length()==0)
        {
            builder.setMessage("please enter location");
            builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {

            });
            builder.create().show();
        }
        else if(et_email.length()==0)
        {
            builder.setMessage("please enter email id");
            builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {

            });
            builder.create().show();
        }
        else if(et_age.length()==0)
        {
            builder.setMessage("please enter age");
            builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {

            });
            builder.create().show();
        }
        else if(et_password.length()==0)
        {
            builder.setMessage("please enter password");
            builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {

            });
            builder.create().show();
        }
        else if(et_repassword.length()==0)
        {
            builder.setMessage("please enter repassword");
            builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {

            });
            builder.create().show();
        }
        else if (!password.equals(repassword)) {
            builder.setMessage("password did't match");
            builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {

            });
            builder.create().show();
        }
        else
        {
            // The empty argument is sent to the server as the qb_id form field.
            registerUserProcess("");
        }

        
    }

    /**
     * Shows a progress dialog, builds one form part per field, and enqueues the Register call.
     * Each callback path dismisses the dialog before reporting.
     */
    private void registerUserProcess(String qbid) {
        final Dialog dialog = CustomDialog.showProgressDialog(this);
        dialog.show();
        // The File is built even when no picture was chosen, but it is wrapped as a file part only
        // when imagePath is non-empty.
        File file = new File(imagePath);
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse("*/*"),
                        file
                );
        // Every text field is sent as a plain form part. "type" is fixed at "normal" for this
        // screen.
        MultipartBody.Part type = MultipartBody.Part.createFormData("type", Objects.requireNonNull("normal"));
        MultipartBody.Part name = MultipartBody.Part.createFormData("name", Objects.requireNonNull(et_username.getText().toString()));
        MultipartBody.Part email = MultipartBody.Part.createFormData("email", Objects.requireNonNull(et_email.getText().toString()));
        MultipartBody.Part location = MultipartBody.Part.createFormData("location", Objects.requireNonNull(et_location.getText().toString()));
        MultipartBody.Part password = MultipartBody.Part.createFormData("password", Objects.requireNonNull(et_password.getText().toString()));
        MultipartBody.Part age = MultipartBody.Part.createFormData("age", Objects.requireNonNull(et_age.getText().toString()));
        MultipartBody.Part qb_id = MultipartBody.Part.createFormData("qb_id", Objects.requireNonNull(qbid));
        MultipartBody.Part picture =
                imagePath.isEmpty() ? MultipartBody.Part.createFormData("picture", "") :
                        MultipartBody.Part.createFormData("picture", file.getName(), requestFile);
        MultipartBody.Part token = MultipartBody.Part.createFormData("token", Objects.requireNonNull(tokentxt));


        RequestBody fileNameBody =
                RequestBody.create(
                        MediaType.parse("text/plain"), file.getName()
                );






        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, which lets them touch dialogs and toasts.
        Apis.getAPIService().Register(type,name,email,location,password,age, picture,token,qb_id).enqueue(new Callback<RegisterModel>() {
            @Override
            public void onResponse(Call<RegisterModel> call, Response<RegisterModel> response) {
                // The progress dialog is dismissed first on every response so it never stays over
                // the result dialog or toast.
                dialog.dismiss();

                RegisterModel registerModel = response.body();
                // The body is null for non-2xx responses or an empty body. That case is logged,
                // the user is told and stays on the form.
                if (registerModel != null) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(SignUpActivity.this);
                    builder.setCancelable(true);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setTitle("Sucess");
                    builder.setMessage(registerModel.getMessage());
                    // finish is called only when the user taps OK, so the server's message stays
                    // visible until it is acknowledged. Cancelling the dialog leaves the form
                    // open.
                    builder.setPositiveButton("OK", (di, which) -> finish());
                    builder.show();

                } else {
                    Log.d("response", "gh" + registerModel);
                    Toast.makeText(SignUpActivity.this, "something went wrong", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<RegisterModel> call, Throwable t) {
                // Network or parsing failures are logged and told, and the form stays filled for
                // another attempt.
                dialog.dismiss();
                Log.d("response", "gh" + t.getMessage());
                Toast.makeText(SignUpActivity.this, "something went wrong", Toast.LENGTH_LONG).show();
            }
        });
    }
}
