/*
 * Holds one item of a past order as Gson maps it from JSON by reflection. Only the title, the
 * count and the creation time are exposed.
 */
package ru.pelrera.refresh.model.yandexEat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One line of a lunch-card order in the history.
 */
public class HistoryDetal {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("count")
    @Expose
    private int count;
    /**
     * Raw text of the created_at field; it is not parsed here.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
