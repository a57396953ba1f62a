/*
 * Shows the logged-in user's profile screen: it wires the header buttons, a two-page video pager
 * and navigation to the followers, following, QR-code and edit screens, then fills the header from
 * a profile request. onCreateView starts the request, sets up the pager and finally binds the
 * header views in initView. The Retrofit callback fills those views later, after onCreateView has
 * returned. updateProfile stores the shown profile in the fields model, image, name, id and uid,
 * which the QR and edit click handlers then read, so before the response arrives they hold empty
 * strings or null.
 */
package com.beltavia.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beltavia.Activity.Dashboard;
import com.beltavia.Activity.EditProfileActivity;
import com.beltavia.Activity.FollowingList;
import com.beltavia.Activity.QRCodeActivity;
import com.beltavia.Api.Apis;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Extra.Utility;
import com.beltavia.Model.UserProfileModel;
import com.beltavia.R;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Profile extends Fragment {

    private ImageView imProfileImage,useredit;
    private TextView tvname;
    private RelativeLayout liContents;
    private TextView tvfollowers,tvfollowing,tvlike,tvlocation;
    private LinearLayout liVideoList ;
    private LinearLayout followrs,following;
    private CollapsingToolbarLayout toolbar_layout;
    private AppBarLayout app_bar;

    private ImageView toggle;
    private ViewPager viewPager;
    Button btnvideo,btnchat;
    /**
     * Holds the profile object from the last response; it stays null until updateProfile runs, and
     * the edit button serializes whatever it holds at click time.
     */
    private UserProfileModel.Profile model;
    ImageView qrcode;
    /**
     * The fields image, name, id and uid are filled by updateProfile and passed as extras by the
     * QR-code click; a tap before the response arrives sends the empty defaults.
     */
    String image="";
    String name="";
    String id="";
    String uid="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.activity_profile,container,false);
        ImageView toggle = (ImageView)view.findViewById(R.id.toggle);
        toggle.setOnClickListener(v -> {
            ((Dashboard) getActivity()).openDrawer();
        });
                // The request is sent before initView binds the header views, but the callback
                // cannot run until onCreateView has returned, so tvname and the others are set by
                // then.
                getProfileProcess(Utility.getLoginId(getActivity()));

                 viewPager = (ViewPager) view.findViewById(R.id.viewPager);
                btnvideo = (Button)view.findViewById(R.id.btnvideo);
                btnchat = (Button)view.findViewById(R.id.btnchat);
                followrs = (LinearLayout)view.findViewById(R.id.followrs);
                followrs.setOnClickListener(v -> {
                    // The followers and following rows open the same activity and differ only in
                    // the "tag" extra, "1" here and "2" below.
                    startActivity(new Intent(getActivity(), FollowingList.class).putExtra("tag","1"));
                });
                following = (LinearLayout)view.findViewById(R.id.following);
                following.setOnClickListener(v -> {
                    startActivity(new Intent(getActivity(), FollowingList.class).putExtra("tag","2"));
                });
        qrcode=(ImageView)view.findViewById(R.id.qrcode);
        qrcode.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), QRCodeActivity.class).putExtra("user_image",image).putExtra("user_name",name).putExtra("user_id",id).putExtra("user_user_id",uid));
        });
                // The two buttons act as a tab strip: a click moves the highlight background and
                // selects page 0 or 1, and onPageSelected below repeats the highlight change so
                // that swipes also keep it in sync.
                btnvideo.setOnClickListener(v -> {
                    btnvideo.setBackground(getResources().getDrawable(R.drawable.layout_bg));
                    btnchat.setBackground(null);
                    viewPager.setCurrentItem(0);
                });
                btnchat.setOnClickListener(v -> {
                     btnchat.setBackground(getResources().getDrawable(R.drawable.layout_bg));
                    btnvideo.setBackground(null);
                    viewPager.setCurrentItem(1);
                });
                // The child fragment manager is used because the pages are fragments nested in
                // this one; the count of 2 matches the two button indices.
                viewPager.setAdapter(new Pager(getChildFragmentManager(), 2));
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {

                        // Page 0 highlights the video button; any other position, which here can
                        // only be 1, highlights the chat button.
                        if(position==0)
                        {
                            btnvideo.setBackground(getResources().getDrawable(R.drawable.layout_bg));
                        btnchat.setBackground(null);}
                        else
                        {
                            btnchat.setBackground(getResources().getDrawable(R.drawable.layout_bg));
                        btnvideo.setBackground(null);
                        }
                    }
                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

        initView(view);
        return view;
    }

    /**
     * Supplies the pages; FragmentStatePagerAdapter calls getItem only when it needs a new
     * fragment and may destroy off-screen ones, keeping just their saved state.
     */
    private class Pager extends FragmentStatePagerAdapter {
        int tabCount;

        public Pager(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;

        }

        @Override
        public Fragment getItem(int position) {

            // Both tabs currently show the logged-in user's videos.
            switch (position) {
                case 0:
                    Fragment fragment = new VideoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", Utility.getLoginId(getActivity()));
                    // "id" carries the login id and "userid" is left empty for both pages.
                    bundle.putString("userid", "");
                    fragment.setArguments(bundle);
                    return fragment;
                default:
                    Fragment fragmentr = new VideoFragment();
                    Bundle bndle = new Bundle();
                    bndle.putString("id", Utility.getLoginId(getActivity()));
                    bndle.putString("userid", "");
                    fragmentr.setArguments(bndle);
                    return fragmentr;
            }

        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }
    private void initView(View view) {
        // Assigns the toggle field; the click listener was set on a separate local variable in
        // onCreateView.
        toggle =(ImageView) view.findViewById(R.id.toggle);
        imProfileImage = (ImageView)view.findViewById(R.id.imProfileImage);
        tvname = (TextView)view.findViewById(R.id.tvname);
        liContents = (RelativeLayout)view.findViewById(R.id.liContents);
        tvfollowers = (TextView)view.findViewById(R.id.tvfollowers);
        tvfollowing = (TextView)view.findViewById(R.id.tvfollowing);
        tvlike = (TextView)view.findViewById(R.id.tvlike);
        liVideoList = (LinearLayout)view.findViewById(R.id.liVideoList);
        toolbar_layout = (CollapsingToolbarLayout)view.findViewById(R.id.toolbar_layout);
        app_bar = (AppBarLayout)view.findViewById(R.id.app_bar);
         viewPager = (ViewPager) view.findViewById(R.id.viewPager);
         tvlocation = (TextView)view.findViewById(R.id.tvlocation);
        useredit = (ImageView)view.findViewById(R.id. useredit);
        useredit.setOnClickListener(v -> {
            Gson gson = new Gson();
            // The TypeToken supplies the type Gson serializes with; for this non-generic nested
            // class it is simply that class.
            Type type = new TypeToken<UserProfileModel.Profile>() {
            }.getType();
            String profileJson = gson.toJson(model, type);
            // The profile travels to the edit screen as a JSON string in the "profile" extra, or
            // as the text "null" if no response has arrived yet.
            startActivity(new Intent(getActivity(), EditProfileActivity.class).putExtra("profile",profileJson));
        });
    }
    private void getProfileProcess(String userId) {
        // The progress dialog is shown before the call is enqueued and dismissed in both
        // callbacks, so it closes on success and on failure.
        final Dialog dialog = CustomDialog.showProgressDialog(getActivity());
        dialog.show();
        Apis.getAPIService().getProfile(userId).enqueue(new Callback<UserProfileModel>() {
            @Override
            public void onResponse(Call<UserProfileModel> call, Response<UserProfileModel> response) {
                dialog.dismiss();
                // Returns when the fragment is no longer attached, because updateProfile needs the
                // activity for preferences and image loading.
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
        // Each value is set in its own try/catch, so an exception while reading one field still
        // lets the other text views be filled.
        try {
            id = String.valueOf(model.getData().getProfile().getId());
            uid = Utility.getLoginId(getActivity());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
         this.model=model.getData().getProfile();
        try {
            name= String.valueOf(model.getData().getProfile().getName());
            tvname.setText(String.valueOf(model.getData().getProfile().getName()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            tvfollowing.setText(String.valueOf(model.getData().getFollowing()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            tvfollowers.setText(String.valueOf(model.getData().getFollowers()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            tvlike.setText(String.valueOf(model.getData().getTotal_hearts()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            tvlocation.setText(String.valueOf(model.getData().getProfile().getLocation()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Chooses the avatar URL: an uploaded picture is appended to Apis.IMAGE_URL, for example
        // "a.jpg" becomes IMAGE_URL + "a.jpg"; without one, the social image is used as a complete
        // URL; with neither, the string stays empty.
        String image= "";
        if (model.getData().getProfile().getPicture()!= null && !model.getData().getProfile().getPicture().isEmpty()) {
            image = Apis.IMAGE_URL + model.getData().getProfile().getPicture();
        }
        else
        {
            if (model.getData().getProfile().getSocial_image()!= null && !model.getData().getProfile().getSocial_image().isEmpty()) {
                image = model.getData().getProfile().getSocial_image();
            }
        }
        try {
            // The local variable image shadows the field of the same name, so this line copies the
            // chosen URL into the field read by the QR-code click.
            this.image=image;
            // Picasso rejects an empty path by throwing, so when neither picture is set the catch
            // absorbs the exception and no image is requested.
            Picasso.get().load(image).error(R.drawable.avatar).into(imProfileImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences sp = Utility.userSharedPreference(getActivity());
        // Only b_casting is written here, to the user preferences; apply() saves it to disk in the
        // background.
        SharedPreferences.Editor editor = sp.edit();

        // String.valueOf turns a null getter result into the text "null", which is not empty, so
        // that text passes through the check unchanged.
        String b_casting = !String.valueOf(model.getData().getProfile().getB_casting()).isEmpty() ? String.valueOf(model.getData().getProfile().getB_casting()) : "";


        editor.putString("b_casting",b_casting);

        editor.apply();

    }
}
