package com.beltavia.firstsample;

import android.os.Handler;
import android.os.Looper;

import com.beltavia.APIUtil.RetrofitClient;
import com.galvolia.api.Galvolia;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The sample app's web API of the chat service: logs the user in to chat and hands the session to Galvolia. */
public class SampleAppWebApi {

    private static final String CHAT_URL = "http://chat.example/chat/";
    private static final OkHttpClient client = new OkHttpClient();

    public interface DemoWebApiResponseHandler {
        void onApiResponse(boolean success);
    }

    /** Answers on the main thread: true once the chat service knows the user by this email. */
    public static void login(String name, String email, DemoWebApiResponseHandler handler) {
        String server = RetrofitClient.withServer(CHAT_URL);
        Handler main = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(server + "login")
                .post(new FormBody.Builder().add("name", name).add("email", email).build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> answer(server, null, name, handler));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonObject json = new JsonParser().parse(response.body().string()).getAsJsonObject();
                String id = "200".equals(json.get("status").getAsString())
                        ? json.getAsJsonObject("data").get("id").getAsString() : null;
                main.post(() -> answer(server, id, name, handler));
            }
        });
    }

    private static void answer(String server, String id, String name, DemoWebApiResponseHandler handler) {
        Galvolia.connect(server, id, name);
        handler.onApiResponse(id != null);
    }

    /** Ends the chat session; the next chat log-in starts a new one. */
    public static void logout() {
        Galvolia.connect(Galvolia.server(), null, null);
    }
}
