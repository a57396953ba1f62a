/*
 * Shows sponsors grouped by category. When the view is created it fetches the category list and
 * puts the category titles in the spinner. Each spinner selection then fetches that category's
 * sponsors into a vertical RecyclerView. Both requests are asynchronous Retrofit calls; each shows
 * a progress dialog and dismisses it in both the response and the failure callback. The categories
 * field is shared by the spinner adapter and the selection listener, so both index the list stored
 * by the latest category response. Tapping a sponsor card opens its link with an ACTION_VIEW
 * intent, and the toggle icon asks the host Dashboard to open its drawer.
 */
package com.beltavia.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavia.Activity.Dashboard;
import com.beltavia.Api.Apis;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Model.SponserDetailModel;
import com.beltavia.Model.SponsorCategoryModel;
import com.beltavia.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SponsorsActivity extends Fragment {
    private RecyclerView recyclerview_events;
    private Spinner spntype;
    private TextView tvtitle;
    private ImageView toggle;
    /**
     * Assigned in the category response callback. The spinner adapter and the selection listener
     * both index it by spinner position, so spinner position n always maps to categories.get(n).
     */
    List<SponsorCategoryModel.Data> categories;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_sponsors, container, false);
        // initView binds the spinner, title and list before the request starts, because the
        // response callback writes to those fields.
        initView(view);
        SponsorCategoryList();
        toggle= view.findViewById(R.id.toggle);
        // The cast assumes the host activity is a Dashboard; any other host throws
        // ClassCastException when the icon is tapped.
        toggle.setOnClickListener(view1 -> {
            ((Dashboard)getActivity()).openDrawer();
        });

        return view;

    }

    private void initView(View view) {
        spntype=view.findViewById(R.id.spntype);
        tvtitle=view.findViewById(R.id.tvtitle);
        recyclerview_events=view.findViewById(R.id.recyclerview_events);
    }

    /**
     * Fetches the sponsor categories. On a body with status "200" it installs a spinner adapter
     * and a selection listener. A null body only logs the response message, and any other status
     * leaves the spinner unchanged.
     */
    public void SponsorCategoryList(){
        final Dialog dialog = CustomDialog.showProgressDialog(getActivity());
        dialog.show();
        Apis.getAPIService().getSponsorCategory().enqueue(new Callback<SponsorCategoryModel>() {
            @SuppressLint("Assert")
            @Override
            public void onResponse(@NonNull Call<SponsorCategoryModel> call, @NonNull Response<SponsorCategoryModel> response) {
                dialog.dismiss();
                SponsorCategoryModel info = response.body();
                if (info != null) {
                    if (info.getStatus().equals("200")) {
                        categories=info.getData();
                        // The adapter reads the categories field on every call, so its count and
                        // rows follow the list assigned just above.
                        BaseAdapter baseAdapter = new BaseAdapter() {
                            @Override
                            public int getCount() {
                                return categories.size();
                            }

                            @Override
                            public Object getItem(int position) {
                                return null;
                            }

                            @Override
                            public long getItemId(int position) {
                                // The row id is the category id, so the selection listener's id
                                // argument carries the same value that it reads from the list.
                                return categories.get(position).getId();
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // Each call inflates a fresh layout_spinner1 row and puts the
                                // category title into its texttt view. BaseAdapter's default
                                // getDropDownView calls getView, so the dropdown rows use the same
                                // layout.
                                convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_spinner1, null);
                                TextView names = convertView.findViewById(R.id.texttt);
                                names.setText(categories.get(position).getTitle());
                                return convertView;
                            }
                        };
                        spntype.setAdapter(baseAdapter);

                        // A Spinner reports its initial selection, position 0, once it is laid
                        // out, so the first category's sponsors load without any user action.
                        spntype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                tvtitle.setText(categories.get(position).getTitle());
                                Log.d("asdfghjkl","asdfgnhj"+categories.get(position).getId());
                                // The id is sent as its decimal string; for example, id 7 is sent
                                // as "7".
                                SponsorDetail(String.valueOf(categories.get(position).getId()));
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                                // Falls back to the first category; with an empty list, get(0)
                                // would throw IndexOutOfBoundsException.
                                tvtitle.setText(categories.get(0).getTitle());
                                SponsorDetail(String.valueOf(categories.get(0).getId()));
                            }
                        });
                    }
                } else {
                    Log.d("response", "gh" + response.message());

                }


            }

            @Override
            public void onFailure(@NonNull Call<SponsorCategoryModel> call, @NonNull Throwable t) {
                dialog.dismiss();
                Log.d("response", "gh" + t.getMessage());
            }
        });
    }


    /**
     * Fetches the sponsors of one category. Each successful response replaces the RecyclerView's
     * layout manager and adapter with new ones, so switching category rebuilds the whole list
     * instead of updating it.
     */
    public void SponsorDetail(String detailid){
        final Dialog dialog = CustomDialog.showProgressDialog(getActivity());
        dialog.show();
        Apis.getAPIService().getSponsorDetail(detailid).enqueue(new Callback<SponserDetailModel>() {
            @SuppressLint("Assert")
            @Override
            public void onResponse(@NonNull Call<SponserDetailModel> call, @NonNull Response<SponserDetailModel> response) {
                dialog.dismiss();
                // The fragment may detach while the request is running. getActivity() is then null
                // and no adapter Context is available, so the result is dropped after the dialog
                // is closed.
                if (getActivity() == null) return;
                SponserDetailModel info = response.body();
                if (info != null) {
                    if (info.getStatus().equals("200")) {
                        Log.d("response", "gh" + info.getMessage());
                        List<SponserDetailModel.Data>  detailList = info.getData();
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                        layoutManager.setOrientation(RecyclerView.VERTICAL);
                        recyclerview_events.setLayoutManager(layoutManager);
                        RecyclerviewEventsAdapter  adapter = new RecyclerviewEventsAdapter(getActivity(),detailList);
                        recyclerview_events.setAdapter(adapter);
                    }
                } else {
                    Log.d("response", "gh" + response.message());

                }


            }

            @Override
            public void onFailure(@NonNull Call<SponserDetailModel> call, @NonNull Throwable t) {
                dialog.dismiss();
                Log.d("response", "gh" + t.getMessage());
            }
        });
    }

    /**
     * Binds sponsor details to sponser_cardview cards. It keeps a reference to the list it is
     * given, and the outer fragment's startActivity launches links.
     */
    private class RecyclerviewEventsAdapter extends RecyclerView.Adapter<RecyclerviewEventsAdapter.MyViewHolder> {
        Context context;
        List<SponserDetailModel.Data> sponsors;
        LayoutInflater inflater;

        public RecyclerviewEventsAdapter(Context context, List<SponserDetailModel.Data> list) {
            this.context = context;
            this.sponsors = list;
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public RecyclerviewEventsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The card is inflated without a parent, so the layout_ attributes on its XML root are
            // not applied and RecyclerView supplies default layout params.
            View view = inflater.inflate(R.layout.sponser_cardview, null);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerviewEventsAdapter.MyViewHolder holder, int position) {

            holder.tvtitle.setText(sponsors.get(position).getTitle());
            // The description is treated as HTML markup and shown as styled text.
            holder.discription.setText(Html.fromHtml(sponsors.get(position).getDescripation()));
            // The image URL is COMPETITION_IMAGE_URL followed by the sponsor's image name; if the
            // load fails, repeat_grid_20 is shown instead.
            Picasso.get().load(Apis.COMPETITION_IMAGE_URL + sponsors.get(position).getImage())
                    .error(R.drawable.repeat_grid_20)
                    .into(holder.image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A null link, or one that no app can open (such as one missing 'http://'),
                    // shows a toast instead of starting an activity.
                    if (sponsors.get(position).getLink() != null){

                        Uri uri = Uri.parse(sponsors.get(position).getLink());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "There is no website link of sponser website", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(getActivity(), "There is no website link of sponser website", Toast.LENGTH_SHORT).show();

                    }


                }
            });

        }

        @Override
        public int getItemCount() {
            return sponsors.size();
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {
            private  TextView tvtitle;
            private  ImageView image;
            private  TextView discription;


            Context context;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                this.context = itemView.getContext();
                tvtitle=itemView.findViewById(R.id.tvtitle);
                image=itemView.findViewById(R.id.image);
                discription=itemView.findViewById(R.id.discription);

            }

        }
    }

}
