/*
 * Shows the sign-in screen over two looping background videos and posts the entered credentials to
 * the login endpoint. submit() trims and stores the input in fields that LoginApi() then reads, so
 * LoginApi() depends on submit() running first. When the reply's status is "200", the user's
 * profile values and an isLogin flag go into the app's user SharedPreferences. It then opens the
 * Dashboard and finishes. Any other reply or a network failure only shows a toast. A progress
 * dialog covers the screen while the request runs.
 */
package com.beltavia.Login;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.beltavia.Activity.Dashboard;
import com.beltavia.Api.Apis;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Extra.Utility;
import com.beltavia.Model.LoginModel;
import com.beltavia.R;
import com.sdsmdg.tastytoast.TastyToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText username, password;
    private TextView forgot_password_button;
    private Button login_button;
    /**
     * These hold the trimmed input set by submit(), which LoginApi() sends.
     */
    String usernameString, passwordString;
    VideoView videoview;
    VideoView videoview1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        initView();
    }

    private void initView() {
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);

        videoview = (VideoView) findViewById(R.id.videoView);
        videoview1 = (VideoView) findViewById(R.id.videoView1);
        Uri uri  = Uri.parse("android.resource://" + getPackageName() + "/"+ R.raw.text_screen);
        Uri uri1  = Uri.parse("android.resource://" + getPackageName() + "/"+ R.raw.audition_screen);

        videoview.setVideoURI(uri);
        videoview.requestFocus(); //prepare and focus:
        // VideoView defers playback until the media is prepared, so calling start before the
        // listener is set still plays the video.
        videoview.start();
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Looping can only be set on the MediaPlayer, which VideoView exposes here once
                // preparation is done.
                mediaPlayer.setLooping(true);
            }
        });
        videoview1.setVideoURI(uri1);
        videoview1.requestFocus(); //prepare and focus:
        videoview1.start();
        videoview1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
            }
        });

        forgot_password_button = (TextView) findViewById(R.id.forgot_password_button);
        forgot_password_button.setOnClickListener(this);
        login_button = (Button) findViewById(R.id.login_button);
        login_button.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts both videos when the activity returns to the foreground, since they do not
        // resume on their own.
        videoview.start();
        videoview1.start();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.login_button:
                submit();
                break;

            case R.id.forgot_password_button:
                // Opens the reset screen on top of this one, so pressing back returns here.
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
        }
    }

    private void submit()
    {
        // username and password must not be empty
        usernameString = username.getText().toString().trim();
        // Checks each box in order and stops at the first empty one, so an empty username is
        // reported even if the password is also empty.
        if (TextUtils.isEmpty(usernameString)) {
            Toast.makeText(this, "Please enter Username", Toast.LENGTH_SHORT).show();
            return;
        }

        passwordString = password.getText().toString().trim();
        if (TextUtils.isEmpty(passwordString)) {
            Toast.makeText(this, "Please enter Password", Toast.LENGTH_SHORT).show();
            return;
        }

        LoginApi();
    }

    public void LoginApi()
    {
        final Dialog dialog = CustomDialog.showProgressDialog(this);
        dialog.show();

        // The username string is sent in the email field of the login request.
        Call<LoginModel> call = Apis.getAPIService().login(usernameString,passwordString);
        call.enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                dialog.dismiss();
                LoginModel loginModel = response.body();
                if (loginModel != null)
                {
                    // Status is compared as a string, so only an exact "200" counts as a
                    // successful login.
                    if(loginModel.getStatus().equals("200"))
                    {
                        SharedPreferences.Editor editor = Utility.userSharedPreference(LoginActivity.this).edit();
                        String id = !String.valueOf(loginModel.getData().getId()).isEmpty() ? String.valueOf(loginModel.getData().getId()) : "";
                        // Each optional profile value falls back to "" when missing, so every key
                        // is written and no value left over from an earlier login survives.
                        String name = loginModel.getData().getName() != null ? String.valueOf(loginModel.getData().getName()) : "";
                        String email = loginModel.getData().getEmail() != null ? String.valueOf(loginModel.getData().getEmail()) : "";
                        String age = loginModel.getData().getAge() != null ? String.valueOf(loginModel.getData().getAge()) : "";
                        String slug = loginModel.getData().getSlug() != null ? String.valueOf(loginModel.getData().getSlug()) : "";
                        String social_image = loginModel.getData().getSocial_image() != null ? String.valueOf(loginModel.getData().getSocial_image()) : "";
                        String picture = loginModel.getData().getPicture() != null ? String.valueOf(loginModel.getData().getPicture()) : "";
                        String social_type= loginModel.getData().getSocial_type() != null ? String.valueOf(loginModel.getData().getSocial_type()) : "";
                        String location = loginModel.getData().getLocation() != null ? String.valueOf(loginModel.getData().getLocation()) : "";
                        String status = loginModel.getData().getStatus() != null ? String.valueOf(loginModel.getData().getStatus()) : "";
                        String notification = loginModel.getData().getNotification() != null ? String.valueOf(loginModel.getData().getNotification()) : "";
                        String b_casting = loginModel.getData().getB_casting() != null ? String.valueOf(loginModel.getData().getB_casting()) : "";
                        String qb_id = loginModel.getData().getQb_id() != null ? String.valueOf(loginModel.getData().getQb_id()) : "";
                        String token = loginModel.getData().getToken() != null ? String.valueOf(loginModel.getData().getToken()) : "";
                        String remember_token = loginModel.getData().getRemember_token() != null ? String.valueOf(loginModel.getData().getRemember_token()) : "";

                        editor.putString("id", id);
                        editor.putString("name", name);
                        editor.putString("email", email);
                        editor.putString("age", age);
                        editor.putString("slug", slug);
                        editor.putString("location", location);
                        editor.putString("social_image", social_image);
                        editor.putString("picture", picture);
                        editor.putString("social_type", social_type);
                        editor.putString("notification", notification);
                        editor.putString("b_casting", b_casting);
                        editor.putString("status", status);
                        editor.putString("token", token);
                        editor.putString("qb_id", qb_id);
                        editor.putString("remember_token", remember_token);
                        // isLogin marks that a session is stored in these preferences.
                        editor.putBoolean("isLogin", true);
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so the Dashboard started next can already read the
                        // values.
                        editor.apply();
                        startActivity(new Intent(LoginActivity.this, Dashboard.class));

                        // finish removes the login screen from the back stack, so back from the
                        // Dashboard does not return here.
                        finish();
                        TastyToast.makeText(LoginActivity.this, ""+loginModel.getMessage(), TastyToast.LENGTH_SHORT , TastyToast.SUCCESS);

                    }
                    else {
                        // A non-200 reply keeps the user on this screen and shows the server's
                        // message.
                        TastyToast.makeText(LoginActivity.this, ""+loginModel.getMessage(), TastyToast.LENGTH_SHORT , TastyToast.CONFUSING);

                    }
                } else {
                    // A null body, such as from a non-2xx response, gets the generic error toast.
                    TastyToast.makeText(LoginActivity.this, "something went wrong", TastyToast.LENGTH_SHORT , TastyToast.ERROR);
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                dialog.dismiss();
                // The failure reason goes only to the debug log; the user sees the generic error.
                Log.d("response", "gh" + t.getMessage());
                TastyToast.makeText(LoginActivity.this, "something went wrong", TastyToast.LENGTH_SHORT , TastyToast.ERROR);
            }
        });
    }
}
