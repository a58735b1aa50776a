package ru.pelrera.refresh.utils;

import com.google.gson.Gson;

import ru.pelrera.refresh.model.upsu.Service;

/**
 * Converts Service to and from its Gson JSON string form.
 */
public class ServiceConverter {

    public static Service fromUser(String value) {
        return new Gson().fromJson(value, Service.class);
    }

    public static String fromString(Service value) {
        return new Gson().toJson(value);
    }
}
