/*
 * Runs the settings screen: rows open other screens, the notification switch sends the new setting
 * to the server, and the broadcasting row opens its screen only when the stored flag is "1". On
 * creation it refreshes the stored b_casting value from a profile request. The locale helpers keep
 * the chosen language in a separate preferences file, through static fields that onCreateView
 * assigns. A language result with request code 123 reapplies the saved language and replaces this
 * fragment so its text reloads. Every network call shows a progress dialog and dismisses it in
 * both callbacks.
 */
package com.beltavia.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.beltavia.Activity.BroadCastingActivity;
import com.beltavia.Activity.Dashboard;
import com.beltavia.Activity.Help;
import com.beltavia.Activity.LanguageSpashActivity2;
import com.beltavia.Activity.Notification;
import com.beltavia.Activity.PrivecyPolicy;
import com.beltavia.Activity.ResetPassword;
import com.beltavia.Api.Apis;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Extra.Utility;
import com.beltavia.Model.ChangeSettingModel;
import com.beltavia.Model.UserProfileModel;
import com.beltavia.R;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingActivity extends Fragment {

    private LinearLayout broadcasting,notificationlist,help,languagechnage,manageaccount,privecy;
    private ImageView toggle;
    /**
     * These static fields are shared by every instance and assigned only in onCreateView, so
     * saveLocale and loadLocale need a SettingActivity view to have been created first.
     */
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    private static final String Locale_Preference = "Locale Preference";
    private static final String Locale_KeyValue = "Saved Locale";
    private static Locale myLocale;
    Switch switchNotification;

    public static void saveLocale(String lang) {
        editor.putString(Locale_KeyValue, lang);
        // commit() writes synchronously and returns only after the value has been saved, unlike
        // the apply() calls used elsewhere.
        editor.commit();
    }
    @Override
    @SuppressLint("CommitPrefEdits")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_setting,container,false);
        // Locale settings live in their own private preferences file, separate from the user
        // preferences that Utility returns.
        sharedPreferences = getActivity().getSharedPreferences(Locale_Preference, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        ImageView toggle = (ImageView)view.findViewById(R.id.toggle);
        toggle.setOnClickListener(v -> {
          ((Dashboard) getActivity()).openDrawer();
        });
        broadcasting=(LinearLayout)view.findViewById(R.id.broadcasting);
        notificationlist=(LinearLayout)view.findViewById(R.id.notificationlist);
        notificationlist.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(),Notification.class));
        });
        help=(LinearLayout)view.findViewById(R.id.help);
        help.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(),Help.class));
        });

        manageaccount=(LinearLayout)view.findViewById(R.id.manageaccount);
        manageaccount.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(),ResetPassword.class));
        });
        privecy=(LinearLayout)view.findViewById(R.id.privecy);
        privecy.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(),PrivecyPolicy.class));
        });



        // Refreshes the stored b_casting value from the server each time the screen is created.
        getProfileProcess();


        broadcasting.setOnClickListener(v -> {
             // Only the exact string "1" opens the broadcasting screen; any other value shows the
             // permission alert instead.
             if(Utility.getBroadcast(getActivity()).equals("1"))
             {
                 startActivity(new Intent(getActivity(), BroadCastingActivity.class));
             }
             else
             {
                 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                 builder.setCancelable(true);
                 builder.setIcon(R.drawable.alert);
                 builder.setTitle("Alert");
                 builder.setMessage("You don't have permission to broadcast video");
                 // The OK handler is empty because a positive button closes the dialog on its own.
                 builder.setPositiveButton("OK", (dialog, id) -> {
                 });

                 builder.show();
             }
        });

        languagechnage=(LinearLayout)view.findViewById(R.id.languagechnage);

        switchNotification=(Switch)view.findViewById(R.id.switchNotification);
        // The switch shows the stored notification state and is set before its listener is
        // attached below, so this initial setChecked sends no request.
        if(Utility.getNotification(getActivity()).equals("on"))
        {
            switchNotification.setChecked(true);
        }
        else
        {
            switchNotification.setChecked(false);
        }
        switchNotification.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Each user toggle sends one request carrying "on" or "off".
            if(isChecked)
            {
                ChangeSetting("on");
            }
            else
            {
                ChangeSetting("off");
            }
        });

        languagechnage.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(),LanguageSpashActivity2.class));
            // The host activity is finished after the language screen starts, so the user cannot
            // go back to it.
            getActivity().finish();
        });
        return view;
    }
    private void getProfileProcess() {
        final Dialog dialog = CustomDialog.showProgressDialog(getActivity());
        dialog.show();
        Apis.getAPIService().getProfile(Utility.getLoginId(getActivity())).enqueue(new Callback<UserProfileModel>() {
            @Override
            public void onResponse(Call<UserProfileModel> call, Response<UserProfileModel> response) {
                dialog.dismiss();
                // Skips the update once the fragment is detached, because preferences are read
                // through the activity.
                if (getActivity() == null) return;
                UserProfileModel model = response.body();
                if (model != null) {
                    updateProfile(model);
                }
            }
            @Override
            public void onFailure(Call<UserProfileModel> call, Throwable t) {
                dialog.dismiss();
                Log.d("response","gh" + t.getMessage());
            }
        });
    }
    private void updateProfile(UserProfileModel model) {


        SharedPreferences sp = Utility.userSharedPreference(getActivity());
        SharedPreferences.Editor editor = sp.edit();

        // As in the profile screen, the value is stored in its String.valueOf form, so a null
        // becomes the text "null".
        String b_casting = !String.valueOf(model.getData().getProfile().getB_casting()).isEmpty() ? String.valueOf(model.getData().getProfile().getB_casting()) : "";


        editor.putString("b_casting",b_casting);

        editor.apply();

    }

    public void changeLocale(String lang) {
        // An empty code is ignored; otherwise the language is saved, made the JVM default and
        // applied to this activity's resources.
        if (lang.equalsIgnoreCase(""))
            return;
        myLocale = new Locale(lang);
        saveLocale(lang);
        Locale.setDefault(myLocale);
        // A new Configuration is built with only its locale set, so only the locale is meant to
        // change in the resources.
        Configuration config = new Configuration();
        config.locale = myLocale;
        getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());
    }
    public void loadLocale() {
        // The saved language defaults to "en" when none has been stored.
        String language = sharedPreferences.getString(Locale_KeyValue, "en");
        changeLocale(language);
    }


    /**
     * On status "200" the whole stored user record is replaced with the server's copy, and isLogin
     * is set to true. Other statuses only show the server's message, and a missing body or a
     * failed call shows a generic message.
     */
    public void ChangeSetting(String status) {
        final Dialog dialog = CustomDialog.showProgressDialog(getActivity());
        dialog.show();
        Apis.getAPIService().ChangeSetting(Utility.getLoginId(getActivity()), status).enqueue(new Callback<ChangeSettingModel>() {
            @Override
            public void onResponse(Call<ChangeSettingModel> call, Response<ChangeSettingModel> response) {
                dialog.dismiss();
                if (getActivity() == null) return;
                ChangeSettingModel model = response.body();
                if (model != null) {
                    if (model.getStatus().equals("200")) {
                        // The whole record from the response is copied into the user preferences,
                        // so the stored notification value, which onCreateView reads, follows what
                        // the server returned.
                        ChangeSettingModel.Data usersData = model.getData();
                        SharedPreferences sp = Utility.userSharedPreference(getActivity());
                        SharedPreferences.Editor editor = sp.edit();
                        // The ternary yields the String.valueOf text in both branches, because an
                        // empty text is swapped for an equal empty string; a null field is
                        // therefore stored as "null".
                        String id = !String.valueOf(usersData.getId()).isEmpty() ? String.valueOf(usersData.getId()) : "";
                        String name = !String.valueOf(usersData.getName()).isEmpty() ? String.valueOf(usersData.getName()) : "";
                        String email = !String.valueOf(usersData.getEmail()).isEmpty() ? String.valueOf(usersData.getEmail()) : "";
                        String age = !String.valueOf(usersData.getAge()).isEmpty() ? String.valueOf(usersData.getAge()) : "";
                        String slug = !String.valueOf(usersData.getSlug()).isEmpty() ? String.valueOf(usersData.getSlug()) : "";
                        String social_image = !String.valueOf(usersData.getSocial_image()).isEmpty() ? String.valueOf(usersData.getSocial_image()) : "";
                        String picture = !String.valueOf(usersData.getPicture()).isEmpty() ? String.valueOf(usersData.getPicture()) : "";
                        String social_type = !String.valueOf(usersData.getSocial_type()).isEmpty() ? String.valueOf(usersData.getSocial_type()) : "";
                        String location = !String.valueOf(usersData.getLocation()).isEmpty() ? String.valueOf(usersData.getLocation()) : "";
                        // This local status is the user record's status from the response and
                        // hides the method's "on"/"off" parameter inside this block.
                        String status = !String.valueOf(usersData.getStatus()).isEmpty() ? String.valueOf(usersData.getStatus()) : "";
                        String notification = !String.valueOf(usersData.getNotification()).isEmpty() ? String.valueOf(usersData.getNotification()) : "";
                        String b_casting = !String.valueOf(usersData.getB_casting()).isEmpty() ? String.valueOf(usersData.getB_casting()) : "";
                        String qb_id = !String.valueOf(usersData.getQb_id()).isEmpty() ? String.valueOf(usersData.getQb_id()) : "";
                        String token = !String.valueOf(usersData.getToken()).isEmpty() ? String.valueOf(usersData.getToken()) : "";
                        String remember_token = !String.valueOf(usersData.getRemember_token()).isEmpty() ? String.valueOf(usersData.getRemember_token()) : "";


                        editor.putString("id", id);
                        editor.putString("name", name);
                        editor.putString("email", email);
                        editor.putString("age", age);
                        editor.putString("slug", slug);
                        editor.putString("location", location);
                        editor.putString("social_image", social_image);
                        editor.putString("picture", picture);
                        editor.putString("social_type",social_type);
                        editor.putString("notification",notification);
                        editor.putString("b_casting",b_casting);
                        editor.putString("status", status);
                        editor.putString("token",token);
                        editor.putString("qb_id", qb_id);
                        editor.putString("remember_token", remember_token);
                        editor.putBoolean("isLogin", true);
                        editor.apply();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(true);
                        builder.setIcon(R.mipmap.ic_launcher);
                        builder.setTitle("Sucess");
                        builder.setMessage(model.getMessage());
                        // The lambda parameter is named id1 because id is already a local variable
                        // in this scope and a lambda parameter may not reuse that name.
                        builder.setPositiveButton("OK", (dialog, id1) -> {
                        });

                        builder.show();

                        // On success the server message appears twice, in the alert and in a
                        // toast.
                        Toast.makeText(getActivity(), "" + model.getMessage(), Toast.LENGTH_LONG).show();
                    }
                   else {
                        Toast.makeText(getActivity(), "" + model.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "something went wrong", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<ChangeSettingModel> call, Throwable t) {
                dialog.dismiss();
                Log.d("response", "gh" + t.getMessage());
                // The dialog is dismissed before the attachment check, so it closes even when the
                // fragment has gone.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "something went wrong", Toast.LENGTH_LONG).show();
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       // Runs only for request code 123 with RESULT_OK; it reads the saved language, defaulting to
       // "en", and applies it through changeLocale.
       if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {

                String language = sharedPreferences.getString(Locale_KeyValue, "en");
               changeLocale(language);
               // These lines save and apply the same locale again, including a second
               // updateConfiguration call on the activity's resources.
               myLocale = new Locale(language);
               saveLocale(language);

                    Locale.setDefault(myLocale);
                    Configuration config = new Configuration();
                    config.locale = myLocale;
                    getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());
                    // Swapping in a new SettingActivity inside R.id.frame inflates the screen
                    // again, so its strings load under the updated locale.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.frame, new SettingActivity());
                    ft.commit();
            }
        }
    }
}
