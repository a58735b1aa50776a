/*
 * Holds one line of a history payment as Gson reads it: the line id, the service bought and how
 * many.
 */
package ru.pelrera.refresh.model.upsu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One service bought in a payment of the history.
 */
public class HistoryItem {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("service")
    @Expose
    private Service service;
    @SerializedName("count")
    @Expose
    private int count;

    public String getId() {
        return id;
    }

    public Service getService() {
        return service;
    }

    public int getCount() {
        return count;
    }
}
