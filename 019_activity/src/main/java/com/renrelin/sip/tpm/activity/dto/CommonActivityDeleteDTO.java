package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.Data;

/**
 * @Desc 活动批量逻辑删除入参
 */
@Data
@Schema(title = "活动批量逻辑删除入参", description = "活动批量逻辑删除入参")
public class CommonActivityDeleteDTO {

    /**
     * 活动id列表
     */
    @Schema(title = "活动ID列表", description = "活动ID列表")
    @NotEmpty(message = "活动ID不能为空")
    private List<Long> activityIds;
}
