package ru.pelrera.refresh.network;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of a list endpoint: the total count, the address of the next page (null on the last)
 * and this page's items.
 */
public class BaseResponsePagin<T> {

    @SerializedName("count")
    @Expose
    private int count;
    @SerializedName("next")
    @Expose
    private String next;
    @SerializedName("previous")
    @Expose
    private String previous;
    @SerializedName("results")
    @Expose
    private List<T> results;

    public int getCount() {
        return count;
    }

    public String getNext() {
        return next;
    }

    public List<T> getResults() {
        return results;
    }

    public boolean isNextEnable() {
        return !TextUtils.isEmpty(next);
    }
}
