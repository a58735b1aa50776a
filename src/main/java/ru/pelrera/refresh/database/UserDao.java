/*
 * Room queries for the user table: saving replaces a conflicting row, and reading returns only the
 * first row, or null when empty.
 */
package ru.pelrera.refresh.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import ru.pelrera.refresh.model.User;

@Dao
public interface UserDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void updateUser(User user);

    @Query("DELETE FROM user")
    void deleteUser();

    @Query("SELECT * FROM user LIMIT 1")
    User getUser();
}
