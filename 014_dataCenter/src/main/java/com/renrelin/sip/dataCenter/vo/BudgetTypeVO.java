/*
 * One node of the budget type tree: parentCode and level place the node, and child holds nested
 * BudgetTypeVO nodes, so a whole tree can be returned from its roots.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 预算类型VO
 */
@Data
@Schema(title = "预算类型VO")
public class BudgetTypeVO {

    @Schema(title = "预算类型编码")
    private String budgetTypeCode;

    @Schema(title = "预算类型名称")
    private String budgetTypeName;

    @Schema(title = "上级编码")
    private String parentCode;

    @Schema(title = "层级")
    private Integer level;

    @Schema(title = "子级")
    private List<BudgetTypeVO> child;
}
