/*
 * Carries a status change for a bill. The company code, bill key and status are required, and the
 * user ID is optional.
 */
package com.renrelin.sip.tpm.payment.dto.piaozone;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;

import lombok.Data;

/**
 * @Description 更新单据状态参数
 */
@Schema(title = "票通发票云更新单据状态入参")
@Data
public class PiaozoneUpdateBillStatusDTO implements Serializable {

    @NotBlank(message = "公司编码不能为空")
    @Schema(title = "公司编码")
    private String companyCode;

    @NotBlank(message = "单据ID不能为空")
    @Schema(title = "单据ID")
    private String bxdKey;

    @Schema(title = "用户ID")
    private String eid;

    /**
     * Only null is rejected; any integer value passes, including zero or negatives.
     */
    @NotNull(message = "单据状态不能为空")
    @Schema(title = "单据状态")
    private Integer expenseStatus;
}
