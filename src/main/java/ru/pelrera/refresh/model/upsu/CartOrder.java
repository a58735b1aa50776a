package ru.pelrera.refresh.model.upsu;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import ru.pelrera.refresh.utils.ServiceConverter;

/**
 * One cart line: a service (stored as JSON) and how many of it. The id is the service's id, so a
 * service is in the cart at most once.
 */
@Entity(tableName = "cart_order")
@TypeConverters(ServiceConverter.class)
public class CartOrder {

    @PrimaryKey
    @NonNull
    private String id;
    private Service product;
    private int count;

    public CartOrder(@NonNull String id, Service product, int count) {
        this.id = id;
        this.product = product;
        this.count = count;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public Service getProduct() {
        return product;
    }

    public void setProduct(Service product) {
        this.product = product;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The line's total: price times count.
     */
    public float getPrice() {
        return product.getPrice() * count;
    }

    /**
     * The line's total at the old price, or at the price when there is no old one.
     */
    public float getOldPrice() {
        Float oldPrice = product.getOldPrice();
        return (oldPrice != null ? oldPrice : product.getPrice()) * count;
    }
}
