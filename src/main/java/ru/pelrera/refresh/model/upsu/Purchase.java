/*
 * Holds one bought service. It is filled either by Gson from a payment answer, where
 * redirect_payload and date_exp may be set, or by the history constructor, which builds it from a
 * HistoryItem and the payment's time and status. It travels between components as a Parcelable,
 * with nested RedPayload and Service parcelables. writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package ru.pelrera.refresh.model.upsu;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.pelrera.refresh.model.RedPayload;

/**
 * A bought service: the answer of a payment (payments/) and a line of the history. status is one
 * of created, awaits_confirmation, accepted, rejected, expended, extended. Dates are the server's
 * ISO-8601 strings.
 */
public class Purchase implements Parcelable {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("redirect_payload")
    @Expose
    private RedPayload redPayload;
    @SerializedName("service")
    @Expose
    private Service service;
    @SerializedName("count")
    @Expose
    private int count;
    @SerializedName("created_at")
    @Expose
    private String date;
    @SerializedName("date_exp")
    @Expose
    private String dateExp;

    /**
     * A history line of a payment made at createdAt (milliseconds) with the payment's status.
     */
    public Purchase(HistoryItem item, long createdAt, String status) {
        // Only id, service, count, status and date are filled here. redPayload and dateExp stay
        // null for history lines.
        this.id = item.getId();
        this.service = item.getService();
        this.count = item.getCount();
        this.status = status;
        // Formats in the device's default time zone with an offset suffix. For example, createdAt
        // 0 in a +03:00 zone gives "1970-01-01T03:00:00+03:00". Locale.US keeps the digits ASCII.
        this.date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date(createdAt));
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public RedPayload getRedPayload() {
        return redPayload;
    }

    public Service getService() {
        return service;
    }

    public int getCount() {
        return count;
    }

    public String getDate() {
        return date;
    }

    public String getDateExp() {
        return dateExp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.status);
        // Both nested objects may be null, and writeParcelable writes a null marker for them. The
        // reads below must come in this same order.
        dest.writeParcelable(this.redPayload, flags);
        dest.writeParcelable(this.service, flags);
        dest.writeInt(this.count);
        dest.writeString(this.date);
        dest.writeString(this.dateExp);
    }

    protected Purchase(Parcel in) {
        this.id = in.readString();
        this.status = in.readString();
        this.redPayload = in.readParcelable(RedPayload.class.getClassLoader());
        this.service = in.readParcelable(Service.class.getClassLoader());
        this.count = in.readInt();
        this.date = in.readString();
        this.dateExp = in.readString();
    }

    public static final Parcelable.Creator<Purchase> CREATOR = new Parcelable.Creator<Purchase>() {
        @Override
        public Purchase createFromParcel(Parcel source) {
            return new Purchase(source);
        }

        @Override
        public Purchase[] newArray(int size) {
            return new Purchase[size];
        }
    };
}
