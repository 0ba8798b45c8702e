/*
 * Maps one row of rebate_adjust_terms, a contract detail line of a manual rebate adjustment, tied
 * to its adjustment through rebateAdjustId. Each row holds a single sold-to code with its
 * contract, expense type, SKU, booking and expense months and a BigDecimal adjustAmount.
 * getDimensionKey joins several of these fields with an inherited business-zone value into one
 * string key.
 */
package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @Description: 人工调整反利金,合同明细表
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "rebate_adjust_terms", autoResultMap = true)
public class RebateAdjustTerms extends BaseEntity {

    /**
     * 人工调整id
     */
    @Schema(title = "人工调整id ")
    private Long rebateAdjustId;

    /**
     * 售达方，rebate 1条记录只1个售达方
     */
    @Schema(title = "售达方，rebate 1条记录只1个售达方")
    private String soldToCode;

    /**
     * 合同编号
     */
    @Schema(title = "合同号")
    private String kacCode;

    /**
     * 返利名称
     */
    @Schema(title = "返利名称")
    private String kacName;

    /**
     * 费用类型，系统内条款明细[费用类型]
     */
    @Schema(title = "系统内条款明细[费用类型]")
    private String expenseTypeCode;

    /**
     * 费用类型名称
     */
    @Schema(title = "系统内条款明细[费用类型]")
    private String expenseTypeName;

    /**
     * sku编码
     */
    @Schema(title = "SKU编码")
    private String skuCode;

    /**
     * 入账归属年月
     */
    @Schema(title = "入账归属年月")
    private Integer financialMonth;

    /**
     * 费用归属年月
     */
    @Schema(title = "费用归属年月")
    private Integer expenseMonth;

    /**
     * 调整金额
     */
    @Schema(title = "调整金额")
    private BigDecimal adjustAmount;

    /**
     * 备注
     */
    @Schema(title = "备注/调整原因")
    private String remark;

    /**
     * 调整人
     */
    @Schema(title = "调整人")
    private String adjustUser;

    /**
     * 调整时间
     */
    @Schema(title = "调整时间")
    private LocalDateTime adjustDate;

    @JsonIgnore
    public String getDimensionKey() {
        // Parts are joined with no separator, and a null field becomes the text "null": soldToCode
        // "S1", expenseTypeCode "E2", expenseMonth 7 and a bitmap of 3 give "S1E273".
        return this.soldToCode + this.expenseTypeCode + this.expenseMonth + this.getBusinessZoneBitmap();
    }
}
