/*
 * Holds the input for creating an expense entry: a three-level code and name hierarchy with flags
 * for whether the upper two levels are new, budget and cost-center fields, settlement settings,
 * tax rates, nested conditions and product-level limits. Lombok generates accessors, equals,
 * hashCode and toString, and the Schema titles label each field in the OpenAPI description.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.dataCenter.vo.PaymentDataVo;
import com.renrelin.sip.dataCenter.vo.PaymentMethodVo;
import com.renrelin.sip.dataCenter.vo.ProductLevelVo;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Because equality also calls the superclass, two instances with identical fields here can still
 * differ through their inherited data.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ExpenseInsertDTO extends BaseBusinessZonePojo {
    @Schema(title = "id")
    private Long id;
    @Schema(title = "activityType")
    private String activityType;
    @Schema(title = "费用大类代码")
    private String l1Code;
    @Schema(title = "费用大类名称")
    private String l1Name;
    /**
     * This is a boxed Boolean, so it can be null as well as true or false. The same holds for
     * l2IsNew and sfaPerform.
     */
    @Schema(title = "费用大类是否新增")
    private Boolean l1IsNew;
    @Schema(title = "费用类别代码")
    private String l2Code;
    @Schema(title = "费用类别名称")
    private String l2Name;
    @Schema(title = "费用类别是否新增")
    private Boolean l2IsNew;
    @Schema(title = "费用代码")
    private String l3Code;
    @Schema(title = "费用名称")
    private String l3Name;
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
    @Schema(title = "是否核销")
    private String verification;
    /**
     * Settlement methods are carried twice: as plain strings here and as PaymentMethodVo items in
     * paymentMethodDto. Nothing in this class keeps the two lists consistent.
     */
    @Schema(title = "核销方式")
    private List<String> paymentMethod;
    /**
     * Settlement materials are duplicated in the same way by paymentDataDto.
     */
    @Schema(title = "核销材料")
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
    /**
     * This is a boxed Integer, so it stays null unless it is set.
     */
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
    @Schema(title = "核销方式")
    private List<PaymentMethodVo> paymentMethodDto;
}
