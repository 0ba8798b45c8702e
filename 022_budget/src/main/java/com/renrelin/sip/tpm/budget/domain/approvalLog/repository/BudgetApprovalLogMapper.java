package com.renrelin.sip.tpm.budget.domain.approvalLog.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.budget.domain.approvalLog.entity.BudgetApprovalLog;

/**
 * <p>
 * 费用预算审批流程记录 Mapper 接口
 * </p>
 *
 */
public interface BudgetApprovalLogMapper extends MyBaseMapper<BudgetApprovalLog> {

}
