/*
 * Represents the reply to an order request: a status string, an order id, an is_prod number and an
 * order object under data, all mapped from JSON by Gson. The reply can also travel as a
 * Parcelable, with the nested YandexEatOrder written through writeParcelable. Only the Parcel
 * constructor is declared, and setters change the fields on an existing object.
 */
package ru.pelrera.refresh.model.yandexEat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class YandexEatOrderResponse implements Parcelable {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("order_id")
    @Expose
    private String orderId;
    @SerializedName("is_prod")
    @Expose
    private Integer isProd;
    @SerializedName("data")
    @Expose
    private YandexEatOrder data;

    protected YandexEatOrderResponse(Parcel in) {
        status = in.readString();
        orderId = in.readString();
        // A presence byte comes before isProd because writeInt cannot carry null. The byte 0 means
        // null and no int follows; 1 means an int follows, matching what writeToParcel emits. For
        // example, an isProd of 1 is written as byte 1 followed by int 1.
        if (in.readByte() == 0) {
            isProd = null;
        } else {
            isProd = in.readInt();
        }
        data = in.readParcelable(YandexEatOrder.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(orderId);
        if (isProd == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(isProd);
        }
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<YandexEatOrderResponse> CREATOR = new Creator<YandexEatOrderResponse>() {
        @Override
        public YandexEatOrderResponse createFromParcel(Parcel in) {
            return new YandexEatOrderResponse(in);
        }

        @Override
        public YandexEatOrderResponse[] newArray(int size) {
            return new YandexEatOrderResponse[size];
        }
    };

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Integer getIsProd() {
        return isProd;
    }

    public void setIsProd(Integer isProd) {
        this.isProd = isProd;
    }

    public YandexEatOrder getData() {
        return data;
    }

    public void setData(YandexEatOrder data) {
        this.data = data;
    }
}
