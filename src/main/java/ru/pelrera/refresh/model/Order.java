/*
 * Holds one order that Gson parses from the JSON keys named in each field's annotation, and lets
 * it be passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, which differs from the declaration order.
 * A new field must be added at the same position in both. Machine, product and redirect payload
 * travel as nested Parcelables.
 */
package ru.pelrera.refresh.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Order implements Parcelable {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("address")
    @Expose
    private String address;

    @SerializedName("amount")
    @Expose
    private Float amount;


    @SerializedName("contact")
    @Expose
    private Integer contact;

    @SerializedName("created_at")
    @Expose
    private String createdAt;

    @SerializedName("machine")
    @Expose
    private Machine machine;

    @SerializedName("machine_name")
    @Expose
    private String machineName;

    @SerializedName("payment_url")
    @Expose
    private String paymentUrl;


    @SerializedName("product")
    @Expose
    private Product product;


    @SerializedName("redirect_payload")
    @Expose
    private RedPayload redirectPayload;

    @SerializedName("receipt_url")
    @Expose
    private String receipt_url;

    @SerializedName("status")
    @Expose
    private String status;


    public Integer getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public Machine getMachine() {
        return machine;
    }


    public Integer getContact() {
        return contact;
    }

    public Product getProduct() {
        return product;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getMachineName() {
        return machineName;
    }

    public String getAddress() {
        return address;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public Float getAmount() {
        return amount;
    }


    public RedPayload getRedirectPayload() {
        return redirectPayload;
    }

    public String getReceipt_url() {
        return receipt_url;
    }

    /**
     * This is the only setter, so receipt_url is the one field that code can change after parsing.
     */
    public void setReceipt_url(String receipt_url) {
        this.receipt_url = receipt_url;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the Integer and Float fields so that a null id, contact or amount
        // survives the round trip. writeString and writeParcelable accept null as well.
        dest.writeValue(this.id);
        dest.writeString(this.status);
        dest.writeParcelable(this.machine, flags);
        dest.writeValue(this.contact);
        dest.writeParcelable(this.product, flags);
        dest.writeString(this.createdAt);
        dest.writeString(this.machineName);
        dest.writeString(this.address);
        dest.writeString(this.paymentUrl);
        dest.writeString(this.receipt_url);
        dest.writeValue(this.amount);
        dest.writeParcelable(this.redirectPayload, flags);
    }

    /**
     * No-argument constructor that gives Gson an instance to fill with parsed fields.
     */
    public Order() {

    }

    protected Order(Parcel in) {
        // Reads in exactly the order of writeToParcel. Swapping two string reads, such as
        // machineName and address, would silently put each value into the other field.
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.status = in.readString();
        this.machine = in.readParcelable(Machine.class.getClassLoader());
        this.contact = (Integer) in.readValue(Integer.class.getClassLoader());
        this.product = in.readParcelable(Product.class.getClassLoader());
        this.createdAt = in.readString();
        this.machineName = in.readString();
        this.address = in.readString();
        this.paymentUrl = in.readString();
        this.receipt_url = in.readString();
        this.amount = (Float) in.readValue(Float.class.getClassLoader());
        this.redirectPayload = in.readParcelable(RedPayload.class.getClassLoader());
    }

    /**
     * Lets Android rebuild an Order from a Parcel, and newArray backs typed array creation.
     */
    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
