/*
 * Holds one row of payee and amount data. It covers the payee's identity, bank routing details,
 * domestic location fields, and English-name and SWIFT fields for foreign transfers. Lombok
 * generates the accessors, toString and equals/hashCode. Because callSuper = true, equality also
 * compares the fields inherited from BaseBusinessZonePojo.
 */
package com.renrelin.sip.tpm.payment.dto;

import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * <p>
 * 核销收款信息明细
 * </p>
 *
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@Schema(description = "核销收款信息明细DTO")
public class PaymentReceiveDetailDTO extends BaseBusinessZonePojo {

    /**
     * Boxed Long, so it is null until assigned rather than defaulting to zero.
     */
    @Schema(description = "收款明细ID")
    private Long id;
    @Schema(description = "核销主表ID")
    private Long paymentInfoId;
    @Schema(description = "支付方式")
    private String paymentMethod;
    @Schema(description = "收款人类型")
    private String payeeType;
    @Schema(description = "收款人编码")
    private String payeeCode;
    @Schema(description = "收款人名称")
    private String payeeName;
    @Schema(description = "银行账号")
    private String bankAccount;
    @Schema(description = "开户行")
    private String bankName;
    @Schema(description = "联行号")
    private String bankNo;
    @Schema(description = "省份")
    private String province;
    @Schema(description = "城市")
    private String city;
    @Schema(description = "交易附言")
    private String tradePostscript;
    @Schema(description = "收款人英文名称")
    private String payeeNameEn;
    @Schema(description = "开户行英文名称")
    private String bankNameEn;
    @Schema(description = "SWIFT CODE")
    private String swiftCode;
    /**
     * Lombok equality uses BigDecimal.equals, which compares scale, so 10.0 and 10.00 make two
     * rows unequal.
     */
    @Schema(description = "收款金额")
    private BigDecimal receiveAmount;
    /**
     * Boxed Integer that may be null.
     */
    @Schema(description = "行号")
    private Integer detailIndex;
    /**
     * Stored as a raw string; nothing here parses or checks the JSON.
     */
    @Schema(description = "扩展字段(JSON字符串)")
    private String extraJson;
}
