/*
 * Holds one payment of the history as Gson maps it from JSON. getCreatedAt turns the server's date
 * string into milliseconds through TimeUtil.parseDate, so the string is parsed anew on every call.
 * Its HistoryItem lines are what the Purchase history constructor takes, together with this
 * payment's time and status.
 */
package ru.pelrera.refresh.model.upsu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import ru.pelrera.refresh.utils.TimeUtil;

/**
 * A payment of the history (payments/) with the services it bought.
 */
public class HistoryParent {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("services")
    @Expose
    private List<HistoryItem> services;
    @SerializedName("price")
    @Expose
    private Float price;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("is_holding")
    @Expose
    private boolean holding;
    @SerializedName("receipt_url")
    @Expose
    private String receiptUrl;

    public List<HistoryItem> getServices() {
        return services;
    }

    public Float getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The creation time in milliseconds; 0 when the server's date is missing or unreadable.
     */
    public long getCreatedAt() {
        Date date = TimeUtil.parseDate(createdAt);
        // 0 is the epoch, so a payment without a readable date ranks as the oldest by this value.
        return date == null ? 0 : date.getTime();
    }

    public boolean getHolding() {
        return holding;
    }

    public String getReceiptUrl() {
        return receiptUrl;
    }
}
