/*
 * Declares the app's REST endpoints for Retrofit. Each method returns a Call that does nothing
 * until the caller runs it with execute or enqueue, for example through Enqueue. Fixed paths such
 * as home/ resolve against the base URL built in ApiClient. Methods taking @Url use an address the
 * caller gives, absolute or relative. Several fixed-path methods have an @Url overload with the
 * same reply type, so a caller can fetch a full link in place of the fixed path. Most methods put
 * the token in the Authorization header and add query or form fields from a HashMap.
 */
package com.zendatro.android.skill.rest;

import com.zendatro.android.skill.entities.AboutUsEntity;
import com.zendatro.android.skill.entities.CallListEntity;
import com.zendatro.android.skill.entities.CategoryListEntity;
import com.zendatro.android.skill.entities.CommentEntity;
import com.zendatro.android.skill.entities.CommentListEntity;
import com.zendatro.android.skill.entities.EducationListEntity;
import com.zendatro.android.skill.entities.GetTokenEntity;
import com.zendatro.android.skill.entities.HelpListEntity;
import com.zendatro.android.skill.entities.HomeDataEntity;
import com.zendatro.android.skill.entities.HomeItemEntity;
import com.zendatro.android.skill.entities.InviteListEntity;
import com.zendatro.android.skill.entities.LocationEntity;
import com.zendatro.android.skill.entities.LoginEntity;
import com.zendatro.android.skill.entities.NotificationListEntity;
import com.zendatro.android.skill.entities.OnlineEntity;
import com.zendatro.android.skill.entities.OrderSkillEntity;
import com.zendatro.android.skill.entities.PhoneEntity;
import com.zendatro.android.skill.entities.ReadFlagNotification;
import com.zendatro.android.skill.entities.RequestPayEntity;
import com.zendatro.android.skill.entities.ShakeEntity;
import com.zendatro.android.skill.entities.SkillListEntity;
import com.zendatro.android.skill.entities.UserDestinationListEntity;
import com.zendatro.android.skill.entities.UserDetailEntity;
import com.zendatro.android.skill.entities.UserSkillEntity;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiInterface<T> {

    @POST("home/")
    Call<HomeDataEntity> getHome(@Header("Authorization") String token,
                                 @QueryMap HashMap<String, String> params);

    @GET("notification/")
    Call<NotificationListEntity> getNotification(@Header("Authorization") String token,
                                                 @QueryMap HashMap<String, String> params);

    /**
     * A full URL replaces the base URL entirely, and a relative one resolves against it. Map
     * entries are appended after any query the url already carries, so a key present in both is
     * sent twice.
     */
    @GET
    Call<NotificationListEntity> getNotification(@Header("Authorization") String token,
                                                 @Url String url,
                                                 @QueryMap HashMap<String, String> params);

    @GET("call/")
    Call<CallListEntity> getCall(@Header("Authorization") String token,
                                 @QueryMap HashMap<String, String> params);

    @GET
    Call<CallListEntity> getCall(@Header("Authorization") String token,
                                 @Url String url,
                                 @QueryMap HashMap<String, String> params);

    @GET("news/")
    Call<HelpListEntity> getHelps(@Header("Authorization") String token,
                                  @QueryMap HashMap<String, String> params);


    @GET("invite/")
    Call<InviteListEntity> getInviteList(@Header("Authorization") String token,
                                         @QueryMap HashMap<String, String> params);


    @GET
    Call<InviteListEntity> getInviteList(@Header("Authorization") String token,
                                         @Url String url,
                                         @QueryMap HashMap<String, String> params);

    @GET
    Call<HelpListEntity> getHelpsByUrl(@Url String url,
                                       @Header("Authorization") String token,
                                       @QueryMap HashMap<String, String> params);

    @GET("aboutus/")
    Call<AboutUsEntity> getAbout(@Header("Authorization") String token,
                                 @QueryMap HashMap<String, String> params);

    @GET("notification/read/")
    Call<ReadFlagNotification> readNotification(@Header("Authorization") String token,
                                                @QueryMap HashMap<String, String> params);

    @POST("user/login")
    @FormUrlEncoded
    Call<LoginEntity> loginUser(@FieldMap HashMap<String, String> params);

    /**
     * getToken and verifyToken share GetTokenEntity as their reply. Like loginUser, neither
     * carries a header.
     */
    @POST("user/token")
    @FormUrlEncoded
    Call<GetTokenEntity> getToken(@FieldMap HashMap<String, String> params);

    @POST("user/token/verify")
    @FormUrlEncoded
    Call<GetTokenEntity> verifyToken(@FieldMap HashMap<String, String> params);


    @GET("users/")
    Call<UserDetailEntity> getUserProfile(@Header("Authorization") String token,
                                          @QueryMap HashMap<String, String> params);


    /**
     * Uses GET with the target in url. The reply is parsed as UserDetailEntity rather than a
     * bookmark list.
     */
    @GET
    Call<UserDetailEntity> addRemoveBookmark(@Header("Authorization") String token,
                                             @Url String url,
                                             @QueryMap HashMap<String, String> params);

    @GET("skill-category/")
    Call<CategoryListEntity> getCategory(@Header("Authorization") String token,
                                         @QueryMap HashMap<String, String> params);

    @GET
    Call<CategoryListEntity> getSubCategory(@Url String url,
                                            @Header("Authorization") String token,
                                            @QueryMap HashMap<String, String> params);

    @GET
    Call<PhoneEntity> getPhone(@Header("Authorization") String token,
                               @Url String url,
                               @QueryMap HashMap<String, String> params);

    @GET
    Call<SkillListEntity> getSkill(@Url String url,
                                   @Header("Authorization") String token,
                                   @QueryMap HashMap<String, String> params);

    @GET
    Call<CommentListEntity> getCommentList(@Header("Authorization") String token,
                                           @Url String url,
                                           @QueryMap HashMap<String, String> params);


    @GET
    Call<UserDetailEntity> getUserDetail(@Header("Authorization") String token,
                                         @Url String url,
                                         @QueryMap HashMap<String, String> params);

    @GET
    Call<UserDestinationListEntity> getBookmark(@Header("Authorization") String token,
                                                @Url String url,
                                                @QueryMap HashMap<String, String> params);

    @GET("bookmark/")
    Call<UserDestinationListEntity> getBookmark(@Header("Authorization") String token,
                                                @QueryMap HashMap<String, String> params);

    /**
     * The search value is URL-encoded and added next to the map's entries. A null search is left
     * out. If the map also holds a search key, the request carries two search parameters.
     */
    @GET("skill-category/search/")
    Call<CategoryListEntity> searchCategory(@Query("search") String search,
                                            @Header("Authorization") String token,
                                            @QueryMap HashMap<String, String> params);

    /**
     * Same query handling as searchCategory, against the skill/ path.
     */
    @GET("skill/")
    Call<SkillListEntity> searchSkill(@Query("search") String search,
                                      @Header("Authorization") String token,
                                      @QueryMap HashMap<String, String> params);

    /**
     * Posts a JSON body with no Authorization header. The static Content-Type header takes
     * precedence over any media type set on the RequestBody, while the bytes sent are exactly the
     * body's content. Params still go into the query string.
     */
    @POST
    @Headers({"Content-Type:application/json"})
    Call<HomeItemEntity> getUserSummery(@Url String url,
                                        @QueryMap HashMap<String, String> params,
                                        @Body RequestBody data);

    @GET
    Call<UserDestinationListEntity> getLastReview(@Header("Authorization") String token,
                                                  @Url String url,
                                                  @QueryMap HashMap<String, String> params);

    @GET("recently/")
    Call<UserDestinationListEntity> getLastReview(@Header("Authorization") String token,
                                                  @QueryMap HashMap<String, String> params);

    /**
     * Same signature as addSkillUser: only the caller's url tells the two requests apart. Params
     * form a url-encoded body.
     */
    @FormUrlEncoded
    @POST
    Call<UserSkillEntity> removeSkillUser(@Header("Authorization") String token,
                                          @Url String url,
                                          @FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST
    Call<UserSkillEntity> addSkillUser(@Header("Authorization") String token,
                                       @Url String url,
                                       @FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("order/add/")
    Call<OrderSkillEntity> orderSkill(@Header("Authorization") String token,
                                      @FieldMap HashMap<String, String> params);

    /**
     * Takes no params map, so any query must already be in url. Whatever url is given, the reply
     * is parsed as ShakeEntity.
     */
    @GET
    Call<ShakeEntity> CallUrl(@Url String url,
                                      @Header("Authorization") String token);

    @FormUrlEncoded
    @POST
    Call<RequestPayEntity> requestPay(@Header("Authorization") String token,
                                      @Url String url,
                                      @FieldMap HashMap<String, String> params);


    @GET("educations/degree/")
    Call<EducationListEntity> getEducation(@Header("Authorization") String token,
                                           @QueryMap HashMap<String, String> params);


    /**
     * Posts a JSON body with the token. As in getUserSummery, the static Content-Type header
     * labels whatever the RequestBody holds.
     */
    @Headers({"Content-Type:application/json"})
    @POST("location/create/")
    Call<LocationEntity> updateLocation(@Header("Authorization") String token,
                                        @Body RequestBody data);

    /**
     * Carries only a url, with no Authorization header and no params, so the url must hold
     * everything the request needs.
     */
    @GET
    Call<HomeItemEntity> getMap(@Url String url);

    @GET("users/online/")
    Call<OnlineEntity> setOnline(@Header("Authorization") String token,
                                 @QueryMap HashMap<String, String> params);


    @PUT
    @FormUrlEncoded
    Call<UserDetailEntity> updateProfile(@Header("Authorization") String token,
                                         @Url String url,
                                         @FieldMap HashMap<String, String> params);

    /**
     * Multipart PUT. The file must be a MultipartBody.Part that carries its own name. Each params
     * entry becomes a further part named by its key, using that RequestBody's own media type.
     */
    @Multipart
    @PUT
    Call<UserDetailEntity> updateAvatar(@Header("Authorization") String token,
                                        @Url String url,
                                        @Part MultipartBody.Part file,
                                        @PartMap HashMap<String, RequestBody> params);

    /**
     * Form-encoded POST to a caller-given url; the reply is parsed as CommentEntity.
     */
    @FormUrlEncoded
    @POST
    Call<CommentEntity> addComment(@Header("Authorization") String token,
                                   @Url String url,
                                   @FieldMap HashMap<String, String> params);


}
