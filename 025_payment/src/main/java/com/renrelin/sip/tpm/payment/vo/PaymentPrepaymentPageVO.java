package com.renrelin.sip.tpm.payment.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * PaymentPrepaymentPageVO
 *
 */
@Data
@Schema(title = "付款列表VO")
public class PaymentPrepaymentPageVO {

    /**
     * Id
     */
    @Schema(title = "Id")
    private Long id;

    /**
     * 付款单号
     */
    @Schema(title = "付款单号")
    private String paymentCode;

    /**
     * 收款人编码；主数据都是通过code关联数据
     */
    @Schema(title = "收款人编码；主数据都是通过code关联数据")
    private String payToCode;

    /**
     * 收款人姓名
     */
    @Schema(title = "收款人姓名")
    private String payToName;

    /**
     * 总未税金额
     */
    @Schema(title = "总未税金额")
    private BigDecimal withoutTaxAmount;

    /**
     * 活动明细编码All
     */
    @Schema(title = "活动明细编码All")
    private String activityDetailCodeAll;

    /**
     * 客户组All
     */
    @Schema(title = "客户组All")
    private String accountGroupCodeAll;

    /**
     * 费用科目All
     */
    @Schema(title = "费用科目All")
    private String expenseTypeCodeAll;


    /**
     * 条款可付含税金额
     */
    @Schema(title = "条款可付含税金额")
    private BigDecimal amountCanPay;


    /**
     * 活动明细
     */
    @Schema(title = "活动明细")
    private List<PaymentBusinessDetailVO> paymentActivity;

}
