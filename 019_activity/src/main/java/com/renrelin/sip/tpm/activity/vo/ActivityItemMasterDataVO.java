/*
 * Flat set of an activity item's budget owner, channel, budget type, commitment item and expense
 * account, keyed by item code; Lombok @Data supplies the accessors.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 活动明细主数据(生效版本)，供核销回填
 */
@Data
@Schema(title = "活动明细主数据")
public class ActivityItemMasterDataVO {

    @Schema(title = "活动明细编码")
    private String activityItemCode;

    @Schema(title = "预算负责人编码")
    private String budgetOwnerCode;

    @Schema(title = "渠道编码")
    private String channelCode;

    @Schema(title = "预算类型编码")
    private String budgetTypeCode;

    @Schema(title = "承诺项")
    private String commitmentItem;

    @Schema(title = "费用科目编码")
    private String expenseTypeCode;

    @Schema(title = "费用科目名称")
    private String expenseTypeName;
}
