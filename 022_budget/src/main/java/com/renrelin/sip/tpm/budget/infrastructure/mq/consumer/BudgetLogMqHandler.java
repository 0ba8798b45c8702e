package com.renrelin.sip.tpm.budget.infrastructure.mq.consumer;

import com.renrelin.mp.bc.event.anotation.FrameworkEventListener;
import com.renrelin.sip.tpm.budget.domain.approvalLog.service.BudgetApprovalLogService;
import com.renrelin.sip.tpm.budget.dto.BudgetApprovalLogDTO;
import com.renrelin.sip.tpm.budget.infrastructure.mq.event.BaseEvent;
import com.renrelin.sip.tpm.budget.infrastructure.mq.event.BudgetLogEvent;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 
 * @Description:  预算日志
 */
@Component
@FrameworkEventListener(value = BudgetLogEvent.class,route = "routekey_budget_log_msg",queue = "queue_budget_log_msg")
public class BudgetLogMqHandler extends BaseMqHandler {

	/**
	 * Resolved by name first, then by type, through Jakarta annotations.
	 */
	@Resource
	private BudgetApprovalLogService budgetApprovalLogService;

	/**
	 * @Description: mq消息处理
	 * @param: [data, 事件数据]
	 */
	@Override
	public void dataHandle(BaseEvent<Object> data) {
		// A payload that cannot be converted throws here; the base handler logs it, rethrows it
		// and the transaction rolls back.
		BudgetApprovalLogDTO budgetApprovalLogDTO = super.parseData(data,BudgetApprovalLogDTO.class);
		// Runs inside the base handler's transaction; a failure thrown here is logged and
		// rethrown by the base handler, so the transaction rolls back.
		budgetApprovalLogService.add(budgetApprovalLogDTO);
	}
}
