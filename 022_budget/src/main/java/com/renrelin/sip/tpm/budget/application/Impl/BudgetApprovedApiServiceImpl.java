/*
 * Routes budget approval actions to a workflow strategy, chosen by business type and the current
 * tenant prefix. Apply and revoke wrap the business id in a TaskDTO. Pass and reject turn each
 * workflow task id into a TaskDTO that carries the shared remark, then call complete with true or
 * false. The budget type list returns page enum codes with localized names, and the approval page
 * always queries through the BUDGET_IMPORT strategy.
 */
package com.renrelin.sip.tpm.budget.application.Impl;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.strategy.WorkflowContextStrategy;
import com.renrelin.sip.tpm.budget.application.BudgetApprovedApiService;
import com.renrelin.sip.tpm.budget.dto.BudgetApprovalDTO;
import com.renrelin.sip.tpm.budget.dto.query.BudgetApprovedQueryDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetPageEnums;
import com.renrelin.sip.tpm.budget.vo.BudgetAllBusinessApprovalVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
* 预算审批 api 实现
*
*/
@Service
public class BudgetApprovedApiServiceImpl extends BaseApplicationService implements BudgetApprovedApiService  {

    @Resource
    private WorkflowContextStrategy workflowContextStrategy;
    @Override
    public Boolean apply(String businessType, Long id,String remark) {
        TaskDTO taskDTO = new TaskDTO(businessType,id);
        taskDTO.setRemark(remark);
        // The strategy is looked up on each call, so the tenant prefix of the current request
        // decides which one handles it.
        return workflowContextStrategy.workflowStrategy(businessType,getTenantPrefix()).apply(id,taskDTO);
    }


    @Override
    public Boolean revoke(String businessType, Long id) {
        return workflowContextStrategy.workflowStrategy(businessType,getTenantPrefix()).revoke(id,new TaskDTO(businessType,id));
    }

    @Override
    public Boolean pass(String businessType, BudgetApprovalDTO dto) {
       // Builds one TaskDTO per task id, each carrying the same remark; an empty id list passes an
       // empty list to complete.
       List<TaskDTO> taskDTOList = dto.getTaskIds()
                                        .stream()
                                        .map(id->{
                                           TaskDTO taskDTO = new TaskDTO(businessType);
                                           taskDTO.setFlowTaskId(id);
                                           taskDTO.setRemark(dto.getRemark());
                                           return taskDTO;
                                        })
                                        .collect(Collectors.toList());
        // The true flag marks approval; reject builds the same list but passes false.
        return workflowContextStrategy.workflowStrategy(businessType, getTenantPrefix()).complete(taskDTOList, true);
    }

    @Override
    public Boolean reject(String businessType, BudgetApprovalDTO dto) {
        List<TaskDTO> taskDTOList = dto.getTaskIds()
                .stream()
                .map(id->{
                    TaskDTO taskDTO = new TaskDTO(businessType);
                    taskDTO.setFlowTaskId(id);
                    taskDTO.setRemark(dto.getRemark());
                    return taskDTO;
                })
                .collect(Collectors.toList());
        // False marks rejection; otherwise the same as pass.
        return workflowContextStrategy.workflowStrategy(businessType, getTenantPrefix()).complete(taskDTOList, false);
    }

    @Override
    public List<CommonVO> budgetType() {
        // Drops the BUDGET_IMPORT_AOP code and translates each enum name through I18nUtil.
        return Arrays.stream(BudgetPageEnums.values())
                .filter(item -> !item.getCode().equals("BUDGET_IMPORT_AOP"))
                .map(item -> new CommonVO(item.getCode(), I18nUtil.getMessage(item.getName())))
                .collect(Collectors.toList());
    }

    @Override
    public PageResult<BudgetAllBusinessApprovalVO> approvePage(BudgetApprovedQueryDTO dto) {
        // The strategy is fixed to BUDGET_IMPORT whatever the query holds, and its page result is
        // cast to the approval view type.
        return (PageResult<BudgetAllBusinessApprovalVO>) workflowContextStrategy.workflowStrategy("BUDGET_IMPORT", getTenantPrefix()).getApprovalPage(dto);
    }
}
