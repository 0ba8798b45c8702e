/*
 * Holds one budget record: the source dimension values inherited from
 * BudgetAllocationDimensionDTO, a parallel set of in-prefixed dimension values, and the amount,
 * status and creator details. getRow flattens this into one table row in a fixed order. The order
 * is: seven fixed columns, the source names filtered by dimensionList, the amount, four fixed
 * in-side names, the in-side names under the same filter, and four trailing columns. Any header
 * built for these rows must use the same dimensionList and key order, or the cells will not line
 * up.
 */
package com.renrelin.sip.tpm.budget.vo;

import com.renrelin.sip.tpm.budget.dto.BudgetAllocationDimensionDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Because callSuper is true, the generated equals and hashCode also compare the inherited
 * dimension fields, so two rows that differ only in the parent's values are unequal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BudgetAvailableTsProcessVO extends BudgetAllocationDimensionDTO {

    private Long allocationDimensionId;

    private Long inAllocationDimensionId;

    @Schema(title = "业务单元名称")
    private String businessZoneName;

    private Long createdUserId;

    @Schema(title = "申请人")
    private String createdUserName;

    @Schema(title = "申请时间")
    private LocalDateTime createdTime;

    @Schema(title = "备注")
    private String remark;

    /**
     * Only statusName is exported by getRow; this raw status value never appears in the row.
     */
    private String status;

    @Schema(title = "状态")
    private String statusName;

    /**
     * Added to the row as the BigDecimal itself, with no formatting, between the source and
     * in-side dimension groups.
     */
    @Schema(title = "金额")
    private BigDecimal ts;

    @Schema(title = "类型")
    private String businessType;

    @Schema(title = "预算模板")
    private String inBudgetTemplateCode;
    /**
     * Each in-side dimension has a code and name pair, and getRow exports only the names.
     */
    private String inBudgetTemplateName;
    @Schema(title = "组织")
    private String inHierarchyCode;
    private String inHierarchyName;
    @Schema(title = "时间")
    private String inTime;
    private String inTimeName;
    @Schema(title = "BO")
    private String inBoCode;
    private String inBoName;
    @Schema(title = "经销商")
    private String inDistributorCode;
    private String inDistributorName;
    @Schema(title = "KA系统")
    private String inAccountGroupCode;
    private String inAccountGroupName;
    @Schema(title = "供货类型")
    private String inSupplyType;
    private String inSupplyTypeName;
    @Schema(title = "渠道")
    private String inChannelCode;
    private String inChannelName;
    @Schema(title = "产品系列")
    private String inSeriesCode;
    private String inSeriesName;
    @Schema(title = "SKU")
    private String inSkuCode;
    private String inSkuName;
    @Schema(title = "是否新品")
    private String inNewProduct;
    private String inNewProductName;
    @Schema(title = "预算科目")
    private String inBudgetTypeCode;
    private String inBudgetTypeName;
    @Schema(title = "费用科目")
    private String inExpenseTypeCode;
    private String inExpenseTypeName;
    @Schema(title = "调出项目主题")
    private String inProjectThemeCode;
    private String inProjectThemeName;

    /**
     * Column order comes from the checks below, not from the order of dimensionList. For example,
     * ["sku","channel"] gives 7 fixed cells, channel, sku, ts, 4 fixed in-side names, in channel,
     * in sku and 4 trailing cells, 20 in all. An empty list gives 16 cells. Unknown or repeated
     * keys change nothing, because only contains is used. A null list throws on the first contains
     * call.
     */
    public List<Object> getRow(List<String> dimensionList) {
        List<Object> list = new ArrayList<>();
        list.add(businessType);
        list.add(businessZoneName);
        list.add(this.getBudgetYear());
        list.add(this.getBudgetTemplateName());
        list.add(this.getTimeName());
        list.add(this.getBoName());
        list.add(this.getHierarchyName());
        if (dimensionList.contains("soldTo")) {
            list.add(this.getDistributorName());
        }
        if (dimensionList.contains("accountGroup")) {
            list.add(this.getAccountGroupName());
        }
        if (dimensionList.contains("supplyType")) {
            list.add(this.getSupplyTypeName());
        }
        if (dimensionList.contains("channel")) {
            list.add(this.getChannelName());
        }
        if (dimensionList.contains("materialSeries")) {
            list.add(this.getSeriesName());
        }
        if (dimensionList.contains("sku")) {
            list.add(this.getSkuName());
        }
        if (dimensionList.contains("newProduct")) {
            list.add(this.getNewProductName());
        }
        if (dimensionList.contains("budgetType")) {
            list.add(this.getBudgetTypeName());
        }
        if (dimensionList.contains("expenseType")) {
            list.add(this.getExpenseTypeName());
        }
        if (dimensionList.contains("projectTheme")) {
            list.add(this.getProjectThemeName());
        }
        list.add(ts);
        list.add(inBudgetTemplateName);
        list.add(inTimeName);
        list.add(inBoName);
        list.add(inHierarchyName);
        // This block repeats the key checks above in the same order. Changing one block without
        // the other shifts every later column.
        if (dimensionList.contains("soldTo")) {
            list.add(inDistributorName);
        }
        if (dimensionList.contains("accountGroup")) {
            list.add(inAccountGroupName);
        }
        if (dimensionList.contains("supplyType")) {
            list.add(inSupplyTypeName);
        }
        if (dimensionList.contains("channel")) {
            list.add(inChannelName);
        }
        if (dimensionList.contains("materialSeries")) {
            list.add(inSeriesName);
        }
        if (dimensionList.contains("sku")) {
            list.add(inSkuName);
        }
        if (dimensionList.contains("newProduct")) {
            list.add(inNewProductName);
        }
        if (dimensionList.contains("budgetType")) {
            list.add(inBudgetTypeName);
        }
        if (dimensionList.contains("expenseType")) {
            list.add(inExpenseTypeName);
        }
        if (dimensionList.contains("projectTheme")) {
            list.add(inProjectThemeName);
        }
        list.add(statusName);
        list.add(remark);
        list.add(createdUserName);
        // Added as a LocalDateTime object, so whatever writes the row decides how it is formatted.
        list.add(createdTime);
        return list;
    }
}
