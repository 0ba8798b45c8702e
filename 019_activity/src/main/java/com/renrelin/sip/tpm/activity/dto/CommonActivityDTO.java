package com.renrelin.sip.tpm.activity.dto;

import com.renrelin.sip.tpm.activity.dto.base.BaseActivityDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @Desc 通用活动入参
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "通用活动入参")
public class CommonActivityDTO extends BaseActivityDTO<CommonActivityItemDTO> {

    /**
     * 预算校验结果
     */
    @Schema(title = "预算校验结果")
    private String budgetCheckResult;
}
