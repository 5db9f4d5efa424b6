/*
 * Builds a Retrofit instance rooted at PV.URL plus /api/v1/. It decodes replies with a lenient
 * Gson and sends requests through OkHttp with 20 s connect, 25 s write and 30 s read timeouts.
 */
package com.zendatro.android.skill.rest;

import com.zendatro.android.skill.Classes.PV;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {


    public static Retrofit retrofit=null;

    /**
     * Each call builds a fresh client and overwrites the static field instead of returning an
     * earlier one.
     */
    public static Retrofit getClient() {
        // Retrofit needs a base URL ending in a slash, so relative paths such as home/ resolve
        // under /api/v1/.
        String BASE_URL = PV.URL+"/api/v1/";

        Gson myGson = new GsonBuilder()
                .setLenient()
                .create();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(25, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();


        retrofit=new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(myGson))
                .client(okHttpClient)
                .build();

        return retrofit;
    }


}
