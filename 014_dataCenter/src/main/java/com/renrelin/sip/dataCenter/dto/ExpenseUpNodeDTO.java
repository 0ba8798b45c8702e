/*
 * Describes one expense subject node with its parent code and level, so following parentCode moves
 * up the expense hierarchy; it also carries a description and a BaseStatus value.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.enums.BaseStatus;
import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 费用科目上级节点DTO
 */
@Data
@Schema(title = "费用科目上级节点DTO")
public class ExpenseUpNodeDTO {

    @Schema(title = "费用科目编码")
    private String expenseCode;

    @Schema(title = "费用科目名称")
    private String expenseName;

    @Schema(title = "上级编码")
    private String parentCode;

    @Schema(title = "层级")
    private Integer level;

    @Schema(title = "描述")
    private String description;

    @Schema(title = "状态")
    private BaseStatus status;
}
