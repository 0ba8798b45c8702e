/*
 * Request body for approving budget tasks, taking the IDs of the tasks to act on and a single
 * remark for them all.
 */
package com.renrelin.sip.tpm.budget.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * @Description: 预算审批
 */
@Data
@Schema(title = "预算审批参数")
public class BudgetApprovalDTO {

    @Schema(title = "taskIds")
    private List<Long> taskIds;

    @Schema(title = "remark")
    private String remark;

}
