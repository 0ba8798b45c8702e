/*
 * Detail view of a store closure rule: every list-row field plus its store type lines. Equality
 * also compares the inherited fields.
 */
package com.renrelin.sip.tpm.guideline.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 门店结案规则详情
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "门店结案规则详情")
public class ActivityStoreClosureRuleVO extends ActivityStoreClosureRuleListVO {

    @Schema(title = "门店类型明细")
    private List<ActivityStoreClosureRuleDetailVO> detailList;
}
