// Stand-in for the Galvolia chat UI: its config, launch, and the chat server calls its screens make
// (ChatUsersActivity, ConversationActivity, CallActivity).
package com.galvolia.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvolia.api.Galvolia;
import com.galvolia.calls.CallManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GalvoliaUI {
    private static final Config config = new Config();
    private static final OkHttpClient client = new OkHttpClient();

    public static class Config {
        public Bitmap contactPlaceHolder;
        public int mToolbarColor;
        public String emptyUserListMessage;
    }

    interface Answer {
        void on(JsonObject json);
    }

    public static Config getConfig() {
        return config;
    }

    /** Opens the list of the other users who logged in to chat. */
    public static void launch(Context context, int tab, boolean a, boolean b) {
        context.startActivity(new Intent(context, ChatUsersActivity.class));
    }

    /** Asks the chat server (GET, or POST with a form); answers on the main thread, with null when unreachable. */
    static void request(String path, RequestBody form, Answer answer) {
        Handler main = new Handler(Looper.getMainLooper());
        Request.Builder b = new Request.Builder().url(Galvolia.server() + path);
        if (form != null) b.post(form);
        client.newCall(b.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> answer.on(null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonObject json = new JsonParser().parse(response.body().string()).getAsJsonObject();
                main.post(() -> answer.on(json));
            }
        });
    }

    static boolean ok(JsonObject json) {
        return json != null && "200".equals(json.get("status").getAsString());
    }

    static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    /** A vertical screen under a title bar of the given colour. */
    static LinearLayout screen(Activity activity, String title, int color) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView bar = new TextView(activity);
        bar.setText(title);
        bar.setTextColor(Color.WHITE);
        bar.setTextSize(20);
        bar.setPadding(32, 32, 32, 32);
        bar.setBackgroundColor(color);
        root.addView(bar);
        activity.setContentView(root);
        return root;
    }

    /** Makes the current call one with this user (outgoing ones are placed by the call screen) and opens its screen. */
    static void call(Context context, String address, String name, boolean video, boolean incoming) {
        CallManager.CallState call = new CallManager.CallState();
        call.remoteUser = new CallManager.RemoteUser();
        call.remoteUser.address = address;
        call.incoming = incoming;
        call.callPending = !incoming;
        CallManager.getInstance().currentCall = call;
        context.startActivity(new Intent(context, CallActivity.class)
                .putExtra("name", name).putExtra("video", video));
    }
}
