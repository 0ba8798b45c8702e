/*
 * Shared base for budget approval workflow services. It starts, revokes and completes workflow
 * tasks through workflowUtil and writes each outcome onto the BudgetAllBusiness record through
 * budgetAllBusinessService. Subclasses override apply, revoke and the approved or rejected hooks:
 * they do their own budget work first, then call these base methods. checkStatus guards each state
 * change by reading the record's current status. convertFlowInstanceExtDto writes the ext fields
 * that getApprovalPage later filters tasks on, so both must use the same field numbers.
 */
package com.renrelin.sip.tpm.budget.application.workflow;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.mp.bc.common.api.Page;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.mp.flow.api.task.vo.FlowTaskBaseVo;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.dto.BaseTaskQueryDTO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.ApprovalStatusEnum;
import com.renrelin.sip.enums.ApprovalSubTypeEnum;
import com.renrelin.sip.model.BaseIdNameVO;
import com.renrelin.sip.model.BaseTaskVO;
import com.renrelin.sip.service.WorkflowService;
import com.renrelin.sip.tpm.budget.domain.allBusiness.entity.BudgetAllBusiness;
import com.renrelin.sip.tpm.budget.domain.allBusiness.service.BudgetAllBusinessService;
import com.renrelin.sip.tpm.budget.dto.query.BudgetApprovedQueryDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetStatusEnum;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.WorkflowUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.transaction.annotation.Transactional;

/**
 * 工作流抽象类
 */
public abstract class AbstractApprovedService extends BaseApplicationService implements WorkflowService {
    /**
     * Workflow engine gateway used here to start, revoke, complete and page tasks.
     */
    @Resource
    protected WorkflowUtil workflowUtil;
    /**
     * Reads and updates the BudgetAllBusiness record whose id is the workflow business id.
     */
    @Resource
    protected BudgetAllBusinessService budgetAllBusinessService;

    /**
     * 获取业务类型
     */
    public abstract String getBusinessType();

    /**
     * 审批通过时更新单据状态
     * @param businessId
     */
    public void updateStatusWhenApproved(Long businessId, TaskDTO dto) {
        // The approver name is the assignee's name when it is not blank. Otherwise it is the names
        // of all approvalUser entries joined by commas, e.g. users A and B give "A,B". The record
        // is set to APPROVED with the current time.
        budgetAllBusinessService.updateStatusAndApprovalInfo(businessId, BudgetStatusEnum.APPROVED.getCode(),
                StringUtils.isNotBlank(dto.getAssigneeUserName()) ? dto.getAssigneeUserName() :
                        dto.getApprovalUser().stream().map(BaseIdNameVO::getName).collect(Collectors.joining(",")),
                dto.getAssigneeUserId(), dto.getNodeName(), LocalDateTime.now(), null);
    }

    /**
     * 获取邮件模板参数
     */
    public Object getEmailVariableByBusinessId(TaskDTO taskDTO) {
        // Delegates the whole template-variable build to budgetAllBusinessService.
        return budgetAllBusinessService.getEmailVariable(taskDTO);
    }

    /**
     * 审批拒绝时更新单据状态
     * @param businessId
     */
    public void updateStatusWhenRejected(Long businessId, TaskDTO dto) {
        // Same approver-name rule as the approved hook, but the status written is REJECTED.
        budgetAllBusinessService.updateStatusAndApprovalInfo(businessId, BudgetStatusEnum.REJECTED.getCode(),
                StringUtils.isNotBlank(dto.getAssigneeUserName()) ? dto.getAssigneeUserName() :
                        dto.getApprovalUser().stream().map(BaseIdNameVO::getName).collect(Collectors.joining(",")),
                dto.getAssigneeUserId(), dto.getNodeName(), LocalDateTime.now(), null);
    }

    @Override
    public Boolean apply(Long businessId, TaskDTO dto) {
        // Only starts the instance; the overriding subclass does the status checks and record
        // updates before it calls here.
        workflowUtil.start(dto);
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean revoke(Long businessId, TaskDTO dto) {
        // Node name and assignee are set on dto before revoking, so both workflowUtil.revoke and
        // the record update below receive them.
        dto.setNodeName("撤销申请");
        dto.setAssigneeUserName(getTokenUser().getUserName());
        // Only a PENDING record can be revoked. Because the method is transactional with
        // rollbackFor Exception, a failed check also rolls back any database work a subclass did
        // before calling super.
        checkStatus(businessId, List.of(BudgetStatusEnum.PENDING.getCode()));
        workflowUtil.revoke(dto);
        // The record becomes REVOKE only after the workflow revoke returns; approver fields and
        // time are passed as null.
        budgetAllBusinessService.updateStatusAndApprovalInfo(businessId, BudgetStatusEnum.REVOKE.getCode(),
                null, null, dto.getNodeName(), null, null);
        return true;
    }

    @Override
    public Boolean complete(List<TaskDTO> taskDTOList, Boolean pass) {
        ImmutablePair<Boolean, String> data;
        // A null pass counts as a rejection, so only Boolean.TRUE completes the tasks.
        if (pass == null || !pass) {
            data = workflowUtil.batchReject(taskDTOList);
        } else {
            data = workflowUtil.batchComplete(taskDTOList);
        }
        // The pair's left value is the success flag and its right value the message; the call
        // fails with that message when the flag is false.
        Asserts.fail(!data.getLeft(), data.getRight());

        return true;
    }

    @Override
    public PageResult<? extends BaseTaskVO> getApprovalPage(Object query) {
        // The query must be a BudgetApprovedQueryDTO; any other type throws ClassCastException
        // here.
        BudgetApprovedQueryDTO dto = (BudgetApprovedQueryDTO) query;
        Long requestBusinessZoneId = ServiceContext.getContext().getRequestBusinessZoneId();
        // Tasks are limited to the BUDGET2 category, with the query's status code mapped to an
        // approval status.
        BaseTaskQueryDTO baseTaskQueryDTO = BaseTaskQueryDTO.buildByCategoryCode(
                        dto, "BUDGET2", ApprovalStatusEnum.getStatusByCode(dto.getStatus()));
        Page<FlowTaskInfoVo> flowTaskInfoVoPage = workflowUtil.pageTaskList(baseTaskQueryDTO, flowTaskInfoPageDto -> {
            // Each non-blank filter targets the ext field that convertFlowInstanceExtDto fills:
            // field2 is the business code (like), field4 the year, field5 the business type,
            // field6 the keyword (like), and long field1 the business zone.
            Optional.ofNullable(dto.getBusinessKey()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField2Like);
            Optional.ofNullable(dto.getBudgetYear()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField4);
            Optional.ofNullable(dto.getBusinessType()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField5);
            Optional.ofNullable(dto.getKeyword()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField6Like);
            Optional.ofNullable(requestBusinessZoneId).ifPresent(flowTaskInfoPageDto::setExtLongField1);

            // "Y" filters to rejected instances (1) and "N" to not-rejected ones (0); any other
            // value adds no filter.
            if(StringUtils.isNotBlank(dto.getIsReject())){
                if(dto.getIsReject().equals("Y")){
                    flowTaskInfoPageDto.setExtLongField5(BigDecimal.ONE.longValue());
                }else if (dto.getIsReject().equals("N")){
                    flowTaskInfoPageDto.setExtLongField5(BigDecimal.ZERO.longValue());
                }
            }

            // Sorting is always by instance start time. "ASC" sorts ascending, any other non-blank
            // value sorts descending, and a blank sort leaves the direction unset.
            flowTaskInfoPageDto.setOrderField("instanceStartTime");
            if(StringUtils.isNotBlank(dto.getSort())){
                flowTaskInfoPageDto.setOrderDirection(dto.getSort().equals("ASC")?"ASC":"DESC");
            }
            return flowTaskInfoPageDto;
        });

        List<FlowTaskInfoVo> list = flowTaskInfoVoPage.getDatas();
        // An empty page returns without querying budget records.
        if (CollUtil.isEmpty(list)) {
            return workflowUtil.convertPage(flowTaskInfoVoPage, Collections.emptyList());
        }
        // The task business keys become the id list, so approvalPageList loads only the records on
        // this page.
        dto.setIdList(list.stream().map(FlowTaskBaseVo::getBusinessKey).collect(Collectors.toList()));
        return workflowUtil.convertPage(flowTaskInfoVoPage, budgetAllBusinessService.approvalPageList(dto, list));
    }

    public FlowInstanceExtDto convertFlowInstanceExtDto(Long businessId) {

        // Fails when the id has no record, before its business type is read.
        BudgetAllBusiness business = budgetAllBusinessService.getById(businessId);
        Asserts.fail(business == null, "未找到预算信息");

        FlowInstanceExtDto flowInstanceExtDto = new FlowInstanceExtDto();

        // Maps the business type to an approval subtype, e.g. BUDGET_IMPORT_AOP gives
        // BUDGET_IMPORT_APPLY; an unlisted type leaves ext field 1 unset.
        switch (business.getBusinessType()) {
            case "BUDGET_MODIFIED" ->
                    flowInstanceExtDto.setExtStringField1(ApprovalSubTypeEnum.BUDGET_MODIFIED_APPLY.getCode());
            case "BUDGET_APPEND" -> flowInstanceExtDto.setExtStringField1(ApprovalSubTypeEnum.BUDGET_APPEND_APPLY.getCode());
            case "BUDGET_TRANSFER" ->
                    flowInstanceExtDto.setExtStringField1(ApprovalSubTypeEnum.BUDGET_TRANSFER_APPLY.getCode());
            case "BUDGET_IMPORT", "BUDGET_IMPORT_AOP",  "BUDGET_IMPORT_LE" ->
                    flowInstanceExtDto.setExtStringField1(ApprovalSubTypeEnum.BUDGET_IMPORT_APPLY.getCode());
                default -> {}
        }

        // 业务key为单据编码
        flowInstanceExtDto.setExtStringField2(business.getBusinessCode());
        flowInstanceExtDto.setExtStringField3(null);
        // 年份
        flowInstanceExtDto.setExtStringField4(business.getBudgetYear());
        // 子业务类型
        flowInstanceExtDto.setExtStringField5(business.getBusinessType());
        // 关键词
        String keyword = String.join("", business.getBusinessCode(), business.getBudgetYear(), business.getApplyUserName());
        // The keyword joins code, year and applicant name with no separator, so the like search in
        // getApprovalPage matches text within any of them. A null part is joined as the text
        // "null". Ext long field 5 set below starts at 0, which getApprovalPage reads as not
        // rejected.
        flowInstanceExtDto.setExtStringField6(keyword);
        //业务专区
        flowInstanceExtDto.setExtLongField1(business.getBusinessZoneId());
        // 是否驳回
        flowInstanceExtDto.setExtLongField5(BigDecimal.ZERO.longValue());

        return flowInstanceExtDto;
    }

    /**
     * 撤销等操作前校验单据状态
     */
    public void checkStatus(Long businessId, List<String> status) {
        // Selects only the status column for the id, so the returned entity has no other fields
        // filled.
        BudgetAllBusiness budgetAllBusiness = budgetAllBusinessService.getBaseMapper().selectOne(
                Wrappers.<BudgetAllBusiness>lambdaQuery().select(BudgetAllBusiness::getStatus).eq(BudgetAllBusiness::getId, businessId));
        Asserts.fail(budgetAllBusiness == null, "单据不存在或已删除");
        // Fails when the current status is not among the allowed codes, e.g. a PENDING record
        // checked against OPEN, REVOKE and REJECTED.
        Asserts.fail(!status.contains(budgetAllBusiness.getStatus()), "预算状态错误, 请刷新页面后进行操作");
    }

}
