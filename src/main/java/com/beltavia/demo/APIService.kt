/*
 * Declares the Retrofit endpoints for the broadcast backend. One reports a user's air time, one
 * uploads a new broadcast's details, and one updates a stream's live flag by its stream id. Each
 * method sends form-url-encoded POST fields and returns a Call that sends nothing until the caller
 * enqueues or executes it.
 */
package com.beltavia.demo

import com.beltavia.Model.UpdateAirtimeModel
import com.beltavia.Model.UploadBroadcastingModel
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface APIService {
    @FormUrlEncoded
    @POST("/i-singworld/public/api/update-airtime")
    fun Airtimeupdte(@Field("user_id") user_id: String,
                          @Field("time") title: String): Call<UpdateAirtimeModel>

    @FormUrlEncoded
    @POST("/i-singworld/public/api/broadcasting-upload")
    fun registrationPost(@Field("user_id") user_id: String,
                         @Field("title") title: String,
                         @Field("location") location: String,
                         @Field("des") des: String,
                         @Field("date") date: String,
                         @Field("stream_id") stream_id: String,
                         @Field("live") live: String
    ): Call<UploadBroadcastingModel>


    /**
     * The same response model as registrationPost is reused here.
     */
    @FormUrlEncoded
    @POST("/i-singworld/public/api/broadcasting-update")
    fun stopStream(@Field("stream_id") stream_id: String,
                   @Field("live") live: String): Call<UploadBroadcastingModel>

}
