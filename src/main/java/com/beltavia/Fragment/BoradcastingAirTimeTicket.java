/*
 * Shows a vertical list of broadcasting air-time tickets from the live-broadcasting endpoint and
 * sends a tapped ticket to the payment screen. onCreateView inflates the layout, finds the
 * RecyclerView and starts the asynchronous request. The callback sets the layout manager and
 * adapter only when data arrives, so the list stays empty until then. The adapter uses the same
 * list for binding, counting and the click extras, and each click starts MakePaymentActivity with
 * the item's price, sku and id plus a tag of "2".
 */
package com.beltavia.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltavia.Activity.MakePaymentActivity;
import com.beltavia.Api.Apis;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Model.TicketModel;
import com.beltavia.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BoradcastingAirTimeTicket extends Fragment {

    RecyclerView recyclerview_tickets;

    RelativeLayout rl1, rl2, rl3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_boradcasting_air_time_ticket, container, false);
        recyclerview_tickets = view.findViewById(R.id.recyclerview_tickets);

        TicketList();

        return view;

    }

    /**
     * Shows a progress dialog, then enqueues the request for list type "2". Retrofit runs the
     * callback later on the main thread, and both callback paths dismiss the dialog first, so it
     * never stays up after a reply or a failure.
     */
    public void TicketList() {
        Dialog dialog = CustomDialog.showProgressDialog(getActivity());
        dialog.show();
        Call<TicketModel> call = Apis.getAPIService().getLiveBroadcastingList("2");
        call.enqueue(new Callback<TicketModel>() {
            @Override
            @SuppressLint("Assert")
            public void onResponse(Call<TicketModel> call, Response<TicketModel> response) {
                dialog.dismiss();
                // The fragment may have been detached while the request was in flight; returning
                // here avoids building views or a Snackbar with no activity.
                if (getActivity() == null) return;
                TicketModel model = response.body();
                // Retrofit leaves the body null for a non-success HTTP reply, which falls through
                // to the log-only branch below.
                if (model != null) {
                    // Only the exact string "200" fills the list. Any other status leaves the list
                    // empty and shows a long Snackbar saying no video was found, whose CLOSE
                    // action has an empty listener.
                    if (model.getStatus().equals("200")) {
                        Log.d("response", "gh" + model.getMessage());
                        List<TicketModel.Data> list = model.getData();
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                        recyclerview_tickets.setLayoutManager(layoutManager);
                        RecyclerviewTicketsAdapter adapter = new RecyclerviewTicketsAdapter(getActivity(), list);
                        recyclerview_tickets.setAdapter(adapter);
                    } else {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), "No Video Found", Snackbar.LENGTH_LONG)
                                .setAction("CLOSE", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                })
                                .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                                .show();
                    }
                } else {
                    Log.d("response", "gh" + response.message());
                }
            }

            @Override
            public void onFailure(Call<TicketModel> call, Throwable t) {
                dialog.dismiss();
                Log.d("response", "gh" + t.getMessage());
            }
        });
    }

    /**
     * Binds each ticket to a card and keeps the list by reference. The list must be non-null,
     * since getItemCount calls size() on it.
     */
    private class RecyclerviewTicketsAdapter extends RecyclerView.Adapter<RecyclerviewTicketsAdapter.MyViewHolder> {
        Context context;
        LayoutInflater inflater;
        List<TicketModel.Data> list;

        public RecyclerviewTicketsAdapter(Context ctx, List<TicketModel.Data> list) {
            context = ctx;
            inflater = LayoutInflater.from(ctx);
            this.list = list;

        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            View view = inflater.inflate(R.layout.cardview_tickets, null);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {
            myViewHolder.tvtitle.setText(list.get(i).getTitle());
            // Price is shown with a trailing dollar sign, so a v_price of "5" displays as "5$".
            // The airtime label is the same fixed text for every row.
            myViewHolder.tvprice.setText(list.get(i).getV_price() + "$");
            myViewHolder.tvtime.setText("2 min Airtime");
            // The image URL is the competition image base joined with the item's image name, and
            // Picasso shows photo_1 if loading fails.
            Picasso.get().load(Apis.COMPETITION_IMAGE_URL + list.get(i).getImage()).error(R.drawable.photo_1).into(myViewHolder.image);
            // The lambda captures the bind-time position i, so a click opens payment for the
            // ticket bound at that position. The numeric id is sent as a string.
            myViewHolder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), MakePaymentActivity.class);
                intent.putExtra("tag", "2");
                intent.putExtra("price", list.get(i).getV_price());
                intent.putExtra("sku", list.get(i).getSku());
                intent.putExtra("id", String.valueOf(list.get(i).getId()));
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Holds the card views; only image, title, price and time are looked up, so the other
         * declared TextViews stay null.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView image;
            private TextView tvtitle, tvtime, tvprice, tvlocation, tvdate, tvpremium;

            Context context;

            public MyViewHolder(View itemView) {
                super(itemView);
                context = itemView.getContext();
                image = itemView.findViewById(R.id.image);
                tvtitle = itemView.findViewById(R.id.tvtitle);
                tvprice = itemView.findViewById(R.id.tvprice);
                tvtime = itemView.findViewById(R.id.tvtime);
            }
        }
    }
}
