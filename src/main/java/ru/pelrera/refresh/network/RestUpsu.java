/*
 * Lazily built singleton with one Retrofit client for ApiUpsu on the backend base URL, with
 * 45-second timeouts, TokenInterceptor and debug body logging. When refresh.rtdb.url is set, an
 * extra first interceptor redirects requests aimed at the realtime-database host to that base.
 * This lets the absolute URLs in ApiUpsu reach another server without changing the interface.
 */
package ru.pelrera.refresh.network;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.pelrera.refresh.BuildConfig;

public class RestUpsu {
    private static volatile RestUpsu instance;
    private ApiUpsu api;

    public static RestUpsu getInstance() {
        RestUpsu localInstance = instance;
        if (localInstance == null) {
            synchronized (RestUpsu.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new RestUpsu();
                }
            }
        }
        return localInstance;
    }

    private RestUpsu() {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

        // ApiUpsu names the realtime database by absolute URL; the refresh.rtdb.url setting moves
        // those requests onto another base.
        String rtdbUrl = System.getProperty("refresh.rtdb.url");
        if (rtdbUrl != null) {
            // HttpUrl.get throws IllegalArgumentException for a value that is not an http or https
            // URL, so a bad setting makes the first getInstance call fail.
            HttpUrl rtdb = HttpUrl.get(rtdbUrl);
            okHttpBuilder.addInterceptor(chain -> {
                Request request = chain.request();
                // Requests to any other host, the backend included, pass through unchanged.
                if (!request.url().host().equals("example-project-default-rtdb.europe-west1.firebasedatabase.app")) {
                    return chain.proceed(request);
                }
                // The leading slash is dropped so the path resolves relative to the override base:
                // with a base ending in /db/, /banners.json becomes /db/banners.json. Without a
                // trailing slash on the base, its last segment is replaced instead. The original
                // query is copied over, and a null query leaves the new URL without one.
                HttpUrl url = rtdb.resolve(request.url().encodedPath().substring(1)).newBuilder()
                        .encodedQuery(request.url().encodedQuery()).build();
                return chain.proceed(request.newBuilder().url(url).build());
            });
        }

        // Registered after the rewrite, so logging and TokenInterceptor see the redirected URL.
        if (BuildConfig.DEBUG) {
            final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpBuilder.addInterceptor(logging);
        }

        okHttpBuilder.connectTimeout(45, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(45, TimeUnit.SECONDS);

        okHttpBuilder.addInterceptor(new TokenInterceptor());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("refresh.backend.url", "https://backend.example/api/v1/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpBuilder.build())
                .build();

        api = retrofit.create(ApiUpsu.class);
    }

    public ApiUpsu getApi() {
        return api;
    }
}
