package com.beltavia.APIUtil;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static final OkHttpClient client = new OkHttpClient();

    /** Puts the JVM property server.url, when set, in place of the scheme and host of url. */
    public static String withServer(String url) {
        String server = System.getProperty("server.url");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server.replaceAll("/+$", "") + url.substring(path);
    }

    public static Retrofit getClient(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(withServer(baseUrl))
                .client(client)
                // callbacks on the main thread, as Retrofit gives them on a device
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
