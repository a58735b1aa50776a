/*
 * Declares the cart queries, one row per service id. insert replaces a line with the same id,
 * update changes only an existing row and adds none, and getAllAsync re-emits whenever cart_order
 * changes.
 */
package ru.pelrera.refresh.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import ru.pelrera.refresh.model.upsu.CartOrder;

@Dao
public interface CartDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CartOrder order);

    @Update
    void update(CartOrder order);

    /**
     * null when the service is not in the cart.
     */
    @Query("SELECT * FROM cart_order WHERE id = :id")
    CartOrder get(String id);

    /**
     * In the order the lines were added.
     */
    @Query("SELECT * FROM cart_order")
    List<CartOrder> getAll();

    @Query("SELECT * FROM cart_order")
    LiveData<List<CartOrder>> getAllAsync();

    /**
     * Deleting an id that isn't in the cart changes nothing.
     */
    @Query("DELETE FROM cart_order WHERE id = :id")
    void delete(String id);

    @Query("DELETE FROM cart_order")
    void deleteAll();
}
