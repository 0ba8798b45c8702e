/*
 * Names the fixed product-range tabs with their codes and labels, exposed as public final fields
 * with no getters.
 */
package com.renrelin.sip.dataCenter.enums;

/**
 * 产品范围页签：全部、产品标签、SKU；其余编码为产品系列
 */
public enum MaterialScopeTabEnum {
    ALL("all", "全部"),
    TAG("tag", "产品标签"),
    SKU("sku", "产品");

    public final String code;
    public final String name;

    MaterialScopeTabEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
