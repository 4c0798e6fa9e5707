/*
 * Builds the app server's Retrofit client once and shares it. Gson turns JSON replies into the
 * entity classes, and the RxJava adapter makes each ApiService call return an Observable.
 */
package com.velsarix.nofold.api;

import com.velsarix.nofold.MyApplication;
import com.velsarix.nofold.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit client for the app server, whose address is the string resource api_base_url.
 */
public class ApiRetrofit {
    private static ApiRetrofit instance;
    private final ApiService apiService;

    /**
     * The base URL is read through MyApplication's static context, so the first getInstance call
     * must come after Application.onCreate.
     */
    private ApiRetrofit() {
        apiService = new Retrofit.Builder()
                .baseUrl(MyApplication.getContext().getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * synchronized, so two threads making the first call at once can't build two clients.
     */
    public static synchronized ApiRetrofit getInstance() {
        if (instance == null) {
            instance = new ApiRetrofit();
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
