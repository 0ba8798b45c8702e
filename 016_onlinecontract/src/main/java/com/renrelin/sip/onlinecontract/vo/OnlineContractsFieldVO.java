/*
 * Holds one contract field definition as plain strings plus a numeric id. Lombok generates
 * getters, setters, equals, hashCode and toString.
 */
package com.renrelin.sip.onlinecontract.vo;

import lombok.Data;

/**
 * 合同字段VO
 */
@Data
public class OnlineContractsFieldVO {

    /**
     * Wrapper type, so the id stays null until one is assigned.
     */
    private Long id;

    /**
     * 所属品种
     */
    private String electronicVersionCode;

    /**
     * 字段名称
     */
    private String fieldName;

    /**
     * 字段编码
     */
    private String fieldCode;

    /**
     * 字段数据授权编码
     */
    private String fieldDataCode;

    /**
     * 是否必填
     */
    private String required;

    /**
     * 适用状态
     */
    private String status;

    /**
     * 是否启用
     */
    private String isUse;
}
