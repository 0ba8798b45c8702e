/*
 * Carries a CSP notice that a closure line's rebate moved from an original rebate number and
 * dealer to new ones. It implements Serializable and is mapped to and from JSON.
 */
package com.renrelin.sip.closure.dto.csp;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

@Data
@Schema(title = "CSP折扣改户头通知DTO")
public class CspRebateChangeAccountDTO implements Serializable {
    /**
     * A fixed serial version keeps serialised forms readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    @Schema(title = "TPM结案单行ID")
    private String closureItemCode;

    @Schema(title = "TPM结案单号")
    private String closureCode;

    @Schema(title = "原折扣单号")
    private String originRebateNo;

    @Schema(title = "新折扣单号")
    private String newRebateNo;

    @Schema(title = "原经销商编码")
    private String originSoldToCode;

    @Schema(title = "新经销商编码")
    private String newSoldToCode;

    /**
     * Jackson writes and reads this as a year-month-day date followed by 24-hour time to the
     * second, with no zone or offset.
     */
    @Schema(title = "调整时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime adjustTime;

    @Schema(title = "调整原因")
    private String adjustReason;

}
