/*
 * Detail view of a display price rule: every list-row field plus its per-material unit price
 * lines. Equality also compares the inherited fields.
 */
package com.renrelin.sip.tpm.guideline.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 陈列物料单价规则详情
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "陈列物料单价规则详情")
public class ActivityDisplayPriceRuleVO extends ActivityDisplayPriceRuleListVO {

    @Schema(title = "单价明细")
    private List<ActivityDisplayPriceRuleDetailVO> detailList;
}
