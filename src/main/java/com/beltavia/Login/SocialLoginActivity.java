/*
 * Runs the app's entry screen: it plays two looping background videos, applies a saved language,
 * and offers sign-in through Google, Facebook or Twitter, plus links to the plain login, sign-up
 * and dashboard screens. Each social path gathers a name, email and profile image URL and hands
 * them to initRegister, which packs them into a map for registerUserProcess. registerUserProcess
 * posts a multipart form to the server and, on a non-null reply, stores the returned profile in
 * the user preferences with isLogin set, then leads to Dashboard. Activity results from all three
 * providers come back through onActivityResult, which passes each one to the Facebook callback
 * manager, the Google handler and the Twitter auth client. onCreate must run first, because it
 * sets the static locale preferences and editor and reads the push token that registration sends.
 */
package com.beltavia.Login;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.beltavia.Activity.Dashboard;
import com.beltavia.Api.Apis;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Extra.Utility;
import com.beltavia.Interfaces.Service;
import com.beltavia.Model.RegisterModelSocial;
import com.beltavia.R;
import com.sdsmdg.tastytoast.TastyToast;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import okhttp3.MultipartBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SocialLoginActivity extends Activity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Preferences file name and key under which the chosen language code is kept; loadLocale falls
     * back to "en" when the key is absent.
     */
    private static final String Locale_Preference = "Locale Preference";
    private static final String Locale_KeyValue = "Saved Locale";
    /**
     * Static and assigned only in onCreate, so the static saveLocale throws NullPointerException
     * if it is called before any instance has been created.
     */
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    /**
     * Created in onCreate and given every activity result in onActivityResult; without that, the
     * callback registered in facebookLogin would never fire.
     */
    CallbackManager callbackManager;
    VideoView videoview;
    VideoView videoview1;
    Service uploadService;
    private static Locale myLocale;
    private Button login_button, signup_button;
    private TextView signup_later_button;
    private String qbid = "";
    /**
     * Push token read from the "Refreshed_token" preferences in onCreate, or "" when none is
     * saved; sent as the "token" form field on registration.
     */
    private String tokentxt = "";
    //google signin
    private GoogleApiClient mGoogleSignInClient;
    /**
     * Request code used by both signIn and googleLogin; onActivityResult compares against it to
     * decide when to parse a Google sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;
    private SignInButton google_signin;

    //twitter api
    private TwitterAuthClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A VmPolicy builder with no detections enabled, so installing it replaces any earlier VM
        // policy with one that checks nothing.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_social_login);
        // The Facebook SDK is initialised before the callback manager is created and before any
        // Facebook login is started.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        callbackManager = CallbackManager.Factory.create();


        // Runtime permissions exist only from API 23. Only CALL_PHONE is checked, so if that one
        // is already granted the whole list is skipped, even when other permissions in it are
        // missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, android.Manifest.permission.CHANGE_WIFI_STATE, android.Manifest.permission.ACCESS_WIFI_STATE, android.Manifest.permission.CHANGE_NETWORK_STATE, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO, android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1000);

            }
        }

        // One client is shared by twitterLogin, fetchTwitterEmail and onActivityResult; the
        // forwarding in onActivityResult is what completes authorize().
        client = new TwitterAuthClient();


        // The preferences and editor must be set before loadLocale, which reads the first and,
        // through saveLocale, writes with the second.
        sharedPreferences = getSharedPreferences(Locale_Preference, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        loadLocale();
        videoview = findViewById(R.id.videoView);
        videoview1 = findViewById(R.id.videoView1);
        SharedPreferences tokenPreferences = getSharedPreferences("Refreshed_token", Context.MODE_PRIVATE);
        tokentxt = tokenPreferences.getString("token", "");



        // android.resource URIs are built from the package name and the raw resource id so each
        // VideoView can play a bundled clip.
        String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.videobackground;
        String uriPath1 = "android.resource://" + getPackageName() + "/" + R.raw.restaraunt;
        Uri uri = Uri.parse(uriPath);
        Uri uri1 = Uri.parse(uriPath1);
        videoview.setVideoURI(uri);
        videoview.requestFocus();
        videoview.start();
        // start() is called before the clip is prepared; VideoView begins playback once
        // preparation ends, and this listener then turns on looping so the background repeats.
        videoview.setOnPreparedListener(mp -> mp.setLooping(true));

        videoview1.setVideoURI(uri1);
        videoview1.requestFocus();
        videoview1.start();
        videoview1.setOnPreparedListener(mp -> mp.setLooping(true));

        // initializeControls must run before initializeGPlusSettings, because the second sets the
        // size and scopes on the google_signin field that the first assigns.
        initView();

        // Initializing google plus api client
        initializeControls();
        initializeGPlusSettings();


    }


    /**
     * Binds the Google SignInButton from the layout and sends its clicks to this activity's
     * onClick.
     */
    private void initializeControls() {
        google_signin = (SignInButton)findViewById(R.id.btn_sign_in);
        google_signin.setOnClickListener(this);
    }

    /**
     * One options object asks for the default profile plus email. It configures the API client and
     * also supplies the scopes shown on the button, so both stay in step.
     */
    private void initializeGPlusSettings() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        google_signin.setSize(SignInButton.SIZE_STANDARD);
        google_signin.setScopes(gso.getScopeArray());
    }

    /**
     * Opens the Google account picker; the chosen account returns through onActivityResult under
     * RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleSignInClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }


    /**
     * When no Twitter session is active, authorize() runs; on success the email is fetched, and
     * fetchTwitterImage performs the registration. When a session already exists, only the email
     * fetch runs, so this branch does not call initRegister.
     */
    public void twitterLogin(View view) {
        if (getTwitterSession() == null) {
            client.authorize(this, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> twitterSessionResult) {
                    TwitterSession twitterSession = twitterSessionResult.data;
                    fetchTwitterEmail(twitterSession);
                    fetchTwitterImage();
                }

                @Override
                public void failure(TwitterException e) {
                    TastyToast.makeText(SocialLoginActivity.this, "Please Install the Twitter App ", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);

                }
            });
        } else {
            TastyToast.makeText(SocialLoginActivity.this, "User already authenticated ", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
            fetchTwitterEmail(getTwitterSession());
        }
    }

    /**
     * On success the email is only logged. The email that registration uses comes from the user
     * object in fetchTwitterImage.
     */
    public void fetchTwitterEmail(final TwitterSession twitterSession) {
        client.requestEmail(twitterSession, new Callback<String>() {
            @Override
            public void success(Result<String> result) {
                Log.d("devlog", twitterSession.getUserName() + twitterSession.getUserName()
                        + "\nEmail Id : " + result.data);

            }

            @Override
            public void failure(TwitterException exception) {
                TastyToast.makeText(SocialLoginActivity.this, "Failed to authenticate. " + "Please try again. ", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
            }
        });
    }


    /**
     * Works only with an active session. The account service's verifyCredentials call returns the
     * user profile whose screen name, email and image feed the registration.
     */
    public void fetchTwitterImage() {
        if (getTwitterSession() != null) {
            TwitterCore.getInstance().getApiClient().getAccountService()
                    .verifyCredentials(true, false, true).enqueue(new Callback<User>() {
                @Override
                public void success(Result<User> userResult) {
                    User user = userResult.data;
                    String profileImageUrl = user.profileImageUrl;
                    Log.e("twittert", "Data : " + profileImageUrl
                            + "User Id : " + user.id
                            + "\nUser Name : " + user.name
                            + "\nEmail Id : " + user.email
                            + "\nScreen Name : " + user.screenName
                    );
                    // Dropping the "_normal" size suffix asks for the full-size avatar; for
                    // example ".../abc_normal.jpg" becomes ".../abc.jpg".
                    String img = profileImageUrl.replace("_normal", "");
                    String uname = user.screenName;
                    String email = user.email;
                    Log.e("iiiResult...", "Name: " + uname + ", email: " + email + ", Image: ");
                    initRegister("twitter", uname, email, "", img);
                    // After registration is started, web session cookies and the active Twitter
                    // session are cleared, so the next twitterLogin goes through authorize() again
                    // instead of taking the already-authenticated branch.
                    CookieSyncManager.createInstance(SocialLoginActivity.this);
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeSessionCookie();
                    TwitterCore.getInstance().getSessionManager().clearActiveSession();
                }

                @Override
                public void failure(TwitterException exception) {
                    TastyToast.makeText(SocialLoginActivity.this, "Failed to authenticate. " + "Please try again. ", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                }

            });

        } else {
            TastyToast.makeText(SocialLoginActivity.this, "First to Twitter auth to Verify Credentials. ", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);

        }

    }

    /**
     * Returns the active session, or null; twitterLogin and fetchTwitterImage branch on that null.
     */
    private TwitterSession getTwitterSession() {
        return TwitterCore.getInstance().getSessionManager().getActiveSession();
    }


    /**
     * Writes through the static editor that onCreate set up; commit() writes synchronously before
     * returning.
     */
    public static void saveLocale(String lang) {
        editor.putString(Locale_KeyValue, lang);
        editor.commit();
    }

    /**
     * An empty code is ignored. Otherwise the code is saved, made the JVM default, and applied to
     * the base context's resources, so resources looked up after this call use the new language.
     */
    public void changeLocale(String lang) {
        if (lang.equalsIgnoreCase(""))
            return;
        myLocale = new Locale(lang);
        saveLocale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }


    /**
     * On first run nothing is saved, so "en" is applied and, through changeLocale, also saved.
     */
    public void loadLocale() {
        String language = sharedPreferences.getString(Locale_KeyValue, "en");
        changeLocale(language);
    }


    /**
     * The "later" link opens Dashboard without registering and without finishing this screen, so
     * Back returns here.
     */
    private void initView() {
        RelativeLayout facebookbtn = (RelativeLayout) findViewById(R.id.signin_facebook_button);
        RelativeLayout twitterbtn = (RelativeLayout) findViewById(R.id.signin_twitter_button);
        RelativeLayout googlebtn = (RelativeLayout) findViewById(R.id.signin_google_button);
        signup_button = (Button) findViewById(R.id.signup_button);
        login_button = (Button) findViewById(R.id.btn_login_button);
        signup_later_button = (TextView) findViewById(R.id.signup_later_button);
        signup_later_button.setOnClickListener(v -> startActivity(new Intent(SocialLoginActivity.this, Dashboard.class)));

        signup_button.setOnClickListener(this);
        login_button.setOnClickListener(this);
        googlebtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; clicks from any id not listed here fall through and do nothing.
        switch (v.getId()) {
            case R.id.btn_login_button:
                Intent login = new Intent(SocialLoginActivity.this, LoginActivity.class);
                startActivity(login);
                break;
            case R.id.signup_button:
                Intent signup = new Intent(this, SignUpActivity.class);
                startActivity(signup);
                break;

            case R.id.signin_google_button:
                signIn();
                break;
        }
    }

    /**
     * Both videos are restarted on every resume, so the background plays again after the user
     * returns to this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        videoview.start();
        videoview1.start();
    }

    /**
     * Every result goes to all three consumers: first the Facebook manager, then the Google check
     * on RC_SIGN_IN, then the Twitter client. Each one gets the raw request code, not only its
     * own.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        if (client != null) {
            client.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * All callers pass "" for the phone. The map keys match the names that registerUserProcess
     * reads back.
     */
    private void initRegister(String accType, String userName, String userEmail, String userPhon, String socialImage) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", accType);
        map.put("name", userName);
        map.put("email", userEmail);
        map.put("phone", userPhon);
        map.put("social_image", socialImage);
        registerUserProcess("", map);

    }


    /**
     * The progress dialog is dismissed on both the success and failure branches. On success, an
     * account without a photo URL makes requireNonNull throw NullPointerException before
     * registration; a null account yields null values, which registerUserProcess rejects the same
     * way.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Dialog dialog = CustomDialog.showProgressDialog(SocialLoginActivity.this);
        dialog.show();

        Log.d("iiiResult...", "handleSignInResult:" + result.isSuccess() + result.getStatus());
        if (result.isSuccess()) {

            GoogleSignInAccount acct = result.getSignInAccount();
            String uname = acct != null ? acct.getDisplayName() : null;
            String image = acct != null ? Objects.requireNonNull(acct.getPhotoUrl()).toString() : null;
            String email = acct != null ? acct.getEmail() : null;

            Log.e("iiiResult...", "Name: " + uname + ", email: " + email + ", Image: ");
            initRegister("google", uname, email, "", image);
            dialog.dismiss();

        } else {
            dialog.dismiss();
        }
    }

    /**
     * Same launch as signIn, exposed as a public method that takes a View.
     */
    public void googleLogin(View view) {
        Intent googleintent = Auth.GoogleSignInApi.getSignInIntent(mGoogleSignInClient);
        startActivityForResult(googleintent, RC_SIGN_IN);

    }

    /**
     * Drives a Facebook LoginButton from the layout: it sets the read permissions, clicks it in
     * code, and then registers the callback. This order works because the login result arrives
     * later through onActivityResult and callbackManager.
     */
    public void facebookLogin(View view) {
        LoginButton loginButton = findViewById(R.id.login_button);

        loginButton.setReadPermissions("email", "public_profile");

        // trigger the hidden Facebook login button programmatically
        loginButton.performClick();

        loginButton.setPressed(true);

        loginButton.invalidate();

        // Register a callback to respond to the user
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // Graph "me" request for the logged-in user. The picture URL sits under
                // picture.data.url, so a reply missing email, name or picture throws
                // JSONException, which the outer catch absorbs, and no registration happens.
                final GraphRequest fbgraph = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.e("response: ", response + "");
                                if (object != null) {
                                    try {
                                        String email = object.getString("email");
                                        String fname = object.getString("name");
                                        String imgpath = object.getJSONObject("picture").getJSONObject("data").getString("url");
                                        initRegister("facebook", fname, email, "", imgpath);
                                        // Logging out right after registration starts means the
                                        // next tap begins a fresh Facebook login.
                                        LoginManager.getInstance().logOut();
                                        try {
                                            LoginManager.getInstance().logOut();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });
                // The requested fields must be set before executeAsync; "picture.type(large)" asks
                // for the larger image variant.
                final Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,picture.type(large)");
                fbgraph.setParameters(parameters);
                fbgraph.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
        loginButton.setPressed(false);
        loginButton.invalidate();
    }

    /**
     * Each value in userdetail and tokentxt passes through requireNonNull, so a null throws
     * NullPointerException after the progress dialog is shown and before any request is sent.
     * Callers pass "" for QBId.
     */
    private void registerUserProcess(String QBId, @NonNull HashMap<String, String> userdetail) {
        final Dialog progressDialog = CustomDialog.showProgressDialog(SocialLoginActivity.this);
        progressDialog.show();

        MultipartBody.Part Accytype = MultipartBody.Part.createFormData("type", Objects.requireNonNull(userdetail.get("type")));
        MultipartBody.Part Name = MultipartBody.Part.createFormData("name", Objects.requireNonNull(userdetail.get("name")));
        MultipartBody.Part Email = MultipartBody.Part.createFormData("email", Objects.requireNonNull(userdetail.get("email")));
        MultipartBody.Part SocialImage = MultipartBody.Part.createFormData("social_image", Objects.requireNonNull(userdetail.get("social_image")));
        MultipartBody.Part Tokens = MultipartBody.Part.createFormData("token", Objects.requireNonNull(tokentxt));
        MultipartBody.Part QbId = MultipartBody.Part.createFormData("qb_id", QBId);

        // The call is enqueued, so the network work runs in the background and Retrofit delivers
        // the result to onResponse or onFailure on the main thread.
        Call<RegisterModelSocial> registerCall = Apis.getAPIService().RegisterSocial(Accytype, Name, Email, SocialImage, Tokens, QbId);

        registerCall.enqueue(new retrofit2.Callback<RegisterModelSocial>() {
            @Override
            public void onResponse(Call<RegisterModelSocial> call, Response<RegisterModelSocial> response) {
                progressDialog.dismiss();
                // The body is null when the server answers with a non-success status or with an
                // empty body; that case takes the toast branch.
                RegisterModelSocial registerModel = response.body();
                if (registerModel != null) {
                    SharedPreferences mPreferences = Utility.userSharedPreference(SocialLoginActivity.this);
                    SharedPreferences.Editor editor = mPreferences.edit();
                    // Each returned field falls back to "" when null, so the stored preferences
                    // never hold a null string.
                    String id = (!String.valueOf(registerModel.getData().getId()).isEmpty()) ? String.valueOf(registerModel.getData().getId()) : "";
                    String name = (registerModel.getData().getName() != null) ? String.valueOf(registerModel.getData().getName()) : "";
                    String email = (registerModel.getData().getEmail() != null) ? String.valueOf(registerModel.getData().getEmail()) : "";
                    String slug = (registerModel.getData().getSlug() != null) ? String.valueOf(registerModel.getData().getSlug()) : "";
                    String social_image = (registerModel.getData().getSocial_image() != null) ? String.valueOf(registerModel.getData().getSocial_image()) : "";
                    String picture = (registerModel.getData().getPicture() != null) ? String.valueOf(registerModel.getData().getPicture()) : "";
                    String social_type = (registerModel.getData().getSocial_type() != null) ? String.valueOf(registerModel.getData().getSocial_type()) : "";
                    String status = (registerModel.getData().getStatus() != null) ? String.valueOf(registerModel.getData().getStatus()) : "";
                    String token = (registerModel.getData().getToken() != null) ? String.valueOf(registerModel.getData().getToken()) : "";
                    String qbid = (registerModel.getData().getQb_id() != null) ? String.valueOf(registerModel.getData().getQb_id()) : "";
                    String remember_token = (registerModel.getData().getRemember_token() != null) ? String.valueOf(registerModel.getData().getRemember_token()) : "";
                    editor.putString("id", id);
                    editor.putString("name", name);
                    editor.putString("email", email);
                    editor.putString("slug", slug);
                    editor.putString("social_image", social_image);
                    editor.putString("picture", picture);
                    editor.putString("social_type", social_type);
                    editor.putString("status", status);
                    editor.putString("token", token);
                    editor.putString("qb_id", qbid);
                    editor.putString("remember_token", remember_token);
                    // The login flag is saved along with the profile in a single apply().
                    editor.putBoolean("isLogin", true);
                    // apply() writes asynchronously, so the data may not yet be on disk when the
                    // dialog appears.
                    editor.apply();

                    // The dialog shows the server's message. OK opens Dashboard and finishes this
                    // activity so Back does not return here. Because the dialog is cancelable,
                    // dismissing it keeps the user on this screen even though the profile is
                    // already saved.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SocialLoginActivity.this);
                    builder.setCancelable(true);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setTitle("Sucess");
                    builder.setMessage(registerModel.getMessage());
                    builder.setPositiveButton("OK",
                            (dialog, which) -> {
                                Intent intent = new Intent(SocialLoginActivity.this, Dashboard.class);
                                startActivity(intent);
                                finish();
                            });
                    builder.show();
                } else {
                    Log.d("response", "gh" + registerModel);
                    TastyToast.makeText(SocialLoginActivity.this, "something went wrong", TastyToast.LENGTH_SHORT, TastyToast.ERROR);

                }

            }

            // Network or conversion failure: the progress dialog is closed and a generic error
            // toast is shown.
            @Override
            public void onFailure(Call<RegisterModelSocial> call, Throwable t) {
                progressDialog.dismiss();
                Log.d("response", "gh" + t.getMessage());
                TastyToast.makeText(SocialLoginActivity.this, "something went wrong", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            }
        });
    }

}
