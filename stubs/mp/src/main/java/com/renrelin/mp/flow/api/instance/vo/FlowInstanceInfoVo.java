// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.instance.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 流程实例详情
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FlowInstanceInfoVo extends FlowInstanceBaseVo {
    private Long startUserId;
    private String startUserName;
}
