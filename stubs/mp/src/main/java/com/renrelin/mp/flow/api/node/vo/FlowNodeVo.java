// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.node.vo;

import java.util.Date;

import lombok.Data;

/**
 * 流程实例中的节点
 */
@Data
public class FlowNodeVo {
    private Long id;
    private String nodeKey;
    private String nodeName;
    private Date startTime;
    private Date endTime;
}
