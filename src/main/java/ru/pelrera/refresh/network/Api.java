/*
 * Retrofit interface for the main backend, where each method maps to one relative endpoint. Rest
 * builds it twice: once on the backend base URL and once on the office base URL with its own token
 * interceptor, so the same calls can reach either server. Several names reuse one endpoint with
 * different payloads, such as the three updateUser forms and the two payOrder forms, so the chosen
 * overload decides the HTTP method and the body. Replies arrive as typed models, as paged
 * BaseResponsePagin wrappers, or as raw JsonElement that the caller parses itself.
 */
package ru.pelrera.refresh.network;

import com.google.gson.JsonElement;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.pelrera.refresh.model.Contact;
import ru.pelrera.refresh.model.Machine;
import ru.pelrera.refresh.model.Order;
import ru.pelrera.refresh.model.Postbox;
import ru.pelrera.refresh.model.User;
import ru.pelrera.refresh.model.upsu.Store;

public interface Api {
    @GET("user/profile/")
    Call<User> getUser();

    @FormUrlEncoded
    @PATCH("user/profile/")
    Call<User> updateUser(@Field("name") String name, @Field("last_name") String last_name,
                          @Field("email") String email, @Field("phone_number") String phone_number,
                          @Field("city") String city, @Field("store") Integer store);

    /**
     * Sends the given RequestBody unchanged, so the caller chooses its content type and encoding.
     */
    @PATCH("user/profile/")
    Call<User> updateUser(@Body RequestBody body);

    /**
     * Serializes the whole User with Gson as JSON. Under Gson's default settings, null fields are
     * left out of the body.
     */
    @PATCH("user/profile/")
    Call<User> updateUser(@Body User user);

    /**
     * Form PATCH of the profile endpoint carrying card_pan and save_reccuring_profile. The
     * primitive boolean is always sent, as true or false.
     */
    @FormUrlEncoded
    @PATCH("user/profile/")
    Call<User> deletePanCard(@Field("card_pan") String card_pan, @Field("save_reccuring_profile") boolean save_reccuring_profile);

    @FormUrlEncoded
    @POST("parcels/")
    Call<JsonElement> createParcel(@Field("postamat_id") String lockerNumber, @Field("phone_number") String phoneNumber,
                                   @Field("first_name") String firstName, @Field("last_name") String lastName, @Field("cell") String tariff);

    /**
     * A null id makes Retrofit throw when the call is built, because path parameters may not be
     * null.
     */
    @GET("machines/{id}/")
    Call<Machine> getMachine(@Path("id") Long id);

    @GET("impulse-machines/{id}/")
    Call<JsonElement> getMachineImpulse(@Path("id") Integer id);

    /**
     * Requests stores/ and yields pages of Store, the same endpoint as ApiUpsu.getStores(int,
     * int). A null limit or offset drops that query parameter.
     */
    @GET("stores/")
    Call<BaseResponsePagin<Store>> getMachines(@Query("limit") Integer limit, @Query("offset") Integer offset);

    @GET("postamats/")
    Call<BaseResponsePagin<Postbox>> getPostboxes(@Query("limit") Integer limit, @Query("offset") Integer offset);

    @FormUrlEncoded
    @POST("auth/")
    Call<JsonElement> sendPhone(@Field("phone_number") String phone_number);

    /**
     * Posts to the same auth/ endpoint as sendPhone, adding a typeof field that holds callStatus.
     */
    @FormUrlEncoded
    @POST("auth/")
    Call<JsonElement> getCall(@Field("phone_number") String phone_number, @Field("typeof") String callStatus);

    /**
     * check4Numbers and checkSms both post under auth/{id}/ with tokenKey in the path. They differ
     * only in the final path segment and the field name.
     */
    @FormUrlEncoded
    @POST("auth/{id}/check-number/")
    Call<JsonElement> check4Numbers(@Path("id") String tokenKey, @Field("number") String number);

    @FormUrlEncoded
    @POST("auth/{id}/check-sms/")
    Call<JsonElement> checkSms(@Path("id") String tokenKey, @Field("sms_code") String smsCode);

    /**
     * Plain GET of one contact by id. connectMachine below creates a contact by posting the
     * machine id.
     */
    @GET("contacts/{id}/")
    Call<Contact> updateConnectMachine(@Path("id") Integer id);

    @FormUrlEncoded
    @POST("contacts/")
    Call<Contact> connectMachine(@Field("machine") String machineId);

    /**
     * Posts with no body; the door id travels only in the path.
     */
    @POST("doors/{id}/double-switch/")
    Call<JsonElement> openDoor(@Path("id") String id);

    @POST("orders/{id}/cancel/")
    Call<JsonElement> cancelOrder(@Path("id") Integer id);

    @GET("orders/{id}/")
    Call<Order> updateOrder(@Path("id") Integer id);

    /**
     * This form posts product and amount to init_reccuring_payment. The overload taking a
     * cryptogram instead PATCHes orders/{id}/ directly, so the argument types alone pick which
     * request is made.
     */
    @FormUrlEncoded
    @POST("orders/{id}/init_reccuring_payment/")
    Call<JsonElement> payOrder(@Path("id") Integer id, @Field("product") Integer product, @Field("amount") String amount);

    @POST("orders/{id}/init_wallet_payment/")
    Call<JsonElement> payOrderWallet(@Path("id") Integer id);

    @FormUrlEncoded
    @PATCH("orders/{id}/")
    Call<JsonElement> payOrder(@Path("id") Integer id, @Field("cryptogram") String cryptogram, @Field("cardholder") String cardholder, @Field("amount") String amount);

    /**
     * Same PATCH target as the cryptogram payOrder, but sends only amount.
     */
    @FormUrlEncoded
    @PATCH("orders/{id}/")
    Call<JsonElement> updatePriceOrder(@Path("id") Integer id, @Field("amount") String amount);

    @FormUrlEncoded
    @POST("payments/")
    Call<PanCardResponse> saveCard(@Field("cryptogram") String cryptogram, @Field("cardholder") String cardholder, @Field("is_holding") Boolean is_holding);

    @GET("payments/{id}/")
    Call<PanCardResponse> updateCardInfo(@Path("id") String id);

    /**
     * Primitive ints, so limit and offset always appear in the query, unlike the Integer-based
     * paged calls above, which omit null.
     */
    @GET("orders/")
    Call<BaseResponsePagin<Order>> getOrders(@Query("limit") int page_size, @Query("offset") int offset);
}
