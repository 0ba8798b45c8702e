/*
 * Serializable application to turn CSP rebate balances into goods payment or cash. It has header
 * fields for the number, total, time, applicant and write-off method, plus a list of items that
 * each draw on one rebate.
 */
package com.renrelin.sip.closure.dto.csp;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

@Data
@Schema(title = "CSP折扣转货款转现金申请DTO")
public class CspRebateTransferApplyDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(title = "申请单号")
    private String applyNo;

    @Schema(title = "申请总金额")
    private BigDecimal totalAmount;

    @Schema(title = "申请时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime applyTime;

    @Schema(title = "申请人工号")
    private String applierEmpNo;

    /**
     * The write-off method is sent as both a code and a name.
     */
    @Schema(title = "核销方式编码")
    private String paymentMethCode;

    @Schema(title = "核销方式名称")
    private String paymentMethName;

    /**
     * Each item is a CspRebateTransferApplyItemDTO naming a closure line, a rebate and the amount
     * moved from it.
     */
    @Schema(title = "申请明细")
    private List<CspRebateTransferApplyItemDTO> applyItem;

}
