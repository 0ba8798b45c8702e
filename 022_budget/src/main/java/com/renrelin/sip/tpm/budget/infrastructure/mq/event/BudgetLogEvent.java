package com.renrelin.sip.tpm.budget.infrastructure.mq.event;

import com.renrelin.mp.bc.event.anotation.TopicName;
import com.renrelin.sip.tpm.budget.dto.BudgetApprovalLogDTO;

/**
 * @Description: 预算日志事件定义
 */
@TopicName(value = "exchange_budget_log_msg")
public class BudgetLogEvent extends BaseEvent<BudgetApprovalLogDTO> {
}
