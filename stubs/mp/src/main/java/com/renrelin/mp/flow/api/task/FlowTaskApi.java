// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.task;

import com.renrelin.mp.bc.common.api.Page;
import com.renrelin.mp.flow.api.common.vo.BatchActionResultVo;
import com.renrelin.mp.flow.api.task.dto.FlowTaskActionDto;
import com.renrelin.mp.flow.api.task.dto.FlowTaskAdminTransferDto;
import com.renrelin.mp.flow.api.task.dto.FlowTaskInfoListDto;
import com.renrelin.mp.flow.api.task.dto.FlowTaskInfoPageDto;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * 流程任务接口（工作流服务 flow）
 */
@FeignClient(name = "flow", contextId = "flowTaskApi", path = "/flow/task")
public interface FlowTaskApi {

    /**
     * 批量同意；errorInfoMap 为失败的任务
     */
    @PostMapping("/batchComplete")
    BatchActionResultVo batchCompleteTask(@RequestBody List<FlowTaskActionDto> list);

    /**
     * 批量驳回；errorInfoMap 为失败的任务
     */
    @PostMapping("/batchReject")
    BatchActionResultVo batchRejectTask(@RequestBody List<FlowTaskActionDto> list);

    /**
     * 管理员转办
     */
    @PostMapping("/adminTransfer")
    void adminTransferTaskInstance(@RequestBody FlowTaskAdminTransferDto dto);

    @GetMapping("/{flowTaskId}")
    FlowTaskInfoVo getFlowTaskInfo(@PathVariable("flowTaskId") Long flowTaskId);

    @PostMapping("/list")
    List<FlowTaskInfoVo> listFlowTaskInfo(@RequestBody FlowTaskInfoListDto dto);

    @PostMapping("/page")
    Page<FlowTaskInfoVo> pageFlowTaskInfo(@RequestBody FlowTaskInfoPageDto dto);
}
