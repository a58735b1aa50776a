package ru.pelrera.refresh.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import ru.pelrera.refresh.base.App;

/**
 * Signs every request with the session token as "Authorization: Token &lt;token&gt;". Before sign-in,
 * when App holds no token, requests go out unchanged.
 */
public class TokenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = App.getToken();
        if (token == null || token.isEmpty()) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder()
                .header("Authorization", "Token " + token)
                .build());
    }
}
