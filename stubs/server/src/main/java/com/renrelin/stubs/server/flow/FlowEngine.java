// Stand-in for the workflow engine (flow) that is not part of this project: instances, nodes and tasks kept in memory.
package com.renrelin.stubs.server.flow;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrelin.mp.flow.api.common.event.FlowInstanceEvent;
import com.renrelin.mp.flow.api.common.event.FlowInstanceEventType;
import com.renrelin.mp.flow.api.common.event.FlowNodeEvent;
import com.renrelin.mp.flow.api.common.event.FlowNodeEventType;
import com.renrelin.mp.flow.api.common.event.FlowTaskEvent;
import com.renrelin.mp.flow.api.common.event.FlowTaskEventType;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceStartDto;
import com.renrelin.mp.flow.api.node.vo.FlowNodeVo;
import com.renrelin.mp.flow.api.task.enums.FlowTaskStatus;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;
import com.renrelin.stubs.server.support.Q;
import com.renrelin.stubs.server.support.Stub;
import com.renrelin.stubs.server.support.StubData.FlowNode;
import com.renrelin.stubs.server.support.StubData.FlowProject;
import com.renrelin.stubs.server.support.StubData.StubUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import lombok.Data;
import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.server.ResponseStatusException;

/**
 * A plain workflow engine: an instance walks the nodes of its flow project (the data file's flowProjects; one node
 * "approve" for a project not listed), each node gets one task. Completing the last node's task completes the
 * instance; rejecting a task ends it; revoking an instance drops its open tasks. Every act publishes the task, node
 * and instance events a program's mq/Consumer turns into its business callbacks.
 */
@Component
@RequiredArgsConstructor
public class FlowEngine {

    public static final String RUNNING = "RUNNING";
    public static final String COMPLETED = "COMPLETED";
    public static final String REJECTED = "REJECTED";
    public static final String CANCELED = "CANCELED";

    private final Stub stub;
    private final FlowEventPublisher events;
    private final ObjectMapper objectMapper;
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() % 1_000_000L * 1000L);
    private final Map<Long, Instance> instances = new ConcurrentHashMap<>();
    private final Map<Long, FlowTaskInfoVo> tasks = new ConcurrentHashMap<>();

    /** One flow instance: the business it approves, its variables and ext fields, and the nodes it has reached. */
    @Data
    public static class Instance {
        private Long id;
        private String flowProjectCode;
        private Long businessKey;
        private Map<String, Object> variables = new LinkedHashMap<>();
        private FlowInstanceExtDto extFields = new FlowInstanceExtDto();
        private Long startUserId;
        private String startUserName;
        /** The business zone the flow was started in (the start request's "req.businessZoneId"/"businessZoneIdList"). */
        private String startBusinessZoneId;
        private String startBusinessZoneIdList;
        private Date startTime;
        private Date endTime;
        private String status;
        private int nodeIndex;
        private List<FlowNode> plan = new ArrayList<>();
        private List<FlowNodeVo> nodes = new ArrayList<>();
    }

    public List<Instance> instances() {
        return new ArrayList<>(instances.values());
    }

    public Instance instance(Long id) {
        Instance instance = id == null ? null : instances.get(id);
        if (instance == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "流程实例不存在: " + id);
        }
        return instance;
    }

    public List<FlowTaskInfoVo> tasks() {
        return new ArrayList<>(tasks.values());
    }

    public FlowTaskInfoVo task(Long id) {
        FlowTaskInfoVo task = id == null ? null : tasks.get(id);
        if (task == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "流程任务不存在: " + id);
        }
        return task;
    }

    public synchronized Long start(FlowInstanceStartDto dto, Long userId, String userName, String businessZoneId, String businessZoneIdList) {
        if (Q.blank(dto.getFlowProjectCodeName()) || dto.getBusinessKey() == null) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "流程项目编码和业务主键不能为空");
        }
        Instance instance = new Instance();
        instance.setId(ids.incrementAndGet());
        instance.setFlowProjectCode(dto.getFlowProjectCodeName());
        instance.setBusinessKey(dto.getBusinessKey());
        if (dto.getAppendVariables() != null) {
            instance.getVariables().putAll(dto.getAppendVariables());
        }
        if (dto.getExtFields() != null) {
            instance.setExtFields(dto.getExtFields());
        }
        StubUser user = stub.user(userId);
        instance.setStartUserId(userId);
        instance.setStartUserName(userName != null ? userName : user == null ? null : user.getName());
        instance.setStartBusinessZoneId(businessZoneId);
        instance.setStartBusinessZoneIdList(businessZoneIdList);
        instance.setStartTime(new Date());
        instance.setStatus(RUNNING);
        instance.setPlan(plan(dto.getFlowProjectCodeName()));
        instances.put(instance.getId(), instance);
        enterNode(instance, 0);
        return instance.getId();
    }

    private List<FlowNode> plan(String flowProjectCode) {
        List<FlowNode> nodes = stub.getData().getFlowProjects().stream().filter(p -> Objects.equals(p.getCode(), flowProjectCode))
                .findFirst().map(FlowProject::getNodes).orElse(List.of());
        if (!nodes.isEmpty()) {
            return nodes;
        }
        FlowNode node = new FlowNode();
        node.setNodeKey("approve");
        node.setNodeName("审批");
        return List.of(node);
    }

    /** Opens the node: lists it in the instance and gives its assignee one running task. */
    private FlowNodeVo openNode(Instance instance, int index) {
        FlowNode node = instance.getPlan().get(index);
        instance.setNodeIndex(index);
        FlowNodeVo nodeVo = new FlowNodeVo();
        nodeVo.setId(ids.incrementAndGet());
        nodeVo.setNodeKey(node.getNodeKey());
        nodeVo.setNodeName(node.getNodeName());
        nodeVo.setStartTime(new Date());
        instance.getNodes().add(nodeVo);

        Long assignee = assignee(instance, node);
        StubUser user = stub.user(assignee);
        String assigneeName = user != null ? user.getName() : Objects.equals(assignee, instance.getStartUserId()) ? instance.getStartUserName() : null;
        FlowTaskInfoVo task = new FlowTaskInfoVo();
        task.setId(ids.incrementAndGet());
        task.setFlowInstanceId(instance.getId());
        task.setFlowProjectCode(instance.getFlowProjectCode());
        task.setBusinessKey(instance.getBusinessKey());
        task.setNodeKey(node.getNodeKey());
        task.setStatus(FlowTaskStatus.RUNNING);
        task.setAssigneeUserId(assignee);
        task.setAssigneeUserName(assigneeName);
        task.setOwnerUserId(assignee);
        task.setOwnerUserName(assigneeName);
        task.setStartUserId(instance.getStartUserId());
        task.setStartUserName(instance.getStartUserName());
        task.setStartTime(new Date());
        task.setExtFields(instance.getExtFields());
        tasks.put(task.getId(), task);
        return nodeVo;
    }

    private void enterNode(Instance instance, int index) {
        FlowNodeVo nodeVo = openNode(instance, index);
        events.nodeEvent(instance, nodeEvent(instance, nodeVo, FlowNodeEventType.NODE_START, null));
    }

    /** The node's own assignee, else the user named by the variable "assigneeUserId", else the starter. */
    private Long assignee(Instance instance, FlowNode node) {
        if (node.getAssigneeUserId() != null) {
            return node.getAssigneeUserId();
        }
        Object v = instance.getVariables().get("assigneeUserId");
        if (v != null && !String.valueOf(v).isBlank()) {
            return Long.valueOf(String.valueOf(v));
        }
        return instance.getStartUserId();
    }

    private FlowTaskInfoVo runningTask(Long flowTaskId) {
        FlowTaskInfoVo task = task(flowTaskId);
        Instance instance = instance(task.getFlowInstanceId());
        if (task.getStatus() != FlowTaskStatus.RUNNING || !RUNNING.equals(instance.getStatus())) {
            throw new IllegalStateException("任务已处理或流程已结束");
        }
        return task;
    }

    /**
     * Approve: TASK_COMPLETE; then NODE_COMPLETE and either the next node (NODE_START) or, after the last node,
     * FLOW_COMPLETE. The next node is listed before NODE_COMPLETE goes out, so the program finds it as the next node.
     */
    public synchronized void complete(Long flowTaskId, String opinion, Map<String, Object> variables) {
        FlowTaskInfoVo task = runningTask(flowTaskId);
        Instance instance = instance(task.getFlowInstanceId());
        if (variables != null) {
            instance.getVariables().putAll(variables);
        }
        task.setStatus(FlowTaskStatus.COMPLETED);
        task.setOpinion(opinion);
        task.setEndTime(new Date());
        events.taskEvent(instance, taskEvent(task, FlowTaskEventType.TASK_COMPLETE));

        FlowNodeVo current = instance.getNodes().get(instance.getNodes().size() - 1);
        current.setEndTime(new Date());
        int next = instance.getNodeIndex() + 1;
        if (next < instance.getPlan().size()) {
            FlowNodeVo started = openNode(instance, next);
            events.nodeEvent(instance, nodeEvent(instance, current, FlowNodeEventType.NODE_COMPLETE, opinion));
            events.nodeEvent(instance, nodeEvent(instance, started, FlowNodeEventType.NODE_START, null));
            return;
        }
        instance.setStatus(COMPLETED);
        instance.setEndTime(new Date());
        events.nodeEvent(instance, nodeEvent(instance, current, FlowNodeEventType.NODE_COMPLETE, opinion));
        FlowInstanceEvent event = new FlowInstanceEvent();
        event.setEventType(FlowInstanceEventType.FLOW_COMPLETE);
        event.setFlowInstanceId(instance.getId());
        event.setBusinessKey(instance.getBusinessKey());
        event.setVariablesJson(json(instance.getVariables()));
        events.instanceEvent(instance, event);
    }

    /** Reject: the task is rejected and the instance ends there (TASK_REJECT). */
    public synchronized void reject(Long flowTaskId, String opinion, Map<String, Object> variables) {
        FlowTaskInfoVo task = runningTask(flowTaskId);
        Instance instance = instance(task.getFlowInstanceId());
        if (variables != null) {
            instance.getVariables().putAll(variables);
        }
        task.setStatus(FlowTaskStatus.REJECTED);
        task.setOpinion(opinion);
        task.setEndTime(new Date());
        instance.getNodes().get(instance.getNodes().size() - 1).setEndTime(new Date());
        instance.setStatus(REJECTED);
        instance.setEndTime(new Date());
        events.taskEvent(instance, taskEvent(task, FlowTaskEventType.TASK_REJECT));
    }

    /** Revoke by the starter: the running instance ends and its open tasks are dropped (the platform sends no event). */
    public synchronized void cancel(Long flowInstanceId, String opinion, Map<String, Object> variables) {
        Instance instance = instance(flowInstanceId);
        if (!RUNNING.equals(instance.getStatus())) {
            throw new ResponseStatusException(HttpStatus.CONFLICT, "流程已结束，不能撤回");
        }
        if (variables != null) {
            instance.getVariables().putAll(variables);
        }
        tasks.values().removeIf(t -> Objects.equals(t.getFlowInstanceId(), flowInstanceId) && t.getStatus() == FlowTaskStatus.RUNNING);
        instance.getNodes().get(instance.getNodes().size() - 1).setEndTime(new Date());
        instance.setStatus(CANCELED);
        instance.setEndTime(new Date());
    }

    /** Admin transfer: the task passes to the new user (TASK_CHANGE_ASSIGNEE). */
    public synchronized void transfer(Long flowTaskId, Long newAssigneeUserId, String opinion) {
        FlowTaskInfoVo task = runningTask(flowTaskId);
        StubUser user = stub.user(newAssigneeUserId);
        task.setAssigneeUserId(newAssigneeUserId);
        task.setAssigneeUserName(user == null ? null : user.getName());
        task.setOwnerUserId(newAssigneeUserId);
        task.setOwnerUserName(user == null ? null : user.getName());
        if (opinion != null) {
            task.setOpinion(opinion);
        }
        events.taskEvent(instance(task.getFlowInstanceId()), taskEvent(task, FlowTaskEventType.TASK_CHANGE_ASSIGNEE));
    }

    private FlowTaskEvent taskEvent(FlowTaskInfoVo task, FlowTaskEventType type) {
        FlowTaskEvent event = new FlowTaskEvent();
        event.setEventType(type);
        event.setFlowInstanceId(task.getFlowInstanceId());
        event.setFlowTaskId(task.getId());
        event.setBusinessKey(task.getBusinessKey());
        event.setNodeKey(task.getNodeKey());
        return event;
    }

    private FlowNodeEvent nodeEvent(Instance instance, FlowNodeVo node, FlowNodeEventType type, String opinion) {
        FlowNodeEvent event = new FlowNodeEvent();
        event.setEventType(type);
        event.setFlowInstanceId(instance.getId());
        event.setBusinessKey(instance.getBusinessKey());
        event.setNodeKey(node.getNodeKey());
        event.setNodeName(node.getNodeName());
        event.setOpinion(opinion);
        event.setVariablesJson(json(instance.getVariables()));
        return event;
    }

    private String json(Map<String, Object> variables) {
        try {
            return objectMapper.writeValueAsString(variables);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}
