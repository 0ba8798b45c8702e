/*
 * Lists the periods by which dated log tables can be created.
 */
package com.renrelin.sip.enums;

public enum BusinessType {
    /**
     * 按年创建表
     */
    YYYY,
    /**
     * 按月创建表
     */
    YYYY_MM
}
