/*
 * Retrofit description of two POST endpoints under "project/", each sending form-encoded fields
 * and returning a Call whose body is mapped to an entity class. Retrofit builds the
 * implementation. A returned Call sends nothing until it is executed or enqueued. Both methods
 * share the four leading fields and end with os_version and device_model.
 */
package com.zendatro.android.skill.restZendatro;

import com.zendatro.android.skill.restZendatro.EntitiesZendatro.HomeEntity;
import com.zendatro.android.skill.restZendatro.EntitiesZendatro.RegisterUserEntity;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ZendatroApiInterface {


    /**
     * Sends only app and device identifiers; the path is resolved against the Retrofit base URL,
     * and the response fills HomeEntity.
     */
    @FormUrlEncoded
    @POST("project/home/")
    Call<HomeEntity> home(
            @Field("version_number") String versionNumber,
            @Field("bundle_number") String bundleNumber,
            @Field("bundle_id") String bundleId,
            @Field("device_id") String deviceId,
            @Field("os_version") String osVersion,
            @Field("device_model") String deviceModel
    );

    /**
     * Adds the user's mobile, first and last name and device name to the shared identifiers; the
     * response fills RegisterUserEntity.
     */
    @FormUrlEncoded
    @POST("project/user/register/")
    Call<RegisterUserEntity> registerUser(
            @Field("version_number") String versionNumber,
            @Field("bundle_number") String bundleNumber,
            @Field("bundle_id") String bundleId,
            @Field("device_id") String deviceId,
            @Field("mobile") String mobile,
            @Field("first_name") String firstName,
            @Field("last_name") String lastName,
            @Field("device_name") String deviceName,
            @Field("os_version") String osVersion,
            @Field("device_model") String deviceModel
    );


}
