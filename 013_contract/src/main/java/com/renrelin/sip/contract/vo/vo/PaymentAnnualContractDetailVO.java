/*
 * Holds one contract-term row of an annual contract awaiting write-off: the contract and term ids,
 * the expense type, and the total, written-off and in-progress amounts. Lombok generates the
 * accessors, but the available-amount getter computes its value from the other three amounts and
 * ignores its own field.
 */
package com.renrelin.sip.contract.vo.vo;

import com.renrelin.sip.model.BaseTaskVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
* @Description KA年度合同待核销合同列表合同明细VO
**/
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Schema(title = "KA年度合同待核销合同列表合同明细VO")
public class PaymentAnnualContractDetailVO extends BaseTaskVO {

    @Schema(title = "合同编码")
    private String kacCode;

    @Schema(title = "合同名称")
    private String kacName;

    @Schema(title = "系统内条款明细[费用类型]")
    private String expenseTypeCode;

    @Schema(title = "系统内条款明细[费用类型]")
    private String expenseTypeName;

    @Schema(title = "总金额")
    BigDecimal totalTs;

    @Schema(title = "已核销金额")
    BigDecimal paymentTs;

    @Schema(title = "核销中金额")
    BigDecimal pendingTs;

    @Schema(title = "可核销金额")
    BigDecimal remainingTs;

    @Schema(title = "contract_terms(合同费用明细表)id")
    private Long contractTermId;

    @Schema(title = "contract_info(合同主体信息表)id")
    private Long contractId;

    /**
     * Nulls in paymentTs or pendingTs count as zero, but totalTs must be set or this throws
     * NullPointerException. For example, total 100, written-off 30 and pending null give 100 - 30
     * = 70.
     */
    public BigDecimal getRemainingTs() {
        return this.totalTs.subtract(Optional.ofNullable(this.paymentTs).orElse(BigDecimal.ZERO)
                .add(Optional.ofNullable(this.pendingTs).orElse(BigDecimal.ZERO)));
    }
}
