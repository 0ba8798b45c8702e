package com.renrelin.sip.tpm.guideline.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 门店结案规则列表查询
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "门店结案规则列表查询")
public class ActivityStoreClosureRuleListQuery extends BaseQueryDTO {

    /**
     * Hidden from the API docs. It is meant to carry the current user's business zones, not a
     * client value.
     */
    @Schema(hidden = true, title = "业务空间位图，取当前用户的")
    private Long businessZoneBitmap;
}
