/*
 * Maps one row of csp_rebate_change_account, a CSP rebate account-change notice. Each row records
 * the TPM closure line concerned, the old and new rebate numbers, the old and new dealer codes,
 * and when and why the change was made. Lombok generates the accessors, and equality also compares
 * the inherited BaseEntity fields.
 */
package com.renrelin.sip.closure.domain.csp.change.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p> CSP折扣改户头通知
 *
 */
@Data
@TableName(CspRebateChangeAccount.TABLE_NAME)
@Schema(title = "CSP折扣改户头通知")
@EqualsAndHashCode(callSuper = true)
public class CspRebateChangeAccount extends BaseEntity {
    public static final String TABLE_NAME = "csp_rebate_change_account";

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

    @Schema(title = "调整时间")
    private LocalDateTime adjustTime;

    @Schema(title = "调整原因")
    private String adjustReason;

}
