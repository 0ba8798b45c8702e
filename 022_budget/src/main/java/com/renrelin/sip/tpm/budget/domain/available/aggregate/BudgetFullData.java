/*
 * Holds one budget node's amounts, keyed by the plain, allocation and control dimension fields it
 * inherits from DimensionDTO, with a child list for the level below. A node is filled either from
 * an import allocation record through the constructor or through the two dimension setters at the
 * end. The available amount is worked out on demand from the import, transfer, modified, append,
 * true-up and output amounts, unless a value has been set explicitly. sum merges two nodes into a
 * new one field by field and recomputes the ratio as a percentage of importTs over importGs.
 */
package com.renrelin.sip.tpm.budget.domain.available.aggregate;

import cn.hutool.core.util.ObjectUtil;

import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsAllocation;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsControl;
import com.renrelin.sip.tpm.budget.domain.importTs.entity.BudgetImportAllocationTs;
import com.renrelin.sip.tpm.budget.dto.DimensionDTO;
import com.renrelin.sip.tpm.budget.utils.BigDecimalUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;

/**
 * Lombok generates the accessors, but the hand-written getOccupyTs, getAvailableTs and
 * setAvailableTs take the place of the generated ones; equals and hashCode also compare the
 * DimensionDTO fields.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class BudgetFullData extends DimensionDTO {

    private Long id;

    private String controlType;

    /**
     * When this is null, getAvailableTs computes the amount from its parts; any non-null value set
     * here is returned as is.
     */
    private BigDecimal availableTs;

    /**
     * 预算导入-针对组织单位的预算总盘子
     */
    private BigDecimal importGs;

    /**
     * 百分比占比-当前节点受控预算导入TS和上级总盘子的比值
     */
    private BigDecimal ratio;

    /**
     * 预算导入-针对组织单位的申请预算分配给当前节点的金额
     */
    private BigDecimal importTs;

    /**
     * 预算调整-预算转移-调出/调入金额（调出为负、调入为正）
     */
    private BigDecimal transferTs;

    /**
     * 预算调整--追加、预算调整--核减
     */
    private BigDecimal modifiedTs;

    /**
     * 预算调整-追加金额
     */
    private BigDecimal appendTs;

    /**
     * 回传金额-ERP同步的实际已经回传的金额
     */
    private BigDecimal actualGs;

    /**
     * ERP真账调整、完成申请
     */
    private BigDecimal trueUpTs;

    /**
     * 申请占用还没同步ERP
     */
    private BigDecimal occupyTs;

    /**
     * PMS申请或报销同步ERP产生的消耗的金额
     */
    private BigDecimal outputTs;

    private BigDecimal nodeTotalTs;

    /**
     * 当前可用金额
     */
    private BigDecimal currentTs;

    /**
     * 下一级预算
     */
    private List<BudgetFullData> child;

    /**
     * In sum, the second node's value wins when it is non-null; otherwise this node's value is
     * kept.
     */
    private BigDecimal firstImportTs;

    public BudgetFullData(BudgetImportAllocationTs ts){
        // The 28 arguments are positional, so their order must match the DimensionDTO
        // constructor's parameters, codes first and then names; a swap would silently put values
        // into the wrong dimension fields.
        super(ts.getTime(),
                ts.getBudgetTemplateCode(),
                ts.getBoCode(),
                ts.getHierarchyCode(),
                ts.getDistributorCode(),
                ts.getAccountGroupCode(),
                ts.getSupplyType(),
                ts.getChannelCode(),
                ts.getSeriesCode(),
                ts.getSkuCode(),
                ts.getNewProduct(),
                ts.getBudgetTypeCode(),
                ts.getExpenseTypeCode(),
                ts.getProjectThemeCode(),
                ts.getTimeName(),
                ts.getBudgetTemplateName(),
                ts.getBoName(),
                ts.getHierarchyName(),
                ts.getDistributorName(),
                ts.getAccountGroupName(),
                ts.getSupplyTypeName(),
                ts.getChannelName(),
                ts.getSeriesName(),
                ts.getSkuName(),
                ts.getNewProductName(),
                ts.getBudgetTypeName(),
                ts.getExpenseTypeName(),
                ts.getProjectThemeName()
        );
        super.setBudgetYear(ts.getBudgetYear());
        super.setAllocationDimensionId(ts.getAllocationDimensionId());
        super.setControlDimensionId(ts.getControlDimensionId());
        // planTs becomes importTs and planGs becomes importGs; the other amounts stay null, so
        // they count as zero in calculateAvaliableTs.
        this.importTs = ts.getPlanTs();
        super.setBusinessZoneId(ts.getBusinessZoneId());
        this.ratio = ts.getRatio();
        this.importGs = ts.getPlanGs();
    }

    /**
     * A missing occupied amount reads as zero, so sum always passes a non-null value from this
     * getter.
     */
    public BigDecimal getOccupyTs() {
        return null != occupyTs ? occupyTs : BigDecimal.ZERO;
    }

    /**
     * The result is not cached, so later changes to the parts show up on the next call until a
     * non-null value is set. For example, importTs 100, transferTs -20, outputTs 30 and the rest
     * null give 100 - 20 - 30 = 50.
     */
    public BigDecimal getAvailableTs() {
        if (ObjectUtil.isNull(availableTs)) {
            return calculateAvaliableTs();
        }
        return availableTs;
    }

    /**
     * Each null part is replaced by zero before the parts are summed with BigDecimalUtil.add.
     * outputTs is negated because consumption reduces what is available. occupyTs and actualGs
     * play no part in this figure.
     */
    public BigDecimal calculateAvaliableTs() {
        return BigDecimalUtil.add(importTs == null ? BigDecimal.ZERO : importTs,
                transferTs == null ? BigDecimal.ZERO : transferTs,
                modifiedTs == null ? BigDecimal.ZERO : modifiedTs,
                appendTs == null ? BigDecimal.ZERO : appendTs,
                trueUpTs == null ? BigDecimal.ZERO : trueUpTs,
                outputTs == null ? BigDecimal.ZERO : outputTs.negate()
        );

    }

    /**
     * Setting null makes getAvailableTs fall back to the calculated value.
     */
    public void setAvailableTs(BigDecimal availableTs) {
        this.availableTs = availableTs;
    }

    /**
     * Builds a new object and leaves both inputs unchanged, so the result can serve as the running
     * total in a fold.
     */
    public BudgetFullData sum(BudgetFullData budget2) {
        BudgetFullData budgetFullData = new BudgetFullData();
        // If this node has a blank hierarchy name, as an empty starting total would, the
        // dimensions come from budget2; otherwise they come from this. copyProperties also copies
        // ratio, child and nodeTotalTs by reference, and these are not summed.
        if (StringUtils.isBlank(this.getHierarchyName())) {
            BeanUtils.copyProperties(budget2, budgetFullData);
        } else {
            BeanUtils.copyProperties(this, budgetFullData);
        }
        budgetFullData.setFirstImportTs(budget2.getFirstImportTs() == null ? this.getFirstImportTs() : budget2.getFirstImportTs());
        // Every amount below is overwritten with the combined value, so the amounts that
        // copyProperties copied are discarded.
        budgetFullData.setImportGs(BigDecimalUtil.add(this.getImportGs(), budget2.getImportGs()));
        budgetFullData.setImportTs(BigDecimalUtil.add(this.getImportTs(), budget2.getImportTs()));
        budgetFullData.setModifiedTs(BigDecimalUtil.add(this.getModifiedTs(), budget2.getModifiedTs()));
        budgetFullData.setTransferTs(BigDecimalUtil.add(this.getTransferTs(), budget2.getTransferTs()));
        budgetFullData.setAppendTs(BigDecimalUtil.add(this.getAppendTs(), budget2.getAppendTs()));
        budgetFullData.setTrueUpTs(BigDecimalUtil.add(this.getTrueUpTs(), budget2.getTrueUpTs()));
        // getOccupyTs returns zero for null, so this line receives no null from either side.
        budgetFullData.setOccupyTs(BigDecimalUtil.add(this.getOccupyTs(), budget2.getOccupyTs()));
        budgetFullData.setCurrentTs(BigDecimalUtil.add(this.getCurrentTs(), budget2.getCurrentTs()));
        budgetFullData.setActualGs(BigDecimalUtil.add(this.getActualGs(), budget2.getActualGs()));
        budgetFullData.setOutputTs(BigDecimalUtil.add(this.getOutputTs(), budget2.getOutputTs()));
        // Going through getAvailableTs means a side with no stored value adds its calculated
        // amount. The total is then stored explicitly, so later changes to the summed parts no
        // longer change it.
        budgetFullData.setAvailableTs(BigDecimalUtil.add(this.getAvailableTs(), budget2.getAvailableTs()));
        // The ratio is recomputed only when importGs is non-null and non-zero; otherwise the ratio
        // copied from the source node stays. For example, importTs 30 and importGs 120 give 30/120
        // = 0.2500 at four decimals, rounded half-down, times 100 = 25.0000.
        if (null != budgetFullData.getImportGs() && budgetFullData.getImportGs().compareTo(BigDecimal.ZERO) != 0) {
            budgetFullData.setRatio(budgetFullData.getImportTs().divide(budgetFullData.getImportGs(), 4, RoundingMode.HALF_DOWN).multiply(new BigDecimal(100)));
        }
        return budgetFullData;
    }

    /**
     * Copies the allocation record's codes into both the plain dimension fields and the
     * allocation-prefixed fields. Its names go only to the allocation-prefixed fields, so the
     * plain name fields keep whatever they held before.
     */
    public void setBudgetDimensionsAllocation(BudgetDimensionsAllocation budgetDimensionsAllocation) {
        // budgetYear is also set by setBudgetDimensionsControl, so whichever of the two is called
        // last decides the year.
        this.setBudgetYear(budgetDimensionsAllocation.getBudgetYear());
        this.setTime(budgetDimensionsAllocation.getTime());
        this.setBudgetTemplateCode(budgetDimensionsAllocation.getBudgetTemplateCode());
        this.setBoCode(budgetDimensionsAllocation.getBoCode());
        this.setHierarchyCode(budgetDimensionsAllocation.getHierarchyCode());
        this.setDistributorCode(budgetDimensionsAllocation.getDistributorCode());
        this.setAccountGroupCode(budgetDimensionsAllocation.getAccountGroupCode());
        this.setSupplyType(budgetDimensionsAllocation.getSupplyType());
        this.setChannelCode(budgetDimensionsAllocation.getChannelCode());
        this.setSeriesCode(budgetDimensionsAllocation.getSeriesCode());
        this.setSkuCode(budgetDimensionsAllocation.getSkuCode());
        this.setNewProduct(budgetDimensionsAllocation.getNewProduct());
        this.setBudgetTypeCode(budgetDimensionsAllocation.getBudgetTypeCode());
        this.setExpenseTypeCode(budgetDimensionsAllocation.getExpenseTypeCode());
        this.setProjectThemeCode(budgetDimensionsAllocation.getProjectThemeCode());
        // The record's time is written twice: to the plain time field above and to the allocation
        // time here.
        this.setAllocationTime(budgetDimensionsAllocation.getTime());
        this.setAllocationBudgetTemplateCode(budgetDimensionsAllocation.getBudgetTemplateCode());
        this.setAllocationBoCode(budgetDimensionsAllocation.getBoCode());
        this.setAllocationHierarchyCode(budgetDimensionsAllocation.getHierarchyCode());
        this.setAllocationDistributorCode(budgetDimensionsAllocation.getDistributorCode());
        this.setAllocationAccountGroupCode(budgetDimensionsAllocation.getAccountGroupCode());
        this.setAllocationSupplyType(budgetDimensionsAllocation.getSupplyType());
        this.setAllocationChannelCode(budgetDimensionsAllocation.getChannelCode());
        this.setAllocationSeriesCode(budgetDimensionsAllocation.getSeriesCode());
        this.setAllocationSkuCode(budgetDimensionsAllocation.getSkuCode());
        this.setAllocationNewProduct(budgetDimensionsAllocation.getNewProduct());
        this.setAllocationBudgetTypeCode(budgetDimensionsAllocation.getBudgetTypeCode());
        this.setAllocationExpenseTypeCode(budgetDimensionsAllocation.getExpenseTypeCode());
        this.setAllocationProjectThemeCode(budgetDimensionsAllocation.getProjectThemeCode());
        this.setAllocationTimeName(budgetDimensionsAllocation.getTimeName());
        this.setAllocationBudgetTemplateName(budgetDimensionsAllocation.getBudgetTemplateName());
        this.setAllocationBoName(budgetDimensionsAllocation.getBoName());
        this.setAllocationHierarchyName(budgetDimensionsAllocation.getHierarchyName());
        this.setAllocationDistributorName(budgetDimensionsAllocation.getDistributorName());
        this.setAllocationAccountGroupName(budgetDimensionsAllocation.getAccountGroupName());
        this.setAllocationSupplyTypeName(budgetDimensionsAllocation.getSupplyTypeName());
        this.setAllocationChannelName(budgetDimensionsAllocation.getChannelName());
        this.setAllocationSeriesName(budgetDimensionsAllocation.getSeriesName());
        this.setAllocationSkuName(budgetDimensionsAllocation.getSkuName());
        this.setAllocationNewProductName(budgetDimensionsAllocation.getNewProductName());
        this.setAllocationBudgetTypeName(budgetDimensionsAllocation.getBudgetTypeName());
        this.setAllocationExpenseTypeName(budgetDimensionsAllocation.getExpenseTypeName());
        this.setAllocationProjectThemeName(budgetDimensionsAllocation.getProjectThemeName());
    }

    /**
     * Writes only the control-prefixed codes and names plus budgetYear. The plain and allocation
     * fields set by setBudgetDimensionsAllocation stay intact, except for the shared year.
     */
    public void setBudgetDimensionsControl(BudgetDimensionsControl budgetDimensionsControl) {
        this.setBudgetYear(budgetDimensionsControl.getBudgetYear());
        this.setControlTime(budgetDimensionsControl.getTime());
        this.setControlBudgetTemplateCode(budgetDimensionsControl.getBudgetTemplateCode());
        this.setControlBoCode(budgetDimensionsControl.getBoCode());
        this.setControlHierarchyCode(budgetDimensionsControl.getHierarchyCode());
        this.setControlDistributorCode(budgetDimensionsControl.getDistributorCode());
        this.setControlAccountGroupCode(budgetDimensionsControl.getAccountGroupCode());
        this.setControlSupplyType(budgetDimensionsControl.getSupplyType());
        this.setControlChannelCode(budgetDimensionsControl.getChannelCode());
        this.setControlSeriesCode(budgetDimensionsControl.getSeriesCode());
        this.setControlSkuCode(budgetDimensionsControl.getSkuCode());
        this.setControlNewProduct(budgetDimensionsControl.getNewProduct());
        this.setControlBudgetTypeCode(budgetDimensionsControl.getBudgetTypeCode());
        this.setControlExpenseTypeCode(budgetDimensionsControl.getExpenseTypeCode());
        this.setControlProjectThemeCode(budgetDimensionsControl.getProjectThemeCode());
        this.setControlTimeName(budgetDimensionsControl.getTimeName());
        this.setControlBudgetTemplateName(budgetDimensionsControl.getBudgetTemplateName());
        this.setControlBoName(budgetDimensionsControl.getBoName());
        this.setControlHierarchyName(budgetDimensionsControl.getHierarchyName());
        this.setControlDistributorName(budgetDimensionsControl.getDistributorName());
        this.setControlAccountGroupName(budgetDimensionsControl.getAccountGroupName());
        this.setControlSupplyTypeName(budgetDimensionsControl.getSupplyTypeName());
        this.setControlChannelName(budgetDimensionsControl.getChannelName());
        this.setControlSeriesName(budgetDimensionsControl.getSeriesName());
        this.setControlSkuName(budgetDimensionsControl.getSkuName());
        this.setControlNewProductName(budgetDimensionsControl.getNewProductName());
        this.setControlBudgetTypeName(budgetDimensionsControl.getBudgetTypeName());
        this.setControlExpenseTypeName(budgetDimensionsControl.getExpenseTypeName());
        this.setControlProjectThemeName(budgetDimensionsControl.getProjectThemeName());

    }

}
