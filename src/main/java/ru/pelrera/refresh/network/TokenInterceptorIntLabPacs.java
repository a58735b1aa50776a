package ru.pelrera.refresh.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import ru.pelrera.refresh.base.App;

/**
 * Signs requests to the office door controller with the user's session token, in the same
 * "Authorization: Token &lt;token&gt;" form, so the controller can tell whether this user may open
 * the door. Without a token the request goes out unchanged.
 */
public class TokenInterceptorIntLabPacs implements Interceptor {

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
