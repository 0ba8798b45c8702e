/*
 * Create input for a direct-application activity: the base create DTO typed with its own item DTO,
 * plus a payment method.
 */
package com.renrelin.sip.tpm.activity.dto;

import com.renrelin.sip.tpm.activity.dto.base.BaseActivityCreateDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 直接申请活动新增入参
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "直接申请活动新增入参")
public class DirectApplicationActivityDTO extends BaseActivityCreateDTO<DirectApplicationActivityItemDTO> {

    @Schema(title = "核销方式")
    private String paymentMethod;
}
