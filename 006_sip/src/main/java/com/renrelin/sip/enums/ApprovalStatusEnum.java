/*
 * Maps user-facing approval filter codes to the flow-engine task statuses each filter covers, and
 * converts both ways: from a filter code to a filter, and from a task status back to its
 * single-status filter. ALL groups the four statuses that the other constants each hold alone.
 */
package com.renrelin.sip.enums;

import com.renrelin.mp.flow.api.task.enums.FlowTaskStatus;

import java.util.Arrays;
import java.util.List;

/**
 * @Title:  ApprovalStatusEnum.java
 * @Package com.renrelin.sip.enums
 * @Description: 内部审批状态
 *
 */
public enum ApprovalStatusEnum {


    /**
     * ALL is declared first and contains every status, so getStatusByFcStatus has to skip it or
     * ALL would match every lookup.
     */
    ALL("all", "全部", List.of(FlowTaskStatus.RUNNING, FlowTaskStatus.COMPLETED,
        FlowTaskStatus.REJECTED, FlowTaskStatus.SUSPENDED)),
    TODO("todo", "待我审批", List.of(FlowTaskStatus.RUNNING)),
    COMPLETED("completed", "我已审批", List.of(FlowTaskStatus.COMPLETED)),
    REJECTED("rejected", "我已拒绝", List.of(FlowTaskStatus.REJECTED)),
    SUSPENDED("suspended", "我已挂起", List.of(FlowTaskStatus.SUSPENDED)),

    ;

    ApprovalStatusEnum(String code, String message, List<FlowTaskStatus> status) {
        this.code = code;
        this.message = message;
        this.status = status;
    }

    private final String code;
    private final String message;
    private final List<FlowTaskStatus> status;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<FlowTaskStatus> getStatus() {
        return status;
    }

    /**
     * An unknown or null code falls back to ALL instead of null, so callers always get a filter
     * they can use.
     */
    public static ApprovalStatusEnum getStatusByCode(String code) {
        return Arrays.stream(ApprovalStatusEnum.values())
            .filter(item -> item.getCode().equals(code))
            .findFirst().orElse(ApprovalStatusEnum.ALL);
    }

    public static ApprovalStatusEnum getStatusByFcStatus(FlowTaskStatus flowTaskStatus) {
        return Arrays.stream(ApprovalStatusEnum.values())
                .filter(item -> !item.equals(ApprovalStatusEnum.ALL))
            .filter(item -> item.getStatus().contains(flowTaskStatus))
            .findFirst().orElse(null);
    }

}
