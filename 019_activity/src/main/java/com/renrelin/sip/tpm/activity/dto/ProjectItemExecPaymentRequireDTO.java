/*
 * Holds, for one item identified by projectId and projectItemId, executable roles, execution and
 * payment remarks, and two requirement strings; Lombok's @Data generates accessors, equals and
 * hashCode.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class ProjectItemExecPaymentRequireDTO {
    @Schema(title = "方案id")
    private Long projectId;

    @Schema(title = "条款id")
    private Long projectItemId;

    @Schema(title = "可执行角色")
    private String execRoles;

    @Schema(title = "执行备注")
    private String execRemark;

    @Schema(title = "核销备注")
    private String paymentRemark;

    @Schema(title = "执行")
    private String execRequireJson;

    @Schema(title = "核销")
    private String paymentRequireJson;
}
