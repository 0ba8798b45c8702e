/*
 * Drives the approval workflow for a rebate contract closure: it starts, revokes and
 * batch-completes workflow tasks, and reacts to approval, rejection and revocation by rewriting
 * the closure's status. Each status change goes through updateInfoStatus, which loads the closure
 * and its contract items, copies the current node and approvers from the task, pushes the status
 * onto the matching accruals and saves the closure. Only the closed status triggers
 * sendExpensePoolData, which turns qualifying items into expense pool rows for the payment
 * service. Separately, it builds the variable map for notification emails and the extension fields
 * that index the workflow instance for searching.
 */
package com.renrelin.sip.contract.domain.contract.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.closure.domain.closure.entity.ClosureContractItem;
import com.renrelin.sip.closure.domain.closure.entity.ClosureInfo;
import com.renrelin.sip.closure.domain.closure.repository.ClosureApprovalLogMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureContractItemMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureInfoMapper;
import com.renrelin.sip.closure.dto.ContractAccrualDto;
import com.renrelin.sip.closure.dto.ContractAccrualJsonDto;
import com.renrelin.sip.closure.enums.ClosureStatusEnum;
import com.renrelin.sip.closure.enums.ClosureTypeEnum;
import com.renrelin.sip.closure.enums.ContractClosureStatusEnum;
import com.renrelin.sip.closure.vo.ClosureInfoVO;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrual;
import com.renrelin.sip.contract.domain.contract.repository.ContractAccrualMapper;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.ApprovalSubTypeEnum;
import com.renrelin.sip.enums.ExtArrayFieldKeyEnum;
import com.renrelin.sip.model.BaseIdNameVO;
import com.renrelin.sip.service.WorkflowService;
import com.renrelin.sip.tpm.payment.dto.PaymentExpensePoolDTO;
import com.renrelin.sip.tpm.payment.enums.ExpensePoolTypeEnum;
import com.renrelin.sip.tpm.payment.enums.PaymentTypeEnum;
import com.renrelin.sip.tpm.payment.feign.client.PaymentClient;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.WorkflowUtil;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered under the bean name CLOSURE_REBATE, so code that resolves a WorkflowService by that
 * name receives this implementation.
 */
@Service("CLOSURE_REBATE")
@Slf4j
public class ClosureRebateWorkflowServiceImpl extends BaseApplicationService implements WorkflowService {

    @Resource
    private ClosureApprovalLogMapper closureApprovalLogMapper;
    @Resource
    private WorkflowUtil workflowUtil;

    @Resource
    private ClosureInfoMapper closureInfoMapper;

    @Resource
    private ClosureContractItemMapper closureContractItemMapper;

    @Resource
    private ContractAccrualMapper accrualMapper;

    @Resource
    private ExpenseRelatedClient expenseRelatedClient;

    @Resource
    private CustomerRelatedClient customerRelatedClient;

    @Resource
    private PaymentClient paymentClient;

    /**
     * Base link of the web application, passed to email templates as the url variable.
     */
    @Value("${tpm.login.url}")
    private String tpmUrl;

    /**
     * Supplies the business-zone id to display-name map used in emails.
     */
    @Resource
    private BusinessZoneProperties businessZoneProperties;

    /**
     * Builds template variables for a closure email from the closure header, its items and the
     * task, summing item amounts for the totals; for example, items of 100 and 50 with tax give
     * closureWithAmount 150. A null item amount makes BigDecimal.add throw, and an unknown closure
     * type code fails at requireNonNull.
     */
    public Object getEmailVariableByBusinessId(TaskDTO taskDTO) {
        Long businessId = taskDTO.getBusinessKey();
        ClosureInfo closureInfo = closureInfoMapper.selectClosureInfoById(businessId);
        BigDecimal closureWithAmount = BigDecimal.ZERO;
        BigDecimal closureWithOutAmount = BigDecimal.ZERO;
        List<ClosureContractItem> closureContractItems = closureContractItemMapper.selectByClosurecId(businessId);
        for (ClosureContractItem closureContractItem : closureContractItems) {
            closureWithAmount = closureWithAmount.add(closureContractItem.getClosureWithTaxAmount());
            closureWithOutAmount = closureWithOutAmount.add(closureContractItem.getClosureWithoutTaxAmount());
        }
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        String closureType = Objects.requireNonNull(ClosureTypeEnum.getNameByCode(closureInfo.getClosureType()));
        // Customer name falls back to the vendor name, then to an empty string when both are
        // blank.
        String soldToName = StringUtils.isNotBlank(closureInfo.getSoldToName()) ? closureInfo.getSoldToName() :
                (StringUtils.isNotBlank(closureInfo.getVendorName()) ? closureInfo.getVendorName() : "");
        Map<String, Object> map = new HashMap<>();
        map.put("businessZoneName", buNameMap.get(closureInfo.getBusinessZoneId()));
        map.put("closureCode", closureInfo.getClosureCode());
        map.put("closureType", closureType);
        map.put("closureWithAmount", closureWithAmount);
        map.put("closureWithOutAmount", closureWithOutAmount);
        map.put("soldToName", soldToName);
        map.put("paymentMethod", closureInfo.getPaymentMethodName());
        map.put("applyUserName", closureInfo.getApplyUserName());
        map.put("applyTime", closureInfo.getApplyTime());
        map.put("approvalUserName", taskDTO.getAssigneeUserName());
        map.put("approvalTime", taskDTO.getApprovalTime());
        map.put("remark", taskDTO.getRemark());
        map.put("sendTime", LocalDate.now());
        map.put("url", tpmUrl);
        return map;
    }

    /**
     * Maps the requested status onto the closure, records the current node and approvers, updates
     * the related accruals and saves; a status matching none of the branches leaves the stored
     * status as it was.
     */
    private void updateInfoStatus(Long businessId, String status, TaskDTO dto) {
        log.info("结案 流程日志 updateInfoStatus  ---->{}", businessId ,  status );

        ClosureInfo closureInfo = closureInfoMapper.selectById(businessId);

        List<ClosureContractItem> closureContractItems = closureContractItemMapper.selectByClosurecId(closureInfo.getId());
        if (ContractClosureStatusEnum.CLOSURED.getCode().equalsIgnoreCase(status)) {
            closureInfo.setStatus(ContractClosureStatusEnum.CLOSURED.getCode());
            // The expense pool push happens here, before the closure is saved, so a failure in it
            // stops the save as well.
            sendExpensePoolData(closureInfo, closureContractItems);
        }
        if (ContractClosureStatusEnum.CLOSURING.getCode().equalsIgnoreCase(status)) {
            closureInfo.setStatus(ContractClosureStatusEnum.CLOSURING.getCode());
        }
        if (ContractClosureStatusEnum.REJECTED.getCode().equalsIgnoreCase(status)) {
            closureInfo.setStatus(ContractClosureStatusEnum.REJECTED.getCode());
        }
        // A null or empty status is treated as returning the closure to open.
        if (StringUtils.isEmpty(status) || ContractClosureStatusEnum.OPEN.getCode().equalsIgnoreCase(status)) {
            closureInfo.setStatus(ContractClosureStatusEnum.OPEN.getCode());
        }
        closureInfo.setApprovalNode(dto.getNodeName());
        //审批人
        if (ObjectUtil.isNotEmpty(dto.getAssigneeUserId())) {
            closureInfo.setApprovalUserIds(String.valueOf(dto.getAssigneeUserId()));
            closureInfo.setApprovalUserNames(dto.getAssigneeUserName());
        } else if (CollUtil.isNotEmpty(dto.getApprovalUser())){
            closureInfo.setApprovalUserIds(dto.getApprovalUser().stream().map(BaseIdNameVO::getId).map(String::valueOf).collect(Collectors.joining(",")));
            closureInfo.setApprovalUserNames(dto.getApprovalUser().stream().map(BaseIdNameVO::getName).collect(Collectors.joining(",")));
        }

        // The last approval time is stamped for every status except the in-progress closing one.
        if (!ClosureStatusEnum.CLOSURING.getCode().equalsIgnoreCase(status)) {
            closureInfo.setLastApprovalTime(LocalDateTime.now());
        }
        // Uses the status now on the closure rather than the argument, so accruals follow the
        // value that will actually be saved.
        updateAccrualStatus(closureContractItems, closureInfo.getStatus());
        closureInfoMapper.saveOrUpdate(closureInfo, getTokenUser());

    }

    /**
     * For each closure item, finds the accruals with the same term, month, customer and expense
     * type, and sends one status update keyed by those codes plus the latest payment month found.
     */
    private void updateAccrualStatus(List<ClosureContractItem> closureContractItems, String status) {
        for (ClosureContractItem closureContractItem : closureContractItems) {
            LambdaQueryWrapper<ContractAccrual> lqw = Wrappers.<ContractAccrual>lambdaQuery()
                    .eq(ContractAccrual::getContractTermCode, closureContractItem.getContractTermCode())
                    .eq(ContractAccrual::getPaymentMonth, closureContractItem.getContractAccrualJson().getFinancialMonth())
                    .eq(ContractAccrual::getSoldToCode, closureContractItem.getCustomerCode())
                    .eq(ContractAccrual::getExpenseTypeCode, closureContractItem.getExpenseTypeCode());
            List<ContractAccrual> contractAccruals = accrualMapper.selectList(lqw);
            // Because the query already fixes the payment month, the maximum equals the item's
            // financial month when any row matches; with no match the update is sent with a null
            // month.
            Optional<Integer> maxFinallyMonth = contractAccruals.stream()
                    .map(ContractAccrual::getPaymentMonth)
                    .max(Comparator.comparing(Integer::intValue));
            ContractAccrualDto accrualUpdateDto = new ContractAccrualDto();
            accrualUpdateDto.setCustomerCode(closureContractItem.getCustomerCode());
            accrualUpdateDto.setExpenseTypeCode(closureContractItem.getExpenseTypeCode());
            accrualUpdateDto.setContractTermCode(closureContractItem.getContractTermCode());
            accrualUpdateDto.setClosureStatus(status);
            accrualUpdateDto.setFinancialMonth(maxFinallyMonth.orElse(null));
            log.info("updateAccrualStatus updateAccrualStatus{}", accrualUpdateDto.getClosureStatus());
            closureApprovalLogMapper.updateAccrualStatus(accrualUpdateDto);
        }
    }

    /**
     * Creates expense pool rows in the payment service for closed items paid as free goods or as
     * AR deduction; nothing is sent when there are no items or none qualify.
     */
    private void sendExpensePoolData(ClosureInfo closureInfo, List<ClosureContractItem> closureContractItems) {

        if (CollUtil.isNotEmpty(closureContractItems)) {
            List<PaymentExpensePoolDTO> paymentExpensePoolList = new ArrayList<>();
            List<ExpenseVO> expenseVOList = FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(closureContractItems.stream().map(ClosureContractItem::getExpenseTypeCode).collect(Collectors.toList())));
            // Collectors.toMap throws if the expense service returns the same expense code twice.
            Map<String, String> expenseMap = expenseVOList.stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName));
            List<CustomerVO> data = FeignUtil.data(customerRelatedClient.queryCustomerByCode(closureContractItems.stream().map(ClosureContractItem::getCustomerCode).distinct().collect(Collectors.toList())));
            // Customers without a local name are dropped first because toMap rejects null values;
            // their pool rows then get a null sold-to name.
            Map<String, String> soldCodeMap = data.stream().filter(item -> item.getSoldToLocalName() != null)
                    .collect(Collectors.toMap(CustomerVO::getSoldToCode, CustomerVO::getSoldToLocalName));
            for (ClosureContractItem closureContractItem : closureContractItems) {
                ContractAccrualJsonDto contractAccrualJson = closureContractItem.getContractAccrualJson();
                // The payment method is compared case-insensitively against the two qualifying
                // codes; other methods produce no pool row.
                if (StringUtils.equalsAnyIgnoreCase(closureContractItem.getPaymentMethod(),
                        PaymentTypeEnum.FREE_GOODS_SETTLEMENT.getCode(), PaymentTypeEnum.AR_DEDUCTION_ON_INVOICE.getCode())) {
                    boolean isFreeGoods = StringUtils.equals(closureContractItem.getPaymentMethod(),
                            PaymentTypeEnum.FREE_GOODS_SETTLEMENT.getCode());
                    PaymentExpensePoolDTO expensePool = new PaymentExpensePoolDTO();
                    expensePool.setSoldToCode(closureContractItem.getCustomerCode());
                    expensePool.setSoldToName(soldCodeMap.get(closureContractItem.getCustomerCode()));
                    // Free goods go to the non-SKU free goods pool, everything else reaching here
                    // goes to the AR deduction pool.
                    expensePool.setExpensePoolType(isFreeGoods ? ExpensePoolTypeEnum.FREE_GOODS_NON_SKU.getCode() : ExpensePoolTypeEnum.AR_DEDUCTION_POOL.getCode());
                    expensePool.setContractCode(contractAccrualJson.getKacCode());
                    expensePool.setContractItemCode(closureContractItem.getContractTermCode());
                    expensePool.setClosureCode(closureInfo.getClosureCode());
                    // A pool row is tied to the whole closure, not to a closure item.
                    expensePool.setClosureItemCode(null);
                    expensePool.setExpenseTypeCode(closureContractItem.getExpenseTypeCode());
                    expensePool.setExpenseTypeName(expenseMap.get(closureContractItem.getExpenseTypeCode()));
                    expensePool.setClosureDate(LocalDate.now());
                    expensePool.setPoolTs(closureContractItem.getClosureWithTaxAmount());
                    expensePool.setPoolTsWithoutTax(closureContractItem.getClosureWithoutTaxAmount());
                    // A new pool has nothing frozen or applied yet, so its available amount equals
                    // the full with-tax closure amount.
                    expensePool.setFrozenTs(BigDecimal.ZERO);
                    expensePool.setApplyTs(BigDecimal.ZERO);
                    expensePool.setAvailableTs(closureContractItem.getClosureWithTaxAmount());
                    // Quantities are zeroed only for free goods pools; AR pools leave them unset.
                    if (isFreeGoods) {
                        expensePool.setPoolQuantity(0);
                        expensePool.setFrozenQuantity(0);
                        expensePool.setApplyQuantity(0);
                        expensePool.setAvailableQuantity(0);
                    }
                    expensePool.setRemark(closureContractItem.getRemark());
                    expensePool.setBusinessZoneId(closureContractItem.getBusinessZoneId());
                    expensePool.setBusinessZoneBitmap(closureContractItem.getBusinessZoneBitmap());
                    paymentExpensePoolList.add(expensePool);
                }
            }
            if (CollUtil.isNotEmpty(paymentExpensePoolList)) {
                log.info("sendPaymentData --paymentExpensePoolList {} ", paymentExpensePoolList.size());
                paymentClient.saveExpensePool(paymentExpensePoolList);
            }
        }
    }

    /**
     * Approval marks the closure closed, which also creates the expense pools.
     */
    public void updateStatusWhenApproved(Long businessId, TaskDTO dto) {
        updateInfoStatus(businessId, ContractClosureStatusEnum.CLOSURED.getCode(), dto);
    }

    /**
     * Rejection marks the closure rejected without touching expense pools.
     */
    public void updateStatusWhenRejected(Long businessId, TaskDTO dto) {
        updateInfoStatus(businessId, ContractClosureStatusEnum.REJECTED.getCode(), dto);
    }

    /**
     * Only starts the workflow; the closure status is not changed here.
     */
    @Override
    public Boolean apply(Long businessId, TaskDTO dto) {
        workflowUtil.start(dto);
        return true;
    }


    /**
     * The workflow is revoked first, then the closure and its accruals return to open; an
     * exception rolls back the database changes made within this method.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean revoke(Long businessId, TaskDTO dto) {
        //调用工作流撤回
        workflowUtil.revoke(dto);
        //修改结案状态为待提交
        updateInfoStatus(businessId, ContractClosureStatusEnum.OPEN.getCode(), dto);
        return true;
    }

    /**
     * Approves or rejects all given tasks in one batch call; the left value of the returned pair
     * is the success flag and the right value the message, and a false flag is passed to
     * Asserts.fail together with that message.
     */
    public Boolean complete(List<TaskDTO> taskDTOList, Boolean approve) {
        ImmutablePair<Boolean, String> data;
        if (Boolean.TRUE.equals(approve)) {
            data = workflowUtil.batchComplete(taskDTOList);
        } else {
            data = workflowUtil.batchReject(taskDTOList);
        }
        Asserts.fail(!data.getLeft(), data.getRight());
        return true;
    }

    /**
     * Builds the workflow instance extension fields for a closure, failing with a message when the
     * closure cannot be found.
     */
    public FlowInstanceExtDto convertFlowInstanceExtDto(Long businessId) {
        ClosureInfoVO closureInfo = closureInfoMapper.selectClosureVOInfo(businessId);
        Asserts.fail(closureInfo == null, "未找合同结案信息");
        FlowInstanceExtDto flowInstanceExtDto = new FlowInstanceExtDto();
        //长整型字段
        flowInstanceExtDto.setExtLongField5(BigDecimal.ZERO.longValue());
        flowInstanceExtDto.setExtStringField1(ApprovalSubTypeEnum.CLOSURE_APPLY.getCode());
        //金额乘以10000后以长整型保存
        flowInstanceExtDto.setExtLongField2(new BigDecimal(closureInfo.getApplyAmountWithTax()).multiply(new BigDecimal(10000L)).longValue());
        flowInstanceExtDto.setExtLongField3(new BigDecimal(closureInfo.getApplyAmountWithoutTax()).multiply(new BigDecimal(10000L)).longValue());
        flowInstanceExtDto.setExtStringField1(ApprovalSubTypeEnum.CLOSURE_APPLY.getCode());
        flowInstanceExtDto.setExtStringField2(closureInfo.getClosureCode());
        flowInstanceExtDto.setExtStringField3(null);
        flowInstanceExtDto.setExtStringField4(closureInfo.getClosureType());
        flowInstanceExtDto.setExtStringField5(closureInfo.getOriginalBusinessCode());
        flowInstanceExtDto.setExtStringField6(closureInfo.getOriginalBusinessName());
        // Concatenates name, codes and applicant into one keyword string with no separator;
        // String.join writes a null element as the text "null".
        String keyword = String.join("", closureInfo.getOriginalBusinessName(),
                closureInfo.getOriginalBusinessCode(), closureInfo.getClosureCode(),
                closureInfo.getApplyUserName());
        // The business-zone bitmap is expanded by BitmapUtils.toPositions and stored as strings
        // under the MORE_BU key; a null bitmap throws here.
        flowInstanceExtDto.setExtArrayFields(Map.of(ExtArrayFieldKeyEnum.MORE_BU.getCode(),
                BitmapUtils.toPositions(closureInfo.getBusinessZoneBitmap().longValue()).stream().map(String::valueOf).collect(Collectors.toList())));
        flowInstanceExtDto.setExtStringField7(keyword);
        return flowInstanceExtDto;
    }
}
