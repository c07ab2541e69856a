/*
 * Thin wrappers over fastjson that turn objects into indented JSON text and parse text back,
 * either into a given class or into a generic structure.
 */
package com.torverex.qmlm.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * JSON解析
 */
public class JSONUtils {
    /**
     * Null lists, strings, numbers and booleans are written as [], "", 0 and false instead of
     * null, and the output is indented.
     */
    private static final SerializerFeature[] JSON_SERIALIZERFEATURES_RUN = {
            SerializerFeature.WriteNullListAsEmpty,
            SerializerFeature.WriteNullStringAsEmpty,
            SerializerFeature.WriteNullNumberAsZero,
            SerializerFeature.WriteNullBooleanAsFalse,
            SerializerFeature.PrettyFormat};

    public static String objectToJsonString(Object obj) {
        try {
            // A null object gives an empty string rather than the text null; serialization errors
            // are rethrown unchanged.
            return obj == null ? "" : JSON.toJSONString(obj, JSON_SERIALIZERFEATURES_RUN);
        } catch (JSONException e) {
            throw e;
        }
    }

    public static <T> T jsonStringToObject(String text, Class<T> clazz) {
        T t = null;
        // Null or empty text returns null without parsing; malformed text throws fastjson's
        // JSONException.
        if (text == null || text.equals("")) {
            return null;
        }
        try {
            t = JSON.parseObject(text, clazz);
        } catch (JSONException e) {
            throw e;
        }
        return t;
    }

    public static Object jsonStringToObject(String text) {
        Object t = null;
        if (text == null || text.equals("")) {
            return null;
        }
        try {
            t = JSON.parse(text);
        } catch (JSONException e) {
            throw e;
        }
        return t;
    }

}
