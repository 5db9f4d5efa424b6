/*
 * Builds the Retrofit instance for the app's REST API. It uses a lenient Gson converter, OkHttp
 * timeouts of 20, 25 and 30 seconds for connect, write and read, and a base URL taken from the
 * zendatro.url system property. Each getClient() call builds a new instance and overwrites the
 * static retrofit field.
 */
package com.zendatro.android.skill.restZendatro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ZendatroApiClient {

    public static Retrofit retrofit = null;

    public static String getBaseUrl() {
        String url = System.getProperty("zendatro.url", "https://zendatro.com/");
        // Retrofit rejects a base URL without a trailing slash, so one is appended when it is
        // missing.
        return url.endsWith("/") ? url : url + "/";
    }

    public static Retrofit getClient() {
        Gson myGson = new GsonBuilder()
                .setLenient()
                .create();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(25, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(myGson))
                .client(okHttpClient)
                .build();

        return retrofit;
    }
}
