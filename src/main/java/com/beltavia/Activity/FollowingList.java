/*
 * Shows either the user's followers or the accounts they follow, chosen by the "tag" intent extra.
 * The value "1" selects followers, any other value selects following, and the title is set to
 * match. Both paths call the API with the logged-in user's id and show a progress dialog until the
 * reply arrives. A status of "200" with a non-empty list fills the recycler view through the inner
 * adapter. An empty list shows a Snackbar whose CLOSE action finishes the screen, and a network
 * failure shows a generic Snackbar.
 */
package com.beltavia.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltavia.Api.Apis;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Extra.Utility;
import com.beltavia.Model.FollowingModel;
import com.beltavia.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowingList extends AppCompatActivity {
    private RelativeLayout header;
    RecyclerView recycler_view;
    private ImageView toggle;
    /**
     * Set in onCreate from the intent and read again by the adapter's row click handler to pick
     * which user id to open.
     */
    String tag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following_list);
        initView();
        TextView title = findViewById(R.id.title);
        tag = getIntent().getStringExtra("tag");
        if (tag.equals("1")) {
            title.setText("Follower");
            followerList();
        } else {
            title.setText("Following");
            follwingList();
        }
    }

    private void initView() {
        toggle = findViewById(R.id.toggle);
        toggle.setOnClickListener(view -> onBackPressed());
        header = findViewById(R.id.header);
        recycler_view = findViewById(R.id.recycler_view);
    }

    /**
     * Requests the accounts followed by the logged-in user, whose id comes from
     * Utility.getLoginId.
     */
    public void follwingList() {
        Dialog progressBar = CustomDialog.showProgressDialog(this);
        progressBar.show();
        Apis.getAPIService().getFollowinglist(
                Utility.getLoginId(this)
        ).enqueue(new Callback<FollowingModel>() {
            @SuppressLint("Assert")
            @Override
            public void onResponse(Call<FollowingModel> call, Response<FollowingModel> response) {
                progressBar.dismiss();
                FollowingModel followingModel = response.body();
                if (followingModel != null) {
                    // A status other than "200", or a null body, leaves the list empty with no
                    // message to the user.
                    if (followingModel.getStatus().equals("200")) {
                        List<FollowingModel.Data> users = followingModel.getData();
                        // A new layout manager and adapter are created for each reply; nothing is
                        // updated in place.
                        if (followingModel.getData().size() != 0) {
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FollowingList.this);
                            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                            recycler_view.setLayoutManager(linearLayoutManager);
                            RecyclerviewCompetitionAdapter provideListAdapter = new RecyclerviewCompetitionAdapter(FollowingList.this, users);
                            recycler_view.setAdapter(provideListAdapter);
                        } else {
                            Snackbar.make(findViewById(android.R.id.content), "No Follwoing data Found", Snackbar.LENGTH_LONG)
                                    .setAction("CLOSE", view -> finish()).setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<FollowingModel> call, Throwable t) {
                progressBar.dismiss();
                Log.d("response", "gh" + t.getMessage());
                // The Snackbar has no action here, so the screen stays open with an empty list.
                Snackbar.make(findViewById(android.R.id.content), "something went wrong", Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Follows the same flow as follwingList against the follower endpoint; only the call and the
     * empty-list message differ.
     */
    public void followerList() {
        Dialog progressBar = CustomDialog.showProgressDialog(this);
        progressBar.show();
        Apis.getAPIService().getFollowerist(
                Utility.getLoginId(this)
        ).enqueue(new Callback<FollowingModel>() {
            @SuppressLint("Assert")
            @Override
            public void onResponse(Call<FollowingModel> call, Response<FollowingModel> response) {
                progressBar.dismiss();
                FollowingModel followingModel = response.body();
                if (followingModel != null) {
                    if (followingModel.getStatus().equals("200")) {
                        List<FollowingModel.Data> users = followingModel.getData();
                        if (followingModel.getData().size() != 0) {
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FollowingList.this);
                            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                            recycler_view.setLayoutManager(linearLayoutManager);
                            RecyclerviewCompetitionAdapter provideListAdapter = new RecyclerviewCompetitionAdapter(FollowingList.this, users);
                            recycler_view.setAdapter(provideListAdapter);
                        } else {
                            Snackbar.make(findViewById(android.R.id.content), "No Followers Found", Snackbar.LENGTH_LONG)
                                    .setAction("CLOSE", view -> finish()).setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<FollowingModel> call, Throwable t) {
                progressBar.dismiss();
                Log.d("response", "gh" + t.getMessage());
                Snackbar.make(findViewById(android.R.id.content), "something went wrong", Snackbar.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Binds FollowingModel.Data rows to the notificationlist layout. It keeps a reference to the
     * list passed in, so changes to that list need a notify call before they show.
     */
    class RecyclerviewCompetitionAdapter extends RecyclerView.Adapter<RecyclerviewCompetitionAdapter.MyViewHolder> {
        Context context;
        LayoutInflater inflater;
        List<FollowingModel.Data> users;

        public RecyclerviewCompetitionAdapter(Context context, List<FollowingModel.Data> users) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.users = users;

        }

        @Override
        @NonNull
        public RecyclerviewCompetitionAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // With a null root, the row's root layout parameters from XML are not resolved against
            // the RecyclerView.
            View view = inflater.inflate(R.layout.notificationlist, null);
            return new RecyclerviewCompetitionAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerviewCompetitionAdapter.MyViewHolder holder, int i) {
            // The notification line is hidden only when a name is bound.
            if (users.get(i).getName() != null && !users.get(i).getName().isEmpty()) {
                holder.tvUsername.setText(users.get(i).getName());
                holder.tvNotification.setVisibility(View.GONE);
            } else {
                // Rows are recycled, so resetting the text and visibility here stops a previous
                // row's name and state from showing.
                holder.tvUsername.setText("");
                holder.tvNotification.setVisibility(View.VISIBLE);
            }
            // Uses the same picture-over-social-image order as the profile screen; an empty imgUrl
            // is passed to Picasso as is.
            String imgUrl = "";
            if (users.get(i).getPicture() != null && !users.get(i).getPicture().isEmpty()) {
                imgUrl = Apis.IMAGE_URL + users.get(i).getPicture();
            } else if (users.get(i).getSocial_image() != null && !users.get(i).getSocial_image().isEmpty()) {
                imgUrl = users.get(i).getSocial_image();
            }
            try {
                Picasso.get().load(imgUrl).error(R.mipmap.ic_launcher).into(holder.ivuserImage);
            } catch (Exception e) {
                e.printStackTrace();
                // Any pending request on the recycled view is cancelled before the placeholder is
                // set, so an older load cannot overwrite it.
                Picasso.get().cancelRequest(holder.ivuserImage);
                holder.ivuserImage.setImageResource(R.mipmap.ic_launcher);
            }
            // For followers (tag "1") the row's sender id is opened, otherwise the receiver id.
            // Both go to UserProfile with the logged-in id as "id" and the chosen id as "user_id".
            // The lambda uses the position i captured at bind time.
            holder.itemView.setOnClickListener(view -> {
                if (tag.equals("1")) {
                    startActivity(new Intent(FollowingList.this, UserProfile.class)
                            .putExtra("id", Utility.getLoginId(FollowingList.this))
                            .putExtra("user_id", String.valueOf(users.get(i).getSender())));
                } else {
                    startActivity(new Intent(FollowingList.this, UserProfile.class)
                            .putExtra("id", Utility.getLoginId(FollowingList.this))
                            .putExtra("user_id", String.valueOf(users.get(i).getReceiver())));
                }
            });
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        /**
         * Looks up the image and the two text views once per inflated row, so binding does not
         * search the view tree again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            Context context;
            private ImageView ivuserImage;
            private TextView tvUsername, tvLocation;
            private TextView tvNotification;

            public MyViewHolder(View itemView) {
                super(itemView);
                context = itemView.getContext();
                ivuserImage = itemView.findViewById(R.id.ivuserImage);
                tvUsername = itemView.findViewById(R.id.tvUsername);
                tvNotification = itemView.findViewById(R.id.tvNotification);
            }
        }
    }
}
