/*
 * Lazily built singleton with one Retrofit client for ApiHeroku on the refresh.orders.url base.
 * The client adds debug body logging, TokenInterceptor, and 45-second connect and read timeouts.
 */
package ru.pelrera.refresh.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.pelrera.refresh.BuildConfig;

public class RestHeroku {
    private static volatile RestHeroku instance;
    private ApiHeroku apiHeroku;

    /**
     * Same double-checked locking as Rest, so threads racing to the first call still share one
     * instance.
     */
    public static RestHeroku getInstance() {
        RestHeroku localInstance = instance;
        if (localInstance == null) {
            synchronized (RestHeroku.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new RestHeroku();
                }
            }
        }
        return localInstance;
    }

    private RestHeroku() {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

        if (BuildConfig.DEBUG) {
            final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpBuilder.addInterceptor(logging);
        }

        // Only connect and read are raised to 45 seconds; the write timeout keeps OkHttp's
        // default.
        okHttpBuilder.connectTimeout(45, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(45, TimeUnit.SECONDS);
        okHttpBuilder.addInterceptor(new TokenInterceptor());

        // The property is read only on the first getInstance call, so it must be set before then,
        // and its value must end in a slash for Retrofit.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("refresh.orders.url", "https://orders.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpBuilder.build())
                .build();

        apiHeroku = retrofit.create(ApiHeroku.class);
    }

    public ApiHeroku getApiHeroku() {
        return apiHeroku;
    }
}
