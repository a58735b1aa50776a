/*
 * Room calls the String-to-Service and Service-to-String methods to keep a Service in a single
 * text column as Gson JSON.
 */
package ru.pelrera.refresh.utils;

import androidx.room.TypeConverter;

import com.google.gson.Gson;

import ru.pelrera.refresh.model.upsu.Service;

public class ServiceConverter {

    @TypeConverter
    public static Service fromUser(String value) {
        return new Gson().fromJson(value, Service.class);
    }

    @TypeConverter
    public static String fromString(Service value) {
        return new Gson().toJson(value);
    }
}
