/*
 * Holds one past order as Gson maps it: its id, its status string and its item lines. The list
 * stays null when the JSON has no detals field, so callers need to check it.
 */
package ru.pelrera.refresh.model.yandexEat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A lunch-card order of the history; status "completed" marks a finished one.
 */
public class HistoryResult {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("detals")
    @Expose
    private List<HistoryDetal> detals;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public List<HistoryDetal> getDetals() {
        return detals;
    }
}
