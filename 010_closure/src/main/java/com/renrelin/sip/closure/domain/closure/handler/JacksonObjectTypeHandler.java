/*
 * A MyBatis-Plus type handler that reads and writes one object column as JSON text through a
 * single ObjectMapper shared by all subclasses; each subclass passes the target class to the
 * constructor.
 */
package com.renrelin.sip.closure.domain.closure.handler;

import com.baomidou.mybatisplus.extension.handlers.AbstractJsonTypeHandler;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import lombok.SneakyThrows;

/**
 * 将单个对象以 JSON 文本存取的类型处理器，对象类型由子类构造时指定
 */
public abstract class JacksonObjectTypeHandler extends AbstractJsonTypeHandler<Object> {

    /**
     * findAndRegisterModules adds the Jackson modules found on the classpath; dates are written as
     * text instead of numeric timestamps, and unknown JSON properties are ignored on read, so
     * stored JSON with extra fields still parses.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .findAndRegisterModules()
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    /**
     * @param type 对象类型
     */
    public JacksonObjectTypeHandler(Class<?> type) {
        super(type);
    }

    @Override
    @SneakyThrows
    public Object parse(String json) {
        // A Jackson read failure is rethrown unchecked through @SneakyThrows instead of being
        // declared.
        return OBJECT_MAPPER.readValue(json, type);
    }

    @Override
    @SneakyThrows
    public String toJson(Object obj) {
        return OBJECT_MAPPER.writeValueAsString(obj);
    }
}
