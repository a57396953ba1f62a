package com.beltavia.firstsample;

public class SampleAppWebApi {

    public interface DemoWebApiResponseHandler {
        void onApiResponse(boolean success);
    }

    public static void login(String name, String email, DemoWebApiResponseHandler handler) {
        handler.onApiResponse(false);
    }

    public static boolean isLoggedin() {
        return false;
    }
}
