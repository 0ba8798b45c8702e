/*
 * Selects whether log records reach storage over Feign or through the mapper.
 */
package com.renrelin.sip.enums;

public enum InsertWay {

    /**
     * 通过feign接口进行插入
     */
    FEIGN,
    /**
     * 直接通过Mapper插入
     */
    MAPPER,
}
