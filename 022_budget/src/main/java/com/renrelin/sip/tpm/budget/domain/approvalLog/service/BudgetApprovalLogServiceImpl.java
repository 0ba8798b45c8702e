/*
 * Saves one budget approval log record built from a DTO through the mapper inherited from the base
 * service, then returns the saved values as a view object.
 */
package com.renrelin.sip.tpm.budget.domain.approvalLog.service;

import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.tpm.budget.domain.approvalLog.entity.BudgetApprovalLog;
import com.renrelin.sip.tpm.budget.domain.approvalLog.repository.BudgetApprovalLogMapper;
import com.renrelin.sip.tpm.budget.dto.BudgetApprovalLogDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetApprovalLogVO;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * <pre>类说明: 预算流程审批记录表Service实现</pre>
 */
@Service
@Slf4j
public class BudgetApprovalLogServiceImpl  extends MyBaseService<BudgetApprovalLogMapper, BudgetApprovalLog> implements BudgetApprovalLogService {
    @Override
    public BudgetApprovalLogVO add(BudgetApprovalLogDTO dto) {
        BudgetApprovalLog entity = new BudgetApprovalLog();
        // Only properties whose names and types match are copied; the rest keep the entity's
        // defaults.
        BeanUtils.copyProperties(dto, entity);
        baseMapper.insert(entity);
        BudgetApprovalLogVO vo = new BudgetApprovalLogVO();
        // Copying happens after the insert so the view object reflects values filled during it.
        BeanUtils.copyProperties(entity, vo);
        vo.setId(entity.getId());
        return vo;
    }
}
