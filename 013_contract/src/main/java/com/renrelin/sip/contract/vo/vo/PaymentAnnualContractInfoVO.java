/*
 * Carries one row of the annual-contract write-off list: year, sold-to party, account group,
 * payee, amounts, comma-joined contract and term ids, and the per-term detail rows. Lombok
 * generates the accessors except the three amount getters. These replace null written-off and
 * in-progress amounts with zero and compute the available amount from this row's own fields, not
 * from detailList.
 */
package com.renrelin.sip.contract.vo.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
* @Description KA年度合同待核销合同列表VO
**/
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

    @Schema(title = "contract_terms(合同费用明细表)id,逗号拼接")
    private String contractTermId;

    @Schema(title = "contract_info(合同主体信息表)id, 逗号拼接")
    private String contractId;

    @Schema(title = "合同编码, 逗号拼接")
    private String kacCode;

    @Schema(title = "合同信息明细")
    private List<PaymentAnnualContractDetailVO> detailList;


    /**
     * Returning zero instead of null lets callers and serialised output add amounts without null
     * checks, though the field itself can stay null.
     */
    public BigDecimal getPaymentTs(){
        return Optional.ofNullable(this.paymentTs).orElse(BigDecimal.ZERO);
    }

    public BigDecimal getPendingTs(){
        return Optional.ofNullable(this.pendingTs).orElse(BigDecimal.ZERO);
    }

    /**
     * Reads the raw fields, so a null totalTs throws NullPointerException. For example, total 500,
     * written-off 120 and in-progress 80 give 500 - 200 = 300.
     */
    public BigDecimal getRemainingTs(){
        return this.totalTs.subtract(Optional.ofNullable(this.paymentTs).orElse(BigDecimal.ZERO)
                .add(Optional.ofNullable(this.pendingTs).orElse(BigDecimal.ZERO)));
    }

}
