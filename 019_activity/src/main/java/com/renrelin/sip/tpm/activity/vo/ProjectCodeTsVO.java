/*
 * Holds a project code paired with a BigDecimal ts value.
 */
package com.renrelin.sip.tpm.activity.vo;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ProjectCodeTsVO {
    private String projectCode;
    private BigDecimal ts;
}
