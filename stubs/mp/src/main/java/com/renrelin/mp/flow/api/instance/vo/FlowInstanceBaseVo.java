// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.instance.vo;

import lombok.Data;

/**
 * 流程实例
 */
@Data
public class FlowInstanceBaseVo {
    private Long id;
}
