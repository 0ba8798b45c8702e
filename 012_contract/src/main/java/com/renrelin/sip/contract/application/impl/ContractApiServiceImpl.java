/*
 * Serves contract and rebate agreements end to end: it validates and saves them, creating a new
 * version when an enabled, already calculated contract is edited, and rebuilds detail views with
 * dictionary and master-data names. It drives their approval flows (submit, terminate, approve or
 * reject, revoke) through WorkflowUtil and strategies chosen by business type, and lists approval
 * tasks joined back to contract, lump-sum and adjustment rows. Accrual runs are kept apart through
 * two Redis flag keys. The remaining methods build Excel templates from classpath files and remote
 * master data, and validate imported sheets by collecting every row error before failing once.
 */
package com.renrelin.sip.contract.application.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;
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
import com.renrelin.sip.contract.domain.contract.entity.ContractCategory;
import com.renrelin.sip.contract.domain.contract.entity.ContractSalesTarget;
import com.renrelin.sip.contract.domain.contract.entity.ContractTerms;
import com.renrelin.sip.contract.domain.contract.transition.ContractInfoTransition;
import com.renrelin.sip.contract.dto.ContractSalesTargetDto;
import com.renrelin.sip.contract.dto.MaterialListDTO;
import com.renrelin.sip.contract.dto.wf.ContractApprovalDto;
import com.renrelin.sip.contract.vo.TerminationContractInfoVO;
import com.renrelin.sip.contract.vo.YearMonthAmountVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.ApprovalStatusEnum;
import com.renrelin.sip.model.TokenUser;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Set;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.BeanUtils;
import cn.hutool.core.map.BiMap;
import com.renrelin.mp.bc.common.api.Page;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtArrayContainsDto;
import com.renrelin.mp.flow.api.task.dto.FlowTaskInfoListDto;
import com.renrelin.mp.flow.api.task.vo.FlowTaskBaseVo;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;
import com.renrelin.sip.contract.domain.contract.entity.ContractLumpsumInfo;
import com.renrelin.sip.contract.domain.contract.entity.RebateAdjustInfo;
import com.renrelin.sip.contract.dto.query.ContractInfoQueryDto;
import com.renrelin.sip.contract.dto.wf.ContractApprovalRespDto;
import com.renrelin.sip.dto.BaseTaskQueryDTO;
import com.renrelin.sip.enums.ExtArrayFieldKeyEnum;
import com.renrelin.sip.vo.PageResult;
import java.math.BigDecimal;
import java.time.ZoneId;
import java.util.Date;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import cn.hutool.core.bean.BeanUtil;
import com.alibaba.excel.metadata.Head;
import com.alibaba.excel.write.handler.WriteHandler;
import com.alibaba.excel.write.metadata.style.WriteCellStyle;
import com.alibaba.excel.write.metadata.style.WriteFont;
import com.alibaba.excel.write.style.AbstractVerticalCellStyleStrategy;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.sip.closure.vo.ClosureInfototalVO;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.contract.dto.ContractAttachmentFileDto;
import com.renrelin.sip.contract.dto.query.ContractAccrualListQuery;
import com.renrelin.sip.contract.dto.query.ContractAccrualListQueryNoPage;
import com.renrelin.sip.contract.enums.ContractAccrualTypeEnum;
import com.renrelin.sip.contract.vo.ContractAccrualReportListVO;
import com.renrelin.sip.contract.vo.ContractAccrualReportVO;
import com.renrelin.sip.contract.vo.ContractRebateManualConfirmVo;
import com.renrelin.sip.contract.vo.DataSupportVO;
import com.renrelin.sip.contract.vo.OnlineContractSelectVO;
import com.renrelin.sip.contract.vo.VersionVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.mapper.BitmapSqlBuilder;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.onlinecontract.dto.OnlineContractDataVO;
import com.renrelin.sip.onlinecontract.vo.OnlineFormSelectVO;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.JsonFormatUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;
import jakarta.servlet.http.HttpServletResponse;
import java.util.Arrays;
import java.util.Collections;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.renrelin.sip.common.listener.ImportDataListener;
import com.renrelin.sip.contract.domain.contract.entity.ContractTermsCost;
import com.renrelin.sip.contract.domain.contract.execl.CascadeCellBO;
import com.renrelin.sip.contract.domain.contract.execl.CascadeWriteHandler;
import com.renrelin.sip.contract.domain.contract.execl.NameCascadeBO;
import com.renrelin.sip.contract.dto.query.ContractTermsCostQueryDto;
import com.renrelin.sip.contract.vo.ContractTermsCostExcelVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import jakarta.servlet.ServletOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;
import org.apache.commons.io.IOUtils;
import org.springframework.core.io.ClassPathResource;
import org.springframework.web.multipart.MultipartFile;
import com.renrelin.sip.contract.domain.contract.execl.LockHandler;
import com.renrelin.sip.contract.domain.contract.execl.UnLockHandler;
import com.renrelin.sip.contract.dto.ContractSalesTargetExportDto;
import com.renrelin.sip.contract.enums.MaterialRangeTypeEnum;
import com.renrelin.sip.contract.vo.ContractSalesTargetExcelVO;
import com.renrelin.sip.contract.vo.ContractSalesTargetVO;
import com.renrelin.sip.contract.vo.MaterialSeriesExcelVO;
import com.renrelin.sip.contract.vo.SalesTargetCustomerExcelVO;
import com.renrelin.sip.contract.vo.TagExcelVO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.SimpleSoldToVO;
import com.renrelin.sip.dataCenter.vo.SoldToTypeAndAccountGroupTypeVo;
import com.renrelin.sip.dataCenter.vo.TagVO;
import java.util.Collection;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.date.Month;
import com.renrelin.sip.contract.dto.ContractTermRangeDTO;
import com.renrelin.sip.contract.enums.SelectOrEliminateEnum;
import com.renrelin.sip.dataCenter.vo.ActivityMaterialVO;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.base.mapper.HierarchyQueryEnum;
import com.renrelin.sip.base.mapper.HierarchySqlBuilder;
import com.renrelin.sip.contract.enums.IsOrNotEnum;
import com.renrelin.sip.contract.vo.ContractTermRangeVO;
import com.renrelin.sip.contract.vo.ContractTermRangeyExcelVO;
import com.renrelin.sip.contract.vo.RebateCalcRebateRangeExcelVO;
import com.renrelin.sip.contract.vo.vo.RebateCustomerExcelVO;
import com.renrelin.sip.contract.vo.RebateSalesTargetRangeExcelVO;
import com.renrelin.sip.contract.vo.RebateTermsExcelVO;
import org.apache.poi.ss.usermodel.Font;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Spring service bean. getTokenUser and getTenantPrefix come from BaseApplicationService; they
 * supply operator stamps and the prefix used to pick a workflow strategy. Most methods read or
 * write through the injected mappers and call remote clients whose results are unwrapped with
 * FeignUtil.data.
 */
@Slf4j
@Service
public class ContractApiServiceImpl extends BaseApplicationService implements ContractApiService {

    /**
     * Persistence and query facade for contracts. Saving, detail reads and the rebate export data
     * sets are delegated to it, while this class adds validation and status handling around those
     * calls.
     */
    @Resource private ContractService contractService;
    @Resource private CustomerRelatedClient customerRelatedClient;
    @Resource private ExpenseRelatedClient expenseRelatedClient;
    @Resource private DictUtil dictUtil;
    /**
     * Returns a workflow handler for a business type and tenant prefix. Submit and terminate call
     * apply on it, and revoke calls revoke.
     */
    @Resource private WorkflowContextStrategy workflowContextStrategy;
    /**
     * Provides task lookups, batch complete and reject, and paged task queries against the flow
     * service. It also converts a flow page plus result rows into a PageResult.
     */
    @Resource private WorkflowUtil workflowUtil;

    @Resource private ContractInfoMapper contractInfoMapper;

    /**
     * Used only to probe whether a business key has tasks in a given flow project, when the flow
     * to revoke is being located.
     */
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

    /**
     * Holds two flag keys that keep calculation runs apart. CONTRACT_JOB_CALC_REDIS is set while
     * an accrual or gap run is active. REBATE_MANUAL_CALC_REDIS is only read in this class.
     */
    @Resource private RedisUtils redisUtils;
    /**
     * Supplies the BiMap from business zone id to display name, which turns zone bitmaps into
     * comma-separated names.
     */
    @Resource private BusinessZoneProperties businessZoneProperties;

    /**
     * Delegates to contractService. getContractCodeList also uses it, passing a page size of -1.
     */
    @Override
    public List<ContractInfoListVO> pageList(ContractListQuery query) {
        return contractService.pageList(query);
    }

    /**
     * Validates every term, resolves hierarchy codes, and then chooses between insert, in-place
     * update or a new version before delegating to contractService.save, whose result map is
     * returned unchanged. All checks run before any write, except on the new-version path, which
     * disables the old row first. rollbackFor Exception undoes that write if the later save fails.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public Map<String, Object> save(ContractDto contractDto) {
        // The contract window read here bounds every term's effective window in the loop below.
        ContractInfoDto contractInfoDto = contractDto.getContractInfo();
        LocalDate startDate = contractInfoDto.getStartDate();
        LocalDate endDate = contractInfoDto.getEndDate();
        List<ContractTermsDto> validateContractTerms = contractDto.getContractTerms();
        // One remote call resolves the expense types of all terms at once. Term codes are not
        // deduplicated before they are sent.
        List<ExpenseVO> expenseVOList = FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(validateContractTerms.stream().map(ContractTermsDto::getExpenseTypeCode).collect(Collectors.toList())));
        // The merge function keeps the first entry, so duplicate expense codes from the service do
        // not make toMap throw.
        Map<String, ExpenseVO> voMap = expenseVOList.stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, Function.identity(), (k1, k2) -> k1));

        List<ExpenseVO> lumpSumList = FeignUtil.<List<ExpenseVO>>
                data(expenseRelatedClient.getExpenseTypeTreeByParentCode(null, null, null, "lump_sum"));
        List<String> collect = Lists.newArrayList();
        lumpSumList.stream().flatMap(x -> x.getChild().stream()).flatMap(y->y.getChild().stream()).filter(z->z.getLevel()==3).map(ExpenseVO::getExpenseCode).forEach(collect::add);

        // Each term is checked in list order, and the first failing check aborts the whole save
        // with its message. Nothing has been written at this point.
        validateContractTerms.forEach(contractTermsDto -> {
            for (ContractSoldToListDTO contractSoldToListDTO : contractTermsDto.getSoldToList()) {
                // Asks the mapper for a count, passing the sold-to code, the customer group, the
                // contract window, this contract's id and the OPEN and REJECTED status codes. Any
                // positive count is treated as a conflicting contract and rejects the save.
                Long check = contractInfoMapper.checkContract(contractSoldToListDTO.getCode(),
                        contractInfoDto.getCustomerGroupCode(), contractInfoDto.getStartDate(),
                        contractInfoDto.getEndDate(), contractInfoDto.getId(),
                        ListUtil.of(ContractStatusEnum.OPEN.getCode(), ContractStatusEnum.REJECTED.getCode()));
                Asserts.fail(check > 0L, BusinessErrorCode.PARAM_ERROR.getCode(), "同一时间段合同有系统/售达方跨合同重复，请更改后重试！");
            }

            //校验：当费用条款选择第三级时才能保存生效；
            ExpenseVO expenseVO = voMap.get(contractTermsDto.getExpenseTypeCode());
            // Only a known level below 3 is rejected. Level 2 fails and level 3 passes. A code
            // missing from voMap, or a null level, also passes.
            Asserts.fail(expenseVO != null && expenseVO.getLevel()!= null && expenseVO.getLevel() < 3, BusinessErrorCode.PARAM_ERROR.getCode(), "费用名称需要使用第3级");

            // DT合同计提类型为固定时,
            // 金额分配不能为空
            Asserts.fail(StringUtils.equals(KacTypeEnum.DT_REBATE.getCode(), contractTermsDto.getKacType())
                    && StringUtils.equals(contractTermsDto.getCalcType(), ContractFixEnum.FIXED.getCode())
                    && StringUtils.isBlank(contractTermsDto.getAmountAllocation()), "固定金额时, 金额分配必填!");
            // Boolean.TRUE.equals treats a null flag as false, so terms without the flag skip the
            // tier checks.
            if (Boolean.TRUE.equals(contractTermsDto.getIsThreshold())) {
                List<ContractThresholdLevelSettingDto> value = contractTermsDto.getThresholdLevelSettings();
                // An empty tier list must be caught here, because validateThresholdSettings would
                // loop zero times and accept it.
                Asserts.fail(CollUtil.isEmpty(value), BusinessErrorCode.PARAM_ERROR.getCode(), "有坎级时,坎级数据不能为空!");
                //效验坎级
                validateThresholdSettings(contractTermsDto.getThresholdLevelSettings());
            }
//            校验条款生效时间与合同开始时间
            LocalDate effectiveStartTime = contractTermsDto.getEffectiveStartTime();
            LocalDate effectiveEndTime = contractTermsDto.getEffectiveEndTime();
            // Rejects the save unless the contract window fully contains the term window, with
            // both ends inclusive. Example: a contract runs from day 10 to day 20. A term from day
            // 12 to day 20 passes. A term from day 9 to day 15 fails, because the contract start
            // is after the term start. A null term date makes isAfter or isBefore throw
            // NullPointerException.
            Asserts.fail(startDate.isAfter(effectiveStartTime) || startDate.isAfter(effectiveEndTime) || endDate.isBefore(effectiveStartTime) || endDate.isBefore(effectiveEndTime), BusinessErrorCode.PARAM_ERROR.getCode(), "合同开始时间结束时间不能小于合同条款开始时间");
        });

        // The hierarchy codes stored on the contract depend on its kind. A KA contract takes the
        // single code of its customer group, and a DT rebate takes the codes of the first term's
        // sold-to parties. Other kinds keep whatever the request carried.
        if (KacTypeEnum.KA_CONTRACT.getCode().equals(contractInfoDto.getKacType())) {
            String hierarchyCode = FeignUtil.data(customerRelatedClient.getHierarchyCodeByAccountGroup(contractInfoDto.getCustomerGroupCode()));
            contractInfoDto.setHierarchyCode(ListUtil.of(hierarchyCode));
        } else if (KacTypeEnum.DT_REBATE.getCode().equals(contractInfoDto.getKacType())) {
            // 汇总第一条条款中各售达方的层级编码
            List<String> codes = validateContractTerms.get(0).getSoldToList().stream().map(ContractSoldToListDTO::getCode).collect(Collectors.toList());
            List<String> hierarchyCode = new ArrayList<>();
            for (String code : codes) {
                // Makes one remote call per sold-to party. The lists are appended as returned, so
                // a code shared by several sold-to parties appears more than once.
                hierarchyCode.addAll(FeignUtil.data(customerRelatedClient.getHierarchyCodeByCustomer(code)));
            }
            contractInfoDto.setHierarchyCode(hierarchyCode);
            // Only the first term's sold-to list is checked for a customer that is also covered by
            // a selected customer group. get(0) requires at least one term.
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
        // This condition is not the negation of the one above. A request marked INSERT that still
        // carries an id runs both blocks, and this block then replaces the status and version with
        // the stored ones.
        if (StringUtils.equalsIgnoreCase(OperationTypeEnum.UPDATE.getCode(), contractDto.getOperationType()) || contractInfoDto.getId() != null) {
            // The stored row must exist, because its status, version and flags drive everything
            // below.
            ContractInfo existContractInfo = contractInfoMapper.selectById(contractInfoDto.getId());
            // Saving is allowed only from OPEN, RE_OPEN, REJECTED, REVOKE or APPROVED, compared
            // ignoring case.
            Asserts.fail(!StringUtils.equalsAnyIgnoreCase(existContractInfo.getStatus(), ContractStatusEnum.OPEN.getCode(), ContractStatusEnum.RE_OPEN.getCode(), ContractStatusEnum.REJECTED.getCode(), ContractStatusEnum.REVOKE.getCode(), ContractStatusEnum.APPROVED.getCode()), "当前状态不允许保存, 请刷新后重试!");
            contractInfoDto.setStatus(existContractInfo.getStatus());
            // 更新合同时，使用数据库里的版本
            contractInfoDto.setVersion(existContractInfo.getVersion());

            // Editing an enabled contract that has already been calculated does not overwrite it.
            // The stored row is disabled, and the request becomes a new row one version higher
            // that is linked to the old one. Example: stored version 3, enabled and calculated, is
            // disabled, and the save proceeds as version 4 with status RE_OPEN and lastVersionId
            // set to the old id.
            if (existContractInfo.getIsEnable() == 1 && existContractInfo.getIsCalculate() == 1) {
                // 当时修改已经计算过的合同时，禁用旧合同，生效新合同， 并且重新计算。
                existContractInfo.setIsEnable(0);
                //禁用老数据
                contractInfoMapper.updateById(existContractInfo, getTokenUser());
                contrastData(contractInfoDto, existContractInfo.getId());
                // Each term records its own current id as its predecessor before the contract id
                // is cleared. The term ids themselves are left on the DTOs here.
                contrastTermsData(contractDto.getContractTerms());
                contractInfoDto.setId(null);
                contractInfoDto.setStatus(ContractStatusEnum.RE_OPEN.getCode());
                contractInfoDto.setVersion(existContractInfo.getVersion() + 1);// 添加新版本号
                contractInfoDto.setIsChanged(true);
            }
            // Whichever path ran, the row being saved is enabled and marked as not yet calculated.
            contractInfoDto.setIsEnable(1);
            contractInfoDto.setIsCalculate(0);
            // Only a status copied from the stored row can be REJECTED here, because the
            // new-version path sets RE_OPEN. A rejected contract goes back to OPEN when it is
            // edited.
            if (contractInfoDto.getStatus().equals(ContractStatusEnum.REJECTED.getCode())) {
                // 当状态为拒绝时, 重置状态为开启
                contractInfoDto.setStatus(ContractStatusEnum.OPEN.getCode());
            }
        }

        return contractService.save(contractDto);
    }

    /**
     * Records the previous version's row id on the new contract DTO.
     */
    private void contrastData(ContractInfoDto contrast, Long id) {
        contrast.setLastVersionId(id);
    }

    /**
     * Sets each term's lastVersionId to its current id. A null or empty list is ignored.
     */
    private void contrastTermsData(List<ContractTermsDto> contrastTerms) {
        if (CollUtil.isNotEmpty(contrastTerms)) {
            for (ContractTermsDto contrastTerm : contrastTerms) {
                contrastTerm.setLastVersionId(contrastTerm.getId());
            }
        }
    }

    /**
     * Runs a check only when the list mixes customer groups and individual customers: a customer
     * may not also belong to a selected group. Entries of any other type are ignored.
     */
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
        // customerMappingList grows across groups, so each check covers every group seen so far.
        // ListUtils.retainAll returns a new list of the mapped codes that are also in
        // customerList. Example: group G maps to A and B, and the customers are B and C. The
        // intersection is B, so the save is rejected.
        for (String customerCode : customerGroupList) {
            customerMappingList.addAll(getCustomerMappingList(customerCode));
            Asserts.fail(CollUtil.isNotEmpty(ListUtils.retainAll(customerMappingList, customerList)), BusinessErrorCode.PARAM_ERROR.getCode(), "已经勾选的关联客户组中,已经存在重复的客户");
        }
    }

    /**
     * Returns the sold-to codes of every mapping group in which the given code is flagged as main
     * customer, including the code itself. Example: rows (G1, A, main), (G1, B), (G2, A, not main)
     * and (G2, C), queried with A, yield A and B. G2 is ignored because A is not its main
     * customer. No match gives an empty list.
     */
    private List<String> getCustomerMappingList(String soldToCode) {
        List<String> soldToList = new ArrayList<>();
        CustomerMappingQueryDTO customerMappingQueryDTO = new CustomerMappingQueryDTO();
        customerMappingQueryDTO.setSoldToCode(soldToCode);
        customerMappingQueryDTO.setSoldToCode(soldToCode);
        List<CustomerMappingVO> dataMapping = FeignUtil.data(customerRelatedClient.customerMappingList(customerMappingQueryDTO));
        if (CollUtil.isNotEmpty(dataMapping)) {
            // Only entries flagged as main customer, with a soldToCode equal to the queried code,
            // are kept. The soldToCode of every row in their groups is what is returned.
            List<CustomerMappingVO> dataMappingList = dataMapping.stream().filter(f -> f.getSoldToCode().equals(soldToCode) && YesOrNo.YES.getCode().equals(f.getMainCustomer())).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(dataMappingList)) {
                soldToList.addAll(dataMapping.stream().filter(f -> dataMappingList.stream().anyMatch(main -> main.getGroupCode().equals(f.getGroupCode())))
                        .map(CustomerMappingVO::getSoldToCode).collect(Collectors.toList()));
            }
        }
        return soldToList;
    }

    /**
     * Tiers must be in ascending order and must touch exactly. Every lower bound is required and
     * must not exceed its own upper bound, only the last upper bound may be null, and each lower
     * bound must equal the previous upper bound. Example: 0-100, 100-200, 200-open passes. 0-100,
     * 90-200 fails as overlapping. 0-100, 120-200 fails as a gap.
     */
    private void validateThresholdSettings(List<ContractThresholdLevelSettingDto> thresholdSettings) {
        for (int i = 0; i < thresholdSettings.size(); i++) {
            Asserts.fail(thresholdSettings.get(i).getTopThresholdAmount() == null && i != thresholdSettings.size() - 1, BusinessErrorCode.PARAM_ERROR.getCode(), "只有坎级最后的最后一条数据的上限能为空");
            Asserts.fail(thresholdSettings.get(i).getLowThresholdAmount() == null || (thresholdSettings.get(i).getTopThresholdAmount() != null && thresholdSettings.get(i).getLowThresholdAmount().compareTo(thresholdSettings.get(i).getTopThresholdAmount()) > 0), BusinessErrorCode.PARAM_ERROR.getCode(), "坎级下限不能为空或者大于上限");
            // The previous upper bound is non-null here, because the first check already rejected
            // a null upper bound on any tier but the last. Overlap is tested before gap so that
            // case gets its own message.
            Asserts.fail(i > 0 && thresholdSettings.get(i).getLowThresholdAmount().compareTo(thresholdSettings.get(i - 1).getTopThresholdAmount()) < 0, BusinessErrorCode.PARAM_ERROR.getCode(), "坎级有重叠数据");
            Asserts.fail(i > 0 && thresholdSettings.get(i).getLowThresholdAmount().compareTo(thresholdSettings.get(i - 1).getTopThresholdAmount()) != 0, BusinessErrorCode.PARAM_ERROR.getCode(), "坎级数据之间不可断开，请设置连续的坎级数据！");

        }
    }
    /**
     * Fails when the id has no contract, and otherwise builds the full detail view.
     */
    @Override
    public ContractDto queryInfoById(Long id) {
        ContractInfo contractinfo = contractService.getContractInfoById(id);
        Asserts.fail(ObjectUtil.isNull(contractinfo), "请选择正确的业务主键");
        return getContractDto(id, contractinfo);
    }

    /**
     * Returns the raw entity only, without the assembly done by getContractDto and without an
     * existence check.
     */
    @Override
    public ContractInfo queryContractInfoById(Long id) {
        return contractService.getContractInfoById(id);
    }



    /**
     * Builds the detail view. It combines the contract header with sold-to and dictionary names,
     * the material list with names per series, the approval state, each term with its dictionary
     * names and cost rows, and the sales targets grouped with their monthly amounts. Every
     * dictionary lookup falls back to the raw code when no name exists.
     */
    @NotNull
    private ContractDto getContractDto(Long id, ContractInfo contractinfo) {
        ContractDto contractDto = new ContractDto();
        //抬头名称回显
        Map<String, String> slodCodeMap = CollUtil.isNotEmpty(contractinfo.getSoldToList()) ? FeignUtil.data(customerRelatedClient.queryCustomerByCode(contractinfo.getSoldToList())).stream()
                .filter(item -> item.getSoldToLocalName() != null)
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
            // A term can have several payment methods, and each is mapped to its name in the same
            // order.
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
                // The dictionary key is the rate rounded half up to two decimals: 0.13 gives key
                // 0.13, and 0.125 also gives 0.13. A rate not in the dictionary leaves the name
                // null.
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
            // Rows that share a contractSalesTargetId form one target. LinkedHashMap keeps the
            // groups in the order in which their first row arrived, and each group's months are
            // sorted in ascending order. Example: rows for target 7 with months 3 and 1 become one
            // DTO whose amounts list month 1 and then month 3.
            LinkedHashMap<Long, List<ContractSalesTarget>> groupedByContractSales = contractSalesTargets.stream().collect(Collectors.groupingBy(ContractSalesTarget::getContractSalesTargetId, LinkedHashMap::new, Collectors.toList()));
            groupedByContractSales.forEach((contractSalesTargetId, contractSalesTargetsInGroup) -> {
                ContractSalesTargetDto contractSalesTargetDto = new ContractSalesTargetDto();
                // Copy properties from the first item in the group
                BeanUtils.copyProperties(contractSalesTargetsInGroup.get(0), contractSalesTargetDto);
                List<YearMonthAmountVO> yearMonthAmounts = new ArrayList<>();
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

    /**
     * Builds the same detail view as queryInfoById, but locates the contract by its code.
     */
    @Override
    public ContractDto queryByKacCode(String kacCode) {
        //查询业务主键是否对应数据id
        ContractInfo contractinfo = contractService.getContractInfoByKacCode(kacCode);
        Asserts.fail(ObjectUtil.isNull(contractinfo), "请选择正确的业务主键");
        Long id = contractinfo.getId();
        return this.getContractDto(id, contractinfo);
    }

    /**
     * Maps a series name to the material names under it. For material_series, each selected name
     * becomes a key with an empty set. For material, the materials are fetched, grouped by series
     * code and keyed by the first material's series local name. Any other type gives an empty map.
     * Two series with the same local name would share one key, with the later group replacing the
     * earlier one.
     */
    private Map<String, Set<String>> generateMaterialListByCategory(ContractInfoDto contractInfoDto) {
        Map<String, Set<String>> materialListmap = new HashMap<>();
        List<MaterialListDTO> materialList2 = contractInfoDto.getMaterialList();
        if (StringUtils.isNotBlank(contractInfoDto.getMaterialType())) {
            if (contractInfoDto.getMaterialType().equals("material_series")) {
                List<String> materialSeries = materialList2.stream().map(MaterialListDTO::getName).collect(Collectors.toList());
                for (String materialSery : materialSeries) {
                    materialListmap.put(materialSery, new HashSet<>());
                }
            } else if (contractInfoDto.getMaterialType().equals("material")) {
                // getData is read directly here, not through FeignUtil.data.
                List<MaterialVO> materialVOS = materialRelatedClient.queryListByCodes(materialList2.stream().map(MaterialListDTO::getCode).collect(Collectors.toList())).getData();
                if (CollUtil.isNotEmpty(materialVOS)) {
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

    /**
     * Only PENDING, APPROVED and REJECTED contracts get approval fields. The last task on the
     * contract's plain CONTRACT or REBATE flow, looked up for the current user, supplies the
     * status, its name and the task id.
     */
    private void toDealApproveLog(ContractInfoDto contractInfoDto) {
        if ((StringUtils.equalsAnyIgnoreCase(contractInfoDto.getStatus(), ContractStatusEnum.PENDING.getCode(),
                ContractStatusEnum.APPROVED.getCode(),ContractStatusEnum.REJECTED.getCode()))) {
            TokenUser tokenUser = getTokenUser();
            TaskDTO taskDTO = kacTypeConverTaskDTO(contractInfoDto.getKacType(), contractInfoDto.getId(), false, false);
            TaskDTO tasks = workflowUtil.getLastTaskByBusinessKey(tokenUser.getUserId(), taskDTO);
            if (ObjectUtil.isNotEmpty(tasks)) {
                ApprovalStatusEnum statusEnum = ApprovalStatusEnum.getStatusByFcStatus(tasks.getStatus());
                contractInfoDto.setApprovalStatus(statusEnum.getCode());
                contractInfoDto.setApprovalStatusName(statusEnum.getMessage());
                contractInfoDto.setFlowTaskId(tasks.getFlowTaskId());
            }
        }
    }

    /**
     * Moves an OPEN, RE_OPEN, REJECTED or REVOKE contract to WAITING, stamps the submitting user
     * and time, and starts the approval flow for the contract's kind. Other statuses return false
     * without any change.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public boolean contractInfoSubmit(Long id) {
        ContractInfo contractinfo = contractService.getContractInfoById(id);
        // The task type comes from the contract's kind: CONTRACT for KA contracts and REBATE for
        // DT rebates. Any other kind gives null, and the call on that null value below would fail.
        TaskDTO taskDTO = kacTypeConverTaskDTO(contractinfo.getKacType(), id, Boolean.FALSE, Boolean.FALSE);

        if (contractinfo.getStatus().equals(ContractStatusEnum.OPEN.getCode()) ||
                contractinfo.getStatus().equals(ContractStatusEnum.RE_OPEN.getCode()) ||
                contractinfo.getStatus().equals(ContractStatusEnum.REJECTED.getCode()) ||
                contractinfo.getStatus().equals(ContractStatusEnum.REVOKE.getCode())) {
            TokenUser tokenUser = getTokenUser();
            contractinfo.setCommitBy(tokenUser.getUserId());
            contractinfo.setCommitUser(tokenUser.getUserName());
            contractinfo.setCommitDate(LocalDateTime.now());
            contractinfo.setStatus(ContractStatusEnum.WAITING.getCode());
            // The status change is written before the workflow starts. Both share this
            // transaction, so a failure while starting the flow rolls the status back.
            contractInfoMapper.updateById(contractinfo);
            //开启工单
            taskDTO.setAssigneeUserId(tokenUser.getUserId());
            taskDTO.setAssigneeUserName(tokenUser.getUserName());
            taskDTO.setApprovalTime(LocalDateTime.now());
            // Every submission is stamped with node name ALL.
            taskDTO.setNodeName("ALL");
            workflowContextStrategy.workflowStrategy(taskDTO.getBusinessType(),getTenantPrefix()).apply(id, taskDTO);
            return true;
        }
        return false;
    }

    /**
     * Creates the terminated version and then starts a CONTRACT_TERMINATED or REBATE_TERMINATED
     * flow on the new row's id. The old row stays disabled.
     */
    @Override
    public boolean contractInfoTermination(TerminationContractInfoVO terminationContractInfoVo) {
        ContractInfo contractInfo = SpringUtil.getBean(ContractApiServiceImpl.class).terminationContract(terminationContractInfoVo);
        if (null != contractInfo) {
            TokenUser tokenUser = getTokenUser();
            // isTerminated true selects the terminated flow for the contract's kind.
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
     * contractInfoTermination calls this method through the Spring proxy, so it runs and commits in
     * its own transaction before the workflow is started.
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
            // When attachments already exist, the new ids are appended to the stored list, with a
            // null request list treated as empty. Otherwise the request list replaces the stored
            // one.
            if (!CollectionUtils.isEmpty(attachmentFileIds)) {
                attachmentFileIds.addAll(ListUtils.emptyIfNull(attachmentFileIdList));
                existContractInfo.setAttachmentFileIds(attachmentFileIds);
            } else {
                existContractInfo.setAttachmentFileIds(attachmentFileIdList);
            }
            existContractInfo.setIsEnable(0);
            existContractInfo.setInitiatedTermination(true);
            contractInfoMapper.updateById(existContractInfo, getTokenUser());
            // The copy is rebuilt from the database through queryInfoById. It therefore reflects
            // the stored contract, including the merged attachment list just written, not the
            // request.
            ContractDto contractDto = queryInfoById(id);
            ContractInfoDto contractInfoDto = contractDto.getContractInfo();
            // Clearing the id makes this a separate row from the disabled one, and the version
            // rises by one, for example from 5 to 6.
            contractInfoDto.setId(null);
            existContractInfo.setInitiatedTermination(true);
            contractInfoDto.setStatus(ContractStatusEnum.WAITING.getCode());
            contractInfoDto.setVersion(existContractInfo.getVersion().intValue() + 1);
            contractInfoDto.setIsChanged(true);
            contractInfoDto.setIsEnable(1);
            contractInfoDto.setIsCalculate(0);
            contractInfoDto.setTerminationRemark(terminationRemark);
            Map<String, Object> save = contractService.save(contractDto);
            // The saved entity is read from the result map under the key contractInfo, the same
            // key that updateAttachmentFile uses.
            return (ContractInfo) save.get("contractInfo");
        } else {
            Asserts.fail("当前状态不允许终止, 请刷新后重试!!");
        }
        return null;
    }

    /**
     * Approves or rejects several flows at once. Each id becomes a task for the given business
     * type that carries the current user's running task id. Approval completes all of them.
     * Rejection requires a non-blank remark and rejects all of them. Any other result value
     * changes nothing and still returns true.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public boolean updateStatusIds(ContractApprovalDto dto) {
        String approvalResult = dto.getApprovalResult();
        String businessType = dto.getBusinessType();
        // Task ids are resolved one by one before any completion. An id without a running task for
        // this user therefore fails the batch before the flow is touched.
        List<TaskDTO> taskDTOList = dto.getIds().stream().map(id -> {
            return createTaskDto(id, businessType, dto.getApprovalRemark());
        }).collect(Collectors.toList());
        if (ContractStatusEnum.APPROVED.getCode().equals(approvalResult)) {
            // The left value of the pair reports success. False fails the request and rolls it
            // back.
            ImmutablePair<Boolean, String> complete = workflowUtil.batchComplete(taskDTOList);
            Asserts.fail(!complete.getLeft(), "审批流处理异常");
        } else if (ContractStatusEnum.REJECTED.getCode().equals(approvalResult)) {
            Asserts.fail(StringUtils.isBlank(dto.getApprovalRemark()), "审批意见不能为空");
            ImmutablePair<Boolean, String> complete = workflowUtil.batchReject(taskDTOList);
            Asserts.fail(!complete.getLeft(), "审批流处理异常");
        }
        return true;
    }




    // 查询合同当前所在的审批流程（优先查终止流程）
    private TaskDTO checkContractInfoTaskDTO(ContractInfo info) {
        TaskDTO taskDTO = null;
        List<FlowTaskInfoVo> flowTaskInfoVoList = null;
        String kacType = info.getKacType();
        FlowTaskInfoListDto flowTaskInfoListDto = new FlowTaskInfoListDto();
        flowTaskInfoListDto.setBusinessKey(info.getId());
        if (KacTypeEnum.KA_CONTRACT.getCode().equals(kacType)) {
            log.info("KA_CONTRACT {} taskDTO {}",kacType,taskDTO);
            // 判断流程状态
            flowTaskInfoListDto.setFlowProjectCode("CONTRACT_TERMINATED");
            flowTaskInfoVoList = flowTaskClient.listFlowTaskInfo(flowTaskInfoListDto).getData();
            log.info("KA_CONTRACT {} taskDTO {}",kacType,taskDTO);
            if (CollUtil.isEmpty(flowTaskInfoVoList)) {
                flowTaskInfoListDto.setFlowProjectCode("CONTRACT");
                log.info("CONTRACT kacType {} taskDTO {}",kacType,taskDTO);
                flowTaskInfoVoList = flowTaskClient.listFlowTaskInfo(flowTaskInfoListDto).getData();
                if (CollUtil.isNotEmpty(flowTaskInfoVoList)) {
                    taskDTO = new TaskDTO("CONTRACT", info.getId());
                    log.info("CONTRACT kacType {} taskDTO {}",kacType,taskDTO);
                }
            } else {
                taskDTO = new TaskDTO("CONTRACT_TERMINATED", info.getId());
            }
        }
        if (KacTypeEnum.DT_REBATE.getCode().equals(kacType)) {
            flowTaskInfoListDto.setFlowProjectCode("REBATE_TERMINATED");
            flowTaskInfoVoList = flowTaskClient.listFlowTaskInfo(flowTaskInfoListDto).getData();
            log.info("DT_REBATE kacType {} taskDTO {}",kacType,taskDTO);
            if (CollUtil.isEmpty(flowTaskInfoVoList)) {
                log.info("REBATE kacType {} taskDTO {}",kacType,taskDTO);
                flowTaskInfoListDto.setFlowProjectCode("REBATE");
                flowTaskInfoVoList = flowTaskClient.listFlowTaskInfo(flowTaskInfoListDto).getData();
                if (CollUtil.isNotEmpty(flowTaskInfoVoList)) {
                    taskDTO = new TaskDTO("REBATE", info.getId());
                    log.info("REBATE kacType {} taskDTO {}",kacType,taskDTO);
                }
            } else {
                taskDTO = new TaskDTO("REBATE_TERMINATED", info.getId());
                log.info("REBATE_TERMINATED kacType {} taskDTO {}",kacType,taskDTO);
            }
        }
        log.info("checkContractInfoTaskDTO kacType {} taskDTO {}",kacType,taskDTO);
        return taskDTO;
    }

    /**
     * Maps a contract kind and two flags to a flow business type. KA gives CONTRACT, CONTRACT_FIX
     * or CONTRACT_TERMINATED, and DT gives REBATE, REBATE_FIX or REBATE_TERMINATED. Both flags
     * true, or any other kind, gives null. The flags must be non-null, because equals is called on
     * them.
     */
    private TaskDTO kacTypeConverTaskDTO(String kacType, Long id, Boolean isTerminated, Boolean isFix) {
        if (KacTypeEnum.KA_CONTRACT.getCode().equals(kacType) && isTerminated.equals(Boolean.FALSE) && isFix.equals(Boolean.FALSE)) {
            return new TaskDTO("CONTRACT", id);
        }
        if (KacTypeEnum.KA_CONTRACT.getCode().equals(kacType) && isTerminated.equals(Boolean.FALSE) && isFix.equals(Boolean.TRUE)) {
            return new TaskDTO("CONTRACT_FIX", id);
        }
        if (KacTypeEnum.KA_CONTRACT.getCode().equals(kacType) && isTerminated.equals(Boolean.TRUE) && isFix.equals(Boolean.FALSE)) {
            return new TaskDTO("CONTRACT_TERMINATED", id);
        }

        if (KacTypeEnum.DT_REBATE.getCode().equals(kacType) && isTerminated.equals(Boolean.FALSE) && isFix.equals(Boolean.FALSE)) {
            return new TaskDTO("REBATE", id);
        }
        if (KacTypeEnum.DT_REBATE.getCode().equals(kacType) && isTerminated.equals(Boolean.FALSE) && isFix.equals(Boolean.TRUE)) {
            return new TaskDTO("REBATE_FIX", id);
        }
        if (KacTypeEnum.DT_REBATE.getCode().equals(kacType) && isTerminated.equals(Boolean.TRUE) && isFix.equals(Boolean.FALSE)) {
            return new TaskDTO("REBATE_TERMINATED", id);
        }
        return null;
    }

    private List<String> getBusinessTypeList(String kacType) {
        if (KacTypeEnum.KA_CONTRACT.getCode().equals(kacType)) {
            return ListUtil.of("CONTRACT", "CONTRACT_TERMINATED", "CONTRACT_FIX");
        } else if (KacTypeEnum.DT_REBATE.getCode().equals(kacType)) {
            return ListUtil.of("REBATE", "REBATE_TERMINATED", "REBATE_FIX", "REBATE_ADJUST");
        } else {
            return null;
        }
    }

    /**
     * Builds a task for one business key, carrying the approval remark and the flow task id of the
     * current user's latest running task. The lookup must find a task, or reading its id fails.
     */
    private TaskDTO createTaskDto(Long id, String businessType, String remark) {
        TaskDTO taskDTO = new TaskDTO(businessType, id);
        TokenUser tokenUser = this.getTokenUser();
        TaskDTO existTaskDto = workflowUtil.getRunningLastTaskByBusinessKey(tokenUser.getUserId(), taskDTO);
        taskDTO.setFlowTaskId(existTaskDto.getFlowTaskId());
        taskDTO.setRemark(remark);
        return taskDTO;
    }

    /**
     * Revokes the contract's current flow through the strategy for the flow type that
     * checkContractInfoTaskDTO finds. A contract with no matching flow yields a null task, and the
     * call then throws NullPointerException.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public boolean changeStatusRevoke(Long id) {
        ContractInfo contractInfo = contractInfoMapper.selectById(id);
        TaskDTO taskDTO = checkContractInfoTaskDTO(contractInfo);
        workflowContextStrategy.workflowStrategy(taskDTO.getBusinessType(), getTenantPrefix()).revoke(id,taskDTO);
        return true;
    }

    /**
     * Runs accrual for one contract code and month while holding the CONTRACT_JOB_CALC_REDIS flag.
     * It first waits until no manual-confirm run is flagged, then refuses if another job holds the
     * flag. The flag expires after 30 minutes if it is never deleted, and the finally block
     * deletes it on both success and failure.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean calcContractExpense(String kacCode,Integer yearMonth) {
        // There is no time limit on this wait: the request thread sleeps 10 seconds at a time
        // while the manual-confirm key exists. An interrupt ends the wait with a RuntimeException.
        while(redisUtils.hasKey("REBATE_MANUAL_CALC_REDIS")){
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // This check runs before the try, so a refused request never reaches the finally block and
        // cannot delete another run's flag.
        Asserts.fail(redisUtils.hasKey("CONTRACT_JOB_CALC_REDIS"),"自动计提正在进行中,请稍后重试!");
        try {
            redisUtils.set("CONTRACT_JOB_CALC_REDIS",1,30L, TimeUnit.MINUTES);
            calcService.calcContractExpense(kacCode,yearMonth);
        } catch (Exception e) {
            log.error("自动计提异常: ", e);
            // ExceptionUtils.rethrow rethrows the original exception, checked or not, so the
            // transaction sees it and rolls back.
            ExceptionUtils.rethrow(e);
        }finally {
            redisUtils.del("CONTRACT_JOB_CALC_REDIS");
        }
        return Boolean.TRUE;
    }

    /**
     * Uses the same waiting and flag handling as calcContractExpense with the same key, so an
     * accrual run and a gap run refuse each other. It runs calcContractGap and has no transaction
     * of its own.
     */
    @Override
    public Boolean calcContractExpenseGap(String kacCode,Integer yearMonth) {
        while(redisUtils.hasKey("REBATE_MANUAL_CALC_REDIS")){
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        Asserts.fail(redisUtils.hasKey("CONTRACT_JOB_CALC_REDIS"),"自动计提正在进行中,请稍后重试!");
        try {
            redisUtils.set("CONTRACT_JOB_CALC_REDIS",1,30L,TimeUnit.MINUTES);
            calcService.calcContractGap(kacCode,yearMonth);
        } catch (Exception e) {
            log.error("自动Gap计提异常: ", e);
            ExceptionUtils.rethrow(e);
        } finally {
            redisUtils.del("CONTRACT_JOB_CALC_REDIS");
        }

        return Boolean.TRUE;
    }

    /**
     * Pages approval tasks for the contract's kind through the flow service, filtering on
     * extension fields of the flow instance. Each task is then joined to its contract, lump-sum or
     * adjustment row by business key, and its status, business type, rejection and business zone
     * fields are formatted.
     */
    @Override
    public PageResult<ContractApprovalRespDto> approvalPage(ContractInfoQueryDto query) {
        // 根据kacType获取businessType
        List<String> businessTypeList = StringUtils.equals(query.getKacType(), KacTypeEnum.KA_CONTRACT.getCode()) ?
                List.of("CONTRACT", "CONTRACT_FIX", "CONTRACT_TERMINATED") :
                List.of("REBATE", "REBATE_FIX", "REBATE_TERMINATED", "REBATE_ADJUST");

        BaseTaskQueryDTO dto = BaseTaskQueryDTO.buildByBusinessTypeList(query, businessTypeList, ApprovalStatusEnum.getStatusByCode(query.getStatus()));
        // The lambda maps query fields onto the flow query's extension fields. A blank or empty
        // value leaves that filter unset.
        Page<FlowTaskInfoVo> flowTaskInfoVoPage = workflowUtil.pageTaskList(dto,flowTaskInfoPageDto -> {
            Optional.ofNullable(query.getKacCode()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField2Like);
            Optional.ofNullable(query.getKacName()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField3Like);
            Optional.ofNullable(query.getCustomerGroupCode()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField4);
            Optional.ofNullable(query.getRebateTermsAttribute()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField5);
            Optional.ofNullable(query.getCommitUser()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField6);

            Optional.ofNullable(query.getBusinessTypeList()).filter(CollUtil::isNotEmpty).ifPresent(flowTaskInfoPageDto::setFlowProjectCodes);

            Optional.ofNullable(query.getKeyword()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField8Like);
            Optional.ofNullable(query.getBusinessZoneIdList()).filter(CollUtil::isNotEmpty).ifPresent(buIds -> {
                FlowInstanceExtArrayContainsDto flowInstanceExtArrayContainsDto = new FlowInstanceExtArrayContainsDto();
                flowInstanceExtArrayContainsDto.setKey(ExtArrayFieldKeyEnum.MORE_BU.getCode());
                flowInstanceExtArrayContainsDto.setValues(buIds.stream().map(String::valueOf).collect(Collectors.toList()));
                flowTaskInfoPageDto.setExtArrayFieldContains(List.of(flowInstanceExtArrayContainsDto));
            });

            // Applied only when both dates are set. Both are converted at the start of the day in
            // the JVM default zone.
            if (query.getStartDate() != null && query.getEndDate() != null) {
                LocalDate endDate = query.getEndDate();
                // 处理相等的情况，添加 1 天
                if (query.getStartDate().isEqual(endDate)) {
                    endDate = endDate.plusDays(1);
                }

                // 将 LocalDate 转换为 ZonedDateTime，取一天的开始（00:00:00）
                flowTaskInfoPageDto.setExtDateField1Le(Date.from(endDate.atStartOfDay(ZoneId.systemDefault()).toInstant()));
                flowTaskInfoPageDto.setExtDateField2Ge(Date.from(query.getStartDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
            }
            // The order field is always instanceStartTime. Only the exact value DESC sorts
            // descending, any other non-blank value sorts ascending, and no value defaults to
            // descending.
            if(StringUtils.isNotBlank(query.getSort())) {
                flowTaskInfoPageDto.setOrderField("instanceStartTime");
                flowTaskInfoPageDto.setOrderDirection(StringUtils.equals(query.getSort(),"DESC")?"DESC":"ASC");
            }else{
                flowTaskInfoPageDto.setOrderField("instanceStartTime");
                flowTaskInfoPageDto.setOrderDirection("DESC");
            }
            if(StringUtils.isNotBlank(query.getCommitUser())) {
                flowTaskInfoPageDto.setStarterUserNameLike(query.getCommitUser());
            }
            // Y filters ext long field 5 to 1, and N filters it to 0. Any other value adds no
            // filter.
            if(StringUtils.isNotBlank(query.getIsReject())) {
                if (query.getIsReject().equals("Y")){
                    flowTaskInfoPageDto.setExtLongField5(BigDecimal.ONE.longValue());
                } else if (query.getIsReject().equals("N")) {
                    flowTaskInfoPageDto.setExtLongField5(BigDecimal.ZERO.longValue());
                }
            }


            return flowTaskInfoPageDto;
        });

        // An empty task page returns an empty result without loading any rows.
        if (CollUtil.isEmpty(flowTaskInfoVoPage.getDatas())) {
            return PageResult.restPage(new com.baomidou.mybatisplus.extension.plugins.pagination.Page<>());
        }
        List<ContractApprovalRespDto> resultList = new ArrayList<>();
        // 获取合同业务类型字典
        Map<String, String> contractBusinessType = dictUtil.getValueNameMap("contract_business_type");
        // 获取返点业务类型字典
        Map<String, String> rebateBusinessType = dictUtil.getValueNameMap("rebate_business_type");
        // 获取返点条款属性字典
        Map<String, String> rebateTermsAttribute = dictUtil.getValueNameMap("rebate_terms_attribute");
        // 获取事业部名称映射
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        // The business keys of the page are looked up in all three tables at once, and each task's
        // flow project code decides which map is read. toMap without a merge function throws if a
        // mapper returns the same id twice.
        List<Long> businessKeyList = flowTaskInfoVoPage.getDatas().stream().map(FlowTaskBaseVo::getBusinessKey).collect(Collectors.toList());
        Map<Long, ContractInfo> contractMap = contractInfoMapper.selectByIdList(businessKeyList).stream().collect(Collectors.toMap(ContractInfo::getId, Function.identity()));
        Map<Long, ContractLumpsumInfo> lumpSumMap = contractLumpsumMapper.selectByIdList(businessKeyList).stream().collect(Collectors.toMap(ContractLumpsumInfo::getId, Function.identity()));
        Map<Long, RebateAdjustInfo> RebateAdjustMap = rebateAdjustInfoMapper.selectByIdList(businessKeyList).stream().collect(Collectors.toMap(RebateAdjustInfo::getId, Function.identity()));
        flowTaskInfoVoPage.getDatas().forEach(item -> {
            String businessType = item.getFlowProjectCode();
            // A task whose row is missing is skipped, so the result list can be shorter than the
            // flow page. convertPage receives both.
            if ("CONTRACT".equals(businessType) || "CONTRACT_TERMINATED".equals(businessType) ||
                    "REBATE".equals(businessType) || "REBATE_TERMINATED".equals(businessType)) {
                ContractInfo contractInfo = contractMap.get(item.getBusinessKey());
                if(contractInfo != null){
                    ContractApprovalRespDto contractApprovalRespDto = new ContractApprovalRespDto();
                    BeanUtils.copyProperties(contractInfo,contractApprovalRespDto);
                    contractApprovalRespDto.setRebateTermsAttributeName(rebateTermsAttribute.getOrDefault(contractInfo.getRebateTermsAttribute(),contractInfo.getRebateTermsAttribute()));
                    contractApprovalRespDto.setRemark(contractInfo.getRemark());
                    formatApproveResp(contractApprovalRespDto, item, contractBusinessType, rebateBusinessType, buNameMap);
                    resultList.add(contractApprovalRespDto);
                }
            }
         // CONTRACT_FIX and REBATE_FIX tasks are backed by lump-sum rows, whose name and code fill
         // the contract name and code fields.
         if ("CONTRACT_FIX".equals(businessType) || "REBATE_FIX".equals(businessType)) {
                ContractLumpsumInfo contractLumpsumInfo = lumpSumMap.get(item.getBusinessKey());
                if(contractLumpsumInfo != null){
                    ContractApprovalRespDto contractApprovalRespDto = new ContractApprovalRespDto();
                    BeanUtils.copyProperties(contractLumpsumInfo,contractApprovalRespDto);
                    contractApprovalRespDto.setKacName(contractLumpsumInfo.getLumpsumName());
                    contractApprovalRespDto.setKacCode(contractLumpsumInfo.getLumpsumCode());
                    contractApprovalRespDto.setRemark(contractLumpsumInfo.getRemark());
                    formatApproveResp(contractApprovalRespDto, item, contractBusinessType, rebateBusinessType, buNameMap);
                    resultList.add(contractApprovalRespDto);
                }

            }
            // Adjustment rows have no name, and their adjust code is shown as the contract code.
            if("REBATE_ADJUST".equals(businessType)){
                RebateAdjustInfo rebateAdjustInfo = RebateAdjustMap.get(item.getBusinessKey());
                if(rebateAdjustInfo != null){
                    ContractApprovalRespDto contractApprovalRespDto = new ContractApprovalRespDto();
                    BeanUtils.copyProperties(rebateAdjustInfo,contractApprovalRespDto);
                    contractApprovalRespDto.setKacName(null);
                    contractApprovalRespDto.setKacCode(rebateAdjustInfo.getAdjustCode());
                    contractApprovalRespDto.setRemark(rebateAdjustInfo.getRemark());
                    formatApproveResp(contractApprovalRespDto, item, contractBusinessType, rebateBusinessType, buNameMap);
                    resultList.add(contractApprovalRespDto);
                }

            }

        });
        return workflowUtil.convertPage(flowTaskInfoVoPage,resultList);
    }




    /**
     * Fills the approval fields shared by all three row kinds: flow info, contract status name,
     * approval status, business type and its name, rejecting user and reason, and business zone
     * names.
     */
    private void formatApproveResp(ContractApprovalRespDto contractApprovalRespDto, FlowTaskInfoVo flowTaskInfoVo,
                                   Map<String, String> contractBusinessType, Map<String, String> rebateBusinessType,
                                   BiMap<Long, String> buNameMap) {
        WorkflowUtil.fillApprovalInfo(contractApprovalRespDto, flowTaskInfoVo);
        contractApprovalRespDto.setStatusName(I18nUtil.getMessage(ContractStatusEnum.getMsgByCode(contractApprovalRespDto.getStatus())));
        ApprovalStatusEnum statusEnum = ApprovalStatusEnum.getStatusByFcStatus(flowTaskInfoVo.getStatus());
        contractApprovalRespDto.setApprovalStatus(statusEnum.getCode());
        contractApprovalRespDto.setApprovalStatusName(I18nUtil.getMessage(statusEnum.getMessage()));
        contractApprovalRespDto.setBusinessType(flowTaskInfoVo.getFlowProjectCode());
        // The name comes from the contract dictionary, else from the rebate dictionary, else it is
        // null.
        contractApprovalRespDto.setBusinessTypeName(contractBusinessType.getOrDefault(contractApprovalRespDto.getBusinessType(),
                rebateBusinessType.getOrDefault(contractApprovalRespDto.getBusinessType(), null)));
        FlowInstanceExtDto extFields = flowTaskInfoVo.getExtFields();
        // ext field 10 holds "rejecting user,reject reason"
        if (extFields != null && StringUtils.isNotBlank(extFields.getExtStringField10())) {
            // The value is split on the first comma only; a value without a comma gives no reason.
            String[] split = extFields.getExtStringField10().split(",", 2);
            contractApprovalRespDto.setRejectUserName(split[0]);
            contractApprovalRespDto.setRejectReason(split.length > 1 ? split[1] : null);
        }
        // Rows without a zone bitmap get no zone name.
        if (!ObjectUtil.isNotEmpty(contractApprovalRespDto.getBusinessZoneBitmap())) {
            return;
        }
        // Each position from BitmapUtils.toPositions is shown by its zone name, or as the number
        // when the name map lacks it. Example: positions 1 and 3, with only 1 named, give the name
        // of 1 followed by 3, joined with a comma.
        contractApprovalRespDto.setBusinessZoneName(BitmapUtils.toPositions(contractApprovalRespDto.getBusinessZoneBitmap()).stream()
                .map(bu -> buNameMap.getOrDefault(bu, String.valueOf(bu)))
                .collect(Collectors.joining(",")));
    }

    /**
     * Deletes only contracts still in OPEN, RE_OPEN, REJECTED or REVOKE, and returns whether a row
     * was affected.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    @Override
    public Boolean logicDelete(Long id) {
        ContractInfo contractInfo = contractInfoMapper.selectById(id);
        Asserts.fail(!StringUtils.equalsAnyIgnoreCase(contractInfo.getStatus(), ContractStatusEnum.OPEN.getCode(),
                ContractStatusEnum.RE_OPEN.getCode(), ContractStatusEnum.REJECTED.getCode(), ContractStatusEnum.REVOKE.getCode()), "无法删除!");

        int infoDelete = contractInfoMapper.deleteById(id);
        return infoDelete > 0;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean deleteAttachmentFile(ContractAttachmentFileDto contractAttachmentFileDto) {
        ContractInfo contractInfo = contractInfoMapper.selectById(contractAttachmentFileDto.getId());
        List<String> attachmentFileIds = contractInfo.getAttachmentFileIds();
        if (!CollectionUtils.isEmpty(attachmentFileIds)) {
            // remove takes out the first matching id. An id that is not in the list leaves it
            // unchanged, and the row is still updated.
            attachmentFileIds.remove(contractAttachmentFileDto.getAttachmentFileId());
            contractInfo.setAttachmentFileIds(attachmentFileIds);
            int update = contractInfoMapper.updateById(contractInfo);
            return update > 0;
        } else {
            contractInfo.setAttachmentFileIds(ListUtil.of(contractAttachmentFileDto.getAttachmentFileId()));
            int update = contractInfoMapper.updateById(contractInfo);
            return update > 0;
        }
    }

    /**
     * Appends one attachment id without checking for duplicates. A contract with no list gets a
     * list that holds only the new id.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean addAttachmentFile(ContractAttachmentFileDto contractAttachmentFileDto) {
        ContractInfo contractInfo = contractInfoMapper.selectById(contractAttachmentFileDto.getId());
        List<String> attachmentFileIds = contractInfo.getAttachmentFileIds();
        if (!CollectionUtils.isEmpty(attachmentFileIds)) {
            attachmentFileIds.add(contractAttachmentFileDto.getAttachmentFileId());
            contractInfo.setAttachmentFileIds(attachmentFileIds);
            int update = contractInfoMapper.updateById(contractInfo);
            return update > 0;
        } else {
            contractInfo.setAttachmentFileIds(ListUtil.of(contractAttachmentFileDto.getAttachmentFileId()));
            int update = contractInfoMapper.updateById(contractInfo);
            return update > 0;
        }
    }

    /**
     * Lists one entry per version of the contract code of the given row. Rows that share a version
     * are reduced to the one with the latest commit date, and the result is sorted by version,
     * newest first. Example: two rows at version 1 and one at version 2 give two entries, with
     * version 2 first.
     */
    @Override
    public List<VersionVO> versionList(Long id) {
        List<VersionVO> versionVOList = new ArrayList<>();
        ContractInfo contractinfo = contractInfoMapper.selectById(id);

        Map<Integer, List<ContractInfo>> contractinfoMap = contractInfoMapper.selectList(Wrappers.<ContractInfo>lambdaQuery()
                .eq(ContractInfo::getKacCode, contractinfo.getKacCode())
                .orderByDesc(ContractInfo::getVersion)).stream().collect(Collectors.groupingBy(ContractInfo::getVersion));
        contractinfoMap.entrySet().forEach(x -> {
            //时间最大
            Collections.sort(x.getValue(), Comparator.comparing(ContractInfo::getCommitDate).reversed());
            VersionVO versionVO = buildVersionVO(x.getValue().get(0));
            versionVOList.add(versionVO);
        });
        //倒叙
        return versionVOList.stream()
                .sorted(Comparator.comparing(VersionVO::getVersion).reversed())
                .collect(Collectors.toList());
    }

    /**
     * The operator is the submitter when the row has been submitted, and otherwise its creator.
     * The operate time is always the commit date.
     */
    private VersionVO buildVersionVO(ContractInfo contractInfo) {
        VersionVO versionVO = new VersionVO();
        versionVO.setVersion(contractInfo.getVersion());
        versionVO.setRemark(contractInfo.getRemark());
        versionVO.setStatus(contractInfo.getStatus());
        versionVO.setStatusName(I18nUtil.getMessage(ContractStatusEnum.getMsgByCode(contractInfo.getStatus())));
        versionVO.setOperateTime(contractInfo.getCommitDate());
        versionVO.setKacId(contractInfo.getId());
        versionVO.setKacCode(contractInfo.getKacCode());
        versionVO.setKacName(contractInfo.getKacName());
        if (contractInfo.getCommitBy() != null) {
            versionVO.setOperateUserId(contractInfo.getCommitBy());
            versionVO.setOperateUserName(contractInfo.getCommitUser());
        } else {
            versionVO.setOperateUserId(contractInfo.getCreatedUserId());
            versionVO.setOperateUserName(contractInfo.getCreatedUserName());
        }
        return versionVO;

    }

    /**
     * Lists every approval status except SUSPENDED, as code and translated name, in enum order.
     */
    @Override
    public List<DataSupportVO> getApprovalStatus() {
        return Arrays.stream(ApprovalStatusEnum.values()).filter(item -> item != ApprovalStatusEnum.SUSPENDED)
                .map(item -> new DataSupportVO(item.getCode(), I18nUtil.getMessage(item.getMessage()))).collect(Collectors.toList());
    }

    /**
     * Marks the given row ROLLBACK and disables it, then re-enables the highest-id calculated row
     * of the same contract code that has a lower version. Example: with calculated versions 1 and
     * 2 and a version 3, rolling back version 3 re-enables the row of version 2.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    @Override
    public Boolean rollback(Long id) {
        TokenUser tokenUser = getTokenUser();
        //修改合同
        ContractInfo contractInfo = contractInfoMapper.selectById(id);
        contractInfo.setIsEnable(0);
        contractInfo.setStatus(ContractStatusEnum.ROLLBACK.getCode());
        contractInfoMapper.updateById(contractInfo, tokenUser);
        //更新最新合同可用状态
        ContractInfo contractInfo2 = contractInfoMapper.selectOne(Wrappers.<ContractInfo>lambdaQuery()
                .eq(ContractInfo::getKacCode, contractInfo.getKacCode())
                .eq(ContractInfo::getIsCalculate, 1)
                .lt(ContractInfo::getVersion, contractInfo.getVersion())
                .orderByDesc(ContractInfo::getId).last(" limit 1 "));
        if (contractInfo2 != null) {
            contractInfo2.setIsEnable(1);
        }
        contractInfoMapper.updateById(contractInfo2, tokenUser);
        return true;
    }

    /**
     * Builds the detail view, serialises it to JSON, and asks the online contract service to fill
     * the fields of the template version given by versionCode.
     */
    @Override
    public OnlineContractDataVO getContractInfo(Long businessKey, String versionCode) {
        ContractDto contractDto = queryInfoById(businessKey);
        return FeignUtil.data(onlineContractClient.getFieldData(versionCode, JsonFormatUtil.objectToJson(contractDto)));
    }

    /**
     * Templates are looked up by two dimensions: the word contract and the contract's start year,
     * as text.
     */
    @Override
    public List<OnlineFormSelectVO> getTemplateByBusinessKey(Long businessKey) {
        List<String> dimensionList = new ArrayList<>();
        ContractInfo contractInfoById = contractService.getContractInfoById(businessKey);
        dimensionList.add("contract");
        dimensionList.add(contractInfoById.getStartDate().getYear() + "");
        Result<List<OnlineFormSelectVO>> templateByBusinessKey = onlineContractClient.getTemplateByBusinessKey(dimensionList);
        return templateByBusinessKey.getData();
    }

    /**
     * Returns one page of accrual rows together with grand totals for the filters. DT rebates are
     * counted and listed by custom queries and paged by hand, while other kinds use MyBatis-Plus
     * paging. Names for codes, business zones and accrual types are filled on the page rows only.
     * Totals come from a separate unpaged query.
     */
    @Override
    public ContractAccrualReportVO accrualReportListNew(ContractAccrualListQuery query) {
        ContractAccrualReportVO contractAccrualReportVO = new ContractAccrualReportVO();
        // The zone filter becomes an OR condition on a.business_zone_bitmap, built by
        // BitmapSqlBuilder.
        if (CollUtil.isNotEmpty(query.getBusinessZoneIdList())){
            query.setBusinessZoneIdQuerySql(BitmapSqlBuilder.buildOrConditionWithoutGlobal(query.getBusinessZoneIdList(), "a.business_zone_bitmap"));
        }
        com.baomidou.mybatisplus.extension.plugins.pagination.Page<ContractAccrualReportListVO> page = MybatisPlusUtil.startPage(query);
        if (StringUtils.equalsIgnoreCase(KacTypeEnum.DT_REBATE.getCode(), query.getKacType())) {
            // rebate: count first, then fill the page by hand
            Integer total = contractAccrualMapper.countAccrualReportPageList(query);
            // With no rows, the result carries neither a page nor totals.
            if (total == 0) {
                return contractAccrualReportVO;
            }
            List<ContractAccrualReportListVO> records = contractAccrualMapper.rebateAccrualReportPageList(query);
            page.setTotal(total);
            // The page count is the total divided by the page size, rounded up: 45 rows at 20 a
            // page give 2 plus 1, so 3.
            page.setPages(total / query.getPageSize() + (total % query.getPageSize() == 0 ? 0 : 1));
            page.setRecords(records);
        } else {
            page = contractAccrualMapper.accrualReportPageList(page, query);
        }
        // Totals and names are filled only when the page has rows. Otherwise the page result is
        // left unset.
        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(page.getRecords())) {
            ContractAccrualListQueryNoPage accrualListQueryNoPage = BeanUtil.copyProperties(query, ContractAccrualListQueryNoPage.class);
            // Totals come from the KA or the DT sum query, chosen by kind. Any other kind leaves
            // both totals unset.
            ClosureInfototalVO closureInfototalVO = null;
            if (StringUtils.equalsIgnoreCase(KacTypeEnum.DT_REBATE.getCode(), query.getKacType())) {
                closureInfototalVO = contractAccrualMapper.rebateAccrualSumTotalList(accrualListQueryNoPage);
            }
            if (StringUtils.equalsIgnoreCase(KacTypeEnum.KA_CONTRACT.getCode(), query.getKacType())) {
                closureInfototalVO = contractAccrualMapper.accrualSumTotalList(accrualListQueryNoPage);
            }
            if (closureInfototalVO != null) {
                contractAccrualReportVO.setTotalTs(closureInfototalVO.getTotalTs());
            }
            contractAccrualReportVO.setPageResult(page);
            Map<String, Map<String, String>> byCodes = dictUtil.getByCodes(List.of("contract_fix_or_percentage",
                    "contract_calculate_base", "contract_deduction_frequency", "calculationCondition"));
            Map<String, String> contractFixOrPercentageMap = byCodes.get("contract_fix_or_percentage");
            Map<String, String> contractCalculateBaseMap = byCodes.get("contract_calculate_base");
            Map<String, String> contractDeductionFrequencyMap = byCodes.get("contract_deduction_frequency");
            Map<String, String> calculationConditionMap = byCodes.get("calculationCondition");
            BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
            page.getRecords().forEach(item -> {
                item.setCalcTypeName(contractFixOrPercentageMap.get(item.getCalcType()));
                item.setDirectCalcSalesBasisName(contractCalculateBaseMap.get(item.getDirectCalcSalesBasis()));
                item.setDeductionFrequencyName(contractDeductionFrequencyMap.get(item.getDeductionFrequency()));
                if (ObjectUtil.isNotEmpty(item.getBusinessZoneBitmap())) {
                    item.setBusinessZoneName(BitmapUtils.toPositions(item.getBusinessZoneBitmap()).stream()
                            .map(bu -> buNameMap.getOrDefault(bu, String.valueOf(bu)))
                            .collect(Collectors.joining(",")));
                }

                // An accrual type lookup that throws is logged and skipped, so one bad row does
                // not fail the whole page. The extend name is filled only for adjust add, adjust
                // subtract and trace back.
                try {
                    item.setDataTypeName(ContractAccrualTypeEnum.getMessageByCode(item.getDataType()));
                    item.setDataType2Name(ContractAccrualTypeEnum.getMessageByCode(item.getDataType2()));
                    if (StringUtils.equalsAnyIgnoreCase(item.getDataTypeExtend(),
                            ContractAccrualTypeEnum.ADJUST_ADD.getCode(), ContractAccrualTypeEnum.ADJUST_SUBTRACT.getCode(), ContractAccrualTypeEnum.TRACE_BACK.getCode())) {
                        item.setDataTypeExtendName(ContractAccrualTypeEnum.getMessageByCode(item.getDataTypeExtend()));
                    }
                } catch (Exception e) {
                    log.error("stack [{}]", ExceptionUtils.getStackTrace(e));
                }
                item.setCalculationConditionName(calculationConditionMap.get(item.getCalculationCondition()));
            });
            if (closureInfototalVO != null) {
                contractAccrualReportVO.setTotalSales(closureInfototalVO.getTotalSales());
            }
        }
        return contractAccrualReportVO;
    }

    /**
     * Lists APPROVED contracts as id, name and customer group name for selection, passing current
     * 0 and page size -1 to pageList.
     */
    @Override
    public List<OnlineContractSelectVO> getContractCodeList() {
        ContractListQuery query = new ContractListQuery();
        query.setStatus(ContractStatusEnum.APPROVED.getCode());
        query.setCurrent(0);
        query.setPageSize(-1);
        return pageList(query).stream().map(k -> new OnlineContractSelectVO(k.getId().toString(), k.getKacName(), k.getCustomerGroupName()))
                .collect(Collectors.toList());
    }

    /**
     * Sends a header-only template with seven columns for the manual-confirm import, and returns
     * an empty list.
     */
    @Override
    public List<ContractRebateManualConfirmVo> rebateManualConfirmExport(HttpServletResponse response) {
        String[] head = { "序号", "客户编码", "客户名称", "*指标", "*判断", "*判断标准", "组合判断" };
        List<WriteHandler> handlerList = new ArrayList<>();
        handlerList.add(new AbstractVerticalCellStyleStrategy() {
            // Header cells use a 12-point font and a white fill, and are centred both ways.
            @Override
            protected WriteCellStyle headCellStyle(Head head) {
                //设置表头居中对齐
                WriteCellStyle headWriteCellStyle = new WriteCellStyle();
                //设置表头字体样式
                WriteFont headWriteFont = new WriteFont();
                headWriteFont.setFontName("宋体");
                headWriteFont.setFontHeightInPoints((short) 12);
                headWriteCellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
                headWriteFont.setColor(Short.MAX_VALUE);
                headWriteCellStyle.setHorizontalAlignment(HorizontalAlignment.CENTER);//左右居中
                headWriteCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);//上下居中
                headWriteCellStyle.setWriteFont(headWriteFont);
                return headWriteCellStyle;
            }
        });
        EasyExcelExportUtils.export("返利规则-人工确认导入模板", head, new ArrayList<>(), response, handlerList);
        return new ArrayList<>();
    }



    /**
     * Reads the first sheet and maps the indicator, judging symbol and combination names of each
     * row to their dictionary values, then returns the mapped rows. A row is dropped and counted
     * at its first unknown name. If any row failed, the request fails with all messages, so either
     * every row is returned or none.
     */
    @Override
    public List<ContractRebateManualConfirmVo> rebateManualConfirmImport(MultipartFile file) {
        List<ContractRebateManualConfirmVo> importList = new ArrayList<>();
        AtomicInteger failureNum = new AtomicInteger();
        StringBuilder failureMsg = new StringBuilder();
        // getNameValueMap maps display names to codes, the reverse of the value-to-name maps used
        // for display.
        Map<String, String> contract_indicator_type = dictUtil.getNameValueMap("contract_indicator_type");
        Map<String, String> contract_symbol = dictUtil.getNameValueMap("contract_symbol");
        Map<String, String> contract_conditional_combo = dictUtil.getNameValueMap("contract_conditional_combo");

        try {
            // The listener appends each batch it reads to importList.
            ImportDataListener< ContractRebateManualConfirmVo > importDataListener = new ImportDataListener<>(ContractRebateManualConfirmVo.class, importList::addAll);
            EasyExcelFactory.read(file.getInputStream(),ContractRebateManualConfirmVo.class,importDataListener)
                    .sheet().doRead();
        } catch (IOException e) {
            log.error("rebateManualConfirmImport方法执行异常: " + e);
            Asserts.fail(I18nUtil.getMessage("人工确认导入执行异常") + e.getMessage());
        }
        Asserts.fail(CollUtil.isEmpty(importList), "导入数据为空");
        List<ContractRebateManualConfirmVo> confirmList = new ArrayList<>();
        try {
            for (ContractRebateManualConfirmVo confirm:importList) {

                //判断指标的数据
                if (contract_indicator_type.get(confirm.getIndicatorName())==null){
                    failureNum.getAndIncrement();
                    // Messages identify rows by sold-to name, not by row number.
                    String msg = "*指标 输入错误  行" + confirm.getSoldToName()
                            + I18nUtil.getMessage(" 导入失败  <br/> ");
                    failureMsg.append(msg);
                    continue;
                }
                confirm.setIndicator(contract_indicator_type.get(confirm.getIndicatorName()));
                //判断判断的数据
                if (contract_symbol.get(confirm.getJudgingSymbolName())==null){
                    failureNum.getAndIncrement();
                    String msg = "*判断 输入错误   行:" + confirm.getSoldToName()
                            + I18nUtil.getMessage(" 导入失败  <br/> ");
                    failureMsg.append(msg);
                    continue;
                }
                confirm.setJudgingSymbol(contract_symbol.get(confirm.getJudgingSymbolName()));
                //判断组合判断的数据
                if (contract_conditional_combo.get(confirm.getConditionalComboName())==null){
                    failureNum.getAndIncrement();
                    String msg = "组合判断 输入错误   行:" + confirm.getSoldToName()
                            + I18nUtil.getMessage(" 导入失败  <br/> ");
                    failureMsg.append(msg);
                    continue;
                }
                confirm.setConditionalCombo(contract_conditional_combo.get(confirm.getConditionalComboName()));
                confirmList.add(confirm);
            }
        } catch (Exception e) {
            // An unexpected exception stops the loop and is counted as one more failure.
            log.error("导入异常: {}", e);
            failureNum.getAndIncrement();
            failureMsg.append("导入异常 ").append(e.getMessage()).append(" <br/> ");
        }
        if(failureNum.get() > 0){
            // The summary with the failure count is placed in front of the row messages.
            failureMsg.insert(0, I18nUtil.getMessage("导入失败！共 ") + failureNum
                    + I18nUtil.getMessage("条数据格式不正确，错误如下：") );
            Asserts.fail(failureNum.get() > 0,failureMsg.toString());
        }
        return confirmList;
    }

    /**
     * Streams the fixed-amount template with a customer drop-down, prefilled with the cost rows of
     * the given term when a term id is set. Errors are logged and not rethrown, so the client may
     * receive a partial or empty file. Both streams are closed in finally.
     */
    @Override
    public void contractTermsExport(ContractTermsCostQueryDto termsCostQueryDto, HttpServletResponse response) {
        InputStream templateInputStream = null;
        ExcelWriter excelWriter = null;
        WriteSheet customerWriter = null;
        //输出流
        ServletOutputStream outputStream = null;


        try {
            //模板输入流
            templateInputStream = new ClassPathResource("template/返利规则-固定金额设置模板.xlsx").getInputStream();
            //导出的输出流
            outputStream = response.getOutputStream();
            //设置response的头
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode("返利规则-固定金额设置模板.xlsx"));
            response.setContentType("application/vnd.ms-excel;charset=UTF-8");
            response.setCharacterEncoding("utf-8");
            //设置输入输出流
            excelWriter = EasyExcelFactory.write(outputStream).withTemplate(templateInputStream).build();
            //获取客户信息
            List<CommonVO> customerData = FeignUtil.data(customerRelatedClient.metadata());

            List<NameCascadeBO> customerList = customerData.stream().map(cover -> {
                // Drop-down values take the form code/name, which contractTermsCostImport splits
                // back on the slash.
                return new NameCascadeBO(cover.getCode() + "/" + cover.getName().toString(), null);
            }).collect(Collectors.toList());
            // The drop-down covers 5000 rows, starting at row index 1 in column index 1.
            CascadeWriteHandler customerWriteHandler = new CascadeWriteHandler(ListUtil.of(
                    CascadeCellBO.builder().rowIndex(1).colIndex(1).rowNum(5000).nameCascadeList(customerList).build()));
            customerWriter = EasyExcelFactory.writerSheet("返利规则-固定金额设置模板").registerWriteHandler(customerWriteHandler).build();

            List<ContractTermsCostExcelVO> dataList = new ArrayList<>();
            if (null != termsCostQueryDto.getContractTermsId()) {
                List<ContractTermsCost> contractTermsCostList = contractTermsCostMapper.selectList(Wrappers.<ContractTermsCost>lambdaQuery()
                        .eq(ContractTermsCost::getContractTermsId, termsCostQueryDto.getContractTermsId()));
                if (!CollectionUtils.isEmpty(contractTermsCostList)) {
                    //获取所有客户数据
                    Map<String,String> customerMap = FeignUtil.data(customerRelatedClient.queryCustomerByCode(contractTermsCostList.stream().map(ContractTermsCost::getSoldToCode).distinct().collect(Collectors.toList())))
                                .stream().filter(item -> item.getSoldToLocalName() != null)
                                .collect(Collectors.toMap(CustomerVO::getSoldToCode, CustomerVO::getSoldToLocalName));
                    // Rows are written only if at least one customer name was found. A sold-to
                    // party without a name is written as code/null.
                    if (!CollectionUtils.isEmpty(customerMap)) {
                        int index = 1;
                        for (ContractTermsCost termsCost : contractTermsCostList) {
                            ContractTermsCostExcelVO termsCostExcelVO = new ContractTermsCostExcelVO();
                            termsCostExcelVO.setSoldToCode(termsCost.getSoldToCode() + "/" + customerMap.get(termsCost.getSoldToCode()));
                            termsCostExcelVO.setAmount(String.valueOf(termsCost.getAmount()));
                            // Rows are numbered from 1 in query order.
                            termsCostExcelVO.setNumber(String.valueOf(index));
                            index++;
                            dataList.add(termsCostExcelVO);
                        }
                    }
                }
            }

            excelWriter.fill(dataList, customerWriter);
            excelWriter.finish();
        } catch (Exception e) {
            log.error("人工调整模板", e);
        } finally {
            IOUtils.closeQuietly(templateInputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Validates imported fixed amounts per sold-to party. Codes must be unique, non-empty and
     * existing customers, and amounts must parse as BigDecimal. Rows come back with the code cut
     * down to the part before the slash and the amount still as text. Any failure rejects the
     * whole import.
     */
    @Override
    public List<ContractTermsCostExcelVO> contractTermsCostImport(MultipartFile file) {
        List<ContractTermsCostExcelVO> importList = new ArrayList<>();
        AtomicInteger failureNum = new AtomicInteger();
        StringBuilder failureMsg = new StringBuilder();
        try {
            ImportDataListener< ContractTermsCostExcelVO > importDataListener = new ImportDataListener<>(ContractTermsCostExcelVO.class, importList::addAll);
            EasyExcelFactory.read(file.getInputStream(),ContractTermsCostExcelVO.class,importDataListener)
                    .sheet().doRead();
        } catch (IOException e) {
            log.error("contractTermsCostImport 方法执行异常: {}", e);
            Asserts.fail( I18nUtil.getMessage("contractTermsCostImport 方法执行异常:") + e.getMessage());
        }
        Asserts.fail(CollUtil.isEmpty(importList), "导入数据为空");
        List<ContractTermsCostExcelVO> confirmList = new ArrayList<>();
        //防止数据重复
        Set<String> collect = importList.stream().map(ContractTermsCostExcelVO::getSoldToCode).collect(Collectors.toSet());
        Asserts.fail(collect.size()!=importList.size(),I18nUtil.getMessage("客户编码重复"));
        try {
            for (ContractTermsCostExcelVO rebateAdjustTerms:importList) {
                //判断售达方的数据
                if (StringUtils.isEmpty(rebateAdjustTerms.getSoldToCode())){
                    failureNum.getAndIncrement();
                    String msg = "*售达方编码 输入错误  行" + rebateAdjustTerms.getSoldToCode()
                            + I18nUtil.getMessage(" 导入失败  <br/> ");
                    failureMsg.append(msg);
                    continue;
                }
                // Takes the part before the first slash, so both A and A/name yield A.
                String soldToCode = rebateAdjustTerms.getSoldToCode().split("/")[0];
                //判断售达方是否有客户
                CustomerVO customerVO = CollUtil.getFirst(customerRelatedClient.queryCustomerByCode(ListUtil.of(soldToCode)).getData());
                if (customerVO==null){
                    failureNum.getAndIncrement();
                    String msg = "*售达方编码 输入错误  行" + rebateAdjustTerms.getSoldToCode()
                            + I18nUtil.getMessage(" 导入失败  <br/> ");
                    failureMsg.append(msg);
                    continue;
                }
                rebateAdjustTerms.setSoldToCode(soldToCode);
                //判断金额
                try {
                    // The amount is parsed only to validate it. The text, not the BigDecimal,
                    // stays on the row.
                    new BigDecimal(rebateAdjustTerms.getAmount());
                }catch (Exception e){
                    failureNum.getAndIncrement();
                    String msg = "金额格式错误   行" + rebateAdjustTerms.getSoldToCode()
                            + I18nUtil.getMessage(" 导入失败  <br/> ");
                    failureMsg.append(msg);
                    continue;
                }
                confirmList.add(rebateAdjustTerms);
            }
        } catch (Exception e) {
            log.error("导入异常: {}", e);
            failureNum.getAndIncrement();
            failureMsg.append("导入异常 ").append(e.getMessage()).append(" <br/> ");
        }
        if(failureNum.get() > 0){
            failureMsg.insert(0, "导入失败！共 " + failureNum
                    + I18nUtil.getMessage("条数据格式不正确，错误如下：") );
            Asserts.fail(failureNum.get() > 0,failureMsg.toString());
        }
        return confirmList;
    }

    /**
     * Works like contractTermsExport but has no customer drop-down and no name-found condition.
     * Every cost row of the term is written, and a missing name shows as null after the slash.
     */
    @Override
    public void contractTermsExportALL(ContractTermsCostQueryDto termsCostQueryDto, HttpServletResponse response){
        InputStream templateInputStream = null;
        ExcelWriter excelWriter = null;
        WriteSheet customerWriter = null;
        //输出流
        ServletOutputStream outputStream = null;
        try {
            //模板输入流
            templateInputStream = new ClassPathResource("template/返利规则-固定金额设置模板.xlsx").getInputStream();
            //导出的输出流
            outputStream = response.getOutputStream();
            //设置response的头
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode("返利规则-固定金额设置模板.xlsx"));
            response.setContentType("application/vnd.ms-excel;charset=UTF-8");
            response.setCharacterEncoding("utf-8");
            //设置输入输出流
            excelWriter = EasyExcelFactory.write(outputStream).withTemplate(templateInputStream).build();

            customerWriter = EasyExcelFactory.writerSheet("返利规则-固定金额设置模板").build();

            List<ContractTermsCost> contractTermsCostList = contractTermsCostMapper.selectList(Wrappers.<ContractTermsCost>lambdaQuery()
                    .eq(ContractTermsCost::getContractTermsId, termsCostQueryDto.getContractTermsId()));

            //获取所有客户数据
            Map<String,String> customerMap = FeignUtil.data(customerRelatedClient.queryCustomerByCode(contractTermsCostList.stream().map(ContractTermsCost::getSoldToCode).distinct().collect(Collectors.toList())))
                    .stream().filter(item -> item.getSoldToLocalName() != null)
                    .collect(Collectors.toMap(CustomerVO::getSoldToCode, CustomerVO::getSoldToLocalName));
            List<ContractTermsCostExcelVO> dataList = new ArrayList<>();
            if (!CollectionUtils.isEmpty(contractTermsCostList)) {
                int index = 1;
                for (ContractTermsCost termsCost:contractTermsCostList){
                    ContractTermsCostExcelVO termsCostExcelVO = new ContractTermsCostExcelVO();
                    termsCostExcelVO.setSoldToCode(termsCost.getSoldToCode()+"/"+customerMap.get(termsCost.getSoldToCode()));
                    termsCostExcelVO.setAmount(String.valueOf(termsCost.getAmount()));
                    termsCostExcelVO.setNumber(String.valueOf(index));
                    index++;
                    dataList.add(termsCostExcelVO);
                }
            }
            excelWriter.fill(dataList, customerWriter);
            excelWriter.finish();
        } catch (Exception e) {
            log.error("人工调整模板", e);
        } finally {
            IOUtils.closeQuietly(templateInputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }



    /**
     * Streams the sales-target template. The main sheet gets 3000 blank rows with a range-type
     * drop-down and the lock handlers. The lookup sheets are filled with the group's customers,
     * brands, categories, sub-categories, all SKUs and product tags. Errors are logged, not
     * rethrown.
     */
    @Override
    public void contractSalesTargetExport(HttpServletResponse response,ContractSalesTargetExportDto customerGroup){
        InputStream templateInputStream = null;
        Map<String, String> materialTagType = dictUtil.getValueNameMap("material_tag_type");
        String customerGroupCode = customerGroup.getCustomerGroupCode();
        ExcelWriter excelWriter = null;
        WriteSheet dataWriter = null;
        WriteSheet customerWriter = null;
        WriteSheet brandWriter = null;
        WriteSheet categoryWriter = null;
        WriteSheet categoryChildWriter = null;
        WriteSheet tagWriter = null;
        WriteSheet skuWriter = null;
        ServletOutputStream outputStream = null;
        try {
            // 读取模板文件
            templateInputStream = new ClassPathResource("template/合同销额目标导入.xlsx").getInputStream();
            outputStream = response.getOutputStream();
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode("合同销额目标导入模板.xlsx"));
            response.setContentType("application/vnd.ms-excel;charset=UTF-8");
            response.setCharacterEncoding("utf-8");
            String sheet1="合同销额目标导入";
            excelWriter = EasyExcelFactory.write(outputStream).withTemplate(templateInputStream).build();
            // The drop-down options are every message of every MaterialRangeTypeEnum value,
            // flattened in enum order.
            List<NameCascadeBO> materialRangeTypeList = Arrays.stream(MaterialRangeTypeEnum.values()).map(msg -> msg.getMsg())
                    .flatMap(Collection::stream).map(cover -> {
                        return new NameCascadeBO(cover, null);
                    }).collect(Collectors.toList());
            CascadeWriteHandler customerWriteHandler1 = new CascadeWriteHandler(ListUtil.of(CascadeCellBO.builder().rowIndex(1).colIndex(2).rowNum(5000)
                    .nameCascadeList(materialRangeTypeList).build()));
            dataWriter = EasyExcelFactory.writerSheet(sheet1).useDefaultStyle(false).registerWriteHandler(customerWriteHandler1).registerWriteHandler(new LockHandler()).registerWriteHandler(new UnLockHandler(ListUtil.of(5),5,"G","R")).build();

            List<ContractSalesTargetExcelVO> salesTargetList = new ArrayList<>();
            ContractSalesTargetExcelVO contractSalesTargetExcelVO = new ContractSalesTargetExcelVO();
            // 3000 entries that reference one empty row object are written, giving the sheet 3000
            // rows that pass through the registered handlers.
            for(int i = 0; i < 3000; i ++) {
                salesTargetList.add(contractSalesTargetExcelVO);
            }
            excelWriter.write(salesTargetList, dataWriter);

            SoldToTypeAndAccountGroupTypeVo soldToList = FeignUtil.data(customerRelatedClient.getSoldToListAndAccountGroupList(customerGroupCode, null));

            List<String> codeList = soldToList.getSoldToList().stream().map(SimpleSoldToVO::getCode).collect(Collectors.toList());
            List<CustomerVO> customerData = FeignUtil.data(customerRelatedClient.queryCustomerByCode(codeList));
            customerWriter = EasyExcelFactory.writerSheet("客户主数据").build();
            List<SalesTargetCustomerExcelVO> customerList = customerData.stream().map(cover -> new SalesTargetCustomerExcelVO(cover.getSoldToCode(), cover.getSoldToLocalName())).collect(Collectors.toList());
            excelWriter.fill(customerList,customerWriter);
            brandWriter = EasyExcelFactory.writerSheet("产品范围-品牌").build();
            // Brands are the scope entries whose level equals the BRAND code read as an integer.
            List<MaterialSeriesExcelVO> brandList = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(MaterialRangeTypeEnum.BRAND.getCode(), new ArrayList<>())).stream().filter(f->f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.BRAND.getCode()))).map(cover -> new MaterialSeriesExcelVO(cover.getCode(), cover.getName())).collect(Collectors.toList());
            excelWriter.fill(brandList,brandWriter);
            categoryWriter = EasyExcelFactory.writerSheet("产品范围-品类").build();
            List<MaterialSeriesScopeVO> categoryList = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(MaterialRangeTypeEnum.CATEGORY.getCode(), new ArrayList<>()));
            // Categories are read from each top entry's child, and sub-categories below from the
            // child's child, each filtered by level.
            List<MaterialSeriesExcelVO> categoryKVList = categoryList.stream().map(MaterialSeriesScopeVO::getChild).filter(f->f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.CATEGORY.getCode()))).map(cover -> new MaterialSeriesExcelVO(cover.getCode(), cover.getName())).collect(Collectors.toList());

            excelWriter.fill(categoryKVList,categoryWriter);
            categoryChildWriter = EasyExcelFactory.writerSheet("产品范围-子品类").build();
            List<MaterialSeriesScopeVO> categoryChildList = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(MaterialRangeTypeEnum.CATEGORY_CHILD.getCode(), new ArrayList<>()));
            List<MaterialSeriesExcelVO> categoryChildKVList = categoryChildList.stream().map(MaterialSeriesScopeVO::getChild).map(MaterialSeriesScopeVO::getChild).filter(f->f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.CATEGORY_CHILD.getCode()))).map(cover -> new MaterialSeriesExcelVO(cover.getCode(), cover.getName())).collect(Collectors.toList());
            excelWriter.fill(categoryChildKVList,categoryChildWriter);
            skuWriter = EasyExcelFactory.writerSheet("产品范围-sku").build();
            List<MaterialSeriesExcelVO> skuList = FeignUtil.data(materialSeriesClient.getallMaterial()).stream().map(cover -> new MaterialSeriesExcelVO(cover.getCode(), cover.getName())).collect(Collectors.toList());

            excelWriter.fill(skuList,skuWriter);
            tagWriter = EasyExcelFactory.writerSheet("产品范围-产品标签").build();
            List<TagExcelVO> tagList = new ArrayList<>();
            MaterialTagScopeVO data = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO()));
            if(null != data) {
                List<TagVO> companyTagList = data.getCompanyTagList();
                List<TagVO> personalTagList = data.getPersonalTagList();
                if(!CollectionUtils.isEmpty(companyTagList)) {
                    for(TagVO tagVO : companyTagList) {
                        // Tag types are shown by their dictionary name, and an unknown type gives
                        // null. Company tags come before personal tags.
                        tagList.add(new TagExcelVO(materialTagType.get(tagVO.getTagType()), tagVO.getTagName()));
                    }
                }
                if(!CollectionUtils.isEmpty(personalTagList)) {
                    for(TagVO tagVO : personalTagList) {
                        tagList.add(new TagExcelVO(materialTagType.get(tagVO.getTagType()), tagVO.getTagName()));
                    }
                }
            }
            excelWriter.fill(tagList, tagWriter);
            excelWriter.finish();
        } catch (Exception e) {
            log.error("导出合同-销额目标模板失败", e);
        } finally {
            IOUtils.closeQuietly(templateInputStream);
            IOUtils.closeQuietly(outputStream);
        }


    }

    /**
     * Imports monthly sales targets for the customers of one customer group from the named sheet.
     * It fails if the group has no sold-to parties, if the sheet is empty, or if any row lacks a
     * sold-to code. It then validates all rows and either fails once with every message or returns
     * one target per row.
     */
    @Override
    public List<ContractSalesTargetVO> contractSalesTargetImport(MultipartFile file, String customerGroupCode) {
        List<ContractSalesTargetExcelVO> importList = new ArrayList<>();
        AtomicInteger failureNum = new AtomicInteger();
        StringBuilder failureMsg = new StringBuilder();
        Map<String, String> soldToMap = new HashMap<>();
        try {
            SoldToTypeAndAccountGroupTypeVo data = FeignUtil.data(customerRelatedClient.getSoldToListAndAccountGroupList(customerGroupCode, null));
            Asserts.fail(CollectionUtils.isEmpty(data.getSoldToList()), I18nUtil.getMessage("该客户组") + customerGroupCode + I18nUtil.getMessage("下无用户"));
            // Maps the group's sold-to codes to their types. Validation only checks that a code is
            // a key.
            soldToMap = data.getSoldToList().stream().collect(Collectors.toMap(SimpleSoldToVO::getCode, SimpleSoldToVO::getType));
            ImportDataListener<ContractSalesTargetExcelVO> importDataListener = new ImportDataListener<>(null, importList::addAll);
            EasyExcelFactory.read(file.getInputStream(), ContractSalesTargetExcelVO.class, importDataListener).sheet("合同销额目标导入").doRead();
        } catch (IOException e) {
            log.error("contractSalesTargetImport 方法执行异常: {}", e);
            Asserts.fail(I18nUtil.getMessage("contractSalesTargetImport方法执行异常: ")+ e.getMessage());
        }
        Asserts.fail(CollUtil.isEmpty(importList) || importList.stream().filter(f->StringUtils.isEmpty(f.getSoldToCode())).count()>0, "导入数据为空");

        if (failureNum.get() > 0) {
            failureMsg.insert(0, I18nUtil.getMessage("导入失败！共 ") + failureNum + I18nUtil.getMessage("条数据格式不正确，错误如下："));
            Asserts.fail(failureNum.get() > 0, failureMsg.toString());
        }
        List<ContractSalesTargetVO> excelVOArrayList = new ArrayList<>();
        verificationExcelData(importList, failureNum, failureMsg, excelVOArrayList, soldToMap);
        if (failureNum.get() > 0) {
            failureMsg.insert(0, I18nUtil.getMessage("导入失败！共 ") + failureNum + I18nUtil.getMessage("条数据格式不正确，错误如下："));
            Asserts.fail(failureNum.get() > 0, failureMsg.toString());
        }

        return excelVOArrayList;
    }






    /**
     * Turns each row into a target, adding errors to the shared counter and message builder
     * instead of failing. A fully blank row is skipped. A row with a missing or unknown range
     * type, a missing year or missing range names stops at that check and adds no target. Other
     * failures are recorded and the row is still added, because the caller rejects the import
     * whenever the counter is above zero.
     */
    private void verificationExcelData(List<ContractSalesTargetExcelVO> importList, AtomicInteger failureNum, StringBuilder failureMsg, List<ContractSalesTargetVO> salesTargetVOS, Map<String, String> soldToMap) {
        try {
            for (ContractSalesTargetExcelVO salesTargetExcelVO : importList) {
                ContractSalesTargetVO contractSalesTargetVO = new ContractSalesTargetVO();
                if (StringUtils.isEmpty(salesTargetExcelVO.getSoldToCode()) &&
                        StringUtils.isEmpty(salesTargetExcelVO.getMaterialRange()) &&
                        StringUtils.isEmpty(salesTargetExcelVO.getMaterialRangeName()) &&
                        StringUtils.isEmpty(salesTargetExcelVO.getYear()) &&
                        null == salesTargetExcelVO.getM1Amount()  &&
                        null == salesTargetExcelVO.getM2Amount()  &&
                        null == salesTargetExcelVO.getM3Amount()  &&
                        null == salesTargetExcelVO.getM4Amount()  &&
                        null == salesTargetExcelVO.getM5Amount()  &&
                        null == salesTargetExcelVO.getM6Amount()  &&
                        null == salesTargetExcelVO.getM7Amount()  &&
                        null == salesTargetExcelVO.getM8Amount()  &&
                        null == salesTargetExcelVO.getM9Amount()  &&
                        null == salesTargetExcelVO.getM10Amount() &&
                        null == salesTargetExcelVO.getM11Amount() &&
                        null == salesTargetExcelVO.getM12Amount()
                ) {
                    continue;
                }
                String lineMsg = "客户编码" + salesTargetExcelVO.getSoldToCode() + " 产品范围（类型）:" + salesTargetExcelVO.getMaterialRangeName();
                // 客户编码
                String[] split = salesTargetExcelVO.getSoldToCode().split(",");
                for (String soldToCodeStr : split) {
                    if (null == soldToMap.get(soldToCodeStr)) {
                        failureNum.getAndIncrement();
                        String msg = lineMsg + "客户编码" + salesTargetExcelVO.getSoldToCode() + "不存在于该客户系统" + "   <br/> ";
                        failureMsg.append(msg);
                    }
                    CustomerVO customerVO = CollUtil.getFirst(customerRelatedClient.queryCustomerByCode(ListUtil.of(soldToCodeStr)).getData());
                    if (customerVO == null) {
                        failureNum.getAndIncrement();
                        String msg = lineMsg + "客户编码 输入错误" + "    <br/> ";
                        failureMsg.append(msg);
                    }
                }
                // 产品范围类型
                if (StringUtils.isEmpty(salesTargetExcelVO.getMaterialRangeName())) {
                    failureNum.getAndIncrement();
                    String msg = lineMsg + "产品范围（类型） 输入为空 " + " <br/> ";
                    failureMsg.append(msg);
                    continue;
                }
                String materialRangeTypecode = MaterialRangeTypeEnum.getCodeByMsg(salesTargetExcelVO.getMaterialRangeName());
                if (StringUtils.isEmpty(materialRangeTypecode)) {
                    failureNum.getAndIncrement();
                    String msg = lineMsg + "产品范围（类型） 输入错误" + " <br/> ";
                    failureMsg.append(msg);
                    continue;
                }
                // 年份
                if (null == salesTargetExcelVO.getYear()) {
                    failureNum.getAndIncrement();
                    String msg = lineMsg + "年份 输入为空" + "     <br/> ";
                    failureMsg.append(msg);
                    continue;
                }
                // 日期格式
                try {
                    // A year that does not parse as yyyy is recorded, but the row continues.
                    DateUtil.parse(salesTargetExcelVO.getYear().toString(), "yyyy");
                } catch (Exception e) {
                    failureNum.getAndIncrement();
                    String msg = lineMsg + "*年份 日期格式错误" + "  <br/> ";
                    failureMsg.append(msg);
                    log.error("{}", e);
                }
                // 产品范围
                if (StringUtils.isEmpty(salesTargetExcelVO.getMaterialRange())) {
                    failureNum.getAndIncrement();
                    String msg = lineMsg + "产品范围（名称）为空" + "    <br/> ";
                    failureMsg.append(msg);
                    continue;
                }
                if (!StringUtils.isEmpty(salesTargetExcelVO.getMaterialRange())) {
                    List<ContractTermRangeDTO> termRangeDTOList = new ArrayList<>();
                    String[] materialRangeList = salesTargetExcelVO.getMaterialRange().split(",");
                    for (String materialCode : materialRangeList) {
                        // 校验产品范围
                        ContractTermRangeDTO termRangeDTO = checkMaterial(materialRangeTypecode, materialCode);
                        if (null == termRangeDTO) {
                            failureNum.getAndIncrement();
                            String msg = lineMsg + "产品范围 " + materialCode + "不存在" + "   <br/> ";
                            failureMsg.append(msg);
                            break;
                        } else {
                            termRangeDTOList.add(termRangeDTO);
                        }
                    }
                    contractSalesTargetVO.setMaterialRange(termRangeDTOList);
                }
                if (MaterialRangeTypeEnum.TAG.getCode().equals(materialRangeTypecode)) {
                    contractSalesTargetVO.setMaterialRangeName(contractSalesTargetVO.getMaterialRange().stream().map(ContractTermRangeDTO::getCode).collect(Collectors.joining(",")));
                } else {
                    contractSalesTargetVO.setMaterialRangeName(contractSalesTargetVO.getMaterialRange().stream().map(ContractTermRangeDTO::getName).collect(Collectors.joining(",")));
                }
                // 客户编码
                List<ContractSoldToListDTO> soldToListDTOList = new ArrayList<>();
                String[] soldToCodeList = salesTargetExcelVO.getSoldToCode().split(",");
                for (String soldToCodeStr : soldToCodeList) {
                    soldToListDTOList.add(new ContractSoldToListDTO(soldToCodeStr, CustomerTypeEnum.CUSTOMER.getCode(), null));
                }
                contractSalesTargetVO.setSoldToList(soldToListDTOList);
                // 产品范围名称
                if (!MaterialRangeTypeEnum.ALL.getName().equals(salesTargetExcelVO.getMaterialRangeName())) {
                    contractSalesTargetVO.setMaterialRangeName(this.setMaterialRangeName(materialRangeTypecode, contractSalesTargetVO.getMaterialRange()));
                } else {
                    contractSalesTargetVO.setMaterialRangeName(salesTargetExcelVO.getMaterialRangeName());
                }
                // 月份金额
                if (StringUtils.isNotBlank(salesTargetExcelVO.getYear())) {
                    List<YearMonthAmountVO> yearMonthAmounts = new ArrayList<>();
                    String year = salesTargetExcelVO.getYear();
                    // Hutool Month values start at 0, so adding 1 yields months 1 to 12. Each
                    // month is formatted back to a yyyyMM integer for the target.
                    Integer m1 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.JANUARY.getValue() + 1), "yyyyMM"), "yyyyMM"));
                    Integer m2 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.FEBRUARY.getValue() + 1), "yyyyMM"), "yyyyMM"));
                    Integer m3 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.MARCH.getValue() + 1), "yyyyMM"), "yyyyMM"));
                    Integer m4 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.APRIL.getValue() + 1), "yyyyMM"), "yyyyMM"));
                    Integer m5 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.MAY.getValue() + 1), "yyyyMM"), "yyyyMM"));
                    Integer m6 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.JUNE.getValue() + 1), "yyyyMM"), "yyyyMM"));
                    Integer m7 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.JULY.getValue() + 1), "yyyyMM"), "yyyyMM"));
                    Integer m8 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.AUGUST.getValue() + 1), "yyyyMM"), "yyyyMM"));
                    Integer m9 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.SEPTEMBER.getValue() + 1), "yyyyMM"), "yyyyMM"));
                    Integer m10 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.OCTOBER.getValue() + 1), "yyyyMM"), "yyyyMM"));
                    Integer m11 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.NOVEMBER.getValue() + 1), "yyyyMM"), "yyyyMM"));
                    Integer m12 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.DECEMBER.getValue() + 1), "yyyyMM"), "yyyyMM"));

                    // Every month amount goes through checkBigDecimal, so a blank month is
                    // recorded as an error and all twelve months are required.
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m1, checkBigDecimal(failureNum, lineMsg + (Month.JANUARY.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM1Amount())));
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m2, checkBigDecimal(failureNum, lineMsg + (Month.FEBRUARY.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM2Amount())));
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m3, checkBigDecimal(failureNum, lineMsg + (Month.MARCH.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM3Amount())));
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m4, checkBigDecimal(failureNum, lineMsg + (Month.APRIL.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM4Amount())));
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m5, checkBigDecimal(failureNum, lineMsg + (Month.MAY.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM5Amount())));
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m6, checkBigDecimal(failureNum, lineMsg + (Month.JUNE.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM6Amount())));
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m7, checkBigDecimal(failureNum, lineMsg + (Month.JULY.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM7Amount())));
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m8, checkBigDecimal(failureNum, lineMsg + (Month.AUGUST.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM8Amount())));
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m9, checkBigDecimal(failureNum, lineMsg + (Month.SEPTEMBER.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM9Amount())));
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m10, checkBigDecimal(failureNum, lineMsg + (Month.OCTOBER.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM10Amount())));
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m11, checkBigDecimal(failureNum, lineMsg + (Month.NOVEMBER.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM11Amount())));
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m12, checkBigDecimal(failureNum, lineMsg + (Month.DECEMBER.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM12Amount())));
                    contractSalesTargetVO.setYearMonthAmounts(yearMonthAmounts);
                }
                // The row total is also required and is validated the same way.
                contractSalesTargetVO.setAmount(checkBigDecimal(failureNum, lineMsg, failureMsg, salesTargetExcelVO.getAmountSum()));
                salesTargetVOS.add(contractSalesTargetVO);
            }
        } catch (Exception e) {
            // Any exception is logged and counted as a failure, so the whole import is rejected.
            log.error("导入异常: {}", e);
            failureNum.getAndIncrement();
            failureMsg.append("导入异常 ").append(e.getMessage()).append(" <br/> ");
        }
    }

    /**
     * Parses an amount. Blank or unparsable text is recorded against the given label and returns
     * null. Example: 1200.50 parses; 1,200 fails because BigDecimal accepts no grouping comma; a
     * blank cell fails as empty.
     */
    private BigDecimal checkBigDecimal(AtomicInteger failureNum, String lineMsg, StringBuilder failureMsg, String amount) {
        if (StringUtils.isBlank(amount)) {
            failureNum.getAndIncrement();
            String msg = lineMsg + "金额格式填写为空" + "   <br/> ";
            failureMsg.append(msg);
            return null;
        }
        try {
            BigDecimal bigDecimal = new BigDecimal(amount);
            return bigDecimal;
        } catch (Exception e) {
            failureNum.getAndIncrement();
            String msg = lineMsg + "金额格式错误" + "   <br/> ";
            failureMsg.append(msg);
            return null;
        }
    }


    /**
     * Resolves one imported range value into a range DTO marked SELECT, or returns null when the
     * value is not found. ALL matches only its own name. Brand, category and sub-category are
     * looked up in the scope data and read at their tree depth. SKU takes the first material
     * returned. A tag matches by name, company tags first, and gives the tag name as code and the
     * tag type as name.
     */
    private ContractTermRangeDTO checkMaterial(String materialRangeTypecode, String materialCode) {
        ContractTermRangeDTO contractTermRangeDTO = new ContractTermRangeDTO();
        contractTermRangeDTO.setMaterialRangeType(materialRangeTypecode);
        // 产品范围处理方式
        contractTermRangeDTO.setSelectOrEliminate(SelectOrEliminateEnum.SELECT.getCode());
        // 全部
        if (MaterialRangeTypeEnum.ALL.getCode().equals(materialRangeTypecode) &&
                MaterialRangeTypeEnum.ALL.getName().equals(materialCode)) {
            contractTermRangeDTO.setCode(MaterialRangeTypeEnum.ALL.getCode());
            contractTermRangeDTO.setName(materialCode);
            return contractTermRangeDTO;
        }
        // 品类/品牌
        if (MaterialRangeTypeEnum.CATEGORY.getCode().equals(materialRangeTypecode) ||
                MaterialRangeTypeEnum.CATEGORY_CHILD.getCode().equals(materialRangeTypecode) ||
                MaterialRangeTypeEnum.BRAND.getCode().equals(materialRangeTypecode)) {
            List<MaterialSeriesScopeVO> data = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(materialRangeTypecode, ListUtil.of(materialCode)));
            if (!CollectionUtils.isEmpty(data)) {
                if (MaterialRangeTypeEnum.BRAND.getCode().equals(materialRangeTypecode)) {
                    // Scope data for a code is filtered to the level of the requested type. get(0)
                    // needs at least one entry at that level.
                    MaterialSeriesScopeVO materialSeriesScopeVO = data.stream().filter(f -> f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.BRAND.getCode()))).collect(Collectors.toList()).get(0);
                    contractTermRangeDTO.setCode(materialSeriesScopeVO.getCode());
                    contractTermRangeDTO.setName(materialSeriesScopeVO.getName());
                }
                if (MaterialRangeTypeEnum.CATEGORY.getCode().equals(materialRangeTypecode)) {
                    MaterialSeriesScopeVO materialSeriesScopeVO = data.stream().map(MaterialSeriesScopeVO::getChild).filter(f -> f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.CATEGORY.getCode()))).collect(Collectors.toList()).get(0);
                    contractTermRangeDTO.setCode(materialSeriesScopeVO.getCode());
                    contractTermRangeDTO.setName(materialSeriesScopeVO.getName());
                }
                if (MaterialRangeTypeEnum.CATEGORY_CHILD.getCode().equals(materialRangeTypecode)) {
                    MaterialSeriesScopeVO materialSeriesScopeVO = data.stream().map(MaterialSeriesScopeVO::getChild).map(MaterialSeriesScopeVO::getChild).filter(f -> f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.CATEGORY_CHILD.getCode()))).collect(Collectors.toList()).get(0);
                    contractTermRangeDTO.setCode(materialSeriesScopeVO.getCode());
                    contractTermRangeDTO.setName(materialSeriesScopeVO.getName());
                }
                return contractTermRangeDTO;
            }
        }
        // 单品
        if (MaterialRangeTypeEnum.SKU.getCode().equals(materialRangeTypecode)) {
            List<ActivityMaterialVO> data = FeignUtil.data(materialSeriesClient.getMaterialData(null, null, null, ListUtil.of(materialCode), null));
            if (!CollectionUtils.isEmpty(data)) {
                ActivityMaterialVO activityMaterialVO = data.get(0);
                contractTermRangeDTO.setCode(activityMaterialVO.getMaterialCode());
                contractTermRangeDTO.setName(activityMaterialVO.getMaterialName());
                return contractTermRangeDTO;
            }
        }
        // 单品标签
        if (MaterialRangeTypeEnum.TAG.getCode().equals(materialRangeTypecode)) {
            MaterialTagScopeDTO materialTagScopeDTO = new MaterialTagScopeDTO();
            MaterialTagScopeVO data = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(materialTagScopeDTO));
            // All tags are fetched again for each value checked.
            if (!CollectionUtils.isEmpty(data.getCompanyTagList()) && data.getCompanyTagList().stream().map(TagVO::getTagName).collect(Collectors.toList()).contains(materialCode)) {
                contractTermRangeDTO.setCode(materialCode);
                contractTermRangeDTO.setName(data.getCompanyTagList().stream().filter(t -> materialCode.equals(t.getTagName())).findFirst().get().getTagType());
                return contractTermRangeDTO;
            }
            if (!CollectionUtils.isEmpty(data.getPersonalTagList()) && data.getPersonalTagList().stream().map(TagVO::getTagName).collect(Collectors.toList()).contains(materialCode)) {
                contractTermRangeDTO.setCode(materialCode);
                contractTermRangeDTO.setName(data.getPersonalTagList().stream().filter(t -> materialCode.equals(t.getTagName())).findFirst().get().getTagType());
                return contractTermRangeDTO;
            }
        }
        // Also reached when a brand or category lookup returns nothing, because the SKU and tag
        // branches do not match those types.
        return null;
    }




    /**
     * Exports the DT rebate contracts visible to the current user into four sheets of a template.
     * The function code from the service context and the user give the hierarchy chain codes, and
     * no codes means no permission. The contract list is filtered to descendants of those codes
     * and optionally by business zones, and contractService builds each sheet's rows from it.
     * Errors while writing are logged, not rethrown.
     */
    @Override
    public void rebateExport(ContractListQuery query,HttpServletResponse response) {
        // 默认导出返利
        query.setKacType(KacTypeEnum.DT_REBATE.getCode());

        String funcCode = (String) ServiceContext.getContext().get("funcCode");
        List<String> hierarchyChainCodes = FeignUtil.data(sysClient.getHierarchyChainCodes(List.of(funcCode), getTokenUser().getUserId()));
        Asserts.fail(CollUtil.isEmpty(hierarchyChainCodes), "无权限");
        // The hierarchy condition targets tb.hierarchy_code_list with a general collation and
        // matches descendants of the chain codes.
        String hierarchySql = HierarchySqlBuilder.buildHierarchySql("tb.hierarchy_code_list COLLATE utf8mb4_general_ci", hierarchyChainCodes, HierarchyQueryEnum.DESCENDANT);
        if(CollUtil.isNotEmpty(query.getBusinessZoneIdList())){
            query.setBusinessZoneIdQuerySql(BitmapSqlBuilder.buildOrConditionWithoutGlobal(query.getBusinessZoneIdList(), "a.business_zone_bitmap"));
        }
        List<ContractInfoListVO> contractInfoList = contractInfoMapper.pageList(query, hierarchySql);
        InputStream templateInputStream = null;
        ExcelWriter excelWriter = null;
        WriteSheet customerSheet = null;
        WriteSheet salesTargetRangeSheet = null;
        WriteSheet calcRebateRangeSheet = null;
        WriteSheet termsRangeSheet = null;
        ServletOutputStream outputStream = null;
        try {
            //读取模板信息
            templateInputStream = new ClassPathResource("template/条件返利规则导出模板.xlsx").getInputStream();
            outputStream = response.getOutputStream();
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode("条件返利规则导出.xlsx"));
            response.setContentType("application/vnd.ms-excel;charset=UTF-8");
            response.setCharacterEncoding("utf-8");
            excelWriter = EasyExcelFactory.write(outputStream).withTemplate(templateInputStream).build();
            // 填充参与客户的客户组数据
            customerSheet = EasyExcelFactory.writerSheet("客户客户组").build();
            List<RebateCustomerExcelVO> customerExcelVOList = contractService.selectCustomerList(contractInfoList);
            excelWriter.fill(customerExcelVOList, customerSheet);
            // 填充业绩目标产品范围数据
            List<RebateSalesTargetRangeExcelVO> salesTargetRangeExcelVOList = contractService.selectSalesTargetRangeList(contractInfoList);
            salesTargetRangeSheet = EasyExcelFactory.writerSheet("业绩目标产品范围").build();
            excelWriter.fill(salesTargetRangeExcelVOList, salesTargetRangeSheet);
            // 填充计算返利产品范围数据
            List<RebateCalcRebateRangeExcelVO> calcRebateRangeExcelVOList = contractService.selectCalcRebateRangeList(contractInfoList);
            calcRebateRangeSheet = EasyExcelFactory.writerSheet("计算返利产品范围").build();
            excelWriter.fill(calcRebateRangeExcelVOList, calcRebateRangeSheet);
            // 填充条件返利规则数据
            List<RebateTermsExcelVO> termsExcelVOList = contractService.selectTermsList(contractInfoList);
            termsRangeSheet = EasyExcelFactory.writerSheet("条件返利规则全量数据列表").build();
            excelWriter.fill(termsExcelVOList, termsRangeSheet);
            excelWriter.finish();
        } catch (Exception e) {
            log.error("导出经销商目标维护失败",e);
        } finally {
            IOUtils.closeQuietly(templateInputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Writes all accrual rows for the filters as a plain sheet. Headers and row values are built
     * in two parallel lists that must keep the same order and length. KA contracts get 12 columns
     * and DT rebates 17, each plus two SKU columns when isShowSku is Y. Any other kind writes no
     * columns.
     */
    @Override
    public void accrualReportExport(ContractAccrualListQueryNoPage query, HttpServletResponse response) {

        List<String> headTitleList = new ArrayList<>(32);

        if (StringUtils.equalsIgnoreCase(KacTypeEnum.KA_CONTRACT.getCode(), query.getKacType())) {
            headTitleList.add("客户系统");
            headTitleList.add("售达方");
            headTitleList.add("费用名称");
            headTitleList.add("固定金额/点数");
            headTitleList.add("计算基数");
            headTitleList.add("坎级规则");
            headTitleList.add("扣款频率");
            if (StringUtils.equalsIgnoreCase(IsOrNotEnum.Y.getCode(), query.getIsShowSku())) {
                headTitleList.add("Sku编码");
                headTitleList.add("Sku名称");
            }
            headTitleList.add("计提年月");
            headTitleList.add("费用年月");
            headTitleList.add("计提类型");
            headTitleList.add("实际销售额");
            headTitleList.add("计提金额");
        }
        if (StringUtils.equalsIgnoreCase(KacTypeEnum.DT_REBATE.getCode(), query.getKacType())) {
            headTitleList.add("返利编码");
            headTitleList.add("售达方编码");
            headTitleList.add("售达方名称");
            headTitleList.add("客户编码/返利接收方");
            headTitleList.add("客户名称/返利接收方");
            headTitleList.add("返利名称");
            headTitleList.add("返利类型");
            if (StringUtils.equalsIgnoreCase(IsOrNotEnum.Y.getCode(), query.getIsShowSku())) {
                headTitleList.add("Sku编码");
                headTitleList.add("Sku名称");
            }
            headTitleList.add("计提年月");
            headTitleList.add("费用发生月");
            headTitleList.add("固定金额/点数");
            headTitleList.add("返利频率");
            headTitleList.add("返利条件");
            headTitleList.add("坎级规则");
            headTitleList.add("计提类型");
            headTitleList.add("实际销售额");
            headTitleList.add("计提金额");
            headTitleList.add("补提类别");
        }

        String[] headTitle = headTitleList.toArray(new String[0]);

        List<List<Object>> values = new ArrayList<>(32);


        // This query is not paged, so the whole result is held in memory.
        List<ContractAccrualReportListVO> accrualReportList = contractAccrualMapper.accrualReportList(query);
        if(org.apache.commons.collections4.CollectionUtils.isNotEmpty(accrualReportList)) {



            // 固定金额/点数 contract_fix_or_percentage
            Map<String, String> contractFixOrPercentageMap = dictUtil.getValueNameMap("contract_fix_or_percentage");
            // 计算基数 contract_calculate_base
            Map<String, String> contractCalculateBaseMap = dictUtil.getValueNameMap("contract_calculate_base");
            // 扣款频率 contract_deduction_frequency
            Map<String, String> contractDeductionFrequencyMap = dictUtil.getValueNameMap("contract_deduction_frequency");
            // 返利条件 calculationCondition
            Map<String, String> calculationConditionMap = dictUtil.getValueNameMap("calculationCondition");

            accrualReportList.forEach(item -> {
                item.setCalcTypeName(contractFixOrPercentageMap.get(item.getCalcType()));
                item.setDirectCalcSalesBasisName(contractCalculateBaseMap.get(item.getDirectCalcSalesBasis()));
                item.setDeductionFrequencyName(contractDeductionFrequencyMap.get(item.getDeductionFrequency()));

                try {
                    item.setDataTypeName(ContractAccrualTypeEnum.getMessageByCode(item.getDataType()));
                    item.setDataType2Name(ContractAccrualTypeEnum.getMessageByCode(item.getDataType2()));

                    if (StringUtils.equalsAnyIgnoreCase(item.getDataTypeExtend(), ContractAccrualTypeEnum.ADJUST_ADD.getCode(), ContractAccrualTypeEnum.ADJUST_SUBTRACT.getCode(), ContractAccrualTypeEnum.TRACE_BACK.getCode())) {
                        item.setDataTypeExtendName(ContractAccrualTypeEnum.getMessageByCode(item.getDataTypeExtend()));
                    }
                } catch (Exception e) {
                    log.error("stack [{}]", ExceptionUtils.getStackTrace(e));
                }
                item.setCalculationConditionName(calculationConditionMap.get(item.getCalculationCondition()));

                List<Object> value = new ArrayList<>(32);

                // The value order must mirror the KA header list above. The KA sheet shows
                // dataTypeName, while the DT sheet shows dataType2Name.
                if (StringUtils.equalsIgnoreCase(KacTypeEnum.KA_CONTRACT.getCode(), query.getKacType())) {
                    value.add(item.getCustomerGroupName());
                    value.add(item.getSoldToName());
                    value.add(item.getExpenseTypeName());
                    value.add(item.getCalcTypeName());
                    value.add(item.getDirectCalcSalesBasisName());
                    value.add(item.getIsThresholdName());
                    value.add(item.getDeductionFrequencyName());
                    if (StringUtils.equalsIgnoreCase(IsOrNotEnum.Y.getCode(), query.getIsShowSku())) {
                        value.add(item.getMaterialCode());
                        value.add(item.getMaterialName());
                    }
                    value.add(item.getFinancialMonth());
                    value.add(item.getExpenseMonth());
                    value.add(item.getDataTypeName());
                    value.add(item.getTotalSales());
                    value.add(item.getTotalTs());
                }
                // Mirrors the DT header list, ending with the supplement type name.
                if (StringUtils.equalsIgnoreCase(KacTypeEnum.DT_REBATE.getCode(), query.getKacType())) {
                    value.add(item.getKacCode());
                    value.add(item.getSoldToCode());
                    value.add(item.getSoldToName());
                    value.add(item.getPayToCode());
                    value.add(item.getPayToName());
                    value.add(item.getKacName());
                    value.add(item.getExpenseTypeName());
                    if (StringUtils.equalsIgnoreCase(IsOrNotEnum.Y.getCode(), query.getIsShowSku())) {
                        value.add(item.getMaterialCode());
                        value.add(item.getMaterialName());
                    }
                    value.add(item.getFinancialMonth());
                    value.add(item.getExpenseMonth());
                    value.add(item.getCalcTypeName());
                    value.add(item.getDeductionFrequencyName());
                    value.add(item.getCalculationConditionName());
                    value.add(item.getIsThresholdName());
                    value.add(item.getDataType2Name());
                    value.add(item.getTotalSales());
                    value.add(item.getTotalTs());
                    //补提类别
                    value.add(item.getDataTypeExtendName());
                }
                values.add(value);
            });
        }

        List<WriteHandler> handlerList = new ArrayList<>();
        handlerList.add(new AbstractVerticalCellStyleStrategy() {
            @Override
            protected WriteCellStyle headCellStyle(Head head) {
                WriteCellStyle headWriteCellStyle = new WriteCellStyle();
                WriteFont headWriteFont = new WriteFont();
                headWriteFont.setFontName("宋体");
                // 标题字体大小
                headWriteFont.setFontHeightInPoints((short) 12);
                headWriteCellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
                // Font.COLOR_NORMAL gives the default font colour.
                headWriteFont.setColor(Font.COLOR_NORMAL);
                headWriteCellStyle.setHorizontalAlignment(HorizontalAlignment.CENTER);
                headWriteCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
                headWriteCellStyle.setWriteFont(headWriteFont);
                return headWriteCellStyle;
            }
        });
        EasyExcelExportUtils.export("计提明细导出", headTitle, values, response, handlerList);
    }


    @Override
    public ContractTermRangeVO materialScopeSalesTargetImport(MultipartFile file) {
        String sheetName = "业绩目标产品范围";
        return materialScope(file, sheetName);
    }

    /**
     * Parses a product range sheet into one range list. All rows must share one range type and one
     * select-or-eliminate value, with a blank cell counting as its own value. The type and choice
     * are taken from the first row, and blank means SELECT. The range cells of all rows are
     * joined, validated one by one, deduplicated and named, and all errors are reported together
     * at the end.
     */
    private ContractTermRangeVO materialScope(MultipartFile file, String sheetName) {
        ContractTermRangeVO contractTermRangeVO = new ContractTermRangeVO();
        List<ContractTermRangeyExcelVO> importList = new ArrayList<>();
        AtomicInteger failureNum = new AtomicInteger();
        StringBuilder failureMsg = new StringBuilder();
        try {
            ImportDataListener<ContractTermRangeyExcelVO> importDataListener = new ImportDataListener<>(null, importList::addAll);
            EasyExcelFactory.read(file.getInputStream(), ContractTermRangeyExcelVO.class, importDataListener)
                    .sheet(sheetName).doRead();
        } catch (IOException e) {
            log.error("materialScopeSalesTargetImport方法执行异常: {}", e);
            Asserts.fail(I18nUtil.getMessage("materialScopeSalesTargetImport方法执行异常")+e.getMessage());
        }
        Asserts.fail(CollUtil.isEmpty(importList), "导入数据为空");

        // Example: types brand and category in two rows give 2 distinct values and fail. A row
        // with a select value and a row left blank also fail.
        Asserts.fail(importList.stream().map(ContractTermRangeyExcelVO::getMaterialRangeType).distinct().collect(Collectors.toList()).size()>1,
                "产品范围类型只支持单选，请选择一个类型");
        Asserts.fail(importList.stream().map(ContractTermRangeyExcelVO::getSelectOrEliminate).distinct().collect(Collectors.toList()).size()>1,
                "产品范围选择剔除只支持单选，请选择一个类型");
        for (ContractTermRangeyExcelVO importData : importList) {
            String materialRangeTypeCode = MaterialRangeTypeEnum.getCodeByMsg(importData.getMaterialRangeType());
            if (StringUtils.isEmpty(materialRangeTypeCode)) {
                failureNum.getAndIncrement();
                failureMsg.append(I18nUtil.getMessage("产品范围（类型） 输入错误 "));
                continue;
            }
            if (StringUtils.isEmpty(importData.getMaterialRange())) {
                failureMsg.append(I18nUtil.getMessage("产品范围为空"));
                failureNum.getAndIncrement();
            }
        }
        // If the first row's type is unknown, its code is null, so every range value fails to
        // resolve and the row error above is also reported.
        String materialRangeTypeCode = MaterialRangeTypeEnum.getCodeByMsg(importList.get(0).getMaterialRangeType());
        // 产品范围选择剔除
        String selectOrEliminate = null;
        if (StringUtils.isEmpty(importList.get(0).getSelectOrEliminate())) {
            selectOrEliminate = SelectOrEliminateEnum.SELECT.getCode();
        } else {
            selectOrEliminate = SelectOrEliminateEnum.getCodeByMsg(importList.get(0).getSelectOrEliminate());
        }
        // 空的产品范围已记为错误，这里跳过
        String materialRange = importList.stream().filter(map -> StringUtils.isNotEmpty(map.getMaterialRange()))
                .map(map -> Arrays.stream(map.getMaterialRange().split(","))).flatMap(sku -> sku).collect(Collectors.joining(","));

        List<ContractTermRangeDTO> termRangeVoList = getTermRangeVoList(failureNum, failureMsg, materialRange, materialRangeTypeCode, selectOrEliminate);
        // 去重
        termRangeVoList = termRangeVoList.stream().distinct().collect(Collectors.toList());
        contractTermRangeVO.setContractTermRangeList(termRangeVoList);
        // 设置产品范围名称
        contractTermRangeVO.setMaterialRangeName(this.setMaterialRangeName(materialRangeTypeCode, termRangeVoList));


        if (failureNum.get() > 0) {
            failureMsg.insert(0, I18nUtil.getMessage("导入失败！共 ") + failureNum + I18nUtil.getMessage("条数据格式不正确，错误如下：") );
            Asserts.fail(failureNum.get() > 0, failureMsg.toString());
        }
        return contractTermRangeVO;
    }




    /**
     * 填充合同选产品范围，根据类型填充code 或者name（产品标签填充code，其余填充name）
     */
    private String setMaterialRangeName(String materialRangeTypeCode, List<ContractTermRangeDTO> termRangeVoList) {
        String materialRangeName = null;
        // Example: tags T1 and T2 give T1,T2, while brands give their names, not their codes.
        if (MaterialRangeTypeEnum.TAG.getCode().equals(materialRangeTypeCode)) {
            materialRangeName = termRangeVoList.stream().map(ContractTermRangeDTO::getCode).collect(Collectors.joining(","));
        } else {
            materialRangeName = termRangeVoList.stream().map(ContractTermRangeDTO::getName).collect(Collectors.joining(","));
        }
        return materialRangeName;
    }

    @Override
    public void materialScopeSalesTargetExport(HttpServletResponse response) {
        materialScopeExport(response, "业绩目标产品范围导入模板", "业绩目标产品范围");
    }

    /**
     * Streams the product-range template named templateName. The main sheet gets range-type and
     * select-or-eliminate drop-downs over 3000 rows. The lookup sheets get the brands, categories,
     * sub-categories, all SKUs and tags. The download file name is built from sheetName. Errors
     * are logged, not rethrown.
     */
    private void materialScopeExport(HttpServletResponse response, String templateName, String sheetName) {
        InputStream templateInputStream = null;
        ExcelWriter excelWriter = null;
        //产品标签类型字典
        Map<String, String> materialTagType = dictUtil.getValueNameMap("material_tag_type");
        WriteSheet customerWriter = null;
        WriteSheet brandWriter = null;
        WriteSheet categoryWriter = null;
        WriteSheet categoryChildWriter = null;
        WriteSheet tagWriter = null;
        WriteSheet skuWriter = null;
        ServletOutputStream outputStream = null;
        try {
            //加载模板
            templateInputStream = new ClassPathResource("template/" + templateName + ".xlsx").getInputStream();
            //导出工具
            outputStream = response.getOutputStream();
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(sheetName + "导入模板.xlsx"));
            response.setContentType("application/vnd.ms-excel;charset=UTF-8");
            response.setCharacterEncoding("utf-8");
            //填入模板
            excelWriter = EasyExcelFactory.write(outputStream).withTemplate(templateInputStream).build();
            //创建下拉选项
            List<NameCascadeBO> materialRangeTypeList = Arrays.stream(MaterialRangeTypeEnum.values()).map(MaterialRangeTypeEnum::getMsg).flatMap(Collection::stream)
                    .map(item -> new NameCascadeBO(item, null))
                    .collect(Collectors.toList());
            List<NameCascadeBO> selectOrEliminateRangeTypeList = Arrays.stream(SelectOrEliminateEnum.values()).map(SelectOrEliminateEnum::getMessage)
                    .map(item -> new NameCascadeBO(item, null))
                    .collect(Collectors.toList());
            // Column 0 offers the range types and column 1 the select-or-eliminate choices, both
            // starting at row index 1.
            CascadeWriteHandler customerWriteHandler = new CascadeWriteHandler(ListUtil.of(
                    CascadeCellBO.builder().rowIndex(1).colIndex(0).rowNum(3000).nameCascadeList(materialRangeTypeList).build(),
                    CascadeCellBO.builder().rowIndex(1).colIndex(1).rowNum(3000).nameCascadeList(selectOrEliminateRangeTypeList).build()
            ));

            //写入第一页数据
            customerWriter = EasyExcelFactory.writerSheet(sheetName)
                            .registerWriteHandler(customerWriteHandler).build();
            List<ContractTermRangeyExcelVO> dataList = new ArrayList<>();
            excelWriter.fill(dataList, customerWriter);
            // 填入 品牌字典
            brandWriter = EasyExcelFactory.writerSheet("产品范围-品牌").build();
            List<MaterialSeriesScopeVO> brandScopeListData = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(MaterialRangeTypeEnum.BRAND.getCode(), new ArrayList<>()));
            List<MaterialSeriesExcelVO> brandList = brandScopeListData.stream()
                    .filter(entry -> entry.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.BRAND.getCode())))
                    .map(item -> new MaterialSeriesExcelVO(item.getCode(), item.getName())).collect(Collectors.toList());
            excelWriter.fill(brandList, brandWriter);
            // 品类 字典
            categoryWriter = EasyExcelFactory.writerSheet("产品范围-品类").build();
            List<MaterialSeriesScopeVO> categoryScopeListData = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(MaterialRangeTypeEnum.CATEGORY.getCode(), new ArrayList<>()));
            List<MaterialSeriesExcelVO> categoryKVList = categoryScopeListData.stream().map(MaterialSeriesScopeVO::getChild)
                    .filter(entry -> entry.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.CATEGORY.getCode())))
                    .map(item -> new MaterialSeriesExcelVO(item.getCode(), item.getName())).collect(Collectors.toList());
            excelWriter.fill(categoryKVList, categoryWriter);
            // 子品类 字典
            categoryChildWriter = EasyExcelFactory.writerSheet("产品范围-子品类").build();
            List<MaterialSeriesScopeVO> categoryChildScopeListData = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(MaterialRangeTypeEnum.CATEGORY_CHILD.getCode(), new ArrayList<>()));
            List<MaterialSeriesExcelVO> categoryChildKVList = categoryChildScopeListData.stream().map(MaterialSeriesScopeVO::getChild).map(MaterialSeriesScopeVO::getChild)
                    .filter(entry -> entry.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.CATEGORY_CHILD.getCode())))
                    .map(item -> new MaterialSeriesExcelVO(item.getCode(), item.getName())).collect(Collectors.toList());
            excelWriter.fill(categoryChildKVList, categoryChildWriter);
            // sku 字典
            skuWriter = EasyExcelFactory.writerSheet("产品范围-sku").build();
            List<MaterialSeriesExcelVO> skuList = FeignUtil.data(materialSeriesClient.getallMaterial()).stream().map(item -> new MaterialSeriesExcelVO(item.getCode(), item.getName())).collect(Collectors.toList());
            excelWriter.fill(skuList, skuWriter);
            // tag 字典
            tagWriter = EasyExcelFactory.writerSheet("产品范围-产品标签").build();
            List<TagExcelVO> tagList = new ArrayList<>();
            MaterialTagScopeVO data = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO()));
            if (null != data) {
                List<TagVO> companyTagList = data.getCompanyTagList();
                List<TagVO> personalTagList = data.getPersonalTagList();
                if (!CollectionUtils.isEmpty(companyTagList)) {
                    for (TagVO tagVO : companyTagList) {
                        tagList.add(new TagExcelVO(materialTagType.get(tagVO.getTagType()), tagVO.getTagName()));
                    }
                }
                if (!CollectionUtils.isEmpty(personalTagList)) {
                    for (TagVO tagVO : personalTagList) {
                        tagList.add(new TagExcelVO(materialTagType.get(tagVO.getTagType()), tagVO.getTagName()));
                    }
                }
            }
            excelWriter.fill(tagList, tagWriter);
            excelWriter.finish();
        } catch (Exception e) {
            log.error("导出经销商目标维护失败", e);
        } finally {
            IOUtils.closeQuietly(templateInputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * 导入计算返利商品维护
     */
    @Override
    public ContractTermRangeVO materialScopeCalcRebateImport(MultipartFile file) {
        // Uses the same parsing as the sales-target range import, reading the calculate-rebate
        // range sheet.
        String sheetName = "计算返利产品范围";
        return materialScope(file, sheetName);
    }

    /**
     * 计算返利商品维护导出
     */
    @Override
    public void materialScopeCalcRebateExport(HttpServletResponse response) {
        // Produces the same export as the sales-target version, using the calculate-rebate
        // template and sheet.
        materialScopeExport(response, "计算返利产品范围导入模板", "计算返利产品范围");
    }

    /**
     * Delegates guideline accrual without the Redis flags used by the other accrual runs.
     */
    @Override
    public Boolean calcGuidelineAccrual(String kacCode, Integer yearMonth) {
        return guidelineCalcService.guidelineCalc(kacCode,yearMonth);
    }

    /**
     * Replaces the attachment list of a SUSPEND contract and changes nothing else. Any other
     * status, or a missing row, fails. Returns the entity under contractInfo, the key that save
     * results use.
     */
    @Override
    public Map<String, Object> updateAttachmentFile(ContractDto contractDto) {
        ContractInfo entity = contractInfoMapper.selectById(contractDto.getContractInfo().getId());
        //只能编辑挂起的合同
        if (entity == null || !StringUtils.equalsIgnoreCase(entity.getStatus(), ContractStatusEnum.SUSPEND.getCode())) {
            Asserts.fail("权限异常");
        }
        //只能更新附件内容
        entity.setAttachmentFileIds(contractDto.getContractInfo().getAttachmentFileIds());
        contractInfoMapper.updateById(entity);

        Map<String, Object> resultMap = new HashMap<>(16);
        resultMap.put("contractInfo", entity);
        return resultMap;
    }

    /**
     * Starts the manual-confirm accrual in the background and returns at once. It refuses while
     * either flag key exists, and it only reads the keys. Exceptions inside the task do not reach
     * the caller.
     */
    @Override
    public Boolean calcManualConfirmAccrual() {
        if (redisUtils.hasKey("CONTRACT_JOB_CALC_REDIS")) {
            Asserts.fail("自动计提正在进行中,请稍后重试!");
        }
        if (redisUtils.hasKey("REBATE_MANUAL_CALC_REDIS")) {
            Asserts.fail("有人工确认计算正在进行中,请稍后重试");
        }
        // A new single-thread executor is created per call. shutdown lets the already submitted
        // task finish and then lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> calcService.calcManualConfirmAccrual());
        // 任务执行完后释放线程
        executor.shutdown();
        return Boolean.TRUE;
    }

    /**
     * 按逗号拆分产品范围并逐个校验，遇到不存在的产品范围时记录失败信息并停止
     */
    private List<ContractTermRangeDTO> getTermRangeVoList(AtomicInteger failureNum, StringBuilder failureMsg, String materialRange, String materialRangeTypeCode, String selectOrEliminate) {
        // Blank input gives an immutable empty list.
        if (!StringUtils.isEmpty(materialRange)) {
            List<ContractTermRangeDTO> termRangeDTOList = new ArrayList<>();
            String[] materialRangeList = materialRange.split(",");
            for (String materialCode : materialRangeList) {
                ContractTermRangeDTO termRangeDTO = checkMaterial(materialRangeTypeCode, materialCode);
                if (null == termRangeDTO) {
                    failureNum.getAndIncrement();
                    String msg = "产品范围 " + materialCode + "不存在 ";
                    failureMsg.append(msg);
                    break;
                }
                // Replaces the SELECT default set by checkMaterial with the imported choice.
                termRangeDTO.setSelectOrEliminate(selectOrEliminate);
                termRangeDTOList.add(termRangeDTO);
            }
            return termRangeDTOList;
        } else {
            return Collections.emptyList();
        }
    }
}
