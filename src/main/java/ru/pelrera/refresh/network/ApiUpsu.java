/*
 * Retrofit interface for stores, cities, companies, services, purchases, addresses and payments,
 * built by RestUpsu on its backend base URL. The banner, store, update-notice, support and story
 * calls use absolute realtime-database URLs instead. Retrofit requests those as given and ignores
 * the base, though RestUpsu can reroute them by host. Paged lists take limit and offset and return
 * BaseResponsePagin wrappers.
 */
package ru.pelrera.refresh.network;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.pelrera.refresh.model.upsu.Address;
import ru.pelrera.refresh.model.upsu.Category;
import ru.pelrera.refresh.model.upsu.Checkout;
import ru.pelrera.refresh.model.upsu.City;
import ru.pelrera.refresh.model.upsu.Company;
import ru.pelrera.refresh.model.upsu.HistoryParent;
import ru.pelrera.refresh.model.upsu.Purchase;
import ru.pelrera.refresh.model.upsu.Service;
import ru.pelrera.refresh.model.upsu.Store;

public interface ApiUpsu {

    /**
     * Typed as Object, so Gson yields generic maps, lists, strings, booleans and doubles that
     * callers must walk themselves.
     */
    @GET("https://example-project-default-rtdb.europe-west1.firebasedatabase.app/banners.json")
    Call<Object> getBanners();

    /**
     * Primitive limit and offset are always sent: page_size 20 with offset 40 produces
     * limit=20&offset=40.
     */
    @GET("stores/")
    Call<BaseResponsePagin<Store>> getStores(@Query("limit") int page_size, @Query("offset") int offset);

    /**
     * Overloads the paged getStores by arity; this no-argument form reads the realtime-database
     * list instead of the backend.
     */
    @GET("https://example-project-default-rtdb.europe-west1.firebasedatabase.app/stores.json")
    Call<Object> getStores();

    @GET("https://example-project-default-rtdb.europe-west1.firebasedatabase.app/update_notices.json")
    Call<Object> getUpdateInfo();

    @GET("https://example-project-default-rtdb.europe-west1.firebasedatabase.app/support_links.json")
    Call<Object> getSupports();

    @GET("https://example-project-default-rtdb.europe-west1.firebasedatabase.app/stories.json")
    Call<Object> getStories();

    /**
     * limit is boxed, so passing null omits it from the query, while offset is always sent.
     */
    @GET("cities/")
    Call<BaseResponsePagin<City>> getCity(@Query("limit") Integer limit, @Query("offset") int offset);

    @GET("companies/{id}/")
    Call<Company> getCompany(@Path("id") String id);

    /**
     * A null company is dropped by Retrofit, which leaves the request identical to the overload
     * below.
     */
    @GET("services/")
    Call<BaseResponsePagin<Service>> getServices(@Query("company") String company, @Query("limit") int limit, @Query("offset") int offset);

    @GET("services/")
    Call<BaseResponsePagin<Service>> getServices(@Query("limit") int limit, @Query("offset") int offset);

    /**
     * The three getServicesByCompany overloads send the same filters and differ only in whether
     * type, q or both go out. archived and is_active always go as true or false, and a null search
     * is omitted.
     */
    @GET("services/")
    Call<BaseResponsePagin<Service>> getServicesByCompany(@Query("company") String company,
                                                          @Query("limit") int limit,
                                                          @Query("offset") int offset,
                                                          @Query("archived") boolean archived,
                                                          @Query("is_active") boolean is_active,
                                                          @Query("type") int type,
                                                          @Query("q") String search
    );

    /**
     * Sends type and leaves q out.
     */
    @GET("services/")
    Call<BaseResponsePagin<Service>> getServicesByCompany(@Query("company") String company,
                                                          @Query("limit") int limit,
                                                          @Query("offset") int offset,
                                                          @Query("archived") boolean archived,
                                                          @Query("is_active") boolean is_active,
                                                          @Query("type") int type
    );

    /**
     * Sends q and leaves type out; Java picks this overload when the last argument is a String
     * rather than an int.
     */
    @GET("services/")
    Call<BaseResponsePagin<Service>> getServicesByCompany(@Query("company") String company,
                                                          @Query("limit") int limit,
                                                          @Query("offset") int offset,
                                                          @Query("archived") boolean archived,
                                                          @Query("is_active") boolean is_active,
                                                          @Query("q") String search
    );

    @GET("service-types/")
    Call<BaseResponsePagin<Category>> getServiceTypes(@Query("limit") int page_size, @Query("offset") int offset);

    @GET("services/{id}/")
    Call<Service> getService(@Path("id") String id);

    /**
     * Returns a page rather than a single Service, so callers take any matches from that page.
     */
    @GET("services/")
    Call<BaseResponsePagin<Service>> getServiceBarcode(@Query("barcode") String barcode);

    /**
     * Form POST whose boxed is_recurring is omitted when null, unlike a primitive flag.
     */
    @FormUrlEncoded
    @POST("purchases/")
    Call<Purchase> createOrder(
            @Field("service") String service,
            @Field("cryptogram") String cryptogram,
            @Field("cardholder") String cardholder,
            @Field("is_recurring") Boolean is_recurring
    );

    @GET("purchases/{id}/")
    Call<Purchase> updatePurchase(@Path("id") String id);

    /**
     * The page argument is sent as limit; a null page drops it.
     */
    @GET("user/addresses")
    Call<BaseResponsePagin<Address>> getAddresses(@Query("limit") Integer page, @Query("offset") int offset);

    /**
     * createAddress and updateAddress both send AddressRequest as JSON. For an update, the id
     * travels in the path as well as in the body.
     */
    @POST("user/addresses/")
    Call<Address> createAddress(@Body AddressRequest addressRequest);

    @PATCH("user/addresses/{id}/")
    Call<Address> updateAddress(@Path("id") Integer id, @Body AddressRequest addressRequest);

    /**
     * Call<Void> discards any response body, so success is judged from the response code alone.
     */
    @DELETE("user/addresses/{id}/")
    Call<Void> deleteAddress(@Path("id") Integer id);

    @GET("payments/")
    Call<BaseResponsePagin<HistoryParent>> getPayments(@Query("limit") int page_size, @Query("offset") int offset);

    @GET("purchases/")
    Call<BaseResponsePagin<Purchase>> getPurchase(@Query("limit") int page_size, @Query("offset") int offset);

    /**
     * coords goes as one opaque query value, which Retrofit URL-encodes.
     */
    @GET("stores/")
    Call<BaseResponsePagin<Store>> getStoreByCoords(@Query("coords") String coords);

    /**
     * getStore and getStoreById hit the same URL. The first leaves the reply as a JsonElement; the
     * second binds it to Store.
     */
    @GET("stores/{store_id}/")
    Call<JsonElement> getStore(@Path("store_id") String store_id);

    @GET("stores/{store_id}/")
    Call<Store> getStoreById(@Path("store_id") String store_id);

    @GET("payments/{id}")
    Call<Purchase> getPayment(@Path("id") String id);

    /**
     * Posts a Checkout as a JSON body and binds the reply to Purchase.
     */
    @POST("payments/")
    Call<Purchase> payment(@Body Checkout checkout);
}
