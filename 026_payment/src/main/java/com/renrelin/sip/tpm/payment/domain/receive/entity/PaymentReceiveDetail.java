/*
 * Maps one row of the payment_receive_detail table: one payee entry of a verification record,
 * linked to that record by paymentInfoId. It holds the payment method, the payee and their bank
 * account (with English names and a SWIFT code), the amount received and the line number. Lombok
 * equality also compares the base entity's fields.
 */
package com.renrelin.sip.tpm.payment.domain.receive.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 核销收款信息明细 实体类
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@TableName(value = "payment_receive_detail")
@Schema(title = "核销收款信息明细")
public class PaymentReceiveDetail extends OtherFieldBaseEntity {

    /**
     * Links this detail to its parent verification record by that record's ID.
     */
    @Schema(title = "核销主表ID")
    private Long paymentInfoId;

    @Schema(title = "支付方式")
    private String paymentMethod;

    @Schema(title = "收款人类型")
    private String payeeType;

    @Schema(title = "收款人编码")
    private String payeeCode;

    @Schema(title = "收款人名称")
    private String payeeName;

    @Schema(title = "银行账号")
    private String bankAccount;

    @Schema(title = "开户行")
    private String bankName;

    @Schema(title = "联行号")
    private String bankNo;

    @Schema(title = "省份")
    private String province;

    @Schema(title = "城市")
    private String city;

    @Schema(title = "交易附言")
    private String tradePostscript;

    @Schema(title = "收款人英文名称")
    private String payeeNameEn;

    @Schema(title = "开户行英文名称")
    private String bankNameEn;

    @Schema(title = "SWIFT CODE")
    private String swiftCode;

    /**
     * BigDecimal keeps the amount exact, with none of the rounding that binary floating point
     * brings.
     */
    @Schema(title = "收款金额")
    private BigDecimal receiveAmount;

    /**
     * Boxed Integer, so it stays null until set.
     */
    @Schema(title = "行号")
    private Integer detailIndex;
}
