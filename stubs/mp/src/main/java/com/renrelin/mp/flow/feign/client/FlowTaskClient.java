// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.feign.client;

import com.renrelin.mp.bc.common.api.ApiResult;
import com.renrelin.mp.flow.api.task.dto.FlowTaskInfoListDto;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * 流程任务客户端接口（工作流服务 flow，返回包装结果）
 */
@FeignClient(name = "flow", contextId = "flowTaskClient", path = "/flow/client/task")
public interface FlowTaskClient {

    @PostMapping("/list")
    ApiResult<List<FlowTaskInfoVo>> listFlowTaskInfo(@RequestBody FlowTaskInfoListDto dto);
}
