/*
 * Holds one split row of a closure amount. The static factory builds it from a closure item, an
 * expense month and a with-tax amount. It takes the split type, the stored tax rate and the
 * financial month from the item's contract accrual data. Lombok's @Data supplies the setters the
 * factory calls.
 */
package com.renrelin.sip.closure.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Optional;

import lombok.Data;

@Data
public class ClosureContractSplitVO {
    @Schema(title = "结案表id")
    private Long closureId;
    @Schema(title = "结案条款id")
    private Long closureItemId;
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

    /**
     * getContractAccrualJson() is dereferenced three times, so it must not be null. The divisor
     * uses the item's own getTaxRate(), not the accrual rate stored in taxRate, so the two rates
     * can differ. Example: tempTs 113.00 with item rate 0.13 gives 100.00. A null item rate gives
     * tempTs rounded to two places.
     */
    public static ClosureContractSplitVO toClosureContractSplitVO(ClosureContractItemVO closureContractItem, Integer expenseMonth, BigDecimal  tempTs) {
        ClosureContractSplitVO closureContractSplitVO = new ClosureContractSplitVO();
        closureContractSplitVO.setClosureId(closureContractItem.getClosureId());
        closureContractSplitVO.setClosureItemId(closureContractItem.getId());
        closureContractSplitVO.setSplitType(closureContractItem.getContractAccrualJson().getDeductionFrequency());
        closureContractSplitVO.setTaxRate(closureContractItem.getContractAccrualJson().getTaxRate());
        closureContractSplitVO.setFinancialMonth(closureContractItem.getContractAccrualJson().getFinancialMonth());
        closureContractSplitVO.setExpenseMonth(expenseMonth);
        closureContractSplitVO.setClosureWithTaxAmount(tempTs);
        // amount without tax = amount with tax / (1 + item tax rate), rounded to 2 decimals
        closureContractSplitVO.setClosureWithoutTaxAmount( tempTs.divide(BigDecimal.ONE.add(Optional.ofNullable(closureContractItem.getTaxRate()).orElse(BigDecimal.ZERO)),2, RoundingMode.HALF_UP));
        return closureContractSplitVO;
    }
}
