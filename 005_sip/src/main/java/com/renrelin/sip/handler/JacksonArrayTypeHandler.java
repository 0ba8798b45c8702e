/*
 * MyBatis-Plus type handler that stores a List as JSON array text and reads it back. On read, each
 * element is built as the class given to the constructor. A single shared ObjectMapper registers
 * the modules found on the classpath, writes dates as text rather than timestamps, and ignores
 * unknown properties when reading elements.
 */
package com.renrelin.sip.handler;

import com.baomidou.mybatisplus.extension.handlers.AbstractJsonTypeHandler;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.List;

import lombok.SneakyThrows;

/**
 * 将 List<T> 以 JSON 数组文本存取的类型处理器，元素类型由子类构造时指定
 */
public class JacksonArrayTypeHandler extends AbstractJsonTypeHandler<List<?>> {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .findAndRegisterModules()
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    /**
     * @param type 数组元素类型
     */
    public JacksonArrayTypeHandler(Class<?> type) {
        super(type);
    }

    @Override
    @SneakyThrows
    public List<?> parse(String json) {
        // The typed collection type makes Jackson build elements of the configured class; for
        // example, [1,2] read with Long.class gives Long values instead of the default Integer.
        // Parse errors escape unchecked through SneakyThrows.
        return OBJECT_MAPPER.readValue(json, OBJECT_MAPPER.getTypeFactory().constructCollectionType(List.class, type));
    }

    @Override
    @SneakyThrows
    public String toJson(List<?> obj) {
        return OBJECT_MAPPER.writeValueAsString(obj);
    }
}
