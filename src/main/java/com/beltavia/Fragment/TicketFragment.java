/*
 * Lists tickets that can be bought. When the view is created it requests the live-broadcasting
 * list with the argument "1" and shows each entry as a card with its title, price, vote count and
 * image. Tapping a card starts MakePaymentActivity with the ticket's price, sku and id, plus a
 * "tag" extra of "1". The request shows a progress dialog that both callbacks dismiss.
 */
package com.beltavia.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

public class TicketFragment extends Fragment {
    RecyclerView recyclerview_tickets;
    RelativeLayout rl1, rl2, rl3;


    public TicketFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket, container, false);

        recyclerview_tickets = view.findViewById(R.id.recyclerview_tickets);
        TicketList();
        return view;
    }

    /**
     * With status "200" and a non-null list, installs a vertical list adapter. A null list shows a
     * "No Data Found" snackbar, and a null body only logs the response message.
     */
    public void TicketList() {
        final Dialog dialog = CustomDialog.showProgressDialog(getActivity());
        dialog.show();
        Apis.getAPIService().getLiveBroadcastingList("1").enqueue(new Callback<TicketModel>() {
            @SuppressLint("Assert")
            @Override
            public void onResponse(@NonNull Call<TicketModel> call, @NonNull Response<TicketModel> response) {
                dialog.dismiss();
                // If the fragment detached during the request, getActivity() is null, so the
                // result is ignored after the dialog is closed.
                if (getActivity() == null) return;
                TicketModel info = response.body();
                if (info != null) {
                    if (info.getStatus().equals("200")) {
                        Log.d("response", "gh" + info.getMessage());
                        List<TicketModel.Data> list = info.getData();
                        if (list != null) {
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                            recyclerview_tickets.setLayoutManager(linearLayoutManager);
                            RecyclerviewTicketsAdapter recyclerviewTicketsAdapter = new RecyclerviewTicketsAdapter(getActivity(), list);
                            recyclerview_tickets.setAdapter(recyclerviewTicketsAdapter);
                        } else {
                            // The snackbar is anchored to the activity's android.R.id.content
                            // view, so it appears over the whole screen. The CLOSE action has an
                            // empty handler because tapping an action dismisses the snackbar
                            // anyway.
                            View parentLayout = getActivity().findViewById(android.R.id.content);
                            Snackbar.make(parentLayout, "No Data Found", Snackbar.LENGTH_LONG)
                                    .setAction("CLOSE", view -> {
                                    })
                                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                                    .show();

                        }

                    }
                } else {
                    Log.d("response", "gh" + response.message());

                }


            }

            @Override
            public void onFailure(@NonNull Call<TicketModel> call, @NonNull Throwable t) {
                dialog.dismiss();
                Log.d("response", "gh" + t.getMessage());
            }
        });
    }

    private class RecyclerviewTicketsAdapter extends RecyclerView.Adapter<RecyclerviewTicketsAdapter.MyViewHolder> {
        Context context;
        LayoutInflater inflater;
        List<TicketModel.Data> list;

        public RecyclerviewTicketsAdapter(Context context, List<TicketModel.Data> list) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so the card root's XML layout_ attributes are not
            // applied.
            View view = inflater.inflate(R.layout.cardview_tickets, null);

            return new MyViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

            holder.tvtitle.setText(list.get(position).getTitle());

            // The price is shown with a trailing dollar sign; for example, "5" is shown as "5$".
            holder.tvprice.setText(list.get(position).getV_price() + "$");



            // The airtime value is labelled as a vote count; for example, 10 is shown as "10
            // Vote".
            holder.tvtime.setText(list.get(position).getAirtime() + " Vote");
            Picasso.get().load(Apis.COMPETITION_IMAGE_URL + list.get(position).getImage())
                    .error(R.drawable.photo_1)
                    .into(holder.image);

            holder.itemView.setOnClickListener(view -> {
                // The price and sku are passed unchanged, while the numeric id is converted to its
                // decimal string.
                Intent intent = new Intent(getActivity(), MakePaymentActivity.class);
                intent.putExtra("tag", "1");
                intent.putExtra("price", list.get(position).getV_price());
                intent.putExtra("sku", list.get(position).getSku());
                intent.putExtra("id", String.valueOf(list.get(position).getId()));
                startActivity(intent);
            });


        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Caches the card's views; only image, tvtitle, tvprice and tvtime are looked up in the
         * constructor.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tvdate;
            private TextView tvpremium;
            private TextView tvtitle;
            private TextView tvlocation;
            private ImageView image;
            private TextView tvprice;
            private TextView tvtime;

            Context context;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                this.context = itemView.getContext();

                image = itemView.findViewById(R.id.image);
                tvtitle = itemView.findViewById(R.id.tvtitle);
                tvprice = itemView.findViewById(R.id.tvprice);
                tvtime = itemView.findViewById(R.id.tvtime);
            }
        }
    }
}
