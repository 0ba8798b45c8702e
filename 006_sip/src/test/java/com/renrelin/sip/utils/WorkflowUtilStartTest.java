/*
 * Tests that WorkflowUtil.start builds a flow-instance start request and sends it. The Spring
 * context holds only WorkflowUtil and WorkflowContextStrategy, and every collaborator is a Mockito
 * bean. The mocked WorkflowService named "activity" supplies the ext fields for business id 42.
 * The mocked Redis value operations decide whether a start may go ahead: setUp lets every
 * setIfAbsent succeed, and one test makes it fail for a single key to act as if a flow were
 * already running. Each test either captures the FlowInstanceStartDto passed to FlowInstanceApi
 * and checks its fields, or checks that no start call happened.
 */
package com.renrelin.sip.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.renrelin.mp.flow.api.category.FlowCategoryApi;
import com.renrelin.mp.flow.api.instance.FlowInstanceApi;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceStartDto;
import com.renrelin.mp.flow.api.task.FlowTaskApi;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.entity.BusinessOperationLog;
import com.renrelin.sip.enums.BusinessOperationEnum;
import com.renrelin.sip.model.BusinessException;
import com.renrelin.sip.service.BusinessInfoService;
import com.renrelin.sip.service.BusinessOperationLogService;
import com.renrelin.sip.service.WorkflowService;
import com.renrelin.sip.strategy.WorkflowContextStrategy;

import jakarta.annotation.Resource;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.test.context.bean.override.mockito.MockitoBean;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * WorkflowUtil.start builds the start request: flow project = business type, business key,
 * variables, the ext fields of the business type's WorkflowService, plus the last-reject markers.
 */
@SpringJUnitConfig(classes = {WorkflowUtil.class, WorkflowContextStrategy.class})
class WorkflowUtilStartTest {

    @Resource
    private WorkflowUtil workflowUtil;

    // Named "activity" so that it is the WorkflowService chosen for the business type "activity"
    // used by taskDTO(); the ext field it returns is asserted in the start request.
    @MockitoBean(name = "activity")
    private WorkflowService activity;

    @MockitoBean
    private FlowInstanceApi flowInstanceApi;
    @MockitoBean
    private FlowTaskApi flowTaskApi;
    @MockitoBean
    private FlowCategoryApi flowCategoryApi;
    // Replaces the bean named redisTemplate; its opsForValue is wired to the valueOperations mock
    // in setUp.
    @MockitoBean(name = "redisTemplate")
    private RedisTemplate<String, String> redisTemplate;
    @MockitoBean
    private BusinessInfoService businessInfoService;
    @MockitoBean
    private BusinessOperationLogService businessOperationLogService;

    // A plain Mockito mock rather than a bean, because WorkflowUtil reaches it only through
    // redisTemplate.opsForValue(); the unchecked warning comes from mocking the raw
    // ValueOperations class.
    @SuppressWarnings("unchecked")
    private final ValueOperations<String, String> valueOperations = mock(ValueOperations.class);

    @BeforeEach
    void setUp() {
        when(redisTemplate.opsForValue()).thenReturn(valueOperations);
        // By default every setIfAbsent succeeds, so start is not refused;
        // secondStartWhileRunningIsRefused overrides this with a narrower stub for one key, which
        // wins for matching arguments.
        when(valueOperations.setIfAbsent(any(), any(), anyLong(), any())).thenReturn(true);
        FlowInstanceExtDto ext = new FlowInstanceExtDto();
        ext.setExtStringField2("ACT-001");
        // The ext DTO for business id 42 carries extStringField2 "ACT-001", so seeing that value
        // in the captured request proves start copied the service's ext fields.
        when(activity.convertFlowInstanceExtDto(42L)).thenReturn(ext);
    }

    private TaskDTO taskDTO() {
        // Business type "activity" and id 42 must match the bean name above and the
        // convertFlowInstanceExtDto(42L) stub.
        TaskDTO taskDTO = new TaskDTO("activity", 42L);
        taskDTO.setCustomParams(Map.of("amount", 10));
        return taskDTO;
    }

    @Test
    void startSendsBusinessKeyAndExtFieldsWithLastReject() {
        BusinessOperationLog applyLog = new BusinessOperationLog();
        // getLastRejectLog is stubbed only for this same applyLog instance, so rejectLog comes
        // back only if start passes the APPLY log it received straight into the reject lookup.
        when(businessOperationLogService.otherBusinessLogHandler(any(), eq(BusinessOperationEnum.APPLY), any())).thenReturn(applyLog);
        BusinessOperationLog rejectLog = new BusinessOperationLog();
        rejectLog.setApprovalUserName("Li");
        rejectLog.setRemark("missing file");
        when(businessOperationLogService.getLastRejectLog(applyLog)).thenReturn(rejectLog);

        workflowUtil.start(taskDTO());

        ArgumentCaptor<FlowInstanceStartDto> captor = ArgumentCaptor.forClass(FlowInstanceStartDto.class);
        verify(flowInstanceApi).startFlowInstance(captor.capture());
        FlowInstanceStartDto dto = captor.getValue();
        assertEquals("activity", dto.getFlowProjectCodeName());
        assertEquals(42L, dto.getBusinessKey());
        assertEquals(Map.of("amount", 10), dto.getAppendVariables());
        assertEquals("ACT-001", dto.getExtFields().getExtStringField2());
        // With a reject log present, extLongField5 becomes 1 and extStringField10 joins approver
        // name and remark with a comma: "Li" + "," + "missing file" gives "Li,missing file".
        assertEquals(1L, dto.getExtFields().getExtLongField5());
        assertEquals("Li,missing file", dto.getExtFields().getExtStringField10());
    }

    @Test
    void startWithoutRejectLeavesRejectMarkersUnset() {
        // No log stubs here, so the log service mocks return null, and the reject marker must stay
        // null while the service's ext fields are still copied.
        workflowUtil.start(taskDTO());

        ArgumentCaptor<FlowInstanceStartDto> captor = ArgumentCaptor.forClass(FlowInstanceStartDto.class);
        verify(flowInstanceApi).startFlowInstance(captor.capture());
        assertEquals(null, captor.getValue().getExtFields().getExtLongField5());
        assertEquals("ACT-001", captor.getValue().getExtFields().getExtStringField2());
    }

    @Test
    void secondStartWhileRunningIsRefused() {
        // The key shows the lock pattern workflow:<businessType>:<businessId>; returning false
        // means a run is already held, so start must throw BusinessException and never call
        // startFlowInstance.
        when(valueOperations.setIfAbsent(eq("workflow:activity:42"), any(), anyLong(), any())).thenReturn(false);

        assertThrows(BusinessException.class, () -> workflowUtil.start(taskDTO()));
        verify(flowInstanceApi, never()).startFlowInstance(any());
    }
}
