/*
 * Type handler for a column holding a JSON array of strings.
 */
package com.renrelin.sip.tpm.activity.constants;

import com.renrelin.sip.handler.JacksonArrayTypeHandler;

/**
 * 继承通用多择handler
 *
 */
public class StringListJsonTypeHandler extends JacksonArrayTypeHandler {

    /**
     * The type argument is ignored; String.class always goes to the base.
     */
    public StringListJsonTypeHandler(Class<?> type) {
        super(String.class);
    }
}
