/*
 * Two product tag types, each exposing its label through the public final name field.
 */
package com.renrelin.sip.dataCenter.enums;

/**
 * 产品标签类型
 */
public enum MaterialTagEnum {
    COMPANY_TAG("公司标签"),
    PERSONAL_TAG("个人标签");

    public final String name;

    MaterialTagEnum(String name) {
        this.name = name;
    }
}
