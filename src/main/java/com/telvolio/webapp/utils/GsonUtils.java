package com.telvolio.webapp.utils;

import com.google.gson.Gson;

/**
 * JSON to bean with Gson.
 */
public class GsonUtils {

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        // A new Gson for each call; malformed JSON throws JsonSyntaxException.
        return new Gson().fromJson(json, clazz);
    }
}
