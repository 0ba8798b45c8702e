/*
 * Maps one accrual row of an activity item for one expense month in activity_financial_accrual.
 * The row carries planned and actual sales volumes and tax-inclusive and tax-exclusive amounts.
 * getCustomer builds the sold-to plus account-group key used to group rows. splitSkuList derives
 * one ActivityFinancialAccrualSplit per SKU from this row by copying matching properties and
 * overriding the SKU-specific volume and amounts.
 */
package com.renrelin.sip.tpm.activity.domain.accrualSplit.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.tpm.activity.vo.SplitSkuInfoVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.beans.BeanUtils;

/**
 * 活动计提（按活动明细、费用年月，未拆分至sku）
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("activity_financial_accrual")
public class ActivityFinancialAccrual extends BaseEntity {

    @Schema(title = "活动单号")
    private String activityCode;

    @Schema(title = "明细行号")
    private String activityItemCode;

    @Schema(title = "项目号")
    private String projectCode;

    @Schema(title = "售达方code")
    private String soldToCode;

    @Schema(title = "客户组code")
    private String accountGroupCode;

    @Schema(title = "供应商code")
    private String vendorCode;

    @Schema(title = "费用科目")
    private String expenseTypeCode;

    @Schema(title = "费用年月")
    private Integer expenseYearMonth;

    @Schema(title = "财务年月")
    private Integer financialYearMonth;

    @Schema(title = "开始日期")
    private LocalDate startDate;

    @Schema(title = "结束日期")
    private LocalDate endDate;

    @Schema(title = "预估销量")
    private BigDecimal planGs;

    @Schema(title = "实际销量")
    private BigDecimal baseGs;

    @Schema(title = "计提金额(含税)")
    private BigDecimal planTsWithTax;

    @Schema(title = "计提金额(未税)")
    private BigDecimal planTsWithoutTax;

    @Schema(title = "实际金额(含税)")
    private BigDecimal actualTsWithTax;

    @Schema(title = "实际金额(未税)")
    private BigDecimal actualTsWithoutTax;

    @Schema(title = "计提类型  【initial、reverse、trueUp，release】")
    private String accrualType;

    @Schema(title = "操作类型  【新增，修改，月结，结案释放，关闭释放】")
    private String operationType;

    /**
     * Not a table column. It stays null until splitSkuList assigns it.
     */
    @Schema(title = "按sku拆分的计提")
    @TableField(exist = false)
    private List<ActivityFinancialAccrualSplit> activityFinancialAccrualSplitList;

    /**
     * 客户（售达方+客户组），月结时按客户分组查询销量
     */
    public String getCustomer() {
        // Joins the two codes with a comma, so sold-to S1 and group G1 give "S1,G1". A null code
        // becomes the text "null" through string concatenation.
        return soldToCode + "," + accountGroupCode;
    }

    /**
     * 按sku拆分本条计提：每个sku一条拆分，销量取sku销售基数，金额取sku分摊的ts
     */
    public void splitSkuList(List<SplitSkuInfoVO> splitSkuInfoVOS) {
        // Replaces any earlier split list. The input list must not be null, since stream() is
        // called on it, and an empty input gives an empty split list.
        this.activityFinancialAccrualSplitList = splitSkuInfoVOS.stream().map(sku -> {
            ActivityFinancialAccrualSplit split = new ActivityFinancialAccrualSplit();
            // BeanUtils copies every property with the same name and type, including those both
            // classes inherit from BaseEntity, except id. So codes, year-months, planGs and the
            // accrual and operation types come from this row, while startDate and endDate are
            // dropped because the split has no such fields.
            BeanUtils.copyProperties(this, split, "id");
            split.setMaterialCode(sku.getMaterialCode());
            // baseGs takes the SKU's volume, while planGs keeps the value copied from this row.
            split.setBaseGs(sku.getGs());
            // The planned and actual amounts of a split are both set from the SKU's share of ts,
            // once with tax and once without.
            split.setPlanTsWithTax(sku.getTs());
            split.setPlanTsWithoutTax(sku.getTsWithoutTax());
            split.setActualTsWithTax(sku.getTs());
            split.setActualTsWithoutTax(sku.getTsWithoutTax());
            // Integer division by 100 drops the month digits of a yyyyMM value, leaving the year.
            // A null year-month leaves the year null.
            split.setFinancialYear(this.financialYearMonth == null ? null : this.financialYearMonth / 100);
            return split;
        }).collect(Collectors.toList());
    }
}
