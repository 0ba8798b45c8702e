/*
 * Handles lump-sum fixed-fee applications raised against contract terms: permission-filtered
 * paging, saving a header with its term lines and per-month split rows, soft deletion, detail
 * lookup, Excel template export and import, finding contracts with fixed terms that can be applied
 * against, and filling approval-flow extension fields. Saving replaces a header's child rows
 * wholesale, removing the existing term lines and month splits and then inserting them again from
 * the DTO while checking month totals against the term's direct supply amount. checkData either
 * fills a blank apply amount from the month splits or requires the two to match. Export and import
 * share getMonthList, which turns the requested date range into month labels that choose which
 * template columns stay visible and which import columns are read. Display names for sold-to
 * codes, expense types and dictionary values are fetched in batches into maps and then looked up
 * row by row.
 */
package com.renrelin.sip.contract.domain.contract.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.excel.EasyExcelFactory;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.sip.base.mapper.HierarchyQueryEnum;
import com.renrelin.sip.base.mapper.HierarchySqlBuilder;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.common.listener.ImportDataListener;
import com.renrelin.sip.common.utils.EasyPoiUtil;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.contract.domain.contract.entity.ContractInfo;
import com.renrelin.sip.contract.domain.contract.entity.ContractLumpsumInfo;
import com.renrelin.sip.contract.domain.contract.entity.ContractLumpsumTerms;
import com.renrelin.sip.contract.domain.contract.entity.ContractLumpsumTermsExtend;
import com.renrelin.sip.contract.domain.contract.entity.ContractTerms;
import com.renrelin.sip.contract.domain.contract.repository.ContractInfoMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractLumpsumInfoMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractLumpsumTermsExtendMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractLumpsumTermsMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractTermsMapper;
import com.renrelin.sip.contract.domain.contract.service.ContractLumpsumService;
import com.renrelin.sip.contract.dto.ContractLumpsumDto;
import com.renrelin.sip.contract.dto.ContractLumpsumTermsDto;
import com.renrelin.sip.contract.dto.ContractLumpsumTermsExportDTO;
import com.renrelin.sip.contract.dto.ContractLumpsumTermsExtendDto;
import com.renrelin.sip.contract.dto.ContractLumpsumTermsImportDTO;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.dto.query.ContractLumpsumQueryDTO;
import com.renrelin.sip.contract.enums.ContractBusinessCodeEnum;
import com.renrelin.sip.contract.enums.ContractCalculateBaseEnum;
import com.renrelin.sip.contract.enums.ContractCalculationTypeEnum;
import com.renrelin.sip.contract.enums.ContractFixEnum;
import com.renrelin.sip.contract.enums.ContractLumpSumStatusEnum;
import com.renrelin.sip.contract.enums.ContractStatusEnum;
import com.renrelin.sip.contract.enums.KacTypeEnum;
import com.renrelin.sip.contract.utils.DateUtils;
import com.renrelin.sip.contract.vo.vo.ContractLumpsumInfoVO;
import com.renrelin.sip.contract.vo.vo.ContractLumpsumTermsExtendVo;
import com.renrelin.sip.contract.vo.ContractLumpsumTermsVo;
import com.renrelin.sip.contract.vo.ContractLumpsumVo;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.enums.ApprovalSubTypeEnum;
import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.enums.ExtArrayFieldKeyEnum;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.mapper.BitmapSqlBuilder;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Spring service bean; header lookups by id go through baseMapper inherited from MyBaseService,
 * while the injected mappers below handle the header, its term lines, the month splits and the
 * related contract tables.
 */
@Service
public class ContractLumpsumServiceImpl extends MyBaseService<ContractLumpsumInfoMapper,
    ContractLumpsumInfo> implements ContractLumpsumService {

    @Resource
    private ContractLumpsumInfoMapper contractLumpsumInfoMapper;
    @Resource
    private ContractLumpsumTermsMapper contractLumpsumTermsMapper;
    @Resource
    private ContractLumpsumTermsExtendMapper contractLumpsumTermsExtendMapper;
    /**
     * Remote customer client, used both for sold-to display names and for the hierarchy codes
     * stored on a header when it is saved.
     */
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    /**
     * Supplies value-to-name maps for dictionary types such as contract_deduction_frequency and
     * payment_method.
     */
    @Resource
    private DictUtil dictUtil;
    @Resource
    private ContractInfoMapper contractInfoMapper;
    @Resource
    private ContractTermsMapper contractTermsMapper;
    /**
     * Remote system client that returns the hierarchy chain codes the current user may see for a
     * function code; pageList builds its data-permission SQL from these.
     */
    @Resource
    private SysClient sysClient;
    /**
     * Holds the BU id-to-name BiMap used to turn decoded business-zone bit positions into readable
     * names.
     */
    @Resource
    private BusinessZoneProperties businessZoneProperties;

    /**
     * Returns one page of applications visible to the current user, each enriched with sold-to and
     * expense names (KA contracts only), a localized status name, operation buttons, the matching
     * effective contract and BU names; the result is an empty list when the user has no hierarchy
     * codes.
     */
    @Override
    public List<ContractLumpsumVo> pageList(ContractLumpsumQueryDTO query) {
        TokenUser tokenUser = this.getTokenUser();
        // 通过上下文获取到功能点编号进行数据权限调用接口获取数据
        String funcCode = (String) ServiceContext.getContext().get("funcCode");
        // funcCode has to be present in the service context, because List.of rejects a null
        // element.
        List<String> hierarchyChainCodes = FeignUtil.data(sysClient.getHierarchyChainCodes(List.of(funcCode), tokenUser.getUserId()));
        // With no permitted hierarchy there is nothing to match, so an empty list is returned
        // before any SQL is built or paging is started.
        if (CollUtil.isEmpty(hierarchyChainCodes)) {
            return Lists.newArrayList();
        }
        // Builds a SQL fragment that matches rows whose hierarchy_code_list falls under any
        // permitted chain code; the COLLATE clause makes the column compare with
        // utf8mb4_general_ci.
        String hierarchySql = HierarchySqlBuilder.buildHierarchySql("tb.hierarchy_code_list COLLATE utf8mb4_general_ci", hierarchyChainCodes, HierarchyQueryEnum.DESCENDANT);
        // 执行分页查询
        Page<ContractLumpsumVo> page = MybatisPlusUtil.startPage(query);
        // 组织BU权限
        if (CollUtil.isNotEmpty(query.getBusinessZoneIdList())) {
            // The BU filter is added only when BU ids are given; the OR condition on
            // cli.business_zone_bitmap is stored on the query object passed to the mapper.
            query.setBusinessZoneIdQuerySql(BitmapSqlBuilder.buildOrConditionWithoutGlobal(query.getBusinessZoneIdList(), "cli.business_zone_bitmap"));
        }
        // Passing the Page object lets MyBatis-Plus pagination limit this query to the requested
        // page.
        List<ContractLumpsumVo> contractLumpsumVoList = contractLumpsumInfoMapper.pageList(page, query, hierarchySql);
        Map<String, String> soldToMap = new HashMap<>();
        Map<String, String> expenseMap = new HashMap<>();
        // KA contract rows hold comma-separated sold-to and expense codes, so the distinct codes
        // across the whole page are gathered for one remote call each; for example rows "S1,S2"
        // and "S2" give [S1, S2].
        if (KacTypeEnum.KA_CONTRACT.getCode().equals(query.getKacType())) {
            List<String> soldTocodelist = contractLumpsumVoList.stream().flatMap(item -> Arrays.stream(item.getSoldToCode().split(","))).distinct().collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(soldTocodelist)) {
                List<CustomerVO> data = FeignUtil.data(customerRelatedClient.queryCustomerByCode(soldTocodelist));
                // Customers without a local name are dropped; Collectors.toMap throws
                // IllegalStateException if the response repeats a sold-to code.
                soldToMap.putAll(data.stream().filter(item -> item.getSoldToLocalName() != null)
                        .collect(Collectors.toMap(CustomerVO::getSoldToCode, CustomerVO::getSoldToLocalName)));
            }
            // Expense type codes are split and de-duplicated the same way, so the whole page needs
            // only one expense lookup.
            List<String> expenseRelatedList = contractLumpsumVoList.stream().flatMap(exp -> Arrays.stream(exp.getExpenseTypeCode().split(","))).distinct().collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(expenseRelatedList)) {
                List<ExpenseVO> expenseVOList = FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(expenseRelatedList));
                expenseMap.putAll(expenseVOList.stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName)));
            }
        }
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        // Per-row enrichment runs after the batch lookups, so the maps above are complete before
        // any row reads them.
        return contractLumpsumVoList.stream().map(contractLumpsumVo -> {
            if (KacTypeEnum.KA_CONTRACT.getCode().equals(query.getKacType())) {
                // Names are joined in the row's code order and codes without a known name are
                // skipped; for "S1,S9" with only S1 known the result is just S1's name.
                String soldToCode = Arrays.stream(contractLumpsumVo.getSoldToCode().split(",")).map(soldToMap::get).filter(Objects::nonNull).collect(Collectors.joining(","));
                contractLumpsumVo.setSoldToName(soldToCode);
                // Unlike sold-to names, expense names are also de-duplicated, so two codes mapping
                // to the same name show that name once.
                String expenseCode = Arrays.stream(contractLumpsumVo.getExpenseTypeCode().split(",")).map(expenseMap::get).distinct().filter(Objects::nonNull).collect(Collectors.joining(","));
                contractLumpsumVo.setExpenseTypeName(expenseCode);
            }
            ContractLumpSumStatusEnum contractStatusEnum = ContractLumpSumStatusEnum.queryByCode(contractLumpsumVo.getStatus());
            contractLumpsumVo.setStatusName(I18nUtil.getMessage(contractStatusEnum.getMessage()));
            String operationButton = contractStatusEnum.getOperationButton();
            // The base button list comes from the status enum, and hideRevoke receives whether the
            // current user created the row.
            operationButton = ContractLumpSumStatusEnum.hideRevoke(operationButton, tokenUser.getUserId().equals(contractLumpsumVo.getCreatedUserId()));
            contractLumpsumVo.setOperationButton(operationButton);
            // Runs one query per row, looking for a calculated, enabled, non-deleted contract
            // whose kac code equals the row's business code; limit 1 keeps a single match when
            // several exist.
            ContractInfo contractInfo = contractInfoMapper.selectOne(Wrappers.<ContractInfo>lambdaQuery()
                .eq(ContractInfo::getKacCode, contractLumpsumVo.getBusinessCode())
                .eq(ContractInfo::getIsCalculate, 1)
                .eq(ContractInfo::getIsEnable, 1)
                .eq(ContractInfo::getDeleted, 0)
                .last("limit 1"));
            if (contractInfo != null) {
                contractLumpsumVo.setContractId(contractInfo.getId());
                contractLumpsumVo.setKacName(contractInfo.getKacName());
            }
            // Bit positions of the business-zone bitmap are BU ids; an id missing from the BU map
            // is shown as its number, so ids [1, 3] with only 1 mapped become "<name of 1>,3".
            if (ObjectUtil.isNotEmpty(contractLumpsumVo.getBusinessZoneBitmap())) {
                contractLumpsumVo.setBusinessZoneIdList(BitmapUtils.toPositions(contractLumpsumVo.getBusinessZoneBitmap()));
                contractLumpsumVo.setBusinessZoneName(contractLumpsumVo.getBusinessZoneIdList().stream().map(item -> buNameMap.getOrDefault(item, String.valueOf(item))).collect(Collectors.joining(",")));
            }
            return contractLumpsumVo;
        }).collect(Collectors.toList());
    }

    /**
     * Runs in one transaction that rolls back on any exception, so a failed amount check also
     * undoes the header write and the child deletions.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public ContractLumpsumInfo save(ContractLumpsumDto contractLumpsumDto) {
        TokenUser tokenUser = this.getTokenUser();
        ContractLumpsumInfo lumpsumInfo = new ContractLumpsumInfo(contractLumpsumDto.getContractLumpsumInfo());
        // An existing header may be saved again only while its status is OPEN or REJECTED,
        // compared case-insensitively; any other status fails the save.
        if (lumpsumInfo.getId() != null) {
            ContractLumpsumInfo contractLumpsumInfo = this.baseMapper.selectById(lumpsumInfo.getId());
            Asserts.fail(!StringUtils.equalsAnyIgnoreCase(contractLumpsumInfo.getStatus(), ContractLumpSumStatusEnum.OPEN.getCode(), ContractLumpSumStatusEnum.REJECTED.getCode()), "当前状态不允许保存, 请刷新后重试!");
        }
        // For a KA contract the header gets the single hierarchy code of its customer group; for
        // other types it collects the codes of each term line's sold-to, keeping duplicates and
        // making one remote call per line.
        if (KacTypeEnum.KA_CONTRACT.getCode().equals(lumpsumInfo.getKacType())) {
            String hierarchyCode = FeignUtil.data(customerRelatedClient.getHierarchyCodeByAccountGroup(lumpsumInfo.getCustomerGroupCode()));
            lumpsumInfo.setHierarchyCode(ListUtil.of(hierarchyCode));
        } else {
            List<String> codes = contractLumpsumDto.getContractLumpsumTerms().stream().map(ContractLumpsumTermsDto::getSoldToCode).collect(Collectors.toList());
            List<String> hierarchyCode = new ArrayList<>();
            for (String code : codes) {
                hierarchyCode.addAll(FeignUtil.data(customerRelatedClient.getHierarchyCodeByCustomer(code)));
            }
            lumpsumInfo.setHierarchyCode(hierarchyCode);
        }
        // Submitter and commit date are filled only when the DTO lacks them, so values already
        // carried by the DTO are kept on a later save.
        if (lumpsumInfo.getCommitBy() == null) {
            lumpsumInfo.setCommitBy(tokenUser.getUserId());
            lumpsumInfo.setCommitUser(tokenUser.getUserName());
        }
        if (lumpsumInfo.getCommitDate() == null) {
            lumpsumInfo.setCommitDate(LocalDateTime.now());
        }
        // Only a new header gets a generated code; an existing one keeps the code from the DTO,
        // and the term line codes are derived from it.
        if (lumpsumInfo.getId() == null) {
            lumpsumInfo.setLumpsumCode(BusinessCodeGenerator.generateCode(ContractBusinessCodeEnum.CONTRACT_LUMPSUM));
        }
        // Every save resets the status to OPEN, including a header that was REJECTED.
        lumpsumInfo.setStatus(ContractLumpSumStatusEnum.OPEN.getCode());
        lumpsumInfo.setDeleted(0);
        // 如果是修改则需要把子表删除再新增
        if (lumpsumInfo.getId() != null) {
             // On update the old term lines and month splits are removed first, because the lines
             // are always inserted again below with fresh ids.
             contractLumpsumTermsMapper.delete(Wrappers.<ContractLumpsumTerms>lambdaQuery()
                  .eq(ContractLumpsumTerms::getLumpsumId, lumpsumInfo.getId()));
            contractLumpsumTermsExtendMapper.delete(Wrappers.<ContractLumpsumTermsExtend>lambdaQuery()
                    .eq(ContractLumpsumTermsExtend::getLumpsumId, lumpsumInfo.getId()));
        }
        // The header is persisted before the lines, because each line and month split is linked
        // through lumpsumInfo.getId().
        contractLumpsumInfoMapper.saveOrUpdate(lumpsumInfo, tokenUser);
        // Line numbering starts at 1, giving the first line the suffix 001.
        int index = 1;
        contractLumpsumTermInsert(contractLumpsumDto, lumpsumInfo, index, tokenUser);
        return lumpsumInfo;
    }

    /**
     * Inserts each term line of the DTO and its month splits, and for terms that have a direct
     * supply amount checks the requested amounts against it; index is a local counter used only
     * for line codes.
     */
    private void contractLumpsumTermInsert(ContractLumpsumDto contractLumpsumDto, ContractLumpsumInfo
        lumpsumInfo, int index, TokenUser tokenUser) {
        // 按条款编号分组的申请条款
        Map<String, List<ContractLumpsumTermsDto>> applyAmountList = contractLumpsumDto.getContractLumpsumTerms().stream().collect(Collectors.groupingBy(ContractLumpsumTermsDto::getTermsCode));
        for (ContractLumpsumTermsDto contractLumpsumTerm : contractLumpsumDto.getContractLumpsumTerms()) {
            String termsCode = contractLumpsumTerm.getTermsCode();
            // The contract term is read again for each line, even when several lines share the
            // same term code.
            ContractTerms contractTerms = contractTermsMapper.selectOneContractTerms(termsCode);
            ContractLumpsumTerms contractLumpsumTerms = new ContractLumpsumTerms(contractLumpsumTerm);
            // The id is cleared so every line is inserted as a new row and gets a new id.
            contractLumpsumTerms.setId(null);
            contractLumpsumTerms.setLumpsumId(lumpsumInfo.getId());
            // The line code is the header code plus a three-digit sequence; header code L001 with
            // index 2 gives "L001-002", and index 1000 gives "L001-1000".
            contractLumpsumTerms.setLumpsumTermsCode(lumpsumInfo.getLumpsumCode() + "-" + String.format("%03d", index));
            contractLumpsumTerms.setOperationUser(tokenUser);
            contractLumpsumTerms.setDeleted(0);
            contractLumpsumTerms.setBusinessZoneBitmap(lumpsumInfo.getBusinessZoneBitmap());
            // The line is saved before its month splits so that its generated id can be set as
            // their lumpsumTermsId.
            contractLumpsumTermsMapper.saveOrUpdate(contractLumpsumTerms, getTokenUser());
            // Each month split is linked to both the header and this line, and copies the header's
            // business-zone bitmap.
            for (ContractLumpsumTermsExtendDto lumpsumTermsExtend : contractLumpsumTerm.getLumpsumTermsExtends()) {
                ContractLumpsumTermsExtend contractLumpsumTermsExtend = new ContractLumpsumTermsExtend(lumpsumTermsExtend);
                contractLumpsumTermsExtend.setLumpsumId(lumpsumInfo.getId());
                contractLumpsumTermsExtend.setLumpsumTermsId(contractLumpsumTerms.getId());
                contractLumpsumTermsExtend.setOperationUser(tokenUser);
                contractLumpsumTermsExtend.setDeleted(0);
                contractLumpsumTermsExtend.setBusinessZoneBitmap(lumpsumInfo.getBusinessZoneBitmap());
                contractLumpsumTermsExtendMapper.saveOrUpdate(contractLumpsumTermsExtend, getTokenUser());
                // The amount limit is checked only when the term has a direct supply amount; this
                // check runs once for each month split of the line.
                if (null != contractTerms.getDirectSupply()) {
                    // The line's deduction frequency and the header period are split into groups
                    // of months, and each group is checked against the limit separately.
                    Map<Integer, List<Integer>> monthMapList = DateUtils.getMonth(contractLumpsumTerm.getDeductionFrequency(), lumpsumInfo.getStartDate(), lumpsumInfo.getEndDate());
                    for (Map.Entry<Integer, List<Integer>> stringLinkedListEntry : monthMapList.entrySet()) {
                        List<Integer> monthList = stringLinkedListEntry.getValue();
                        // Sums amounts already stored for this term code in the months of the
                        // group, counting only applications that are APPROVED or PENDING and using
                        // the term's own deduction frequency.
                        BigDecimal sumAmount = this.contractLumpsumTermsExtendMapper.sumAmount(termsCode, null, contractTerms.getDeductionFrequency(), ListUtil.of(ContractLumpSumStatusEnum.APPROVED.getCode(), ContractLumpSumStatusEnum.PENDING.getCode()), monthList);
                        if (null != sumAmount) {
                            BigDecimal applyAmountAll = BigDecimal.ZERO;
                            // Adds amounts from every line in this request with the same term code
                            // and deduction frequency whose yearMonth, read as an integer (for
                            // example "202403" becomes 202403), is in the group; null amounts are
                            // skipped.
                            for (ContractLumpsumTermsDto contractLumpsumTermsDto : applyAmountList.get(contractLumpsumTerm.getTermsCode())) {
                                if (contractLumpsumTermsDto.getDeductionFrequency().equals(contractLumpsumTerm.getDeductionFrequency())) {
                                    List<ContractLumpsumTermsExtendDto> lumpsumTermsExtends = contractLumpsumTermsDto.getLumpsumTermsExtends();
                                    applyAmountAll = applyAmountAll.add(
                                        lumpsumTermsExtends.stream().filter(f -> {
                                                return monthList.contains(Integer.valueOf(f.getYearMonth())) && null != f.getAmount();
                                            }).map(ContractLumpsumTermsExtendDto::getAmount)
                                            .reduce(BigDecimal.ZERO, BigDecimal::add));
                                }
                            }
                            // Fails when stored plus requested amounts exceed the direct supply;
                            // with a supply of 1000, a stored 600 and a requested 500, the total
                            // of 1100 fails.
                            Asserts.fail(contractTerms.getDirectSupply().compareTo(sumAmount.add(applyAmountAll)) < 0, BusinessErrorCode.PARAM_ERROR.getCode(), "固定费用申请金额不可大于条款行金额");
                        }
                        // Independently of stored amounts, the line's own apply amount may not
                        // exceed the direct supply.
                        Asserts.fail(contractTerms.getDirectSupply().compareTo(contractLumpsumTerm.getApplyAmount()) < 0, BusinessErrorCode.PARAM_ERROR.getCode(), "固定费用申请金额不可大于条款行金额");
                    }
                }
            }
            // The sequence advances once per line, not per month split.
            index++;
        }

    }

    /**
     * Builds the detail view: the header, the effective contract, every line with resolved names
     * and term dates, and each line's month splits.
     */
    @Override
    public ContractLumpsumInfoVO queryInfoById(Long id) {
        ContractLumpsumInfoVO lumpsumInfoVO = new ContractLumpsumInfoVO();
        ContractLumpsumInfo lumpsum = this.baseMapper.selectById(id);
        // BeanUtils copies properties whose names and types match from the entity to the view.
        BeanUtils.copyProperties(lumpsum, lumpsumInfoVO);
        // The header's business code has to match a calculated and enabled contract, otherwise the
        // lookup fails with an error.
        ContractInfo contractInfo = contractInfoMapper.selectOne(Wrappers.<ContractInfo>lambdaQuery()
            .eq(ContractInfo::getKacCode, lumpsum.getBusinessCode())
            .eq(ContractInfo::getIsCalculate, 1)
            .eq(ContractInfo::getIsEnable, 1)
            .last("limit 1"));
        Asserts.fail(null == contractInfo, "当前版本不是有效版本,请检查当前状态是时审批通过，且是有效版本");

        lumpsumInfoVO.setKacName(contractInfo.getKacName());
        lumpsumInfoVO.setContractId(contractInfo.getId());
        lumpsumInfoVO.setKacStartDate(contractInfo.getStartDate());
        lumpsumInfoVO.setKacEndDate(contractInfo.getEndDate());
        // Turns the copied business-zone bitmap into the list of BU ids.
        lumpsumInfoVO.setBusinessZoneIdList(BitmapUtils.toPositions(lumpsumInfoVO.getBusinessZoneBitmap()));
        // 条款信息
        List<ContractLumpsumTerms> lumpsumTermsList = this.contractLumpsumTermsMapper.selectList(Wrappers.<ContractLumpsumTerms>lambdaQuery()
            .eq(ContractLumpsumTerms::getLumpsumId, id));
        List<ContractLumpsumTermsExtend> contractLumpsumTermsExtends = contractLumpsumTermsExtendMapper.selectList(Wrappers.<ContractLumpsumTermsExtend>lambdaQuery()
            .eq(ContractLumpsumTermsExtend::getLumpsumId, id));
        // Codes here are single values per line, so there is no comma splitting as in pageList;
        // null codes are left out of the remote calls.
        List<String> expenseTypeCodes = lumpsumTermsList.stream().map(ContractLumpsumTerms::getExpenseTypeCode).filter(Objects::nonNull).collect(Collectors.toList());
        List<String> soldToCodes = lumpsumTermsList.stream().map(ContractLumpsumTerms::getSoldToCode).filter(Objects::nonNull).collect(Collectors.toList());
        // 批量获取soldTo、expenseType的名称
        List<CustomerVO> data = FeignUtil.data(customerRelatedClient.queryCustomerByCode(soldToCodes));
        // Customers without a local name are skipped, and those lines get a null sold-to name.
        Map<String, String> soldToMap = data.stream().filter(item -> item.getSoldToLocalName() != null)
                .collect(Collectors.toMap(CustomerVO::getSoldToCode, CustomerVO::getSoldToLocalName));
        List<ExpenseVO> expenseVOList = FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(expenseTypeCodes));
        Map<String, String> expenseTypeMap = expenseVOList.stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName));
        // The four dictionaries are fetched once and reused for every line.
        Map<String, String> deductionFrequencyMap = dictUtil.getValueNameMap("contract_deduction_frequency");
        Map<String, String> contractCalculateBaseMap = dictUtil.getValueNameMap("contract_calculate_base");
        Map<String, String> calcType = dictUtil.getValueNameMap("contract_fix_or_percentage");
        Map<String, String> paymentMethodMap = dictUtil.getValueNameMap("payment_method");

        // 封装结果集
        List<ContractLumpsumTermsVo> lumpsumTermsVoList = lumpsumTermsList.stream().map(x -> {
            ContractLumpsumTermsVo lumpsumTermsVo = new ContractLumpsumTermsVo();
            BeanUtils.copyProperties(x, lumpsumTermsVo);
            lumpsumTermsVo.setSoldToName(soldToMap.get(x.getSoldToCode()));
            lumpsumTermsVo.setExpenseTypeName(expenseTypeMap.get(x.getExpenseTypeCode()));
            if (contractInfo != null) {
                lumpsumTermsVo.setBusinessName(contractInfo.getKacName());
            }
            lumpsumTermsVo.setCalcTypeName(calcType.get(x.getCalcType()));
            lumpsumTermsVo.setDeductionFrequencyName(deductionFrequencyMap.get(x.getDeductionFrequency()));
            lumpsumTermsVo.setDirectCalcSalesBasisName(contractCalculateBaseMap.get(x.getDirectCalcSalesBasis()));
                // Each payment method code is replaced by its dictionary name, and an unknown code
                // is kept as it is.
                if (!CollectionUtils.isEmpty(x.getPaymentMethod())) {
                    List<String> paymentMethodNames = new LinkedList<>();
                    x.getPaymentMethod().forEach(payment -> {
                        paymentMethodNames.add(paymentMethodMap.getOrDefault(payment, payment));
                    });
                    lumpsumTermsVo.setPaymentMethodName(paymentMethodNames);
                }
                // 条款信息
                ContractTerms contractTerms =contractTermsMapper.selectOneContractTerms(x.getTermsCode());
            Asserts.fail(null == contractTerms, I18nUtil.getMessage("条款") + x.getTermsCode() + I18nUtil.getMessage("合同/返利信息不存在"));
            lumpsumTermsVo.setTermsStartDate(contractTerms.getEffectiveStartTime());
            lumpsumTermsVo.setTermsEndDate(contractTerms.getEffectiveEndTime());
            // 拆分月相关信息
            List<ContractLumpsumTermsExtendVo> lumpsumTermsExtendList = contractLumpsumTermsExtends.stream().filter(item -> item.getLumpsumTermsId().equals(x.getId())).map(item -> {
                ContractLumpsumTermsExtendVo lumpsumTermsExtendVo = new ContractLumpsumTermsExtendVo();
                BeanUtils.copyProperties(item, lumpsumTermsExtendVo);
                return lumpsumTermsExtendVo;
            }).collect(Collectors.toList());
            lumpsumTermsVo.setLumpsumTermsExtendList(lumpsumTermsExtendList);
            return lumpsumTermsVo;
        }).collect(Collectors.toList());
        lumpsumInfoVO.setLumpsumTermsList(lumpsumTermsVoList);
        return lumpsumInfoVO;
    }

    /**
     * For each line, sums the non-null month amounts; a blank apply amount is set to that sum, and
     * otherwise the two must be equal by value. For example splits 30, null and 70 give 100.
     */
    @Override
    public void checkData(ContractLumpsumDto contractLumpsumDto) {
        // 添加金额校验
        for (ContractLumpsumTermsDto contractLumpsumTerm : contractLumpsumDto.getContractLumpsumTerms()) {
            BigDecimal applyAmount = contractLumpsumTerm.getApplyAmount();
            BigDecimal reduce = contractLumpsumTerm.getLumpsumTermsExtends()
                .stream().map(ContractLumpsumTermsExtendDto::getAmount)
                .filter(f -> null != f)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
            if (applyAmount == null) {
                contractLumpsumTerm.setApplyAmount(reduce);
            } else {
                // compareTo ignores scale, so 100 and 100.00 count as equal here.
                Asserts.fail(reduce.compareTo(applyAmount) != 0, "拆分金额不等于申请金额");
            }
        }
    }


    /**
     * Only OPEN or REJECTED applications can be deleted; the header, its lines and its month
     * splits are all flagged deleted=1 in one transaction, and the method returns 1 on success.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer deleteInfo(Long id) {
        ContractLumpsumInfo contractLumpsumInfo = this.baseMapper.selectById(id);
        Asserts.fail(!StringUtils.equalsAnyIgnoreCase(contractLumpsumInfo.getStatus(), ContractLumpSumStatusEnum.OPEN.getCode(), ContractLumpSumStatusEnum.REJECTED.getCode()), "无法删除!");
        deleteContractLumpsumInfo(id);
        deleteContractLumpsumTerms(id);
        deleteContractLumpsumTermsExtend(id);
        return 1;
    }

    /**
     * Flags every month split of the header as deleted; a null entity means only the wrapper's set
     * clause is applied.
     */
    public void deleteContractLumpsumTermsExtend(Long id) {
        LambdaUpdateWrapper<ContractLumpsumTermsExtend> contractLumpsumTermsExtendLambdaUpdateWrapper = Wrappers.lambdaUpdate(ContractLumpsumTermsExtend.class)
                .set(ContractLumpsumTermsExtend::getDeleted, 1)
                .eq(ContractLumpsumTermsExtend::getLumpsumId, id);
        contractLumpsumTermsExtendMapper.update(null, contractLumpsumTermsExtendLambdaUpdateWrapper);
    }

    /**
     * Flags every term line of the header as deleted, again through the wrapper's set clause
     * alone.
     */
    public void deleteContractLumpsumTerms(Long id) {
        LambdaUpdateWrapper<ContractLumpsumTerms> contractLumpsumTermsUpdateWrapper = Wrappers.lambdaUpdate(ContractLumpsumTerms.class)
                .set(ContractLumpsumTerms::getDeleted, 1)
                .eq(ContractLumpsumTerms::getLumpsumId, id);
        contractLumpsumTermsMapper.update(null, contractLumpsumTermsUpdateWrapper);
    }

    /**
     * Flags the header row itself as deleted by id.
     */
    public void deleteContractLumpsumInfo(Long id) {
        LambdaUpdateWrapper<ContractLumpsumInfo> contractLumpsumInfoUpdateWrapper = Wrappers.lambdaUpdate(ContractLumpsumInfo.class)
                .set(ContractLumpsumInfo::getDeleted, 1)
                .eq(ContractLumpsumInfo::getId, id);
        contractLumpsumInfoMapper.update(null, contractLumpsumInfoUpdateWrapper);
    }

    /**
     * 根据开始时间和结束时间获得年月的集合 yyyyMM
     */
    private List<String> getYearMonthList(LocalDate startDate, LocalDate endDate) {
        List<String> monthList = new ArrayList<>();

        int year = startDate.getYear();
        // Compares year*100+month, so days are ignored and both ends count; 2024-11-15 to
        // 2025-02-01 gives 202411, 202412, 202501, 202502, and at least one entry is always added
        // even when the end is before the start.
        while (true) {
            monthList.add(Integer.toString(startDate.getYear() * 100 + startDate.getMonthValue()));
            if (startDate.getYear() * 100 + startDate.getMonthValue() >= endDate.getYear() * 100 + endDate.getMonthValue()) {
                break;
            }
            // plusMonths clamps the day (Jan 31 becomes Feb 28 or 29), which does not matter here
            // because only year and month are read.
            startDate = startDate.plusMonths(1);
        }
        return monthList;
    }

    /**
     * 根据开始时间和结束时间获得月的集合 M月
     */
    private List<String> getMonthList(LocalDate startDate, LocalDate endDate) {
        List<String> monthList = new ArrayList<>();
        // Same walk as getYearMonthList but keeps only the month number, so Nov 2024 to Feb 2025
        // gives 11月, 12月, 1月, 2月, and a range longer than twelve months repeats labels.
        while (true) {
            monthList.add(startDate.getMonthValue() + "月");
            if (startDate.getYear() * 100 + startDate.getMonthValue() >= endDate.getYear() * 100 + endDate.getMonthValue()) {
                break;
            }
            startDate = startDate.plusMonths(1);
        }
        return monthList;
    }

    /**
     * Builds the batch-entry workbook for one contract term: one row per sold-to with the contract
     * name, expense type, sold-to code and name, deduction frequency and remark, with the month
     * columns outside the requested range hidden.
     */
    @Override
    public void exportTemplate(ContractLumpsumTermsExportDTO dto, HttpServletResponse response) {
        ContractTerms contractTerms = this.contractTermsMapper.selectOneContractTerms(dto.getTermsCode());
        Asserts.fail(contractTerms == null, "返利条款不存在");
        ContractInfo contractInfo = this.contractInfoMapper.selectById(contractTerms.getContractId());
        Asserts.fail(contractInfo == null, "返利不存在");
        // Month labels for the requested range; any month not in this list has its column hidden.
        List<String> monthList = getMonthList(dto.getStartDate(), dto.getEndDate());
        List<List<Object>> rows = new ArrayList<>(contractTerms.getSoldToList().size());
        Map<String, String> deductionFrequencyMap = dictUtil.getValueNameMap("contract_deduction_frequency");
        if (CollUtil.isNotEmpty(contractTerms.getSoldToList())) {
            List<String> soldToList = contractTerms.getSoldToList().stream().map(ContractSoldToListDTO::getCode).collect(Collectors.toList());
            // 获取门店名称
            Map<String, String> soldToMap = FeignUtil.data(customerRelatedClient.getSoldToCodeNameMap(soldToList));
            // 拼接数据
            for (ContractSoldToListDTO contractSoldToListDTO : contractTerms.getSoldToList()) {
                // Each row has six values, and their order matters to sheetCreat: the first five
                // fill columns A to E and the last one, the remark, goes to column S.
                rows.add(ListUtil.of(contractInfo.getKacName(), contractTerms.getExpenseTypeName(), contractSoldToListDTO.getCode(), soldToMap.get(contractSoldToListDTO.getCode()), deductionFrequencyMap.get(contractTerms.getDeductionFrequency()), contractTerms.getRemark()));
            }
        }
        // 模板
        Workbook workbook = null;
        InputStream stream = null;
        // The template is read from the classpath; getStreamSafe returns null when it is missing,
        // and the check below turns that into a business error.
        stream = ResourceUtil.getStreamSafe("template/contractLumpsumTermTemplate.xlsx");
        Asserts.fail(ObjectUtil.isNull(stream), "基础模板不存在");
        // 需要隐藏的列
        List<Integer> hiddendList = new ArrayList<>();
        // Template columns G to R (indices 6 to 17) hold months 1 to 12, so month label i sits at
        // column i+6; for a March to May range, indices 6, 7 and 11 to 17 are hidden.
        List<String> monthTotalList = Arrays.asList("1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月");

        for (int i = 0; i < monthTotalList.size(); i++) {
            if (!monthList.contains(monthTotalList.get(i))) {
                hiddendList.add(i + 6);
            }
        }
        exportExecl(response, stream, hiddendList, rows);
    }

    /**
     * Opens the template as an XSSF workbook, hides the given columns on the first sheet, fills
     * the data rows and streams the file to the response; any exception is logged and turned into
     * a business failure.
     */
    private void exportExecl(HttpServletResponse response, InputStream stream, List<Integer> hiddendList, List<List<Object>> rows) {
        try {
            Workbook workbook = new XSSFWorkbook(stream);
            Sheet sheet = workbook.getSheetAt(0);
            for (Integer integer : hiddendList) {
                sheet.setColumnHidden(integer, true);
            }
            // 填入数据
            sheetCreat(rows, sheet);
            EasyPoiUtil.downLoadExcel("返利固定费用申请批量录入模板", response, workbook);
        } catch (Exception e) {
            log.error("返利固定费用申请批量录入模板导出失败！异常信息：" + e.getMessage());
            Asserts.fail("返利固定费用申请批量录入模板导出失败");
        }
    }

    /**
     * Writes data starting at sheet row 1, leaving the template header in row 0; existing template
     * rows and cells are reused so their formatting stays.
     */
    private static void sheetCreat(List<List<Object>> rows, Sheet sheet) {
        for (int i = 1; i <= rows.size() ; i++) {
            List<Object> row = rows.get(i - 1);
            Row sheetRow = sheet.getRow(i);
            if (sheetRow == null) {
                sheetRow =  sheet.createRow(i);
            }
            // Writes every value except the last one as text, with null written as an empty
            // string; for six-value rows that means columns A to E.
            for (int j = 0; j < row.size() - 1; j++) {
                Cell cell = sheetRow.getCell(j);
                if (cell == null) {
                    cell = sheetRow.createCell(j);
                }
                cell.setCellValue(row.get(j) == null ? "" : row.get(j).toString());
            }
            // 合计
            Cell cell =  sheetRow.getCell(5);
            if (cell == null) {
                cell = sheetRow.createCell(5);
            }
            // Column F gets a total of the twelve month cells on the same row; Excel rows count
            // from 1, so sheet row 1 gets SUM(G2:R2).
            cell.setCellFormula("SUM(G" + (i + 1) + ":R" + (i + 1) + ")");
            // 备注
            Cell remark =  sheetRow.getCell(18);
            if (remark == null) {
                remark = sheetRow.createCell(18);
            }
            // The last value of the row, the remark, goes to column S (index 18).
            remark.setCellValue(null == row.get(row.size() - 1) ? "" : row.get(row.size() - 1).toString());
        }
    }

    /**
     * Parses an uploaded sheet into term line views for one contract term, with month splits for
     * the requested range; nothing is saved, and the result is empty when the term has no sold-to
     * list.
     */
    @Override
    public List<ContractLumpsumTermsVo> importData(ContractLumpsumTermsExportDTO dto) {
        ContractTerms contractTerms = this.contractTermsMapper.selectOneContractTerms(dto.getTermsCode());
        Asserts.fail(contractTerms == null, "返利条款不存在");
        ContractInfo contractInfo = this.contractInfoMapper.selectById(contractTerms.getContractId());
        Asserts.fail(contractInfo == null, "返利不存在");
        List<String> monthList = getMonthList(dto.getStartDate(), dto.getEndDate());
        List<ContractLumpsumTermsImportDTO> importList = new ArrayList<>();
        try {
            // The listener hands parsed rows to importList::addAll, so importList holds every
            // parsed row once reading ends.
            ImportDataListener<ContractLumpsumTermsImportDTO> importDataListener = new ImportDataListener<>(ContractLumpsumTermsImportDTO.class, importList::addAll);
            // Reads the first sheet, mapping columns onto ContractLumpsumTermsImportDTO fields;
            // any read failure is logged and turned into a business failure.
            EasyExcelFactory.read(dto.getFile().getInputStream(), ContractLumpsumTermsImportDTO.class, importDataListener).sheet().doRead();
        } catch (Exception e) {
            log.error(e.getMessage());
            Asserts.fail("返利固定费用申请导入模板失败");
        }
        // Rows with a blank sold-to code, such as empty trailing rows, are dropped before
        // matching.
        importList = importList.stream().filter(item -> StringUtils.isNotBlank(item.getSoldToCode())).collect(Collectors.toList());
        List<ContractLumpsumTermsVo> list = new ArrayList<>();
        // Every month's yearMonth is built from the end date's year.
        Integer year = dto.getEndDate().getYear();
        if (CollUtil.isNotEmpty(contractTerms.getSoldToList())) {
            List<String> soldToList = contractTerms.getSoldToList().stream().map(ContractSoldToListDTO::getCode).collect(Collectors.toList());
            // 获取门店名称
            Map<String, String> soldToMap = FeignUtil.data(customerRelatedClient.getSoldToCodeNameMap(soldToList));
            // 组装数据
            setData(contractTerms, importList, contractInfo, soldToMap, monthList, year, list);
        }
        return list;

    }

    /**
     * For each sold-to on the term, takes the first import row with the same sold-to code whose
     * business name equals the contract name, validates it and builds one line view filled mostly
     * from the term; import rows for sold-tos not on the term are ignored.
     */
    private void setData(ContractTerms contractTerms, List<ContractLumpsumTermsImportDTO> importList, ContractInfo contractInfo, Map<String, String> soldToMap, List<String> monthList, Integer year, List<ContractLumpsumTermsVo> list) {
        Map<String, String> deductionFrequencyMap = dictUtil.getValueNameMap("contract_deduction_frequency");
        Map<String, String> contractCalculateBaseMap = dictUtil.getValueNameMap("contract_calculate_base");
        Map<String, String> calcType = dictUtil.getValueNameMap("contract_fix_or_percentage");
        Map<String, String> paymentMethodMap = dictUtil.getValueNameMap("payment_method");
        Map<String, String> calcTypeMap = dictUtil.getValueNameMap("contract_fix_or_percentage");
        // 获取条款
        for (ContractSoldToListDTO contractSoldToListDTO : contractTerms.getSoldToList()) {
            ContractLumpsumTermsImportDTO contractLumpsumTermsImportDTO = importList.stream().filter(item -> contractSoldToListDTO.getCode().equals(item.getSoldToCode()) && contractInfo.getKacName().equals(item.getBusinessName())).findFirst().orElse(null);
            // Every sold-to on the term must have a matching row in the uploaded sheet, otherwise
            // the whole import fails.
            Asserts.fail(contractLumpsumTermsImportDTO == null, "导入模板信息有误");
            //校验 判断门店的申请金额有没有填
            Asserts.fail(contractLumpsumTermsImportDTO.checkAmount(), contractLumpsumTermsImportDTO.getSoldToName() + I18nUtil.getMessage("请填写至少一个月金额"));
            ContractLumpsumTermsVo contractLumpsumTermsVo = new ContractLumpsumTermsVo();
            contractLumpsumTermsVo.setBusinessName(contractInfo.getKacName());
            contractLumpsumTermsVo.setBusinessCode(contractInfo.getKacCode());
            contractLumpsumTermsVo.setExpenseTypeCode(contractTerms.getExpenseTypeCode());
            contractLumpsumTermsVo.setExpenseTypeName(contractTerms.getExpenseTypeName());
            contractLumpsumTermsVo.setSoldToCode(contractSoldToListDTO.getCode());
            contractLumpsumTermsVo.setSoldToName(soldToMap.get(contractSoldToListDTO.getCode()));
            contractLumpsumTermsVo.setCalcType(contractTerms.getCalcType());
            contractLumpsumTermsVo.setCalcTypeName(calcTypeMap.get(contractTerms.getCalcType()));
            // The apply amount is parsed from text; blank gives null and non-numeric text fails
            // with the localized field label.
            contractLumpsumTermsVo.setApplyAmount(checkBigDecimal(I18nUtil.getMessage("申请金额"), contractLumpsumTermsImportDTO.getApplyAmount()));
            contractLumpsumTermsVo.setRemark(contractLumpsumTermsImportDTO.getRemark());
            contractLumpsumTermsVo.setTermsCode(contractTerms.getTermsCode());
            contractLumpsumTermsVo.setTermsStartDate(contractTerms.getEffectiveStartTime());
            contractLumpsumTermsVo.setTermsEndDate(contractTerms.getEffectiveEndTime());
            contractLumpsumTermsVo.setDeductionFrequency(contractTerms.getDeductionFrequency());
            contractLumpsumTermsVo.setDeductionFrequencyName(deductionFrequencyMap.get(contractTerms.getDeductionFrequency()));
            contractLumpsumTermsVo.setDirectCalcSalesBasis(contractTerms.getDirectCalcSalesBasis());
            contractLumpsumTermsVo.setDirectCalcSalesBasisName(contractCalculateBaseMap.get(contractTerms.getDirectCalcSalesBasis()));
            contractLumpsumTermsVo.setMaterialRange(contractTerms.getCalcRebateRange());
            contractLumpsumTermsVo.setMaterialRangeName(contractTerms.getCalcRebateRangeName());
            contractLumpsumTermsVo.setCalcType(contractTerms.getCalcType());
            contractLumpsumTermsVo.setCalcTypeName(calcType.get(contractTerms.getCalcType()));
            // Payment methods come from the term, and their display names fall back to the raw
            // code when the dictionary has no entry.
            contractLumpsumTermsVo.setPaymentMethod(contractTerms.getPaymentMethod());
            if (!CollectionUtils.isEmpty(contractTerms.getPaymentMethod())) {
                List<String> paymentMethodNames = new LinkedList<>();
                contractTerms.getPaymentMethod().forEach(payment -> {
                    paymentMethodNames.add(paymentMethodMap.getOrDefault(payment, payment));
                });
                contractLumpsumTermsVo.setPaymentMethodName(paymentMethodNames);
            }
            // One month split per requested month label, filled in label order by monthList.
            List<ContractLumpsumTermsExtendVo> extendList = new ArrayList<>(monthList.size());
            monthList(monthList, contractLumpsumTermsImportDTO, year, extendList);
            contractLumpsumTermsVo.setLumpsumTermsExtendList(extendList);
            list.add(contractLumpsumTermsVo);
        }
    }

    /**
     * Maps each month label to the matching M1 to M12 column and a yyyyMM string; with year 2024
     * and M3 set to "150.5", label 3月 gives yearMonth "202403" and amount 150.5.
     */
    private void monthList(List<String> monthList, ContractLumpsumTermsImportDTO contractLumpsumTermsImportDTO, Integer year, List<ContractLumpsumTermsExtendVo> extendList) {
        for (String month : monthList) {
            BigDecimal amount;
            String yearMonth;
            switch (month) {
                case "1月":
                    amount = checkBigDecimal(month, contractLumpsumTermsImportDTO.getM1());
                    yearMonth = year + "01";
                    break;
                case "2月":
                    amount = checkBigDecimal(month, contractLumpsumTermsImportDTO.getM2());
                    yearMonth = year + "02";
                    break;
                case "3月":
                    amount = checkBigDecimal(month, contractLumpsumTermsImportDTO.getM3());
                    yearMonth = year + "03";
                    break;
                case "4月":
                    amount = checkBigDecimal(month, contractLumpsumTermsImportDTO.getM4());
                    yearMonth = year + "04";
                    break;
                case "5月":
                    amount = checkBigDecimal(month, contractLumpsumTermsImportDTO.getM5());
                    yearMonth = year + "05";
                    break;
                case "6月":
                    amount = checkBigDecimal(month, contractLumpsumTermsImportDTO.getM6());
                    yearMonth = year + "06";
                    break;
                case "7月":
                    amount = checkBigDecimal(month, contractLumpsumTermsImportDTO.getM7());
                    yearMonth = year + "07";
                    break;
                case "8月":
                    amount = checkBigDecimal(month, contractLumpsumTermsImportDTO.getM8());
                    yearMonth = year + "08";
                    break;
                case "9月":
                    amount = checkBigDecimal(month, contractLumpsumTermsImportDTO.getM9());
                    yearMonth = year + "09";
                    break;
                case "10月":
                    amount = checkBigDecimal(month, contractLumpsumTermsImportDTO.getM10());
                    yearMonth = year + "10";
                    break;
                case "11月":
                    amount = checkBigDecimal(month, contractLumpsumTermsImportDTO.getM11());
                    yearMonth = year + "11";
                    break;
                case "12月":
                    amount = checkBigDecimal(month, contractLumpsumTermsImportDTO.getM12());
                    yearMonth = year + "12";
                    break;
                // A label outside 1月 to 12月 still adds an entry, with null yearMonth and amount.
                default:
                    amount = null;
                    yearMonth = null;
            }
            // Negative amounts fail; a blank cell gives a null amount but the month entry is still
            // added.
            Asserts.fail(amount != null && amount.compareTo(BigDecimal.ZERO) < 0, month + I18nUtil.getMessage("金额填写错误"));
            ContractLumpsumTermsExtendVo contractLumpsumTermsExtendVo = new ContractLumpsumTermsExtendVo();
            contractLumpsumTermsExtendVo.setYearMonth(yearMonth);
            contractLumpsumTermsExtendVo.setAmount(amount);
            extendList.add(contractLumpsumTermsExtendVo);
        }
    }

    /**
     * Parses a cell's text as a BigDecimal; blank text gives null, and non-numeric text fails with
     * the given label in front of the error message.
     */
    private BigDecimal checkBigDecimal(String month, String amount) {
        if (StringUtils.isBlank(amount)) {
            return null;
        }
        try {
            return new BigDecimal(amount);
        } catch (Exception e) {
            Asserts.fail(month + I18nUtil.getMessage("金额填写错误"));
        }
        return null;
    }

    /**
     * Lists contracts that are calculated, enabled, not deleted, of the given type and whose kac
     * code contains the given text (LIKE), failing when there are none; each contract with
     * qualifying fixed terms becomes a view with one line per term and sold-to.
     */
    @Override
    public List<ContractLumpsumInfoVO> canApplyContractLumpsumInfo(ContractLumpsumTermsExportDTO dto) {
        List<ContractLumpsumInfoVO> lumpsumInfoVOList = new ArrayList<>();
        List<ContractInfo> contractInfoList = this.contractInfoMapper.selectList(Wrappers.<ContractInfo>lambdaQuery()
            .like(ContractInfo::getKacCode, dto.getKacCode())
            .eq(ContractInfo::getKacType, dto.getKacType())
            .eq(ContractInfo::getIsCalculate, 1)
            .eq(ContractInfo::getIsEnable, 1)
            .eq(ContractInfo::getDeleted, 0));
        Asserts.fail(CollectionUtils.isEmpty(contractInfoList), "合同不存在");
        for (ContractInfo contractInfo : contractInfoList) {
            // MyBatis-Plus joins these conditions with AND, and or() splits them into two groups:
            // (this contract, FIXED, effective start and end both within the dates, invoice type
            // not FOLLOW_THE_ORDER) OR (this contract, FIXED, FOLLOW_THE_ORDER, not PERCENTAGE,
            // sales basis not SELLIN); the date conditions apply only to the first group, and only
            // when both dates are given.
            List<ContractTerms> contractTermsList = this.contractTermsMapper.selectList(Wrappers.<ContractTerms>lambdaQuery()
                .eq(ContractTerms::getContractId, contractInfo.getId())
                .eq(ContractTerms::getCalcType, ContractFixEnum.FIXED.getCode())
                .between(null != dto.getStartDate() && null != dto.getEndDate(), ContractTerms::getEffectiveStartTime, dto.getStartDate(), dto.getEndDate())
                .between(null != dto.getStartDate() && null != dto.getEndDate(), ContractTerms::getEffectiveEndTime, dto.getStartDate(), dto.getEndDate())
                .ne(ContractTerms::getOnOffInvoice, ContractCalculationTypeEnum.FOLLOW_THE_ORDER.getCode()).or()
                .eq(ContractTerms::getContractId, contractInfo.getId())
                .eq(ContractTerms::getCalcType, ContractFixEnum.FIXED.getCode())
                .eq(ContractTerms::getOnOffInvoice, ContractCalculationTypeEnum.FOLLOW_THE_ORDER.getCode())
                .ne(ContractTerms::getCalcType, ContractFixEnum.PERCENTAGE.getCode())
                .ne(ContractTerms::getDirectCalcSalesBasis, ContractCalculateBaseEnum.SELLIN.getCode())
            );
            // Contracts with no qualifying term are left out of the result entirely.
            if (CollectionUtils.isEmpty(contractTermsList)) {
                continue;
            }
            List<ContractLumpsumTermsVo> lumpsumTermsList = new ArrayList<>();
            ContractLumpsumInfoVO lumpsumInfoVO = new ContractLumpsumInfoVO();
            lumpsumInfoVO.setBusinessCode(contractInfo.getKacCode());
            lumpsumInfoVO.setKacName(contractInfo.getKacName());
            lumpsumInfoVO.setContractId(contractInfo.getId());
            lumpsumInfoVO.setKacStartDate(contractInfo.getStartDate());
            lumpsumInfoVO.setKacEndDate(contractInfo.getEndDate());
            lumpsumInfoVO.setCustomerGroupCode(contractInfo.getCustomerGroupCode());
            lumpsumInfoVO.setCustomerGroupName(contractInfo.getCustomerGroupName());
            setLumpsInfoVOData(contractInfo, contractTermsList, lumpsumTermsList);
            lumpsumInfoVO.setLumpsumTermsList(lumpsumTermsList);
            // BU bitmap and ids are copied only when the contract has a non-empty bitmap.
            if (ObjectUtil.isNotEmpty(contractInfo.getBusinessZoneBitmap())) {
                lumpsumInfoVO.setBusinessZoneBitmap(contractInfo.getBusinessZoneBitmap());
                lumpsumInfoVO.setBusinessZoneIdList(BitmapUtils.toPositions(contractInfo.getBusinessZoneBitmap()));
            }
            lumpsumInfoVOList.add(lumpsumInfoVO);
        }
        return lumpsumInfoVOList;
    }

    /**
     * Fills flow-instance extension fields from a header: approval sub-type, code, name, customer
     * group, submitter, a search keyword, start, end and commit dates, and the BU id list.
     */
    @Override
    public FlowInstanceExtDto convertFlowInstanceExtDto(Long businessId) {
        FlowInstanceExtDto flowInstanceExtDto = new FlowInstanceExtDto();
        ContractLumpsumInfo contractLumpsumInfo = this.baseMapper.selectById(businessId);
        Asserts.fail(ObjectUtil.isNull(contractLumpsumInfo), "合同不存在");
        // 审批类型
        String approvalCode;

        String kacType = contractLumpsumInfo.getKacType();
        // The approval sub-type depends on kac type and on whether the status equals the RE_OPEN
        // code, which picks the update variant instead of the apply variant.
        switch (kacType) {
            case "dt_rebate":
                approvalCode = contractLumpsumInfo.getStatus().equals(ContractStatusEnum.RE_OPEN.getCode()) ? ApprovalSubTypeEnum.DT_REBATE_FIX_UPDATE.getCode()
                    : ApprovalSubTypeEnum.DT_REBATE_FIX_APPLY.getCode();
                break;
            case "ka_contract":
                approvalCode = contractLumpsumInfo.getStatus().equals(ContractStatusEnum.RE_OPEN.getCode()) ? ApprovalSubTypeEnum.KA_CONTRACT_FIX_UPDATE.getCode()
                    : ApprovalSubTypeEnum.KA_CONTRACT_FIX_APPLY.getCode();
                break;
            // An unknown kac type is only logged, and field 1 is then left null.
            default:
                log.warn("未知的业务类型: " + kacType);
                approvalCode = null;
                break;
        }
        flowInstanceExtDto.setExtStringField1(approvalCode);
        // 单据编号
        flowInstanceExtDto.setExtStringField2(contractLumpsumInfo.getLumpsumCode());
        // 单据名称
        flowInstanceExtDto.setExtStringField3(contractLumpsumInfo.getLumpsumName());
        // 账户组
        flowInstanceExtDto.setExtStringField4(contractLumpsumInfo.getCustomerGroupCode());
        flowInstanceExtDto.setExtStringField5(null);
        flowInstanceExtDto.setExtStringField6(contractLumpsumInfo.getCommitUser());
        // 检索关键字：编号、名称、提交人拼接
        String keyword = String.join("", contractLumpsumInfo.getLumpsumCode(), contractLumpsumInfo.getLumpsumName(), contractLumpsumInfo.getCommitUser());
        flowInstanceExtDto.setExtStringField8(keyword);
        // 开始时间
        flowInstanceExtDto.setExtDateField1(Date.from(contractLumpsumInfo.getStartDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
        // 结束时间
        flowInstanceExtDto.setExtDateField2(Date.from(contractLumpsumInfo.getEndDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
        // 提交时间
        flowInstanceExtDto.setExtDateField3(Date.from(contractLumpsumInfo.getCommitDate().atZone(ZoneId.systemDefault()).toInstant()));
        // 预估销售总金额
        flowInstanceExtDto.setExtLongField5(BigDecimal.ZERO.longValue());
        // bu
        flowInstanceExtDto.setExtArrayFields(Map.of(ExtArrayFieldKeyEnum.MORE_BU.getCode(), BitmapUtils.toPositions(contractLumpsumInfo.getBusinessZoneBitmap().longValue()).stream().map(String::valueOf).collect(Collectors.toList())));
        return flowInstanceExtDto;
    }

    /**
     * Adds one line view per sold-to of each term to lumpsumTermsList; the sold-to names and all
     * four dictionaries are fetched again for every term.
     */
    private void setLumpsInfoVOData(ContractInfo contractInfo, List<ContractTerms> contractTermsList, List<ContractLumpsumTermsVo> lumpsumTermsList) {
        for (ContractTerms contractTerms : contractTermsList) {
            List<String> soldToList = contractTerms.getSoldToList().stream().map(ContractSoldToListDTO::getCode).collect(Collectors.toList());
            // 获取门店名称
            Map<String, String> soldToMap = FeignUtil.data(customerRelatedClient.getSoldToCodeNameMap(soldToList));
            Map<String, String> calcTypeMap = dictUtil.getValueNameMap("contract_fix_or_percentage");
            Map<String, String> contractCalculateBaseMap = dictUtil.getValueNameMap("contract_calculate_base");
            Map<String, String> paymentMethodMap = dictUtil.getValueNameMap("payment_method");
            Map<String, String> deductionFrequencyMap = dictUtil.getValueNameMap("contract_deduction_frequency");
            // 拼接数据
            if (CollUtil.isNotEmpty(contractTerms.getSoldToList())) {
                for (ContractSoldToListDTO contractSoldToListDTO : contractTerms.getSoldToList()) {
                    ContractLumpsumTermsVo contractLumpsumTermsVo = getContractLumpsumTermsVo(contractInfo, contractTerms, contractSoldToListDTO, soldToMap, calcTypeMap, contractCalculateBaseMap, paymentMethodMap, deductionFrequencyMap);
                    lumpsumTermsList.add(contractLumpsumTermsVo);
                }
            }
        }
    }

    /**
     * Builds a line view for one term and sold-to, copying term attributes, display names and
     * contract identity; when the term has both effective dates it adds one empty month split per
     * yyyyMM month in that range, ready for amounts.
     */
    @NotNull
    private ContractLumpsumTermsVo getContractLumpsumTermsVo(ContractInfo contractInfo, ContractTerms contractTerms, ContractSoldToListDTO contractSoldToListDTO, Map<String, String> soldToMap, Map<String, String> calcTypeMap, Map<String, String> contractCalculateBaseMap, Map<String, String> paymentMethodMap, Map<String, String> deductionFrequencyMap) {
        ContractLumpsumTermsVo contractLumpsumTermsVo = new ContractLumpsumTermsVo();
        contractLumpsumTermsVo.setExpenseTypeCode(contractTerms.getExpenseTypeCode());
        contractLumpsumTermsVo.setExpenseTypeName(contractTerms.getExpenseTypeName());
        contractLumpsumTermsVo.setSoldToCode(contractSoldToListDTO.getCode());
        contractLumpsumTermsVo.setSoldToName(soldToMap.get(contractSoldToListDTO.getCode()));
        contractLumpsumTermsVo.setCalcType(contractTerms.getCalcType());
        contractLumpsumTermsVo.setCalcTypeName(calcTypeMap.get(contractTerms.getCalcType()));
        contractLumpsumTermsVo.setDirectCalcSalesBasis(contractTerms.getDirectCalcSalesBasis());
        contractLumpsumTermsVo.setDirectCalcSalesBasisName(contractCalculateBaseMap.get(contractTerms.getDirectCalcSalesBasis()));
        contractLumpsumTermsVo.setPaymentMethod(contractTerms.getPaymentMethod());
        contractLumpsumTermsVo.setTermsCode(contractTerms.getTermsCode());
        contractLumpsumTermsVo.setMaterialRange(contractTerms.getCalcRebateRange());
        contractLumpsumTermsVo.setMaterialRangeName(contractTerms.getCalcRebateRangeName());
        contractLumpsumTermsVo.setTermsStartDate(contractTerms.getEffectiveStartTime());
        contractLumpsumTermsVo.setTermsEndDate(contractTerms.getEffectiveEndTime());
        // 添加支付方式
        if (!CollectionUtils.isEmpty(contractTerms.getPaymentMethod())) {
            List<String> paymentMethodNames = new LinkedList<>();
            contractTerms.getPaymentMethod().forEach(payment -> {
                paymentMethodNames.add(paymentMethodMap.getOrDefault(payment, payment));
            });
            contractLumpsumTermsVo.setPaymentMethodName(paymentMethodNames);
        }
        contractLumpsumTermsVo.setDeductionFrequency(contractTerms.getDeductionFrequency());
        contractLumpsumTermsVo.setDeductionFrequencyName(deductionFrequencyMap.get(contractTerms.getDeductionFrequency()));
        contractLumpsumTermsVo.setBusinessName(contractInfo.getKacName());
        contractLumpsumTermsVo.setBusinessCode(contractInfo.getKacCode());
        // 添加拆分月的年月信息
        if (contractTerms.getEffectiveStartTime() != null && contractTerms.getEffectiveEndTime() != null) {
            List<String> monthList = getYearMonthList(contractTerms.getEffectiveStartTime(), contractTerms.getEffectiveEndTime());
            List<ContractLumpsumTermsExtendVo> lumpsumTermsExtendList = new ArrayList<>();
            for (String month : monthList) {
                ContractLumpsumTermsExtendVo contractLumpsumTermsExtendVo = new ContractLumpsumTermsExtendVo();
                contractLumpsumTermsExtendVo.setYearMonth(month);
                lumpsumTermsExtendList.add(contractLumpsumTermsExtendVo);
            }
            contractLumpsumTermsVo.setLumpsumTermsExtendList(lumpsumTermsExtendList);
        }
        return contractLumpsumTermsVo;
    }
}
