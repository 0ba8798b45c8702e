package com.renrelin.sip.contract.application.impl;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.ObjectUtil;
import com.renrelin.mp.flow.feign.client.FlowTaskClient;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.contract.application.ContractApiService;
import com.renrelin.sip.contract.domain.contract.entity.ContractInfo;
import com.renrelin.sip.contract.domain.contract.repository.ContractAccrualMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractInfoMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractLumpsumInfoMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractTermsCostMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractTermsMapper;
import com.renrelin.sip.contract.domain.contract.repository.RebateAdjustInfoMapper;
import com.renrelin.sip.contract.domain.contract.service.ContractService;
import com.renrelin.sip.contract.domain.contract.service.calc.CalcService;
import com.renrelin.sip.contract.domain.contract.service.calc.GuidelineCalcService;
import com.renrelin.sip.contract.dto.ContractDto;
import com.renrelin.sip.contract.dto.ContractInfoDto;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.dto.ContractTermsDto;
import com.renrelin.sip.contract.dto.ContractThresholdLevelSettingDto;
import com.renrelin.sip.contract.dto.query.ContractListQuery;
import com.renrelin.sip.contract.enums.ContractBusinessCodeEnum;
import com.renrelin.sip.contract.enums.ContractFixEnum;
import com.renrelin.sip.contract.enums.ContractStatusEnum;
import com.renrelin.sip.contract.enums.CustomerTypeEnum;
import com.renrelin.sip.contract.enums.KacTypeEnum;
import com.renrelin.sip.contract.enums.OperationTypeEnum;
import com.renrelin.sip.contract.vo.ContractInfoListVO;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.CustomerMappingQueryDTO;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CustomerMappingVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.onlinecontract.client.OnlineContractClient;
import com.renrelin.sip.strategy.WorkflowContextStrategy;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.RedisUtils;
import com.renrelin.sip.utils.WorkflowUtil;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Slf4j
@Service
public class ContractApiServiceImpl extends BaseApplicationService implements ContractApiService {

    @Resource private ContractService contractService;
    @Resource private CustomerRelatedClient customerRelatedClient;
    @Resource private ExpenseRelatedClient expenseRelatedClient;
    @Resource private DictUtil dictUtil;
    @Resource private WorkflowContextStrategy workflowContextStrategy;
    @Resource private WorkflowUtil workflowUtil;

    @Resource private ContractInfoMapper contractInfoMapper;

    @Resource private FlowTaskClient flowTaskClient;
    @Resource private ContractLumpsumInfoMapper contractLumpsumMapper;
    @Resource private RebateAdjustInfoMapper rebateAdjustInfoMapper;
    @Resource private ContractAccrualMapper contractAccrualMapper;
    @Resource private MaterialRelatedClient materialRelatedClient;
    @Resource private OnlineContractClient onlineContractClient;

    @Resource private CalcService calcService;
    @Resource private GuidelineCalcService guidelineCalcService;

    @Resource private ContractTermsMapper contractTermsMapper;
    @Resource private ContractTermsCostMapper contractTermsCostMapper;
    @Resource private MaterialSeriesClient materialSeriesClient;
    @Resource private SysClient sysClient;

    @Resource private RedisUtils redisUtils;
    @Resource private BusinessZoneProperties businessZoneProperties;

    @Override
    public List<ContractInfoListVO> pageList(ContractListQuery query) {
        return contractService.pageList(query);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public Map<String, Object> save(ContractDto contractDto) {
        ContractInfoDto contractInfoDto = contractDto.getContractInfo();
        LocalDate startDate = contractInfoDto.getStartDate();
        LocalDate endDate = contractInfoDto.getEndDate();
        List<ContractTermsDto> validateContractTerms = contractDto.getContractTerms();
        List<ExpenseVO> expenseVOList = FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(validateContractTerms.stream().map(ContractTermsDto::getExpenseTypeCode).collect(Collectors.toList())));
        Map<String, ExpenseVO> voMap = expenseVOList.stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, Function.identity(), (k1, k2) -> k1));

        List<ExpenseVO> lumpSumList = FeignUtil.<List<ExpenseVO>>
                data(expenseRelatedClient.getExpenseTypeTreeByParentCode(null, null, null, "lump_sum"));
        List<String> collect = Lists.newArrayList();
        // This collects the level-3 codes two levels below the lump_sum roots. The list is not
        // read afterwards in this method.
        lumpSumList.stream().flatMap(x -> x.getChild().stream()).flatMap(y->y.getChild().stream()).filter(z->z.getLevel()==3).map(ExpenseVO::getExpenseCode).forEach(collect::add);

        validateContractTerms.forEach(contractTermsDto -> {
            for (ContractSoldToListDTO contractSoldToListDTO : contractTermsDto.getSoldToList()) {
                Long check = contractInfoMapper.checkContract(contractSoldToListDTO.getCode(),
                        contractInfoDto.getCustomerGroupCode(), contractInfoDto.getStartDate(),
                        contractInfoDto.getEndDate(), contractInfoDto.getId(),
                        ListUtil.of(ContractStatusEnum.OPEN.getCode(), ContractStatusEnum.REJECTED.getCode()));
                // A sold-to code may not appear in another OPEN or REJECTED contract of the same
                // customer group with an overlapping period. The contract's own id is passed so it
                // is not counted against itself.
                Asserts.fail(check > 0L, BusinessErrorCode.PARAM_ERROR.getCode(), "同一时间段合同有系统/售达方跨合同重复，请更改后重试！");
            }

            //校验：当费用条款选择第三级时才能保存生效；
            ExpenseVO expenseVO = voMap.get(contractTermsDto.getExpenseTypeCode());
            // Only an expense type known to the expense service with a level below 3 is rejected.
            // An unknown code or a null level passes this check.
            Asserts.fail(expenseVO != null && expenseVO.getLevel()!= null && expenseVO.getLevel() < 3, BusinessErrorCode.PARAM_ERROR.getCode(), "费用名称需要使用第3级");

            // DT合同计提类型为固定时,
            // 金额分配不能为空
            Asserts.fail(StringUtils.equals(KacTypeEnum.DT_REBATE.getCode(), contractTermsDto.getKacType())
                    && StringUtils.equals(contractTermsDto.getCalcType(), ContractFixEnum.FIXED.getCode())
                    && StringUtils.isBlank(contractTermsDto.getAmountAllocation()), "固定金额时, 金额分配必填!");
            if (Boolean.TRUE.equals(contractTermsDto.getIsThreshold())) {
                List<ContractThresholdLevelSettingDto> value = contractTermsDto.getThresholdLevelSettings();
                Asserts.fail(CollUtil.isEmpty(value), BusinessErrorCode.PARAM_ERROR.getCode(), "有坎级时,坎级数据不能为空!");
                //效验坎级
                validateThresholdSettings(contractTermsDto.getThresholdLevelSettings());
            }
//            校验条款生效时间与合同开始时间
            LocalDate effectiveStartTime = contractTermsDto.getEffectiveStartTime();
            LocalDate effectiveEndTime = contractTermsDto.getEffectiveEndTime();
            // Every term period must lie within the contract period, boundaries included. Example:
            // contract 01-01 to 12-31 with term 01-01 to 12-31 passes, while a term ending on
            // 12-31 of the next year fails.
            Asserts.fail(startDate.isAfter(effectiveStartTime) || startDate.isAfter(effectiveEndTime) || endDate.isBefore(effectiveStartTime) || endDate.isBefore(effectiveEndTime), BusinessErrorCode.PARAM_ERROR.getCode(), "合同开始时间结束时间不能小于合同条款开始时间");
        });

        if (KacTypeEnum.KA_CONTRACT.getCode().equals(contractInfoDto.getKacType())) {
            String hierarchyCode = FeignUtil.data(customerRelatedClient.getHierarchyCodeByAccountGroup(contractInfoDto.getCustomerGroupCode()));
            contractInfoDto.setHierarchyCode(ListUtil.of(hierarchyCode));
        } else if (KacTypeEnum.DT_REBATE.getCode().equals(contractInfoDto.getKacType())) {
            // 汇总第一条条款中各售达方的层级编码
            List<String> codes = validateContractTerms.get(0).getSoldToList().stream().map(ContractSoldToListDTO::getCode).collect(Collectors.toList());
            List<String> hierarchyCode = new ArrayList<>();
            for (String code : codes) {
                // Codes are appended per customer without de-duplication, so shared hierarchy
                // codes may repeat.
                hierarchyCode.addAll(FeignUtil.data(customerRelatedClient.getHierarchyCodeByCustomer(code)));
            }
            contractInfoDto.setHierarchyCode(hierarchyCode);
            validateSoldToList(validateContractTerms.get(0).getSoldToList());
        }

        // 新增合同、生成合同编码
        if (StringUtils.equalsIgnoreCase(OperationTypeEnum.INSERT.getCode(), contractDto.getOperationType()) || contractInfoDto.getId() == null) {
            contractInfoDto.setStatus(ContractStatusEnum.OPEN.getCode());
            contractInfoDto.setIsEnable(1);
            contractInfoDto.setIsCalculate(0);
            contractInfoDto.setVersion(1);
            contractInfoDto.setKacCode(BusinessCodeGenerator.generateCode(ContractBusinessCodeEnum.CONTRACT));
        }
        // This is not an else branch: an INSERT request that carries an id also enters here. An
        // UPDATE request without an id reaches selectById with null.
        if (StringUtils.equalsIgnoreCase(OperationTypeEnum.UPDATE.getCode(), contractDto.getOperationType()) || contractInfoDto.getId() != null) {
            ContractInfo existContractInfo = contractInfoMapper.selectById(contractInfoDto.getId());
            // Saving is only allowed from OPEN, RE_OPEN, REJECTED, REVOKE or APPROVED. Any other
            // stored status is refused.
            Asserts.fail(!StringUtils.equalsAnyIgnoreCase(existContractInfo.getStatus(), ContractStatusEnum.OPEN.getCode(), ContractStatusEnum.RE_OPEN.getCode(), ContractStatusEnum.REJECTED.getCode(), ContractStatusEnum.REVOKE.getCode(), ContractStatusEnum.APPROVED.getCode()), "当前状态不允许保存, 请刷新后重试!");
            // Status and version come from the database, not from the request, so a client cannot
            // set them.
            contractInfoDto.setStatus(existContractInfo.getStatus());
            // 更新合同时，使用数据库里的版本
            contractInfoDto.setVersion(existContractInfo.getVersion());

            // An enabled, already-calculated contract is never edited in place. The stored row is
            // disabled, and the DTO loses its id so it is saved as a new row. The new row is
            // linked back through lastVersionId, gets status RE_OPEN and the stored version plus
            // one. Example: stored version 3 yields a new row with version 4.
            if (existContractInfo.getIsEnable() == 1 && existContractInfo.getIsCalculate() == 1) {
                // 当时修改已经计算过的合同时，禁用旧合同，生效新合同， 并且重新计算。
                existContractInfo.setIsEnable(0);
                //禁用老数据
                contractInfoMapper.updateById(existContractInfo, getTokenUser());
                // Both links are set before the id is cleared on the next lines. Moving this after
                // setId(null) would store null as lastVersionId.
                contrastData(contractInfoDto, existContractInfo.getId());
                // Each term keeps its current id as lastVersionId, so the new version's terms can
                // be traced to the old ones.
                contrastTermsData(contractDto.getContractTerms());
                contractInfoDto.setId(null);
                contractInfoDto.setStatus(ContractStatusEnum.RE_OPEN.getCode());
                contractInfoDto.setVersion(existContractInfo.getVersion() + 1);// 添加新版本号
                contractInfoDto.setIsChanged(true);
            }
            contractInfoDto.setIsEnable(1);
            contractInfoDto.setIsCalculate(0);
            // A rejected contract reopens on save. RE_OPEN, set above for recalculated contracts,
            // is left as is.
            if (contractInfoDto.getStatus().equals(ContractStatusEnum.REJECTED.getCode())) {
                // 当状态为拒绝时, 重置状态为开启
                contractInfoDto.setStatus(ContractStatusEnum.OPEN.getCode());
            }
        }

        return contractService.save(contractDto);
    }

    /**
     * Links the new contract version to the row it replaces.
     */
    private void contrastData(ContractInfoDto contrast, Long id) {
        contrast.setLastVersionId(id);
    }

    /**
     * A null or empty term list is left untouched.
     */
    private void contrastTermsData(List<ContractTermsDto> contrastTerms) {
        if (CollUtil.isNotEmpty(contrastTerms)) {
            for (ContractTermsDto contrastTerm : contrastTerms) {
                contrastTerm.setLastVersionId(contrastTerm.getId());
            }
        }
    }

    private void validateSoldToList(List<ContractSoldToListDTO> soldToList) {
        List<String> customerGroupList = new ArrayList<>();
        List<String> customerList = new ArrayList<>();
        soldToList.forEach(soldTo -> {
            if (soldTo.getType().equals(CustomerTypeEnum.CUSTOMER_GROUP.getCode())) {
                customerGroupList.add(soldTo.getCode());
            } else if (soldTo.getType().equals(CustomerTypeEnum.CUSTOMER.getCode())) {
                customerList.add(soldTo.getCode());
            }
        });
        //只有客户组、没有客户时，直接跳过
        if (!CollectionUtils.isEmpty(customerGroupList) && CollectionUtils.isEmpty(customerList)) {
            return;
        }
        //只有客户、没有客户组时，直接跳过
        if (CollectionUtils.isEmpty(customerGroupList) && !CollectionUtils.isEmpty(customerList)) {
            return;
        }
        //这两个值都不为空，需校验,根据客户组编码查询相关联的售达方,
        List<String> customerMappingList = new ArrayList<>();
        for (String customerCode : customerGroupList) {
            customerMappingList.addAll(getCustomerMappingList(customerCode));
            // The mapping list accumulates across groups, so each iteration re-checks all groups
            // seen so far against the individual customers.
            Asserts.fail(CollUtil.isNotEmpty(ListUtils.retainAll(customerMappingList, customerList)), BusinessErrorCode.PARAM_ERROR.getCode(), "已经勾选的关联客户组中,已经存在重复的客户");
        }
    }

    /**
     * Returns an empty list when the mapping service returns nothing or nothing matches.
     */
    private List<String> getCustomerMappingList(String soldToCode) {
        List<String> soldToList = new ArrayList<>();
        CustomerMappingQueryDTO customerMappingQueryDTO = new CustomerMappingQueryDTO();
        customerMappingQueryDTO.setSoldToCode(soldToCode);
        customerMappingQueryDTO.setSoldToCode(soldToCode);
        List<CustomerMappingVO> dataMapping = FeignUtil.data(customerRelatedClient.customerMappingList(customerMappingQueryDTO));
        if (CollUtil.isNotEmpty(dataMapping)) {
            // Only entries flagged as main customer, with a soldToCode equal to the queried code,
            // are kept. Their soldToCode is what is returned.
            List<CustomerMappingVO> dataMappingList = dataMapping.stream().filter(f -> f.getSoldToCode().equals(soldToCode) && YesOrNo.YES.getName().equals(f.getMainCustomer())).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(dataMappingList)) {
                soldToList.addAll(dataMappingList.stream().map(CustomerMappingVO::getSoldToCode).collect(Collectors.toList()));
            }
        }
        return soldToList;
    }

    private void validateThresholdSettings(List<ContractThresholdLevelSettingDto> thresholdSettings) {
        for (int i = 0; i < thresholdSettings.size(); i++) {
            // Only the last band may leave its upper bound open (null). Any earlier null upper
            // bound fails here, before the later checks compare against it.
            Asserts.fail(thresholdSettings.get(i).getTopThresholdAmount() == null && i != thresholdSettings.size() - 1, BusinessErrorCode.PARAM_ERROR.getCode(), "只有坎级最后的最后一条数据的上限能为空");
            // A null lower bound fails here, so the following comparisons can dereference it.
            // Equal lower and upper bounds are allowed.
            Asserts.fail(thresholdSettings.get(i).getLowThresholdAmount() == null || (thresholdSettings.get(i).getTopThresholdAmount() != null && thresholdSettings.get(i).getLowThresholdAmount().compareTo(thresholdSettings.get(i).getTopThresholdAmount()) > 0), BusinessErrorCode.PARAM_ERROR.getCode(), "坎级下限不能为空或者大于上限");
            // Thresholds must be contiguous: each band's lower bound must equal the previous
            // band's upper bound exactly. Example: [0,100], [100,200], [200,null] passes; a lower
            // bound of 90 after [0,100] fails as an overlap, and 110 fails as a gap. An earlier
            // band's null upper bound is already rejected by the first check, so
            // getTopThresholdAmount() on i-1 is non-null here.
            Asserts.fail(i > 0 && thresholdSettings.get(i).getLowThresholdAmount().compareTo(thresholdSettings.get(i - 1).getTopThresholdAmount()) < 0, BusinessErrorCode.PARAM_ERROR.getCode(), "坎级有重叠数据");
            Asserts.fail(i > 0 && thresholdSettings.get(i).getLowThresholdAmount().compareTo(thresholdSettings.get(i - 1).getTopThresholdAmount()) != 0, BusinessErrorCode.PARAM_ERROR.getCode(), "坎级数据之间不可断开，请设置连续的坎级数据！");

        }
    }
    @Override
    public ContractDto queryInfoById(Long id) {
        // Fails with a business error when no contract exists for the id.
        ContractInfo contractinfo = contractService.getContractInfoById(id);
        Asserts.fail(ObjectUtil.isNull(contractinfo), "请选择正确的业务主键");
        return getContractDto(id, contractinfo);
    }

    @Override
    public ContractInfo queryContractInfoById(Long id) {
        return contractService.getContractInfoById(id);
    }

}
