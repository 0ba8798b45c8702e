package com.renrelin.sip.tpm.budget.domain.approvalLog.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.renrelin.sip.tpm.budget.domain.approvalLog.entity.BudgetApprovalLog;
import com.renrelin.sip.tpm.budget.dto.BudgetApprovalLogDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetApprovalLogVO;

/**
 * <pre>类说明: 预算流程审批记录表Service
 */
public interface BudgetApprovalLogService extends IService<BudgetApprovalLog> {
    /**
     * 添加审批记录
     * @param dto 审批记录
     * @return 新增的审批记录
     */
    BudgetApprovalLogVO add(BudgetApprovalLogDTO dto);
}
