/*
 * Carries the filter values for listing financial budget items, extending BaseQueryDTO so the base
 * class's query fields travel with it. Lombok @Data supplies accessors, and callSuper makes equals
 * and hashCode also compare the inherited fields.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 财务预算项目信息维护查询参数 DTO
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title = "财务预算项目列表查询DTO")
public class ExpenseQueryDTO extends BaseQueryDTO implements Serializable {

    @Schema(title = "费用大类代码(废弃)")
    private String l1Code;

    @Schema(title = "费用类别代码(废弃)")
    private String l2Code;

    @Schema(title = "费用代码(废弃)")
    private String l3Code;

    @Schema(title = "费用名称(废弃)")
    private String l3Name;

    @Schema(title = "预算代码(废弃)")
    private String budgetCode;

    @Schema(title = "预算名称(废弃)")
    private String budgetName;

    @Schema(title = "计算方式(废弃)")
    private String calculationType;

    @Schema(title = "折扣分类(废弃)")
    private String conditionClass;

    @Schema(title = "折扣类型(废弃)")
    private String conditionType;

    /**
     * Typed as the shared BaseStatus enum, so only that enum's constants can be bound here.
     */
    @Schema(title = "状态")
    private BaseStatus status;

    /**
     * A boxed Integer, so it stays null when no level is sent.
     */
    @Schema(title = "所属层级")
    private Integer level;

    @Schema(title = "承诺项目")
    private String commitmentProject;

    /**
     * A single search value whose schema title names both the budget item name and its code.
     */
    @Schema(title = "财务预算项目/编码")
    private String expenseTypeNameOrCode;
}
