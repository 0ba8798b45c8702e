/*
 * One calculation row for a contract closure amount, covering a term, expense month, sold-to
 * party, expense type and business zone, with sales, tax rate, reaching rate and the system and
 * closure amounts. Three keys group the rows: the id set by ContractClosureCalcDto, groupKey and
 * getDimensionKey. getCalcReachingRate supplies the rate used in calculation.
 */
package com.renrelin.sip.closure.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 合同结案金额计算
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "合同结案金额计算")
public class ContractClosureAmountDto extends BaseBusinessZonePojo {

    @Schema(title = "唯一标识：条款编码+费用年月+费用类型+售达方+业务单元")
    private String id;

    @Schema(title = "合同编码")
    private String kacCode;

    @Schema(title = "条款编码")
    private String termsCode;

    @Schema(title = "售达方编码")
    private String soldToCode;

    @Schema(title = "费用类型编码")
    private String expenseTypeCode;

    @Schema(title = "费用年月")
    private Integer expenseMonth;

    @Schema(title = "财务年月")
    private Integer financialMonth;

    @Schema(title = "实际销额（补充用于计算的销额）")
    private BigDecimal salesAmount;

    @Schema(title = "税率")
    private BigDecimal taxRate;

    @Schema(title = "达标率（非人工判断默认100%）")
    private BigDecimal reachingRate;

    @Schema(title = "计算条件 字典值：calculationCondition")
    private String calculationCondition;

    @Schema(title = "系统自动计算金额")
    private BigDecimal systemCalculateAmount;

    @Schema(title = "结案金额（含税）")
    private BigDecimal closureWithTaxAmount;

    /**
     * 分组键：同一条款同一费用年月
     */
    public String groupKey() {
        // This is plain string concatenation with no separator, so T01 and 202403 give T01202403.
        // A null termsCode or month turns into the text null.
        return this.termsCode + this.expenseMonth;
    }

    /**
     * 计提维度：条款编码+费用年月+售达方，与计提的结案计算维度一致
     */
    @JsonIgnore
    public String getDimensionKey() {
        // Concatenates without separators, so T01, 202403 and S01 give T01202403S01.
        return this.termsCode + this.expenseMonth + this.soldToCode;
    }

    /**
     * 用于计算的达标率，未填写时按100%
     */
    @JsonIgnore
    public BigDecimal getCalcReachingRate() {
        // BigDecimal.ONE stands for 100%, so rates are fractions such as 0.85.
        return this.reachingRate == null ? BigDecimal.ONE : this.reachingRate;
    }
}
