/*
 * Approval workflow for budget append documents, registered under the bean name BUDGET_APPEND.
 * Before the shared status handling in the base class, each hook calls budgetAppendTsService.
 * Approval calls pass, while rejection and revoke call availableReleaseGapTs. Each call runs
 * inside the same transaction as the base status update.
 */
package com.renrelin.sip.tpm.budget.application.workflow;

import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.budget.domain.allBusiness.service.BudgetAllBusinessService;
import com.renrelin.sip.tpm.budget.domain.appendTs.service.BudgetAppendTsService;
import com.renrelin.sip.tpm.budget.enums.BudgetStatusEnum;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service("BUDGET_APPEND")
public class BudgetAppendApproved extends AbstractApprovedService {

    @Resource
    private BudgetAppendTsService budgetAppendTsService;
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
        return "BUDGET_APPEND";
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateStatusWhenApproved(Long businessId, TaskDTO dto) {
        log.info("BUDGET_APPEND====updateStatusWhenApproved");
        // Runs before the record is marked APPROVED, so a failure here rolls back and leaves the
        // status unchanged.
        budgetAppendTsService.pass(businessId);
        super.updateStatusWhenApproved(businessId, dto);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateStatusWhenRejected(Long businessId, TaskDTO dto) {
        log.info("BUDGET_APPEND====updateStatusWhenRejected");
        // Runs before REJECTED is written, within the same transaction.
        budgetAppendTsService.availableReleaseGapTs(businessId);
        super.updateStatusWhenRejected(businessId, dto);
    }

    @Override
    public Boolean apply(Long businessId, TaskDTO dto) {
        Map<String, Object> params = new HashMap<>();
        // isSkip false is passed to the workflow through the custom params.
        params.put("isSkip", false);
        dto.setCustomParams(params);
        dto.setNodeName("发起申请");
        dto.setAssigneeUserName(getTokenUser().getUserName());
        // Only OPEN, REVOKE or REJECTED records may be submitted; any other status stops before
        // the record or workflow changes.
        checkStatus(businessId, List.of(BudgetStatusEnum.OPEN.getCode(), BudgetStatusEnum.REVOKE.getCode(), BudgetStatusEnum.REJECTED.getCode()));
        // Sets PENDING with the current time and the applicant's remark before super.apply starts
        // the workflow.
        budgetAllBusinessService.updateStatusAndApprovalInfo(businessId, BudgetStatusEnum.PENDING.getCode(),
                LocalDateTime.now(), "", null, dto.getNodeName(), null, dto.getRemark());

        return super.apply(businessId, dto);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean revoke(Long businessId, TaskDTO dto) {
        // Released before super.revoke checks for PENDING; if that check fails, the release is
        // rolled back with the transaction.
        budgetAppendTsService.availableReleaseGapTs(businessId);
        return super.revoke(businessId, dto);
    }

}
