/*
 * Maps a JSON column to the Java type given at construction, using Jackson through MyBatis-Plus.
 */
package com.renrelin.sip.tpm.budget.infrastructure.handle;

import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;

/**
 * JSON 字段与对象互转(Jackson), 目标类型由构造参数决定
 */
public class JacksonObjectTypeHandler extends JacksonTypeHandler {

    public JacksonObjectTypeHandler(Class<?> type) {
        super(type);
    }
}
