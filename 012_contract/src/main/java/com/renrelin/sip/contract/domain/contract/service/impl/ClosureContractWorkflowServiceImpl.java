/*
 * Handles the contract-closure approval workflow: it starts, revokes, and batch-completes or
 * rejects flow tasks through WorkflowUtil, and writes each outcome back to the closure record.
 * updateInfoStatus is the shared path for approve, reject and revoke. It resolves the status,
 * records the approver details, pushes the resolved status to every closure item's accrual row,
 * and saves the record. Only a final approval also calls sendPaymentData, which turns closure
 * items into settlement-posting rows or expense-pool rows and sends them to the payment service
 * before the save. Two read-only helpers build email template variables and the flow instance's
 * searchable extension fields from the same closure data.
 */
package com.renrelin.sip.contract.domain.contract.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.closure.domain.closure.entity.ClosureContractItem;
import com.renrelin.sip.closure.domain.closure.entity.ClosureContractSplit;
import com.renrelin.sip.closure.domain.closure.entity.ClosureInfo;
import com.renrelin.sip.closure.domain.closure.repository.ClosureApprovalLogMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureContractItemMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureContractSplitMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureInfoMapper;
import com.renrelin.sip.closure.dto.ContractAccrualDto;
import com.renrelin.sip.closure.dto.ContractAccrualJsonDto;
import com.renrelin.sip.closure.enums.ClosureStatusEnum;
import com.renrelin.sip.closure.enums.ClosureTypeEnum;
import com.renrelin.sip.closure.enums.ContractClosureStatusEnum;
import com.renrelin.sip.closure.vo.ClosureInfoVO;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.contract.domain.contract.entity.ContractInfo;
import com.renrelin.sip.contract.domain.contract.repository.ContractInfoMapper;
import com.renrelin.sip.dataCenter.client.CostCenterClient;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CostCenterVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.ApprovalSubTypeEnum;
import com.renrelin.sip.enums.ExtArrayFieldKeyEnum;
import com.renrelin.sip.model.BaseIdNameVO;
import com.renrelin.sip.service.WorkflowService;
import com.renrelin.sip.tpm.payment.dto.PaymentBusinessDetailDTO;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 合同结案相关
 */
@Slf4j
@Service("CLOSURE_CONTRACT")
public class ClosureContractWorkflowServiceImpl extends BaseApplicationService implements WorkflowService {

    /**
     * Used only by updateAccrualStatus, to write the closure status onto accrual rows.
     */
    @Resource
    private ClosureApprovalLogMapper closureApprovalLogMapper;
    @Resource
    private WorkflowUtil workflowUtil;
    @Resource
    private ClosureInfoMapper closureInfoMapper;
    @Resource
    private ClosureContractItemMapper closureContractItemMapper;
    @Resource
    private ClosureContractSplitMapper closureContractSplitMapper;
    @Resource
    private PaymentClient paymentClient;
    @Resource
    private ContractInfoMapper contractInfoMapper;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private DictUtil dictUtil;
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    @Resource
    private CostCenterClient costCenterClient;

    /**
     * Login address of the TPM site, put into every email variable map as the link target.
     */
    @Value("${tpm.login.url}")
    private String tpmUrl;

    /**
     * Supplies the map from business-zone id to business-unit name used in email variables.
     */
    @Resource
    private BusinessZoneProperties businessZoneProperties;

    /**
     * Builds the variable map for an approval email: the business key is the closure id, amounts
     * are summed over its items, and task fields supply approver, time and remark.
     */
    public Object getEmailVariableByBusinessId(TaskDTO taskDTO) {
        Long businessId = taskDTO.getBusinessKey();
        ClosureInfo closureInfo = closureInfoMapper.selectClosureInfoById(businessId);
        BigDecimal closureWithAmount = BigDecimal.ZERO;
        BigDecimal closureWithOutAmount = BigDecimal.ZERO;
        // Sums both amounts across all items, so two items of 100 and 50 with tax give
        // closureWithAmount 150; with no items both totals stay zero.
        List<ClosureContractItem> closureContractItems = closureContractItemMapper.selectByClosurecId(businessId);
        for (ClosureContractItem closureContractItem : closureContractItems) {
            closureWithAmount = closureWithAmount.add(closureContractItem.getClosureWithTaxAmount());
            closureWithOutAmount = closureWithOutAmount.add(closureContractItem.getClosureWithoutTaxAmount());
        }
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        // An unknown closure-type code yields null here, and requireNonNull then throws instead of
        // putting a null into the map.
        String closureType = Objects.requireNonNull(ClosureTypeEnum.getNameByCode(closureInfo.getClosureType()));
        // Prefers the sold-to name, falls back to the vendor name, and uses an empty string when
        // both are blank.
        String soldToName = StringUtils.isNotBlank(closureInfo.getSoldToName()) ? closureInfo.getSoldToName() :
                StringUtils.isNotBlank(closureInfo.getVendorName()) ? closureInfo.getVendorName() : "";
        Map<String, Object> map = new HashMap<>();
        // A zone id missing from the configured map puts a null name into the variables.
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
     * Single place where a workflow outcome changes the closure; the status argument decides which
     * of the branches below applies before approver fields are stamped and the record is saved.
     */
    private void updateInfoStatus(Long businessId, String status, TaskDTO dto) {
        ClosureInfo closureInfo = closureInfoMapper.selectById(businessId);
        List<ClosureContractItem> closureContractItems = closureContractItemMapper.selectByClosurecId(closureInfo.getId());
        // 判断是否是通过的状态，通过的状态，需要推送结案数据
        if (ContractClosureStatusEnum.CLOSURED.getCode().equalsIgnoreCase(status)) {
            closureInfo.setStatus(ContractClosureStatusEnum.CLOSURED.getCode());
            sendPaymentData(closureInfo, closureContractItems);
        }
        // 中间的节点审批
        if (ContractClosureStatusEnum.CLOSURING.getCode().equalsIgnoreCase(status)) {
            closureInfo.setStatus(ContractClosureStatusEnum.CLOSURING.getCode());
        }
        // 驳回的状态
        if (ContractClosureStatusEnum.REJECTED.getCode().equalsIgnoreCase(status)) {
            closureInfo.setStatus(ContractClosureStatusEnum.REJECTED.getCode());
        }
        // 状态为空时恢复为打开
        if (StringUtils.isEmpty(status) || ContractClosureStatusEnum.OPEN.getCode().equalsIgnoreCase(status)) {
            closureInfo.setStatus(ContractClosureStatusEnum.OPEN.getCode());
        }

        // A status that matches none of the four codes above leaves the stored status unchanged;
        // the approval node is still overwritten.
        closureInfo.setApprovalNode(dto.getNodeName());
        // A single assignee takes priority; otherwise every candidate approver is written as
        // comma-joined ids and names; with neither, the previous approver fields stay as they
        // were.
        if (ObjectUtil.isNotEmpty(dto.getAssigneeUserId())) {
            closureInfo.setApprovalUserIds(String.valueOf(dto.getAssigneeUserId()));
            closureInfo.setApprovalUserNames(dto.getAssigneeUserName());
        } else if (CollUtil.isNotEmpty(dto.getApprovalUser())) {
            closureInfo.setApprovalUserIds(dto.getApprovalUser()
                    .stream()
                    .map(BaseIdNameVO::getId)
                    .map(String::valueOf)
                    .collect(Collectors.joining(StrUtil.COMMA)));
            closureInfo.setApprovalUserNames(dto.getApprovalUser()
                    .stream()
                    .map(BaseIdNameVO::getName)
                    .collect(Collectors.joining(StrUtil.COMMA)));
        }
        // The last approval time is stamped for every status except one equal to
        // ClosureStatusEnum's CLOSURING code, so intermediate approvals keep the earlier time.
        if (!ClosureStatusEnum.CLOSURING.getCode().equalsIgnoreCase(status)) {
            closureInfo.setLastApprovalTime(LocalDateTime.now());
        }
        // Passes the resolved status from closureInfo rather than the raw argument, so an empty
        // argument reaches the accrual rows as the open code.
        this.updateAccrualStatus(closureContractItems, closureInfo.getStatus());
        // Saved after the accrual rows are updated, using the current token user.
        closureInfoMapper.saveOrUpdate(closureInfo,getTokenUser());
    }

    /**
     * 更新状态
     */
    private void updateAccrualStatus(List<ClosureContractItem> closureContractItems, String status) {
        // Each item must carry accrual JSON, since its financial month is read without a null
        // check.
        log.info("updateAccrualStatus size{}", closureContractItems.size());
        for (ClosureContractItem closureContractItem : closureContractItems) {
            Integer financialMonth = closureContractItem.getContractAccrualJson().getFinancialMonth();
            // Customer, expense type, contract term and financial month identify the accrual row
            // whose closure status is set; items sharing all four update the same row again.
            ContractAccrualDto accrualUpdateDto = new ContractAccrualDto();
            accrualUpdateDto.setCustomerCode(closureContractItem.getCustomerCode());
            accrualUpdateDto.setExpenseTypeCode(closureContractItem.getExpenseTypeCode());
            accrualUpdateDto.setContractTermCode(closureContractItem.getContractTermCode());
            accrualUpdateDto.setClosureStatus(status);
            accrualUpdateDto.setFinancialMonth(financialMonth);
            log.info("updateAccrualStatus updateAccrualStatus {}", accrualUpdateDto.getClosureStatus());
            closureApprovalLogMapper.updateAccrualStatus(accrualUpdateDto);
        }
    }

    /**
     * Final approval: sets the closed status, which is the only path that sends payment data.
     */
    public void updateStatusWhenApproved(Long businessId, TaskDTO dto) {
        updateInfoStatus(businessId, ContractClosureStatusEnum.CLOSURED.getCode(), dto);
    }

    /**
     * Rejection sets the rejected status without touching payment data.
     */
    public void updateStatusWhenRejected(Long businessId, TaskDTO dto) {
        updateInfoStatus(businessId, ContractClosureStatusEnum.REJECTED.getCode(), dto);
    }

    /**
     * Only starts the flow instance; the closure status is not changed here.
     */
    @Override
    public Boolean apply(Long businessId, TaskDTO dto) {
        workflowUtil.start(dto);
        return true;
    }

    @Override
    public Boolean revoke(Long businessId, TaskDTO dto) {
        // The flow is revoked first, then the closure returns to the open status and its accrual
        // rows are reset to match.
        workflowUtil.revoke(dto);
        updateInfoStatus(businessId, ContractClosureStatusEnum.OPEN.getCode(), dto);
        return true;
    }

    /**
     * Completes or rejects all tasks in one batch call; a null flag counts as a rejection.
     */
    public Boolean complete(List<TaskDTO> taskDTOList, Boolean b) {
        ImmutablePair<Boolean, String> data;
        if (Boolean.TRUE.equals(b)) {
            data = workflowUtil.batchComplete(taskDTOList);
        } else {
            data = workflowUtil.batchReject(taskDTOList);
        }
        // The success flag is negated so that an unsuccessful batch goes through Asserts.fail with
        // the message the batch returned.
        Asserts.fail(!data.getLeft(), data.getRight());
        return true;
    }

    /**
     * Turns closure items into payment records: items paid by free goods or by AR deduction become
     * one expense-pool row each, and all other payment methods become one settlement-posting row
     * per split; each list is sent only if it is non-empty.
     */
    private void sendPaymentData(ClosureInfo closureInfo, List<ClosureContractItem> closureContractItems) {
        // An empty item list sends nothing and makes no lookup calls.
        if (CollUtil.isNotEmpty(closureContractItems)) {
            log.info("sendPaymentData --closureContractItems {} ", closureContractItems.size());
            // 结算过账
            List<PaymentBusinessDetailDTO> paymentBusinessDetailList = new ArrayList<>();
            // 资金池可使用额度表
            List<PaymentExpensePoolDTO> paymentExpensePoolList = new ArrayList<>();
            // Lookups are made once for all items: payment-method names from the dictionary,
            // expense-type names and customer names by code.
            Map<String, String> paymentMethod = dictUtil.getValueNameMap("payment_method");
            List<ExpenseVO> expenseVOList = FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(closureContractItems.stream()
                    .map(ClosureContractItem::getExpenseTypeCode).collect(Collectors.toList())));
            // Collectors.toMap throws if the returned expense types repeat a code.
            Map<String, String> expenseMap = expenseVOList.stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName));
            List<CustomerVO> data = FeignUtil.data(customerRelatedClient.queryCustomerByCode(closureContractItems.stream()
                    .map(ClosureContractItem::getCustomerCode).distinct().collect(Collectors.toList())));
            // Customers without a local name are dropped because toMap cannot hold null values;
            // those items get a null sold-to name, and a repeated sold-to code would make toMap
            // throw.
            Map<String, String> soldCodeMap = data.stream().filter(item -> item.getSoldToLocalName() != null)
                    .collect(Collectors.toMap(CustomerVO::getSoldToCode, CustomerVO::getSoldToLocalName));
            for (ClosureContractItem closureContractItem : closureContractItems) {
                ContractAccrualJsonDto contractAccrualJson = closureContractItem.getContractAccrualJson();
                // 合同信息
                List<ContractInfo> contractInfoList = contractInfoMapper.selectList(Wrappers.<ContractInfo>lambdaQuery()
                        .eq(ContractInfo::getKacCode, contractAccrualJson.getKacCode())
                        .eq(ContractInfo::getIsCalculate, 1));
                // At least one contract with this KAC code and the calculate flag set to 1 must
                // exist, or get(0) throws; when several match, the first returned is used.
                ContractInfo contractInfo = contractInfoList.get(0);
                CostCenterVO centerVO = null;
                // 成本中心信息
                List<CostCenterVO> costCenterList = FeignUtil.data(costCenterClient.selectListBySoldToCode(ListUtil.of(closureContractItem.getCustomerCode())));
                if (CollUtil.isNotEmpty(costCenterList)) {
                    centerVO = costCenterList.get(0);
                }
                // 非 空返和应收 的默认放结算过账
                if (!StringUtils.equalsAnyIgnoreCase(closureContractItem.getPaymentMethod(),
                        PaymentTypeEnum.FREE_GOODS_SETTLEMENT.getCode(), PaymentTypeEnum.AR_DEDUCTION_ON_INVOICE.getCode())) {
                    // Every split of the item becomes its own posting row, so an item with no
                    // splits produces no settlement row.
                    List<ClosureContractSplit> closureContractSplits = closureContractSplitMapper.selectList(Wrappers.<ClosureContractSplit>lambdaQuery()
                            .eq(ClosureContractSplit::getClosureItemId, closureContractItem.getId()));
                    for (ClosureContractSplit contractSplit : closureContractSplits) {
                        PaymentBusinessDetailDTO paymentBusinessDetail = new PaymentBusinessDetailDTO();
                        // The fiscal year is the year of the send date, while expense and fiscal
                        // months come from the split.
                        paymentBusinessDetail.setFiscalYear(String.valueOf(LocalDate.now().getYear()));
                        paymentBusinessDetail.setExpenseYearMonth(String.valueOf(contractSplit.getExpenseMonth()));
                        paymentBusinessDetail.setFiscalYearMonth(String.valueOf(contractSplit.getFinancialMonth()));
                        paymentBusinessDetail.setKacCode(contractAccrualJson.getKacCode());
                        paymentBusinessDetail.setKacName(contractInfo.getKacName());
                        paymentBusinessDetail.setAccountGroupCode(contractInfo.getCustomerGroupCode());
                        paymentBusinessDetail.setAccountGroupName(contractInfo.getCustomerGroupName());
                        // 取第一个层级代码
                        paymentBusinessDetail.setHierarchyCode(new ArrayList<>(contractInfo.getHierarchyCode()).stream().findFirst().orElse(null));
                        paymentBusinessDetail.setSoldToCode(closureContractItem.getCustomerCode());
                        paymentBusinessDetail.setSoldToName(soldCodeMap.get(closureContractItem.getCustomerCode()));
                        paymentBusinessDetail.setExpenseTypeCode(closureContractItem.getExpenseTypeCode());
                        paymentBusinessDetail.setExpenseTypeName(expenseMap.get(closureContractItem.getExpenseTypeCode()));
                        paymentBusinessDetail.setPaymentMethodCode(closureContractItem.getPaymentMethod());
                        // Names come from the shared lookup maps; a code missing from them gives a
                        // null name.
                        paymentBusinessDetail.setPaymentMethodName(paymentMethod.get(closureContractItem.getPaymentMethod()));
                        paymentBusinessDetail.setCostCenterCode(null == centerVO ? null : centerVO.getCostCenterCode());
                        paymentBusinessDetail.setCostCenterName(null == centerVO ? null : centerVO.getCostCenterName());
                        paymentBusinessDetail.setTaxRate(contractSplit.getTaxRate());
                        // Amounts come from the split, not the item, so the item total is spread
                        // across its split rows.
                        paymentBusinessDetail.setPaymentTaxAmount(contractSplit.getClosureWithTaxAmount());
                        paymentBusinessDetail.setPaymentWithoutTaxAmount(contractSplit.getClosureWithoutTaxAmount());
                        paymentBusinessDetail.setClosureCode(closureInfo.getClosureCode());
                        paymentBusinessDetail.setClosureItemCode(closureContractItem.getClosureItemCode());
                        paymentBusinessDetail.setBusinessZoneId(closureContractItem.getBusinessZoneId());
                        paymentBusinessDetail.setBusinessZoneBitmap(closureContractItem.getBusinessZoneBitmap());
                        paymentBusinessDetailList.add(paymentBusinessDetail);
                    }
                } else {
                    // 空返。应收单减重的 放资金池可使用额度表
                    boolean isFreeGoods = StringUtils.equals(closureContractItem.getPaymentMethod(),
                            PaymentTypeEnum.FREE_GOODS_SETTLEMENT.getCode());
                    // The free-goods test compares case-sensitively, unlike the case-insensitive
                    // branch test, so only an exact code match gets the free-goods pool type;
                    // anything else here becomes the AR-deduction pool.
                    PaymentExpensePoolDTO expensePool = new PaymentExpensePoolDTO();
                    expensePool.setSoldToCode(closureContractItem.getCustomerCode());
                    expensePool.setSoldToName(soldCodeMap.get(closureContractItem.getCustomerCode()));
                    expensePool.setExpensePoolType(isFreeGoods ? ExpensePoolTypeEnum.FREE_GOODS_NON_SKU.getCode()
                            : ExpensePoolTypeEnum.AR_DEDUCTION_POOL.getCode());
                    expensePool.setContractCode(contractAccrualJson.getKacCode());
                    expensePool.setContractItemCode(closureContractItem.getContractTermCode());
                    expensePool.setClosureCode(closureInfo.getClosureCode());
                    expensePool.setClosureItemCode(null);
                    expensePool.setExpenseTypeCode(closureContractItem.getExpenseTypeCode());
                    expensePool.setExpenseTypeName(expenseMap.get(closureContractItem.getExpenseTypeCode()));
                    expensePool.setClosureDate(LocalDate.now());
                    // A new pool starts fully available: pool and available amounts both equal the
                    // item's closure amount with tax, and frozen and applied amounts are zero.
                    expensePool.setPoolTs(closureContractItem.getClosureWithTaxAmount());
                    expensePool.setPoolTsWithoutTax(closureContractItem.getClosureWithoutTaxAmount());
                    expensePool.setFrozenTs(BigDecimal.ZERO);
                    expensePool.setApplyTs(BigDecimal.ZERO);
                    expensePool.setAvailableTs(closureContractItem.getClosureWithTaxAmount());
                    // Quantity fields are set to zero only for free-goods pools; AR-deduction
                    // pools leave them unset.
                    if (isFreeGoods) {
                        expensePool.setPoolQuantity(0);
                        expensePool.setFrozenQuantity(0);
                        expensePool.setApplyQuantity(0);
                        expensePool.setAvailableQuantity(0);
                    }
                    expensePool.setRemark(closureContractItem.getRemark());
                    expensePool.setBusinessZoneId(closureInfo.getBusinessZoneId());
                    expensePool.setBusinessZoneId(closureContractItem.getBusinessZoneId());
                    expensePool.setBusinessZoneBitmap(closureContractItem.getBusinessZoneBitmap());
                    paymentExpensePoolList.add(expensePool);
                }
            }
            // Posting rows and pool rows go out in two separate calls, posting first; one list can
            // be sent while the other is empty.
            if (CollUtil.isNotEmpty(paymentBusinessDetailList)) {
                log.info("sendPaymentData --paymentBusinessDetailList {} ", paymentBusinessDetailList.size());
                paymentClient.savePaymentBusinessDetail(paymentBusinessDetailList);
            }
            if (CollUtil.isNotEmpty(paymentExpensePoolList)) {
                log.info("sendPaymentData --paymentExpensePoolList {} ", paymentExpensePoolList.size());
                paymentClient.saveExpensePool(paymentExpensePoolList);
            }
        }
    }

    /**
     * Builds the extension fields stored with a flow instance so closures can be searched and
     * filtered; the closure must exist or Asserts.fail is raised.
     */
    public FlowInstanceExtDto convertFlowInstanceExtDto(Long businessId) {
        ClosureInfoVO closureInfo = closureInfoMapper.selectClosureVOInfo(businessId);
        Asserts.fail(closureInfo == null, "未找合同结案信息");
        FlowInstanceExtDto flowInstanceExtDto = new FlowInstanceExtDto();
        // Long field 5 is always zero for closures.
        flowInstanceExtDto.setExtLongField5(BigDecimal.ZERO.longValue());
        flowInstanceExtDto.setExtStringField1(ApprovalSubTypeEnum.CLOSURE_APPLY.getCode());
        // 金额放大 10000 倍后存为长整型
        flowInstanceExtDto.setExtLongField2(new BigDecimal(closureInfo.getApplyAmountWithTax())
                .multiply(new BigDecimal(10000)).longValue());
        // Scaling and longValue drop digits beyond four decimal places, so 123.45678 becomes
        // 1234567.8 and is stored as 1234567.
        flowInstanceExtDto.setExtLongField3(new BigDecimal(closureInfo.getApplyAmountWithoutTax())
                .multiply(new BigDecimal(10000)).longValue());
        // 审批子类
        flowInstanceExtDto.setExtStringField1(ApprovalSubTypeEnum.CLOSURE_APPLY.getCode());
        // 合同结案编码
        flowInstanceExtDto.setExtStringField2(closureInfo.getClosureCode());
        // 合同结案标题（合同情况）
        flowInstanceExtDto.setExtStringField3(null);
        // 结案类型
        flowInstanceExtDto.setExtStringField4(closureInfo.getClosureType());
        // 原业务编码
        flowInstanceExtDto.setExtStringField5(closureInfo.getOriginalBusinessCode());
        // 原业务名称
        flowInstanceExtDto.setExtStringField6(closureInfo.getOriginalBusinessName());
        // 检索关键字：原业务名称-原业务编码-结案编码-申请人
        String keyword = String.join("", closureInfo.getOriginalBusinessName(),
                closureInfo.getOriginalBusinessCode(), closureInfo.getClosureCode(), closureInfo.getApplyUserName());
        // The four parts are joined with no separator, so name A, code B, closure C and applicant
        // D give ABCD, and a null part appears as the text null.
        flowInstanceExtDto.setExtStringField7(keyword);

        // The single MORE_BU entry lists the positions BitmapUtils returns for the closure's zone
        // bitmap, each as a string; Map.of rejects a null value.
        flowInstanceExtDto.setExtArrayFields(Map.of(ExtArrayFieldKeyEnum.MORE_BU.getCode(),
                BitmapUtils.toPositions(closureInfo.getBusinessZoneBitmap()).stream().map(String::valueOf)
                        .collect(Collectors.toList())));
        return flowInstanceExtDto;
    }
}
