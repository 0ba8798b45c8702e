// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.instance;

import com.renrelin.mp.flow.api.instance.dto.FlowInstanceActionDto;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceInfoListDto;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceStartDto;
import com.renrelin.mp.flow.api.instance.vo.FlowInstanceInfoVo;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * 流程实例接口（工作流服务 flow）
 */
@FeignClient(name = "flow", contextId = "flowInstanceApi", path = "/flow/instance")
public interface FlowInstanceApi {

    /**
     * 发起流程，返回流程实例id
     */
    @PostMapping("/start")
    Long startFlowInstance(@RequestBody FlowInstanceStartDto dto);

    /**
     * 撤回流程
     */
    @PostMapping("/cancel")
    void cancelFlowInstance(@RequestBody FlowInstanceActionDto dto);

    @GetMapping("/{flowInstanceId}")
    FlowInstanceInfoVo getFlowInstanceInfo(@PathVariable("flowInstanceId") Long flowInstanceId);

    @PostMapping("/list")
    List<FlowInstanceInfoVo> listFlowInstanceInfo(@RequestBody FlowInstanceInfoListDto dto);
}
