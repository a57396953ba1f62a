/*
 * Lets the user edit their profile. The launching intent carries the current profile as JSON in
 * the "profile" extra. It is parsed into model and used to prefill the text fields and the avatar.
 * Tapping the edit image opens the gallery picker with request code 2, after a storage permission
 * request on API 23 and up, and the picked file's path lands in imagePath. Tapping the save button
 * turns the fields and imagePath into a map and posts it as a multipart request. A parsed reply is
 * written to the user shared preferences, and a dialog closes the screen when OK is pressed.
 */
package com.beltavia.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beltavia.Api.Apis;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Extra.FileUtils;
import com.beltavia.Extra.Utility;
import com.beltavia.Model.EditProfileModel;
import com.beltavia.Model.UserProfileModel;
import com.beltavia.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView back, iveditimage, ivprofileimage;
    private EditText et_username, et_location, et_email, et_age;
    private Button register_button;
    /**
     * Local path of the picked image, null until onActivityResult resolves one; saveDataProcess
     * and uploadMultiFile both test it to decide whether a file part is sent.
     */
    String imagePath;
    /**
     * Profile parsed from the intent extra; it stays null when the extra is absent, and
     * saveDataProcess then returns without sending anything.
     */
    private UserProfileModel.Profile model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        initView();
    }

    /**
     * Has the same effect as the back arrow listener set in initView.
     */
    public void back(View view) {
        onBackPressed();
    }

    private void initView() {
        iveditimage = findViewById(R.id.iveditimage);
        back = findViewById(R.id.back);
        back.setOnClickListener(view -> onBackPressed());
        et_username = findViewById(R.id.et_username);
        et_location = findViewById(R.id.et_location);
        et_email = findViewById(R.id.et_email);
        et_age = findViewById(R.id.et_age);
        register_button = findViewById(R.id.register_button);
        register_button.setOnClickListener(this);
        iveditimage.setOnClickListener(this);
        ivprofileimage = findViewById(R.id.ivprofileimage);

        final Gson gson = new Gson();
        String json = getIntent().getStringExtra("profile");
        // Without the extra, the fields stay blank and model stays null, which turns the save
        // button into a no-op.
        if (json != null) {
            model = gson.fromJson(json, new TypeToken<UserProfileModel.Profile>() {
            }.getType());
            Log.d("Profile_Name", model.getName());
            // Each field is filled in its own try block, so an exception while setting one field
            // does not stop the others from being filled.
            try {
                et_username.setText(String.valueOf(model.getName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // String.valueOf turns a null getter result into the text "null"; comparing
                // against it keeps such a field blank instead of showing that word.
                if (!String.valueOf(model.getLocation()).equals("null")) {
                    et_location.setText(String.valueOf(model.getLocation()));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!String.valueOf(model.getAge()).equals("null")) {
                    et_age.setText(String.valueOf(model.getAge()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!String.valueOf(model.getEmail()).equals("null")) {
                    et_email.setText(String.valueOf(model.getEmail()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An uploaded picture wins over the social image: a stored picture name is appended to
            // Apis.IMAGE_URL, while a social image is used as a full URL as is. With neither,
            // imgUrl stays empty, and any exception from the load below is only printed.
            String imgUrl = "";
            if (model.getPicture() != null && !model.getPicture().isEmpty()) {
                imgUrl = Apis.IMAGE_URL + model.getPicture();
            } else if (model.getSocial_image() != null && !model.getSocial_image().isEmpty()) {
                imgUrl = model.getSocial_image();
            }
            try {
                Picasso.get().load(imgUrl).error(R.mipmap.ic_launcher).into(ivprofileimage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d("Profile_Name", "failed");
        }
    }

    @Override
    public void onClick(View view) {
        // The activity is the click listener for both the edit image and the save button, so the
        // view id picks the action.
        switch (view.getId()) {
            case R.id.iveditimage:
                selectFile();
                break;
            case R.id.register_button:
                saveDataProcess();
                break;
        }
    }

    /**
     * On API 23 and up the picker opens only from onRequestPermissionsResult after this request
     * with code 11111. Below that level the gallery opens directly with request code 2.
     */
    public void selectFile() {
        String permission[] = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permission, 11111);
        } else {
            Intent imageintent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(imageintent, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 11111 must match the code passed in selectFile, or the picker never opens after the
        // permission prompt.
        if (requestCode == 11111) {
            boolean allowed = false;
            // allowed is overwritten on each pass, so after the loop it holds only the last entry
            // of grantResults, which is the write permission here. An empty result array leaves it
            // false, and then no picker opens.
            for (int i = 0; i < grantResults.length; i++) {
                String permission = permissions[i];
                allowed = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        shouldShowRequestPermissionRationale(permission);
                    }
                }
            }
            if (allowed) {
                Intent imageintent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(imageintent, 2);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches both picker launches; a cancelled pick or a missing URI leaves
        // imagePath and the preview unchanged.
        if (requestCode == 2 && resultCode == RESULT_OK && null != data && null != data.getData()) {
            Uri selectedImage = data.getData();
            // The preview is decoded from the path given by FileUtils.getDataColumn, while the
            // path that is later uploaded comes from FileUtils.getPath.
            String imgDecodableString = FileUtils.getDataColumn(this, selectedImage, null, null);
            Bitmap image = BitmapFactory.decodeFile(imgDecodableString);
            ivprofileimage.setImageBitmap(image);
            imagePath = FileUtils.getPath(this, selectedImage);
        }
    }

    private void saveDataProcess() {
        if (model == null) {
            return;
        }
        // Every value is a string: the id goes through String.valueOf and the text fields are
        // trimmed, so a blank field is sent as an empty string.
        HashMap<String, String> param = new HashMap<>();
        param.put("id", String.valueOf(model.getId()));
        param.put("name", et_username.getText().toString().trim());
        param.put("age", et_age.getText().toString().trim());
        param.put("location", et_location.getText().toString().trim());
        param.put("email", et_email.getText().toString().trim());
        // picture holds the local file path to upload, or an empty string when nothing was picked;
        // uploadMultiFile builds a File from it in either case.
        if (imagePath != null) {
            param.put("picture", imagePath);
        } else {
            param.put("picture", "");
        }
        try {
            param.put("oldpicture ", model.getPicture());
        } catch (Exception e) {
            e.printStackTrace();
        }
        uploadMultiFile(param);
    }

    /**
     * Expects the map built by saveDataProcess. Objects.requireNonNull throws NullPointerException
     * if id, name, age, location or email is missing. The progress dialog shown here is dismissed
     * in both callbacks.
     */
    private void uploadMultiFile(@NonNull HashMap<String, String> param) {
        Dialog progressDialog = CustomDialog.showProgressDialog(this);
        progressDialog.show();
        File file = new File(param.get("picture"));
        // The request body is built from the file even when nothing was picked, but it is attached
        // only when imagePath is non-empty.
        RequestBody requestFile = RequestBody.create(MediaType.parse("*/*"), file);
        MultipartBody.Part id = MultipartBody.Part.createFormData("id", Objects.requireNonNull(param.get("id")));
        MultipartBody.Part name = MultipartBody.Part.createFormData("name", Objects.requireNonNull(param.get("name")));
        MultipartBody.Part age = MultipartBody.Part.createFormData("age", Objects.requireNonNull(param.get("age")));
        MultipartBody.Part location = MultipartBody.Part.createFormData("location", Objects.requireNonNull(param.get("location")));
        MultipartBody.Part email = MultipartBody.Part.createFormData("email", Objects.requireNonNull(param.get("email")));
        MultipartBody.Part body;
        // With an image, picture is sent as a file part carrying the file's name; without one, it
        // is a plain empty form field, so the server still receives the key.
        if (imagePath != null && !imagePath.isEmpty()) {
            body = MultipartBody.Part.createFormData("picture", file.getName(), requestFile);
        } else {
            body = MultipartBody.Part.createFormData("picture", "");
        }
        // The old picture name comes from model, and a null name is sent as an empty string.
        MultipartBody.Part oldPicture = MultipartBody.Part.createFormData("oldpicture", Objects.toString(model.getPicture(), ""));
        RequestBody.create(MediaType.parse("text/plain"), file.getName());
        // enqueue runs the request asynchronously, and Retrofit on Android delivers the callbacks
        // on the main thread, so they can touch dialogs and views directly.
        Apis.getAPIService().editProfile(
                id,
                name,
                age,
                location,
                email,
                body,
                oldPicture
        ).enqueue(new Callback<EditProfileModel>() {
            @Override
            public void onResponse(Call<EditProfileModel> call, Response<EditProfileModel> response) {
                progressDialog.dismiss();
                // This local model shadows the activity's profile field for the rest of the
                // callback.
                EditProfileModel model = response.body();
                if (model != null) {
                    SharedPreferences.Editor prefs = Utility.userSharedPreference(EditProfileActivity.this).edit();
                    // Each value goes through String.valueOf, so a null field from the reply is
                    // stored as the text "null". The isEmpty checks keep the empty default only
                    // when the value is already empty, so each key ends up holding String.valueOf
                    // of the reply field.
                    String id = "";
                    if (!String.valueOf(model.getData().getId()).isEmpty()) {
                        id = String.valueOf(model.getData().getId());
                    }
                    String name = "";
                    if (!String.valueOf(model.getData().getName()).isEmpty()) {
                        name = String.valueOf(model.getData().getName());
                    }
                    String email = "";
                    if (!String.valueOf(model.getData().getEmail()).isEmpty()) {
                        email = String.valueOf(model.getData().getEmail());
                    }
                    String social_image = "";
                    if (!String.valueOf(model.getData().getSocial_image()).isEmpty()) {
                        social_image = String.valueOf(model.getData().getSocial_image());
                    }
                    String picture = "";
                    if (!String.valueOf(model.getData().getPicture()).isEmpty()) {
                        picture = String.valueOf(model.getData().getPicture());
                    }
                    String social_type = "";
                    if (!String.valueOf(model.getData().getSocial_type()).isEmpty()) {
                        social_type = String.valueOf(model.getData().getSocial_type());
                    }
                    String status = "";
                    if (!String.valueOf(model.getData().getStatus()).isEmpty()) {
                        status = String.valueOf(model.getData().getStatus());
                    }
                    String token = "";
                    if (!String.valueOf(model.getData().getToken()).isEmpty()) {
                        token = String.valueOf(model.getData().getToken());
                    }
                    String qb_id = "";
                    if (!String.valueOf(model.getData().getQb_id()).isEmpty()) {
                        qb_id = String.valueOf(model.getData().getQb_id());
                    }
                    String remember_token = "";
                    if (!String.valueOf(model.getData().getRemember_token()).isEmpty()) {
                        remember_token = String.valueOf(model.getData().getRemember_token());
                    }
                    // These keys overwrite the stored session, and isLogin is set to true so the
                    // user stays signed in with the refreshed data; apply writes asynchronously.
                    prefs.putString("id", id);
                    prefs.putString("name", name);
                    prefs.putString("email", email);
                    prefs.putString("social_image", social_image);
                    prefs.putString("picture", picture);
                    prefs.putString("social_type", social_type);
                    prefs.putString("qb_id", qb_id);
                    prefs.putString("status", status);
                    prefs.putString("token", token);
                    prefs.putString("remember_token", remember_token);
                    prefs.putBoolean("isLogin", true);
                    prefs.apply();
                    AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                    builder.setCancelable(true);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setTitle("Sucess");
                    builder.setMessage(model.getMessage());
                    // finish runs only when OK is pressed; dismissing the cancelable dialog any
                    // other way leaves the screen open.
                    builder.setPositiveButton("OK", (dialogInterface, i) -> finish());
                    builder.show();
                } else {
                    // A null body, which Retrofit returns for a non-success HTTP code, only logs
                    // the code, and the user sees no message.
                    Log.d("response", "gh" + response.code());
                }
            }

            @Override
            public void onFailure(Call<EditProfileModel> call, Throwable t) {
                // On a network or parsing failure the dialog is closed and only a log line is
                // written, so the form stays editable for another attempt.
                progressDialog.dismiss();
                Log.d("response", "gh" + t.getMessage());
            }
        });
    }
}
