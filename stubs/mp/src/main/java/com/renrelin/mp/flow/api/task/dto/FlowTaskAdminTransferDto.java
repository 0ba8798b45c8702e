// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.task.dto;

import lombok.Data;

/**
 * 管理员转办任务
 */
@Data
public class FlowTaskAdminTransferDto {
    private Long flowTaskId;
    private Long newAssigneeUserId;
    private String opinion;
}
