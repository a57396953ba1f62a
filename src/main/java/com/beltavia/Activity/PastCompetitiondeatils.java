/*
 * Shows a finished competition's details and its winners. onCreate takes the competition id from
 * the intent, binds the views and calls PastCompetition, which fetches the detail asynchronously.
 * On a 200 status the response fills the title, date, description, location and image. Its winner
 * list feeds a horizontal list built by the inner adapter.
 */
package com.beltavia.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltavia.Api.Apis;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Model.PastCompetitiondetailModel;
import com.beltavia.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PastCompetitiondeatils extends AppCompatActivity
{
    private TextView tvEventname;
    private TextView tvLocation;
    private TextView tvDate;
    private TextView tvdiscription;
    private ImageView image;
    RecyclerView recyclerview_competition;
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_competitiondeatils);
       // get then toString accepts the extra whatever type it was stored as, so a numeric id
       // becomes its decimal text; the extras must contain the id key.
       id = getIntent().getExtras().get("id").toString();
        Log.d("iiiiresult", "" + id);
        // initView must run before PastCompetition, since the response handler writes into the
        // views it looks up.
        initView();
        PastCompetition();
    }

    private void initView() {
        recyclerview_competition = (RecyclerView) findViewById(R.id.recyclerview_competition);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(view -> onBackPressed());
        image = (ImageView) findViewById(R.id.image);
        tvEventname = (TextView) findViewById(R.id.tvEventname);
        tvLocation = (TextView) findViewById(R.id.tvLocation);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvdiscription = (TextView) findViewById(R.id.tvdiscription);
    }

    public void PastCompetition()
    {
        Dialog dialog = CustomDialog.showProgressDialog(this);
        dialog.show();
        // Requests the detail for the id read in onCreate.
        Call<PastCompetitiondetailModel> call = Apis.getAPIService().getpastcompetitionDetail(id);
        call.enqueue(new Callback<PastCompetitiondetailModel>()
        {
            @Override
            @SuppressLint("Assert")
            public void onResponse(Call<PastCompetitiondetailModel> call, Response<PastCompetitiondetailModel> response)
            {
                dialog.dismiss();
                PastCompetitiondetailModel pastCompetitiondetailModel = response.body();
                // A null body only logs the HTTP message; a non-200 status does nothing, leaving
                // the views empty.
                if (pastCompetitiondetailModel != null) {
                    if (pastCompetitiondetailModel.getStatus().equals("200"))
                    {


                        Log.d("response", "gh" + pastCompetitiondetailModel.getMessage());
                        // All header fields come from the competition object nested in data.
                        tvEventname.setText(pastCompetitiondetailModel.getData().getCompetition().getCtitle());
                        tvDate.setText(pastCompetitiondetailModel.getData().getCompetition().getDate());
                        tvdiscription.setText(pastCompetitiondetailModel.getData().getCompetition().getDescription());
                        tvLocation.setText(pastCompetitiondetailModel.getData().getCompetition().getLocation());


                        // The image name is appended to the competition image base URL; the
                        // launcher icon is shown if loading fails.
                        Picasso.get().load(Apis.COMPETITION_IMAGE_URL + pastCompetitiondetailModel.getData().getCompetition().getImage()).error(R.mipmap.ic_launcher).into(image);

                        // The winners come in the same response; their list goes to the adapter
                        // directly and is laid out horizontally.
                        List<PastCompetitiondetailModel.Winner> list_winner = pastCompetitiondetailModel.getData().getWinner();
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PastCompetitiondeatils.this);
                        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                        recyclerview_competition.setLayoutManager(linearLayoutManager);
                        RecyclerviewCompetitionAdapter recyclerviewCompetitionAdapter = new RecyclerviewCompetitionAdapter(PastCompetitiondeatils.this, list_winner);
                        recyclerview_competition.setAdapter(recyclerviewCompetitionAdapter);

                    }
                } else {
                    Log.d("response", "gh" + response.message());

                }

            }

            @Override
            public void onFailure(Call<PastCompetitiondetailModel> call, Throwable t) {
                dialog.dismiss();
                Log.d("response", "gh" + t.getMessage());
            }
        });

    }

    private class RecyclerviewCompetitionAdapter extends RecyclerView.Adapter<RecyclerviewCompetitionAdapter.MyViewHolder>
    {
        LayoutInflater inflater;
        Context context;
        List<PastCompetitiondetailModel.Winner> list;
        RecyclerviewCompetitionAdapter(Context ctx, List<PastCompetitiondetailModel.Winner> list)
        {
            context = ctx;
            inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @NonNull
        @Override
        public RecyclerviewCompetitionAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.competitiondetailcard, null);
            return new RecyclerviewCompetitionAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position)
        {
            // Each winner row shows the name and the place; the place goes into tvLocation, which
            // is bound to the tvplace view.
            holder.tvEventname.setText(list.get(position).getName());
            holder.tvLocation.setText(list.get(position).getPlace());

            // Winner images use the competition image base URL and are resized to 200 by 200
            // pixels before display.
            Picasso.get().load(Apis.COMPETITION_IMAGE_URL+list.get(position).getImage())
                    .error(R.mipmap.ic_launcher)
                    .error(R.drawable.a_2)
                    .resize(200,200).into(holder.ivEventImage);

            holder.itemView.setOnClickListener(view -> {

            });
        }

        @Override
        public int getItemCount()
        {
            // Size of the winner list taken from the response.
            return list.size();

        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            Context context;
            private ImageView ivEventImage;
            private TextView tvEventname;
            private TextView tvLocation;
            private TextView tvEventDate;
            /**
             * Caches the winner row's image, name and place views once per holder.
             */
            public MyViewHolder(View itemView) {
                super(itemView);
                context = itemView.getContext();
                ivEventImage = (ImageView) itemView.findViewById(R.id.image);
                tvEventname = (TextView) itemView.findViewById(R.id.tvname);
                tvLocation = (TextView) itemView.findViewById(R.id.tvplace);
            }
        }
    }
}
