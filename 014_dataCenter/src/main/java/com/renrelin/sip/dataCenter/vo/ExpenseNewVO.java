/*
 * Holds one expense subject as a Lombok data object, documented for OpenAPI through schema titles,
 * and inherits the common fields of BaseOtherFieldVO. Subjects nest into a tree through the child
 * list, with level and parentCode describing each node's position. Payment method and payment data
 * appear both as plain code lists and as detail object lists. The status name is computed from the
 * status enum rather than stored.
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

@Data
@Schema(title = "费用科目新版VO")
@EqualsAndHashCode(callSuper = true)
public class ExpenseNewVO extends BaseOtherFieldVO{

    @Schema(title = "费用代码")
    private String expenseCode;

    @Schema(title = "费用名称")
    private String expenseName;

    @Schema(title = "活动类型")
    private String activityType;

    @Schema(title = "费用大类")
    private String expenseCategory;

    @Schema(title = "层级")
    private Integer level;

    @Schema(title = "上级节点编码")
    private String parentCode;

    @Schema(title = "费用模板")
    private String expenseTemplate;

    @Schema(title = "预算科目代码")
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
     * Plain code list; the detail objects for the same data are held in paymentMethodDto.
     */
    @Schema(title = "核销方式")
    private List<String> paymentMethod;

    @Schema(title = "核销材料")
    private List<String> paymentData;

    @Schema(title = "是否SFA执行")
    private Boolean sfaPerform;

    @Schema(title = "备注")
    private String description;

    @Schema(title = "税率")
    private String taxRate;

    @Schema(title = "状态")
    private BaseStatus status;

    @Schema(title = "三方数据源")
    private String sourceType;

    @Schema(title = "三方数据源ID")
    private String sourceId;

    @Schema(title = "三方数据源最后更新时间")
    private LocalDateTime sourceLastUpdateTime;

    @Schema(title = "状态名称")
    private String statusName;

    @Schema(title = "是否叶子节点")
    private Boolean leafNode;

    @Schema(title = "活动产品颗粒度")
    private String activityProductLimit;

    @Schema(title = "活动产品颗粒度名称")
    private String activityProductLimitName;

    @Schema(title = "损益表编码")
    private String profitLossLine;

    @Schema(title = "损益表名称")
    private String profitLossLineName;

    @Schema(title = "费用组")
    private String expenseGroup;

    @Schema(title = "活动机制编码列表")
    private List<String> activityMechanismCode;

    @Schema(title = "业务单元名称")
    private String businessZoneName;

    /**
     * NON_NULL drops this key from the JSON when the list is null, while an empty list is still
     * written as [].
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Schema(title = "费用条件列表")
    private List<ExpenseConditionVO> expenseConditionList;

    /**
     * Holds the same type, so each child can carry its own children; a null list leaves the key
     * out of the JSON.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Schema(title = "子节点")
    private List<ExpenseNewVO> child;

    @Schema(title = "产品颗粒度")
    private List<ProductLevelVo> productLevelDto;

    @Schema(title = "核销材料")
    private List<PaymentDataVo> paymentDataDto;

    @Schema(title = "支付方式")
    private List<PaymentMethodVo> paymentMethodDto;

    // Derived from status; the statusName field itself is ignored
    public String getStatusName(){
        // Because this getter is declared, Lombok does not generate one for statusName, so JSON
        // output takes the enum's name.
        return status != null ? status.getName() : null;
    }
}
