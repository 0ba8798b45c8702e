/*
 * Describes one kind of generated business code: its MessageFormat pattern, its argument count,
 * and the date pattern and parameters that together form the key under which its sequence number
 * counts.
 */
package com.renrelin.sip.enums;

/**
 * 业务编码定义，由 BusinessCodeGenerator 生成编码
 */
public interface BusinessCode {

    /**
     * 业务类型，作为序列号缓存key的一部分
     */
    String getBusinessType();

    /**
     * 业务名称
     */
    String getBusinessName();

    /**
     * 编码格式（MessageFormat），参数在前，其后为日期，最后为序列号
     */
    String getCodeFormat();

    /**
     * 序列号缓存key的日期格式
     */
    String getKeyDateFormat();

    /**
     * 参数个数
     */
    Integer getParamsSize();

    /**
     * 序列号缓存key是否包含参数，包含时每组参数单独计数
     */
    default boolean keyContainsParameters() {
        return true;
    }
}
