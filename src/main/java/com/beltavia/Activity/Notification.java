/*
 * Lists the logged-in user's notifications. onCreate binds the views, starts NotificationList and
 * wires the back toggle. The request is asynchronous, so the list appears later in onResponse,
 * which builds the inner adapter over the returned items. Each row shows the sender name, the
 * text, and an image taken from an uploaded picture or a social image, with the launcher icon as
 * fallback.
 */
package com.beltavia.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltavia.Api.Apis;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Extra.Utility;
import com.beltavia.Model.NotificationListModel;
import com.beltavia.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Notification extends AppCompatActivity
{

    private RelativeLayout header;
    private ImageView toggle;
    RecyclerView recycler_view;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        initView();
        NotificationList();
        toggle.setOnClickListener(view -> onBackPressed());
    }
    public void NotificationList()
    {
        // The progress dialog is dismissed in both callbacks, whatever the outcome.
        Dialog dialog = CustomDialog.showProgressDialog(this);
        dialog.show();
        Call<NotificationListModel> call = Apis.getAPIService().getNotificationById(Utility.getLoginId(this));
        call.enqueue(new Callback<NotificationListModel>()
        {
            @Override
            @SuppressLint("Assert")
            public void onResponse(Call<NotificationListModel> call, Response<NotificationListModel> response)
            {
                dialog.dismiss();
                NotificationListModel model = response.body();
                if (model != null)
                {
                    // Only the status string 200 is handled; other statuses and a null body leave
                    // the screen empty with no message.
                    if (model.getStatus().equals("200"))
                    {
                        List<NotificationListModel.Data> notifications = model.getData();
                        // The layout manager and adapter are set only when there are items, so an
                        // empty result leaves the RecyclerView without an adapter.
                        if (notifications.size() != 0)
                        {
                            LinearLayoutManager layoutManager = new LinearLayoutManager(Notification.this);
                            layoutManager.setOrientation(RecyclerView.VERTICAL);
                            recycler_view.setLayoutManager(layoutManager);
                            // The adapter keeps a reference to the returned list itself.
                            RecyclerviewCompetitionAdapter recyclerviewCompetitionAdapter = new RecyclerviewCompetitionAdapter(Notification.this, notifications);
                            recycler_view.setAdapter(recyclerviewCompetitionAdapter);
                        }
                        else
                        {

                            // For an empty list, a long Snackbar offers CLOSE, which finishes the
                            // activity.
                            Snackbar.make(findViewById(android.R.id.content), "No Notification Found", Snackbar.LENGTH_LONG)
                                    .setAction("CLOSE", view -> finish())
                                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                                    .show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<NotificationListModel> call, Throwable t)
            {
                dialog.dismiss();
                Log.d("response", "gh" + t.getMessage());
            }
        });
    }

    private void initView() {
        toggle = (ImageView) findViewById(R.id.toggle);
        header = (RelativeLayout) findViewById(R.id.header);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);

    }

    class RecyclerviewCompetitionAdapter extends RecyclerView.Adapter<RecyclerviewCompetitionAdapter.MyViewHolder>
    {
        LayoutInflater inflater;
        Context context;
        List<NotificationListModel.Data> notifications;

        public RecyclerviewCompetitionAdapter(Context ctx, List<NotificationListModel.Data> notifications)
        {
            context = ctx;
            inflater = LayoutInflater.from(context);
            this.notifications = notifications;
        }

        @NonNull
        @Override
        public RecyclerviewCompetitionAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.notificationlist, null);
            return new RecyclerviewCompetitionAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerviewCompetitionAdapter.MyViewHolder holder, int position)
        {
            holder.tvusername.setText(notifications.get(position).getName());
            holder.tvNotification.setText(notifications.get(position).getText());
            // A non-empty picture is prefixed with IMAGE_URL; otherwise a non-empty social_image
            // is used as a full URL; otherwise imgp stays empty. Example: picture a.jpg yields
            // IMAGE_URL plus a.jpg, even if a social image is present too.
            String imgp="";
            if(notifications.get(position).getPicture() !=null && !notifications.get(position).getPicture().isEmpty())
                imgp=Apis.IMAGE_URL + notifications.get(position).getPicture();
            else  if(notifications.get(position).getSocial_image() !=null && !notifications.get(position).getSocial_image().isEmpty())
                imgp= notifications.get(position).getSocial_image();
            // Picasso rejects an empty path with IllegalArgumentException, so a row with neither
            // image lands in the catch. The catch cancels any load still pending into the recycled
            // view and shows the launcher icon.
            try
            {
                Picasso.get().load(imgp).error(R.mipmap.ic_launcher).into(holder.ivuserImage);

            }
            catch (Exception e)
            {
                e.printStackTrace();
                Picasso.get().cancelRequest(holder.ivuserImage);
                holder.ivuserImage.setImageResource(R.mipmap.ic_launcher);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the list handed over in onResponse.
            return notifications.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            Context context;
            private ImageView ivuserImage;
            private TextView tvusername;
            private TextView tvNotification;

            /**
             * Looks up the row's image and two text views once per holder, so binding does no
             * lookups.
             */
            public MyViewHolder(View itemView) {
                super(itemView);
                context = itemView.getContext();
                ivuserImage = (ImageView) itemView.findViewById(R.id.ivuserImage);
                tvusername = (TextView) itemView.findViewById(R.id.tvUsername);
                tvNotification = (TextView) itemView.findViewById(R.id.tvNotification);

            }
        }
    }

}
