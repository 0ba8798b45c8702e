/*
 * Handles approval of payment documents through a workflow engine, always under the workflow
 * project code "payment". Approve and reject first resolve, for each document, the current user's
 * running task with createTask, then complete or reject those tasks in one batch call to
 * WorkflowUtil. Revoke resets the local status and split data, revokes the workflow, then deletes
 * the external bill through PiaozoneApiService. Permission compares the user's department codes
 * from sysClient with the document's hierarchy code.
 */
package com.renrelin.sip.tpm.payment.application.impl;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtArrayContainsDto;
import com.renrelin.mp.flow.api.task.dto.FlowTaskInfoPageDto;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.ExtArrayFieldKeyEnum;
import com.renrelin.sip.feign.client.FcClient;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.strategy.WorkflowContextStrategy;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.payment.application.PaymentApprovalApiService;
import com.renrelin.sip.tpm.payment.application.PiaozoneApiService;
import com.renrelin.sip.tpm.payment.domain.approval.service.PaymentApprovalService;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentInfo;
import com.renrelin.sip.tpm.payment.domain.info.service.PaymentInfoService;
import com.renrelin.sip.tpm.payment.domain.invoicePool.service.InvoicePaymentDataService;
import com.renrelin.sip.tpm.payment.dto.PaymentApprovalBatchDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentApprovalDTO;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneDeleteBillDTO;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInfoApprovalPageQuery;
import com.renrelin.sip.tpm.payment.enums.PaymentApprovalStatusEnum;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoApprovalPageVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.WorkflowUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PaymentApprovalApiServiceImpl extends BaseApplicationService implements PaymentApprovalApiService {

    @Resource
    private PaymentApprovalService paymentApprovalService;
    @Resource
    private PaymentInfoService paymentInfoService;
    @Resource
    private SysClient sysClient;
    @Resource
    private WorkflowUtil workflowUtil;
    @Resource
    private WorkflowContextStrategy workflowContextStrategy;
    @Resource
    private InvoicePaymentDataService invoicePaymentDataService;
    @Resource
    private FcClient fcClient;
    @Resource
    private PiaozoneApiService piaozoneApiService;

    @Override
    public PageResult<PaymentInfoApprovalPageVO> approvalPage(PaymentInfoApprovalPageQuery dto) {
        // The page comes from whichever workflow strategy matches "payment" and the tenant prefix.
        // The raw cast relies on that strategy returning a PageResult of
        // PaymentInfoApprovalPageVO.
        return (PageResult) workflowContextStrategy.workflowStrategy("payment", getTenantPrefix()).getApprovalPage(dto);
    }

    @Override
    public boolean checkPermission(PaymentApprovalDTO dto) {
        // Only a PENDING result is checked at all. Any other approval result, including null,
        // returns false without loading the document.
        if (PaymentApprovalStatusEnum.PENDING.getCode().equals(dto.getApprovalResult())) {
            //校验单据是否存在且有审核权限
            PaymentInfo paymentInfo = paymentInfoService.selectOne(null, dto.getPaymentInfoId());
            //查询用户所属部门
            List<String> deductDeptInfoVos = FeignUtil.data(sysClient.getDeptCodesFromUserByFuncCodes(
                    Collections.singletonList("20301"),
                    getTokenUser().getUserId(),
                    List.of(0, 1, 2, 3, 4)));
            if (CollUtil.isEmpty(deductDeptInfoVos)) {
                return Boolean.FALSE;
            } else {
                // Permission holds only when the document's hierarchy code is one of the user's
                // department codes. For example, codes [A, B] allow a document with code B but not
                // one with code C.
                return deductDeptInfoVos.contains(paymentInfo.getHierarchyCode()) ? Boolean.TRUE : Boolean.FALSE;
            }
        }
        return Boolean.FALSE;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public boolean updateStatus(PaymentApprovalDTO dto) {
        String approvalResult = dto.getApprovalResult();
        List<TaskDTO> taskDTOList = new ArrayList<>(10);
        // A single document still goes through the batch workflow calls as a one-element list, so
        // single and bulk approval share the same path.
        taskDTOList.add(createTask(dto.getPaymentInfoId(), dto.getApprovalRemarks()));
        // An APPROVED result completes the task and a REJECTED result rejects it. Any other result
        // skips the workflow but still returns true.
        if (PaymentApprovalStatusEnum.APPROVED.getCode().equals(approvalResult)) {//通过
            ImmutablePair<Boolean, String> complete = workflowUtil.batchComplete(taskDTOList);
            // left is the success flag of the workflow call, and a false value fails the request.
            // If that failure is thrown, rollbackFor = Exception.class rolls back the transaction.
            Asserts.fail(!complete.left, "审批流处理异常");
        } else if (PaymentApprovalStatusEnum.REJECTED.getCode().equals(approvalResult)) {//驳回
            ImmutablePair<Boolean, String> complete = workflowUtil.batchReject(taskDTOList);
            Asserts.fail(!complete.left, "审批流处理异常");
        }

        return true;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public boolean updateStatusIds(PaymentApprovalBatchDTO dto) {
        String approvalResult = dto.getApprovalResult();
        // Every id has its task resolved before any workflow call is made. A lookup that throws
        // for one id therefore stops the batch before any task is completed or rejected, and every
        // task carries the same remarks.
        List<TaskDTO> taskDTOList = dto.getIds().stream().map(item -> createTask(item, dto.getApprovalRemarks())).collect(Collectors.toList());
        if (PaymentApprovalStatusEnum.APPROVED.getCode().equals(approvalResult)) {//通过
            ImmutablePair<Boolean, String> complete = workflowUtil.batchComplete(taskDTOList);
            Asserts.fail(!complete.left, "审批流处理异常");
        } else if (PaymentApprovalStatusEnum.REJECTED.getCode().equals(approvalResult)) {//驳回
            ImmutablePair<Boolean, String> complete = workflowUtil.batchReject(taskDTOList);
            Asserts.fail(!complete.left, "审批流处理异常");
        }
        return true;
    }


    /**
     * Builds the workflow task for one document. The business key is the payment id under project
     * "payment", and the flow task id is copied from the current user's latest running task for
     * that key, so the completion targets that user's task.
     */
    private TaskDTO createTask(Long businessKey, String remark) {
        TaskDTO taskDTO = new TaskDTO("payment", businessKey);
        TokenUser tokenUser = getTokenUser();
        // 查询待办任务
        final TaskDTO existTaskDto = workflowUtil.getRunningLastTaskByBusinessKey(tokenUser.getUserId(), taskDTO);
        taskDTO.setFlowTaskId(existTaskDto.getFlowTaskId());
        taskDTO.setRemark(remark);
        return taskDTO;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public boolean changeStatusRevoke(Long id) {
        //校验单据是否存在，
        PaymentInfo paymentInfo = paymentInfoService.selectOne(null, id);
        //校验单据处于可撤销状态，审批中-待核销   审批流
        Asserts.fail(paymentInfo == null, "业务数据不存在, 请检查!");
        // Only a PENDING document can be revoked. An OPEN, approved or rejected document fails
        // here before anything changes.
        Asserts.fail(!paymentInfo.getStatus().equals(PaymentApprovalStatusEnum.PENDING.getCode()), "核销业务类型异常,请检查!");
        // Local status and split data are cleared before the workflow revoke, the external bill
        // after it, so a refused revoke rolls the local changes back and keeps the bill.
        paymentInfoService.updateApprovalStatus(id, PaymentApprovalStatusEnum.OPEN.getCode());
        paymentInfoService.deleteSplit(paymentInfo.getId(), true);

        //撤销流
        TaskDTO dto = new TaskDTO("payment", id);
        // The revoke uses a fresh TaskDTO that holds only the project and business key, with no
        // lookup of the user's running task as approve and reject do.
        workflowUtil.revoke(dto);
        this.deletePiaozoneBill(paymentInfo);
        return true;
    }

    /**
     * Both the company code and the payment code must be non-blank. The payment code is sent as
     * the bill key, so a blank value fails before the external call.
     */
    private void deletePiaozoneBill(PaymentInfo paymentInfo){
        Asserts.fail(StringUtils.isBlank(paymentInfo.getCompanyCode()), "公司编码不能为空");
        Asserts.fail(StringUtils.isBlank(paymentInfo.getPaymentCode()), "核销单号不能为空");
        PiaozoneDeleteBillDTO deleteBillDTO = new PiaozoneDeleteBillDTO();
        deleteBillDTO.setCompanyCode(paymentInfo.getCompanyCode());
        deleteBillDTO.setBxdKey(paymentInfo.getPaymentCode());
        piaozoneApiService.deleteBill(deleteBillDTO);
    }

    @Override
    public boolean changeStatusResend(Long id) {
        //重发状态改为已发送
        return paymentInfoService.updateApprovalStatus(id, PaymentApprovalStatusEnum.SENT.getCode());
    }

    @Override
    public Map<String, BigDecimal> approvalListTotalAmount(PaymentInfoApprovalPageQuery dto) {
        // Totals cover only tasks in project "payment" that are assigned to the current user,
        // narrowed by the optional filters below. Blank filter values are treated like absent
        // ones.
        TokenUser tokenUser = getTokenUser();
        FlowTaskInfoPageDto flowTaskInfoPageDto = FlowTaskInfoPageDto.FlowTaskInfoListDtoBuilder.newBuilder().build();
        flowTaskInfoPageDto.setFlowProjectCode("payment");
        flowTaskInfoPageDto.setAssigneeUserId(tokenUser.getUserId());
        //查询条件搜索
        Optional.ofNullable(dto.getPaymentCode()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField2Like);
        Optional.ofNullable(dto.getPayToSearch()).filter(StringUtils::isNotBlank).ifPresent(payTo -> {
            // One pay-to search term is set on two extension fields at once, so it is matched
            // against both.
            flowTaskInfoPageDto.setExtStringField4Like(payTo);
            flowTaskInfoPageDto.setExtStringField5Like(payTo);
        });
        Optional.ofNullable(dto.getPaymentMethod()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField6);
        Optional.ofNullable(dto.getBusinessType()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField7);
        Optional.ofNullable(dto.getApplyUserName()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setStarterUserNameLike);
        // Business zone ids are turned into strings and matched through the MORE_BU extension
        // array. An empty list adds no condition.
        Optional.ofNullable(dto.getBusinessZoneIdList()).filter(CollUtil::isNotEmpty).ifPresent(buIds -> {
            FlowInstanceExtArrayContainsDto flowInstanceExtArrayContainsDto = new FlowInstanceExtArrayContainsDto();
            flowInstanceExtArrayContainsDto.setKey(ExtArrayFieldKeyEnum.MORE_BU.getCode());
            flowInstanceExtArrayContainsDto.setValues(buIds.stream().map(String::valueOf).collect(Collectors.toList()));
            flowTaskInfoPageDto.setExtArrayFieldContains(List.of(flowInstanceExtArrayContainsDto));
        });
        //时间关联流程节点发起时间
        if (Objects.nonNull(dto.getStartDate()) && Objects.nonNull(dto.getEndDate())) {
            flowTaskInfoPageDto.setMinInstanceStartTime(Date.from(dto.getStartDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
            // The end date is widened to 23:59:59 of that day in the server's default time zone. A
            // range from D to D therefore covers day D up to its last second.
            flowTaskInfoPageDto.setMaxInstanceStartTime(Date.from(dto.getEndDate().atTime(23, 59, 59).atZone(ZoneId.systemDefault()).toInstant()));
        }
        Optional.ofNullable(dto.getKeyword()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField8Like);

        //排序
        if (StringUtils.isNotBlank(dto.getSortField()) && StringUtils.isNotBlank(dto.getSort())) {
            String sortField = null;
            if ("time".equals(dto.getSortField())) {
                sortField = "instanceStartTime";
            } else if ("amount".equals(dto.getSortField())) {
                sortField = "extLongField2"; //核销金额
            }
            if (sortField != null) {
                flowTaskInfoPageDto.setOrderField(sortField);
                flowTaskInfoPageDto.setOrderDirection(dto.getSort());
            }
        } else {
            //默认按流程节点发起时间降序排列
            flowTaskInfoPageDto.setOrderField("instanceStartTime");
            flowTaskInfoPageDto.setOrderDirection("DESC");
        }

        if (StringUtils.isNotBlank(dto.getApplyUserName())) {
            flowTaskInfoPageDto.setStarterUserNameLike(dto.getApplyUserName());
        }
        // The totals are computed by fcClient. This method only builds the filter and returns the
        // map it gets back, keyed as that client decides.
        return FeignUtil.data(fcClient.approvalListTotalAmount(flowTaskInfoPageDto));
    }
}
