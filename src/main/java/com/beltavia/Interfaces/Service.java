/*
 * Declares the backend's HTTP endpoints as a Retrofit interface. Each method builds a Call that a
 * caller runs with enqueue or execute, and the response is converted into the named model class.
 * Callers get an implementation from Apis.getAPIService(). Requests come in three shapes:
 * multipart uploads built from prebuilt MultipartBody.Part objects, form-encoded POSTs that send
 * named fields, and GETs that carry ids in the path or a page number in the query. Every path
 * starts with a slash, so Retrofit resolves it against the host of the base URL and drops any path
 * the base URL has.
 */
package com.beltavia.Interfaces;

import com.beltavia.Model.AddCommentModel;
import com.beltavia.Model.BannerModel;
import com.beltavia.Model.ChangeSettingModel;
import com.beltavia.Model.ChatUserModel;
import com.beltavia.Model.CountyListModel;
import com.beltavia.Model.DetailVideoModel;
import com.beltavia.Model.EditProfileModel;
import com.beltavia.Model.FollowingModel;
import com.beltavia.Model.ForgetPasswordModel;
import com.beltavia.Model.LikeVideoModel;
import com.beltavia.Model.LiveAuditionModel;
import com.beltavia.Model.LiveBroadcastingModel;
import com.beltavia.Model.LoginModel;
import com.beltavia.Model.NotificationListModel;
import com.beltavia.Model.PastCompetitiondetailModel;
import com.beltavia.Model.PastEventModel;
import com.beltavia.Model.PastcompetitionListModel;
import com.beltavia.Model.RegisterModel;
import com.beltavia.Model.RegisterModelSocial;
import com.beltavia.Model.ResetPasswordModel;
import com.beltavia.Model.SponserDetailModel;
import com.beltavia.Model.SponsorCategoryModel;
import com.beltavia.Model.TicketModel;
import com.beltavia.Model.UploadBroadcastingModel;
import com.beltavia.Model.UserFollowModel;
import com.beltavia.Model.UserProfileModel;
import com.beltavia.Model.VideoListModel;
import com.beltavia.Model.VotePaymentModel;
import com.beltavia.Model.YearListModel;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface Service {

    @Multipart
    @POST("/i-singworld/public/api/register")
    Call<RegisterModel> Register(
            @Part MultipartBody.Part name,
            @Part MultipartBody.Part email,
            @Part MultipartBody.Part password,
            @Part MultipartBody.Part age,
            @Part MultipartBody.Part location,
            @Part MultipartBody.Part picture,
            @Part MultipartBody.Part social_image,
            @Part MultipartBody.Part social_type,
            @Part MultipartBody.Part token);


    /**
     * Posts to the same register path as Register but with six parts, leaving out password,
     * social_image and token. The reply is parsed as RegisterModelSocial instead.
     */
    @Multipart
    @POST("/i-singworld/public/api/register")
    Call<RegisterModelSocial> RegisterSocial(
            @Part MultipartBody.Part name,
            @Part MultipartBody.Part email,
            @Part MultipartBody.Part age,
            @Part MultipartBody.Part location,
            @Part MultipartBody.Part picture,
            @Part MultipartBody.Part social_type);


    /**
     * The caller builds the video and image parts alongside the text parts, and the reply is
     * parsed as LiveAuditionModel.
     */
    @Multipart
    @POST("/i-singworld/public/api/video-upload")
    Call<LiveAuditionModel> UploadVideo(
            @Part MultipartBody.Part user_id,
            @Part MultipartBody.Part title,
            @Part MultipartBody.Part description,
            @Part MultipartBody.Part location,
            @Part MultipartBody.Part video,
            @Part MultipartBody.Part image);

    @FormUrlEncoded
    @POST("/i-singworld/public/api/forgot-password")
    Call<ForgetPasswordModel> forgetPassword(@Field("email") String email);

    @FormUrlEncoded
    @POST("/i-singworld/public/api/reset-password")
    Call<ResetPasswordModel> getResetPasswoerd(@Field("user_id") String user_id, @Field("password") String password);

    @GET("/i-singworld/public/api/sponsor-category")
    Call<SponsorCategoryModel> getSponsorCategory();


    /**
     * The id string replaces {id} and is URL-encoded, so a slash inside it stays within one path
     * segment instead of adding a new one.
     */
    @GET("/i-singworld/public/api/sponsor/{id}")
    Call<SponserDetailModel> getSponsorDetail(@Path("id") String id);

    @GET("/i-singworld/public/api/competition/{id}")
    Call<PastcompetitionListModel> getpastcompetitionList(@Path("id") String id);

    @GET("/i-singworld/public/api/competition-details/{id}")
    Call<PastCompetitiondetailModel> getpastcompetitionDetail(@Path("id") String id);

    @GET("/i-singworld/public/api/year")
    Call<YearListModel> getYearList();

    @FormUrlEncoded
    @POST("/i-singworld/public/api/chat-user-list")
    Call<ChatUserModel> getChatUserlist(@Field("user_id") String user_id );

    /**
     * The follower and following endpoints take the same user_id field and both parse into
     * FollowingModel; only the path differs.
     */
    @FormUrlEncoded
    @POST("/i-singworld/public/api/follower")
    Call<FollowingModel> getFollowerist(@Field("user_id") String user_id );


    @FormUrlEncoded
    @POST("/i-singworld/public/api/following")
    Call<FollowingModel> getFollowinglist(@Field("user_id") String user_id );

    @FormUrlEncoded
    @POST("/i-singworld/public/api/past-event")
    Call<PastEventModel> getPastEventList(@Field("year") String year, @Field("category") String category);

    /**
     * LoginActivity passes whatever was typed in its username box as the email field.
     */
    @FormUrlEncoded
    @POST("/i-singworld/public/api/simple-login")
    Call<LoginModel> login(@Field("email") String email, @Field("password") String password);

    @GET("/i-singworld/public/api/country-list")
    Call<CountyListModel> getCountyList();

    @GET("/i-singworld/public/api/video")
    @Streaming
    Call<VideoListModel> getVideoList(@Query("page") int pageIndex);

    @GET("/i-singworld/public/api/profile/{id}")
    Call<UserProfileModel> getProfile(@Path("id") String user_id);

    /**
     * Both path values are filled in order, so getUserProfile("3", "8") requests /profile/3/8. It
     * returns the same UserProfileModel as the one-id form.
     */
    @GET("/i-singworld/public/api/profile/{id}/{user_id}")
    Call<UserProfileModel> getUserProfile(@Path("id") String id, @Path("user_id") String user_id);


    @Multipart
    @POST("/i-singworld/public/api/update-profile")
    Call<EditProfileModel> editProfile
            (
                    @Part MultipartBody.Part user_id,
                    @Part MultipartBody.Part name,
                    @Part MultipartBody.Part email,
                    @Part MultipartBody.Part age,
                    @Part MultipartBody.Part location,
                    @Part MultipartBody.Part picture,
                    @Part MultipartBody.Part password);

    @GET("/i-singworld/public/api/banner")
    Call<BannerModel> getBanner();

    @FormUrlEncoded
    @POST("/i-singworld/public/api/user-follow")
    Call<UserFollowModel> userFollow(@Field("sender") String sender, @Field("receiver") String receiver);

    @FormUrlEncoded
    @POST("/i-singworld/public/api/like-video")
    Call<LikeVideoModel> likeVideo(@Field("video_id") String video_id, @Field("user_id") String user_id);

    /**
     * The user id comes first in the path and the video id second, so ("5", "9") requests
     * /detail-video/5/9.
     */
    @GET("/i-singworld/public/api/detail-video/{user_id}/{video_id}")
    @Streaming
    Call<DetailVideoModel> getVideoDetail(@Path("user_id") String user_id, @Path("video_id") String video_id);

    @FormUrlEncoded
    @POST("/i-singworld/public/api/add-comment")
    Call<AddCommentModel> addComment(@Field("video_id") String video_id,@Field("user_id") String user_id,@Field("mess") String mess);

    /**
     * All six values, date included, are sent as strings, so the caller decides how date is
     * formatted.
     */
    @FormUrlEncoded
    @POST("/i-singworld/public/api/broadcasting-upload")
    @Streaming
    Call<UploadBroadcastingModel> setBroadcastUpload(@Field("user_id") String user_id,
                                                     @Field("title") String title,
                                                     @Field("location") String location,
                                                     @Field("des") String des,
                                                     @Field("date") String date,
                                                     @Field("stream_id") String stream_id);

    /**
     * Sends only a type field, and the reply is parsed as TicketModel.
     */
    @FormUrlEncoded
    @POST("/i-singworld/public/api/broadcasting")
    Call<TicketModel> getLiveBroadcastingList(@Field("type") String type);

    @GET("/i-singworld/public/api/stream-broadcasting/{id}")
    Call<LiveBroadcastingModel> getStreamBroadcastingList(@Path("id") String id);

    /**
     * user-airtime and user-coins take the same five string fields, amount included, and both
     * parse into VotePaymentModel; only the path differs.
     */
    @FormUrlEncoded
    @POST("/i-singworld/public/api/user-airtime")
    Call<VotePaymentModel> getuserAirtime(
            @Field("user_id") String user_id,
            @Field("broadcasting_id") String broadcasting_id,
            @Field("payment_id") String payment_id,
            @Field("status") String status,
            @Field("amount") String amount);


    @FormUrlEncoded
    @POST("/i-singworld/public/api/user-coins")
    Call<VotePaymentModel> getusercoins(
            @Field("user_id") String user_id,
            @Field("broadcasting_id") String broadcasting_id,
            @Field("payment_id") String payment_id,
            @Field("status") String status,
            @Field("amount") String amount);

    @GET("/i-singworld/public/api/notification-list/{id}")
    Call<NotificationListModel> getNotificationById(@Path("id") String id);

    @FormUrlEncoded
    @POST("/i-singworld/public/api/notification-setting")
    Call<ChangeSettingModel> ChangeSetting(@Field("user_id") String user_id,
                                                     @Field("type") String type);

}
