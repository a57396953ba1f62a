/*
 * Lists the logged-in user's broadcasts in a vertical list, with a Wi-Fi speed label refreshed
 * every 10 seconds as in HomeFragment. initView requests the list only when Utility.isLogin is
 * true; otherwise it shows a toast and starts SocialLoginActivity. The response's user airtime is
 * kept in time, falling back to "1", and a tapped row opens PlayerFragment in R.id.frame with the
 * row as JSON under "id" and time under "time". openTickets is a static helper that swaps
 * TicketActivity into the same container on the back stack.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.beltavia.Activity.Dashboard;
import com.beltavia.Api.Apis;
import com.beltavia.Extra.Connectivity;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Extra.Utility;
import com.beltavia.Login.SocialLoginActivity;
import com.beltavia.Model.LiveBroadcastingModel;
import com.beltavia.R;
import com.beltavia.demo.PlayerFragment;

import java.util.List;

import org.webrtc.ContextUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveBroadcastingvideo extends Fragment {

    private RelativeLayout header;
    private RecyclerView newListrecyclerview;
    Acknowlegement_adapter acknowlegement_adapter;
    private TextView dataspedd;
    /**
     * Airtime from the last list response, or "1" when it is missing or empty; handed to
     * PlayerFragment under "time".
     */
    String time;
    private Handler handler = new Handler();
    /**
     * Same self-re-posting 10-second refresh as in HomeFragment. It is posted in onCreateView and
     * onStart and removed in onStop.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            updateSpeedLabel();
            handler.postDelayed(this, 10000);
        }
    };

    public LiveBroadcastingvideo() {

    }

    /**
     * Static, so a caller needs only a FragmentManager. It replaces the content of R.id.frame with
     * a new TicketActivity and records the change on the back stack, so Back restores the previous
     * fragment. The commit runs asynchronously.
     */
    public static void openTickets(FragmentManager fm) {
        FragmentTransaction transaction = fm.beginTransaction();

        transaction.replace(R.id.frame, new TicketActivity());
        transaction.addToBackStack(null);
        transaction.commit();
    }



        @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_broadcastingvideo, container, false);
        initView(view);
        // Must be found before the speed check below, which writes to it.
        dataspedd = view.findViewById(R.id.dataspedd);

        // Same speed thresholds as HomeFragment: under 50 Mbps is "Slow", 50 to 69 is "Good", and
        // everything else is "Fast". Unlike HomeFragment, this screen shows no toast.
        if(Connectivity.isConnectedFast(getActivity())==true){
            WifiManager wifiManager = (WifiManager) (ContextUtils.getApplicationContext())
                    .getSystemService(Context.WIFI_SERVICE);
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
        else
        {
            dataspedd.setText("Slow");

        }
        handler.postDelayed(runnable, 10000);
        return view;
    }
    /**
     * Same check as in onCreateView, run by the runnable every 10 seconds; unlike the HomeFragment
     * version, it shows no toast when the connection is slow.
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
        }
    }
    /**
     * Wires the drawer toggle and then either loads the list or sends the user to log in. The
     * list's layout manager and adapter are set later, and only when rows arrive.
     */
    private void initView(View view) {
        header = view.findViewById(R.id.header);
        ImageView toggle = view.findViewById(R.id.toggle);
        // The cast assumes the host activity is Dashboard.
        toggle.setOnClickListener((v) -> {
            ((Dashboard) LiveBroadcastingvideo.this.getActivity()).openDrawer();

        });
        newListrecyclerview =(RecyclerView) view.findViewById(R.id.recycler_view);
        // A logged-out user gets a toast and SocialLoginActivity, and this fragment's list stays
        // empty.
        if(Utility.isLogin(getActivity())) {
            LiveBroadcastingvideoList();
        }
        else {
            Toast.makeText(getActivity(),"Please login First...",Toast.LENGTH_LONG).show();
            startActivity(new Intent(getActivity(), SocialLoginActivity.class));
        }

    }


    /**
     * Requests broadcasts for the stored login id while a progress dialog shows. A "200" response
     * with rows fills the list, and a "200" response without rows shows a snackbar. A null body is
     * logged, while other statuses and failures leave the list empty.
     */
    public void LiveBroadcastingvideoList(){
        final Dialog dialog = CustomDialog.showProgressDialog(getActivity());
        dialog.show();
        Apis.getAPIService().getStreamBroadcastingList(Utility.getLoginId(getActivity())).enqueue(new Callback<LiveBroadcastingModel>() {
            @SuppressLint("Assert")
            @Override
            public void onResponse(Call<LiveBroadcastingModel> call, Response<LiveBroadcastingModel> response) {
                dialog.dismiss();
                // Returns after the dialog is closed when the fragment is detached, so no view is
                // touched without an activity.
                if (getActivity() == null) return;
                LiveBroadcastingModel liveBroadcastingResponse = response.body();
                if (liveBroadcastingResponse!=null) {
                    if (liveBroadcastingResponse.getStatus().equals("200")) {
                        Log.d("response","gh"+liveBroadcastingResponse.getMessage());
                        List<LiveBroadcastingModel.Data> data = liveBroadcastingResponse.getData();
                        if (data!=null && data.size()!=0) {
                            // A null or "" airtime falls back to "1"; an airtime of "30" would be
                            // kept as "30".
                            if (liveBroadcastingResponse.getUser().getAirtime()!=null &&
                                    !liveBroadcastingResponse.getUser().getAirtime().isEmpty()) {
                                time = liveBroadcastingResponse.getUser().getAirtime();
                            }
                            else
                            {
                                time = "1";

                            }
                            Log.d("iiiiiiiiiii","gh"+time);
                            // A new layout manager and adapter are set each time the list loads.
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false);

                            newListrecyclerview.setLayoutManager(layoutManager);
                            // This local adapter, not the acknowlegement_adapter field, goes on
                            // the list. It is built after time is set, so every row click reads a
                            // filled value.
                            Acknowlegement_adapter acknowlegement_adapter = new Acknowlegement_adapter(getActivity(),data);
                            newListrecyclerview.setAdapter(acknowlegement_adapter);
                        } else {
                            // Shown both when data is null and when it is empty.
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Video Found", Snackbar.LENGTH_LONG);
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
            public void onFailure(Call<LiveBroadcastingModel> call, Throwable t) {
                // A failure only closes the dialog and logs; no message reaches the user.
                dialog.dismiss();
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

    @Override
    public void onStop() {
        super.onStop();
        // Removes the pending refresh so it does not run while stopped; onStart posts it again.
        handler.removeCallbacks(runnable);
    }

    /**
     * Adapter over the broadcast rows of one response; the list is not changed after construction.
     */
    private class Acknowlegement_adapter extends RecyclerView.Adapter<Acknowlegement_adapter.MyViewHolder> {

        List<LiveBroadcastingModel.Data> list;
        Context mContext;
        public Acknowlegement_adapter(Context mContext, List<LiveBroadcastingModel.Data> data) {
            this.list = data;
            this.mContext = mContext;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.livevideolist, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

            holder.videoname.setText(list.get(position).getTitle());
            // The description is parsed as HTML, so its markup renders as styled text.
            holder.tvVideodiscription.setText(Html.fromHtml(list.get(position).getDes()));
            Gson gson =new Gson();
            // Live is compared with the string "true", and any other value hides the icon; a null
            // getLive would throw here.
            if (list.get(position).getLive().equals("true")){
                holder.liveicn.setVisibility(View.VISIBLE);
            }
            else {
                holder.liveicn.setVisibility(View.GONE);
            }
            // Opens PlayerFragment in R.id.frame on the back stack, passing the whole row and the
            // airtime.
            holder.itemView.setOnClickListener(view -> {
                Fragment fragment = new PlayerFragment();
                Bundle bundle = new Bundle();
                // Serialized against LiveBroadcastingModel.Data, so the receiver can rebuild the
                // row with Gson and that class.
                bundle.putString("id", gson.toJson(list.get(position), LiveBroadcastingModel.Data.class));
                bundle.putString("time", time);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame, fragment);
                // The arguments are attached before commit, which runs the transaction later, so
                // PlayerFragment has them when it starts.
                fragment.setArguments(bundle);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onViewDetachedFromWindow(MyViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView image;
            private ImageView liveicn;
            private TextView totalview;
            private ImageView vote;
            private ImageView share;
            private TextView videoname;
            private TextView tvVideodiscription;

            /**
             * Of these views, onBindViewHolder writes only videoname, tvVideodiscription and
             * liveicn.
             */
            public MyViewHolder(View view) {
                super(view);
                image =view.findViewById(R.id.image);
                liveicn =view.findViewById(R.id.liveicn);
                totalview =view.findViewById(R.id.totalview);
                vote =view.findViewById(R.id.vote);
                share =view.findViewById(R.id.share);
                videoname =view.findViewById(R.id.videoname);
                totalview =view.findViewById(R.id.totalview);
                tvVideodiscription =view.findViewById(R.id.tvVideodiscription);
            }
        }
    }

}
