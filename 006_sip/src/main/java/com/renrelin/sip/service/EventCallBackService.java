/*
 * Handles flow engine callbacks for instance, node and task events and for suspend or activate.
 * Each one becomes a TaskDTO that goes to the WorkflowService that WorkflowContextStrategy picks
 * for the business type, and also to the approver and operation-log services and to email. Every
 * event handler first calls tenantsAndBusinessZoneHandler and clears the data source in a finally
 * block, whatever the outcome. CallBackTypeEnum shapes the side effects: ONLY_EMAIL skips the
 * updateStatusWhen calls and the approver update, and ONLY_BUSINESS_LOGIC makes sendEmail do
 * nothing. Errors are logged, and the handlers that return Boolean report false instead of
 * throwing.
 */
package com.renrelin.sip.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.mp.flow.api.common.event.FlowInstanceEvent;
import com.renrelin.mp.flow.api.common.event.FlowInstanceEventType;
import com.renrelin.mp.flow.api.common.event.FlowNodeEvent;
import com.renrelin.mp.flow.api.common.event.FlowNodeEventType;
import com.renrelin.mp.flow.api.common.event.FlowTaskEvent;
import com.renrelin.mp.flow.api.common.event.FlowTaskEventType;
import com.renrelin.mp.flow.api.constants.FlowConstant;
import com.renrelin.mp.flow.api.instance.FlowInstanceApi;
import com.renrelin.mp.flow.api.instance.vo.FlowInstanceInfoVo;
import com.renrelin.mp.flow.api.node.FlowNodeApi;
import com.renrelin.mp.flow.api.node.vo.FlowNodeVo;
import com.renrelin.mp.flow.api.task.FlowTaskApi;
import com.renrelin.mp.flow.api.task.dto.FlowTaskInfoListDto;
import com.renrelin.mp.flow.api.task.dto.FlowTaskInfoPageDto;
import com.renrelin.mp.flow.api.task.enums.FlowTaskStatus;
import com.renrelin.mp.flow.api.task.vo.FlowTaskBaseVo;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;
import com.renrelin.sip.config.TenantsProperties;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.BusinessOperationEnum;
import com.renrelin.sip.enums.CallBackTypeEnum;
import com.renrelin.sip.model.BaseIdNameVO;
import com.renrelin.sip.strategy.WorkflowContextStrategy;
import com.renrelin.sip.sys.enums.ReminderRuleEnum;
import com.renrelin.sip.sys.utils.EmailUtils;
import com.renrelin.sip.utils.DataSourceUtil;
import com.renrelin.sip.utils.TenantContextUtil;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 流程回调处理逻辑
 *
 */
@Slf4j
@Service
public class EventCallBackService {
    /**
     * Resolves the WorkflowService for a business type; every status update, node-complete hook
     * and email-variable lookup here goes through it.
     */
    @Resource
    private WorkflowContextStrategy workflowContextStrategy;
    @Resource
    private FlowInstanceApi flowInstanceApi;
    @Resource
    private FlowTaskApi flowTaskApi;

    @Resource
    private FlowNodeApi flowNodeApi;

    /**
     * Read only by tenantsAndBusinessZoneHandler to decide whether to switch data source and to
     * which key.
     */
    @Resource
    private TenantsProperties tenantsProperties;
    /**
     * Writes approvers and approval status onto the business record; used on node start and on
     * suspend or activate.
     */
    @Resource
    private BusinessInfoService businessInfoService;
    /**
     * Writes node and task entries to the operation log; these calls run whatever the callback
     * type.
     */
    @Resource
    private BusinessOperationLogService businessOperationLogService;

    /**
     * 设置事件回调触发时，标识是否忽略BuZone
     */
    private void tenantsAndBusinessZoneHandler() {
        // The data source is switched only when both flags are TRUE; Boolean.TRUE.equals treats a
        // null flag as off.
        if (Boolean.TRUE.equals(tenantsProperties.getTenantsEnabled()) && Boolean.TRUE.equals(tenantsProperties.getTenantsMultiDatasource())) {
            DataSourceUtil.changeDataSource(tenantsProperties.checkTenantPrefix(TenantContextUtil.getTenantPrefix()));
            log.info("回调逻辑切换数据源成功!,租户列表:{}", tenantsProperties.getTenants().keySet());
        }
        // The flag is set on every call, whether or not the data source changed.
        ServiceContext.getContext().set("ignoreBusinessZone", Boolean.TRUE);
    }

    /**
     * 实例事件处理逻辑
     *
     * @param businessType
     * @param event
     * @return
     */
    public Boolean flowInstanceEvent(String businessType, FlowInstanceEvent event) {
        // Defaults to ALL, so business updates and emails both run.
        return flowInstanceEvent(businessType, event, CallBackTypeEnum.ALL);
    }

    /**
     * 实例事件处理逻辑
     *
     * @param businessType
     * @param event
     * @param callBackTypeEnum
     * @return
     */
    public Boolean flowInstanceEvent(String businessType, FlowInstanceEvent event, CallBackTypeEnum callBackTypeEnum) {
        try {
            tenantsAndBusinessZoneHandler();
            // The DTO starts with only business type and key; the other fields are filled in only
            // on FLOW_COMPLETE.
            TaskDTO taskDTO = new TaskDTO(businessType, event.getBusinessKey());
            taskDTO.setFlowInstanceId(event.getFlowInstanceId());
            // Process variables, when present, are parsed from JSON into a raw Map and passed on
            // as custom params; a blank string leaves them unset.
            if (StrUtil.isNotBlank(event.getVariablesJson())) {
                Map map = JSONUtil.parseObj(event.getVariablesJson()).toBean(Map.class);
                taskDTO.setCustomParams(map);
            }
            // Only FLOW_COMPLETE does work; any other instance event still switches and clears the
            // data source and returns true.
            if (FlowInstanceEventType.FLOW_COMPLETE.equals(event.getEventType())) {
                // Asks for one page of size one of the instance's completed tasks, newest endTime
                // first, so the single result is the last task completed; an empty page gives
                // null.
                FlowTaskInfoPageDto flowTaskInfoPageDto = new FlowTaskInfoPageDto();
                flowTaskInfoPageDto.setCurrent(0);
                flowTaskInfoPageDto.setPageSize(1);
                flowTaskInfoPageDto.setStatus(List.of(FlowTaskStatus.COMPLETED));
                flowTaskInfoPageDto.setFlowInstanceId(event.getFlowInstanceId());
                flowTaskInfoPageDto.setOrderField("endTime");
                flowTaskInfoPageDto.setOrderDirection("DESC");
                FlowTaskInfoVo flowTaskInfoVo = flowTaskApi.pageFlowTaskInfo(flowTaskInfoPageDto).getDatas().stream().findFirst().orElse(null);
                if (flowTaskInfoVo != null) {
                    taskDTO.setRemark(flowTaskInfoVo.getOpinion());
                    taskDTO.setStatus(flowTaskInfoVo.getStatus());
                    taskDTO.setNodeKey(flowTaskInfoVo.getNodeKey());
                    taskDTO.setFlowTaskId(flowTaskInfoVo.getId());
                    taskDTO.setAssigneeUserId(flowTaskInfoVo.getAssigneeUserId());
                    //当责办和代责办一致时，不显示代责办的名字
                    taskDTO.setAssigneeUserName(flowTaskInfoVo.getOwnerUserId().equals(flowTaskInfoVo.getAssigneeUserId()) ? flowTaskInfoVo.getAssigneeUserName() : flowTaskInfoVo.getOwnerUserName() + "(" + flowTaskInfoVo.getAssigneeUserName() + ")");
                    // Approval time is the callback time here, while flowTaskEvent uses the task's
                    // end time.
                    taskDTO.setApprovalTime(LocalDateTime.now());
                    // Notifies the instance starter; sendEmail drops this under
                    // ONLY_BUSINESS_LOGIC.
                    sendEmail(callBackTypeEnum,event.getEventType().name(),taskDTO,List.of(new BaseIdNameVO(flowTaskInfoVo.getStartUserId(),flowTaskInfoVo.getStartUserName())));
                }
                log.info("/flowInstanceEvent 构建taskDTO:{}", taskDTO);
                // The approved update runs even when no completed task was found, and then the DTO
                // carries only type, key, instance id and custom params.
                if (!CallBackTypeEnum.ONLY_EMAIL.equals(callBackTypeEnum)) {
                    workflowContextStrategy.workflowStrategy(businessType).updateStatusWhenApproved(event.getBusinessKey(), taskDTO);
                }
            }
            return true;
        } catch (Exception e) {
            log.error("FlowInstanceEvent回调逻辑异常：BusinessKey={}", event.getBusinessKey(), e);
        } finally {
            // Runs after success and after failure, so the switched data source does not outlive
            // this callback.
            DataSourceUtil.clearDataSource();
        }
        // Reached only after an exception was caught.
        return false;
    }

    /**
     * 节点事件处理逻辑
     *
     * @param businessType
     * @param event
     * @return
     */
    public Boolean flowNodeEvent(String businessType, FlowNodeEvent event) {
        return flowNodeEvent(businessType, event, CallBackTypeEnum.ALL);
    }

    /**
     * 节点事件处理逻辑
     *
     * @param businessType
     * @param event
     * @param callBackTypeEnum
     * @return
     */
    public Boolean flowNodeEvent(String businessType, FlowNodeEvent event, CallBackTypeEnum callBackTypeEnum) {
        try {
            tenantsAndBusinessZoneHandler();
            TaskDTO taskDTO = new TaskDTO(businessType, event.getBusinessKey());
            taskDTO.setFlowInstanceId(event.getFlowInstanceId());
            taskDTO.setNodeKey(event.getNodeKey());
            taskDTO.setNodeName(event.getNodeName());
            // The event's node name is kept; a blank one is looked up among the instance's nodes
            // and becomes an empty string if the key is not found.
            if (StrUtil.isBlank(taskDTO.getNodeName())) {
                taskDTO.setNodeName(getNodeName(event.getNodeKey(), event.getFlowInstanceId()));
            }
            if (StrUtil.isNotBlank(event.getVariablesJson())) {
                Map map = JSONUtil.parseObj(event.getVariablesJson()).toBean(Map.class);
                taskDTO.setCustomParams(map);
            }
            // Only NODE_START and NODE_COMPLETE are handled; other node event types skip the
            // switch and still return true.
            switch (event.getEventType()) {
                case NODE_START:
                    // The node's running tasks give the approvers, one entry per assignee.
                    List<BaseIdNameVO> approvalUserList = getRunningTaskUsers(taskDTO.getFlowInstanceId(), taskDTO.getNodeKey());
                    taskDTO.setApprovalUser(approvalUserList);
                    // An empty approver list means no one has to act on the node. It is then
                    // recorded as skipped and completed rather than pending, with no approver
                    // update, status update or email.
                    if (CollUtil.isNotEmpty(approvalUserList)) {
                        taskDTO.setStatus(FlowTaskStatus.RUNNING);
                        if (!CallBackTypeEnum.ONLY_EMAIL.equals(callBackTypeEnum)) {
                            //更新审批人
                            businessInfoService.updateApprovalUser(taskDTO, "Pending");
                            workflowContextStrategy.workflowStrategy(businessType).updateStatusWhenPending(event.getBusinessKey(), taskDTO);
                        }
                        // Sits outside the ONLY_EMAIL check, so approvers are mailed under every
                        // callback type except ONLY_BUSINESS_LOGIC, which sendEmail filters.
                        sendEmail(callBackTypeEnum,event.getEventType().name(),taskDTO,approvalUserList);
                    } else {
                        taskDTO.setRemark(BusinessOperationEnum.SKIP.getMessage());
                        taskDTO.setStatus(FlowTaskStatus.COMPLETED);
                        taskDTO.setApprovalTime(LocalDateTime.now());
                    }
                    log.info("/flowNodeEvent NODE_START构建taskDTO:{}", taskDTO);
                    // The node log is written for both outcomes and every callback type; this path
                    // passes true, while flowTaskEvent passes false.
                    businessOperationLogService.nodeLogHandler(taskDTO,true);
                    break;
                case NODE_COMPLETE:
                    // 动态获取下一个节点key
                    String nextNodeKey = getNextNodeKey(event);
                    // process gets null when the node has no successor or cannot be matched; this
                    // call is not gated by callBackTypeEnum.
                    workflowContextStrategy.workflowStrategy(businessType).process(event.getBusinessKey(), nextNodeKey);
                    break;
            }
            return true;
        } catch (Exception e) {
            log.error("FlowNodeEvent回调逻辑异常：BusinessKey={}", event.getBusinessKey(), e);
        } finally {
            DataSourceUtil.clearDataSource();
        }
        return false;
    }

    /**
     * 任务事件处理逻辑
     *
     * @param businessType
     * @param event
     * @return
     */
    public Boolean flowTaskEvent(String businessType, FlowTaskEvent event) {
        return flowTaskEvent(businessType, event, CallBackTypeEnum.ALL);
    }

    /**
     * 任务事件处理逻辑
     *
     * @param businessType
     * @param event
     * @param callBackTypeEnum
     * @return
     */
    public Boolean flowTaskEvent(String businessType, FlowTaskEvent event, CallBackTypeEnum callBackTypeEnum) {
        try {
            tenantsAndBusinessZoneHandler();
            TaskDTO taskDTO = new TaskDTO(businessType, event.getBusinessKey());
            Long flowInstanceId = event.getFlowInstanceId();
            taskDTO.setFlowInstanceId(flowInstanceId);
            taskDTO.setNodeKey(event.getNodeKey());
            // Unlike flowNodeEvent, the node name is always looked up here, even if the event
            // carries one.
            taskDTO.setNodeName(getNodeName(event.getNodeKey(), flowInstanceId));
            taskDTO.setFlowTaskId(event.getFlowTaskId());
            // These task details supply assignee, end time, opinion, auto-complete flag and
            // starter for every branch below.
            FlowTaskInfoVo flowTaskInfo = flowTaskApi.getFlowTaskInfo(event.getFlowTaskId());
            //当责办和代责办一致时，不显示代责办的名字
            taskDTO.setAssigneeUserId(flowTaskInfo.getAssigneeUserId());
            // An owner who differs from the assignee shows as ownerName(assigneeName); for
            // example, owner X and assignee Y give X(Y), and equal ids show just the assignee
            // name.
            taskDTO.setAssigneeUserName(flowTaskInfo.getOwnerUserId().equals(flowTaskInfo.getAssigneeUserId()) ? flowTaskInfo.getAssigneeUserName() : flowTaskInfo.getOwnerUserName() + "(" + flowTaskInfo.getAssigneeUserName() + ")");
            taskDTO.setApprovalTime(DateUtil.toLocalDateTime(flowTaskInfo.getEndTime()));
            if (FlowTaskEventType.TASK_COMPLETE.equals(event.getEventType())) {
                // Any flag above AUTO_COMPLETE_FLAG_NO marks a task the system completed, so its
                // remark is the AUTO_COMPLETE message and not the opinion.
                if (flowTaskInfo.getAutoCompleteFlag() > FlowConstant.AUTO_COMPLETE_FLAG_NO) {
                    taskDTO.setRemark(BusinessOperationEnum.AUTO_COMPLETE.getMessage());
                } else {
                    // A blank opinion is stored as an empty string.
                    taskDTO.setRemark(StringUtils.isNotBlank(flowTaskInfo.getOpinion()) ? flowTaskInfo.getOpinion() : "");
                }
                taskDTO.setStatus(FlowTaskStatus.COMPLETED);
                log.info("/flowTaskEvent 构建taskDTO:{}", taskDTO);
                // Completion only logs the task; the approved status comes from flowInstanceEvent
                // on FLOW_COMPLETE.
                businessOperationLogService.taskLogHandler(taskDTO);
            } else if (FlowTaskEventType.TASK_REJECT.equals(event.getEventType())) {
                taskDTO.setRemark(StringUtils.isNotBlank(flowTaskInfo.getOpinion()) ? flowTaskInfo.getOpinion() : "");
                taskDTO.setStatus(FlowTaskStatus.REJECTED);
                log.info("/flowTaskEvent 构建taskDTO:{}", taskDTO);
                if (!CallBackTypeEnum.ONLY_EMAIL.equals(callBackTypeEnum)) {
                    // The rejected update is skipped under ONLY_EMAIL, but the task log and the
                    // email below still run.
                    workflowContextStrategy.workflowStrategy(businessType).updateStatusWhenRejected(event.getBusinessKey(), taskDTO);
                }
                businessOperationLogService.taskLogHandler(taskDTO);
                // The instance starter is notified of the rejection under the TASK_REJECT event
                // name.
                sendEmail(callBackTypeEnum,event.getEventType().name(),taskDTO,List.of(new BaseIdNameVO(flowTaskInfo.getStartUserId(),flowTaskInfo.getStartUserName())));
            } else if (FlowTaskEventType.TASK_CHANGE_ASSIGNEE.equals(event.getEventType()) ||
                    FlowTaskEventType.TASK_DELEGATE.equals(event.getEventType())) {
                //改派、委派会影响待办人
                sendEmail(callBackTypeEnum,FlowNodeEventType.NODE_START.name(),taskDTO,List.of(new BaseIdNameVO(taskDTO.getAssigneeUserId(),taskDTO.getAssigneeUserName())));
            }
            // 所有任务相关操作都更新待办人
            List<BaseIdNameVO> approvalUserList = getRunningTaskUsers(taskDTO.getFlowInstanceId(), taskDTO.getNodeKey());
            // Recomputed after every task event type, including those no branch above matched, so
            // the node log gets the tasks still running after this change.
            taskDTO.setApprovalUser(approvalUserList);
            // 所有任务相关操作都更新备注
            businessOperationLogService.nodeLogHandler(taskDTO,false);
            return Boolean.TRUE;
        } catch (Exception e) {
            log.error("FlowTaskEvent回调逻辑异常：BusinessKey={}", event.getBusinessKey(), e);
        } finally {
            DataSourceUtil.clearDataSource();
        }
        return Boolean.FALSE;
    }

    /**
     * 获取待办人
     *
     * @param flowInstanceId
     * @param nodeKey
     * @return
     */
    public List<BaseIdNameVO> getRunningTaskUsers(Long flowInstanceId, String nodeKey) {
        // Both instance and node filters are set, so running tasks of other nodes are left out.
        FlowTaskInfoListDto flowTaskInfoListDto = new FlowTaskInfoListDto();
        flowTaskInfoListDto.setFlowInstanceId(flowInstanceId);
        flowTaskInfoListDto.setNodeKey(nodeKey);
        flowTaskInfoListDto.setStatus(List.of(FlowTaskStatus.RUNNING));
        List<FlowTaskInfoVo> flowTaskInfoVos = flowTaskApi.listFlowTaskInfo(flowTaskInfoListDto);
        // Keyed by assignee id and keeping the first entry, so two running tasks for one assignee
        // give one approver. The result follows the map's order, not the task list's order.
        Map<Long, BaseIdNameVO> map = flowTaskInfoVos.stream()
                .collect(Collectors.toMap(
                        FlowTaskBaseVo::getAssigneeUserId,
                        v -> new BaseIdNameVO(
                                v.getAssigneeUserId(),
                                v.getOwnerUserId().equals(v.getAssigneeUserId()) ? v.getAssigneeUserName() : v.getOwnerUserName() + "(" + v.getAssigneeUserName() + ")"
                        ),
                        (v1, v2) -> v1  // 保留第一个元素
                ));
        return new ArrayList<>(map.values());
    }

    /**
     * 流程实例挂起 / 激活
     *
     * @param businessType
     * @param operateType
     * @param event
     */
    public void flowEventSuspend(String businessType, String operateType, FlowNodeEvent event) {
        try {
            tenantsAndBusinessZoneHandler();
            TaskDTO taskDTO = new TaskDTO(businessType, event.getBusinessKey());
            taskDTO.setRemark(event.getOpinion());
            // operateType is matched case-sensitively against SUSPEND and ACTIVE; any other value
            // only switches and clears the data source.
            if ("SUSPEND".equals(operateType)) {
                // Suspending sets the business approval status to the SUSPEND code; activating
                // sets it back to the PENDING code.
                businessInfoService.updateApprovalStatus(taskDTO, BusinessOperationEnum.SUSPEND.getCode());
                // Mail goes to the starter from the flow instance only when the strategy returns
                // email variables; this path ignores CallBackTypeEnum.
                Object obj = workflowContextStrategy.workflowStrategy(businessType).getEmailVariableByBusinessId(taskDTO);
                if (obj != null) {
                    FlowInstanceInfoVo flowInstanceInfo = flowInstanceApi.getFlowInstanceInfo(event.getFlowInstanceId());
                    EmailUtils.buildEmailAndSend("SUSPEND", businessType, List.of(new BaseIdNameVO(flowInstanceInfo.getStartUserId(),flowInstanceInfo.getStartUserName())), obj, ReminderRuleEnum.PROMPTLY);
                }
            } else if ("ACTIVE".equals(operateType)) {
                businessInfoService.updateApprovalStatus(taskDTO, BusinessOperationEnum.PENDING.getCode());
            }
        } catch (Exception e) {
            // Errors are logged and swallowed; the caller gets no result either way.
            log.error("挂起异常：BusinessKey={}", event.getBusinessKey(), e);
        } finally {
            DataSourceUtil.clearDataSource();
        }

    }

    /**
     * 根据nodeKey查询nodeName
     *
     * @param nodeKey
     * @param flowInstanceId
     * @return
     */
    private String getNodeName(String nodeKey, Long flowInstanceId) {
        // 调用平台API查询流程实例的节点列表
        List<FlowNodeVo> flowNodeVos = flowNodeApi.listNodeInFlowInstance(flowInstanceId);

        // 在节点列表中查找与事件nodeKey匹配的节点
        return flowNodeVos.stream()
                .filter(item -> nodeKey.equals(item.getNodeKey()))
                .findFirst()
                .map(FlowNodeVo::getNodeName)
                .orElse(""); // 未找到则返回空字符串
    }

    /**
     * 查询下个节点：节点按开始时间、再按id排序，返回当前完成节点之后的节点key；
     * 找不到时返回null
     */
    private String getNextNodeKey(FlowNodeEvent event) {
        // A missing event or a blank node key gives null without querying the engine.
        if (event == null || StringUtils.isBlank(event.getNodeKey())) {
            return null;
        }

        List<FlowNodeVo> flowNodeVos = flowNodeApi.listNodeInFlowInstance(event.getFlowInstanceId());
        if (CollUtil.isEmpty(flowNodeVos)) {
            return null;
        }

        // Nodes without a key are dropped, then ordered by start time and then id, with nulls
        // last. For example, A at 09:00, B at 09:05 and C with no start time sort as A, B, C, so
        // completing A returns B and completing C returns null.
        List<FlowNodeVo> sortedNodes = flowNodeVos.stream()
                .filter(item -> item != null && StringUtils.isNotBlank(item.getNodeKey()))
                .sorted(Comparator
                        .comparing(FlowNodeVo::getStartTime, Comparator.nullsLast(Date::compareTo))
                        .thenComparing(FlowNodeVo::getId, Comparator.nullsLast(Long::compareTo)))
                .collect(Collectors.toList());

        if (CollUtil.isEmpty(sortedNodes)) {
            return null;
        }

        // The first node in sorted order with the event's key is taken, so a key that appears more
        // than once resolves to its earliest start.
        Optional<FlowNodeVo> currentNode = getCurrentCompleteNode(event, sortedNodes);
        if (currentNode.isEmpty()) {
            return null;
        }

        // The answer is the element right after the current one; a node in last place has no
        // successor and gives null.
        int currentIndex = sortedNodes.indexOf(currentNode.get());
        if (currentIndex < 0 || currentIndex + 1 >= sortedNodes.size()) {
            return null;
        }
        return sortedNodes.get(currentIndex + 1).getNodeKey();
    }

    /**
     * 取排序后第一个与事件nodeKey相同的节点作为当前完成节点。
     */
    private Optional<FlowNodeVo> getCurrentCompleteNode(FlowNodeEvent event, List<FlowNodeVo> sortedNodes) {
        return sortedNodes.stream()
                .filter(item -> event.getNodeKey().equals(item.getNodeKey()))
                .findFirst();
    }

    /**
     * 计算节点与事件之间的时间距离；节点存在 endTime 时优先使用 endTime。
     */
    private long getNodeEventDistance(FlowNodeVo flowNodeVo, Date eventTime) {
        Date nodeTime = flowNodeVo.getEndTime() == null ? flowNodeVo.getStartTime() : flowNodeVo.getEndTime();
        return getTimeDistance(nodeTime, eventTime);
    }

    /**
     * 计算两个时间点的绝对差，缺失时返回最大值。
     */
    private long getTimeDistance(Date sourceTime, Date targetTime) {
        if (sourceTime == null || targetTime == null) {
            return Long.MAX_VALUE;
        }
        return Math.abs(sourceTime.getTime() - targetTime.getTime());
    }

    /**
     * 发送邮件
     * @param callBackTypeEnum
     * @param eventTypeName
     * @param taskDTO
     * @param sendTo
     */
    public void sendEmail(CallBackTypeEnum callBackTypeEnum,String eventTypeName,TaskDTO taskDTO,List<BaseIdNameVO> sendTo) {
        // Skipped only for ONLY_BUSINESS_LOGIC; any other callback type sends.
        if(!CallBackTypeEnum.ONLY_BUSINESS_LOGIC.equals(callBackTypeEnum)){
            // A null result from the business strategy suppresses the mail. The default
            // WorkflowService returns a new Object, so mail goes out unless an implementation
            // returns null.
            Object obj2 = workflowContextStrategy.workflowStrategy(taskDTO.getBusinessType()).getEmailVariableByBusinessId(taskDTO);
            if (obj2 != null) {
                // Event name and business type go to EmailUtils with the PROMPTLY reminder rule.
                EmailUtils.buildEmailAndSend(eventTypeName, taskDTO.getBusinessType(),sendTo, obj2, ReminderRuleEnum.PROMPTLY);
            }
        }
    }
}
