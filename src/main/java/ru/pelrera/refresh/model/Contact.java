package ru.pelrera.refresh.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A connection to a machine (contacts/); it carries the order once the machine has made one.
 */
public class Contact {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("order")
    @Expose
    private Order order;

    public Integer getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public Order getOrder() {
        return order;
    }
}
