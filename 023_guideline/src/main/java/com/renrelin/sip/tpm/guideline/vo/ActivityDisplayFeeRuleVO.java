/*
 * Detail view of a single-store display fee standard: it has every list-row field plus the city
 * codes the rule covers. Equality also compares the inherited fields.
 */
package com.renrelin.sip.tpm.guideline.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 单店陈列费标准详情
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "单店陈列费标准详情")
public class ActivityDisplayFeeRuleVO extends ActivityDisplayFeeRuleListVO {

    @Schema(title = "城市编码")
    private List<String> cityList;
}
