/*
 * Carries one node of an expense tree for API input and output: each node holds its own codes and
 * settings, a parent code and level, and nested child nodes of the same type. Lombok generates the
 * accessors, equals, hashCode and toString, and the Schema titles describe each field in the
 * OpenAPI model. The status name is not stored independently but is read from the status enum each
 * time.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseOtherFieldVO;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * equals and hashCode take in BaseOtherFieldVO's result and every field here, including the nested
 * child nodes, so comparing two trees walks both subtrees.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "费用科目树VO")
public class ExpenseVO extends BaseOtherFieldVO {
    /**
     * 费用代码
     */
    @Schema(title = "费用代码")
    private String expenseCode;
    /**
     * 费用名称
     */
    @Schema(title = "费用名称")
    private String expenseName;

    /**
     * 费用大类
     */
    @Schema(title = "费用大类")
    private String expenseCategory;

    /**
     * 层级
     */
    @Schema(title = "层级")
    private Integer level;

    /**
     * 上级节点编码
     */
    @Schema(title = "上级节点编码")
    private String parentCode;

    /**
     * 费用模板
     */
    @Schema(title = "费用模板")
    private String expenseTemplate;

    /**
     * 预算科目代码
     */
    @Schema(title = "预算科目代码")
    private String budgetTypeCode;

    /**
     * 预算科目名称
     */
    @Schema(title = "预算科目名称")
    private String budgetTypeName;

    /**
     * 费用科目成本中心
     */
    @Schema(title = "费用科目成本中心")
    private String expenseCostCenter;

    /**
     * 预提成本中心
     */
    @Schema(title = "预提成本中心")
    private String accrualCostCenter;

    /**
     * 预提科目
     */
    @Schema(title = "预提科目")
    private String accrualAccount;

    /**
     * 核销方式
     */
    @Schema(title = "核销方式")
    private String paymentMethod;

    /**
     * 核销材料
     */
    @Schema(title = "核销材料")
    private String paymentData;

    /**
     * 核销方式列表
     */
    @Schema(title = "核销方式列表")
    private List<String> paymentMethodList;
    /**
     * 核销材料列表
     */
    @Schema(title = "核销材料列表")
    private List<String> paymentDataList;

    /**
     * 是否SFA执行
     */
    @Schema(title = "是否SFA执行")
    private Boolean sfaPerform;
    /**
     * 税率
     */
    @Schema(title = "税率")
    private String taxRate;

    /**
     * 状态
     */
    @Schema(title = "状态")
    private BaseStatus status;

    /**
     * 活动类型
     */
    @Schema(title = "活动类型")
    private String activityType;

    /**
     * 三方数据源
     */
    @Schema(title = "三方数据源")
    private String sourceType;
    /**
     * 三方数据源ID
     */
    @Schema(title = "三方数据源ID")
    private String sourceId;
    /**
     * 三方数据源最后更新时间
     */
    @Schema(title = "三方数据源最后更新时间")
    private LocalDateTime sourceLastUpdateTime;

    /**
     * 状态名称(状态描述)
     */
    @Schema(title = "状态名称")
    private String statusName;

    /**
     * Written by hand so Lombok skips this getter: the value always follows status, and anything
     * passed to the generated setStatusName is never returned.
     */
    public String getStatusName() {
        // A null status gives a null name instead of throwing.
        return status != null ? status.getName() : null;
    }

    /**
     * 费用条件列表
     */
    @Schema(title = "费用条件列表")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private List<ExpenseConditionVO> expenseConditionList;

    /**
     * A null list is left out of the JSON, while an empty list is still written as an empty array.
     */
    @Schema(title = "子节点")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private List<ExpenseVO> child;

    /**
     * New instances start at false; as a boxed Boolean, Lombok names its accessors getIsThreshold
     * and setIsThreshold.
     */
    private Boolean isThreshold=false;

    /**
     * Unlike child and expenseConditionList, these fields carry no field-level rule to omit null
     * values.
     */
    @Schema(title = "损益")
    private String profitLossLine;
    @Schema(title = "费用组")
    private String expenseGroup;
    @Schema(title = "活动机制编码列表")
    private List<String> activityMechanismCode;
    @Schema(title = "产品颗粒度")
    private List<ProductLevelVo> productLevelDto;
    @Schema(title = "核销材料")
    private List<PaymentDataVo> paymentDataDto;
    @Schema(title = "支付方式")
    private List<PaymentMethodVo> paymentMethodDto;
    /**
     * A single nested node rather than a list, dropped from the JSON when unset.
     */
    @Schema(title = "导入场景子节点")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private ExpenseVO childImportUse;
}
