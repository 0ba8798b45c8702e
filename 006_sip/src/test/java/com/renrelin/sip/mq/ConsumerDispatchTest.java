/*
 * Spring test that loads the real Consumer, EventCallBackService and WorkflowContextStrategy. It
 * mocks the flow APIs, the business and log services, and two WorkflowService beans named
 * "activity" and "payment". Each test hands a framework event and a message straight to a Consumer
 * method. It then checks that only the WorkflowService whose bean name matches the last
 * routing-key segment is called, with a TaskDTO built from the stubbed task. Some tests also
 * verify the ack or the operation log.
 */
package com.renrelin.sip.mq;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.rabbitmq.client.Channel;
import com.renrelin.mp.bc.common.api.Page;
import com.renrelin.mp.flow.api.common.event.FlowInstanceEvent;
import com.renrelin.mp.flow.api.common.event.FlowInstanceEventType;
import com.renrelin.mp.flow.api.common.event.FlowInstanceFrameworkEvent;
import com.renrelin.mp.flow.api.common.event.FlowNodeEvent;
import com.renrelin.mp.flow.api.common.event.FlowNodeEventType;
import com.renrelin.mp.flow.api.common.event.FlowNodeFrameworkEvent;
import com.renrelin.mp.flow.api.common.event.FlowTaskEvent;
import com.renrelin.mp.flow.api.common.event.FlowTaskEventType;
import com.renrelin.mp.flow.api.common.event.FlowTaskFrameworkEvent;
import com.renrelin.mp.flow.api.instance.FlowInstanceApi;
import com.renrelin.mp.flow.api.node.FlowNodeApi;
import com.renrelin.mp.flow.api.node.vo.FlowNodeVo;
import com.renrelin.mp.flow.api.task.FlowTaskApi;
import com.renrelin.mp.flow.api.task.enums.FlowTaskStatus;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;
import com.renrelin.sip.config.TenantsProperties;
import com.renrelin.sip.service.BusinessInfoService;
import com.renrelin.sip.service.BusinessOperationLogService;
import com.renrelin.sip.service.EventCallBackService;
import com.renrelin.sip.service.WorkflowService;
import com.renrelin.sip.strategy.WorkflowContextStrategy;

import jakarta.annotation.Resource;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.bean.override.mockito.MockitoBean;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * A workflow event arriving on a queue with routing key "{queue}.{businessType}" reaches the
 * WorkflowService bean named after the business type, with the status change it drives.
 */
@SpringJUnitConfig(classes = {Consumer.class, EventCallBackService.class, WorkflowContextStrategy.class, ConsumerDispatchTest.Config.class})
@TestPropertySource(properties = "workflow.rabbitmq.enabled=true")
class ConsumerDispatchTest {

    // The Consumer's handler methods are called directly, with no broker involved.
    @Resource
    private Consumer consumer;

    // The bean names are the business types that the routing-key suffixes in the tests must match.
    @MockitoBean(name = "activity")
    private WorkflowService activity;
    @MockitoBean(name = "payment")
    private WorkflowService payment;

    @MockitoBean
    private FlowInstanceApi flowInstanceApi;
    @MockitoBean
    private FlowTaskApi flowTaskApi;
    @MockitoBean
    private FlowNodeApi flowNodeApi;
    @MockitoBean
    private BusinessInfoService businessInfoService;
    @MockitoBean
    private BusinessOperationLogService businessOperationLogService;

    // A mock channel lets the tests verify the ack without a real connection.
    private final Channel channel = mock(Channel.class);

    // JUnit creates a new test instance per method, so each test gets a new task that setUp fills
    // again.
    private final FlowTaskInfoVo task = new FlowTaskInfoVo();

    @Configuration
    static class Config {
        @Bean
        TenantsProperties tenantsProperties() {
            return new TenantsProperties();
        }
    }

    @BeforeEach
    void setUp() {
        // The ids line up with the events below: flow task 100, business key 42, flow instance 11,
        // node n1.
        task.setId(100L);
        task.setBusinessKey(42L);
        task.setFlowInstanceId(11L);
        task.setNodeKey("n1");
        // Assignee 7 is the id the node-start test expects as the first approval user.
        task.setAssigneeUserId(7L);
        task.setOwnerUserId(7L);
        task.setAssigneeUserName("Li");
        // The opinion "ok" is expected to reach the TaskDTO as its remark.
        task.setOpinion("ok");
        FlowNodeVo node = new FlowNodeVo();
        node.setNodeKey("n1");
        node.setNodeName("Node 1");
        // Node n1 resolves to the name "Node 1", which the reject test expects as nodeName.
        when(flowNodeApi.listNodeInFlowInstance(11L)).thenReturn(List.of(node));
    }

    // The body is empty because the event object is passed separately. The routing key carries the
    // business type, and delivery tag 5 is the tag the ack check expects.
    private static Message message(String routingKey) {
        MessageProperties properties = new MessageProperties();
        properties.setReceivedRoutingKey(routingKey);
        properties.setDeliveryTag(5L);
        return new Message(new byte[0], properties);
    }

    @Test
    void flowCompleteApprovesTheBusinessOfItsType() throws Exception {
        task.setStatus(FlowTaskStatus.COMPLETED);
        Page<FlowTaskInfoVo> page = new Page<>();
        page.setDatas(List.of(task));
        // Any page query returns this one task, which supplies the flow task id and remark checked
        // below.
        when(flowTaskApi.pageFlowTaskInfo(any())).thenReturn(page);
        FlowInstanceEvent event = new FlowInstanceEvent();
        event.setEventType(FlowInstanceEventType.FLOW_COMPLETE);
        event.setFlowInstanceId(11L);
        event.setBusinessKey(42L);
        FlowInstanceFrameworkEvent dto = new FlowInstanceFrameworkEvent();
        dto.setData(event);

        // The routing key ends in "activity", so the activity bean must receive the call.
        consumer.processA(dto, channel, message("topic.queue.instance.activity"));

        // Id 100 and remark "ok" can only come from the stubbed task, and COMPLETED from its
        // status.
        verify(activity).updateStatusWhenApproved(eq(42L), argThat(t -> "activity".equals(t.getBusinessType())
                && t.getStatus() == FlowTaskStatus.COMPLETED && t.getFlowTaskId() == 100L && "ok".equals(t.getRemark())));
        verify(payment, never()).updateStatusWhenApproved(any(), any());
        // Ack of delivery tag 5 for this message only (multiple is false).
        verify(channel).basicAck(5L, false);
    }

    @Test
    void taskRejectRejectsTheBusinessOfItsType() throws Exception {
        // The task's status is not set in this test, so the REJECTED status checked below must
        // come from the TASK_REJECT event.
        when(flowTaskApi.getFlowTaskInfo(100L)).thenReturn(task);
        FlowTaskEvent event = new FlowTaskEvent();
        event.setEventType(FlowTaskEventType.TASK_REJECT);
        event.setFlowInstanceId(11L);
        event.setFlowTaskId(100L);
        event.setBusinessKey(42L);
        event.setNodeKey("n1");
        FlowTaskFrameworkEvent dto = new FlowTaskFrameworkEvent();
        dto.setData(event);

        // The "payment" suffix routes this event away from the activity bean.
        consumer.processC(dto, channel, message("topic.queue.task.payment"));

        verify(payment).updateStatusWhenRejected(eq(42L), argThat(t -> "payment".equals(t.getBusinessType())
                && t.getStatus() == FlowTaskStatus.REJECTED && "Node 1".equals(t.getNodeName())));
        verify(activity, never()).updateStatusWhenRejected(any(), any());
        // The rejection is also written to the operation log with the REJECTED status.
        verify(businessOperationLogService).taskLogHandler(argThat(t -> t.getStatus() == FlowTaskStatus.REJECTED));
    }

    @Test
    void nodeStartWithApproversMarksTheBusinessPending() throws Exception {
        // Listing tasks for the node returns the task whose assignee 7 becomes the pending
        // approver.
        when(flowTaskApi.listFlowTaskInfo(any())).thenReturn(List.of(task));
        FlowNodeEvent event = new FlowNodeEvent();
        event.setEventType(FlowNodeEventType.NODE_START);
        event.setFlowInstanceId(11L);
        event.setBusinessKey(42L);
        event.setNodeKey("n1");
        FlowNodeFrameworkEvent dto = new FlowNodeFrameworkEvent();
        dto.setData(event);

        consumer.processB(dto, channel, message("topic.queue.node.activity"));

        // The approvers are saved together with the status text "Pending".
        verify(businessInfoService).updateApprovalUser(argThat(t -> t.getApprovalUser().get(0).getId() == 7L), eq("Pending"));
        // RUNNING is not set on the task, so it has to be derived from the NODE_START event.
        verify(activity).updateStatusWhenPending(eq(42L), argThat(t -> t.getStatus() == FlowTaskStatus.RUNNING));
        verify(payment, never()).updateStatusWhenPending(any(), any());
    }
}
