/*
 * Lists live broadcasts in a vertical recycler view of livevideolist rows, and a tap on any row
 * opens LiveBroadcastingVideo. The adapter is given an empty list but reports a fixed count, so
 * the rows show only the layout's own content, with nothing bound from data.
 */
package com.beltavia.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltavia.R;

import java.util.ArrayList;
import java.util.List;

public class LIveBroadcasting extends AppCompatActivity {
    private RelativeLayout header;
    RecyclerView newListrecyclerview;
    Acknowlegement_adapter acknowlegement_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_broadcasting);
        initView();
    }

    private void initView() {
        header = (RelativeLayout) findViewById(R.id.header);
        newListrecyclerview = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager newListLayoutManager = new LinearLayoutManager(LIveBroadcasting.this, LinearLayoutManager.VERTICAL, false);
        newListrecyclerview.setLayoutManager(newListLayoutManager);
        // The adapter constructor casts its list to ArrayList, which this call supplies.
        acknowlegement_adapter = new Acknowlegement_adapter(LIveBroadcasting.this, new ArrayList<String>());
        newListrecyclerview.setAdapter(acknowlegement_adapter);
    }

    public void back(View view) {
        onBackPressed();
    }


    private class Acknowlegement_adapter extends RecyclerView.Adapter<Acknowlegement_adapter.MyViewHolder> {
        ArrayList<String> recycleviewModels;
        Context mContext;

        public Acknowlegement_adapter(Context mContext, List<String> items) {
            // The cast throws ClassCastException for any List that is not an ArrayList.
            recycleviewModels = (ArrayList<String>) items;
            this.mContext = mContext;
        }

        @Override
        @NonNull
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with the parent and attachToRoot set to false lets the row take the
            // RecyclerView's layout params without being added twice.
            View v = LayoutInflater.from(LIveBroadcasting.this).inflate(R.layout.livevideolist, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
            // No position or data is read, so every row starts the same video screen with no
            // extras.
            holder.itemView.setOnClickListener(view -> {
                startActivity(new Intent(LIveBroadcasting.this, LiveBroadcastingVideo.class));
            });
        }

        @Override
        public void onViewDetachedFromWindow(MyViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public int getItemCount() {
            // The count is fixed at 20 and does not depend on recycleviewModels, which stays
            // empty.
            return 20;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tvLink;
            private ImageView image;

            MyViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
