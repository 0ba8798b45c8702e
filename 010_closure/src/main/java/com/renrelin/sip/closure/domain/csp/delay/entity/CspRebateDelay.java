/*
 * Maps rows of the csp_rebate_delay table to a MyBatis-Plus entity with Lombok accessors. Each row
 * records a CSP rebate delay notice for a TPM closure line: its rebate number, remaining balance
 * and fee period.
 */
package com.renrelin.sip.closure.domain.csp.delay.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

@TableName(CspRebateDelay.TABLE_NAME)
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "CSP折扣延迟通知")
public class CspRebateDelay extends BaseEntity {

    public static final String TABLE_NAME = "csp_rebate_delay";

    @Schema(title = "TPM结案单行ID")
    private String closureItemCode;

    @Schema(title = "TPM结案单号")
    private String closureCode;

    @Schema(title = "CSP折扣单号")
    private String rebateNo;

    @Schema(title = "当前剩余费用")
    private BigDecimal balance;

    @Schema(title = "费用开始时间")
    private LocalDateTime rebateBTime;

    @Schema(title = "费用结束时间")
    private LocalDateTime rebateETime;

    /**
     * Kept as a String, so the codes 1 and 2 named in the schema title are stored and compared as
     * text.
     */
    @Schema(title = "延迟类型：1-正常延迟，2-过期单延迟")
    private String type;

}
