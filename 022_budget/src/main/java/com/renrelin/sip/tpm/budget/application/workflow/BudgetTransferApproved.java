/*
 * Workflow handler registered under the BUDGET_TRANSFER type that ties approval events to budget
 * amounts. On submission, it reserves the outgoing amount and marks the form pending inside a
 * manually managed transaction, then hands over to the base workflow. On approval, it makes the
 * incoming amount effective. On rejection or revocation, it releases the reserved outgoing amount.
 * Each of these steps runs before the base status update in the same transaction.
 */
package com.renrelin.sip.tpm.budget.application.workflow;

import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.tpm.budget.domain.transferTs.service.BudgetTransferTsService;
import com.renrelin.sip.tpm.budget.enums.BudgetStatusEnum;
import com.renrelin.sip.utils.Asserts;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * 预算调拨审批
 */
@Slf4j
@Service("BUDGET_TRANSFER")
public class BudgetTransferApproved extends AbstractApprovedService {

    @Resource
    private BudgetTransferTsService budgetTransferTsService;
    @Resource
    private PlatformTransactionManager transactionManager;

    @Override
    public String getBusinessType() {
        return "BUDGET_TRANSFER";
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateStatusWhenApproved(Long businessId, TaskDTO dto) {
        log.info("BUDGET_TRANSFER====updateStatusWhenApproved");
        // 调入金额生效
        budgetTransferTsService.pass(businessId);
        // The base status update runs after pass, so if pass fails, the rollback leaves the status
        // unchanged.
        super.updateStatusWhenApproved(businessId, dto);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateStatusWhenRejected(Long businessId, TaskDTO dto) {
        log.info("BUDGET_TRANSFER====updateStatusWhenRejected");
        // 释放调出金额
        budgetTransferTsService.availableReleaseGapTs(businessId);
        super.updateStatusWhenRejected(businessId, dto);
    }

    @Override
    public Boolean apply(Long businessId, TaskDTO dto) {
        // The programmatic transaction commits the reservation and the pending status before
        // super.apply runs, so a later failure inside super.apply is not rolled back by this
        // transaction.
        TransactionStatus status = transactionManager.getTransaction(new DefaultTransactionDefinition());
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("isSkip", true);
            dto.setCustomParams(params);
            // 占用调出金额
            budgetTransferTsService.availableGapTs(businessId);
            dto.setNodeName("发起申请");
            dto.setAssigneeUserName(getTokenUser().getUserName());
            // The status check runs after the amount is reserved. A form that is not open, revoked
            // or rejected fails here, and the rollback undoes the reservation as well.
            checkStatus(businessId, List.of(BudgetStatusEnum.OPEN.getCode(), BudgetStatusEnum.REVOKE.getCode(), BudgetStatusEnum.REJECTED.getCode()));
            budgetAllBusinessService.updateStatusAndApprovalInfo(businessId, BudgetStatusEnum.PENDING.getCode(),
                    LocalDateTime.now(), "", null, dto.getNodeName(), null, dto.getRemark());
            transactionManager.commit(status);
        } catch (Exception e) {
            // On any failure the reservation and status change are rolled back and the message is
            // raised again through Asserts.fail.
            transactionManager.rollback(status);
            Asserts.fail(e.getMessage());
        }
        return super.apply(businessId, dto);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean revoke(Long businessId, TaskDTO dto) {
        // 释放调出金额
        budgetTransferTsService.availableReleaseGapTs(businessId);
        // The release runs before the base revoke in one transaction, so a failing revoke also
        // restores the reservation.
        return super.revoke(businessId, dto);
    }

}
