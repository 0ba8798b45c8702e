/*
 * Persistence entity for the budget_available_ts table, holding the TS amounts of one allocation
 * dimension under one control dimension. The fields marked exist=false are not stored in the
 * table. calculateAvaliableTs derives available TS from the stored components, and
 * resetAvaliableTs uses it to clear those components under a cover rule. getGsKey and
 * getAllocationKeyWithOutHierarchyCode both read budgetDimensionsAllocation, which must be
 * attached first or they return empty results.
 */
package com.renrelin.sip.tpm.budget.domain.available.entity;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsAllocation;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingControlRules;
import com.renrelin.sip.tpm.budget.utils.BigDecimalUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

/**
 * BudgetAvailableTs(可用TS)实体类
 */
@ToString
@Data
@TableName("budget_available_ts")
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class BudgetAvailableTs extends BaseEntity {

	/**
	 * 分摊维度id
	 */
	private Long allocationDimensionId;
	/**
	 * 管控维度id
	 */
	private Long controlDimensionId;
	/**
	 * 分摊维度时间
	 */
	private String allocationTime;
    /**
     * 可用TS
     */
    private BigDecimal availableTs;
    /**
     * 导入TS
     */
    private BigDecimal importTs;
    /**
     * 总TS释放
     */
    private BigDecimal outputTs;
    /**
     * 结转TS
     */
    private BigDecimal transferTs;
    /**
     * 调整TS
     */
    private BigDecimal modifiedTs;
    /**
     * 追加TS
     */
    private BigDecimal appendTs;
    /**
     * TRUEUPTS
     */
    private BigDecimal trueUpTs;
    /**
     * 释放比例
     */
    private BigDecimal ratio;
    /**
     * 导入GS
     */
    private BigDecimal importGs;
    /**
     * 去年实际GS
     */
    private BigDecimal actualGs;

	/**
	 * 是否冻结
	 */
	private Boolean freeze;

	/**
	 * 冻结业务ID：结转日志等
	 */
	private Long freezeBusinessId;

	/**
	 * 去年实际TS(临时字段)
	 */
	@TableField(exist = false)
	private BigDecimal actualTs;

	/**
	 * 分摊维度(临时字段)
	 */
	@TableField(exist = false)
	private BudgetDimensionsAllocation budgetDimensionsAllocation;
	/**
	 * 结转扣减TS(临时字段)
	 */
	@TableField(exist = false)
	private BigDecimal transferUpdateTs;
	/**
	 * 调整更新TS(临时字段)
	 */
	@TableField(exist = false)
	private BigDecimal modifiedUpdateTs;
	/**
	 * 年初额度
	 */
	private BigDecimal firstImportTs;

	/**
     * 计算可用TS
     */
    public BigDecimal calculateAvaliableTs() {
        // Null components count as zero and output is negated so that it is subtracted; with
        // import 100, transfer 20, output 30 and the rest null, the components are 100, 20, 0, 0,
        // 0 and -30, giving 90.
        return BigDecimalUtil.add(importTs == null ? BigDecimal.ZERO : importTs, transferTs == null ? BigDecimal.ZERO : transferTs, modifiedTs == null ? BigDecimal.ZERO : modifiedTs, appendTs == null ? BigDecimal.ZERO : appendTs, trueUpTs == null ? BigDecimal.ZERO : trueUpTs, outputTs == null ? BigDecimal.ZERO : outputTs.negate());
    }

    /**
     * 重置可用TS
     */
    public void resetAvaliableTs(BudgetSettingControlRules adjustTransferCoverRule) {
        // When the rule value is "Y", adjustments and transfers are discarded and available TS
        // keeps only the appended amount; a null value falls to the else branch.
        if ("Y".equals(adjustTransferCoverRule.getValue())) {
            this.setModifiedTs(BigDecimal.ZERO);
            this.setTransferTs(BigDecimal.ZERO);
            this.setAvailableTs(this.getAppendTs());
        } else {
            // adjustDiff is the gap between the stored available TS and the recomputed one, so a
            // manual deviation survives the reset; stored 95 against computed 90 gives 5, and with
            // append 10, transfer 20, modified 0 the new value is 35. This must run before the
            // zeroing below, because the recomputation reads import, output and true-up.
            BigDecimal adjustDiff = this.getAvailableTs().subtract(this.calculateAvaliableTs());
            this.setAvailableTs(BigDecimalUtil.add(this.getAppendTs(), this.getTransferTs(), this.getModifiedTs(), adjustDiff));
        }

        // These fields are cleared only after the available value has been fixed, since both
        // branches rely on their earlier values.
        this.setImportTs(BigDecimal.ZERO);
        this.setImportGs(BigDecimal.ZERO);
        this.setOutputTs(BigDecimal.ZERO);
        this.setTrueUpTs(BigDecimal.ZERO);
        this.setRatio(BigDecimal.ZERO);
    }

    /**
     * Builds one GS key per child hierarchy code, with the selected dimension values joined by
     * dashes in a fixed order of time, sold-to, account group, series and sku. Without "hierarchy"
     * in the codes the list is empty even if other dimensions are chosen; for example, codes
     * hierarchy and time, time T1 and children H1 and H2 give H1-T1 and H2-T1.
     */
    public List<String> getGsKey(List<String> gsDimensionCodes, List<String> childHierarchyCodes) {
        if (this.budgetDimensionsAllocation != null) {
            List<String> groupByCommon = new ArrayList<>();
            if (gsDimensionCodes.contains("time")) {
                groupByCommon.add(budgetDimensionsAllocation.getTime());
            }

            if (gsDimensionCodes.contains("soldTo")) {
                groupByCommon.add(budgetDimensionsAllocation.getDistributorCode());
            }
            if (gsDimensionCodes.contains("accountGroup")) {
                groupByCommon.add(budgetDimensionsAllocation.getAccountGroupCode());
            }

            if (gsDimensionCodes.contains("materialSeries")) {
                groupByCommon.add(budgetDimensionsAllocation.getSeriesCode());
            }

            if (gsDimensionCodes.contains("sku")) {
                groupByCommon.add(budgetDimensionsAllocation.getSkuCode());
            }

            String join = CollUtil.join(groupByCommon, "-");

            List<String> list = new ArrayList<>();
            if (gsDimensionCodes.contains("hierarchy")) {
                for (String childHierarchyCode : childHierarchyCodes) {
                    // If no other dimension was selected the joined part is empty, so the key is
                    // the hierarchy code alone, with no trailing dash.
                    if (StringUtils.isNotEmpty(join)) {
                        list.add(childHierarchyCode + "-" + join);
                    } else {
                        list.add(childHierarchyCode);
                    }
                }
            }
            return list;
        }
        return Collections.emptyList();
    }

    /**
     * 获取分摊唯一键（用于查询GS）
     */
    public String getAllocationKeyWithOutHierarchyCode() {
        // With no allocation attached an empty key is returned, not null.
        if (this.budgetDimensionsAllocation == null) {
            return "";
        } else {
            return this.budgetDimensionsAllocation.getAllocationKeyWithOutHierarchyCode();
        }
    }
}
