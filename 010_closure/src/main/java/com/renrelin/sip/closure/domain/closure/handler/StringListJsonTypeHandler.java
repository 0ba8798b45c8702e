/*
 * Binds the shared Jackson array type handler to String elements.
 */
package com.renrelin.sip.closure.domain.closure.handler;

import com.renrelin.sip.handler.JacksonArrayTypeHandler;

/**
 * 该处理器处理List<String>类型转json类型
 */
public class StringListJsonTypeHandler extends JacksonArrayTypeHandler {
    /**
     * The type argument is ignored; String.class is always passed to the parent.
     */
    public StringListJsonTypeHandler(Class<?> type) {
        super(String.class);
    }
}
