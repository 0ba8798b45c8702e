/*
 * Holds one row of the project special-fund balance list; Lombok @Data generates the accessors,
 * equals and hashCode, and each Swagger title labels its field in the API schema.
 */
package com.renrelin.sip.tpm.budget.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 查询专款列表
 */
@Data
@Schema(title = "专款使用-专款余额")
public class ProjectSpecialPageListVO {
    @Schema(title = "项目编号")
    private String projectCode;

    @Schema(title = "预算组织")
    private String hierarchyName;

    @Schema(title = "产品线")
    private String materialSeriesName;

    @Schema(title = "费用科目")
    private String budgetTypeName;

    @Schema(title = "渠道")
    private String channelName;

    /**
     * The four amounts are BigDecimal, so money values stay exact decimals.
     */
    @Schema(title = "分配金额")
    private BigDecimal ts;
    @Schema(title = "冻结")
    private BigDecimal pendingTs;
    @Schema(title = "占用")
    private BigDecimal approvedTs;
    @Schema(title = "项目专款余额")
    private BigDecimal residueTs;
}
