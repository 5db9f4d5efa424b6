/*
 * Adapts a Retrofit Callback to IRemoteCallback. A successful response with a body goes to
 * onRemoteSuccess, and every other outcome goes to onRemoteFailure with a message and code. For
 * 400 replies the message is built from the JSON error body. Codes 500, 502, 503, 504 and all
 * other codes get fixed texts, and a transport failure reports code 0.
 */
package com.zendatro.android.skill.rest;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Enqueue<T> implements Callback<T> {
    private final IRemoteCallback<T> callback;
    public Enqueue(IRemoteCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {

        // A 2xx reply whose body is null, such as 204 No Content, takes the failure path with its
        // own code.
        if (response != null && response.body() != null && response.isSuccessful()) {
            callback.onRemoteSuccess(response.body());
        } else {
            callback.onRemoteFailure(parseError(response),response.code());
        }
    }

    private String parseError(Response<T> response) {
        String message = "";

        if (response.code() == 400) {
            // A 400 body maps each field to an array of messages; join them one per line
            try {
                String errorResponse =  response.errorBody().string();

                JSONObject json = new JSONObject(errorResponse);
                Iterator<?> keys = json.keys();

                // Example: {"email":["taken"],"username":["short"]} yields "taken" and "short",
                // each followed by the platform line separator.
                while( keys.hasNext() ) {
                    String key = (String)keys.next();
                    JSONArray value = (JSONArray) json.get(key);
                    for (int i=0;i<value.length();i++){
                        message += value.get(i) + System.getProperty("line.separator");
                    }

                }

            } catch (Exception e) {
                // Any parse problem, such as a non-JSON body or a value that is not an array,
                // falls back to the HTTP reason phrase. Lines gathered before the problem are
                // discarded.
                message= response.message();
            }

        } else if ((response.code() == 500) ||
                (response.code() == 502) ||
                (response.code() == 503) ||
                (response.code() == 504) ){
            message = "مشکلی در سرور رخ داده است. لطفا بعد امتحان نمایید";

        } else {
            message = "خطا در ارتباط با سرور رخ داده است";
        }
        return message;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Code 0 marks a failure with no HTTP response at all, such as a timeout or lost
        // connection. Callers can tell it apart from real status codes.
        callback.onRemoteFailure("خطا در ارتباط با سرور رخ داده است",0);
    }

}
