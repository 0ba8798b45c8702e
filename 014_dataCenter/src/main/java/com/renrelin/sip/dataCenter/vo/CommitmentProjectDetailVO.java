/*
 * Holds one year's row of a commitment project's detail, pairing the commitment project name and
 * code with a budget expense type name and code.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * @description 承诺项目详情年度明细
 */
@Data
@Schema(title = "承诺项目详情年度明细VO")
public class CommitmentProjectDetailVO {
    /**
     * Kept as text rather than a number.
     */
    @Schema(title = "年份")
    private String year;
    @Schema(title = "承诺项目")
    private String commitmentProject;
    @Schema(title = "承诺项目编码")
    private String commitmentProjectCode;
    @Schema(title = "财务预算项目")
    private String expenseTypeName;
    @Schema(title = "财务预算项目编码")
    private String expenseTypeCode;

}
