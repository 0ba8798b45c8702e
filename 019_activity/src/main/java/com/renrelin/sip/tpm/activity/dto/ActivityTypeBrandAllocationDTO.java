/*
 * Carries one brand's share of an activity type's budget allocation: the link id, the activity
 * type id, the budget brand code and its allocation ratio as a BigDecimal.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.ToString;

@ToString
@Schema(title = "活动类型品牌分摊入参")
@Data
public class ActivityTypeBrandAllocationDTO {

    @Schema(title = "关联ID")
    private Long id;

    @Schema(title = "活动类型ID")
    private Long activityTypeId;

    @Schema(title = "预算品牌编码")
    private String brandCode;

    @Schema(title = "分摊比例")
    private BigDecimal allocationRatio;
}
