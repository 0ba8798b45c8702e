/*
 * Item code with its expense account code and name, enough to list items in an approval view.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 审批列表中的活动明细(简要)
 */
@Data
@Schema(title = "活动明细简要信息")
public class ActivityItemSimpleVO {

    @Schema(title = "活动明细编码")
    private String activityItemCode;

    @Schema(title = "费用科目编码")
    private String expenseTypeCode;

    @Schema(title = "费用科目名称")
    private String expenseTypeName;
}
