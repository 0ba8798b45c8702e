package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;

import lombok.Data;

/**
 * 通用活动名称生成入参
 */
@Data
@Schema(title="通用活动名称生成入参", description="通用活动名称生成入参")
public class CommonActivityNameGenerateDTO {
    /**
     * 活动大类编码
     */
    @Schema(title="活动大类编码", description="活动大类编码")
    private String activityCategoryCode;

    /**
     * 关联方案名称
     */
    @Schema(title="关联方案名称", description="关联方案名称")
    private String projectName;

    /**
     * 生成日期，不传默认当天
     */
    @Schema(title="生成日期，不传默认当天", description="生成日期，不传默认当天")
    private LocalDate generateDate;
}
