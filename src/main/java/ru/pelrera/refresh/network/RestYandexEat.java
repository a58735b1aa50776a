/*
 * Builds one Retrofit client for ApiYandexEat on first use and hands out that same client from
 * then on. Every request passes through TokenInterceptor. In debug builds every request is also
 * logged with full bodies.
 */
package ru.pelrera.refresh.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.pelrera.refresh.BuildConfig;

/**
 * Lazy singleton for ApiYandexEat, the lunch-card partner host, built like RestHeroku.
 */
public class RestYandexEat {
    private static volatile RestYandexEat instance;
    private ApiYandexEat api;

    public static RestYandexEat getInstance() {
        // Double-checked locking: the volatile field is read once into a local variable. Only when
        // it is null does the thread take the lock and check again, so at most one instance is
        // ever created.
        RestYandexEat localInstance = instance;
        if (localInstance == null) {
            synchronized (RestYandexEat.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new RestYandexEat();
                }
            }
        }
        return localInstance;
    }

    private RestYandexEat() {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

        if (BuildConfig.DEBUG) {
            final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpBuilder.addInterceptor(logging);
        }

        // Connecting and reading each wait up to 45 seconds before the call fails.
        okHttpBuilder.connectTimeout(45, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(45, TimeUnit.SECONDS);
        // This is added after the logger, so the logger records each request as it was before the
        // Authorization header is set.
        okHttpBuilder.addInterceptor(new TokenInterceptor());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("refresh.partner.url", "https://partner.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpBuilder.build())
                .build();

        api = retrofit.create(ApiYandexEat.class);
    }

    public ApiYandexEat getApi() {
        return api;
    }
}
