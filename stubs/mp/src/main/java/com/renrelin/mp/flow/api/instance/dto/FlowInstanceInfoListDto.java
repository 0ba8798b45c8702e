// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.instance.dto;

import com.renrelin.mp.flow.api.instance.enums.FlowInstanceStatus;

import java.util.List;

import lombok.Data;

/**
 * 流程实例列表查询条件
 */
@Data
public class FlowInstanceInfoListDto {
    private String flowProjectCode;
    private Long businessKey;
    private List<FlowInstanceStatus> status;
}
