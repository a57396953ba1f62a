/*
 * Lets the logged-in user edit name, age, location, email and picture. onCreate fetches the
 * profile for the stored login id, and updateProfile fills the fields and keeps the profile in
 * model, which saveDataProcess needs before it sends anything. Tapping the edit image asks for
 * storage permission on Android 6 and up, then opens the gallery, and the chosen file's path is
 * kept in imagePath for the upload. Saving builds a multipart request from the fields; a reply
 * with a body overwrites the cached user record in shared preferences and shows a dialog whose OK
 * button closes the screen.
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
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class ResetPassword extends AppCompatActivity implements View.OnClickListener {
    String image = "";
    String name = "";
    String id = "";
    String uid = "";
    private EditText et_username, et_location, et_email, et_age;
    private AppCompatEditText et_password;
    private TextView countyname;
    /**
     * The profile from the last successful load; the save path reads its id and old picture name
     * from here.
     */
    private UserProfileModel.Profile model;
    private ImageView back, iveditimage, ivprofileimage;
    private RelativeLayout header;
    private Button reset_button, register_button;
    /**
     * Local path of the picture chosen in the gallery; it stays empty until a pick succeeds, and
     * an empty value makes the upload send no file.
     */
    String imagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initView();
        // The form stays empty until the reply for this id arrives.
        String user_id = Utility.getLoginId(ResetPassword.this);
        getProfileProcess(user_id);

    }


    private void getProfileProcess(String user_id) {
        // The progress dialog is dismissed in both callbacks, so it closes on any reply or
        // failure; a reply without a body, such as an error status, leaves the form empty.
        Dialog dialog = CustomDialog.showProgressDialog(ResetPassword.this);
        dialog.show();
        Call<UserProfileModel> getProfile = Apis.getAPIService().getProfile(user_id);
        getProfile.enqueue(new Callback<UserProfileModel>() {
            @Override
            public void onResponse(Call<UserProfileModel> call, Response<UserProfileModel> response) {
                dialog.dismiss();
                UserProfileModel model = response.body();
                if (model != null) {
                    updateProfile(model);
                }
            }

            @Override
            public void onFailure(Call<UserProfileModel> call, Throwable t) {
                dialog.dismiss();
                Log.d("response", "gh" + t.getMessage());
            }
        });
    }

    private void updateProfile(UserProfileModel model) {
        String imageurl = "";

        try {
            // This runs before the null guard below, so a missing data or profile throws here and
            // is caught, leaving id unchanged.
            id = String.valueOf(model.getData().getProfile().getId());
            uid = Utility.getLoginId(ResetPassword.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (model.getData() == null || model.getData().getProfile() == null) {
            return;
        }
        // Kept for saveDataProcess, which sends nothing until this is set.
        this.model = model.getData().getProfile();

        // Each field is set in its own try so one failing getter does not stop the others;
        // String.valueOf shows a null object as the text "null".
        try {
            name = String.valueOf(model.getData().getProfile().getName());
            et_username.setText(String.valueOf(model.getData().getProfile().getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            et_location.setText(String.valueOf(model.getData().getProfile().getLocation()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            et_age.setText(String.valueOf(model.getData().getProfile().getAge()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            et_email.setText(String.valueOf(model.getData().getProfile().getEmail()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Prefer the uploaded picture, fall back to the social login image
        if (model.getData().getProfile().getPicture() != null && !model.getData().getProfile().getPicture().isEmpty()) {
            // Uploaded pictures are stored as a path appended to Apis.IMAGE_URL, while the social
            // image is used as a full URL; with neither set, imageurl stays empty.
            imageurl = Apis.IMAGE_URL + model.getData().getProfile().getPicture();
        } else if (model.getData().getProfile().getSocial_image() != null && !model.getData().getProfile().getSocial_image().isEmpty()) {
            imageurl = model.getData().getProfile().getSocial_image();
        }
        try {
            image = imageurl;
            Picasso.get().load(image).error(R.mipmap.ic_launcher).into(ivprofileimage);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes a View so it can serve as a click handler; it does the same as the back key.
     */
    public void back(View view) {
        onBackPressed();
    }

    private void initView() {

        iveditimage = (ImageView) findViewById(R.id.iveditimage);
        et_username = (EditText) findViewById(R.id.et_username);
        et_location = (EditText) findViewById(R.id.et_location);
        et_email = (EditText) findViewById(R.id.et_email);
        et_age = (EditText) findViewById(R.id.et_age);
        register_button = (Button) findViewById(R.id.register_button);
        register_button.setOnClickListener(this);
        iveditimage.setOnClickListener(this);
        ivprofileimage = (ImageView) findViewById(R.id.ivprofileimage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iveditimage:
                selectFile();
                break;
            case R.id.register_button:
                saveDataProcess();
                break;
        }

    }

    /**
     * Request code 11111 ties this to onRequestPermissionsResult; below Android 6 storage
     * permissions are granted at install, so the gallery opens at once under request code 2.
     */
    public void selectFile() {
        String[] PERMISSION_STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PERMISSION_STORAGE, 11111);
        } else {
            Intent imageIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(imageIntent, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both storage permissions are requested, but the loop leaves the flag holding only the
        // last result, the write permission; an empty result array leaves it false and the gallery
        // does not open.
        boolean m_isPermissionGranted = false;
        if (requestCode == 11111) {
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
                Intent imageIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(imageIntent, 2);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches the gallery pick started from selectFile or
        // onRequestPermissionsResult; a cancelled pick returns a result other than RESULT_OK and
        // changes nothing.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (null != data) { // checking empty selection
                if (data.getData() != null) {
                    Uri selectedImage = data.getData();
                    // The preview decodes the full-size file at the path returned by
                    // FileUtils.getDataColumn, while the path kept for upload comes from
                    // FileUtils.getPath; decodeFile returns null for a null or unreadable path,
                    // which clears the preview.
                    String picturePath = FileUtils.getDataColumn(this, selectedImage, null, null);
                    Bitmap mPhoto = BitmapFactory.decodeFile(picturePath);
                    ivprofileimage.setImageBitmap(mPhoto);
                    imagePath = FileUtils.getPath(ResetPassword.this, data.getData());

                }
            }

        }
    }

    private void saveDataProcess() {
        // A tap before the profile has loaded, or after loading failed, sends nothing.
        if (model == null) {
            return;
        }
        HashMap<String, String> field = new HashMap<>();
        // The id comes from the loaded profile rather than the login id, and text fields are
        // trimmed, so an age typed as " 25 " is sent as "25".
        field.put("id", String.valueOf(model.getId()));
        field.put("name", et_username.getText().toString().trim());
        field.put("age", et_age.getText().toString().trim());
        field.put("location", et_location.getText().toString().trim());
        field.put("email", et_email.getText().toString().trim());
        // imagePath starts empty, so without a new pick the picture entry is the empty string.
        if (imagePath != null) {
            field.put("picture", imagePath);
        } else {
            field.put("picture", "");
        }
        try {
            field.put("oldpicture ", model.getPicture());
        } catch (Exception e) {
            e.printStackTrace();
        }
        uploadMultiFile(field);


    }

    private void uploadMultiFile(@NonNull HashMap<String, String> field) {
        final Dialog dialog = CustomDialog.showProgressDialog(ResetPassword.this);
        dialog.show();


        // The File is built even without a pick, but it is attached only when imagePath is
        // non-empty; each requireNonNull below passes because saveDataProcess puts every one of
        // these keys with a non-null string.
        File file = new File(field.get("picture"));
        RequestBody requestFile = RequestBody.create(MediaType.parse("*/*"), file);
        MultipartBody.Part id = MultipartBody.Part.createFormData("id", Objects.requireNonNull(field.get("id")));
        MultipartBody.Part name = MultipartBody.Part.createFormData("name", Objects.requireNonNull(field.get("name")));
        MultipartBody.Part age = MultipartBody.Part.createFormData("age",
                Objects.requireNonNull(field.get("age")));
        MultipartBody.Part location = MultipartBody.Part.createFormData("location", Objects.requireNonNull(field.get("location")));
        MultipartBody.Part email = MultipartBody.Part.createFormData("email",
                Objects.requireNonNull(field.get("email")));
        MultipartBody.Part fileToUpload;
        // The old picture name is read straight from model, and Objects.toString turns a null into
        // the empty string.
        MultipartBody.Part oldpicture = MultipartBody.Part.createFormData("oldpicture", Objects.toString(model.getPicture(), ""));
        RequestBody.create(MediaType.parse("text/plain"), file.getName());
        // With no new file the picture part goes out as a plain empty form field instead of a
        // file.
        if (imagePath != null && !imagePath.isEmpty()) {
            fileToUpload = MultipartBody.Part.createFormData("picture", file.getName(), requestFile);
        } else {
            fileToUpload = MultipartBody.Part.createFormData("picture", "");
        }
        Call<EditProfileModel> callEdit = Apis.getAPIService().editProfile(id, name, age, location, email, fileToUpload, oldpicture);
        callEdit.enqueue(new Callback<EditProfileModel>() {
            @Override
            public void onResponse(Call<EditProfileModel> call, Response<EditProfileModel> response) {
                dialog.dismiss();
                // A missing body, as on an error status, only logs the response message and leaves
                // the screen open.
                EditProfileModel editProfileModel = response.body();
                if (editProfileModel != null) {
                    SharedPreferences sharedPreferences = Utility.userSharedPreference(ResetPassword.this);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    // Each value is String.valueOf of the returned field, kept as is unless empty;
                    // because String.valueOf gives "null" for a null object, a missing field is
                    // stored as that text.
                    String id = !String.valueOf(editProfileModel.getData().getId()).isEmpty() ? String.valueOf(editProfileModel.getData().getId()) : "";
                    String name = !String.valueOf(editProfileModel.getData().getName()).isEmpty() ? String.valueOf(editProfileModel.getData().getName()) : "";
                    String email = !String.valueOf(editProfileModel.getData().getEmail()).isEmpty() ? String.valueOf(editProfileModel.getData().getEmail()) : "";
                    String social_image = !String.valueOf(editProfileModel.getData().getSocial_image()).isEmpty() ? String.valueOf(editProfileModel.getData().getSocial_image()) : "";
                    String picture = !String.valueOf(editProfileModel.getData().getPicture()).isEmpty() ? String.valueOf(editProfileModel.getData().getPicture()) : "";
                    String social_type = !String.valueOf(editProfileModel.getData().getSocial_type()).isEmpty() ? String.valueOf(editProfileModel.getData().getSocial_type()) : "";
                    String status = !String.valueOf(editProfileModel.getData().getStatus()).isEmpty() ? String.valueOf(editProfileModel.getData().getStatus()) : "";
                    String token = !String.valueOf(editProfileModel.getData().getToken()).isEmpty() ? String.valueOf(editProfileModel.getData().getToken()) : "";
                    String qb_id = !String.valueOf(editProfileModel.getData().getQb_id()).isEmpty() ? String.valueOf(editProfileModel.getData().getQb_id()) : "";
                    String remember_token = !String.valueOf(editProfileModel.getData().getRemember_token()).isEmpty() ? String.valueOf(editProfileModel.getData().getRemember_token()) : "";
                    // These writes replace the cached user record with the server's copy and set
                    // isLogin; apply saves them in the background.
                    edit.putString("id", id);
                    edit.putString("name", name);
                    edit.putString("email", email);
                    edit.putString("social_image", social_image);
                    edit.putString("picture", picture);
                    edit.putString("social_type", social_type);
                    edit.putString("qb_id", qb_id);
                    edit.putString("status", status);
                    edit.putString("token", token);
                    edit.putString("remember_token", remember_token);
                    edit.putBoolean("isLogin", true);
                    edit.apply();
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(ResetPassword.this);
                    mBuilder.setCancelable(true);
                    mBuilder.setIcon(R.mipmap.ic_launcher);
                    mBuilder.setTitle("Sucess");
                    // The dialog shows the server's message and OK finishes the activity; since it
                    // is cancelable, dismissing it otherwise leaves the screen open.
                    mBuilder.setMessage(editProfileModel.getMessage()).setPositiveButton("OK", (mPositiveDialog, mWhich) -> finish()).show();

                } else {
                    Log.d("response", "gh" + response.message());
                }
            }

            @Override
            public void onFailure(Call<EditProfileModel> call, Throwable t) {
                // On a network failure only the error is logged and the form keeps what was typed.
                dialog.dismiss();
                Log.d("response", "gh" + t.getMessage());
            }
        });
    }
}
