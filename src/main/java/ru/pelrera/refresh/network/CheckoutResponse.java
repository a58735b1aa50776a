/*
 * Gson model of a checkout reply holding card data, address and comment, price, holding and
 * recurring flags, the ordered services, status, a payment system code, a payment URL and a
 * redirect payload. Each JSON key maps to a field through SerializedName, exposed by plain getters
 * and setters.
 */
package ru.pelrera.refresh.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.pelrera.refresh.model.RedPayload;
import ru.pelrera.refresh.model.upsu.ServiceCount;

public class CheckoutResponse {
    /**
     * Expose matters only to a Gson built with excludeFieldsWithoutExposeAnnotation.
     * GsonConverterFactory.create() in the Rest classes here uses a default Gson, which reads and
     * writes every field regardless.
     */
    @Expose
    @SerializedName("cardholder")
    private String cardholder;
    @Expose
    @SerializedName("cryptogram")
    private String cryptogram;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("comment")
    private String comment;
    /**
     * Boxed, so an absent or null price stays null rather than 0, and callers must check before
     * unboxing.
     */
    @Expose
    @SerializedName("price")
    private Float price;
    @Expose
    @SerializedName("is_holding")
    private Boolean is_holding;
    @Expose
    @SerializedName("is_recurring")
    private Boolean is_recurring;
    @Expose
    @SerializedName("services")
    private List<ServiceCount> services;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("created_at")
    private String created_at;
    @Expose
    @SerializedName("status")
    private String status;
    /**
     * Primitive int, so an absent or null payment_system leaves 0. A 0 therefore cannot be told
     * apart from a missing value.
     */
    @Expose
    @SerializedName("payment_system")
    private int payment_system;
    @Expose
    @SerializedName("payment_url")
    private String payment_url;

    /**
     * The field name differs from its JSON key; Gson matches on redirect_payload only.
     */
    @Expose
    @SerializedName("redirect_payload")
    private RedPayload payload;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<ServiceCount> getServices() {
        return services;
    }

    public void setServices(List<ServiceCount> services) {
        this.services = services;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCryptogram() {
        return cryptogram;
    }

    public void setCryptogram(String cryptogram) {
        this.cryptogram = cryptogram;
    }

    public String getCardholder() {
        return cardholder;
    }

    public void setCardholder(String cardholder) {
        this.cardholder = cardholder;
    }

    public Boolean getIs_holding() {
        return is_holding;
    }

    public void setIs_holding(Boolean is_holding) {
        this.is_holding = is_holding;
    }

    public Boolean getIs_recurring() {
        return is_recurring;
    }

    public void setIs_recurring(Boolean is_recurring) {
        this.is_recurring = is_recurring;
    }

    public RedPayload getPayload() {
        return payload;
    }

    public void setPayload(RedPayload payload) {
        this.payload = payload;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public int getPayment_system() {
        return payment_system;
    }

    public void setPayment_system(int payment_system) {
        this.payment_system = payment_system;
    }

    /**
     * Returns the same payment_system value as getPayment_system; no separate field backs it.
     */
    public int getPaymentMethod() {
        return payment_system;
    }

    public String getPayment_url() {
        return payment_url;
    }

    public void setPayment_url(String payment_url) {
        this.payment_url = payment_url;
    }
}
