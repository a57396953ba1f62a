/*
 * Static factory returning a BaseApiService built by RetrofitClient for the fixed base URL.
 */
package com.beltavia.APIUtil;

public class UtilsApi {

    public static final String BASE_URL_API = "http://api.example/i-singworld/public/api/";

    public static BaseApiService getAPIService(){
        return RetrofitClient.getClient(BASE_URL_API).create(BaseApiService.class);
    }

}
