package com.renvano.tattoo.photo.editor.json;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

public class JsonParser {

    private final Gson gson = new GsonBuilder().setFieldNamingStrategy(JsonParser::keyOf).create();

    private static String keyOf(Field field) {
        JsonKey key = field.getAnnotation(JsonKey.class);
        return key != null ? key.value() : field.getName();
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public String toJson(Object object, Type type) {
        return gson.toJson(object, type);
    }
}
