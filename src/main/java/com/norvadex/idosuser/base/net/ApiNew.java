package com.norvadex.idosuser.base.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit holder. The base URL is the setting "idosuser.api" (a system property) and defaults to
 * the server the app was built for; it must end in "/".
 */
public class ApiNew {

    private static final String BASE_URL = "https://userserver.app-prod.example/v1/";

    private static ApiNew instance;

    private final Retrofit retrofit;

    private ApiNew() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("idosuser.api", BASE_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static synchronized ApiNew getInstance() {
        if (instance == null) {
            instance = new ApiNew();
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
