/*
 * Defines the service contract for BudgetAllBusiness records on top of MyBatis-Plus IService,
 * which supplies generic CRUD, and adds paged and approval queries, single-record lookup as a view
 * object, status and approval updates, an application check against allocation rows, and email
 * variables for a workflow task.
 */
package com.renrelin.sip.tpm.budget.domain.allBusiness.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.tpm.budget.domain.allBusiness.entity.BudgetAllBusiness;
import com.renrelin.sip.tpm.budget.domain.importTs.entity.BudgetImportAllocationTs;
import com.renrelin.sip.tpm.budget.dto.query.BudgetApprovedQueryDTO;
import com.renrelin.sip.tpm.budget.dto.query.BudgetPageListQueryDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAllBusinessApprovalVO;
import com.renrelin.sip.tpm.budget.vo.BudgetAllBusinessVO;
import com.renrelin.sip.vo.PageResult;

import java.time.LocalDateTime;
import java.util.List;

/**
 * <p>
 * 预算业务表（年度预算、转移TS、追加TS、调整申请要素  table） 服务类
 * </p>
 */
public interface BudgetAllBusinessService extends IService<BudgetAllBusiness> {

    /**
     * Returns a MyBatis-Plus IPage, whereas approvalPage returns the PageResult wrapper.
     */
    IPage<BudgetAllBusinessVO> page(BudgetPageListQueryDTO budgetPageListQueryDTO);

    /**
     * Shortest of three overloads that write a new status plus approval details to the record with
     * the given id.
     */
    Boolean updateStatusAndApprovalInfo(Long id, String newStatus, String approvalRemark, LocalDateTime approvalTime);

    /**
     * Adds the approver's id and name and an audit suggestion to the remark and approval time.
     */
    Boolean updateStatusAndApprovalInfo(Long id, String newStatus, String approvalRemark, Long approvalId, String approvalName, LocalDateTime approvalTime, String auditSuggestion);

    /**
     * Takes update time and updater name instead of an approval remark.
     */
    Boolean updateStatusAndApprovalInfo(Long id, String newStatus, LocalDateTime updateTime, String updateName, Long approvalId, String approvalName, LocalDateTime approvalTime, String auditSuggestion);

    /**
     * 预算审批分页
     *
     * @param dto dto
     * @return PageResult<BudgetAllBusinessApprovalVO>
     */
    PageResult<BudgetAllBusinessApprovalVO> approvalPage(BudgetApprovedQueryDTO dto);

    /**
     * 根据id查询预算信息
     *
     * @param id id
     * @return BudgetAllBusinessVO
     */
    BudgetAllBusinessVO selectInfoById(Long id);


    /**
     * Nothing is returned, so a failed check can surface only through an exception or changes to
     * the passed objects.
     */
    void checkApply(BudgetAllBusiness budgetAllBusiness, List<BudgetImportAllocationTs> allocationTsList,Boolean isTransfer);

    /**
     * 预算审批单据
     * @param dto 查询条件
     * @param taskInfoVoList 流程任务
     * @return 审批数据
     */
    List<BudgetAllBusinessApprovalVO> approvalPageList(BudgetApprovedQueryDTO dto, List<FlowTaskInfoVo> taskInfoVoList);

    /**
     * 邮箱变量
     * @param task
     * @return
     */
    Object getEmailVariable(TaskDTO task);
}
