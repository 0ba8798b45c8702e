/*
 * Carries one contract accrual record as a mutable bean; Lombok generates the accessors, a
 * builder, the no-argument and all-argument constructors, toString and field-by-field equals and
 * hashCode, and the Swagger schema titles document each field.
 */
package com.renrelin.sip.closure.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class ContractAccrualJsonDto {
    @Schema(title = "合同号")
    private String kacCode;
    @Schema(title = "actual / accrual / reverse / gap")
    private String dataType;
    @Schema(title = "计提归属年月")
    private Integer financialMonth;
    @Schema(title = "销售额是否含税Y、N 字典值：  is_or_not")
    private String salesWotax;
    @Schema(title = "固定金额/点数  字典值 contract_fix_or_percentage")
    private String calcType;
    @Schema(title = "直供item  固定金额实际值")
    private BigDecimal directSupply;
    @Schema(title = "计算基数  字典值  contract_calculate_base：sellin/sellout/others")
    private String directCalcSalesBasis;
    @Schema(title = "扣款频率：月返/季返/年返/不固定 字典值：contract_deduction_frequency ")
    private String deductionFrequency;
    @Schema(title = "计算条件 (与销售目标比/无条件/人工判断) 字典值：calculationCondition")
    private String calculationCondition;
    /**
     * The generated equals compares this BigDecimal with its scale, so rates of 0.13 and 0.130
     * make two otherwise identical records unequal.
     */
    @Schema(title = "税率(字典数据) 字典名称：tax_rate ")
    private BigDecimal taxRate;
    /**
     * Held as a single String even though its title describes a collection, so callers encode and
     * parse the months themselves.
     */
    @Schema(title = "费用归属年月集合")
    private String expenseMonthList;
}
