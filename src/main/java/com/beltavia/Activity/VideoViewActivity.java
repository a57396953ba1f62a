/*
 * Shows one video's detail screen. The user id and video id from the launching intent go to a
 * Retrofit detail call, which hands the returned video address to an MKPlayer and fills the like
 * count, comment count, slug and avatar. A handler loop re-labels the Wi-Fi link speed every 10
 * seconds from creation until onDestroy. The like, follow, profile and comment handlers check
 * Utility.isLogin and otherwise open a login screen. The comment sheet and its nested adapter
 * share the commentList field, so a new list assigned after posting shows once
 * notifyDataSetChanged runs. Pausing, stopping or destroying stops both players.
 */
package com.beltavia.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.beltavia.Api.Apis;
import com.beltavia.Extra.CircleImageView;
import com.beltavia.Extra.Connectivity;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Extra.Utility;
import com.beltavia.Extra.Utils;
import com.beltavia.Login.LoginActivity;
import com.beltavia.Login.SocialLoginActivity;
import com.beltavia.Model.AddCommentModel;
import com.beltavia.Model.DetailVideoModel;
import com.beltavia.Model.LikeVideoModel;
import com.beltavia.Model.UserFollowModel;
import com.beltavia.R;
import com.khizar1556.mkvideoplayer.MKPlayer;
import com.sdsmdg.tastytoast.TastyToast;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * commentList, url, userid and videoid are shared between the detail callback, the click handlers
 * and the adapter, so these fields carry state across the asynchronous calls.
 */
public class VideoViewActivity extends AppCompatActivity {

    private JZVideoPlayerStandard videoViewPlayer;
    /**
     * dataspedd is looked up again with findViewById each time a speed label is written, so its
     * value before the first label is null.
     */
    private TextView tvtotallike,tvtotalcomment,tvsername,dataspedd;
    /**
     * Created during field initialisation with the no-argument constructor, so it binds to the
     * looper of the thread that builds the activity, which is the main thread; the speed runnable
     * therefore touches views on the UI thread.
     */
    private Handler handler = new Handler();
    private CircleImageView ivuserimage;
    private static final int RECOVERY_REQUEST = 1;
    private RelativeLayout header;
    private LinearLayout liShareVideo, liFollow, useraccount, like, liCommentView;
    /**
     * Both come from intent extras and are passed unchanged to every API call that needs them; a
     * missing extra leaves the field null.
     */
    String videoid, userid;
    /**
     * Starts empty, so sharing before the detail response arrives sends the text with nothing
     * after "Video url : ".
     */
    private String url = "";
    Boolean isvideoplaying = false;
    MKPlayer mkplayer;

    /**
     * Null until the first successful detail response assigns it; commentView returns early while
     * it is null, and the adapter reads it by position.
     */
    List<DetailVideoModel.Comment> commentList;
    /**
     * Hidden while the comment sheet is open; only the two slide-down animation listeners in
     * commentView make it visible again.
     */
    LinearLayout relBottom;
    ImageView inLike;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, because every findViewById there depends
        // on it.
        setContentView(R.layout.activity_video_view);
        //Remove notification bar
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The extras are read before initViews and getVideoProcess because the click listeners and
        // the detail request both use userid and videoid.
        userid = getIntent().getStringExtra("userid");
        videoid = getIntent().getStringExtra("videoid");
        initViews();

        // The player exists before getVideoProcess is called, so the detail callback always has an
        // instance to call play on.
        mkplayer = new MKPlayer(this);
        getVideoProcess();


        // Same labelling as updateConnectionSpeed. With a fast connection, the Wi-Fi link speed in
        // Mbps is bucketed: 49 gives "Slow", 65 gives "Good", and 70 or more gives "Fast". Any
        // value below 50, including a negative one, counts as Slow.
        if(Connectivity.isConnectedFast(this)) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo ();
            if(info!=null) {
                // Boxed to Integer, but each comparison below unboxes it, so the buckets behave as
                // plain int tests.
                Integer speed = info.getLinkSpeed();
                Log.d("wifispeed_____", speed + "");
                if (speed < 50) {
                    dataspedd = (TextView) findViewById(R.id.dataspedd);
                    dataspedd.setText("Slow");

                } else if (speed >= 50 && speed < 70) {
                    dataspedd = (TextView) findViewById(R.id.dataspedd);
                    dataspedd.setText("Good");
                } else {
                    dataspedd = (TextView) findViewById(R.id.dataspedd);
                    dataspedd.setText("Fast");
                }
            }
            }else{
            // When the connection is not fast, the label is set to Slow without reading the link
            // speed, and a toast repeats the word.
            dataspedd = (TextView)findViewById(R.id.dataspedd) ;
            dataspedd.setText("Slow");
            TastyToast.makeText(getApplicationContext(), "Slow", TastyToast.LENGTH_SHORT,TastyToast.SUCCESS);
        }
        // The first refresh runs 10 seconds after creation, and the runnable then reschedules
        // itself until onDestroy removes it.
        handler.postDelayed(runnable,10000);
    }

    // Refreshes the connection speed label every 10 seconds
    private Runnable runnable = new Runnable() {
        // Reposting after the update keeps a single pending callback chain, which the one
        // removeCallbacks call in onDestroy is enough to cancel.
        public void run() {
            updateConnectionSpeed();
            handler.postDelayed(runnable, 10000);
        }
    };

    /**
     * Runs every 10 seconds. While the connection is not fast, it shows the "Slow" toast again on
     * each run, not just once.
     */
    private void updateConnectionSpeed(){
        if(Connectivity.isConnectedFast(this)) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo ();
            // When getConnectionInfo returns null, no branch runs and the label keeps its previous
            // text.
            if(info!=null) {
                Integer speed = info.getLinkSpeed();
                Log.d("wifispeed_____", speed + "");
                if (speed < 50) {
                    dataspedd = (TextView) findViewById(R.id.dataspedd);
                    dataspedd.setText("Slow");

                } else if (speed >= 50 && speed < 70) {
                    dataspedd = (TextView) findViewById(R.id.dataspedd);
                    dataspedd.setText("Good");
                } else {
                    dataspedd = (TextView) findViewById(R.id.dataspedd);
                    dataspedd.setText("Fast");
                }
            }
        }else{
            dataspedd = (TextView)findViewById(R.id.dataspedd) ;
            dataspedd.setText("Slow");
            TastyToast.makeText(getApplicationContext(), "Slow", TastyToast.LENGTH_SHORT,TastyToast.SUCCESS);
        }
    }

    /**
     * Binds the views and attaches every click listener. It must run after setContentView, and
     * before any callback that writes into tvtotallike, tvtotalcomment, tvsername or ivuserimage.
     */
    private void initViews() {
        videoViewPlayer = (JZVideoPlayerStandard) findViewById(R.id.videoViewPlayer);
        // Simulates taps on the player's start control and then its replay text as soon as the
        // view is bound.
        videoViewPlayer.startButton.performClick();
        videoViewPlayer.replayTextView.performClick();
        // Hides the back button, battery level and bottom progress bar, but leaves the main
        // progress bar visible.
        videoViewPlayer.backButton.setVisibility(View.GONE);


        videoViewPlayer.batteryLevel.setVisibility(View.GONE);
        videoViewPlayer.progressBar.setVisibility(View.VISIBLE);
        videoViewPlayer.bottomProgressBar.setVisibility(View.GONE);

        relBottom = (LinearLayout) findViewById(R.id.relBottom);

        inLike = (ImageView)findViewById(R.id.ivlike);

        liShareVideo = (LinearLayout) findViewById(R.id.liShareVideo);
        // Builds a text/plain share. The first putExtra sets the app line, and the second reads
        // that text back and replaces it with the same text plus the current url; with url
        // "v.mp4", the text ends with "\nVideo url : v.mp4".
        liShareVideo.setOnClickListener(view -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hello, Download This App @ https://play.google.com/store/apps/details?id=" + getPackageName());
            sendIntent.putExtra(Intent.EXTRA_TEXT, sendIntent.getStringExtra(Intent.EXTRA_TEXT) + "\nVideo url : " + url);
            // Wrapping the intent in a chooser makes the system ask for a target app on every
            // share.
            startActivity(Intent.createChooser(sendIntent, "Send your video"));
        });


        liCommentView = (LinearLayout) findViewById(R.id.liCommentView);
        // Opening comments requires login. Unlike the other buttons here, a logged-out user is
        // sent to LoginActivity rather than SocialLoginActivity.
        liCommentView.setOnClickListener(view -> {
            if (Utility.isLogin(VideoViewActivity.this)) {
                commentView(VideoViewActivity.this);
            } else {
                TastyToast.makeText(VideoViewActivity.this, "Please login First...", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                Intent intent = new Intent(VideoViewActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        liFollow = (LinearLayout) findViewById(R.id.liFollow);
        useraccount = (LinearLayout) findViewById(R.id.useraccount);
        header = (RelativeLayout) findViewById(R.id.header);
        tvtotallike = (TextView) findViewById(R.id.tvtotallike);
        like = (LinearLayout) findViewById(R.id.like);

        // A like shows a blocking progress dialog, then calls likeVideo with the video id and the
        // logged-in id. The dialog is dismissed in both the response and the failure callbacks.
        like.setOnClickListener(v -> {
            if (Utility.isLogin(VideoViewActivity.this)) {

                Dialog dialog = CustomDialog.showProgressDialog(VideoViewActivity.this);
                dialog.show();
                Apis.getAPIService().likeVideo(videoid, Utility.getLoginId(VideoViewActivity.this)).enqueue(new Callback<LikeVideoModel>() {
                    @Override
                    public void onResponse(Call<LikeVideoModel> call, Response<LikeVideoModel> response) {


                        dialog.dismiss();
                        LikeVideoModel likeModel = response.body();
                        // Success is judged by the body's status string equal to "200", not by the
                        // HTTP code. On success the heart icon switches to like_1, and the like
                        // count label is left unchanged.
                        if (likeModel != null && likeModel.getStatus().equals("200")) {

                            inLike.setImageResource(R.drawable.like_1);
                            TastyToast.makeText(getApplicationContext(), "Vote Successfully", TastyToast.LENGTH_SHORT,TastyToast.SUCCESS);

                        } else {
                            // With a null body, likeModel.getMessage() throws, the catch swallows
                            // it, and no toast appears.
                            try{
                                // For any other status, the server's message is shown as a warning
                                // toast.
                                TastyToast.makeText(getApplicationContext(), "" + likeModel.getMessage(), TastyToast.LENGTH_SHORT,TastyToast.WARNING);
                            }catch (Exception e){

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<LikeVideoModel> call, Throwable t) {
                        // A network failure only dismisses the dialog and logs; the user sees no
                        // message.
                        dialog.dismiss();
                        Log.d("response", "gh" + t.getMessage());

                    }
                });

            } else {
                TastyToast.makeText(VideoViewActivity.this, "Please login First...", TastyToast.LENGTH_SHORT,TastyToast.SUCCESS);
                Intent intent = new Intent(VideoViewActivity.this, SocialLoginActivity.class);
                startActivity(intent);
            }
        });

        tvtotalcomment = (TextView) findViewById(R.id.tvtotalcomment);
        ivuserimage = (CircleImageView) findViewById(R.id.ivuserimage);
        tvsername = (TextView) findViewById(R.id.tvsername);

        // Opens UserProfile with the logged-in id under "id" and the video owner's id under
        // "user_id".
        useraccount.setOnClickListener(v -> {
            if (Utility.isLogin(VideoViewActivity.this)) {
                Intent intent = new Intent(VideoViewActivity.this, UserProfile.class);
                intent.putExtra("id", Utility.getLoginId(VideoViewActivity.this));
                intent.putExtra("user_id", userid);
                startActivity(intent);
            } else {
                TastyToast.makeText(VideoViewActivity.this, "Please login First...", TastyToast.LENGTH_SHORT,TastyToast.SUCCESS);
                Intent intent = new Intent(VideoViewActivity.this, SocialLoginActivity.class);
                startActivity(intent);
            }

        });

        liFollow.setOnClickListener(v -> {
            if (Utility.isLogin(VideoViewActivity.this)) {
                // Compares the logged-in id with the video owner's id, so that a user cannot send
                // a follow request for themselves.
                if (Utility.getLoginId(VideoViewActivity.this).equals(userid)) {
                    Snackbar.make(findViewById(android.R.id.content), "You Can't Follw Yourself", Snackbar.LENGTH_LONG)
                            .setAction("CLOSE", new View.OnClickListener() {
                                // The CLOSE action's listener does nothing; a Snackbar dismisses
                                // itself when its action is clicked.
                                @Override
                                public void onClick(View view) {

                                }
                            })
                            .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                            .show();
                } else {
                    userFollowUnfollow(Utility.getLoginId(VideoViewActivity.this), userid);
                }
            } else {
                TastyToast.makeText(VideoViewActivity.this, "Please login First...", TastyToast.LENGTH_SHORT,TastyToast.SUCCESS);
                Intent intent = new Intent(VideoViewActivity.this, SocialLoginActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Sends one request with the follower and followed ids. Whatever the server returns, no field
     * or view in this activity changes; only its message is shown as a toast.
     */
    private void userFollowUnfollow(String login_id, String user_id) {
        Dialog dialog = CustomDialog.showProgressDialog(this);
        dialog.show();
        Apis.getAPIService().userFollow(login_id, user_id).enqueue(new Callback<UserFollowModel>() {
            @Override
            public void onResponse(Call<UserFollowModel> call, Response<UserFollowModel> response) {
                dialog.dismiss();
                UserFollowModel model = response.body();

                // A null body, as Retrofit gives for a non-2xx response, is only logged with the
                // HTTP message.
                if (model != null) {
                    Log.d("response", "gh" + model.getMessage());

                    TastyToast.makeText(getApplicationContext(), "" + model.getMessage(), TastyToast.LENGTH_SHORT,TastyToast.SUCCESS);

                } else {
                    Log.d("response", "gh" + response.message());
                }

            }

            @Override
            public void onFailure(Call<UserFollowModel> call, Throwable t) {
                dialog.dismiss();
                Log.d("response", "gh" + t.getMessage());

            }
        });
    }

    /**
     * Loads the video details behind a progress dialog. Each label is set inside its own try
     * block, so a missing part of the response skips only that one label and not the rest.
     */
    private void getVideoProcess() {
        Dialog dialog = CustomDialog.showProgressDialog(this);
        dialog.show();
        Apis.getAPIService().getVideoDetail(userid, videoid).enqueue(new Callback<DetailVideoModel>() {
            @Override
            public void onResponse(Call<DetailVideoModel> call, Response<DetailVideoModel> response) {
                dialog.dismiss();
                DetailVideoModel videosModel = response.body();
                if (videosModel != null) {

                    try {
                        // getDetails is read here before commentList is assigned. If data or
                        // details is null, the exception skips commentList, url and play, and
                        // commentList stays null, so the comment sheet will not open.
                        Log.d("qwertyuiop", "" + videosModel.getData().getDetails().getVideo());
                        commentList = videosModel.getData().getComment();
                        url = String.valueOf(videosModel.getData().getDetails().getVideo());
                        // The same url is kept in the field for the share text.
                        mkplayer.play(""+url);
                        if(videosModel.getData().getDetails().getType().equals("youtube")) {

                        }else{

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        tvtotallike.setText(String.valueOf(videosModel.getData().getDetails().getTotal_like()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        tvtotalcomment.setText(String.valueOf(videosModel.getData().getDetails().getTotal_comment()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        tvsername.setText(String.valueOf(videosModel.getData().getDetails().getSlug()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The labels above are protected by their own catch blocks, but the avatar
                    // code below is not, so this guard returns early when data or details is
                    // missing.
                    if (videosModel.getData() == null || videosModel.getData().getDetails() == null) {
                        return;
                    }
                    // The uploaded picture wins, prefixed with Apis.IMAGE_URL; if none, the social
                    // image is used as given; otherwise image stays empty. For example, picture
                    // "a.jpg" gives Apis.IMAGE_URL + "a.jpg".
                    String image = "";
                    if (videosModel.getData().getDetails().getPicture() !=null && !videosModel.getData().getDetails().getPicture().isEmpty()) {
                        image = Apis.IMAGE_URL+videosModel.getData().getDetails().getPicture();
                    } else if (videosModel.getData().getDetails().getSocial_image() != null && !videosModel.getData().getDetails().getSocial_image().isEmpty()) {
                        image =videosModel.getData().getDetails().getSocial_image();
                    }

                    try {
                        // With an empty image, Picasso's load throws IllegalArgumentException and
                        // the catch only logs it, so ivuserimage keeps what it already showed. The
                        // error drawable covers only failed loads of non-empty addresses.
                        Picasso.get().load(image).error(R.drawable.dummyuser).into(ivuserimage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.d("response", "gh" + videosModel.getMessage());

                } else {
                    Log.d("response", "gh" + response.message());
                }
            }

            @Override
            public void onFailure(Call<DetailVideoModel> call, Throwable t) {
                dialog.dismiss();
                Log.d("response", "gh" + t.getMessage());

            }
        });
    }

    /**
     * Builds a new full-screen translucent dialog on each call, with a list bound to commentList,
     * a send box, and two close paths that slide the panel down.
     */
    public void commentView(Context context) {
        // Tapping comments before the detail response has set the list does nothing.
        if (commentList == null) {
            return;
        }
        Dialog commentDialog = new Dialog(VideoViewActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        commentDialog.setContentView(R.layout.layout_custom_comment_dialog);
        commentDialog.setCancelable(true);

        Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

        RecyclerView recyclerView = (RecyclerView) commentDialog.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(false);
        // reverseLayout is true, so rows stack from the bottom and the first element of
        // commentList sits lowest.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(VideoViewActivity.this, LinearLayoutManager.VERTICAL, true);
        recyclerView.setLayoutManager(layoutManager);
        // Each opening creates a fresh adapter. It reads the activity's commentList field
        // directly, so assigning a new list and then calling notifyDataSetChanged is enough to
        // redraw it.
        CustomAdapter adapter = new CustomAdapter();
        recyclerView.setAdapter(adapter);

        View viewAbove = commentDialog.findViewById(R.id.viewAbove);
        ImageView imCloseIcon = (ImageView) commentDialog.findViewById(R.id.imCloseIcon);
        RelativeLayout dialogView = (RelativeLayout) commentDialog.findViewById(R.id.dialogView);
        TextView tvCommentCount = (TextView) commentDialog.findViewById(R.id.tvCommentCount);

        // The listener is attached right after startAnimation but before the first frame runs, so
        // onAnimationEnd still fires; it then dismisses the dialog and shows relBottom again.
        imCloseIcon.setOnClickListener(view -> {
            dialogView.startAnimation(slideDown);
            slideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    commentDialog.dismiss();
                    relBottom.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        });

        // Uses the local list size, for example 3 gives "3 comments". After a post, the server's
        // total replaces it with "Comments" appended and no space, so 4 gives "4Comments".
        tvCommentCount.setText(commentList.size() + " comments");

        EditText etComment = (EditText) commentDialog.findViewById(R.id.etComment);
        ImageView imSendButton = (ImageView) commentDialog.findViewById(R.id.imSendButton);

        // Whitespace-only input is rejected with a toast. Otherwise the comment is posted, and on
        // a non-null body the details are fetched again to refresh the list and both counts.
        imSendButton.setOnClickListener(view -> {
            if (etComment.getText().toString().trim().isEmpty()) {
                TastyToast.makeText(VideoViewActivity.this, "Please Enter Message", TastyToast.LENGTH_SHORT,TastyToast.SUCCESS);
            } else {
                String user_id = Utility.getLoginId(VideoViewActivity.this);
                String comment = etComment.getText().toString().trim();
                // One progress dialog spans both requests. It is dismissed in the outer else or
                // failure branch, or, after a successful post, only when the follow-up detail
                // request finishes.
                Dialog dialog = CustomDialog.showProgressDialog(VideoViewActivity.this);
                dialog.show();
                Apis.getAPIService().addComment(videoid, user_id, comment).enqueue(new Callback<AddCommentModel>() {
                    @Override
                    public void onResponse(Call<AddCommentModel> call, Response<AddCommentModel> response) {
                        AddCommentModel model = response.body();
                        if (model != null) {
                            Log.d("response", "gh" + model.getMessage());

                            // Reload the video details to refresh the comment list and count
                            Apis.getAPIService().getVideoDetail(userid, videoid).enqueue(new Callback<DetailVideoModel>() {
                                @Override
                                public void onResponse(Call<DetailVideoModel> call, Response<DetailVideoModel> response) {
                                    dialog.dismiss();
                                    DetailVideoModel videosModel = response.body();
                                    if (videosModel != null) {

                                        try {
                                            commentList = videosModel.getData().getComment();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            tvCommentCount.setText(String.valueOf(videosModel.getData().getDetails().getTotal_comment()) + "Comments");
                                            tvtotalcomment.setText(String.valueOf(videosModel.getData().getDetails().getTotal_comment()));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Runs even when the assignment above failed, so the
                                        // adapter then redraws the previous list.
                                        adapter.notifyDataSetChanged();


                                        Log.d("response", "gh" + videosModel.getMessage());

                                    } else {
                                        Log.d("response", "gh" + response.message());
                                    }
                                }

                                @Override
                                public void onFailure(Call<DetailVideoModel> call, Throwable t) {
                                    dialog.dismiss();
                                    Log.d("response", "gh" + t.getMessage());

                                }
                            });
                        } else {
                            dialog.dismiss();
                            Log.d("response", "gh" + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<AddCommentModel> call, Throwable t) {
                        dialog.dismiss();
                        Log.d("response", "gh" + t.getMessage());

                    }
                });
                // The box is cleared right after the request is queued, before the server answers,
                // so a failed post loses the typed text.
                etComment.setText("");
            }
        });


        // Tapping the area above the panel closes it with the same slide-down as the close icon.
        viewAbove.setOnClickListener(view -> {

            dialogView.startAnimation(slideDown);
            slideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    commentDialog.dismiss();
                    relBottom.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        });
        // Integer arithmetic makes the panel three sevenths of the screen height plus 10 px; for a
        // 1920 px screen, 1920*3/7 = 822, giving 832.
        int height = (Utils.getScreenHeight(VideoViewActivity.this) * 3 / 7) + 10;
        dialogView.getLayoutParams().height = height;
        dialogView.startAnimation(slideUp);

        commentDialog.show();
        // Both branches hide relBottom, so it stays hidden for as long as the sheet is open.
        if (commentDialog.isShowing()) {
            relBottom.setVisibility(View.GONE);
        } else {
            relBottom.setVisibility(View.GONE);
        }


    }

    /**
     * Binds one row per element of commentList. It is created only after commentView has checked
     * that the list is non-null.
     */
    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder> {

        class MyViewHolder extends RecyclerView.ViewHolder {
            CircleImageView cimProfileImage;
            TextView tvDate, tvUserName, tvComment, tvLikesCount;

            MyViewHolder(View itemView) {
                super(itemView);
                cimProfileImage = (CircleImageView) itemView.findViewById(R.id.cimProfileImage);
                tvDate = (TextView) itemView.findViewById(R.id.tvDate);
                tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
                tvComment = (TextView) itemView.findViewById(R.id.tvComment);
                tvLikesCount = (TextView) itemView.findViewById(R.id.tvLikesCount);
            }
        }


        @NonNull
        @Override
        public CustomAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(VideoViewActivity.this).inflate(R.layout.comment_list, viewGroup, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CustomAdapter.MyViewHolder holder, int i) {
            // Each field is set inside its own try block, so a bad value in one row field leaves
            // only that view unset.
            try {
                holder.tvUserName.setText(commentList.get(i).getSlug());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                holder.tvComment.setText(commentList.get(i).getMess());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                holder.tvDate.setText(commentList.get(i).getCreated_at());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                holder.tvLikesCount.setText(commentList.get(i).getTotal_like());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Same avatar choice as the header: the uploaded picture with the IMAGE_URL prefix
            // first, then the social image, else empty.
            String image = "";
            if (commentList.get(i).getPicture() != null && !commentList.get(i).getPicture().isEmpty()) {
                image = Apis.IMAGE_URL+commentList.get(i).getPicture();
            } else if (commentList.get(i).getSocial_image() != null && !commentList.get(i).getSocial_image().isEmpty()) {
                image = commentList.get(i).getSocial_image();
            }

            try {
                // An empty image makes load throw. The catch then cancels any earlier request
                // still aimed at this recycled view, so an old image cannot land later, and shows
                // the placeholder.
                Picasso.get().load(image).error(R.drawable.dummyuser).into(holder.cimProfileImage);
            } catch (Exception e) {
                e.printStackTrace();
                Picasso.get().cancelRequest(holder.cimProfileImage);
                holder.cimProfileImage.setImageResource(R.drawable.dummyuser);
            }
        }

        @Override
        public int getItemCount() {
            // Reads the current field on every call, so a list assigned after a post is counted on
            // the next layout pass.
            return commentList.size();
        }
    }

    public void back(View view) {
        // Closes the screen; the View argument is not read.
        finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callback ends the 10-second speed loop. Without it, the runnable would keep
        // running after the activity is gone.
        handler.removeCallbacks(runnable);
        try {
            // Stops and releases both players again, after onPause and onStop have already done
            // so. The try block keeps an exception from either call from crashing the teardown.
            mkplayer.stop();
            videoViewPlayer.release();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops both players when the screen is hidden. Playback starts only from getVideoProcess,
        // which runs only from onCreate, so it is not restarted when the user returns.
        try {
            mkplayer.stop();
            videoViewPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback ends as soon as the activity loses the foreground, for example when a dialog
        // activity or the share chooser opens over it.
        try {
            mkplayer.stop();
            videoViewPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
