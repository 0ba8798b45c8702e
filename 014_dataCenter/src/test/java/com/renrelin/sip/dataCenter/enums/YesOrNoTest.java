/*
 * Checks that YesOrNo.getNameByCode maps the yes and no codes to their Chinese names and returns
 * null for an unknown code.
 */
package com.renrelin.sip.dataCenter.enums;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

/**
 * 是否：编码 -> 名称
 */
class YesOrNoTest {

    @Test
    void mapsCodeToName() {
        assertThat(YesOrNo.getNameByCode(YesOrNo.YES.getCode())).isEqualTo("是");
        assertThat(YesOrNo.getNameByCode("N")).isEqualTo("否");
        assertThat(YesOrNo.getNameByCode("X")).isNull();
    }
}
