/*
 * Shows a chat list whose rows open the chat screen. initView sets up a vertical RecyclerView with
 * an adapter over an empty string list. The adapter reports a fixed row count and binds no data,
 * so every row shows the layout as inflated. A tap on any row starts ChatScreen with no extras.
 */
package com.beltavia.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltavia.Activity.ChatScreen;
import com.beltavia.R;

import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends Fragment {

    Acknowlegement_adapter acknowlegement_adapter;
    private RecyclerView newListrecyclerview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        initView(view);
        return view;

    }

    private void initView(View view) {
        newListrecyclerview = view.findViewById(R.id.newListrecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        newListrecyclerview.setLayoutManager(layoutManager);

        acknowlegement_adapter = new Acknowlegement_adapter(getActivity(), new ArrayList<String>());
        newListrecyclerview.setAdapter(acknowlegement_adapter);

    }

    private class Acknowlegement_adapter extends RecyclerView.Adapter<Acknowlegement_adapter.MyViewHolder> {

        ArrayList<String> recycleviewModels;
        Context mContext;


        public Acknowlegement_adapter(Context mContext, List<String> recycleviewModelList) {
            // The list is cast to ArrayList, so the caller must pass an ArrayList or construction
            // throws ClassCastException.
            this.recycleviewModels = (ArrayList<String>) recycleviewModelList;
            this.mContext = mContext;
        }


        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int pos) {
            // Inflating against the parent with attachToRoot false keeps the row's XML layout
            // params and leaves attaching the row to RecyclerView.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.chat_listings, viewGroup, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder itemRowHolder, final int i) {

            itemRowHolder.itemView.setOnClickListener(view -> {
                startActivity(new Intent(getActivity(), ChatScreen.class));
            });
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull Acknowlegement_adapter.MyViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public int getItemCount() {
            // The count is fixed at 20 and does not depend on recycleviewModels, so the screen
            // always shows 20 identical rows.
            return 20;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView image;
            private TextView tvLink;

            /**
             * The image and tvLink fields are never looked up, so they stay null.
             */
            MyViewHolder(View itemView) {
                super(itemView);

            }
        }
    }
}
