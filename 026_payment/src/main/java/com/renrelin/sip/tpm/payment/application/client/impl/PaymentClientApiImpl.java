/*
 * Implements the payment client API that other services call, and delegates most operations to the
 * payment domain services. Three flows do more than delegate. Closing an activity writes offset
 * business-detail rows that settle what was paid against what was applied. The approval callbacks
 * find the payment by business number, check that the running workflow task is on the node the
 * caller names, and then transfer, complete or reject that task. Revocation reopens a pending
 * payment and withdraws its workflow inside one transaction.
 */
package com.renrelin.sip.tpm.payment.application.client.impl;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.model.BaseIdNameVO;
import com.renrelin.sip.model.BusinessException;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.SysUserSimpleVO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.tpm.payment.domain.businessDetail.entity.PaymentBusinessDetail;
import com.renrelin.sip.tpm.payment.domain.businessDetail.service.PaymentBusinessDetailService;
import com.renrelin.sip.tpm.payment.domain.expensePool.service.PaymentExpensePoolService;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentInfo;
import com.renrelin.sip.tpm.payment.domain.info.service.PaymentInfoService;
import com.renrelin.sip.tpm.payment.domain.invoicePool.service.InvoicePaymentDataService;
import com.renrelin.sip.tpm.payment.domain.workHandover.service.PaymentWorkHandoverService;
import com.renrelin.sip.tpm.payment.dto.ApprovalResultCallbackDto;
import com.renrelin.sip.tpm.payment.dto.ApprovalRevokeCallbackDto;
import com.renrelin.sip.tpm.payment.dto.PaymentBusinessDetailDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentExpensePoolDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentWorkflowTransferDTO;
import com.renrelin.sip.tpm.payment.dto.query.PaymentBusinessDetailQuery;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInfoPageQuery;
import com.renrelin.sip.tpm.payment.enums.PaymentApprovalStatusEnum;
import com.renrelin.sip.tpm.payment.feign.api.PaymentClientApi;
import com.renrelin.sip.tpm.payment.vo.ActivityClosedVO;
import com.renrelin.sip.tpm.payment.vo.ActivityPaymentListVO;
import com.renrelin.sip.tpm.payment.vo.ApprovalResultCallbackVO;
import com.renrelin.sip.tpm.payment.vo.PaymentActivityPaidDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentAmountSplitVO;
import com.renrelin.sip.tpm.payment.vo.PaymentBusinessDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoPageVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.WorkflowUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * A Spring service that also implements TokenService, so getTokenUser() can stamp the current
 * caller on the rows written by closeActivity.
 */
@Slf4j
@Service
public class PaymentClientApiImpl implements PaymentClientApi, TokenService {
    @Resource
    private PaymentInfoService paymentInfoService;
    @Resource
    private PaymentExpensePoolService expensePoolService;
    @Resource
    private PaymentBusinessDetailService businessDetailService;
    @Resource
    private InvoicePaymentDataService paymentDataService;
    @Resource
    private PaymentWorkHandoverService paymentWorkHandoverService;
    /**
     * Used only to resolve employee numbers into system user ids for the workflow callbacks.
     */
    @Resource
    private SysClient sysClient;
    /**
     * The workflow facade that looks up, transfers, completes, rejects and revokes tasks, keyed by
     * the "payment" process and the payment id.
     */
    @Resource
    private WorkflowUtil workflowUtil;

    /**
     * Hands the handover off entirely to the payment info service, which returns the list of ids
     * it reports.
     */
    public List<Long> workHandover(Long handoverId, String handoverName, Long receiveId, String receiveName) {
        return paymentInfoService.workHandover(handoverId, handoverName, receiveId, receiveName);
    }

    @Override
    public List<ActivityPaymentListVO> queryPaymentList(List<String> activityDetailCodeList) {
        return businessDetailService.queryPaymentAmountList(activityDetailCodeList);
    }

    @Override
    public Boolean saveExpensePool(List<PaymentExpensePoolDTO> list) {
        return expensePoolService.saveExpensePool(list);
    }

    @Override
    public PageResult<PaymentBusinessDetailVO> selectCanPaymentPageList(PaymentBusinessDetailQuery query) {
        return PageResult.restPage(businessDetailService.selectCanPaymentPageList(query));
    }

    @Override
    public PageResult<PaymentInfoPageVO> selectEffectivePaymentList(PaymentInfoPageQuery dto) {
        // The second argument is passed as null, so only the filters inside the query object
        // restrict this page.
        return PageResult.restPage(paymentInfoService.pageList(dto, null));
    }

    @Override
    public void exportCanPaymentList(PaymentBusinessDetailQuery query, HttpServletResponse response) {
        businessDetailService.exportContractBusinessDetail(query, response);
    }

    @Override
    public Boolean savePaymentBusinessDetail(List<PaymentBusinessDetailDTO> list) {
        return businessDetailService.savePaymentBusinessDetail(list);
    }

    @Override
    public Boolean updatePaymentDataStatus(String paymentCode, String status) {
        return paymentDataService.updatePaymentDataStatus(paymentCode, status);
    }

    @Override
    public Boolean realDelPaymentData(String paymentCode) {
        return paymentDataService.realDelPaymentData(paymentCode);
    }

    @Override
    public List<PaymentActivityPaidDetailVO> queryActivityPaymentList(String paymentCode, List<String> activityItemCodes) {
        return paymentInfoService.queryActivityPaymentList(paymentCode, activityItemCodes);
    }

    @Override
    public List<ActivityClosedVO> closeActivity(List<String> activityItemCodes) {
        // Fetches the applied split amounts first, because the pending-status guard below must
        // reject the whole close before anything is written.
        List<PaymentAmountSplitVO> paymentAmountSplitVOS = paymentInfoService.queryPaymentAmountSplitByActivityItemCodes(activityItemCodes);
        // 存在审批中的数据，无法关闭活动
        long count = paymentAmountSplitVOS.stream().filter(item -> PaymentApprovalStatusEnum.PENDING.getCode().equals(item.getStatus())).count();
        // A single PENDING split for any of the given activity items is enough to block the close.
        Asserts.fail(count > 0, "存在审批中的付款单，无法关闭活动");
        List<PaymentBusinessDetail> paymentBusinessDetails = businessDetailService.selectListByActivityItemCodes(activityItemCodes);
        // With no business-detail rows there is nothing to offset, so an empty list is returned
        // even when split rows exist.
        if (CollUtil.isEmpty(paymentBusinessDetails)) {
            return Collections.emptyList();
        }
        // 以活动项年月为粒度
        Map<String, PaymentBusinessDetail> paymentBusinessDetailMap = paymentBusinessDetails.stream().collect(Collectors.toMap(item -> item.getActivityItemCode() + "--" + item.getExpenseYearMonth(),
                Function.identity(), (o1, o2) -> {
                    // When several detail rows share an activity item and month, their paid
                    // amounts are summed into the first row, which mutates that entity in place.
                    // For example, rows of 30 and 70 for "A1--2024-05" become one row of 100.
                    o1.setPaymentTaxAmount(o1.getPaymentTaxAmount().add(o2.getPaymentTaxAmount()));
                    o1.setPaymentWithoutTaxAmount(o1.getPaymentWithoutTaxAmount().add(o2.getPaymentWithoutTaxAmount()));
                    return o1;
                }));
        // Split rows are merged on the same "activityItemCode--expenseYearMonth" key, summing the
        // applied amounts so that both maps line up key by key.
        Map<String, PaymentAmountSplitVO> paymentAmountSplitMap = paymentAmountSplitVOS.stream().collect(Collectors.toMap(item -> item.getActivityItemCode() + "--" + item.getExpenseYearMonth(),
                Function.identity(), (o1, o2) -> {
                    o1.setApplyWithTaxAmount(o1.getApplyWithTaxAmount().add(o2.getApplyWithTaxAmount()));
                    o1.setApplyWithoutTaxAmount(o1.getApplyWithoutTaxAmount().add(o2.getApplyWithoutTaxAmount()));
                    return o1;
                }));
        // 遍历两个map,有一边为空的，相减即可，没有的一边直接取相反数
        for (Map.Entry<String, PaymentBusinessDetail> entry : paymentBusinessDetailMap.entrySet()) {
            // Only keys present among the business details produce offset rows. Months that appear
            // only in the splits are returned to the caller but are not saved here.
            PaymentAmountSplitVO paymentAmountSplitVO = paymentAmountSplitMap.get(entry.getKey());
            // With no applied amount for this key, the offset is the paid amount negated. For
            // example, a paid amount of 100 becomes -100.
            if (paymentAmountSplitVO == null) {
                entry.getValue().setPaymentTaxAmount(entry.getValue().getPaymentTaxAmount().negate());
                entry.getValue().setPaymentWithoutTaxAmount(entry.getValue().getPaymentWithoutTaxAmount().negate());
                continue;
            }
            // The offset is the applied amount minus the paid amount. For example, an applied
            // amount of 150 against a paid amount of 100 gives 50, so once the new row is saved
            // the details total the applied amount.
            entry.getValue().setPaymentTaxAmount(paymentAmountSplitVO.getApplyWithTaxAmount().subtract(entry.getValue().getPaymentTaxAmount()));
            entry.getValue().setPaymentWithoutTaxAmount(paymentAmountSplitVO.getApplyWithoutTaxAmount().subtract(entry.getValue().getPaymentWithoutTaxAmount()));
        }
        // Every saved row is a new offset row (a fresh id) stamped with the caller taken from the
        // current token.
        paymentBusinessDetailMap.values().forEach(item -> {
            item.setId(null);
            item.setOperationUser(getTokenUser());
        });
        // 保存单据明细里的付款金额
        businessDetailService.saveBatch(paymentBusinessDetailMap.values());
        // 返回数据
        return paymentAmountSplitMap.values().stream().map(item -> {
            // Each result reports the merged applied amounts per item and month, not the offsets
            // that were just saved.
            ActivityClosedVO activityClosedVO = new ActivityClosedVO();
            activityClosedVO.setActivityCode(item.getActivityCode());
            activityClosedVO.setActivityItemCode(item.getActivityItemCode());
            activityClosedVO.setExpenseYearMonth(item.getExpenseYearMonth());
            activityClosedVO.setFiscalYearMonth(item.getFiscalYearMonth());
            activityClosedVO.setPaymentTaxAmount(item.getApplyWithTaxAmount());
            activityClosedVO.setPaymentWithoutTaxAmount(item.getApplyWithoutTaxAmount());
            return activityClosedVO;
        }).collect(Collectors.toList());
    }

    @Override
    public Map<String, Object> expediting(Long businessKey) {
        Map<String, Object> map = new HashMap<>();
        // An unknown business key yields an empty map instead of an error.
        PaymentInfoVO paymentInfoVO = paymentInfoService.queryInfoById(businessKey);
        if (paymentInfoVO == null) {
            return map;
        }
        // A reminder is allowed only while the payment is PENDING or WAITING. Any other status
        // fails with a message saying the reminder cannot be sent.
        if (!paymentInfoVO.getStatus().equals(PaymentApprovalStatusEnum.PENDING.getCode()) && !paymentInfoVO.getStatus().equals(PaymentApprovalStatusEnum.WAITING.getCode())) {
            Asserts.fail("无法进行催办");
        } else {
            // The task key is the empty string here, unlike the "payment" key used by the workflow
            // callbacks.
            TaskDTO taskDTO = new TaskDTO("", businessKey);
            // 邮件变量
            Object object = paymentInfoService.getEmailVariable(taskDTO);
            map.put("emailVariable", object);
            // 收件人信息
            List<String> approvalUserIdStrings = StringUtils.isBlank(paymentInfoVO.getApprovalUserIds()) ? Collections.emptyList() : Arrays.asList(paymentInfoVO.getApprovalUserIds().split(","));
            List<String> approvalUserNames = StringUtils.isBlank(paymentInfoVO.getApprovalUserNames()) ? Collections.emptyList() : Arrays.asList(paymentInfoVO.getApprovalUserNames().split(","));
            // Blank id entries are dropped and the rest are trimmed and parsed. A non-numeric
            // entry makes Long.valueOf throw NumberFormatException.
            List<Long> approvalUserIds = approvalUserIdStrings.stream().filter(StringUtils::isNotBlank).map(String::trim).map(Long::valueOf).collect(Collectors.toList());
            // Pairs are formed by position, up to the shorter list. For example, ids "7,9" and
            // names "X,Y,Z" give size 2 and the pairs (7,X) and (9,Y).
            int size = Math.min(approvalUserIds.size(), approvalUserNames.size());
            List<BaseIdNameVO> baseIdNameVOList = IntStream.range(0, size)
                    .mapToObj(i -> new BaseIdNameVO(approvalUserIds.get(i), approvalUserNames.get(i).trim()))
                    .collect(Collectors.toList());
            map.put("approvalUsers", baseIdNameVOList);
        }
        return map;
    }

    @Override
    public PageResult<WorkHandoverListVO> paymentWorkHandoverQueryList(WorkHandoverListQueryDTO workHandoverListQueryDTO) {
        return paymentWorkHandoverService.workHandoverQueryList(workHandoverListQueryDTO);
    }

    @Override
    public Boolean paymentWorkHandover(WorkHandoverDTO workHandoverDTO) {
        return paymentWorkHandoverService.workHandover(workHandoverDTO);
    }

    @Override
    public Boolean transferWorkflow(PaymentWorkflowTransferDTO dto) {
        // The business number is the only lookup key. A missing row or a row without an id both
        // fail with the same not-found message.
        PaymentInfo paymentInfo = paymentInfoService.selectOne(dto.getBusinessNo(), null);
        if (paymentInfo == null || paymentInfo.getId() == null) {
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(), "核销单不存在:" + dto.getBusinessNo());
        }
        TaskDTO taskDTO = new TaskDTO("payment", paymentInfo.getId());
        // The latest running task is looked up without a user filter, because the transfer moves
        // whichever task is current.
        TaskDTO runningTask = workflowUtil.getRunningLastTaskByBusinessKey(taskDTO);
        if (runningTask == null || runningTask.getFlowTaskId() == null) {
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(), "当前审批任务不存在");
        }
        // The caller's node key must match the running task's node, so that a stale callback
        // cannot move a task at a different step.
        if (!Objects.equals(dto.getNodeKey(), runningTask.getNodeKey())) {
            throw new BusinessException("00000003", "审批失败,不在当前审批节点");
        }
        SysUserSimpleVO user = getUserByUserNumber(dto.getEmployeeNo());
        // The task is reassigned to the user resolved from the employee number, with "system"
        // passed as the third argument.
        workflowUtil.transferTaskInstance(runningTask.getFlowTaskId(), user.getId(), "system");
        return true;
    }

    @Override
    public ApprovalResultCallbackVO approvalResult(ApprovalResultCallbackDto dto) {
        PaymentInfo paymentInfo = paymentInfoService.selectOne(dto.getBusinessNo(), null);
        if (paymentInfo == null || paymentInfo.getId() == null) {
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(), "核销单不存在:" + dto.getBusinessNo());
        }
        // The user is resolved before the task lookup because the running task is searched for
        // this user's id, so an unknown employee fails before any workflow call.
        SysUserSimpleVO user = getUserByUserNumber(dto.getEmployeeNo());
        TaskDTO taskDTO = new TaskDTO("payment", paymentInfo.getId());
        TaskDTO runningTask = workflowUtil.getRunningLastTaskByBusinessKey(user.getId(), taskDTO);
        if (runningTask == null || runningTask.getFlowTaskId() == null) {
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(), "当前审批任务不存在");
        }
        if (!Objects.equals(dto.getNodeKey(), runningTask.getNodeKey())) {
            throw new BusinessException("00000003", "审批失败,不在当前审批节点");
        }
        // The same TaskDTO that was used for the lookup is reused as the completion request, now
        // carrying the flow task id and the approver's remark.
        taskDTO.setFlowTaskId(runningTask.getFlowTaskId());
        taskDTO.setRemark(dto.getApprovalRemark());
        if (PaymentApprovalStatusEnum.APPROVED.getCode().equals(dto.getApprovalResult())) {
            // If batchComplete reports false on the left, its right-hand message becomes the
            // failure text.
            ImmutablePair<Boolean, String> complete = workflowUtil.batchComplete(List.of(taskDTO));
            Asserts.fail(!complete.getLeft(), complete.getRight());
            // 审批通过时回调信息
            return queryNextNodeKey(paymentInfo.getId());
        } else if (PaymentApprovalStatusEnum.REJECTED.getCode().equals(dto.getApprovalResult())) {
            ImmutablePair<Boolean, String> complete = workflowUtil.batchReject(List.of(taskDTO));
            Asserts.fail(!complete.getLeft(), complete.getRight());
            // 审批驳回时返回空的回调信息
            return new ApprovalResultCallbackVO();
        } else {
            // Any result code other than APPROVED or REJECTED is refused without touching the
            // workflow.
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(), "审批结果不合法");
        }
    }

    /**
     * Rolls back on any exception, so a failing revoke or split deletion also undoes the status
     * change made just before it.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean revokeWorkflow(ApprovalRevokeCallbackDto dto) {
        Asserts.fail(dto == null || StringUtils.isBlank(dto.getBusinessNo()), "业务单号不能为空");
        PaymentInfo paymentInfo = paymentInfoService.selectOne(dto.getBusinessNo(), null);
        if (paymentInfo == null || paymentInfo.getId() == null) {
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(), "核销单不存在:" + dto.getBusinessNo());
        }
        // Only a PENDING payment can be revoked. Any other status fails with a business-type
        // error.
        if (!PaymentApprovalStatusEnum.PENDING.getCode().equals(paymentInfo.getStatus())) {
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(), "核销业务类型异常,请检查!");
        }
        // The status goes back to OPEN first, then the workflow instance is revoked, then the
        // split rows are deleted, all inside the surrounding transaction.
        paymentInfoService.updateApprovalStatus(paymentInfo.getId(), PaymentApprovalStatusEnum.OPEN.getCode());
        workflowUtil.revoke(new TaskDTO("payment", paymentInfo.getId()));
        paymentInfoService.deleteSplit(paymentInfo.getId(), true);
        return true;
    }

    private SysUserSimpleVO getUserByUserNumber(String employeeNo) {
        // Queries the user service for a single employee number, and FeignUtil.data unwraps the
        // response into a map keyed by employee number.
        Map<String, SysUserSimpleVO> userMap = FeignUtil.data(sysClient.getListByUserNumbers(List.of(employeeNo)));
        SysUserSimpleVO user = userMap == null ? null : userMap.get(employeeNo);
        // A missing entry or a user without an id both fail with the same not-found error, so
        // callers can use the returned id directly.
        if (user == null || user.getId() == null) {
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(), "未查询到审批用户:" + employeeNo);
        }
        return user;
    }

    private ApprovalResultCallbackVO queryNextNodeKey(Long paymentInfoId) {
        ApprovalResultCallbackVO vo = new ApprovalResultCallbackVO();
        // Called after a completion. A null result leaves nextNodeKey unset, so the caller
        // receives a callback with no next node.
        TaskDTO nextTask = workflowUtil.getRunningLastTaskByBusinessKey(new TaskDTO("payment", paymentInfoId));
        if (nextTask != null) {
            vo.setNextNodeKey(nextTask.getNodeKey());
        }
        return vo;
    }
}
