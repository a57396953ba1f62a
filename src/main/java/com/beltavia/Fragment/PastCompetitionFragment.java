/*
 * Shows a vertical list of past competitions for one country, fetched from the server when the
 * view is created. onCreateView reads the country id from the "id" argument. PastCompetition then
 * sends the request with that id and shows a progress dialog until either callback runs. On a
 * "200" response with at least one item, the list goes to the inner adapter, which binds each card
 * and opens PastCompetitiondeatils with the item's id on tap. An empty list instead shows a
 * message in both a TextView and a Snackbar.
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
import android.widget.TextView;

import com.beltavia.Activity.PastCompetitiondeatils;
import com.beltavia.Api.Apis;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Model.PastcompetitionListModel;
import com.beltavia.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PastCompetitionFragment extends Fragment {
    RecyclerView recyclerview_competition;
    /**
     * Country id from the "id" fragment argument; it stays null when the fragment has no
     * arguments, and PastCompetition still passes it to the request.
     */
    String country_id;
    /**
     * Message view for the empty state; it is hidden again whenever a "200" response arrives.
     */
    TextView toastmsg;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_past_competition, container, false);

        Bundle args = getArguments();
        if (args != null) {

            country_id = args.getString("id");
        }

        recyclerview_competition = v.findViewById(R.id.recyclerview_competition);
        toastmsg = v.findViewById(R.id.toastmsg);

        // The request starts only after both views are looked up, because the callbacks write to
        // them.
        PastCompetition();

        return v;
    }


    public void PastCompetition() {

        // The dialog is dismissed in both onResponse and onFailure, so it closes whatever the
        // outcome.
        final Dialog dialog = CustomDialog.showProgressDialog(getActivity());
        dialog.show();
        Call<PastcompetitionListModel> call = Apis.getAPIService().getpastcompetitionList(country_id);

        call.enqueue(new Callback<PastcompetitionListModel>() {
            @SuppressLint("Assert")
       @Override
            public void onResponse(Call<PastcompetitionListModel> call, Response<PastcompetitionListModel> response) {
                dialog.dismiss();
                // The dialog is dismissed before this check so that it closes even when the
                // fragment has been detached; after detaching, getActivity() is null and
                // everything below, which needs the activity and its resources, is skipped.
                if (getActivity() == null) return;

                PastcompetitionListModel mainResponse = response.body();

                // A null body, as Retrofit gives for a non-2xx HTTP status, is only logged; the
                // list and the message keep their current state.
                if (mainResponse == null) {

                    Log.d("response", "gh" + response.message());
                }
                else if (mainResponse.getStatus().equals("200")) {

                    // Reached only when the body's status string equals "200"; any other status
                    // falls through and changes nothing on screen.
                    toastmsg.setVisibility(View.GONE);
                    Log.d("response", "gh" + mainResponse.getMessage());

                    List<PastcompetitionListModel.Data> competitions = mainResponse.getData();


                    // A null data list and an empty one both count as no results.
                    if (competitions == null || competitions.size() == 0) {
                        toastmsg.setVisibility(View.VISIBLE);
                        toastmsg.setText("No Competition Found");
                        // The action's listener does nothing itself; passing one makes the CLOSE
                        // button appear, and tapping a Snackbar action dismisses the Snackbar.
                        Snackbar.make(getActivity().findViewById(android.R.id.content), "No Competition Found", Snackbar.LENGTH_LONG)
                                .setAction("CLOSE", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                })
                                .setActionTextColor(getResources().getColor(android.R.color.holo_red_light ))
                                .show();



                    } else {
                        // A fresh layout manager and adapter are set on every successful load,
                        // replacing any list shown before.
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        recyclerview_competition.setLayoutManager(layoutManager);
                        RecyclerviewCompetitionAdapter viewAdapter = new RecyclerviewCompetitionAdapter(getActivity(), competitions);
                        recyclerview_competition.setAdapter(viewAdapter);
                    }
                }
            }



            @Override
            public void onFailure(Call<PastcompetitionListModel> call, Throwable t) {
                dialog.dismiss();

                Log.d("response","gh"+t.getMessage());
                // Logging happens even when detached; only the Snackbar needs the activity.
                if (getActivity() == null) return;
                Snackbar.make(getActivity().findViewById(android.R.id.content), "something went wrong", Snackbar.LENGTH_LONG).show();
            }
        });
    }




    /**
     * Adapter over the list from the response; it keeps that list reference and reads items by
     * position.
     */
    private class RecyclerviewCompetitionAdapter extends RecyclerView.Adapter<RecyclerviewCompetitionAdapter.MyViewHolder> {
        Context context;
        List<PastcompetitionListModel.Data> list;
        LayoutInflater inflater;


        public RecyclerviewCompetitionAdapter(Context context, List<PastcompetitionListModel.Data> list) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View convertView = inflater.inflate(R.layout.cardview_past_competition, null);
            return new MyViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {
            myViewHolder.tvEventname.setText(list.get(i).getName());
            myViewHolder.tvEventDate.setText(list.get(i).getDate());
            myViewHolder.tvLocation.setText(list.get(i).getLocation());


            // The image URL is COMPETITION_IMAGE_URL with the item's image name appended; if
            // loading fails, the launcher icon is shown instead.
            Picasso.get().load(Apis.COMPETITION_IMAGE_URL+list.get(i).getImage()).error(R.mipmap.ic_launcher).into(myViewHolder.ivEventImage);

            // The listener captures the bound position i and the list, and passes that item's id
            // under the "id" extra to the details screen.
            myViewHolder.itemView.setOnClickListener((View v) -> {
                startActivity(new Intent(getActivity(), PastCompetitiondeatils.class).putExtra("id",list.get(i).getId()));

            });


        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Holds one card's views, looked up once per created holder so that binding only sets
         * values.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tvEventname,tvEventDate,tvLocation;
            private ImageView ivEventImage;

            Context context;

            public MyViewHolder(View itemView) {
                super(itemView);
                context = itemView.getContext();
                ivEventImage = itemView.findViewById(R.id.ivEventImage);
                tvEventname = itemView.findViewById(R.id.tvEventname);
                tvLocation = itemView.findViewById(R.id.tvLocation);
                tvEventDate = itemView.findViewById(R.id.tvEventDate);


            }
        }
    }

}
