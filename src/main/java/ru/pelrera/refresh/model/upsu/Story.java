package ru.pelrera.refresh.model.upsu;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A story of the history screen: its preview picture and the page it opens, keyed by its update
 * time.
 */
@Entity(tableName = "story")
public class Story {

    @PrimaryKey
    private long timestamp;
    private String preview;
    private String url;

    public Story(long timestamp, String preview, String url) {
        this.timestamp = timestamp;
        this.preview = preview;
        this.url = url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPreview() {
        return preview;
    }

    public String getUrl() {
        return url;
    }
}
