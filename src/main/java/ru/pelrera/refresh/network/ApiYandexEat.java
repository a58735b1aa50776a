/*
 * Retrofit interface that posts a YandexEatOrder as JSON to callback/init/ and pages order history
 * by phone number.
 */
package ru.pelrera.refresh.network;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import ru.pelrera.refresh.model.yandexEat.HistoryYandexEatOrderResponse;
import ru.pelrera.refresh.model.yandexEat.YandexEatOrder;
import ru.pelrera.refresh.model.yandexEat.YandexEatOrderResponse;

public interface ApiYandexEat {

    @POST("callback/init/")
    Call<YandexEatOrderResponse> createOrder(@Body YandexEatOrder yandexEatOrder);

    /**
     * Filters by user__phone_number, and a null phone number is dropped. offset and limit are
     * primitive, so both always go out.
     */
    @GET("orders")
    Call<HistoryYandexEatOrderResponse> getYandexEatOrders(@Query("user__phone_number") String user__phone_number, @Query("offset") int offset, @Query("limit") int limit);
}
