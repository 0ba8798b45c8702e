/*
 * Create input for a display activity, binding the generic base to display cost lines and adding a
 * write-off method.
 */
package com.renrelin.sip.tpm.activity.dto;

import com.renrelin.sip.tpm.activity.dto.base.BaseActivityCreateDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 陈列活动新增入参
 */

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "陈列活动新增入参")
public class DisplayActivityDTO extends BaseActivityCreateDTO<DisplayActivityItemDTO> {

    @Schema(title = "核销方式")
    @NotBlank(message = "核销方式不能为空")
    private String paymentMethod;

}
