/*
 * Header record for an expense condition, read from or written to a spreadsheet through the
 * indexed ExcelProperty columns and checked by the NotBlank rules. Besides raw codes it carries
 * display names, a status whose name is derived on read, and the linked activity templates;
 * equality also includes the inherited base fields.
 */
package com.renrelin.sip.dataCenter.vo;

import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseOtherFieldVO;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.util.List;
import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 费用条件表头
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ExpenseConditionVO extends BaseOtherFieldVO {

    /**
     * 费用编码
     */
    @ExcelProperty(value = "*费用科目编码", index = 0)
    @NotBlank(message = "费用科目编码不能为空")
    private String expenseCode;
    /**
     * 费用条件编码
     */
    private String expenseConditionCode;
    /**
     * 计算方式
     */
    @ExcelProperty(value = "计算方式", index = 1)
    @NotBlank(message = "计算方式不能为空")
    private String calculationType;
    /**
     * 费用计算处理逻辑类
     */
    private String conditionClass;
    /**
     * 总账科目
     */
    @ExcelProperty(value = "总账科目", index = 3)
    private String glAccount;
    /**
     * 总账科目2
     */
    @ExcelProperty(value = "总账科目2", index = 4)
    private String glAccount2;
    /**
     * 总账科目3
     */
    @ExcelProperty(value = "总账科目3", index = 5)
    private String glAccount3;
    /**
     * 条件类型
     */
    @ExcelProperty(value = "Condition Type", index = 6)
    private String conditionType;
    /**
     * 状态
     */
    private BaseStatus status;


    @Schema(title = "状态名称")
    private String statusName;

    /**
     * Computed from status on each call, so a null status yields null.
     */
    public String getStatusName() {
        return this.status != null ? this.status.getName() : null;
    }

    /**
     * 是否核销
     */
    private String needPayment;
    /**
     * Sheet column 2 is bound to this name field rather than to needPayment.
     */
    @ExcelProperty(value = "是否核销", index = 2)
    private String needPaymentName;
    /**
     * 是否按照销售计提分摊
     */
    private String calculationBySales;


    /**
     * Concatenates expenseCode and calculationType, with a null type treated as empty: "E01" and
     * null give "E01".
     */
    public String getKey() {
        return expenseCode + Optional.ofNullable(calculationType).orElse("");
    }

    @Schema(title = "活动模板")
    private List<ExpenseConditionActivityTemplateVO> activityTemplate;

    public ExpenseConditionVO() {
    }


}
