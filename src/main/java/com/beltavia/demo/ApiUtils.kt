/*
 * Each read of apiService builds the service from RetrofitClient's client for BASE_URL.
 */
package com.beltavia.demo

import com.beltavia.APIUtil.RetrofitClient

object ApiUtils {

    val BASE_URL = "http://streaming-api.example/"

    val apiService: APIService
        get() = RetrofitClient.getClient(BASE_URL)!!.create(APIService::class.java)

}
