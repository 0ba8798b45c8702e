// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.instance.dto;

import java.util.Map;

import lombok.Data;

/**
 * 流程实例操作（撤回）
 */
@Data
public class FlowInstanceActionDto {
    private Long flowInstanceId;
    private String opinion;
    private Map<String, Object> variables;
}
