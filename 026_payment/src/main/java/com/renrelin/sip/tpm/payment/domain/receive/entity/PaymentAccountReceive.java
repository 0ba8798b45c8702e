/*
 * Maps one row of the payment_account_receive table through MyBatis-Plus. Each row records who
 * received the payment document identified by paymentCode and on which day, who uploaded it, and
 * its courier details. Lombok generates the accessors and toString, and an equals/hashCode that
 * also compares the base entity's fields.
 */
package com.renrelin.sip.tpm.payment.domain.receive.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 付款账户接收 实体类
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@TableName(value = "payment_account_receive")
@Schema(title = "付款账户接收")
public class PaymentAccountReceive extends OtherFieldBaseEntity {

    @Schema(title = "付款单号")
    private String paymentCode;

    @Schema(title = "收单人工号或编码")
    private String receiveUserCode;

    @Schema(title = "收单人姓名")
    private String receiveUser;

    @Schema(title = "收单人电话")
    private String receiveUserPhone;

    @Schema(title = "收单日期")
    private LocalDate receiveDate;

    @Schema(title = "上传人工号或编码")
    private String uploadUserCode;

    @Schema(title = "上传人姓名")
    private String uploadUser;

    /**
     * Declared as LocalDate, so only the calendar day is stored, not the time of day.
     */
    @Schema(title = "上传时间")
    private LocalDate uploadDate;

    @Schema(title = "寄件人")
    private String sender;

    @Schema(title = "快递单号")
    private String trackingId;

    @Schema(title = "附件")
    private String attachFile;

}
