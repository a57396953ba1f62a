/*
 * Displays one live broadcast item passed in as JSON. onCreate turns the id extra into a
 * LiveBroadcastingModel.Data with Gson, and initView then binds its image, title and HTML
 * description into the layout. The activity closes at once if no item can be built, so initView
 * always works on a non-null data.
 */
package com.beltavia.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.beltavia.Api.Apis;
import com.beltavia.Model.LiveBroadcastingModel;
import com.beltavia.R;
import com.squareup.picasso.Picasso;

public class LiveBroadcastingVideo extends AppCompatActivity
{

    private ImageView back;
    private RelativeLayout header;
    private ImageView image;
    private LinearLayout buttonpanel;
    private TextView totalview;
    private ImageView vote;
    private ImageView share;
    private TextView videoname;
    private RelativeLayout bottomlist;
    private RelativeLayout bottomt2;
    private View devider;
    private TextView tvVideodiscription;
    private TextView tvvideofullfdiscription;
    LiveBroadcastingModel.Data data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_broadcasting_video);

        // The id extra holds the whole item serialized as JSON, not a bare identifier.
        String extraValue = getIntent().getStringExtra("id");
        Gson gson = new Gson();
        data = gson.fromJson(extraValue, LiveBroadcastingModel.Data.class);
        // Gson returns null for a null string, so a missing extra ends here; returning keeps
        // initView from running without an item.
        if (data == null) {
            finish();
            return;
        }
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(view -> onBackPressed());
        header = (RelativeLayout) findViewById(R.id.header);
        image = (ImageView) findViewById(R.id.image);

        // The item's image name is appended to the competition image base URL; a failed load shows
        // the launcher icon.
        Picasso.get().load(Apis.COMPETITION_IMAGE_URL + data.getImage()).error(R.mipmap.ic_launcher).into(image);

        buttonpanel = (LinearLayout) findViewById(R.id.buttonpanel);
        totalview = (TextView) findViewById(R.id.totalview);
        vote = (ImageView) findViewById(R.id.vote);
        share = (ImageView) findViewById(R.id.share);
        videoname = (TextView) findViewById(R.id.videoname);
        videoname.setText(data.getTitle());

        bottomlist = (RelativeLayout) findViewById(R.id.bottomlist);
        bottomt2 = (RelativeLayout) findViewById(R.id.bottomt2);
        devider = findViewById(R.id.devider);

        tvVideodiscription = (TextView) findViewById(R.id.tvVideodiscription);
        // The same HTML description goes to both the short and the full description views,
        // rendered by Html.fromHtml.
        tvVideodiscription.setText(Html.fromHtml(data.getDes()));
        tvvideofullfdiscription = (TextView) findViewById(R.id.tvvideofullfdiscription);
        tvvideofullfdiscription.setText(Html.fromHtml(data.getDes()));
        // The share button is hidden on this screen; the vote and layout views are only looked up.
        share.setVisibility(View.GONE);
    }

}
