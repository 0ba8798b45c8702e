/*
 * Two supply modes, direct and indirect, stored as codes with display text through Lombok getters.
 */
package com.renrelin.sip.tpm.activity.enums;

import lombok.Getter;

/**
 * 供货方式；常量名即编码
 */
@Getter
public enum SupplyTypeEnum {
    Direct("Direct", "直供"),
    Indirect("Indirect", "非直供");

    private final String code;
    private final String message;

    SupplyTypeEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
