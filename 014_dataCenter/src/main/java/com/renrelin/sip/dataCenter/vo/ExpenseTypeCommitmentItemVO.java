/*
 * Carries one link between an expense code and a commitment item, with both names, the item's
 * English name and the year the link is configured for; Lombok generates the accessors.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality covers the inherited BaseVO fields as well as these six.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "费用科目与承诺项目关系VO")
public class ExpenseTypeCommitmentItemVO extends BaseVO {

    /**
     * 费用代码
     */
    @Schema(title = "费用代码")
    private String expenseCode;

    /**
     * 费用名称
     */
    @Schema(title = "费用名称")
    private String expenseName;

    /**
     * 承诺项目编码
     */
    @Schema(title = "承诺项目编码")
    private String commitmentItemCode;

    /**
     * 承诺项目中文名
     */
    @Schema(title = "承诺项目中文名")
    private String commitmentItemName;

    /**
     * 承诺项目英文名
     */
    @Schema(title = "承诺项目英文名")
    private String commitmentItemEngName;

    /**
     * 配置年份
     */
    @Schema(title = "配置年份")
    private String settingYear;
}
