/*
 * Shows a user's videos as a two-column grid of thumbnails with like and comment counts. The "id"
 * and "userid" arguments choose the request: an empty userid calls getProfile(id), and any other
 * value calls getUserProfile(id, userid). Both fill the grid from the profile's video list.
 * Tapping a thumbnail starts VideoViewActivity with the video's owner id and video id. The
 * requests start before initView binds the RecyclerView; this works because Retrofit posts its
 * callbacks to the main thread, so they run only after onCreateView has returned.
 */
package com.beltavia.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.beltavia.Activity.VideoViewActivity;
import com.beltavia.Api.Apis;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Model.UserProfileModel;
import com.beltavia.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoFragment extends Fragment {

    private RecyclerView newListrecyclerview;

    Acknowlegement_adapter acknowlegement_adapter;
    List<UserProfileModel.Video> categoryList;

    UserProfileModel.Video videolist;
    /**
     * Id of the profile whose videos are shown, read from the "id" argument.
     */
    String id;
    /**
     * Read from the "userid" argument; the empty string selects the request that has no viewer id.
     */
    String userid;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        Bundle bundle = getArguments();
        // Without arguments, no request is made and the grid stays empty.
        if (bundle!=null){

            id=bundle.getString("id");
            userid=bundle.getString("userid");

            // Only an exact empty string selects getProfile; any other userid goes through
            // getProfileProcess.
            if (userid.isEmpty()){
                getProfile(id);
            }else {
                getProfileProcess(id,userid);
            }


        }

        initView(view);

        return  view;
    }

    private void initView(View view) {

        newListrecyclerview=view.findViewById(R.id.newListrecyclerview);
    }


    /**
     * Loads the profile as seen by useridprofile. A null body, or one without data, only logs. A null
     * video list shows a "No Video On Your List" snackbar.
     */
    private void getProfileProcess(String profile_id,String useridprofile) {
        final Dialog dialog = CustomDialog.showProgressDialog(getActivity());
        dialog.show();

        Apis.getAPIService().getUserProfile(profile_id,useridprofile).enqueue(new Callback<UserProfileModel>() {
            @Override
            public void onResponse(@NonNull Call<UserProfileModel> call, @NonNull Response<UserProfileModel> response) {
                dialog.dismiss();
                if (getActivity() == null) return;
                UserProfileModel profile = response.body();
                if (profile != null && profile.getData() != null) {


                    List<UserProfileModel.Video> videolist = profile.getData().getVideo();
                    if (videolist!=null){
                        // Two columns. The layout manager and adapter are replaced on each
                        // response rather than updated.
                        newListrecyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                        acknowlegement_adapter = new Acknowlegement_adapter(getActivity(), videolist);
                        newListrecyclerview.setAdapter(acknowlegement_adapter);
                    }
                    else{
                        View parentLayout = getActivity().findViewById(android.R.id.content);
                        Snackbar.make(parentLayout, "No Video On Your List", Snackbar.LENGTH_LONG)
                                .setAction("CLOSE", view -> {
                                })
                                .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                                .show();

                    }

                } else {
                    Log.d("response", "gh" + response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserProfileModel> call, @NonNull Throwable t) {
                dialog.dismiss();
                Log.d("response", "gh" + t.getMessage());
            }
        });
    }


    /**
     * Loads the same profile data without a viewer id. Unlike getProfileProcess, a null video list
     * leaves the grid empty with no snackbar.
     */
    private void getProfile(String profile_id) {
        final Dialog dialog = CustomDialog.showProgressDialog(getActivity());
        dialog.show();

        Apis.getAPIService().getProfile(profile_id).enqueue(new Callback<UserProfileModel>() {
            @Override
            public void onResponse(@NonNull Call<UserProfileModel> call, @NonNull Response<UserProfileModel> response) {
                dialog.dismiss();
                UserProfileModel profile = response.body();
                if (profile!=null && profile.getData() != null) {


                    List<UserProfileModel.Video> videolist = profile.getData().getVideo();

                    if (videolist!=null){
                        newListrecyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                        acknowlegement_adapter = new Acknowlegement_adapter(getActivity(), videolist);
                        newListrecyclerview.setAdapter(acknowlegement_adapter);
                    }

                } else {
                    Log.d("response", "gh" + response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserProfileModel> call, @NonNull Throwable t) {
                dialog.dismiss();
                Log.d("response", "gh" + t.getMessage());
            }
        });
    }

    private class Acknowlegement_adapter extends RecyclerView.Adapter<Acknowlegement_adapter.MyViewHolder> {

        Context mContext;
        List<UserProfileModel.Video> videos;


        public Acknowlegement_adapter(Context mContext, List<UserProfileModel.Video> videos) {
            this.mContext = mContext;
            this.videos = videos;
        }

        @NonNull
        @Override
        public Acknowlegement_adapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // infalte the item Layout
            View v = LayoutInflater.from(getContext()).inflate(R.layout.video_listings, parent, false);
            return new Acknowlegement_adapter.MyViewHolder(v);
        }

        @Override

        public void onBindViewHolder(@NonNull Acknowlegement_adapter.MyViewHolder holder, final int position) {

           // The like view shows the like count, and the view named download shows the comment
           // count.
           holder.like.setText(String.valueOf(videos.get(position).getTotal_like()));
            holder.download.setText(String.valueOf(videos.get(position).getTotal_comment()));


            try {
                // thumbnail taken from the video frame at 1000 microseconds
                RequestOptions options = new RequestOptions()
                        .frame(1000);
                options.isMemoryCacheable();
                // Glide decodes one video frame into a bitmap from VIDEO_URL followed by the
                // video's file name, instead of loading an image file.
                Glide.with(getActivity())
                        .asBitmap()
                        .load(Apis.VIDEO_URL + videos.get(position).getVideo())
                        .apply(options)
                        .into(holder.image);

            } catch (Exception e) {
                e.printStackTrace();
                holder.image.setImageResource(R.drawable.ising_logo);

            }



            holder.itemView.setOnClickListener(view -> {
                Intent intent = new Intent(getActivity(), VideoViewActivity.class);
                // The owner id and video id are sent as decimal strings.
                intent.putExtra("userid", String.valueOf(videos.get(position).getUser_id()));
                intent.putExtra("videoid", String.valueOf(videos.get(position).getId()));
                startActivity(intent);
            });
        }


        @Override
        public int getItemCount() {
            return videos.size();
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull MyViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            // Stops any running view animation when a row scrolls off, so a recycled row does not
            // carry that animation into its next position.
            holder.itemView.clearAnimation();

        }


        /**
         * Caches the like, download and image views of one grid cell, so binding does not look
         * them up again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView like, download;
            private ImageView image;

            MyViewHolder(View itemView) {
                super(itemView);

                like = itemView.findViewById(R.id.like);
                download = itemView.findViewById(R.id.download);
                image = itemView.findViewById(R.id.image);


            }
        }
    }
}
