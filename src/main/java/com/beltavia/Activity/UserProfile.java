/*
 * Shows another user's profile screen. The screen reads the profile id and user id from the
 * launching Intent, starts a network fetch of that profile, and binds the views while the fetch is
 * pending. When the response arrives, updateProfile fills the header texts and avatar and stores
 * name and image for the QR screen. The pager below the header holds the user's videos, and the
 * two buttons switch its visible page and mark the selected one.
 */
package com.beltavia.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltavia.Api.Apis;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Fragment.ChatFragment;
import com.beltavia.Fragment.VideoFragment;
import com.beltavia.Model.UserProfileModel;
import com.beltavia.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfile extends AppCompatActivity {


    private LinearLayout liVideoList;
    private ImageView imProfileImage, ivqrcode;
    private RelativeLayout liContents;
    private List<UserProfileModel.Video> listVideo;
    private CollapsingToolbarLayout toolbar_layout;
    private AppBarLayout app_bar;
    private ImageView back,imFindFriends;
    private TextView tvusername,tvlocation,tvtotalfollowers,tvtotalfollowing,tvtoallike;
    String image="";
    private ViewPager viewPager;
    String name="";
    Button btnvideo,btnchat;
    /**
     * Profile key read from the Intent extra "id"; it is forwarded to the API call, the video page
     * and the QR screen.
     */
    String id;
    String userid;
    String email;
    /**
     * Filled only by updateProfile, so it stays null until a profile response has been applied.
     */
    String qbid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        id=getIntent().getStringExtra("id");
        userid=getIntent().getStringExtra("user_id");
        // The fetch starts before initView, but its callback runs later. By then the text views
        // and image view it writes to have been looked up.
        getProfileProcess(id,userid);
        initView();
        // This local shadows the viewPager field, which initView sets from the same id, so both
        // refer to the same view.
        ViewPager viewPager= findViewById(R.id.viewPager);
        btnvideo= findViewById(R.id.btnvideo);
        btnchat= findViewById(R.id.btnchat);
        btnvideo.setOnClickListener(view -> {

            btnvideo.setBackground(getResources().getDrawable(R.drawable.layout_bg));
            btnchat.setBackground(null);
            viewPager.setCurrentItem(0);
        });
        // Only the highlight changes here. With one page in the adapter there is no page 1 to move
        // to.
        btnchat.setOnClickListener(view -> {

            btnchat.setBackground(getResources().getDrawable(R.drawable.layout_bg));
            btnvideo.setBackground(null);

        });
        // A count of 1 gives the pager just position 0, so only the VideoFragment page is ever
        // built.
        viewPager.setAdapter(new Pager(getSupportFragmentManager(),1));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the button highlight in step when the page changes by swiping rather than
                // by a button tap.
                if (position==0)
                {
                    btnvideo.setBackground(getResources().getDrawable(R.drawable.layout_bg));

                    btnchat.setBackground(null);

                }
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

    }

    public void back(View view)
    {
        onBackPressed();
    }

    private void initView() {
        ivqrcode=findViewById(R.id.ivqrcode);

        // The extras are read when the icon is tapped, so image and name are still empty strings
        // if the profile has not loaded yet.
        ivqrcode.setOnClickListener(view -> startActivity(new Intent(this, QRCodeActivity.class).putExtra("user_image",image).putExtra("user_name",name).putExtra("user_id",id).putExtra("user_user_id",userid)));

        imProfileImage = findViewById(R.id.imProfileImage);
        liContents = findViewById(R.id.liContents);
        liVideoList = findViewById(R.id.liVideoList);
        toolbar_layout = findViewById(R.id.toolbar_layout);
        app_bar = findViewById(R.id.app_bar);
        viewPager=findViewById(R.id.viewPager);
        back=findViewById(R.id.back);
        tvusername=findViewById(R.id.tvusername);
        tvlocation=findViewById(R.id.tvlocation);
        tvtotalfollowers=findViewById(R.id.tvtotalfollowers);
        tvtotalfollowing=findViewById(R.id.tvtotalfollowing);
        tvtoallike=findViewById(R.id.tvtoallike);

    }


    /**
     * Builds pages on demand from position. Arguments are read from the activity's id and userid
     * at creation time.
     */
    private class Pager extends FragmentStatePagerAdapter {

        int tabCount;

        public Pager(FragmentManager fm,int tabCount) {
            super(fm);
            this.tabCount=tabCount;

        }

        @Override
        public Fragment getItem(int position) {
            // Returning the current tabs
            switch (position) {
                // The video page gets both keys as arguments under "id" and "userid".
                case 0:
                    VideoFragment tab1 = new VideoFragment();
                    Bundle bundle= new Bundle();
                    bundle.putString("id",id);
                    bundle.putString("userid",userid);
                    tab1.setArguments(bundle);
                    return tab1;
                case 1:
                    return new ChatFragment();
                // Any position other than 0 or 1 falls back to the same video page as position 0.
                default:
                    VideoFragment tab3 = new VideoFragment();
                    Bundle bundle1= new Bundle();
                    bundle1.putString("id",id);
                    bundle1.putString("userid",userid);
                    tab3.setArguments(bundle1);
                    return tab3;
            }
        }

        @Override
        public int getCount() {
            // The adapter exposes only tabCount pages, whatever cases getItem could return.
            return tabCount;
        }
    }

    private void getProfileProcess(String id,String user_id) {
        // The progress dialog is dismissed on all three outcomes: a parsed body, an empty body, or
        // a failed call.
        Dialog dialog = CustomDialog.showProgressDialog(this);
        dialog.show();
        Call<UserProfileModel> call = Apis.getAPIService().getUserProfile(id, user_id);

        call.enqueue(new Callback<UserProfileModel>() {
            @Override
            public void onResponse(@NonNull Call<UserProfileModel> call, @NonNull Response<UserProfileModel> response) {
                UserProfileModel profile = response.body();
                // A missing body, for example on an error status, is only logged with the response
                // code, and the screen keeps its layout defaults.
                if (profile != null) {
                    updateProfile(profile);
                    dialog.dismiss(); // dismiss dialog
                } else {
                    Log.d("response", "gh" + response.code());
                    dialog.dismiss(); // dismiss dialog
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserProfileModel> call, @NonNull Throwable t) {
                dialog.dismiss();
                Log.d("response", "gh" +  t.getMessage());
            }
        });
    }

    private void updateProfile(UserProfileModel user) {
        // Each field has its own try block. A null data or profile then skips only that field, and
        // the other fields can still fill in.
        try {
            // name is kept in a field because the QR screen needs it later. Because it is wrapped
            // with String.valueOf, a null object from the getter becomes the text "null".
            name  = String.valueOf(user.getData().getProfile().getName());

            tvusername.setText(String.valueOf(user.getData().getProfile().getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            tvtotalfollowing.setText(String.valueOf(user.getData().getFollowing()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            tvtotalfollowers.setText(String.valueOf(user.getData().getFollowers()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            tvtoallike.setText(String.valueOf(user.getData().getTotal_hearts()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            tvlocation.setText(String.valueOf(user.getData().getProfile().getLocation()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            qbid=String.valueOf(user.getData().getProfile().getQb_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            email=String.valueOf(user.getData().getProfile().getEmail());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The avatar code below has no try around its getters, so this guard stops it when data or
        // profile is missing.
        if (user.getData() == null || user.getData().getProfile() == null) {
            return;
        }
        String imageUrl="";
        // An uploaded picture wins and is prefixed with Apis.IMAGE_URL. A social image is used as
        // a full URL. If there is neither, imageUrl stays empty.
        if (user.getData().getProfile().getPicture() != null && !user.getData().getProfile().getPicture().isEmpty()) {
            imageUrl = Apis.IMAGE_URL + user.getData().getProfile().getPicture();
        } else if (user.getData().getProfile().getSocial_image() != null && !user.getData().getProfile().getSocial_image().isEmpty()) {
            imageUrl = user.getData().getProfile().getSocial_image();
        }

        try {
            // image is assigned before the load starts, so the QR screen gets the URL even if the
            // Picasso call throws. If the image fails to load, the avatar drawable is shown
            // instead.
            image = imageUrl;
            Picasso.get()
                    .load(imageUrl)
                    .error(R.drawable.avatar)
                    .into(imProfileImage);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Keeps the profile's video list in the listVideo field.
        listVideo = user.getData().getVideo();

    }
}
