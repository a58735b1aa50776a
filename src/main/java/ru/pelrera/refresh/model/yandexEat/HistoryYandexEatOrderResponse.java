package ru.pelrera.refresh.model.yandexEat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of lunch-card orders; next is null on the last page.
 */
public class HistoryYandexEatOrderResponse {

    @SerializedName("next")
    @Expose
    private String next;
    @SerializedName("results")
    @Expose
    private List<HistoryResult> results;

    public String getNext() {
        return next;
    }

    public List<HistoryResult> getResults() {
        return results;
    }
}
