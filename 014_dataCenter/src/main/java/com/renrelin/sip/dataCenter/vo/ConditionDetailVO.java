/*
 * Data holder for one discount-condition detail row, with an OpenAPI Schema title on each field
 * for the generated API docs. Lombok @Data supplies the accessors and value equality.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 折扣条件明细vo
 */
@Data
public class ConditionDetailVO {

    @Schema(title = "id")
    private Long id;

    @Schema(title = "费用代码")
    private String expenseCode;

    @Schema(title = "计算方式")
    private String calculationType;

    @Schema(title = "是否核销")
    private String needPayment;

    @Schema(title = "总账科目")
    private String glAccount;

    /**
     * Three ledger account fields sit side by side, and nothing in this class links their values.
     */
    @Schema(title = "总账科目2")
    private String glAccount2;

    @Schema(title = "总账科目3")
    private String glAccount3;

    @Schema(title = "折扣类型")
    private String conditionType;
}
