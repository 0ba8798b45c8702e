/*
 * Carries a bill to save: the company code, the bill key, an optional user ID and a list of
 * entries.
 */
package com.renrelin.sip.tpm.payment.dto.piaozone;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * @Description 保存单据参数
 */
@Schema(title = "票通发票云保存单据入参")
@Data
public class PiaozoneSaveBillDTO implements Serializable {

    @NotBlank(message = "公司编码不能为空")
    @Schema(title = "公司编码")
    private String companyCode;

    @NotBlank(message = "单据ID不能为空")
    @Schema(title = "单据ID")
    private String bxdKey;

    @Schema(title = "用户ID")
    private String eid;

    @Valid
    @Schema(title = "单据分录")
    private List<PiaozoneSaveBillEntryDTO> data;
}
