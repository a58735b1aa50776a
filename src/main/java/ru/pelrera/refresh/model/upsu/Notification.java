package ru.pelrera.refresh.model.upsu;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * A received push message. A new one takes its arrival time in milliseconds as both id and date,
 * so the id is known before it is stored.
 */
@Entity(tableName = "notification")
public class Notification {

    @PrimaryKey
    private long id;
    private String title;
    private String message;
    private boolean read;
    private long dateValue;

    @Ignore
    public Notification(String title, String message) {
        this.id = System.currentTimeMillis();
        this.title = title;
        this.message = message;
        this.dateValue = id;
    }

    public Notification(long id, String title, String message, boolean read, long dateValue) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.read = read;
        this.dateValue = dateValue;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public long getDateValue() {
        return dateValue;
    }
}
