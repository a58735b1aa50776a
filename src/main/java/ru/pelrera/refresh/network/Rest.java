/*
 * Lazily built singleton holding two Retrofit clients of the same Api interface. One uses the
 * backend base URL with TokenInterceptor and debug body logging. The other uses the office base
 * URL with TokenInterceptorIntLabPacs and no logging. Both base URLs come from system properties
 * with defaults and are read once, when the instance is first built.
 */
package ru.pelrera.refresh.network;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.pelrera.refresh.BuildConfig;

public class Rest {
    private static volatile Rest instance;
    private Api api;
    private Api apiIntLabPacs;

    /**
     * Double-checked locking: the volatile field makes the published instance fully constructed
     * for other threads. The local copy saves a second volatile read once the instance exists.
     */
    public static Rest getInstance() {
        Rest localInstance = instance;
        if (localInstance == null) {
            synchronized (Rest.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new Rest();
                }
            }
        }
        return localInstance;
    }

    private Rest() {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

        // Added before TokenInterceptor, so the log shows each request before that interceptor
        // handles it.
        if (BuildConfig.DEBUG) {
            final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpBuilder.addInterceptor(logging);
        }

        okHttpBuilder.addInterceptor(new TokenInterceptor());

        // Retrofit rejects a base URL that does not end in a slash, so a refresh.backend.url
        // override must end with one.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("refresh.backend.url", "https://backend.example/api/v1/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpBuilder.build())
                .build();

        api = retrofit.create(Api.class);

        // This client sets no timeouts, so OkHttp's ten-second defaults apply, unlike RestHeroku
        // and RestUpsu.
        OkHttpClient.Builder okHttpBuilderOffice = new OkHttpClient.Builder();
        okHttpBuilderOffice.addInterceptor(new TokenInterceptorIntLabPacs());

        Retrofit retrofitOffice = new Retrofit.Builder()
                .baseUrl(System.getProperty("refresh.office.url", "https://office.example/api/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpBuilderOffice.build())
                .build();

        apiIntLabPacs = retrofitOffice.create(Api.class);
    }

    public Api getApi() {
        return api;
    }

    public Api getApiIntLabPacs() {
        return apiIntLabPacs;
    }
}
