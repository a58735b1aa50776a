/*
 * Keeps one banner as a row of the Room "banner" table: its content and name, stored under its
 * update timestamp.
 */
package ru.pelrera.refresh.model.upsu;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A discount banner of the history screen, keyed by its update time.
 */
@Entity(tableName = "banner")
public class Banner {

    /**
     * As the primary key, the timestamp is what makes two banners the same row.
     */
    @PrimaryKey
    private long timestamp;
    private String content;
    private String name;

    public Banner(long timestamp, String content, String name) {
        this.timestamp = timestamp;
        this.content = content;
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }
}
