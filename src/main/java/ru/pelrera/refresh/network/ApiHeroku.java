/*
 * Retrofit interface with one call, which posts a HerokuOrder as a Gson JSON body to makeOrder/ on
 * the base URL that RestHeroku sets.
 */
package ru.pelrera.refresh.network;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import ru.pelrera.refresh.model.heroku.HerokuOrder;

public interface ApiHeroku {

    @POST("makeOrder/")
    Call<JsonElement> sendSubOrderInfo(@Body HerokuOrder herokuOrder);
}
