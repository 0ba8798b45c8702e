/*
 * Wraps the flow engine's instance, task and category APIs for business records identified by a
 * business type, which serves as the flow project code, and a business key. Starting a flow first
 * takes a short Redis lock, then builds extension fields through the WorkflowService chosen by
 * WorkflowContextStrategy, and marks them when an earlier reject is found in the operation logs.
 * Batch complete and reject turn per-task engine errors into one message keyed by business codes
 * from BusinessInfoService. The other methods cancel or transfer work, find a task by business
 * key, page tasks for a user and copy engine data into view objects; the injected fields are never
 * reassigned, so no state carries between calls.
 */
package com.renrelin.sip.utils;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ObjectUtil;

import com.renrelin.mp.bc.common.api.Page;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.mp.flow.api.category.FlowCategoryApi;
import com.renrelin.mp.flow.api.category.dto.FlowCategoryPageDto;
import com.renrelin.mp.flow.api.category.vo.FlowCategoryListVo;
import com.renrelin.mp.flow.api.common.vo.BatchActionResultVo;
import com.renrelin.mp.flow.api.common.vo.ErrorInfoVo;
import com.renrelin.mp.flow.api.instance.FlowInstanceApi;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceActionDto;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceInfoListDto;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceStartDto;
import com.renrelin.mp.flow.api.instance.enums.FlowInstanceStatus;
import com.renrelin.mp.flow.api.instance.vo.FlowInstanceBaseVo;
import com.renrelin.mp.flow.api.task.FlowTaskApi;
import com.renrelin.mp.flow.api.task.dto.FlowTaskActionDto;
import com.renrelin.mp.flow.api.task.dto.FlowTaskAdminTransferDto;
import com.renrelin.mp.flow.api.task.dto.FlowTaskInfoListDto;
import com.renrelin.mp.flow.api.task.dto.FlowTaskInfoPageDto;
import com.renrelin.mp.flow.api.task.enums.FlowTaskStatus;
import com.renrelin.mp.flow.api.task.vo.FlowTaskBaseVo;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;
import com.renrelin.sip.annotation.BusinessLog;
import com.renrelin.sip.dto.BaseTaskQueryDTO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.entity.BusinessOperationLog;
import com.renrelin.sip.enums.BusinessOperationEnum;
import com.renrelin.sip.model.BaseTaskVO;
import com.renrelin.sip.service.BusinessInfoService;
import com.renrelin.sip.service.BusinessOperationLogService;
import com.renrelin.sip.strategy.WorkflowContextStrategy;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.time.ZoneId;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 流程服务工具
 *
 */
@Slf4j
@Component
public class WorkflowUtil {

    @Resource
    private WorkflowContextStrategy workflowContextStrategy;
    @Resource
    private FlowInstanceApi flowInstanceApi;
    @Resource
    private FlowTaskApi flowTaskApi;
    @Resource
    private FlowCategoryApi flowCategoryApi;
    /**
     * Used only by start, for its short-lived duplicate-submit key.
     */
    @Resource
    private RedisTemplate<String, String> redisTemplate;
    @Resource
    private BusinessInfoService businessInfoService;

    @Resource
    private BusinessOperationLogService businessOperationLogService;


    /**
     * 启动流程
     *
     * @param taskDTO 流程及业务数据
     **/
    public void start(TaskDTO taskDTO) {
        // Duplicate-submit guard keyed by business type and key. The set-if-absent is atomic,
        // so only one concurrent call can pass. The key expires after 10 seconds, so a retry is
        // allowed after that.
        String key = "workflow:" + taskDTO.getBusinessType() + ":" + taskDTO.getBusinessKey();
        // setIfAbsent can return null, and Boolean.TRUE.equals counts that as not acquired; the
        // key is never deleted here, so even a finished start blocks the same business key until
        // the 10 seconds pass.
        Boolean acquired = redisTemplate.opsForValue().setIfAbsent(key, "running", 10L, TimeUnit.SECONDS);
        Asserts.fail(!Boolean.TRUE.equals(acquired), "任务正在处理中，请勿重复提交");
        // When a start user is given, it replaces the request user id and name in the
        // ServiceContext before the engine call; otherwise the current context is left as is.
        if (taskDTO.getStartUserId() != null) {
            ServiceContext.getContext().set("req.userId", String.valueOf(taskDTO.getStartUserId()));
            ServiceContext.getContext().set("req.userName", taskDTO.getStartUserName());
        }
        FlowInstanceStartDto dto = new FlowInstanceStartDto();
        dto.setFlowProjectCodeName(taskDTO.getBusinessType());
        dto.setBusinessKey(taskDTO.getBusinessKey());
        dto.setAppendVariables(taskDTO.getCustomParams());

        //查询业务所有操作日志中最后一个驳回记录
        BusinessOperationLog businessOperationLog = businessOperationLogService.otherBusinessLogHandler(taskDTO, BusinessOperationEnum.APPLY, null);
        // The WorkflowService is resolved for the business type using the tenant prefix from
        // TenantContextUtil, and the reject marks below are written onto the ext fields it
        // returns.
        FlowInstanceExtDto flowInstanceExtDto = workflowContextStrategy.workflowStrategy(taskDTO.getBusinessType())
                .convertFlowInstanceExtDto(taskDTO.getBusinessKey());


        BusinessOperationLog lastRejectRemark = null;
        //如果没有操作记录，则不做处理
        if (businessOperationLog != null) {
            // The reject lookup runs only when the APPLY log handler returned a record; when it
            // returns null, both reject fields stay as the service filled them.
            lastRejectRemark = businessOperationLogService.getLastRejectLog(businessOperationLog);
        }

        if (lastRejectRemark != null) {
            flowInstanceExtDto.setExtLongField5(1L);
            // Joins the approver name and remark with a comma, so "userA" and "missing file" give
            // "userA,missing file"; a null part becomes the text "null".
            String rejectInfo = String.join(",", lastRejectRemark.getApprovalUserName(), lastRejectRemark.getRemark());
            flowInstanceExtDto.setExtStringField10(rejectInfo);
        }
        dto.setExtFields(flowInstanceExtDto);
        // The new instance id is only logged, not returned.
        Long flowInstanceId = flowInstanceApi.startFlowInstance(dto);
        log.info(String.valueOf(flowInstanceId));
    }

    /**
     * Sends all tasks in one engine call. The first element's business type drives the code lookup
     * for every failed task, so an empty list throws IndexOutOfBoundsException, and with mixed
     * types the messages may fall back to raw keys.
     */
    public ImmutablePair<Boolean, String> batchComplete(List<TaskDTO> taskDTOList) {
        BatchActionResultVo batchActionResultVo = flowTaskApi.batchCompleteTask(getFlowTaskActionList(taskDTOList));
        Map<Long, String> map = this.getBusinessKeyErrorMap(batchActionResultVo.getErrorInfoMap());
        return getBusinessKeyErrorMsg(map, taskDTOList.get(0).getBusinessType());
    }

    /**
     * Same flow as batchComplete, using the engine's batch reject; a success pair comes back only
     * when the engine reports no errors.
     */
    public ImmutablePair<Boolean, String> batchReject(List<TaskDTO> taskDTOList) {
        BatchActionResultVo batchActionResultVo = flowTaskApi.batchRejectTask(getFlowTaskActionList(taskDTOList));
        Map<Long, String> map = this.getBusinessKeyErrorMap(batchActionResultVo.getErrorInfoMap());
        return getBusinessKeyErrorMsg(map, taskDTOList.get(0).getBusinessType());
    }

    /**
     * Returns null, not an empty map, when there are no errors, and getBusinessKeyErrorMsg reads
     * that as success. Each failed task costs one task-info call to map its id to a business key;
     * when two failed tasks share a key, only the message put last is kept.
     */
    private Map<Long, String> getBusinessKeyErrorMap(Map<Long, ErrorInfoVo> errorInfoMap) {
        if (MapUtil.isEmpty(errorInfoMap)) {
            return null;
        }
        Map<Long, String> map = new HashMap<>(errorInfoMap.size());
        errorInfoMap.forEach((key, value) -> {
            FlowTaskInfoVo flowTaskInfo = flowTaskApi.getFlowTaskInfo(key);
            map.put(flowTaskInfo.getBusinessKey(), value.getMessage());
        });
        return map;
    }

    /**
     * Example: errors {1001 -> "已处理"} with codes {1001 -> "A-01"} give (false, "A-01已处理"); without
     * a code the key itself is used, giving "1001已处理". Entries are joined with ";" in map order,
     * with no separator between code and message.
     */
    private ImmutablePair<Boolean, String> getBusinessKeyErrorMsg(Map<Long, String> errorMap, String businessType) {
        if (errorMap == null) {
            return new ImmutablePair<>(true, "success");
        }
        Map<Long, String> businessCodeByIds = businessInfoService.getBusinessCodeByIds(businessType, errorMap.keySet());
        String errMsg = errorMap.entrySet().stream()
                .map(item -> {
                    Object o = businessCodeByIds.get(item.getKey());
                    String activityCode = String.valueOf(o != null ? o : item.getKey());
                    return activityCode + item.getValue();
                }).collect(Collectors.joining(";"));
        return new ImmutablePair<>(false, errMsg);
    }

    /**
     * Each TaskDTO becomes one action: its remark is the opinion and its custom params are the
     * variables; business type and key are not sent.
     */
    private List<FlowTaskActionDto> getFlowTaskActionList(List<TaskDTO> taskDTOList) {
        return taskDTOList.stream().map(item -> {
            FlowTaskActionDto flowTaskActionDto = new FlowTaskActionDto();
            flowTaskActionDto.setFlowTaskId(item.getFlowTaskId());
            flowTaskActionDto.setOpinion(item.getRemark());
            flowTaskActionDto.setVariables(item.getCustomParams());
            return flowTaskActionDto;
        }).collect(Collectors.toList());
    }

    @BusinessLog(operationType = BusinessOperationEnum.REVOKE, fromTaskDto = true)
    public Boolean revoke(TaskDTO taskDTO) {
        // Without an instance id, the first RUNNING instance for the business type and key is
        // looked up and written back into the DTO; if none is found, Asserts.fail is given the
        // not-exist message.
        if (taskDTO.getFlowInstanceId() == null) {
            taskDTO.setFlowInstanceId(this.getRunningInstanceByBusinessKey(taskDTO));
            Asserts.fail(ObjectUtil.isEmpty(taskDTO.getFlowInstanceId()), "流程不存在，请联系管理员");
        }
        FlowInstanceActionDto flowInstanceActionDto = new FlowInstanceActionDto();
        flowInstanceActionDto.setFlowInstanceId(taskDTO.getFlowInstanceId());
        flowInstanceActionDto.setOpinion(taskDTO.getRemark());
        flowInstanceActionDto.setVariables(taskDTO.getCustomParams());
        flowInstanceApi.cancelFlowInstance(flowInstanceActionDto);
        // Returns true whenever the cancel call itself returns.
        return true;
    }

    /**
     * 管理员转办任务实例
     *
     * @param dto 转办参数对象，包含任务ID、新办理人ID、审批意见
     * @return 转办是否成功
     */
    public Boolean transferTaskInstance(FlowTaskAdminTransferDto dto) {
        Asserts.fail(ObjectUtil.isEmpty(dto), "转办参数不能为空");
        Asserts.fail(ObjectUtil.isEmpty(dto.getFlowTaskId()), "流程任务ID不能为空");
        Asserts.fail(ObjectUtil.isEmpty(dto.getNewAssigneeUserId()), "新办理用户ID不能为空");
        // Returns true once the engine call returns; the checks above cover a null dto, task id or
        // new assignee.
        flowTaskApi.adminTransferTaskInstance(dto);
        return true;
    }

    /**
     * 管理员转办任务实例（重载方法）
     *
     * @param flowTaskId        流程任务ID
     * @param newAssigneeUserId 新办理用户ID
     * @param opinion           审批意见
     * @return 转办是否成功
     */
    public Boolean transferTaskInstance(Long flowTaskId, Long newAssigneeUserId, String opinion) {
        FlowTaskAdminTransferDto dto = new FlowTaskAdminTransferDto();
        dto.setFlowTaskId(flowTaskId);
        dto.setNewAssigneeUserId(newAssigneeUserId);
        dto.setOpinion(opinion);
        // Routes through the dto overload so the same parameter checks apply; opinion is not
        // checked and may be null.
        return transferTaskInstance(dto);
    }

    public TaskDTO getRunningLastTaskByBusinessKey(TaskDTO dto) {
        // Passes null as userId, so no assignee is set on the task query.
        return this.getRunningLastTaskByBusinessKey(null, dto);
    }

    private Long getRunningInstanceByBusinessKey(TaskDTO taskDTO) {
        FlowInstanceInfoListDto flowInstanceInfoListDto = new FlowInstanceInfoListDto();
        flowInstanceInfoListDto.setFlowProjectCode(taskDTO.getBusinessType());
        flowInstanceInfoListDto.setBusinessKey(taskDTO.getBusinessKey());
        flowInstanceInfoListDto.setStatus(List.of(FlowInstanceStatus.RUNNING));
        // If several running instances match, the first one the engine lists wins; no match gives
        // null.
        return flowInstanceApi.listFlowInstanceInfo(flowInstanceInfoListDto)
                .stream().map(FlowInstanceBaseVo::getId).findFirst().orElse(null);
    }


    public TaskDTO getLastTaskByBusinessKey(Long userId, TaskDTO dto) {
        // A known task id short-circuits the search: that task is fetched directly, without
        // checking userId or business key.
        if (dto.getFlowTaskId() != null) {
            FlowTaskInfoVo flowTaskInfo = flowTaskApi.getFlowTaskInfo(dto.getFlowTaskId());
            return TaskDTO.flowTaskToDTO(dto.getBusinessType(), flowTaskInfo);
        }
        FlowTaskInfoListDto flowTaskInfoListDto = new FlowTaskInfoListDto();
        flowTaskInfoListDto.setAssigneeUserId(userId);
        flowTaskInfoListDto.setFlowProjectCode(dto.getBusinessType());
        flowTaskInfoListDto.setBusinessKey(dto.getBusinessKey());
        List<FlowTaskInfoVo> flowTaskInfoVos = flowTaskApi.listFlowTaskInfo(flowTaskInfoListDto);
        // Unlike getRunningLastTaskByBusinessKey, tasks of every status count here. The latest
        // start time is found first, and among tasks sharing it the last in list order is kept: A
        // at 10:00 and B and C at 10:05 return C.
        FlowTaskInfoVo flowTaskInfoVo = flowTaskInfoVos.stream().max(Comparator.comparing(FlowTaskBaseVo::getStartTime)).orElse(null);
        if (null != flowTaskInfoVo) {
            Date startTime = flowTaskInfoVo.getStartTime();
            // 开始时间相同的任务中取最后一条
            return flowTaskInfoVos.stream()
                    .filter(item -> startTime.getTime() == item.getStartTime().getTime())
                    .reduce((first, second) -> second)
                    .map(item -> TaskDTO.flowTaskToDTO(dto.getBusinessType(), item)).orElse(null);
        }
        return null;
    }

    public TaskDTO getRunningLastTaskByBusinessKey(Long userId, TaskDTO dto) {
        if (dto.getFlowTaskId() != null) {
            FlowTaskInfoVo flowTaskInfo = flowTaskApi.getFlowTaskInfo(dto.getFlowTaskId());
            return TaskDTO.flowTaskToDTO(dto.getBusinessType(), flowTaskInfo);
        }
        FlowTaskInfoListDto flowTaskInfoListDto = new FlowTaskInfoListDto();
        flowTaskInfoListDto.setAssigneeUserId(userId);
        flowTaskInfoListDto.setFlowProjectCode(dto.getBusinessType());
        flowTaskInfoListDto.setBusinessKey(dto.getBusinessKey());
        List<FlowTaskInfoVo> flowTaskInfoVos = flowTaskApi.listFlowTaskInfo(flowTaskInfoListDto);
        // Only RUNNING tasks count. Stream.max keeps the first of equal start times, so ties
        // resolve to the earliest listed task, the opposite of getLastTaskByBusinessKey.
        return flowTaskInfoVos.stream()
                .filter(item -> FlowTaskStatus.RUNNING.equals(item.getStatus())).max(Comparator.comparing(FlowTaskBaseVo::getStartTime))
                .map(item -> TaskDTO.flowTaskToDTO(dto.getBusinessType(), item)).orElse(null);
    }

    /**
     * 分页查询任务列表
     *
     * @param baseTaskQueryDTO 查询条件
     * @param function         其他的查询条件
     * @return 查询结果
     */
    public Page<FlowTaskInfoVo> pageTaskList(BaseTaskQueryDTO baseTaskQueryDTO, Function<TpmFlowTaskInfoPageDto, TpmFlowTaskInfoPageDto> function) {
        // A null customizer becomes the identity. compose runs the builder below first and hands
        // its dto to the caller's function, so the function can override any field set here.
        if (function == null) {
            function = flowTaskInfoPageDto -> flowTaskInfoPageDto;
        }
        TpmFlowTaskInfoPageDto dto = function.compose((BaseTaskQueryDTO queryDTO) -> {
            TpmFlowTaskInfoPageDto flowTaskInfoPageDto = new TpmFlowTaskInfoPageDto();
            // When the query has no user, the assignee defaults to the request user of the
            // ServiceContext.
            if (queryDTO.getUserId() != null) {
                flowTaskInfoPageDto.setAssigneeUserId(queryDTO.getUserId());
            } else {
                flowTaskInfoPageDto.setAssigneeUserId(ServiceContext.getContext().getRequestUserId());
            }
            flowTaskInfoPageDto.setCurrent(queryDTO.getCurrent());
            flowTaskInfoPageDto.setPageSize(queryDTO.getPageSize());
            // getApprovalStatusEnum must be non-null here, or this throws NullPointerException.
            flowTaskInfoPageDto.setStatus(queryDTO.getApprovalStatusEnum().getStatus());
            flowTaskInfoPageDto.setOrderField("startTime");
            flowTaskInfoPageDto.setOrderDirection("DESC");
            // Only one project filter is set: a single business type wins over a type list, which
            // wins over a category code. A category code is resolved to the id of the first
            // category the query returns, and a total below one triggers the not-exist message.
            if (queryDTO.getBusinessType() != null) {
                flowTaskInfoPageDto.setFlowProjectCode(queryDTO.getBusinessType());
            } else if (queryDTO.getBusinessTypeList() != null) {
                flowTaskInfoPageDto.setFlowProjectCodes(queryDTO.getBusinessTypeList());
            } else if (queryDTO.getCategoryCode() != null) {
                FlowCategoryPageDto categoryPageDto = new FlowCategoryPageDto();
                categoryPageDto.setCodeName(queryDTO.getCategoryCode());
                Page<FlowCategoryListVo> flowCategoryListVoPage = flowCategoryApi.queryFlowCategory(categoryPageDto);
                Asserts.fail(flowCategoryListVoPage.getTotal() < 1, "流程分类不存在");
                Long categoryId = flowCategoryListVoPage.getDatas().get(0).getId();
                flowTaskInfoPageDto.setCategoryId(categoryId);
            }
            //approvalSubType只有一个时按extStringField1字段过滤
            if (queryDTO.getApprovalSubType() != null && queryDTO.getApprovalSubType().size() == 1) {
                flowTaskInfoPageDto.setExtStringField1(queryDTO.getApprovalSubType().get(0));
            }
            return flowTaskInfoPageDto;
        }).apply(baseTaskQueryDTO);
        return flowTaskApi.pageFlowTaskInfo(dto);
    }


    /**
     * Copies ids and the node key onto the given VO and returns it. Approval time is set only for
     * ended tasks, converting endTime in the JVM default zone; for an open task any approvalTime
     * already on the VO is kept.
     */
    public static BaseTaskVO fillApprovalInfo(BaseTaskVO baseTaskVO, FlowTaskInfoVo flowTaskInfoVo) {
        baseTaskVO.setFlowProjectCode(flowTaskInfoVo.getFlowProjectCode());
        baseTaskVO.setBusinessKey(flowTaskInfoVo.getBusinessKey());
        baseTaskVO.setFlowInstanceId(flowTaskInfoVo.getFlowInstanceId());
        baseTaskVO.setNodeKey(flowTaskInfoVo.getNodeKey());
        baseTaskVO.setFlowTaskId(flowTaskInfoVo.getId());
        if (flowTaskInfoVo.getEndTime() != null) {
            baseTaskVO.setApprovalTime(flowTaskInfoVo.getEndTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());
        }
        return baseTaskVO;
    }

    /**
     * 根据 Page 转 PageResult
     *
     * @param page 分页信息
     * @param list 数据结果
     * @param <T>  数据结果
     * @return 返回 映射转换结果
     */
    public <T> PageResult<T> convertPage(Page<?> page, List<T> list) {
        // Copies paging counts from any Page and pairs them with the given list, whose element
        // type may differ from the page's; MybatisPlusUtil.clearPage runs after all page fields
        // are read.
        PageResult<T> result = new PageResult<>();
        result.setCurrent(page.getCurrent());
        result.setTotalPage(page.getTotalPage());
        result.setTotal(page.getTotal());
        result.setPageSize(page.getPageSize());
        result.setDatas(list);
        MybatisPlusUtil.clearPage();
        return result;
    }

    /**
     * 通用任务分页查询参数，继承 FlowTaskInfoPageDto
     */
    public static class TpmFlowTaskInfoPageDto extends FlowTaskInfoPageDto {

        /**
         * The protected constructor still lets WorkflowUtil create instances, since an outer class
         * can reach its nested class's members; callers only receive instances through the
         * pageTaskList function.
         */
        protected TpmFlowTaskInfoPageDto() {
        }
    }
}
