/*
 * Shows a home screen with an auto-scrolling banner carousel and dot indicators, a two-column grid
 * of videos loaded page by page, and a label rating the Wi-Fi link speed. onCreateView calls
 * initView, which wires the grid and starts bannerList; a banner response with status "200" is the
 * only thing that triggers the first videoList call. Scrolling to the end of the grid asks for the
 * next page while page is below lastpage, and the loading flag blocks a second request until the
 * first answers. The videos list is shared with the inner adapter, so appended pages appear after
 * notifyDataSetChanged. A Handler re-runs updateSpeedLabel every 10 seconds between onStart and
 * onStop, and tapping a grid item opens VideoViewActivity.
 */
package com.beltavia.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.beltavia.Activity.Dashboard;
import com.beltavia.Activity.VideoViewActivity;
import com.beltavia.Adapter.ViewPagerAdapter;
import com.beltavia.Api.Apis;
import com.beltavia.Extra.AutoScrollViewPager;
import com.beltavia.Extra.CircleImageView;
import com.beltavia.Extra.Connectivity;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Model.BannerModel;
import com.beltavia.Model.VideoListModel;
import com.beltavia.R;
import com.sdsmdg.tastytoast.TastyToast;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.ContextUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {

    /**
     * Banner carousel; initView sets its scrolling options before bannerList gives it an adapter.
     */
    private AutoScrollViewPager viewPager;
    private LinearLayout SliderDots;
    /**
     * One indicator per banner, sized from the banner adapter's count; each index matches the page
     * position passed to onPageSelected.
     */
    private ImageView[] dots;
    private RelativeLayout viewpagerr;
    private RecyclerView newListrecyclerview;
    Acknowlegement_adapter adapter;
    private RecyclerView recycler_view;
    private ImageView toggle;
    /**
     * Backing list for the grid. The adapter holds this same object, so reassigning it after
     * initView would stop appended pages from showing.
     */
    List<VideoListModel.Data> videos;
    private int dotscount;
    private RelativeLayout header;
    private TextView dataspedd;
    GridLayoutManager gridLayoutManager;
    /**
     * The first three are refreshed on each downward scroll. lastpage stays 0 until a video page
     * arrives, so the scroll listener requests no further page before then.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount,lastpage;
    /**
     * Last page number requested; starts at 1 and only grows.
     */
    int page=1;
    /**
     * True when no page request is in flight; cleared before videoList is called and set again in
     * both of its callbacks.
     */
    private boolean loading = true;
    private Handler handler = new Handler();
    /**
     * Re-posts itself after each run, so once posted it refreshes the speed label every 10000 ms
     * until onStop removes it.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            updateSpeedLabel();
            handler.postDelayed(this, 10000);
        }
    };

    public HomeFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initView(view);
        dataspedd = view.findViewById(R.id.dataspedd);

        // Same work as updateSpeedLabel, done at once so the label is filled before the first
        // 10-second tick.
        if(Connectivity.isConnectedFast(getActivity())==true){
            // The Wi-Fi service comes from the application context returned by ContextUtils, not
            // from the activity.
            WifiManager wifiManager = (WifiManager) (ContextUtils.getApplicationContext())
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // Link speed is in Mbps. Below 50 shows "Slow", 50 to 69 shows "Good", and
                // anything else shows "Fast".
                Integer linkSpeed = wifiInfo.getLinkSpeed(); //measured using WifiInfo.LINK_SPEED_UNITS
                Log.d("wifispeed",linkSpeed+ "");
                if(linkSpeed<50) {
                    dataspedd.setText("Slow");
                }
                else if(linkSpeed>=50 &&(linkSpeed<70)) {
                    dataspedd.setText("Good");
                }
                else {
                    dataspedd.setText("Fast");
                }
            }


        }


        else
        {
            // When the connection is not fast, the label and the toast both say "Slow" and the
            // link speed is not read.
            dataspedd.setText("Slow");
            TastyToast.makeText(ContextUtils.getApplicationContext(), "Slow", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);

        }
        handler.postDelayed(runnable, 10000);

        return view;


    }


    /**
     * Builds the carousel and the paged grid, then starts the banner request. Retrofit delivers
     * its callback later, so the layout manager and adapter assigned below are in place before the
     * callback can call videoList.
     */
    private void initView(View view) {
        videos = new ArrayList<>();
        header = view.findViewById(R.id.header);
        viewPager = view.findViewById(R.id.viewPager);
        // Auto scroll starts before any adapter is set, because banners arrive later from
        // bannerList. Pages change every 3000 ms, wrap around at the end, and stop while touched.
        viewPager.startAutoScroll();
        viewPager.setInterval(3000);
        viewPager.setCycle(true);
        viewPager.setStopScrollWhenTouch(true);
        SliderDots = view.findViewById(R.id.SliderDots);
        viewpagerr = view.findViewById(R.id.viewpagerr);
        newListrecyclerview =(RecyclerView) view.findViewById(R.id.recycler_view);
        newListrecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a load; dy of 0 or less is ignored.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Example: with 10 items loaded, first visible position 4 and 6 children
                        // on screen, 4 + 6 = 10 >= 10, so the last item is in view and the next
                        // page may be fetched.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {

                            // Stops at the server's last page. With lastpage 3, pages 2 and 3 are
                            // requested and nothing after them.
                            if (page < lastpage) {
                                    page=page+1;
                                    Log.d("iiiiiiii", String.valueOf(page));
                                    // No further page is asked for until this one answers.
                                    loading = false;
                                    videoList(page);
                            }
                        }
                    }
                }
            }
        });
        bannerList();
        // Two columns per row.
        gridLayoutManager = new GridLayoutManager(getActivity(),2);
        newListrecyclerview.setLayoutManager(gridLayoutManager);
        // The adapter holds the same list object as videos, so videoList appends to it and
        // calls notifyDataSetChanged to show each new page.
        adapter = new Acknowlegement_adapter(getActivity(),videos);
        newListrecyclerview.setAdapter(adapter);
        toggle = view.findViewById(R.id.toggle);
        // The cast assumes the host activity is Dashboard and throws in any other activity.
        toggle.setOnClickListener((v) -> {
            ((Dashboard) HomeFragment.this.getActivity()).openDrawer();

        });

    }
    /**
     * Re-reads the Wi-Fi link speed and rewrites the label, using the same thresholds as
     * onCreateView. The runnable calls it every 10 seconds, so while the connection is not fast a
     * "Slow" toast appears on each tick.
     */
    private void updateSpeedLabel() {

        if(Connectivity.isConnectedFast(getActivity())==true){
            WifiManager wifiManager = (WifiManager) (ContextUtils.getApplicationContext()).getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                Integer linkSpeed = wifiInfo.getLinkSpeed(); //measured using WifiInfo.LINK_SPEED_UNITS
                Log.d("wifispeed_____",linkSpeed+ "");
                if(linkSpeed<50) {
                    dataspedd.setText("Slow");
                }
                else if(linkSpeed>=50 &&(linkSpeed<70)) {
                    dataspedd.setText("Good");
                }
                else {
                    dataspedd.setText("Fast");
                }
            }
        }
        else {
            dataspedd.setText("Slow");
            TastyToast.makeText(ContextUtils.getApplicationContext(), "Slow", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);

        }
    }
    /**
     * Shows a progress dialog and fetches the banners. A status of "200" starts the first video
     * page, builds the dot row and attaches the banner adapter. Any other status, a null body or a
     * failure shows no banners, and this path then never loads the grid.
     */
    public void bannerList(){
        final Dialog dialog = CustomDialog.showProgressDialog(getActivity());
        dialog.show();
        Apis.getAPIService().getBanner().enqueue(new Callback<BannerModel>() {
            @SuppressLint("Assert")
            @Override
            public void onResponse(Call<BannerModel> call, Response<BannerModel> response) {
                // The dialog is closed before the attachment check, so it does not stay on screen
                // after a response.
                dialog.dismiss();
                // getActivity returns null once the fragment is detached, and the UI work below
                // needs it.
                if (getActivity() == null) return;
                BannerModel bannerresponse = response.body();
                if (bannerresponse!=null) {
                    if (bannerresponse.getStatus().equals("200")) {
                        // Video loading is chained here, so page 1 is requested only after a
                        // successful banner response.
                        videoList(page);
                        List<BannerModel.Banner> data = bannerresponse.getBanner();
                        Log.d("response","gh"+bannerresponse.getMessage());
                        ViewPagerAdapter bannerAdapter = new ViewPagerAdapter(getActivity(),data);
                        dotscount = bannerAdapter.getCount();
                        Log.d("response","gh"+bannerAdapter.getCount());
                        dots = new ImageView[dotscount];
                        // Each dot starts inactive and gets 8-pixel margins on its left and right
                        // sides.
                        for (int i = 0; i < dotscount; i++) {
                            dots[i] = new ImageView(getActivity());
                            dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_active_dot));
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(8, 0, 8, 0);
                            SliderDots.addView(dots[i], params);
                        }
                        // Marks the first page active. With zero banners dots[0] throws, and the
                        // catch leaves the row empty.
                        try {
                            dots[0].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.active_dot));

                        } catch (Exception e) {

                        }
                        //adding bottom dot ends
                        viewPager.setAdapter(bannerAdapter);
                        // Added after the adapter is set, so page selections move the active dot.
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrollStateChanged(int position) {

                            }

                            @Override
                            public void onPageScrolled(int position, float positionOffset,
                                                       int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                try {
                                    // Every dot is reset first and then the selected one is
                                    // highlighted. With 4 banners and position 2, only dots[2]
                                    // shows active_dot.
                                    for (int i = 0; i < dotscount; i++) {
                                        dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_active_dot));
                                    }
                                    dots[position].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.active_dot));
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
                else {
                    // Only a null body is logged; a body whose status is not "200" is dropped
                    // without a log.
                    Log.d("response","gh"+response.message());
                }
            }

            @Override
            public void onFailure(Call<BannerModel> call, Throwable t) {
                dialog.dismiss();
                Log.d("response","gh"+t.getMessage());
            }
        });

    }
    /**
     * Requests one page of videos and appends its items to videos. The parameter shadows the page
     * field and carries the number to fetch.
     */
    public void videoList(int page){
        Apis.getAPIService().getVideoList(page).enqueue(new Callback<VideoListModel>() {
            @SuppressLint("Assert")
            @Override
            public void onResponse(Call<VideoListModel> call, Response<VideoListModel> response) {
                // A detached fragment returns here before loading is reset or any view is touched.
                if (getActivity() == null) return;
                // Re-enables the scroll listener for the next page, whatever the response holds.
                loading = true;
                VideoListModel videoListResponse = response.body();
                if (videoListResponse!=null) {
                    if (videoListResponse.getStatus().equals("200")) {
                        // A non-empty page is appended and lastpage is updated from it. An empty
                        // page leaves lastpage unchanged and shows a snackbar instead.
                        if (videoListResponse.getVideo().getData().size()!=0) {
                            videos.addAll(videoListResponse.getVideo().getData());
                            adapter.notifyDataSetChanged();
                            // lastpage is read again from every page, so the latest server value
                            // bounds further requests.
                            lastpage= videoListResponse.getVideo().getLast_page();
                        } else {
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "There is no Video Found", Snackbar.LENGTH_LONG);
                            // The CLOSE action has an empty handler; tapping it only dismisses the
                            // snackbar.
                            snackbar.setAction("CLOSE", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                            // Changing action text color
                            snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                            snackbar.show();
                        }
                    }
                }
                else {
                    Log.d("response","gh"+response.message());
                }
            }

            @Override
            public void onFailure(Call<VideoListModel> call, Throwable t) {
                // A failure also clears the block, so a later scroll to the end can send another
                // request.
                loading = true;
                Log.d("response","gh"+t.getMessage());
            }
        });
    }
    /**
     * Starts the 10-second refresh again after onStop; the removal keeps it from running twice
     * after onCreateView has posted it.
     */
    @Override
    public void onStart() {
        super.onStart();
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 10000);
    }

    /**
     * Stops the 10-second refresh. onStart posts it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(runnable);
    }



    /**
     * Grid adapter for VideoListModel.Data items. Its list is the fragment's videos.
     */
    private class Acknowlegement_adapter extends RecyclerView.Adapter<Acknowlegement_adapter.MyViewHolder> {
        /**
         * Same object as the fragment's videos, so appends made there change what getItemCount
         * reports.
         */
        List<VideoListModel.Data> list;
        Context mContext;
        public Acknowlegement_adapter(Context mContext, List<VideoListModel.Data> data) {
            this.list = data;
            this.mContext = mContext;

        }

        @NonNull
        @Override
        public Acknowlegement_adapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dashboard_video_listings, parent, false);
            return new Acknowlegement_adapter.MyViewHolder(view);
        }



        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // tvusername is filled from the slug, just as tvslug is.
            holder.tvlike.setText(String.valueOf(list.get(position).getTotal_like()));
            holder.tvusername.setText(list.get(position).getSlug());
            holder.tvslug.setText(list.get(position).getSlug());
            holder.tvusername.setText(list.get(position).getSlug());
            // The profile URL is Apis.IMAGE_URL plus the item's picture; dummyuser shows if
            // Picasso fails to load it.
            Picasso.get().load(Apis.IMAGE_URL +list.get(position).getPicture())
                    .error(R.drawable.dummyuser).into(holder.userprofile);

            // "youtube" items use a thumbnail URL built from Apis.THUMBNAIL_IMAGE_URL, while
            // "video" items decode a frame from the video itself. Other types leave ivimage as it
            // was last bound, so a recycled row can keep an earlier image.
            if(list.get(position).getType().equals("youtube")){
                Picasso.get()
                        .load(Apis.THUMBNAIL_IMAGE_URL+list.get(position).getThumbnail())
                        .error(R.drawable.ising_logo)
                        .into(holder.ivimage);
            }
            if(list.get(position).getType().equals("video")){
                try {
                    // Glide takes the frame 1000 microseconds into the video.
                    RequestOptions options = new RequestOptions()
                            .frame(1000);
                    options.isMemoryCacheable();
                    Glide.with(getActivity())
                            .asBitmap()
                            .load(list.get(position).getVideo())
                            .apply(options)
                            .into(holder.ivimage);

                } catch (Exception e) {
                    e.printStackTrace();
                    // The logo replaces the image only when building the request throws; load
                    // errors that Glide reports later never reach this catch.
                    holder.ivimage.setImageResource(R.drawable.ising_logo);

                }
            }



            // position is captured at bind time. Both ids are passed as strings, under "userid"
            // and "videoid".
            holder.itemView.setOnClickListener(view -> {
                startActivity(new Intent(getActivity(), VideoViewActivity.class)
                        .putExtra("userid",String.valueOf(list.get(position).getUser_id()))
                        .putExtra("videoid",String.valueOf(list.get(position).getId())));
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onViewDetachedFromWindow(MyViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            // Stops any running item animation when the row leaves the window.
            holder.itemView.clearAnimation();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout buttonpanel;
            private RelativeLayout buttonpane;
            private ImageView ivimage;
            private TextView tvlike,tvusername;
            private CircleImageView userprofile;
            private TextView tvslug;

            public MyViewHolder(View view) {
                super(view);
                ivimage =view.findViewById(R.id.ivimage);
                userprofile =view.findViewById(R.id.userprofile);
                tvusername =view.findViewById(R.id.tvusername);
                tvlike =view.findViewById(R.id.tvlike);
                tvslug =view.findViewById(R.id.tvslug);

            }
        }
    }



}
