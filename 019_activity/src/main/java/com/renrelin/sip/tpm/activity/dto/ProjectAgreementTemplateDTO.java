/*
 * Payload for a project's agreement template, checked by Bean Validation: expense type and
 * calculation method must be non-blank, and the signing flag must be non-null. The signing,
 * payment-application and coupon dates are optional. @Valid on ruleList makes validation cascade
 * into each rule entry, and equality includes the inherited base fields.
 */
package com.renrelin.sip.tpm.activity.dto;

import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @Description: 方案协议模板DTO
 */
@Data
@EqualsAndHashCode(callSuper=true)
@Schema(title="终端执行")
public class ProjectAgreementTemplateDTO extends BaseBusinessZonePojo {

    /**
     * Neither projectId nor projectCode has a constraint, so validation passes when either is
     * null.
     */
    private Long projectId;
    private String projectCode;

    /**
     * 费用类型
     */
    @Schema(title = "费用类型")
    @NotBlank(message = "费用类型不能为空")
    private String expenseTypeCode;

    /**
     * 计算方式
     */
    @Schema(title = "计算方式")
    @NotBlank(message = "计算方式不能为空")
    private String expenseConditionCode;

    /**
     * 门店签约
     */
    @Schema(title="门店签约")
    @NotNull(message = "门店是否签约不能为空")
    private Boolean isSignContract;


    /**
     * 开始签约时间
     */
    @Schema(title="开始签约时间")
    private LocalDate signStartDate;

    /**
     * 结束签约时间
     */
    @Schema(title="结束签约时间")
    private LocalDate signEndDate;

    /**
     * 兑付申请结束日
     */
    @Schema(title="兑付申请结束日")
    private LocalDate paymentApplyEndDate;

    /**
     * 用券结束日
     */
    @Schema(title="用券结束日")
    private LocalDate useCouponEndDate;

    /**
     * 签约模板列表
     */
    @Schema(title="签约模板")
    @Valid
    private List<ProjectAgreementTemplateRuleDTO> ruleList;

}
