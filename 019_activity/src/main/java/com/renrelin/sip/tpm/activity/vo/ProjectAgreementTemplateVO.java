/*
 * Serializable value object holding a project's agreement template settings, with Lombok @Data
 * generating accessors, equals, hashCode and toString, and Swagger @Schema titles labeling fields
 * in API docs.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;

@Schema(title = "终端执行")
@Data
public class ProjectAgreementTemplateVO implements Serializable {

    @Schema(title = "id")
    private Long id;

    private Long projectId;

    private String projectCode;

    @Schema(title = "费用类型")
    private String expenseTypeCode;

    @Schema(title = "计算方式")
    private String expenseConditionCode;

    /**
     * Boxed Boolean, so null is possible; Lombok names its getter getIsSignContract.
     */
    @Schema(title = "门店签约")
    private Boolean isSignContract;

    @Schema(title = "开始签约时间")
    private LocalDate signStartDate;

    @Schema(title = "结束签约时间")
    private LocalDate signEndDate;

    @Schema(title = "兑付申请结束日")
    private LocalDate paymentApplyEndDate;

    @Schema(title = "用券结束日")
    private LocalDate useCouponEndDate;

    /**
     * Generated equals compares this list element by element.
     */
    @Schema(title = "陈列规则")
    private List<ProjectAgreementTemplateRuleVO> ruleList;

    @Schema(title = "发送sfa")
    private Integer sendSfa;
}
