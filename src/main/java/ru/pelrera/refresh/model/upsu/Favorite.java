/*
 * Stores one favourite service as a row of the Room "favorite" table holding just its id. The id
 * is the primary key, so a service is listed at most once.
 */
package ru.pelrera.refresh.model.upsu;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A favourite service, kept by its id.
 */
@Entity(tableName = "favorite")
public class Favorite {

    @PrimaryKey
    @NonNull
    private String id;

    public Favorite(@NonNull String id) {
        this.id = id;
    }

    @NonNull
    public String getId() {
        return id;
    }
}
