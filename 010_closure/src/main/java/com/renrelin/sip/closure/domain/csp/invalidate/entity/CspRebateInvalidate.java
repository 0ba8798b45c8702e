/*
 * Maps rows of the csp_rebate_invalidate table to a MyBatis-Plus entity with Lombok accessors.
 * Each row records a CSP rebate void notice for a TPM closure line: the balance left when voided,
 * plus the time and reason.
 */
package com.renrelin.sip.closure.domain.csp.invalidate.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Because callSuper is true, equality and hashing also include the BaseEntity fields.
 */
@TableName(CspRebateInvalidate.TABLE_NAME)
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "CSP折扣作废通知")
public class CspRebateInvalidate extends BaseEntity {

    public static final String TABLE_NAME = "csp_rebate_invalidate";

    @Schema(title = "TPM结案单行ID")
    private String closureItemCode;

    @Schema(title = "TPM结案单号")
    private String closureCode;

    @Schema(title = "折扣单号")
    private String rebateNo;

    @Schema(title = "作废时剩余金额")
    private BigDecimal balance;

    @Schema(title = "作废时间")
    private LocalDateTime invalidationTime;

    @Schema(title = "作废原因")
    private String invalidationReason;

}
