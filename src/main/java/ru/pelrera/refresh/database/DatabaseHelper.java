package ru.pelrera.refresh.database;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import ru.pelrera.refresh.base.App;
import ru.pelrera.refresh.model.upsu.CartOrder;
import ru.pelrera.refresh.model.upsu.Favorite;
import ru.pelrera.refresh.model.upsu.Service;

/**
 * The local cart, favourites and notifications of App's database.
 */
public class DatabaseHelper {

    /**
     * Receives the cart lines read by getOrders(OrdersListener).
     */
    public interface OrdersListener {
        void onOrders(List<CartOrder> data);
    }

    public static List<CartOrder> getOrders() {
        return App.getDataBase().cartDao().getAll();
    }

    /**
     * Reads the cart on the database's query thread and hands it to the listener on the main thread.
     */
    public static void getOrders(OrdersListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        App.getDataBase().getQueryExecutor().execute(() -> {
            List<CartOrder> orders = getOrders();
            main.post(() -> listener.onOrders(orders));
        });
    }

    /**
     * The cart line of this service, or null when it is not in the cart.
     */
    public static CartOrder findOrder(String serviceId) {
        return App.getDataBase().cartDao().get(serviceId);
    }

    /**
     * Puts the service into the cart with this count, replacing its line if it had one.
     */
    public static CartOrder addOrder(Service service, int count) {
        CartOrder order = new CartOrder(service.getId(), service, count);
        App.getDataBase().cartDao().insert(order);
        return order;
    }

    public static void updateOrder(CartOrder order) {
        App.getDataBase().cartDao().update(order);
    }

    public static void deleteOrder(String id) {
        App.getDataBase().cartDao().delete(id);
    }

    public static void deleteAllOrders() {
        App.getDataBase().cartDao().deleteAll();
    }

    public static List<Favorite> getFavorites() {
        return App.getDataBase().favoriteDao().getAll();
    }

    public static void addFavorite(Favorite favorite) {
        App.getDataBase().favoriteDao().insert(favorite);
    }

    public static void deleteFavorite(String id) {
        App.getDataBase().favoriteDao().delete(id);
    }

    public static void deleteAllFavorites() {
        App.getDataBase().favoriteDao().deleteAll();
    }

    public static void deleteAllNotifications() {
        App.getDataBase().notificationDao().deleteAll();
    }
}
