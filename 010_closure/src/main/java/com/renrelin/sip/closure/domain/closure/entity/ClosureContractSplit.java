/*
 * One row of a closure item's cost split, mapped by MyBatis-Plus to table closure_contract_split;
 * Lombok generates accessors, a builder and both constructors, and equals/hashCode also compare
 * the BaseEntity fields.
 */
package com.renrelin.sip.closure.domain.closure.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 结案条款分摊表
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("closure_contract_split")
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ClosureContractSplit extends BaseEntity {
    /**
     * Links the row to its closure record, while closureItemId links it to the specific item being
     * split.
     */
    @Schema(title = "结案表id")
    private Long closureId;

    @Schema(title = "结案条款id")
    private Long closureItemId;

    /**
     * Free text with no enum check; the schema lists by month, by product, or both.
     */
    @Schema(title = "拆分类型：by月，by产品，by月+产品")
    private String splitType;

    @Schema(title = "产品code")
    private String materialCode;

    @Schema(title = "费用年月")
    private Integer expenseMonth;

    @Schema(title = "财务年月")
    private Integer financialMonth;

    @Schema(title = "比重")
    private BigDecimal weight;

    @Schema(title = "结案金额（含税）")
    private BigDecimal closureWithTaxAmount;

    @Schema(title = "税率")
    private BigDecimal taxRate;

    @Schema(title = "结案金额（未税）")
    private BigDecimal closureWithoutTaxAmount;
}
