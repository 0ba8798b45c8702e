package com.renrelin.sip.contract.application.impl;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.contract.application.ContractApiService;
import com.renrelin.sip.contract.domain.contract.entity.ContractCategory;
import com.renrelin.sip.contract.domain.contract.entity.ContractInfo;
import com.renrelin.sip.contract.domain.contract.entity.ContractSalesTarget;
import com.renrelin.sip.contract.domain.contract.entity.ContractTerms;
import com.renrelin.sip.contract.domain.contract.repository.ContractInfoMapper;
import com.renrelin.sip.contract.domain.contract.service.ContractService;
import com.renrelin.sip.contract.domain.contract.transition.ContractInfoTransition;
import com.renrelin.sip.contract.dto.ContractDto;
import com.renrelin.sip.contract.dto.ContractInfoDto;
import com.renrelin.sip.contract.dto.ContractSalesTargetDto;
import com.renrelin.sip.contract.dto.ContractTermsDto;
import com.renrelin.sip.contract.dto.MaterialListDTO;
import com.renrelin.sip.contract.dto.wf.ContractApprovalDto;
import com.renrelin.sip.contract.enums.ContractStatusEnum;
import com.renrelin.sip.contract.vo.TerminationContractInfoVO;
import com.renrelin.sip.contract.vo.YearMonthAmountVO;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.ApprovalStatusEnum;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.strategy.WorkflowContextStrategy;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.WorkflowUtil;

import jakarta.annotation.Resource;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Slf4j
@Service
public class ContractApiServiceImpl extends BaseApplicationService implements ContractApiService {
    @Resource
    private ContractService contractService;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    @Resource
    private DictUtil dictUtil;
    @Resource
    private WorkflowContextStrategy workflowContextStrategy;
    @Resource
    private WorkflowUtil workflowUtil;
    @Resource
    private ContractInfoMapper contractInfoMapper;
    @Resource
    private MaterialRelatedClient materialRelatedClient;

    @NotNull
    private ContractDto getContractDto(Long id, ContractInfo contractinfo) {
        ContractDto contractDto = new ContractDto();
        //抬头名称回显
        Map<String, String> slodCodeMap = CollUtil.isNotEmpty(contractinfo.getSoldToList()) ? FeignUtil.data(customerRelatedClient.queryCustomerByCode(contractinfo.getSoldToList())).stream()
                .collect(Collectors.toMap(CustomerVO::getSoldToCode, CustomerVO::getSoldToLocalName)) : new HashMap<>(0);
        ContractInfoDto contractInfoDto = ContractInfoTransition.toContractInfoVO(contractinfo, slodCodeMap);
        List<ContractCategory> contractCategoryList = contractService.selectContractCategoryByContractInfoId(id);
        String type = contractinfo.getMaterialType();
        List<MaterialListDTO> materialList = ContractInfoTransition.toMaterialListDto(type, contractCategoryList);
        contractInfoDto.setMaterialList(materialList);
        //获取审批日志
        this.toDealApproveLog(contractInfoDto);
        // 基于类别的物料名称回显
        Map<String, Set<String>> materialListmap = CollUtil.isNotEmpty(contractInfoDto.getMaterialList()) ? this.generateMaterialListByCategory(contractInfoDto) : new HashMap<>(0);
        contractInfoDto.setMaterialListByCategory(materialListmap);
        Map<String, String> rebate_terms_attribute = dictUtil.getValueNameMap("rebate_terms_attribute");
        Map<String, String> kac_type = dictUtil.getValueNameMap("kac_type");
        // Each dictionary lookup falls back to the stored code itself, so an unknown code is shown
        // unchanged instead of as a blank name.
        contractInfoDto.setRebateTermsAttributeName(rebate_terms_attribute.getOrDefault(contractInfoDto.getRebateTermsAttribute(), contractInfoDto.getRebateTermsAttribute()));
        contractInfoDto.setKacTypeName(kac_type.getOrDefault(contractInfoDto.getKacType(), contractInfoDto.getKacType()));
        //条件
        List<ContractTerms> contractTermsList = contractService.selectContractTermsByContractInfoId(id);
        List<ContractTermsDto> contractTermsDtoList = new ArrayList<>(10);
        Map<String, String> contractCalcRule = dictUtil.getValueNameMap("contract_calc_rule");
        Map<String, String> contractCalculateBase = dictUtil.getValueNameMap("contract_calculate_base");
        Map<String, String> calculationCondition = dictUtil.getValueNameMap("calculationCondition");
        Map<String, String> taxRateMap = dictUtil.getValueNameMap("tax_rate");
        Map<String, String> paymentMethod = dictUtil.getValueNameMap("payment_method");
        Map<String, String> calculationMethod = dictUtil.getValueNameMap("contract_calculation_method");
        Map<String, String> calcType = dictUtil.getValueNameMap("contract_fix_or_percentage");
        Map<String, String> contractDeductionFrequency = dictUtil.getValueNameMap("contract_deduction_frequency");
        Map<String, String> rebateRules = dictUtil.getValueNameMap("rebate_rules");
        Map<String, String> IsOrNot = dictUtil.getValueNameMap("is_or_not");
        Map<String, String> invoiceType = dictUtil.getValueNameMap("invoice_type");
        Map<String, String> amountOrRate = dictUtil.getValueNameMap("amount_or_rate");
        Map<String, String> amountAllocation = dictUtil.getValueNameMap("rebate_amount_allocation");
        // 费用名称汇总
        Map<String, String> expenseMap = FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(contractTermsList.stream()
                .map(ContractTerms::getExpenseTypeCode).collect(Collectors.toList()))).stream()
                .collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName));
        contractTermsList.forEach(x -> {
            ContractTermsDto contractTermsDto = ContractInfoTransition.toContractTermsVO(x);
            // 费用名称
            contractTermsDto.setExpenseTypeName(expenseMap.getOrDefault(x.getExpenseTypeCode(), x.getExpenseTypeName()));
            // kac类型
            contractTermsDto.setKacTypeName(kac_type.getOrDefault(contractTermsDto.getKacType(), contractTermsDto.getKacType()));
            // 返利规则
            contractTermsDto.setSalesCalcRulesName(rebateRules.getOrDefault(contractTermsDto.getSalesCalcRules(), contractTermsDto.getSalesCalcRules()));
            // 扣款频率
            contractTermsDto.setDeductionFrequencyName(contractDeductionFrequency.getOrDefault(contractTermsDto.getDeductionFrequency(), contractTermsDto.getDeductionFrequency()));
            List<String> paymentMethodList = contractTermsDto.getPaymentMethod();
            if (!CollectionUtils.isEmpty(paymentMethodList)) {
                List<String> paymentMethodNames = new LinkedList<>();
                paymentMethodList.forEach(payment -> {
                    paymentMethodNames.add(paymentMethod.getOrDefault(payment, payment));
                });
                //打款方式
                contractTermsDto.setPaymentMethodName(paymentMethodNames);
            }
            // 核算方式
            contractTermsDto.setOnOffInvoiceName(calculationMethod.getOrDefault(contractTermsDto.getOnOffInvoice(), contractTermsDto.getOnOffInvoice()));
            // 结算方式
            contractTermsDto.setCalcTypeName(calcType.getOrDefault(contractTermsDto.getCalcType(), contractTermsDto.getCalcType()));
            // 直营规则
            contractTermsDto.setDirectCalcSalesBasisName(contractCalculateBase.getOrDefault(contractTermsDto.getDirectCalcSalesBasis(), contractTermsDto.getDirectCalcSalesBasis()));
            // 间接规则
            contractTermsDto.setIndirectCalcSalesBasisName(contractCalcRule.getOrDefault(contractTermsDto.getIndirectCalcSalesBasis(), contractTermsDto.getIndirectCalcSalesBasis()));
            // 计算条件
            contractTermsDto.setCalculationConditionName(calculationCondition.getOrDefault(contractTermsDto.getCalculationCondition(), contractTermsDto.getCalculationCondition()));
            // 是否追溯
            contractTermsDto.setIsTraceName(IsOrNot.getOrDefault(contractTermsDto.getIsTrace(), contractTermsDto.getIsTrace()));
            // 是否存在阶梯计算
            contractTermsDto.setIsLayerName(IsOrNot.getOrDefault(contractTermsDto.getIsLayer(), contractTermsDto.getIsLayer()));
            // 销售额是否含税
            contractTermsDto.setSalesWotaxName(IsOrNot.getOrDefault(contractTermsDto.getSalesWotax(), contractTermsDto.getSalesWotax()));
            // 发票类型名
            contractTermsDto.setInvoiceTypeName(invoiceType.getOrDefault(contractTermsDto.getInvoiceType(), contractTermsDto.getInvoiceType()));
            // 金额或比例
            contractTermsDto.setAmountOrRateName(amountOrRate.getOrDefault(contractTermsDto.getAmountOrRate(), contractTermsDto.getAmountOrRate()));
            // 返利额分摊
            contractTermsDto.setAmountAllocationName(amountAllocation.getOrDefault(contractTermsDto.getAmountAllocation(), contractTermsDto.getAmountAllocation()));
            //税率
            if (x.getTaxRate() != null) {
                // The tax rate is rounded to two decimals, half up, before the lookup, so 0.13 and
                // 0.130 both become the key "0.13". If no dictionary entry matches, the name is
                // set to null rather than falling back to the raw value as the other fields do.
                contractTermsDto.setTaxRateName(taxRateMap.get(x.getTaxRate().setScale(2, RoundingMode.HALF_UP).toString()));
            }
            //查询合同费用
            contractTermsDto.setTermsCostDtoList(contractService.selectContractTermsCostsByContractTermId(contractTermsDto.getId()));
            contractTermsDtoList.add(contractTermsDto);
        });
        List<ContractSalesTarget> contractSalesTargets = contractService.selectContractSalesTargetByContractInfoId(id);
        //销售目标
        List<ContractSalesTargetDto> contractSalesTargetDtoList = new ArrayList<>(10);
        if (ObjectUtils.isNotEmpty(contractSalesTargets)) {
            // Targets are grouped by the parent target id in a LinkedHashMap, so the groups keep
            // the order in which the rows were returned. Each group becomes one DTO, and its rows
            // become that DTO's month list.
            LinkedHashMap<Long, List<ContractSalesTarget>> groupedByContractSales = contractSalesTargets.stream().collect(Collectors.groupingBy(ContractSalesTarget::getContractSalesTargetId, LinkedHashMap::new, Collectors.toList()));
            groupedByContractSales.forEach((contractSalesTargetId, contractSalesTargetsInGroup) -> {
                ContractSalesTargetDto contractSalesTargetDto = new ContractSalesTargetDto();
                // Copy properties from the first item in the group
                BeanUtils.copyProperties(contractSalesTargetsInGroup.get(0), contractSalesTargetDto);
                List<YearMonthAmountVO> yearMonthAmounts = new ArrayList<>();
                // The months are sorted ascending by yearMonth, independent of the order the rows
                // were returned in. For example, rows for 202403 and 202401 come out as 202401 and
                // then 202403.
                List<ContractSalesTarget> contractSalesTargetList = contractSalesTargetsInGroup.stream()
                        .sorted(Comparator.comparing(ContractSalesTarget::getYearMonth))
                        .collect(Collectors.toList());
                contractSalesTargetList.forEach(u -> yearMonthAmounts.add(new YearMonthAmountVO(u.getId(), u.getYearMonth(), u.getAmount())));
                contractSalesTargetDto.setYearMonthAmounts(yearMonthAmounts);
                contractSalesTargetDtoList.add(contractSalesTargetDto);
            });
        }
        contractDto.setContractInfo(contractInfoDto);
        contractDto.setContractTerms(contractTermsDtoList);
        contractDto.setContractSalesTarget(contractSalesTargetDtoList);
        return contractDto;
    }

    @Override
    public ContractDto queryByKacCode(String kacCode) {
        //查询业务主键是否对应数据id
        ContractInfo contractinfo = contractService.getContractInfoByKacCode(kacCode);
        // The lookup is checked for null before the id is read. An unknown kac code fails here
        // with this message.
        Asserts.fail(ObjectUtil.isNull(contractinfo), "请选择正确的业务主键");
        Long id = contractinfo.getId();
        return this.getContractDto(id, contractinfo);
    }

    private Map<String, Set<String>> generateMaterialListByCategory(ContractInfoDto contractInfoDto) {
        Map<String, Set<String>> materialListmap = new HashMap<>();
        List<MaterialListDTO> materialList2 = contractInfoDto.getMaterialList();
        if (StringUtils.isNotBlank(contractInfoDto.getMaterialType())) {
            // For the material_series type, each series name maps to an empty set, because no
            // individual materials are attached at the series level.
            if (contractInfoDto.getMaterialType().equals("material_series")) {
                List<String> materialSeries = materialList2.stream().map(MaterialListDTO::getName).collect(Collectors.toList());
                for (String materialSery : materialSeries) {
                    materialListmap.put(materialSery, new HashSet<>());
                }
            } else if (contractInfoDto.getMaterialType().equals("material")) {
                // This is the only branch that calls the material service. Any other material
                // type, or a blank one, yields an empty map.
                List<MaterialVO> materialVOS = materialRelatedClient.queryListByCodes(materialList2.stream().map(MaterialListDTO::getCode).collect(Collectors.toList())).getData();
                if (CollUtil.isNotEmpty(materialVOS)) {
                    // Materials are grouped by series code, but the map key is the series name
                    // taken from the first material in each group. Two series that share a name
                    // would therefore overwrite each other's entry.
                    Map<String, List<MaterialVO>> collect = materialVOS.stream().collect(Collectors.groupingBy(MaterialVO::getSeriesCode));
                    for (Map.Entry<String, List<MaterialVO>> stringListEntry : collect.entrySet()) {
                        List<String> materialNames = stringListEntry.getValue().stream().map(MaterialVO::getMaterialLocalName).collect(Collectors.toList());
                        materialListmap.put(stringListEntry.getValue().get(0).getSeriesLocalName(), new HashSet<>(materialNames));
                    }
                }
            }
        }
        return materialListmap;
    }

    private void toDealApproveLog(ContractInfoDto contractInfoDto) {
        // Approval details are loaded only for PENDING, APPROVED or REJECTED contracts, with the
        // status compared ignoring case. Other statuses leave the approval fields unset.
        if ((StringUtils.equalsAnyIgnoreCase(contractInfoDto.getStatus(), ContractStatusEnum.PENDING.getCode(),
                ContractStatusEnum.APPROVED.getCode(),ContractStatusEnum.REJECTED.getCode()))) {
            TokenUser tokenUser = getTokenUser();
            TaskDTO taskDTO = kacTypeConverTaskDTO(contractInfoDto.getKacType(), contractInfoDto.getId(), false, false);
            TaskDTO tasks = workflowUtil.getLastTaskByBusinessKey(tokenUser.getUserId(), taskDTO);
            // When the workflow has no last task for this business key, the approval fields stay
            // unset instead of being cleared.
            if (ObjectUtil.isNotEmpty(tasks)) {
                ApprovalStatusEnum statusEnum = ApprovalStatusEnum.getStatusByFcStatus(tasks.getStatus());
                contractInfoDto.setApprovalStatus(statusEnum.getCode());
                contractInfoDto.setApprovalStatusName(statusEnum.getMessage());
                contractInfoDto.setFlowTaskId(tasks.getFlowTaskId());
            }
        }
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public boolean contractInfoSubmit(Long id) {
        ContractInfo contractinfo = contractService.getContractInfoById(id);
        TaskDTO taskDTO = kacTypeConverTaskDTO(contractinfo.getKacType(), id, Boolean.FALSE, Boolean.FALSE);

        // A contract can be submitted only from OPEN, RE_OPEN, REJECTED or REVOKE. Any other
        // status leaves the record untouched and returns false, so calling this twice moves the
        // contract to WAITING only once.
        if (contractinfo.getStatus().equals(ContractStatusEnum.OPEN.getCode()) ||
                contractinfo.getStatus().equals(ContractStatusEnum.RE_OPEN.getCode()) ||
                contractinfo.getStatus().equals(ContractStatusEnum.REJECTED.getCode()) ||
                contractinfo.getStatus().equals(ContractStatusEnum.REVOKE.getCode())) {
            TokenUser tokenUser = getTokenUser();
            contractinfo.setCommitBy(tokenUser.getUserId());
            contractinfo.setCommitUser(tokenUser.getUserName());
            contractinfo.setCommitDate(LocalDateTime.now());
            contractinfo.setStatus(ContractStatusEnum.WAITING.getCode());
            // The status is persisted as WAITING before the workflow is started. Both steps run in
            // the same transaction, so an exception from the workflow call also rolls back the
            // status change.
            contractInfoMapper.updateById(contractinfo);
            //开启工单
            taskDTO.setAssigneeUserId(tokenUser.getUserId());
            taskDTO.setAssigneeUserName(tokenUser.getUserName());
            taskDTO.setApprovalTime(LocalDateTime.now());
            taskDTO.setNodeName("ALL");
            // The workflow handler is chosen by the task's business type together with the tenant
            // prefix. The "ALL" node name is set just before this call.
            workflowContextStrategy.workflowStrategy(taskDTO.getBusinessType(),getTenantPrefix()).apply(id, taskDTO);
            return true;
        }
        return false;
    }

    @Override
    public boolean contractInfoTermination(TerminationContractInfoVO terminationContractInfoVo) {
        // The termination record is created in terminationContract. A null result means the
        // contract was not APPROVED, and in that case no workflow is started.
        ContractInfo contractInfo = this.terminationContract(terminationContractInfoVo);
        if (null != contractInfo) {
            TokenUser tokenUser = getTokenUser();
            TaskDTO taskDTO = kacTypeConverTaskDTO(contractInfo.getKacType(), contractInfo.getId(), Boolean.TRUE, Boolean.FALSE);
            taskDTO.setAssigneeUserId(tokenUser.getUserId());
            taskDTO.setAssigneeUserName(tokenUser.getUserName());
            taskDTO.setApprovalTime(LocalDateTime.now());
            taskDTO.setNodeName("ALL");
            log.info("终止数据id {}",contractInfo.getId());
            workflowContextStrategy.workflowStrategy(taskDTO.getBusinessType(),getTenantPrefix()).apply(contractInfo.getId(), taskDTO);
            return true;
        }
        return false;
    }

    /**
     * This method is called from contractInfoTermination on this same object, so its own
     * transactional annotation does not create a separate transaction boundary for that call.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public ContractInfo terminationContract(TerminationContractInfoVO terminationContractInfoVo) {
        ContractInfo existContractInfo = contractService.getContractInfoById(terminationContractInfoVo.getId());
        Long id = terminationContractInfoVo.getId();
        List<String> attachmentFileIds = existContractInfo.getAttachmentFileIds();
        //已审批的合同点击终止,会生成一个新版本的合同,其他状态不允许终止
        if (existContractInfo.getStatus().equals(ContractStatusEnum.APPROVED.getCode())) {
            String terminationRemark = terminationContractInfoVo.getTerminationRemark();
            List<String> attachmentFileIdList = terminationContractInfoVo.getAttachmentFileIds();
            if (!CollectionUtils.isEmpty(attachmentFileIds)) {
                // When the existing contract already has attachments, the termination files are
                // appended to that same list. Otherwise the request's list replaces it, which may
                // be null.
                attachmentFileIds.addAll(attachmentFileIdList);
                existContractInfo.setAttachmentFileIds(attachmentFileIds);
            } else {
                existContractInfo.setAttachmentFileIds(attachmentFileIdList);
            }
            existContractInfo.setIsEnable(0);
            existContractInfo.setInitiatedTermination(true);
            contractInfoMapper.updateById(existContractInfo, getTokenUser());
            // The copy is built by reading the whole contract back as a DTO. Its id is then
            // cleared so that saving it creates a new contract record instead of overwriting the
            // one just disabled.
            ContractDto contractDto = queryInfoById(id);
            ContractInfoDto contractInfoDto = contractDto.getContractInfo();
            contractInfoDto.setId(null);
            existContractInfo.setInitiatedTermination(true);
            contractInfoDto.setStatus(ContractStatusEnum.WAITING.getCode());
            // The new record's version is the old version plus one, so terminating version 3
            // creates version 4. The old row was already set to isEnable 0 above, so only the new
            // row is enabled.
            contractInfoDto.setVersion(existContractInfo.getVersion().intValue() + 1);
            contractInfoDto.setIsChanged(true);
            contractInfoDto.setIsEnable(1);
            contractInfoDto.setIsCalculate(0);
            contractInfoDto.setTerminationRemark(terminationRemark);
            Map<String, Object> save = contractService.save(contractDto);
            return (ContractInfo) save.get("contractInfo");
        } else {
            Asserts.fail("当前状态不允许终止, 请刷新后重试!!");
        }
        return null;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public boolean updateStatusIds(ContractApprovalDto dto) {
        String approvalResult = dto.getApprovalResult();
        String businessType = dto.getBusinessType();
        // One task is built per selected id, and they all share the same business type and remark,
        // so the whole batch is approved or rejected together.
        List<TaskDTO> taskDTOList = dto.getIds().stream().map(id -> {
            return createTaskDto(id, businessType, dto.getApprovalRemark());
        }).collect(Collectors.toList());
        // Any result other than APPROVED or REJECTED touches no workflow, yet the method still
        // returns true.
        if (ContractStatusEnum.APPROVED.getCode().equals(approvalResult)) {
            ImmutablePair<Boolean, String> complete = workflowUtil.batchComplete(taskDTOList);
            Asserts.fail(!complete.getLeft(), "审批流处理异常");
        } else if (ContractStatusEnum.REJECTED.getCode().equals(approvalResult)) {
            // A rejection requires a non-blank remark. Approval does not check the remark.
            Asserts.fail(StringUtils.isBlank(dto.getApprovalRemark()), "审批意见不能为空");
            ImmutablePair<Boolean, String> complete = workflowUtil.batchReject(taskDTOList);
            Asserts.fail(!complete.getLeft(), "审批流处理异常");
        }
        return true;
    }

}
