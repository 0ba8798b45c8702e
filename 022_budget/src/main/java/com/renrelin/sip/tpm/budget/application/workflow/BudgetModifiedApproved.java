/*
 * Approval workflow for budget modification documents, registered as BUDGET_MODIFIED. apply calls
 * budgetModifiedTsService.availableGapTs and moves the record to PENDING in a hand-managed
 * transaction. That transaction is committed before the base class starts the workflow. Approval
 * calls pass, and rejection or revoke call availableReleaseGapTs, before the shared status update.
 */
package com.renrelin.sip.tpm.budget.application.workflow;

import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.budget.domain.allBusiness.service.BudgetAllBusinessService;
import com.renrelin.sip.tpm.budget.domain.modifiedTs.service.BudgetModifiedTsService;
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
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.DefaultTransactionDefinition;

@Slf4j
@Service("BUDGET_MODIFIED")
public class BudgetModifiedApproved extends AbstractApprovedService {

    @Resource
    private BudgetModifiedTsService budgetModifiedTsService;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private SysClient sysClient;
    @Resource
    private BudgetAllBusinessService budgetAllBusinessService;
    @Resource
    private PlatformTransactionManager transactionManager;

    @Override
    public String getBusinessType() {
        return "BUDGET_MODIFIED";
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateStatusWhenApproved(Long businessId, TaskDTO dto) {
        log.info("BUDGET_MODIFIED====updateStatusWhenApproved");
        // pass runs before the record becomes APPROVED, within the same transaction.
        budgetModifiedTsService.pass(businessId);
        super.updateStatusWhenApproved(businessId, dto);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateStatusWhenRejected(Long businessId, TaskDTO dto) {
        log.info("BUDGET_MODIFIED====updateStatusWhenRejected");
        // Runs before the REJECTED status is written, within the same transaction.
        budgetModifiedTsService.availableReleaseGapTs(businessId);
        super.updateStatusWhenRejected(businessId, dto);
    }

    @Override
    public Boolean apply(Long businessId, TaskDTO dto) {
        // Manual transaction so the gap call and the status change are committed before
        // super.apply starts the workflow outside it.
        TransactionDefinition def = new DefaultTransactionDefinition();
        TransactionStatus status = transactionManager.getTransaction(def);
        try {
            Map<String, Object> params = new HashMap<>();
            // Unlike the append and import flows, isSkip is true here.
            params.put("isSkip", true);
            dto.setCustomParams(params);

            // Called before the status check, so if the record is not OPEN, REVOKE or REJECTED,
            // the rollback in the catch undoes it.
            budgetModifiedTsService.availableGapTs(businessId);
            dto.setNodeName("发起申请");
            dto.setAssigneeUserName(getTokenUser().getUserName());
            checkStatus(businessId, List.of(BudgetStatusEnum.OPEN.getCode(), BudgetStatusEnum.REVOKE.getCode(), BudgetStatusEnum.REJECTED.getCode()));
            // Sets PENDING with the current time and the remark.
            budgetAllBusinessService.updateStatusAndApprovalInfo(businessId, BudgetStatusEnum.PENDING.getCode(),
                    LocalDateTime.now(), "", null, dto.getNodeName(), null, dto.getRemark());
            transactionManager.commit(status);
        } catch (Exception e) {
            // Rolls back the writes of this transaction and fails again with the original message.
            transactionManager.rollback(status);
            Asserts.fail(e.getMessage());
        }
        // Reached only after a successful commit.
        return super.apply(businessId, dto);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean revoke(Long businessId, TaskDTO dto) {
        // Released before super.revoke checks for PENDING; a failed check rolls the release back.
        budgetModifiedTsService.availableReleaseGapTs(businessId);
        return super.revoke(businessId, dto);
    }

}
