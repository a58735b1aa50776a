/*
 * Builds the checkout request for a cart. The main constructor turns each cart line into a service
 * id and count, sums the line prices into a total, picks up the currency and builds a comment
 * string, then applies rules keyed on the payment system number. The store is set either by the
 * five-argument constructor or by setStore, which also copies it onto each service entry.
 * setCryptogram clears the payment system. All fields travel through a Parcel in one fixed order
 * shared by writeToParcel and the Parcel constructor.
 */
package ru.pelrera.refresh.model.upsu;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import ru.pelrera.refresh.model.yandexEat.Detal;

public class Checkout implements Parcelable {
    private List<ServiceCount> services;
    private String cryptogram;
    private Boolean is_holding;
    private Boolean is_recurring;
    private Integer address;
    private String comment;
    private Float price;
    private String currency;
    private Integer payment_system;
    private String store;
    private List<Detal> detals;

    /**
     * The comment argument must not be null, because its length is read. Comment parts are joined
     * with no separator: two products with ids 3 and 7 plus the comment "ring" give
     * "ServiceId=3ServiceId=7Comment=ring". With an empty items list, services and detals are
     * empty, price stays 0 and currency stays null.
     */
    public Checkout(List<CartOrder> items, Address address, int paymentSystem, String comment){
        this.services = new ArrayList<>();
        this.price = 0.0f;
        this.comment = "";
        for(CartOrder o: items){
            this.services.add(new ServiceCount(o.getProduct().getId(), o.getCount()));
            // Each product that has a currency overwrites this field, so the last such product in
            // the list decides the currency.
            if(o.getProduct().getCurrency()!=null) this.currency = o.getProduct().getCurrency().getCode();
            this.comment += "ServiceId="+o.getProduct().getId();
            this.price += o.getPrice();
        }

        if(address!=null) this.address = address.getId();
        this.payment_system = paymentSystem;
        // Only payment system 2 sets is_recurring; for any other value it stays null.
        if(paymentSystem == 2){
            this.is_recurring = true;
        }
        if(comment.length()>0){
            this.comment += "Comment="+comment;
        }

        detals = new ArrayList<>();
        // Detal entries are built only for payment system 5; for every other value detals is an
        // empty list.
        if(paymentSystem == 5){
            for(CartOrder o: items){
                Detal d = new Detal(o.getProduct().getTitle(), o.getProduct().getPrice().toString(), o.getCount(), "", "");
                this.detals.add(d);
            }
        }
    }

    /**
     * Assigns store directly rather than through setStore, so the ServiceCount entries built above
     * do not receive the store.
     */
    public Checkout(List<CartOrder> items, Address address, int paymentSystem, String comment, String restaurant){
        this(items, address, paymentSystem, comment);
        this.store = restaurant;
    }

    public List<ServiceCount> getServices() {
        return services;
    }

    public void setServices(List<ServiceCount> services) {
        this.services = services;
    }

    public String getCryptogram() {
        return cryptogram;
    }

    public void setCryptogram(String cryptogram) {
        this.cryptogram = cryptogram;
        this.payment_system = null;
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

    public Integer getAddress() {
        return address;
    }

    public void setAddress(Integer address) {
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

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Integer getPayment_system() {
        return payment_system;
    }

    /**
     * Unboxes payment_system, so it throws NullPointerException whenever that field is null, as it
     * is after setCryptogram.
     */
    public int getPaymentMethod(){
        return payment_system;
    }

    public void setPayment_system(Integer payment_system) {
        this.payment_system = payment_system;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
        if(services!=null && services.size()>0){
            for(ServiceCount s: services){
                s.setStore(store);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nullable boxed fields use writeValue so that null survives the round trip. The Parcel
        // constructor must read each field in this same order.
        dest.writeTypedList(services);
        dest.writeString(cryptogram);
        dest.writeValue(is_holding);
        dest.writeValue(is_recurring);
        dest.writeValue(address);
        dest.writeString(comment);
        dest.writeValue(price);
        dest.writeString(currency);
        dest.writeValue(payment_system);
        dest.writeString(store);
        dest.writeTypedList(detals);
    }

    public static final Creator<Checkout> CREATOR = new Creator<Checkout>() {
        @Override
        public Checkout createFromParcel(Parcel source) {
            return new Checkout(source);
        }

        @Override
        public Checkout[] newArray(int size) {
            return new Checkout[size];
        }
    };

    protected Checkout(Parcel in) {
        this.services = in.createTypedArrayList(ServiceCount.CREATOR);
        this.cryptogram = in.readString();
        this.is_holding = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.is_recurring = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.address = (Integer) in.readValue(Integer.class.getClassLoader());
        this.comment = in.readString();
        this.price = (Float) in.readValue(Float.class.getClassLoader());
        this.currency = in.readString();
        this.payment_system = (Integer) in.readValue(Integer.class.getClassLoader());
        this.store = in.readString();
        this.detals = in.createTypedArrayList(Detal.CREATOR);
    }

    public List<Detal> getDetals() {
        return detals;
    }
}
