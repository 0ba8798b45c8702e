/*
 * Describes one contract-term row of an annual contract awaiting write-off: its contract code and
 * name, expense type, the ids of its contract and term, and its amounts. Lombok builds the
 * accessors, both constructors and an equals/hashCode that includes the inherited BaseTaskVO
 * state.
 */
package com.renrelin.sip.contract.vo;

import com.renrelin.sip.model.BaseTaskVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * KA年度合同待核销合同列表合同明细VO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Schema(title = "KA年度合同待核销合同列表合同明细VO")
public class PaymentAnnualContractDetailVO extends BaseTaskVO {
    @Schema(title = "合同编码")
    private String kacCode;
    @Schema(title = "合同名称")
    private String  kacName;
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
    private  Long contractTermId;

    @Schema(title = "contract_info(合同主体信息表)id")
    private  Long contractId;

    /**
     * The remaining amount is derived on each call from the other three amounts, with a null paid
     * or pending amount counted as zero. For example, total 100, paid 30 and pending null give 100
     * - (30 + 0) = 70. The total has no null guard, so it must be set before this is read.
     */
    public BigDecimal getRemainingTs() {
        // 剩余 = 总 - (已核销 + 核销中)
        return this.getTotalTs().subtract(Optional.ofNullable(this.getPaymentTs()).orElse(BigDecimal.ZERO)
                .add(Optional.ofNullable(this.getPendingTs()).orElse(BigDecimal.ZERO)));
    }
}
