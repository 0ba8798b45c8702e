/*
 * Approval workflow for budget import documents, registered as BUDGET_IMPORT. apply runs its
 * checks, freeze and status change in a hand-managed transaction that is committed before the base
 * class starts the workflow. Documents with the AOP version type are approved at once without any
 * workflow. Rejection and revoke call freeze with false and the record's apply date before the
 * base status update, while approval calls pass first.
 */
package com.renrelin.sip.tpm.budget.application.workflow;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.dto.SysBusinessToDoListUpdateStatusQueryDto;
import com.renrelin.sip.tpm.budget.domain.allBusiness.entity.BudgetAllBusiness;
import com.renrelin.sip.tpm.budget.domain.importTs.service.BudgetImportAllocationService;
import com.renrelin.sip.tpm.budget.enums.BudgetStatusEnum;
import com.renrelin.sip.tpm.budget.enums.BudgetVersionTypeEnum;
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
@Service("BUDGET_IMPORT")
public class BudgetImportApproved extends AbstractApprovedService {

    @Resource
    private BudgetImportAllocationService budgetImportAllocationService;
    @Resource
    private SysClient sysClient;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private PlatformTransactionManager transactionManager;

    @Override
    public String getBusinessType() {
        return "BUDGET_IMPORT";
    }

    @Override
    public void updateStatusWhenApproved(Long businessId, TaskDTO dto) {
        log.info("BUDGET_IMPORT====updateStatusWhenApproved");
        budgetImportAllocationService.pass(businessId);
        super.updateStatusWhenApproved(businessId, dto);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateStatusWhenRejected(Long businessId, TaskDTO dto) {
        log.info("BUDGET_IMPORT====updateStatusWhenRejected");
        BudgetAllBusiness budgetAllBusiness = budgetAllBusinessService.getById(businessId);
        // Needs a record with a non-null apply time; its date is passed to freeze together with
        // false.
        budgetImportAllocationService.freeze(businessId, false, budgetAllBusiness.getApplyTime().toLocalDate());
        super.updateStatusWhenRejected(businessId, dto);
    }

    @Override
    public Boolean apply(Long businessId, TaskDTO dto) {
        // The transaction is begun and committed by hand so its writes are committed before
        // super.apply starts the workflow, which then runs outside it.
        TransactionDefinition def = new DefaultTransactionDefinition();
        TransactionStatus status = transactionManager.getTransaction(def);
        try {
            BudgetAllBusiness budgetAllBusiness = budgetAllBusinessService.getById(businessId);
            Asserts.fail(budgetAllBusiness == null, "单据不存在或已删除");
            // A record without an import file backup cannot be submitted.
            Asserts.fail(budgetAllBusiness.getImportFileBackup() == null, "请先下载模板,按格式填写导入");

            // AOP版本类型导入业务,不走审批流直接通过
            if (BudgetVersionTypeEnum.AOP.getCode().equals(budgetAllBusiness.getVersionType())) {
                // super.apply is never reached on this path, so no instance is started and nothing
                // is frozen; only the status and remark are saved.
                budgetAllBusiness.setStatus(BudgetStatusEnum.APPROVED.getCode());
                budgetAllBusiness.setRemark(dto.getRemark());
                budgetAllBusinessService.updateById(budgetAllBusiness);
                transactionManager.commit(status);
                return true;
            }

            TokenUser tokenUser = getTokenUser();

            Map<String, Object> params = new HashMap<>();
            // isSkip false goes to the workflow as a custom param.
            params.put("isSkip", false);
            dto.setCustomParams(params);

            // checkTs returns messages; any message blocks submission, and all of them are shown
            // joined by <br/>.
            List<String> list = budgetImportAllocationService.checkTs(businessId);
            Asserts.fail(CollUtil.isNotEmpty(list), CollUtil.join(list, "<br/>"));
            // Freezing with true runs before the status check below; if that check fails, the
            // catch rolls it back.
            budgetImportAllocationService.freeze(businessId, true, null);

            // 更新待办事项状态
            sysClient.updateToDoStatus(new SysBusinessToDoListUpdateStatusQueryDto(budgetAllBusiness.getBusinessCode(), budgetAllBusiness.getId(),
                    tokenUser.getUserId(), null, List.of(budgetAllBusiness.getHierarchyCode())));
            dto.setNodeName("发起申请");
            dto.setAssigneeUserName(getTokenUser().getUserName());
            // WAITING is accepted here as well as OPEN, REVOKE and REJECTED.
            checkStatus(businessId, List.of(BudgetStatusEnum.WAITING.getCode(), BudgetStatusEnum.OPEN.getCode(), BudgetStatusEnum.REVOKE.getCode(), BudgetStatusEnum.REJECTED.getCode()));
            // Sets PENDING with the current time and the remark.
            budgetAllBusinessService.updateStatusAndApprovalInfo(businessId, BudgetStatusEnum.PENDING.getCode(),
                    LocalDateTime.now(), "", null, dto.getNodeName(), null, dto.getRemark());
            transactionManager.commit(status);
        } catch (Exception e) {
            // Any failure in the block rolls back the database writes made through this
            // transaction and fails again with the original message.
            transactionManager.rollback(status);
            Asserts.fail(e.getMessage());
        }
        // Reached only after a successful commit; the workflow starts with the isSkip params set
        // above.
        return super.apply(businessId, dto);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean revoke(Long businessId, TaskDTO dto) {
        BudgetAllBusiness budgetAllBusiness = budgetAllBusinessService.getById(businessId);
        // Freeze is called with false and the apply date before super.revoke checks for PENDING,
        // all within one transaction.
        budgetImportAllocationService.freeze(businessId, false, budgetAllBusiness.getApplyTime().toLocalDate());
        return super.revoke(businessId, dto);
    }
}
