/*
 * Lets the user browse past events filtered by year and type, shown as a two-column image grid. On
 * view creation, LiveYearList fetches the years and fills the year spinner. Selecting a year
 * stores its id and calls PastEvent at once, and the search button calls it again with the current
 * year and the type chosen in the second spinner. PastEvent sends both values to the server and,
 * on a "200" response, installs a new grid adapter. Tapping a grid card opens a full-screen dialog
 * with a zoomable copy of that event's image.
 */
package com.beltavia.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beltavia.Api.Apis;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Extra.Imageloader;
import com.beltavia.Model.PastEventModel;
import com.beltavia.Model.YearListModel;
import com.beltavia.R;
import com.jsibbold.zoomage.ZoomageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.ContextUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnClickListener for the search button, the only view registered with it.
 */
public class PastEventsFragment extends Fragment implements View.OnClickListener {
    private Spinner spnyear, spntype;
    private Button btnsearch;
    /**
     * Both are sent to the server as strings: category is "0" or "1" from the type spinner, and
     * year is the selected year's id. Each stays null until its spinner reports a selection.
     */
    String category, year;
    /**
     * Replaced wholesale by the server's list on a "200" year response; the year spinner's adapter
     * and listener read it by position.
     */
    List<YearListModel.Data> years;
    Imageloader imageLoader;

    RecyclerView recyclerview_events;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_past_events, container, false);
        years = new ArrayList<>();
        // The request starts before the views are looked up; Retrofit on Android runs enqueue
        // callbacks on the main thread after onCreateView has returned, so spnyear is assigned by
        // the time the response is handled.
        LiveYearList();
        recyclerview_events = v.findViewById(R.id.recyclerview_events);


        initView(v);
        // The loader is created here and first used when the events adapter binds rows, which
        // happens only after a PastEvent response.
        imageLoader=new Imageloader(ContextUtils.getApplicationContext());


        return v;
    }


    private void initView(View v) {
        spnyear = v.findViewById(R.id.spnyear);
        spntype = v.findViewById(R.id.spntype);

        spntype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Colours the displayed selection white, then maps the first position to category "0"
            // and every other position to "1"; for example, position 2 also gives "1".
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                if (pos == 0)
                    category = "0";
                else {
                    category = "1";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                // With nothing selected, the type falls back to "0".
                category = "0";
            }

        });


        btnsearch = v.findViewById(R.id.btnsearch);
        btnsearch.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Search re-runs the request with whatever year and category are stored at that
            // moment.
            case R.id.btnsearch:
                Log.d("iiiiresult", category + "year" + year);
                PastEvent();
                break;
        }
    }

    public void LiveYearList() {

        // Same progress-dialog pattern as PastEvent: shown here and dismissed in whichever
        // callback runs.
        final Dialog dialog = CustomDialog.showProgressDialog(getActivity());
        dialog.show();
        Call<YearListModel> call = Apis.getAPIService().getYearList();

        call.enqueue(new Callback<YearListModel>() {
            @SuppressLint("Assert")
            @Override
            public void onResponse(Call<YearListModel> call, Response<YearListModel> response) {
                dialog.dismiss();

                YearListModel mainResponse = response.body();

                if (mainResponse == null) {

                    Log.d("response", "gh" + response.message());
                }

                else if (mainResponse.getStatus().equals("200")) {
                    // On "200" the fetched list replaces years; a null body or another status
                    // leaves the spinner without an adapter.
                    years = mainResponse.getData();

                    // getItem returns null, so selections must be read by position from
                    // years. getItemId gives the year's id.
                    spnyear.setAdapter(new BaseAdapter() {

                        @Override
                        public int getCount() {

                            return years.size();
                        }

                        @Override
                        public Object getItem(int position) {

                            return null;
                        }

                        @Override
                        public long getItemId(int i) {
                            // For example, a year entry with id 7 gives item id 7 at its position.
                            return years.get(i).getId();
                        }

                        @Override
                        public View getView(int i, View view, ViewGroup viewGroup) {
                            // Each call inflates a fresh row and shows the year's title in it.
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            @SuppressLint("ViewHolder") View rowView = inflater.inflate(R.layout.layout_spinner1, null);
                            TextView name = rowView.findViewById(R.id.texttt);
                            name.setText(years.get(i).getTitle());
                            return rowView;
                        }
                    });

                    // A Spinner reports its initial selection once an adapter with items is set,
                    // so the first year's events are normally fetched without pressing search.
                    spnyear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                            Log.d("asdfghjkl", "asdfgnhj" + years.get(i).getId());
                            // The id is stored as text; for example, an entry with id 12 sets year
                            // to "12" before the fetch.
                            year = String.valueOf(years.get(i).getId());
                            PastEvent();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                            // Falls back to the first year's id.
                            year = String.valueOf(years.get(0).getId());
                        }
                    });
                }
            }
            @Override
            public void onFailure(Call<YearListModel> call, Throwable t) {
                dialog.dismiss();

                Log.d("response","gh"+t.getMessage());
            }
        });
    }

    public void PastEvent(){

        // A progress dialog is shown for each fetch, including repeated searches and year changes.
        final Dialog dialog = CustomDialog.showProgressDialog(getActivity());
        dialog.show();
        Call<PastEventModel> call = Apis.getAPIService().getPastEventList(year,category);

        call.enqueue(new Callback<PastEventModel>() {
            @SuppressLint("Assert")
            @Override
            public void onResponse(Call<PastEventModel> call, Response<PastEventModel> response) {
                dialog.dismiss();
                // The dialog is dismissed first so that it closes even if the fragment was
                // detached meanwhile; the grid updates below need the activity.
                if (getActivity() == null) return;

                PastEventModel mainResponse = response.body();

                // A null body, or a status other than "200", leaves whatever grid was shown
                // before.
                if (mainResponse == null) {

                    Log.d("response", "gh" + response.message());
                }

                else if (mainResponse.getStatus().equals("200")) {

                    Log.d("response", "gh" + mainResponse.getMessage());
                    List<PastEventModel.Data> events=mainResponse.getData();
                    // Every successful response replaces the layout manager and adapter, so the
                    // two-column grid shows only the latest result set.
                    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                    recyclerview_events.setLayoutManager(layoutManager);
                    RecyclerviewEventsAdapter viewAdapter = new RecyclerviewEventsAdapter(getActivity(), events);
                    recyclerview_events.setAdapter(viewAdapter);
                }
            }
            @Override
            public void onFailure(Call<PastEventModel> call, Throwable t) {
                dialog.dismiss();

                Log.d("response","gh"+t.getMessage());
            }
        });


    }


    /**
     * Binds each event card and builds the zoom dialog on tap; it keeps the response's list
     * reference and reads it by position.
     */
    private class RecyclerviewEventsAdapter extends RecyclerView.Adapter<RecyclerviewEventsAdapter.MyViewHolder> {
        Context context;
        List<PastEventModel.Data> events;
        LayoutInflater inflater;

        public RecyclerviewEventsAdapter(Context context, List<PastEventModel.Data> events) {
            this.context = context;
            this.events = events;
            this.inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View convertView = inflater.inflate(R.layout.cardview_past_events, null);
            return new MyViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {
            myViewHolder.videoname.setText(events.get(i).getTitle());
            myViewHolder.discription.setText(events.get(i).getAddress());

            // The tag and the loader both get the same URL: COMPETITION_IMAGE_URL followed by the
            // event's image name.
            myViewHolder.image.setTag(Apis.COMPETITION_IMAGE_URL + events.get(i).getImage());
            imageLoader.DisplayImage(Apis.COMPETITION_IMAGE_URL + events.get(i).getImage(), getActivity(), myViewHolder.image);

            // The listener captures the bound position i to pick the image shown in the dialog.
            myViewHolder.itemView.setOnClickListener((View v) -> {

                // Theme_Translucent with no title window makes the dialog cover the whole screen
                // over the grid.
                final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_dialog_main);
                ZoomageView myZoomageView = dialog.findViewById(R.id.image);

                // Picasso loads the same URL into the zoomable view; on failure it shows
                // repeat_grid_18 instead.
                Picasso.get().load(Apis.COMPETITION_IMAGE_URL +events.get(i).getImage())
                        .error(R.drawable.repeat_grid_18)
                        .into(myZoomageView);

                Button close = (Button) dialog.findViewById(R.id.close); // closes the image dialog

                close.setOnClickListener((View view) -> {
                    // dismiss() removes this dialog's window. Each tap on a card builds a new dialog.
                    dialog.dismiss();
                });

                dialog.show();

            });


        }

        @Override
        public int getItemCount() {
            return events.size();
        }

        /**
         * Looks up the card's views once per created holder; image refers to the view with id
         * image1.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            Context context;
            private TextView videoname,discription;

            private ImageView image;


            public MyViewHolder(View itemView) {
                super(itemView);
                context = itemView.getContext();
                videoname = itemView.findViewById(R.id.videoname);
                image = itemView.findViewById(R.id.image1);
                discription = itemView.findViewById(R.id.discription);


            }
        }
    }


}
