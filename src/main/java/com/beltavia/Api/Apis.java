package com.beltavia.Api;

import com.beltavia.APIUtil.RetrofitClient;
import com.beltavia.Interfaces.Service;

public class Apis {

    private static final String BASE_URL = "http://api.example/";
    private static final String UPLOADS_URL = "http://api.example/i-singworld/public/uploads/";

    public static String IMAGE_URL;
    public static String COMPETITION_IMAGE_URL;
    public static String FLAG_IMAGE_URL;
    public static String THUMBNAIL_IMAGE_URL;
    public static String VIDEO_URL;

    static {
        setFileUrls();
    }

    /** Builds the file URLs from the current server.url setting. */
    private static void setFileUrls() {
        String uploads = RetrofitClient.withServer(UPLOADS_URL);
        IMAGE_URL = uploads + "profile/";
        COMPETITION_IMAGE_URL = uploads + "competition/";
        FLAG_IMAGE_URL = uploads + "flag/";
        THUMBNAIL_IMAGE_URL = uploads + "thumbnail/";
        VIDEO_URL = uploads + "video/";
    }

    public static Service getAPIService() {
        // Runs first so the file URLs and the service base point at the same server.
        setFileUrls();
        return RetrofitClient.getClient(BASE_URL).create(Service.class);
    }
}
