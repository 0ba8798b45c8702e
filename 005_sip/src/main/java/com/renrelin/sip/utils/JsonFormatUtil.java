/*
 * Converts between JSON text and objects with one shared static ObjectMapper. Checked Jackson
 * exceptions escape unchecked through SneakyThrows, so callers get the original exception without
 * having to declare it.
 */
package com.renrelin.sip.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import lombok.SneakyThrows;

/**
 * JSON 与对象互转
 */
public class JsonFormatUtil {

    /**
     * 日期时间按 ISO 文本（如 2024-03-05、2024-03-05T08:00:00）读写，忽略未知字段
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .findAndRegisterModules()
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private JsonFormatUtil() {
    }

    /**
     * JSON 转对象
     */
    @SneakyThrows
    public static <T> T jsonToObject(String json, Class<T> clazz) {
        // Because unknown fields are ignored, a JSON field with no match in clazz is dropped
        // without error.
        return OBJECT_MAPPER.readValue(json, clazz);
    }

    /**
     * 对象转 JSON
     */
    @SneakyThrows
    public static String objectToJson(Object object) {
        return OBJECT_MAPPER.writeValueAsString(object);
    }
}
