/*
 * Declares the Room queries on the favorite table. Inserts replace any row with the same id. There
 * are blocking reads, reads that Room wraps in LiveData that re-emits on change, and deletes of
 * one id or of every row.
 */
package ru.pelrera.refresh.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import ru.pelrera.refresh.model.upsu.Favorite;

@Dao
public interface FavoriteDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Favorite favorite);

    @Query("SELECT * FROM favorite")
    List<Favorite> getAll();

    @Query("SELECT * FROM favorite")
    LiveData<List<Favorite>> getAllAsync();

    /**
     * Emits the favourite with this id, or null while the service is not a favourite.
     */
    @Query("SELECT * FROM favorite WHERE id = :id")
    LiveData<Favorite> getAsync(String id);

    @Query("DELETE FROM favorite WHERE id = :id")
    void delete(String id);

    @Query("DELETE FROM favorite")
    void deleteAll();
}
