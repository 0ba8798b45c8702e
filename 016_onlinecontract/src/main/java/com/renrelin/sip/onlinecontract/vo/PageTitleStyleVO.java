/*
 * Title number-format style whose getters always return fixed values, whatever the fields hold.
 */
package com.renrelin.sip.onlinecontract.vo;

import lombok.Data;

@Data
public class PageTitleStyleVO {
    String mode;

    String style;

    public String getMode() {
        return "numFormat";
    }

    public String getStyle() {
        return "thousandth";
    }
}
