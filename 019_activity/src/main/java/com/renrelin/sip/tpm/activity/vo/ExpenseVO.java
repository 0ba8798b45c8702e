/*
 * Holds one expense type as a Lombok data object whose child list nests further ExpenseVO entries
 * into a tree. Jackson leaves the condition and child lists out of the JSON when they are null,
 * but still writes them when they are empty.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.model.BaseOtherFieldVO;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ExpenseVO extends BaseOtherFieldVO {

    private String expenseCode;
    private String expenseName;
    private Integer level;
    /**
     * Kept as a plain code string, with no object reference to the parent entry.
     */
    private String parentCode;
    private String expenseTemplate;
    private String budgetTypeCode;
    private String budgetTypeName;
    private String expenseCostCenter;
    private String accrualCostCenter;
    private String accrualAccount;
    private String paymentMethod;
    private String paymentData;
    private List<String> paymentMethodList;
    private List<String> paymentDataList;
    private Boolean sfaPerform;
    private String taxRate;
    private String status;

    @Schema(title = "状态名称")
    private String statusName;

    //费用类型条件设定
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<ExpenseConditionVO> expenseConditionList;

    //子集费用类型
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<ExpenseVO> child;
}
