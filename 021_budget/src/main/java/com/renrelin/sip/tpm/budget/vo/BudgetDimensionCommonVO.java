/*
 * Holds one node of a dimension tree: its code, its parent's code, its name and its level, so
 * callers can rebuild a hierarchy by linking parentCode to code.
 */
package com.renrelin.sip.tpm.budget.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 维度通用节点：编码、父编码、名称、层级
 */
@Data
@NoArgsConstructor
@Schema(title = "维度通用节点")
public class BudgetDimensionCommonVO {

    @Schema(title = "编码")
    private String code;

    @Schema(title = "父级编码")
    private String parentCode;

    @Schema(title = "名称")
    private String name;

    @Schema(title = "层级")
    private Integer level;

    /**
     * All-argument constructor, kept alongside the no-argument one that Lombok generates.
     */
    public BudgetDimensionCommonVO(String code, String parentCode, String name, Integer level) {
        this.code = code;
        this.parentCode = parentCode;
        this.name = name;
        this.level = level;
    }
}
