/*
 * Declares the Room access to the notification table: replacing inserts; lookup, update and delete
 * by a long id; clearing the table; and a LiveData list ordered by dateValue.
 */
package ru.pelrera.refresh.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import ru.pelrera.refresh.model.upsu.Notification;

@Dao
public interface NotificationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Notification notification);

    /**
     * null when no notification has this id.
     */
    @Query("SELECT * FROM notification WHERE id = :id")
    Notification get(long id);

    /**
     * Matches the row by the notification's id, so a notification with no stored row changes
     * nothing.
     */
    @Update
    void update(Notification notification);

    @Query("DELETE FROM notification WHERE id = :id")
    void delete(long id);

    @Query("DELETE FROM notification")
    void deleteAll();

    /**
     * Newest first; re-emits whenever the table changes.
     */
    @Query("SELECT * FROM notification ORDER BY dateValue DESC")
    LiveData<List<Notification>> getAllAsync();
}
