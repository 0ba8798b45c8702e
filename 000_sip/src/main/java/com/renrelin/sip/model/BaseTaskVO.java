/*
 * Row shape for approval task lists: links a business record (businessKey) to its flow instance,
 * task and node, and inherits the zone id and bitmap resolution from BaseBusinessZonePojo.
 */
package com.renrelin.sip.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 审批任务列表基础VO
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BaseTaskVO extends BaseBusinessZonePojo {

    @Schema(title = "流程编码")
    private String flowProjectCode;

    @Schema(title = "业务id")
    private Long businessKey;

    @Schema(title = "流程实例id")
    private Long flowInstanceId;

    @Schema(title = "流程任务id")
    private Long flowTaskId;

    @Schema(title = "节点key")
    private String nodeKey;

    @Schema(title = "审批时间")
    private LocalDateTime approvalTime;
}
