/*
 * Carries one sales target for display, with Swagger @Schema titles describing each field and
 * Lombok @Data generating the accessors, equals and hashCode.
 */
package com.renrelin.sip.contract.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class RebateSalesTargetVO {
    @Schema(title = "ID")
    private  Long id;

    /**
     * The year-month is a String here, whereas RebateSalesTargetExcelVO holds it as an Integer.
     */
    @Schema(title = "年月 ")
    private  String yearMonth;

    @Schema(title = "客户编码")
    private  String soldToCode;

    @Schema(title = "客户名称")
    private  String soldToName;

    @Schema(title = "产品范围名称")
    private  String materialRangeName;

    @Schema(title = "产品范围")
    private  String materialRange;

    @Schema(title = "金额（含税）单位：元")
    private  BigDecimal amount;

    @Schema(title = "业务单元名称")
    private String businessZoneName;

    @Schema(title = "BU ids")
    private Long businessZoneBitmap;
}
