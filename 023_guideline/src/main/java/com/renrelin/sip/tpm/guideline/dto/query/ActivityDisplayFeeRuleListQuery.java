/*
 * Paging query for per-store display fee rules. It filters by status and city codes on top of the
 * BaseQueryDTO fields.
 */
package com.renrelin.sip.tpm.guideline.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 单店陈列费标准列表查询
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "单店陈列费标准列表查询")
public class ActivityDisplayFeeRuleListQuery extends BaseQueryDTO {

    @Schema(title = "状态")
    private String status;

    @Schema(title = "城市编码")
    private List<String> cityCodeList;
}
