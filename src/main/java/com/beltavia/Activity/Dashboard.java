/*
 * Hosts the main navigation drawer and swaps screens into the R.id.frame container through
 * addFragment, starting on HomeFragment. Tag records whether a non-home screen is showing: drawer
 * picks set it to "0", and back then returns home and resets it to "1" instead of leaving. Live
 * broadcasting, audition, ticket, profile and setting need a stored login and otherwise show a
 * snackbar. Chat logs into the chat service with the stored name and email, then opens its UI
 * through showLayout, which also closes the shared progress dialog. The drawer header and the
 * Login/Logout title are filled once in onCreate from the user preferences.
 */
package com.beltavia.Activity;

import am.appwise.components.ni.NoInternetDialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavia.Api.Apis;
import com.beltavia.Extra.CircleImageView;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Extra.Utility;
import com.beltavia.Fragment.CountryActivity;
import com.beltavia.Fragment.HomeFragment;
import com.beltavia.Fragment.LiveBroadcastingvideo;
import com.beltavia.Fragment.OnlineAuditionActivity;
import com.beltavia.Fragment.Profile;
import com.beltavia.Fragment.SettingActivity;
import com.beltavia.Fragment.SponsorsActivity;
import com.beltavia.Fragment.TicketActivity;
import com.beltavia.Login.SocialLoginActivity;
import com.beltavia.R;
import com.beltavia.firstsample.SampleAppConfiguration;
import com.beltavia.firstsample.SampleAppWebApi;
import com.galvolia.mediapicker.MediaPicker;
import com.galvolia.messaging.GalvoliaUI;
import com.sdsmdg.tastytoast.TastyToast;
import com.squareup.picasso.Picasso;

public class Dashboard extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private RecyclerView mRecyclerView;
    private RelativeLayout header;
    /**
     * Static, so it holds the fragment manager of the most recently created Dashboard.
     */
    public static FragmentManager fragmentManager;
    NoInternetDialog noInternetDialog;
    private RelativeLayout searchtitle;
    private EditText searchfiled1;
    private ImageView cart, nav_drawer_btn;
    private ViewPager viewPager;
    private ImageView[] dots;
    private LinearLayout SliderDots;
    private int dotscount;
    private RelativeLayout cartarea, viewpagerr;
    private TextView kartcount;
    private ImageView nav_userpic;
    private ImageView notifiaction;
    private RecyclerView newListrecyclerview;
    private ImageView notification;
    private ImageView more;
    private ImageView toggle;
    /**
     * Progress dialog shared by both chat log-in paths: shown before the log-in call, then
     * dismissed in showLayout or on a failed drawer log-in.
     */
    Dialog dialog;
    /**
     * "1" while the home screen is in the frame, "0" for any other screen; onBackPressed reads it.
     */
    String Tag="1";



    private DrawerLayout drawer_layout;
    private NavigationView nav_view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        fragmentManager = getSupportFragmentManager();
        noInternetDialog=new NoInternetDialog.Builder(this).build();

        initView();
        // Home is shown first, which matches Tag starting as "1".
        addFragment(new HomeFragment());
        DrawerLayout layout = findViewById(R.id.drawer_layout);
        dialog = CustomDialog.showProgressDialog(this);
        NavigationView navigationView = findViewById(R.id.nav_view);
        MenuItem login = navigationView.getMenu().findItem(R.id.LogOut);
        // The title is set only here, so it reflects the login state at the time the dashboard was
        // created.
        if (Utility.isLogin(this)){
            login.setTitle("Logout");
        }else{
            login.setTitle("Login");
        }
        navigationView.setNavigationItemSelectedListener(this);

        View headerview = navigationView.getHeaderView(0);

        TextView userName = headerview.findViewById(R.id.username);
        TextView userLocation = headerview.findViewById(R.id.location);
        // Missing preferences default to empty strings, leaving the header text blank.
        userName.setText(Utility.userSharedPreference(this).getString("name",""));
        userLocation.setText(Utility.userSharedPreference(this).getString("location",""));
        CircleImageView userimage = headerview.findViewById(R.id.userimage);
        // The stored picture path is appended to IMAGE_URL. If loading fails, Picasso shows
        // dummyuser; with no stored path, the placeholder is set as the background instead.
        if (!Utility.userSharedPreference(this).getString("picture","").isEmpty()){
            Picasso.get().load(Apis.IMAGE_URL+Utility.userSharedPreference(this).getString("picture","")).error(R.drawable.dummyuser).into(userimage);
        }else {
            userimage.setBackground(getResources().getDrawable(R.drawable.dummyuser));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then returns to home from any other screen, and only
        // on home calls finishAffinity to close this task's activities.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (Tag.equals("0")){
            addFragment(new HomeFragment());
            Tag="1";
        } else {
            finishAffinity();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Every successful pick replaces the frame content and updates Tag, so back knows whether
        // home is showing.
        if (id == R.id.nav_home) {
            addFragment(new HomeFragment());
            Tag="1";
        } else if (id == R.id.nav_liveBroadcasting) {
            if (Utility.isLogin(this)) {
                addFragment(new LiveBroadcastingvideo());
                Tag="0";
            }
            else {
                // The empty CLOSE action only dismisses the snackbar; the current screen stays as
                // it is.
                Snackbar.make(findViewById(android.R.id.content), "Please login first", Snackbar.LENGTH_LONG)
                        .setAction("CLOSE", v -> {

                        })
                        .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                        .show();
            }
        } else if (id == R.id.nav_Audition) {
            if (Utility.isLogin(this)) {
                addFragment(new OnlineAuditionActivity());
                Tag="0";
            } else {
                Snackbar.make(findViewById(android.R.id.content), "Please login first", Snackbar.LENGTH_LONG)
                        .setAction("CLOSE", v -> {

                        })
                        .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                        .show();
            }
        } else if (id == R.id.nav_Competition) {
            // Competition and sponsors open without any login check.
            addFragment(new CountryActivity());
            Tag="0";
        } else if (id == R.id.Ticket) {
            if (Utility.isLogin(this)) {
                addFragment(new TicketActivity());
                Tag="0";
            } else {
                Snackbar.make(findViewById(android.R.id.content), "Please login first", Snackbar.LENGTH_LONG)
                        .setAction("CLOSE", v -> {

                        })
                        .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                        .show();
            }
        }  else if (id == R.id.Sponsors) {
            addFragment(new SponsorsActivity());
            Tag="0";
        } else if (id == R.id.nav_profile) {
            if (Utility.isLogin(this)) {
                addFragment(new Profile());
                Tag="0";
            } else {
                Snackbar.make(findViewById(android.R.id.content), "Please login first", Snackbar.LENGTH_LONG)
                        .setAction("CLOSE", v -> {

                        })
                        .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                        .show();
            }
        }
        else if (id == R.id.nav_chat) {
            if (Utility.isLogin(this)){
                dialog.show();
                // Chat logs in with the stored name and email; showLayout opens the chat only once
                // the log-in succeeded, else the progress dialog just closes.
                SampleAppWebApi.login(Utility.getLoginname(this),Utility.getLoginEmail(this),

                        new SampleAppWebApi.DemoWebApiResponseHandler() {
                            @Override
                            public void onApiResponse(boolean success) {

                                if (success) {
                                    showLayout();
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        }
                );
            }else{
                // Unlike the other locked items, chat without a login goes straight to the login
                // screen after the toast.
                Toast.makeText(this, "Please login First...", Toast.LENGTH_LONG).show();
                startActivity(new Intent(Dashboard.this, SocialLoginActivity.class));
            }
        }
        else if (id == R.id.nav_Setting) {
            if (Utility.isLogin(this)) {
                addFragment(new SettingActivity());
                Tag="0";
            } else {
                Snackbar.make(findViewById(android.R.id.content), "Please login first", Snackbar.LENGTH_LONG)
                        .setAction("CLOSE", v -> {

                        })
                        .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                        .show();
            }
        }  else if (id == R.id.LogOut) {
            // Logout ends the chat session and clears both preference stores before opening the
            // login screen; finish removes the dashboard from the stack.
            if (Utility.isLogin(this)){
                SampleAppWebApi.logout();
                Utility.userSharedPreference(this).edit().clear().apply();
                Utility.userQbidSharedPreference(this).edit().clear().apply();
                startActivity(new Intent(Dashboard.this, SocialLoginActivity.class));
                finish();
                // The application context is used because this activity has just been finished.
                TastyToast.makeText(getApplicationContext(), "Signout Successfully", Toast.LENGTH_SHORT, TastyToast.SUCCESS);
            }
            else{
                startActivity(new Intent(Dashboard.this, SocialLoginActivity.class));
                finish();
            }
        }
        // The drawer closes after every pick, including ones refused for lack of login; returning
        // true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 11111 gets extra handling here; other results only reach super.
        if (requestCode == 11111) {
            boolean granted = false;
            for (int i = 0; i < grantResults.length; i++) {
                String permission = permissions[i];
                // granted is overwritten on each pass, so it holds the result for the last
                // permission only: results [denied, granted] give true.
                granted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);

                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        shouldShowRequestPermissionRationale(permission);
                    }
                }
            }
            if (granted) {
                if (Utility.isLogin(this)){
                    dialog.show();
                    SampleAppWebApi.login(Utility.getLoginname(this),Utility.getLoginEmail(this),
                            new SampleAppWebApi.DemoWebApiResponseHandler() {
                                @Override
                                public void onApiResponse(boolean success) {
                                    // Unlike the drawer path, showLayout runs whatever the log-in
                                    // result was, so the chat UI opens even after a failed log-in.
                                    showLayout();
                                }
                            }
                    );
                }else {
                    Toast.makeText(this, "Please login First...", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(Dashboard.this, SocialLoginActivity.class));
                }
            }
            return;
        }
    }

    /**
     * Closes the progress dialog, then copies the toolbar colour and empty-list message from
     * SampleAppConfiguration into the chat UI config. The media picker gets the same toolbar
     * colour before the chat UI is launched.
     */
    void showLayout() {
        dialog.dismiss();
        GalvoliaUI.Config config = GalvoliaUI.getConfig();


        config.contactPlaceHolder = null;

        config.mToolbarColor = SampleAppConfiguration.toolbarColor;
        config.emptyUserListMessage = SampleAppConfiguration.emptyUserListMessage;

        MediaPicker.setToolbarColor(config.mToolbarColor);

        GalvoliaUI.launch(this, 0, false, false);
    }

    private void initView() {

        header = (RelativeLayout) findViewById(R.id.header);
    }

    /**
     * Toggles the start drawer: it closes if any part of it is visible, otherwise it opens.
     */
    public void openDrawer() {
        DrawerLayout layout = this.findViewById(R.id.drawer_layout);
        if (layout.isDrawerVisible(GravityCompat.START)) {
            layout.closeDrawer(GravityCompat.START);
        } else {
            layout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * replace removes whatever is currently in the frame. The transaction is not added to the back
     * stack, so system back goes through onBackPressed and Tag instead of popping fragments.
     */
    public void addFragment(Fragment fragment) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame, fragment);
        ft.commit();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the no-internet dialog along with the activity.
        noInternetDialog.onDestroy();
    }


}
