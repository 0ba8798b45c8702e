/*
 * Maps one SKU's share of an activity accrual row in activity_financial_accrual_split. Besides the
 * accrual's codes, year-months, volumes, amounts and types, it adds a material code and a
 * financial year, and it has no start or end date. ActivityFinancialAccrual.splitSkuList builds
 * these rows by copying properties by name, so a field here is filled from the accrual only if the
 * accrual has a field with the same name and type.
 */
package com.renrelin.sip.tpm.activity.domain.accrualSplit.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 活动计提（拆分至sku）
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("activity_financial_accrual_split")
public class ActivityFinancialAccrualSplit extends BaseEntity {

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

    /**
     * Set per SKU by splitSkuList, not copied from the accrual.
     */
    @Schema(title = "产品编码")
    private String materialCode;

    @Schema(title = "费用年月")
    private Integer expenseYearMonth;

    @Schema(title = "财务年月")
    private Integer financialYearMonth;

    /**
     * Filled by splitSkuList as financialYearMonth divided by 100, or null when that is null.
     */
    @Schema(title = "财务年")
    private Integer financialYear;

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

    @Schema(title = "计提类型")
    private String accrualType;

    @Schema(title = "操作类型")
    private String operationType;
}
