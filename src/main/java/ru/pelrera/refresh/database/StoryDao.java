/*
 * Declares the Room access to the story table: replacing inserts of one story or many, update,
 * clearing the table, a blocking read, and a LiveData list ordered by timestamp.
 */
package ru.pelrera.refresh.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import ru.pelrera.refresh.model.upsu.Story;

@Dao
public interface StoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Story story);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<Story> stories);

    /**
     * REPLACE here resolves a constraint conflict during the update by replacing the conflicting
     * row.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(Story story);

    @Query("DELETE FROM story")
    void deleteAll();

    @Query("SELECT * FROM story")
    List<Story> getAll();

    /**
     * Newest first; re-emits whenever the table changes.
     */
    @Query("SELECT * FROM story ORDER BY timestamp DESC")
    LiveData<List<Story>> getAllAsync();
}
