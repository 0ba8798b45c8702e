/*
 * Serializable notice that a CSP rebate tied to a TPM closure line was delayed. It carries the
 * closure line and order codes, the rebate number, the remaining balance, the expense period and
 * the delay type.
 */
package com.renrelin.sip.closure.dto.csp;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

@Data
@Schema(title = "CSP折扣延迟通知DTO")
public class CspRebateDelayDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(title = "TPM结案单行ID")
    private String closureItemCode;

    @Schema(title = "TPM结案单号")
    private String closureCode;

    @Schema(title = "CSP折扣单号")
    private String rebateNo;

    @Schema(title = "当前剩余费用")
    private BigDecimal balance;

    /**
     * Both times are read and written in the yyyy-MM-dd HH:mm:ss pattern, with no zone or
     * fractional seconds.
     */
    @Schema(title = "费用开始时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime rebateBTime;

    @Schema(title = "费用结束时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime rebateETime;

    /**
     * type is a String holding 1 or 2, not a number.
     */
    @Schema(title = "延迟类型：1-正常延迟，2-过期单延迟")
    private String type;

}
