// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.node;

import com.renrelin.mp.flow.api.node.vo.FlowNodeVo;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

/**
 * 流程节点接口（工作流服务 flow）
 */
@FeignClient(name = "flow", contextId = "flowNodeApi", path = "/flow/node")
public interface FlowNodeApi {

    /**
     * 流程实例已经过/正在进行的节点
     */
    @GetMapping("/listInInstance/{flowInstanceId}")
    List<FlowNodeVo> listNodeInFlowInstance(@PathVariable("flowInstanceId") Long flowInstanceId);
}
