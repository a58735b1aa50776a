/*
 * Declares Room's queries for cached banners. Since timestamp is the key, insert replaces any
 * stored banner with the same timestamp, and deleteAll empties the table.
 */
package ru.pelrera.refresh.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import ru.pelrera.refresh.model.upsu.Banner;

@Dao
public interface BannerDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<Banner> banners);

    @Query("DELETE FROM banner")
    void deleteAll();

    /**
     * Newest first; re-emits whenever the table changes.
     */
    @Query("SELECT * FROM banner ORDER BY timestamp DESC")
    LiveData<List<Banner>> getAllAsync();
}
