/*
 * Describes one row of the annual contract list awaiting write-off: year, sold-to party, customer
 * group, payee, amounts and the per-term detail rows in detailList. Contract ids, term ids and
 * contract codes are carried as comma-joined strings. The paid and pending getters turn null into
 * zero, and the remaining amount is derived from them.
 */
package com.renrelin.sip.contract.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * KA年度合同待核销合同列表VO
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(title = "KA年度合同待核销合同列表VO")
public class PaymentAnnualContractInfoVO {
    @Schema(title = "Id")
    private Long id;
    @Schema(title = "年份")
    private String year;
    @Schema(title = "售达方")
    private String soldToCode;
    @Schema(title = "客户组")
    private String accountGroupCode;
    @Schema(title = "客户组名称")
    private String accountGroupName;
    @Schema(title = "收款人编码；主数据都是通过code关联数据")
    private String payToCode;
    @Schema(title = "收款人姓名")
    private String payToName;
    @Schema(title = "总金额")
    private BigDecimal totalTs;
    @Schema(title = "已核销金额")
    BigDecimal paymentTs;
    @Schema(title = "核销中金额")
    BigDecimal pendingTs;
    @Schema(title = "可核销金额")
    BigDecimal remainingTs;
    /**
     * Unlike the detail row's single Long id, this holds several term ids in one comma-joined
     * string, so callers must split it to use them.
     */
    @Schema(title = "contract_terms(合同费用明细表)id,逗号拼接")
    private  String contractTermId;
    @Schema(title = "contract_info(合同主体信息表)id, 逗号拼接")
    private  String contractId;
    @Schema(title = "合同编码, 逗号拼接")
    private  String kacCode;
    @Schema(title = "合同信息明细")
    private List<PaymentAnnualContractDetailVO> detailList;

    /**
     * A null amount reads as zero, so getRemainingTs and callers can add it without a null check.
     */
    public BigDecimal getPaymentTs() {
        return Optional.ofNullable(paymentTs).orElse(BigDecimal.ZERO);
    }

    public BigDecimal getPendingTs() {
        return Optional.ofNullable(pendingTs).orElse(BigDecimal.ZERO);
    }

    /**
     * Uses the same formula as the detail row. For example, total 500, paid 200 and pending 50
     * give 250. The total must be non-null.
     */
    public BigDecimal getRemainingTs() {
        // 剩余 = 总 - (已核销 + 核销中)
        return this.getTotalTs().subtract(Optional.ofNullable(this.getPaymentTs()).orElse(BigDecimal.ZERO)
                .add(Optional.ofNullable(this.getPendingTs()).orElse(BigDecimal.ZERO)));
    }
}
