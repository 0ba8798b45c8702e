package com.renrelin.sip.handler;

/**
 * JSON 数组文本与 List<Long> 互转，数组中的整数一律读为 Long
 */
public class ListInteger2ListLongTypeHandler extends JacksonArrayTypeHandler {

    public ListInteger2ListLongTypeHandler(Class<?> type) {
        // The constructor argument is ignored; elements are always read as Long.
        super(Long.class);
    }
}
