// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.instance.dto;

import java.util.Map;

import lombok.Data;

/**
 * 发起流程
 */
@Data
public class FlowInstanceStartDto {
    /**
     * 流程项目编码
     */
    private String flowProjectCodeName;
    private Long businessKey;
    /**
     * 追加的流程变量
     */
    private Map<String, Object> appendVariables;
    private FlowInstanceExtDto extFields;
}
