/*
 * Carries the request body for editing an expense item, on top of the business-zone fields it
 * inherits. Lombok generates the accessors, and its equality and hash code include the superclass
 * fields. The static updateToUpNodeDTO copies a few of these values into an ExpenseUpNodeDTO for a
 * given tree level.
 */
package com.renrelin.sip.dataCenter.dto;

import cn.hutool.core.util.ObjectUtil;

import com.renrelin.sip.dataCenter.vo.PaymentDataVo;
import com.renrelin.sip.dataCenter.vo.PaymentMethodVo;
import com.renrelin.sip.dataCenter.vo.ProductLevelVo;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Objects;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @description : 费用项编辑入参
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ExpenseUpdateDTO extends BaseBusinessZonePojo {

    @Schema(title = "id")
    private Long id;

    @Schema(title = "activityType")
    private String activityType;

    @Schema(title = "费用大类代码")
    private String l1Code;

    @Schema(title = "费用大类名称")
    private String l1Name;

    @Schema(title = "费用类别代码")
    private String l2Code;

    @Schema(title = "费用类别名称")
    private String l2Name;

    @Schema(title = "费用代码")
    private String l3Code;

    @Schema(title = "费用名称")
    private String l3Name;

    @Schema(title = "父级code")
    private String parentCode;

    /**
     * Shares its schema title with l3Code, but the two are separate fields, and only expenseCode
     * is copied by updateToUpNodeDTO.
     */
    @Schema(title = "费用代码")
    private String expenseCode;

    @Schema(title = "费用名称")
    private String expenseName;

    @Schema(title = "费用模板")
    private String expenseTemplate;

    @Schema(title = "预算代码")
    private String budgetTypeCode;

    @Schema(title = "预算科目名称")
    private String budgetTypeName;

    @Schema(title = "费用科目成本中心")
    private String expenseCostCenter;

    @Schema(title = "预提成本中心")
    private String accrualCostCenter;

    @Schema(title = "预提科目")
    private String accrualAccount;

    /**
     * The plain string list sits beside the structured paymentMethodDto further down; the two are
     * declared independently.
     */
    @Schema(title = "核销方式")
    private List<String> paymentMethod;

    @Schema(title = "核销材料-数组")
    private List<String> paymentData;

    @Schema(title = "是否SFA执行")
    private Boolean sfaPerform;

    @Schema(title = "状态")
    private BaseStatus status;

    @Schema(title = "备注")
    private String description;

    @Schema(title = "税率")
    private List<String> taxRate;

    @Schema(title = "条目")
    private List<ConditionInsertDTO> conditions;

    @Schema(title = "删除条目ID")
    private List<Long> conditionIds;

    @Schema(title = "是否为新页面编辑")
    private Boolean isNew;

    @Schema(title = "活动产品颗粒度")
    private Integer activityProductLimit;

    @Schema(title = "损益")
    private String profitLossLine;

    @Schema(title = "费用组")
    private String expenseGroup;

    @Schema(title = "活动机制code")
    private List<String> activityMechanismCode;

    @Schema(title = "产品颗粒度")
    private List<ProductLevelVo> productLevelDto;

    @Schema(title = "核销材料")
    private List<PaymentDataVo> paymentDataDto;

    @Schema(title = "支付方式")
    private List<PaymentMethodVo> paymentMethodDto;

    /**
     * Builds a node carrying description, status, expense code and name, plus the level passed by
     * the caller. It does not read the level from param.
     */
    public static ExpenseUpNodeDTO updateToUpNodeDTO(ExpenseUpdateDTO param, Integer level) {
        // Hutool treats a null object as empty, so a null param returns null instead of throwing.
        if (ObjectUtil.isEmpty(param)) {
            return null;
        }
        ExpenseUpNodeDTO expenseUpNodeDTO = new ExpenseUpNodeDTO();
        expenseUpNodeDTO.setDescription(param.getDescription());
        expenseUpNodeDTO.setLevel(level);
        expenseUpNodeDTO.setStatus(param.getStatus());
        expenseUpNodeDTO.setExpenseCode(param.getExpenseCode());
        expenseUpNodeDTO.setExpenseName(param.getExpenseName());
        // Objects.equals allows a null level, which leaves parentCode unset. For example, level 2
        // copies param's parentCode, while levels 1 and 3 leave it null.
        if (Objects.equals(level, 2)) {
            expenseUpNodeDTO.setParentCode(param.getParentCode());
        }
        return expenseUpNodeDTO;
    }

}
