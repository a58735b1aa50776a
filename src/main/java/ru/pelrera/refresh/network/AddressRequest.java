/*
 * Carries one user address as the JSON body that ApiUpsu sends for createAddress and
 * updateAddress. Gson writes its public fields under their own names.
 */
package ru.pelrera.refresh.network;

public class AddressRequest {
    public int id;
    public int user;
    public int city;
    public String address;
    public String comment;

    /**
     * Leaves id at 0, and Gson still writes primitive fields, so the body carries "id": 0.
     */
    public AddressRequest(int user, int city, String address, String comment) {
        this.user = user;
        this.city = city;
        this.address = address;
        this.comment = comment;
    }

    public AddressRequest(int id, int user, int city, String address, String comment) {
        this.id = id;
        this.user = user;
        this.city = city;
        this.address = address;
        this.comment = comment;
    }
}
