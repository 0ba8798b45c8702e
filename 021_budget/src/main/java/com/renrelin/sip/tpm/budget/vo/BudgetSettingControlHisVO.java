/*
 * Carries one change record of a control setting for the API: the parameter's code and name, its
 * value and display name before and after the change, and who changed it and when. Lombok's @Data
 * generates the accessors, equals, hashCode and toString.
 */
package com.renrelin.sip.tpm.budget.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

import lombok.Data;

/**
 * 基础管控设置历史VO
 */
@Data
@Schema(title = "基础管控设置历史VO")
public class BudgetSettingControlHisVO {
    private Long id;

    @Schema(title = "下拉对应字典CODE")
    private String dicCode;

    /**
     * 参数code
     */
    @Schema(title = "参数code")
    private String paramCode;

    /**
     * 参数名
     */
    @Schema(title = "参数名")
    private String paramName;

    /**
     * 现参数值
     */
    @Schema(title = "现参数值")
    private String valueNow;

    /**
     * 现管控参数名称
     */
    @Schema(title = "现管控参数名称")
    private String valueNameNow;

    /**
     * 原参数值
     */
    @Schema(title = "原参数值")
    private String valueOriginal;

    /**
     * 原管控参数名称
     */
    @Schema(title = "原管控参数名称")
    private String valueNameOriginal;

    /**
     * 修改人
     */
    @Schema(title = "修改人")
    private String lastModifiedUserName;

    /**
     * 修改时间
     */
    @Schema(title = "修改时间")
    private Date lastModifiedTime;

}
