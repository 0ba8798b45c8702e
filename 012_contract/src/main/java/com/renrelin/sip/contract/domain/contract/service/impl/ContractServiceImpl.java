/*
 * Serves rebate contracts end to end: paged listing, transactional saving, lookups, Excel export
 * rows and workflow field mapping. pageList turns the caller's hierarchy codes and business zone
 * ids into SQL fragments for the mapper, then adds translated status, filtered operation buttons
 * and zone names to each row. save writes the contract header first, because the category, term,
 * term cost and monthly sales target rows it writes next all need the header's id. The export
 * methods load each contract's terms and flatten the nested settings into text through dictionary
 * maps and remote customer and material clients. convertFlowInstanceExtDto copies one contract
 * into the generic fields of a workflow instance.
 */
package com.renrelin.sip.contract.domain.contract.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.sip.base.mapper.HierarchyQueryEnum;
import com.renrelin.sip.base.mapper.HierarchySqlBuilder;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.contract.domain.contract.entity.ContractCategory;
import com.renrelin.sip.contract.domain.contract.entity.ContractInfo;
import com.renrelin.sip.contract.domain.contract.entity.ContractSalesTarget;
import com.renrelin.sip.contract.domain.contract.entity.ContractTerms;
import com.renrelin.sip.contract.domain.contract.entity.ContractTermsCost;
import com.renrelin.sip.contract.domain.contract.repository.ContractCategoryMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractInfoMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractLumpsumInfoMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractSalesTargetMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractTermsCostMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractTermsMapper;
import com.renrelin.sip.contract.domain.contract.repository.RebateAdjustInfoMapper;
import com.renrelin.sip.contract.domain.contract.service.ContractAccrualDetailService;
import com.renrelin.sip.contract.domain.contract.service.ContractService;
import com.renrelin.sip.contract.domain.contract.transition.ContractInfoTransition;
import com.renrelin.sip.contract.dto.ContractDto;
import com.renrelin.sip.contract.dto.ContractLayerSettingsDto;
import com.renrelin.sip.contract.dto.ContractManualConfirmRulesDto;
import com.renrelin.sip.contract.dto.ContractSalesTargetDto;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.dto.ContractTermRangeDTO;
import com.renrelin.sip.contract.dto.ContractTermsCostDto;
import com.renrelin.sip.contract.dto.ContractTermsDto;
import com.renrelin.sip.contract.dto.ContractTermsTsDto;
import com.renrelin.sip.contract.dto.ContractThresholdLevelSettingDto;
import com.renrelin.sip.contract.dto.ContractTraceSettingsDto;
import com.renrelin.sip.contract.dto.MaterialListDTO;
import com.renrelin.sip.contract.dto.query.ContractListQuery;
import com.renrelin.sip.contract.dto.query.PaymentAnnualContractQuery;
import com.renrelin.sip.contract.enums.AmountOrRateEnum;
import com.renrelin.sip.contract.enums.ContractFixEnum;
import com.renrelin.sip.contract.enums.ContractStatusEnum;
import com.renrelin.sip.contract.enums.MaterialRangeTypeEnum;
import com.renrelin.sip.contract.enums.SelectOrEliminateEnum;
import com.renrelin.sip.contract.vo.ContractInfoListVO;
import com.renrelin.sip.contract.vo.PaymentAnnualContractDetailVO;
import com.renrelin.sip.contract.vo.RebateCalcRebateRangeExcelVO;
import com.renrelin.sip.contract.vo.vo.RebateCustomerExcelVO;
import com.renrelin.sip.contract.vo.RebateSalesTargetRangeExcelVO;
import com.renrelin.sip.contract.vo.RebateTermsExcelVO;
import com.renrelin.sip.contract.vo.YearMonthAmountVO;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.ActivityMaterialVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.enums.ApprovalSubTypeEnum;
import com.renrelin.sip.enums.ExtArrayFieldKeyEnum;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.mapper.BitmapSqlBuilder;
import com.renrelin.sip.model.BaseIdNameVO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.service.WorkflowService;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Contract service bean on MyBaseService over ContractInfoMapper; every dependency is an injected
 * field and no request data is kept on the instance between calls.
 */
@SuppressWarnings("all")
@Slf4j
@Service
public class ContractServiceImpl extends MyBaseService<ContractInfoMapper, ContractInfo> implements ContractService {

    @Resource
    private ContractInfoMapper contractInfoMapper;
    @Resource
    private ContractTermsMapper contractTermsMapper;
    @Resource
    private ContractCategoryMapper contractCategoryMapper;
    @Resource
    private ContractSalesTargetMapper contractSalesTargetMapper;
    @Resource
    private SysClient sysClient;
    @Resource
    private DictUtil dictUtil;
    @Resource
    private ContractAccrualDetailService contractAccrualDetailService;
    @Resource
    private ContractTermsCostMapper contractTermsCostMapper;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private MaterialRelatedClient materialRelatedClient;
    @Resource
    private MaterialSeriesClient materialSeriesClient;
    /**
     * Spring fills this map with every WorkflowService bean, keyed by bean name.
     */
    @Resource
    private Map<String, WorkflowService> serviceMap;
    @Resource
    private ContractLumpsumInfoMapper contractLumpsumInfoMapper;
    @Resource
    private RebateAdjustInfoMapper rebateAdjustInfoMapper;
    /**
     * Supplies buNameMap, which pageList uses to turn business zone ids into display names.
     */
    @Resource
    private BusinessZoneProperties businessZoneProperties;

    /**
     * 分页查询
     *
     * @param query 请求参数
     * @return 返回分页数据
     */
    @Override
    public List<ContractInfoListVO> pageList(ContractListQuery query) {

        // The user is needed twice: for the hierarchy lookup and, per row, to decide whether the
        // revoke button stays.
        TokenUser tokenUser = getTokenUser();

        // funcCode comes from the per-request ServiceContext and must be present, because List.of
        // on the next line rejects a null element.
        String funcCode = (String) ServiceContext.getContext().get("funcCode");

        // Asks the system service for the hierarchy chain codes this user may see for this
        // function.
        List<String> hierarchyChainCodes = FeignUtil.data(sysClient.getHierarchyChainCodes(List.of(funcCode), tokenUser.getUserId()));
        // With no hierarchy codes the method returns an empty list and never runs the page query.
        if (CollUtil.isEmpty(hierarchyChainCodes)) {
            return Lists.newArrayList();
        }
        // Builds a SQL fragment that matches rows whose hierarchy_code_list falls under any of the
        // chain codes, with the column compared in utf8mb4_general_ci collation.
        String hierarchySql = HierarchySqlBuilder.buildHierarchySql("tb.hierarchy_code_list COLLATE utf8mb4_general_ci", hierarchyChainCodes, HierarchyQueryEnum.DESCENDANT);

        // The zone filter is optional: only when ids are given is an OR condition over the
        // a.business_zone_bitmap column stored on the query for the mapper SQL to use.
        if (CollUtil.isNotEmpty(query.getBusinessZoneIdList())) {
            query.setBusinessZoneIdQuerySql(BitmapSqlBuilder.buildOrConditionWithoutGlobal(query.getBusinessZoneIdList(), "a.business_zone_bitmap"));
        }

        // 开启分页
        Page<ContractInfoListVO> page = MybatisPlusUtil.startPage(query);

        // The hierarchy fragment travels as a separate argument; the zone condition rides inside
        // the query object.
        List<ContractInfoListVO> list = contractInfoMapper.pageList(page, query, hierarchySql);

        // 状态国际化
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        // Each row on the current page is enriched in place, so the returned list is the same list
        // the mapper produced.
        if(CollUtil.isNotEmpty(list)){
            list.forEach(item -> {
                // The stored status code picks the enum that supplies both the translatable status
                // message key and the default button string.
                ContractStatusEnum contractStatusEnum = ContractStatusEnum.getByCode(item.getStatus());
                item.setStatusName(I18nUtil.getMessage(contractStatusEnum.getMessage()));
                // The button string starts from the status default and is then narrowed twice,
                // first for rollback and then for revoke.
                String operationButton = contractStatusEnum.getOperationButton();

                // 控制是否显示回滚按钮
                boolean showRollBack = false;
                // The rollback button is shown only for a changed record from version 2 onward;
                // otherwise it is removed, the first version included.
                if(item.getVersion()!=null && item.getVersion()>1){
                    if(item.getIsChanged()!=null && item.getIsChanged()){
                        showRollBack = true;
                    }
                }
                // hideRollBack receives the decision made above and returns the adjusted button
                // string.
                operationButton = ContractStatusEnum.hideRollBack(operationButton, showRollBack);

                // 控制是否显示撤回按钮
                boolean isCreator = tokenUser.getUserId().equals(item.getCreatedUserId());
                // isCreator compares the current user id with the row's creator id; hideRevoke
                // uses it to keep or strip the revoke button.
                operationButton = ContractStatusEnum.hideRevoke(operationButton, isCreator);

                item.setOperationButton(operationButton);

                // Rows without a zone bitmap keep empty zone fields.
                if(ObjectUtil.isNotEmpty(item.getBusinessZoneBitmap())){
                    // Each set bit position in the bitmap is read as a business zone id.
                    item.setBusinessZoneIdList(BitmapUtils.toPositions(item.getBusinessZoneBitmap()));
                    // Ids without a configured name fall back to the number itself, e.g. positions
                    // [1, 3] with only 1 mapped to North give "North,3".
                    item.setBusinessZoneName(item.getBusinessZoneIdList().stream().map(p -> buNameMap.getOrDefault(p, String.valueOf(p))).collect(Collectors.joining(",")));
                }
            });
        }
        return list;
    }

    /**
     * 保存数据
     *
     * @param contractDto 提交数据
     * @return 返回保存后的合同信息
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    @Override
    public Map<String, Object> save(ContractDto contractDto) {
        // Captured from the DTO and set again after the bean copy, so the saved header and its
        // categories use the same material type.
        String materialType = contractDto.getContractInfo().getMaterialType();
        // 保存合同基本信息
        TokenUser tokenUser = getTokenUser();
        // Spring BeanUtils copies properties with matching names from the submitted header into a
        // fresh entity.
        ContractInfo contractInfo = new ContractInfo();
        BeanUtils.copyProperties(contractDto.getContractInfo(), contractInfo);
        // An id on the header means an existing contract; its terms, categories and sales targets
        // are deleted here and rebuilt below from the submission.
        if (null != contractInfo.getId()) {
            contractTermsMapper.delete(Wrappers.<ContractTerms>lambdaQuery().eq(ContractTerms::getContractId, contractInfo.getId()));
            contractCategoryMapper.delete(Wrappers.<ContractCategory>lambdaQuery().eq(ContractCategory::getContractId, contractInfo.getId()));
            contractSalesTargetMapper.delete(Wrappers.<ContractSalesTarget>lambdaQuery().eq(ContractSalesTarget::getContractId, contractInfo.getId()));
        }
        // The selected zone id list becomes a bitmap; terms and sales targets copy this same
        // bitmap from the header later.
        contractInfo.setBusinessZoneBitmap(BitmapUtils.fromPositions(contractDto.getContractInfo().getBusinessZoneIdList()));
        contractInfo.setMaterialType(materialType);
        // 0 marks the row as not deleted, and is set on every child row written below as well.
        contractInfo.setDeleted(0);
        // Categories, terms and targets below all take contractInfo.getId() as their contract key,
        // so they depend on this call leaving an id on a new header.
        contractInfoMapper.saveOrUpdate(contractInfo, tokenUser);
        // 保存合同物料维度类目（详情与合同编码下拉据此回显物料）
        ContractInfoTransition.toContractCategory(materialType, contractDto.getContractInfo().getMaterialList(), contractInfo.getId())
                .forEach(category -> contractCategoryMapper.saveOrUpdate(category, tokenUser));
        // 保存合同条目
        contractTermsInsert(contractDto, contractInfo, tokenUser);
        // 保存合同销售目标
        contractSalesTargetInset(contractDto, contractInfo, tokenUser);

        // The caller gets one entry, "contractInfo", holding the saved header with its id; the
        // whole save runs in one transaction that rolls back on any exception.
        Map<String, Object> resultMap = new HashMap<>(16);
        resultMap.put("contractInfo", contractInfo);
        return resultMap;
    }

    /**
     * 合同销售目标历史关联数据
     *
     * @param contractSalesTarget 销售目标数据
     * @param id                  销售目标id
     * @param contractDto         数据
     */
    private void contrastContractSalesTargetData(ContractSalesTarget contractSalesTarget, Long id, ContractDto contractDto) {
        // Only submissions that carry terms are considered; the first term alone decides.
        if (CollUtil.isNotEmpty(contractDto.getContractTerms())) {
            List<ContractTermsDto> contractTerms = contractDto.getContractTerms();
            //如果是本次提交
            if (null != contractTerms.get(0).getLastVersionId() && null != id) {
                // The target links to the given id only when the first term has a previous version
                // id and an id was actually passed.
                contractSalesTarget.setLastVersionId(id);
            }
        }
    }

    /**
     * 合同销售目标
     *
     * @param contractDto  合同数据
     * @param contractInfo 合同基本信息
     * @param tokenUser    当前用户
     */
    private void contractSalesTargetInset(ContractDto contractDto, ContractInfo contractInfo, TokenUser tokenUser) {
        // A null or empty target list means no sales target rows are written; the old ones were
        // already deleted in save.
        List<ContractSalesTargetDto> contractSalesTargetDtoList = contractDto.getContractSalesTarget();
        if (!CollectionUtils.isEmpty(contractSalesTargetDtoList)) {
            // Each target DTO becomes one row per year-month, and yearMonthAmounts must not be
            // null for the loop below.
            contractSalesTargetDtoList.forEach(x -> {

                // 同一销售目标的各月记录共用第一条保存记录的id作为主表id
                Long contractSalesTargetId = null;

                // For example, a target with three months writes three rows that share every
                // copied field except yearMonth and amount.
                for (YearMonthAmountVO yearMonthAmount : x.getYearMonthAmounts()) {
                    ContractSalesTarget contractSalesTarget = new ContractSalesTarget();
                    BeanUtils.copyProperties(x, contractSalesTarget);
                    contractSalesTarget.setContractId(contractInfo.getId());
                    contractSalesTarget.setDeleted(0);
                    contractSalesTarget.setYearMonth(yearMonthAmount.getYearMonth());
                    contractSalesTarget.setAmount(yearMonthAmount.getAmount());
                    // Clearing the id stops the DTO's own id, copied above, from being reused for
                    // the per-month rows.
                    contractSalesTarget.setId(null);
                    // Targets inherit the header's zone bitmap, not a list of their own.
                    contractSalesTarget.setBusinessZoneBitmap(contractInfo.getBusinessZoneBitmap());
                    contrastContractSalesTargetData(contractSalesTarget, contractSalesTarget.getId(), contractDto);
                    // The first write is needed to obtain the row id that groups the months
                    // together.
                    contractSalesTargetMapper.saveOrUpdate(contractSalesTarget, tokenUser);

                    //对主表id进行赋值
                    if (contractSalesTargetId == null) {
                        contractSalesTargetId = contractSalesTarget.getId();
                    }
                    contractSalesTarget.setContractSalesTargetId(contractSalesTargetId);
                    // A second write per row stores contractSalesTargetId, which is only known
                    // after the first row of the group is saved.
                    contractSalesTargetMapper.updateById(contractSalesTarget);
                }
            });
        }
    }

    /**
     * 保存合同条目及条目成本
     *
     * @param contractDto  合同数据
     * @param contractInfo 基本信息
     * @param tokenUser    当前用户
     */
    private void contractTermsInsert(ContractDto contractDto, ContractInfo contractInfo, TokenUser tokenUser) {
        // The counter advances once per term in submission order, so a term's position fixes its
        // code suffix.
        AtomicInteger rowNum = new AtomicInteger();
        // Terms must be non-null here; save calls this for every submission.
        contractDto.getContractTerms().forEach(x -> {
            // 删除原有条目成本
            if (null != x.getId()) {
                // Term rows were already removed in save, but their cost rows are keyed by term
                // id, so the costs of an existing term are deleted here.
                contractTermsCostMapper.delete(Wrappers.<ContractTermsCost>lambdaQuery().eq(ContractTermsCost::getContractTermsId, x.getId()));
            }
            ContractTerms contractTerms = new ContractTerms();
            BeanUtils.copyProperties(x, contractTerms);
            // A new term, or one without a code, gets a generated code. For example, with kacCode
            // K1 the third term becomes K1-003, because the #000 pattern pads the number to three
            // digits.
            if (null == x.getId() || StringUtils.isEmpty(contractTerms.getTermsCode())) {
                // MessageFormat prints numbers over 999 in full, e.g. 1000 gives K1-1000.
                contractTerms.setTermsCode(MessageFormat.format("{0}-{1,number,#000}", contractInfo.getKacCode(), rowNum.incrementAndGet()));
            } else {
                // 保留已有编号，仅递增序号
                rowNum.incrementAndGet();
            }
            // The term points at the header saved in save, which also supplies the zone bitmap two
            // lines down.
            contractTerms.setContractId(contractInfo.getId());
            contractTerms.setDeleted(0);
            // The incoming term id was only used to find old costs; the term itself is written
            // without it.
            contractTerms.setId(null);
            contractTerms.setBusinessZoneBitmap(contractInfo.getBusinessZoneBitmap());
            // After this call contractTerms.getId() is the key that the cost rows below are
            // attached to.
            contractTermsMapper.saveOrUpdate(contractTerms, tokenUser);
            if (!CollectionUtils.isEmpty(x.getTermsCostDtoList())) {
                // Each submitted cost becomes a new cost row for this term, with its own id
                // cleared the same way.
                for (ContractTermsCostDto costExcelVO : x.getTermsCostDtoList()) {
                    ContractTermsCost termsCost = new ContractTermsCost();
                    BeanUtils.copyProperties(costExcelVO, termsCost);
                    termsCost.setContractTermsId(contractTerms.getId());
                    termsCost.setDeleted(0);
                    termsCost.setId(null);
                    contractTermsCostMapper.saveOrUpdate(termsCost, tokenUser);
                }
            }
        });
    }

    /**
     * 查询合同基础信息
     *
     * @param id 合同id
     * @return 查询数据
     */
    @Override
    public ContractInfo getContractInfoById(Long id) {
        return contractInfoMapper.selectById(id);
    }

    @Override
    public ContractInfo getContractInfoByKacCode(String kacCode) {
        // Matches the enabled contract with this code; MyBatis selectOne fails if more than one
        // enabled row matches, and returns null when none does.
        return contractInfoMapper.selectOne(
                Wrappers.<ContractInfo>lambdaQuery()
                        .eq(ContractInfo::getKacCode, kacCode)
                        .eq(ContractInfo::getIsEnable, 1));
    }

    /**
     * 根据合同基础信息id,查询合同条目
     *
     * @param id 合同基础信息id
     * @return 返回查询数据集合
     */
    @Override
    public List<ContractTerms> selectContractTermsByContractInfoId(Long id) {
        // Returns every term of the contract in whatever order the database gives.
        return contractTermsMapper.selectList(Wrappers.<ContractTerms>lambdaQuery().eq(ContractTerms::getContractId, id));
    }

    /**
     * 根据id查询ContractTerms
     *
     * @param id
     * @return
     */
    @Override
    public ContractTerms selectContractTermsById(Long id) {
        return contractTermsMapper.selectById(id);
    }

    /**
     * 根据合同基础信息id,查询合同品类信息
     *
     * @param id 合同基础信息id
     * @return 返回查询数据集合
     */
    @Override
    public List<ContractCategory> selectContractCategoryByContractInfoId(Long id) {
        return contractCategoryMapper.selectList(Wrappers.<ContractCategory>lambdaQuery().eq(ContractCategory::getContractId, id));
    }

    /**
     * 根据合同基础信息id,查询合同销售目标
     *
     * @param id 合同基础信息id
     * @return 返回查询数据集合
     */
    @Override
    public List<ContractSalesTarget> selectContractSalesTargetByContractInfoId(Long id) {
        return contractSalesTargetMapper.selectList(Wrappers.<ContractSalesTarget>lambdaQuery().eq(ContractSalesTarget::getContractId, id));
    }

    @Override
    public List<ContractInfoListVO> getKacCode(String accountGroupCode,String kacName) {

        // Inputs are logged before the lookup so the filter behind an empty result can be traced.
        log.info("入参 accountGroupCode：" + accountGroupCode + "-kacName:" + kacName);
        List<ContractInfoListVO> kacCode = contractInfoMapper.getKacCode(accountGroupCode,kacName);
        // An empty or null mapper result is handed back as it is, without loading categories.
        if(CollUtil.isEmpty(kacCode)){
            return kacCode;
        }
        // One IN query loads the category rows of all found contracts instead of one query per
        // contract.
        List<ContractCategory> categoryList = contractCategoryMapper.selectList(
                Wrappers.<ContractCategory>lambdaQuery()
                        .in(ContractCategory::getContractId,kacCode.stream().map(ContractInfoListVO::getId).collect(Collectors.toList())));
        // Groups the category rows by contract id for the per-contract loop below.
        Map<Long, List<ContractCategory>> map = categoryList.stream().collect(Collectors.groupingBy(ContractCategory::getContractId));
        for (ContractInfoListVO vo : kacCode){
            List<MaterialListDTO> s;
            // Series-type contracts list series code and name; any other material type lists SKU
            // code and name. Each contract found needs at least one category row, since the
            // grouped list is streamed directly.
            if ("material_series".equals(vo.getMaterialType())){
                s  =map.get(vo.getId()).stream().map(item -> {
                    MaterialListDTO dto = new MaterialListDTO();
                    dto.setCode(item.getSeriesCode());
                    dto.setName(item.getSeriesName());
                    return dto;
                }).collect(Collectors.toList());
            }else{
                s = map.get(vo.getId()).stream().map(item -> {
                    MaterialListDTO dto = new MaterialListDTO();
                    dto.setCode(item.getSkuCode());
                    dto.setName(item.getSkuName());
                    return dto;
                }).collect(Collectors.toList());
            }
            // The material list is set on the same view objects that are returned.
            vo.setMaterialList(s);
        }
        return kacCode;
    }

    @Override
    public List<ContractTermsTsDto> getTermsTs(String contractCode) {
        return contractInfoMapper.getTermsTs(contractCode);
    }

    /**
     * 根据合同基本信息ID查询固定金额条目的费用类型编码
     *
     * @param contractId
     * @return
     */
    @Override
    public List<String> getExpenseCodeByContractId(Long contractId) {

        //查询固定金额条目的费用类型
        List<ContractTerms> list = contractTermsMapper.selectList(
                Wrappers.<ContractTerms>lambdaQuery()
                        .eq(ContractTerms::getContractId, contractId)
                        .eq(ContractTerms::getCalcType, "contract_fixed")
                        .select(ContractTerms::getExpenseTypeCode));

        // Only the expense type column is selected, and one code is returned per fixed-amount
        // term, duplicates included.
        return list.stream().map(ContractTerms::getExpenseTypeCode).collect(Collectors.toList());
    }

    @Override
    public List<PaymentAnnualContractDetailVO> getContractInfoByTermIds(List<Long> termIds, String year) {
        return contractTermsMapper.getContractInfoByTermIds(termIds, year);
    }

    /**
     * 费用类型下拉，根据合同条目ID获取合同条目的费用类型
     *
     * @param contractTermIds
     * @return
     */
    @Override
    public List<CommonVO> selectExpenseTypeByContractTermId(List<Long> contractTermIds) {
        // Null or empty input returns an empty list without a query.
        if(CollUtil.isNotEmpty(contractTermIds)){
            List<ContractTerms> contractTerms = contractTermsMapper.selectExpenseTypeByContractTermId(contractTermIds);
            if(CollUtil.isNotEmpty(contractTerms)){
                // Each term becomes a code and name pair for a dropdown.
                return contractTerms.stream().map(item -> new CommonVO(item.getExpenseTypeCode(), item.getExpenseTypeName())).collect(Collectors.toList());
            }
        }
        return new ArrayList<>(0);
    }

    @Override
    public PageResult<PaymentAnnualContractDetailVO> selectPageExpenseDetail(PaymentAnnualContractQuery dto) {
        // Page parameters come from the query DTO; the mapper fills the page, and restPage wraps
        // it for the response.
        IPage<PaymentAnnualContractDetailVO> page = MybatisPlusUtil.startPage(dto);
        return PageResult.restPage(contractTermsMapper.selectPageExpenseDetail(page, dto.getContractTermIdList(), dto.getYear()));
    }

    /**
     * 根据合同条目id，查询合同条目成本
     *
     * @param id 合同条目id
     * @return 返回查询数据
     */
    @Override
    public List<ContractTermsCostDto> selectContractTermsCostsByContractTermId(Long id) {
        List<ContractTermsCost> contractTermsCosts = contractTermsCostMapper.selectList(
                Wrappers.<ContractTermsCost>lambdaQuery().eq(ContractTermsCost::getContractTermsId, id));
        // Hutool copies each cost entity into a DTO by matching property names.
        return BeanUtil.copyToList(contractTermsCosts, ContractTermsCostDto.class);
    }

    /**
     * 查询客户
     *
     * @param contractInfoList
     * @return
     */
    @Override
    public List<RebateCustomerExcelVO> selectCustomerList(List<ContractInfoListVO> contractInfoList) {
        // Builds one export row per sold-to customer of each contract.
        List<RebateCustomerExcelVO> customerExcelVOList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(contractInfoList)) {
            // The main customer mapping is fetched once and shared by all contracts.
            Map<String, String> customerMapping = queryMainCustomerMappingList();
            for (ContractInfoListVO contractInfoListVO : contractInfoList) {
                // Terms are queried once per contract, and only the first term's sold-to list is
                // used.
                List<ContractTerms> contractTermsList = contractTermsMapper.selectList(Wrappers.<ContractTerms>lambdaQuery().eq(ContractTerms::getContractId, contractInfoListVO.getId()));
                String kacCode = contractInfoListVO.getKacCode();
                String kacName = contractInfoListVO.getKacName();
                // Each contract needs at least one term, because get(0) is called on the term
                // list.
                ContractTerms contractTerms = contractTermsList.get(0);
                List<ContractSoldToListDTO> soldToList = contractTerms.getSoldToList();
                for (ContractSoldToListDTO contractSoldTo : soldToList) {
                    // Each sold-to code costs one remote lookup, and the first customer returned
                    // is used.
                    CustomerVO customerVO = customerRelatedClient.queryCustomerByCode(ListUtil.of(contractSoldTo.getCode())).getData().get(0);
                    RebateCustomerExcelVO rebateCustomerExcelVO = RebateCustomerExcelVO.builder().kacCode(kacCode).kacName(kacName)
                            .soldToCode(customerVO.getSoldToCode())
                            .soldToName(customerVO.getSoldToCode() + "," + customerVO.getSoldToLocalName())
                            .mainCustomer(CollectionUtils.isEmpty(customerMapping) ? YesOrNo.NO.getCode() : null != customerMapping.get(contractSoldTo.getCode()) ? YesOrNo.YES.getCode() : YesOrNo.NO.getCode())
                            .build();
                    customerExcelVOList.add(rebateCustomerExcelVO);
                }
            }
        }
        return customerExcelVOList;
    }

    /**
     * 物料范围
     *
     * @param contractInfoList
     * @return
     */
    @Override
    public List<RebateSalesTargetRangeExcelVO> selectSalesTargetRangeList(List<ContractInfoListVO> contractInfoList) {
        List<RebateSalesTargetRangeExcelVO> salesTargetRangeExcelVOList = new ArrayList<>();
        // The dictionary maps select or eliminate codes to display names and is loaded once for
        // all contracts.
        Map<String, String> selectOrEliminateMap = dictUtil.getValueNameMap("select_or_eliminate");
        if (!CollectionUtils.isEmpty(contractInfoList)) {
            for (ContractInfoListVO contractInfoListVO : contractInfoList) {
                List<ContractTerms> contractTermsList = contractTermsMapper.selectList(Wrappers.<ContractTerms>lambdaQuery().eq(ContractTerms::getContractId, contractInfoListVO.getId()));
                String kacCode = contractInfoListVO.getKacCode();
                String kacName = contractInfoListVO.getKacName();
                // Only the first term of each contract feeds this export, giving one row per
                // contract.
                ContractTerms contractTerms = contractTermsList.get(0);
                List<ContractTermRangeDTO> salesTargetRangeList = contractTerms.getSalesTargetRange();
                String selectOrEliminate = SelectOrEliminateEnum.SELECT.getMessage();
                // The first range entry alone sets the select or eliminate label, and codes
                // missing from the dictionary fall back to the SELECT message.
                ContractTermRangeDTO rangeDTO = salesTargetRangeList.get(0);
                // The check only covers a null first element; the range list itself must hold at
                // least one entry.
                if (null != rangeDTO) {
                    selectOrEliminate = selectOrEliminateMap.getOrDefault(rangeDTO.getSelectOrEliminate(), SelectOrEliminateEnum.SELECT.getMessage());
                }
                // The range text comes from getMaterial, which may call remote material services
                // once per range entry.
                RebateSalesTargetRangeExcelVO rebateCustomerExcelVO = RebateSalesTargetRangeExcelVO.builder().kacCode(kacCode).kacName(kacName)
                        .salesTargetRangeName(contractTerms.getSalesTargetRangeName())
                        .salesTargetRange(getMaterial(salesTargetRangeList))
                        .selectOrEliminate(selectOrEliminate).build();
                salesTargetRangeExcelVOList.add(rebateCustomerExcelVO);
            }
        }
        return salesTargetRangeExcelVOList;
    }

    /**
     * 返利计算范围
     *
     * @param contractInfoList
     * @return
     */
    @Override
    public List<RebateCalcRebateRangeExcelVO> selectCalcRebateRangeList(List<ContractInfoListVO> contractInfoList) {
        // Builds its range from the first term's salesTargetRange and salesTargetRangeName, the
        // same inputs selectSalesTargetRangeList uses, so the two exports hold the same range text
        // for each contract.
        List<RebateCalcRebateRangeExcelVO> calcRebateRangeExcelVOList = new ArrayList<>();
        Map<String, String> selectOrEliminateMap = dictUtil.getValueNameMap("select_or_eliminate");
        if (!CollectionUtils.isEmpty(contractInfoList)) {
            for (ContractInfoListVO contractInfoListVO : contractInfoList) {
                List<ContractTerms> contractTermsList = contractTermsMapper.selectList(Wrappers.<ContractTerms>lambdaQuery().eq(ContractTerms::getContractId, contractInfoListVO.getId()));
                String kacCode = contractInfoListVO.getKacCode();
                String kacName = contractInfoListVO.getKacName();
                ContractTerms contractTerms = contractTermsList.get(0);
                List<ContractTermRangeDTO> salesTargetRangeList = contractTerms.getSalesTargetRange();
                String selectOrEliminate = SelectOrEliminateEnum.SELECT.getMessage();
                // The label rule matches the sales target export: first range entry, with the
                // SELECT message as fallback.
                ContractTermRangeDTO rangeDTO = salesTargetRangeList.get(0);
                if (null != rangeDTO) {
                    selectOrEliminate = selectOrEliminateMap.getOrDefault(rangeDTO.getSelectOrEliminate(), SelectOrEliminateEnum.SELECT.getMessage());
                }
                RebateCalcRebateRangeExcelVO calcRebateRangeExcelVO = RebateCalcRebateRangeExcelVO.builder().kacCode(kacCode).kacName(kacName)
                        .calcRebateRangeName(contractTerms.getSalesTargetRangeName())
                        .calcRebateRange(getMaterial(salesTargetRangeList))
                        .selectOrEliminate(selectOrEliminate).build();
                calcRebateRangeExcelVOList.add(calcRebateRangeExcelVO);
            }
        }
        return calcRebateRangeExcelVOList;
    }

    /**
     * 返利规则条款
     *
     * @param contractInfoList
     * @return
     */
    @Override
    public List<RebateTermsExcelVO> selectTermsList(List<ContractInfoListVO> contractInfoList) {
        // Unlike the range exports, this one writes a row for every term of every contract.
        List<RebateTermsExcelVO> termsExcelVOList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(contractInfoList)) {
            // All six dictionaries are loaded once, before the loop, and reused for every term.
            Map<String, String> isOrNot = dictUtil.getValueNameMap("is_or_not");
            Map<String, String> paymentMethod = dictUtil.getValueNameMap("payment_method");
            Map<String, String> taxRateMap = dictUtil.getValueNameMap("tax_rate");
            Map<String, String> calcType = dictUtil.getValueNameMap("contract_fix_or_percentage");
            Map<String, String> contractDeductionFrequency = dictUtil.getValueNameMap("contract_deduction_frequency");
            Map<String, String> calculationCondition = dictUtil.getValueNameMap("calculationCondition");
            for (ContractInfoListVO contractInfoListVO : contractInfoList) {
                List<ContractTerms> contractTermsList = contractTermsMapper.selectList(Wrappers.<ContractTerms>lambdaQuery().eq(ContractTerms::getContractId, contractInfoListVO.getId()));
                String kacCode = contractInfoListVO.getKacCode();
                String kacName = contractInfoListVO.getKacName();
                String commitUser = contractInfoListVO.getCommitUser();
                // Start and end dates must be non-null, since toString is called on both for every
                // term.
                LocalDate startDate = contractInfoListVO.getStartDate();
                LocalDate endDate = contractInfoListVO.getEndDate();
                for (ContractTerms contractTerms : contractTermsList) {

                    // The contract period and commitDate columns both use the contract's start and
                    // end dates in ISO form joined by "~".
                    RebateTermsExcelVO calcRebateRangeExcelVO = RebateTermsExcelVO.builder().kacCode(kacCode).kacName(kacName)
                            .kacStartEndTime(startDate.toString() + "~" + endDate.toString())
                            .commitUser(commitUser)
                            .commitDate(startDate.toString() + "~" + endDate.toString())
                            .termsCode(contractTerms.getTermsCode())
                            .expenseTypeName(contractTerms.getExpenseTypeName())
                            .salesWotaxName(isOrNot.getOrDefault(contractTerms.getSalesWotax(), null))
                            .paymentMethodName(contractTerms.getPaymentMethod().stream().map(paymentMethod::get).collect(Collectors.joining(",")))
                            .taxRateName(taxRateMap.get(contractTerms.getTaxRate().setScale(2, RoundingMode.HALF_UP).toString()))
                            .calcTypeName(calcType.getOrDefault(contractTerms.getCalcType(), null))
                            .deductionFrequencyName(contractDeductionFrequency.getOrDefault(contractTerms.getDeductionFrequency(), null))
                            .calculationConditionName(calculationCondition.getOrDefault(contractTerms.getCalculationCondition(), null))
                            .thresholdLevelSettings(thresholdLevelSettings(contractTerms))
                            .traceSettings(traceSettings(contractTerms))
                            .layerSettings(layerSettings(contractTerms, isOrNot))
                            .manualConfirm(getManualConfirm(contractTerms))
                            .termsStartEndTime(contractTerms.getEffectiveStartTime() + "~" + contractTerms.getEffectiveEndTime())
                            .directSupply(contractTerms.getDirectSupply() + (ContractFixEnum.FIXED.getCode().equals(contractTerms.getCalcType()) ? "" : "%"))
                            .remark(contractTerms.getRemark())
                            .build();
                    termsExcelVOList.add(calcRebateRangeExcelVO);
                }
            }
        }
        return termsExcelVOList;
    }

    /**
     * 获取人工确认
     *
     * @param contractTerms
     * @return
     */
    @Nullable
    private String getManualConfirm(ContractTerms contractTerms) {
        // The text stays empty when the term has no manual confirm rules.
        StringBuilder manualConfirm = new StringBuilder();
        if (CollUtil.isNotEmpty(contractTerms.getManualConfirm())) {
            // The three dictionaries are loaded only when there are rules to render.
            Map<String, String> contractIndicatorType = dictUtil.getValueNameMap("contract_indicator_type");
            Map<String, String> contractSymbol = dictUtil.getValueNameMap("contract_symbol");
            Map<String, String> contractConditionalCombo = dictUtil.getValueNameMap("contract_conditional_combo");
            List<ContractManualConfirmRulesDto> manualConfirmRulesList = contractTerms.getManualConfirm();
            for (ContractManualConfirmRulesDto confirmRulesDto : manualConfirmRulesList) {
                // Each rule adds its sold-to code, ",name" when a name is present, then the
                // indicator, symbol, standard and combo; codes missing from a dictionary append
                // "null".
                manualConfirm.append(Optional.ofNullable(confirmRulesDto.getSoldToCode()).orElse(""))
                        .append((StringUtils.isNotBlank(confirmRulesDto.getSoldToName()) ? ("," + confirmRulesDto.getSoldToName()) : ""))
                        .append(contractIndicatorType.get(confirmRulesDto.getIndicator()))
                        .append(contractSymbol.get(confirmRulesDto.getJudgingSymbol()))
                        .append(confirmRulesDto.getJudgingStandard())
                        .append(contractConditionalCombo.get(confirmRulesDto.getConditionalCombo()));
            }
            // Trimming happens only after at least one rule produced text.
            if (!StringUtils.isEmpty(manualConfirm)) {
                //获取最后一个条件判断计算符号
                String judgingSymbol = manualConfirmRulesList.get(manualConfirmRulesList.size() - 1).getJudgingSymbol();
                // Removes the last 1 + n characters, where n is the length of the last rule's raw
                // symbol code; for example, a two-character code removes three characters.
                manualConfirm = new StringBuilder(manualConfirm.toString().substring(0, manualConfirm.length() - 1 - judgingSymbol.length()));
            }
        }
        return manualConfirm.toString();
    }

    /**
     * 导出excel--分层设置
     *
     * @param contractTerms
     * @param isOrNot
     * @return
     */
    private String layerSettings(ContractTerms contractTerms, Map<String, String> isOrNot) {
        // The layer type dictionary is loaded even when the term has no layers.
        StringBuilder layerSettings = new StringBuilder();
        Map<String, String> contractLayerType = dictUtil.getValueNameMap("contract_layer_type");
        // Layers are rendered only when isLayer equals the YES code; any other value, null
        // included, yields the NO name.
        if (YesOrNo.YES.getCode().equals(contractTerms.getIsLayer())) {
            ContractLayerSettingsDto termsLayerSettings = contractTerms.getLayerSettings();
            // Each rule adds "<layer>,排序: <sort>,返点:<percent>%" with no separator between rules,
            // and layer settings must be non-null here.
            for (ContractLayerSettingsDto.LayerRuleDto layerRule : termsLayerSettings.getLayerRules()) {
                layerSettings.append(contractLayerType.get(layerRule.getLayer())).append(",")
                        .append("排序: ").append(layerRule.getSort()).append(",")
                        .append("返点:").append(layerRule.getRebatePercent()).append("%");
            }
            // Missing or unknown downgrade and manual confirm flags print the NO name rather than
            // null.
            layerSettings.append("是否降级:").append(isOrNot.getOrDefault(termsLayerSettings.getIsDownGrade(), YesOrNo.NO.getName())).append(",");
            layerSettings.append("降级目标达成阈值:").append(termsLayerSettings.getDowngradingTarget()).append(",");
            layerSettings.append("人工确认:").append(isOrNot.getOrDefault(termsLayerSettings.getIsManualConfirm(), YesOrNo.NO.getName()));
        } else {
            layerSettings.append(YesOrNo.NO.getName());
        }
        return layerSettings.toString();
    }

    /**
     * 导出excel--追溯设置
     *
     * @param contractTerms
     * @return
     */
    private String traceSettings(ContractTerms contractTerms) {
        // Both frequency dictionaries are loaded up front, whether or not tracing is on.
        StringBuilder traceSettings = new StringBuilder();
        Map<String, String> rebateFrequency = dictUtil.getValueNameMap("rebate_frequency");
        Map<String, String> rebateFrequencySymbol = dictUtil.getValueNameMap("rebate_frequency_symbol");
        // Only a YES trace flag renders settings; null or any other value prints the NO name.
        if (null != contractTerms.getIsTrace() && YesOrNo.YES.getCode().equals(contractTerms.getIsTrace())) {
            List<ContractTraceSettingsDto> termsTraceSettings = contractTerms.getTraceSettings();
            for (ContractTraceSettingsDto termsTraceSetting : termsTraceSettings) {
                // Each priority group starts with "优先级:<number>," and then lists its sub-settings.
                traceSettings.append("优先级:").append(termsTraceSetting.getNumber()).append(",");
                List<ContractTraceSettingsDto.TraceSettings> traceSettingsList = termsTraceSetting.getTraceSettings();
                for (ContractTraceSettingsDto.TraceSettings settings : traceSettingsList) {
                    // A sub-setting is printed only when target, condition and frequency are all
                    // present, as "<target>,<condition><frequency>%,"; incomplete ones are skipped
                    // silently.
                    if (StringUtils.isNotBlank(settings.getTraceTarget()) && StringUtils.isNotBlank(settings.getTracingConditions()) && null != settings.getTraceFrequencyTarget()) {
                        traceSettings.append(rebateFrequency.get(settings.getTraceTarget())).append(",")
                                .append(rebateFrequencySymbol.get(settings.getTracingConditions()))
                                .append(settings.getTraceFrequencyTarget()).append("%")
                                .append(",");
                    }
                }
            }
        } else {
            traceSettings.append(YesOrNo.NO.getName());
        }
        return traceSettings.toString();
    }

    /**
     * 导出excel--坎级设置
     *
     * @param contractTerms
     * @return
     */
    private String thresholdLevelSettings(ContractTerms contractTerms) {
        // The amount or rate dictionary is loaded before the threshold check.
        StringBuilder thresholdLevelSettings = new StringBuilder();
        Map<String, String> amountOrRate = dictUtil.getValueNameMap("amount_or_rate");
        // isThreshold is a Boolean, so null is treated the same as false and prints "无坎级".
        if (null != contractTerms.getIsThreshold() && contractTerms.getIsThreshold()) {
            List<ContractThresholdLevelSettingDto> thresholdLevelSettingDtoList = contractTerms.getThresholdLevelSettings();
            // The text starts with the sales calc rules value and a comma, followed by every level
            // with no separator between levels.
            thresholdLevelSettings.append(contractTerms.getSalesCalcRules()).append(",");
            for (ContractThresholdLevelSettingDto contractThresholdLevelSettingDto : thresholdLevelSettingDtoList) {
                thresholdLevelSettings.append(amountOrRate.get(contractTerms.getAmountOrRate()));
                // The unit is the FIXED name only when amountOrRate equals the FIXED code;
                // anything else uses the PERCENTAGE name.
                String name = AmountOrRateEnum.PERCENTAGE.getName();
                if (AmountOrRateEnum.FIXED.getCode().equals(contractTerms.getAmountOrRate())) {
                    name = AmountOrRateEnum.FIXED.getName();
                }
                // Every level prints its lower bound as ">=<low><unit>".
                thresholdLevelSettings.append(">=").append(contractThresholdLevelSettingDto.getLowThresholdAmount()).append(name);
                // The upper bound and the rebate percentage are added only when a top amount
                // exists, so an open-ended top level shows no percentage.
                if (null != contractThresholdLevelSettingDto.getTopThresholdAmount()) {
                    thresholdLevelSettings.append(",")
                            .append("<").append(contractThresholdLevelSettingDto.getTopThresholdAmount()).append(name).append(",")
                            .append("返点:").append(contractThresholdLevelSettingDto.getPercentage()).append("%");
                }

            }
        } else {
            thresholdLevelSettings.append("无坎级");
        }
        return thresholdLevelSettings.toString();
    }

    /**
     * 查询客户主体代码 mapping 列表
     *
     * @return
     */
    private Map<String, String> queryMainCustomerMappingList() {
        // FeignUtil.data unwraps the remote response body to the code-to-code mapping that
        // selectCustomerList checks keys in.
        return FeignUtil.data(customerRelatedClient.queryMainCustomerMappingList());
    }

    /**
     * 导出excel 查询物料
     *
     * @param materialRangeList
     * @return
     */
    private String getMaterial(List<ContractTermRangeDTO> materialRangeList) {
        // Each range entry adds zero, one or two texts according to its range type; all texts are
        // then comma-joined.
        List<String> materialRangeStr = new ArrayList<>();
        for (ContractTermRangeDTO contractTermRangeDTO : materialRangeList) {
            String materialCode = contractTermRangeDTO.getCode();
            String materialRangeType = contractTermRangeDTO.getMaterialRangeType();
            // 全部物料
            if (MaterialRangeTypeEnum.ALL.getCode().equals(materialRangeType)) {
                // The ALL type needs no lookup; its stored name is used as it is.
                materialRangeStr.add(contractTermRangeDTO.getName());
            }
            // 品类、子品类、品牌
            if (MaterialRangeTypeEnum.CATEGORY.getCode().equals(materialRangeType)
                    || MaterialRangeTypeEnum.CATEGORY_CHILD.getCode().equals(materialRangeType)
                    || MaterialRangeTypeEnum.BRAND.getCode().equals(materialRangeType)
            ) {
                // categoryList overwrites the range DTO's code and name, then adds the resolved
                // name to materialRangeStr.
                categoryList(contractTermRangeDTO, materialRangeType, materialCode, materialRangeStr);
            }
            // 物料
            if (MaterialRangeTypeEnum.SKU.getCode().equals(materialRangeType)) {
                // SKU entries add two items, code and material name, e.g. S1 and Milk give
                // "S1,Milk" in the joined text.
                skuList(contractTermRangeDTO, materialCode, materialRangeStr);
            }
            // 标签
            if (MaterialRangeTypeEnum.TAG.getCode().equals(materialRangeType)) {
                // Tag entries add their code only if it matches an existing tag name.
                tagList(materialCode, materialRangeStr);
            }
        }
        // Entries of an unlisted type, or whose lookup finds nothing, leave no trace in the
        // result.
        return materialRangeStr.stream().collect(Collectors.joining(","));
    }

    /**
     * 导出excel 查询品类下拉
     *
     * @param contractTermRangeDTO
     */
    private void categoryList(ContractTermRangeDTO contractTermRangeDTO, String materialRangeType, String materialCode, List<String> materialRangeStr) {
        // Loads the series tree for this range type and the single code.
        List<MaterialSeriesScopeVO> data = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(materialRangeType, ListUtil.of(materialCode)));
        if (!CollectionUtils.isEmpty(data)) {
            // The range type code doubles as a tree level: brand matches top-level nodes whose
            // level equals the brand code read as an Integer.
            if (MaterialRangeTypeEnum.BRAND.getCode().equals(materialRangeType)) {
                MaterialSeriesScopeVO materialSeriesScopeVO = data.stream().filter(f -> f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.BRAND.getCode()))).collect(Collectors.toList()).get(0);
                contractTermRangeDTO.setCode(materialSeriesScopeVO.getCode());
                contractTermRangeDTO.setName(materialSeriesScopeVO.getName());
            }
            // Category is looked for one child level down, and the first match wins.
            if (MaterialRangeTypeEnum.CATEGORY.getCode().equals(materialRangeType)) {
                MaterialSeriesScopeVO materialSeriesScopeVO = data.stream().map(MaterialSeriesScopeVO::getChild).filter(f -> f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.CATEGORY.getCode()))).collect(Collectors.toList()).get(0);
                contractTermRangeDTO.setCode(materialSeriesScopeVO.getCode());
                contractTermRangeDTO.setName(materialSeriesScopeVO.getName());
            }
            // Sub-category goes two child levels down, so every node on that path needs a child.
            if (MaterialRangeTypeEnum.CATEGORY_CHILD.getCode().equals(materialRangeType)) {
                MaterialSeriesScopeVO materialSeriesScopeVO = data.stream().map(MaterialSeriesScopeVO::getChild).map(MaterialSeriesScopeVO::getChild).filter(f -> f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.CATEGORY_CHILD.getCode()))).collect(Collectors.toList()).get(0);
                contractTermRangeDTO.setCode(materialSeriesScopeVO.getCode());
                contractTermRangeDTO.setName(materialSeriesScopeVO.getName());
            }
            // The name is added only when the remote call returned data; otherwise neither the DTO
            // nor the list changes.
            materialRangeStr.add(contractTermRangeDTO.getName());
        }
    }

    /**
     * 导出excel 列表查询物料下拉
     *
     * @param contractTermRangeDTO
     */
    private void skuList(ContractTermRangeDTO contractTermRangeDTO, String materialCode, List<String> materialRangeStr) {
        // The code is sent as the fourth filter argument; the first material returned supplies the
        // name.
        List<ActivityMaterialVO> data = FeignUtil.data(materialRelatedClient.getMaterialData(null, null, null, ListUtil.of(materialCode), null));
        if (!CollectionUtils.isEmpty(data)) {
            // The stored code and the remote material name are added as two separate items.
            materialRangeStr.add(contractTermRangeDTO.getCode());
            materialRangeStr.add(data.get(0).getMaterialName());
        }
    }

    /**
     * Sends a tag scope request with no fields set, then checks the code against the returned
     * company and personal tag names.
     */
    private void tagList(String materialCode, List<String> materialRangeStr) {
        MaterialTagScopeDTO materialTagScopeDTO = new MaterialTagScopeDTO();
        MaterialTagScopeVO data = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(materialTagScopeDTO));
        // A match in either tag list is enough, and the code is added once even if both lists
        // contain it.
        if ((!CollectionUtils.isEmpty(data.getCompanyTagList()) && data.getCompanyTagList().stream().map(TagVO::getTagName).collect(Collectors.toList()).contains(materialCode))
                ||
                (!CollectionUtils.isEmpty(data.getPersonalTagList()) && data.getPersonalTagList().stream().map(TagVO::getTagName).collect(Collectors.toList()).contains(materialCode))
        ) {
            materialRangeStr.add(materialCode);
        }
    }

    /**
     * 流程实例转换
     *
     * @param businessId
     * @param approvalSubTypeEnum
     * @return
     */
    @Override
    public FlowInstanceExtDto convertFlowInstanceExtDto(Long businessId, ApprovalSubTypeEnum approvalSubTypeEnum) {
        FlowInstanceExtDto flowInstanceExtDto = new FlowInstanceExtDto();
        // The approval fields below are all read from the stored contract, not from caller input.
        ContractInfo contractInfo = contractInfoMapper.selectById(businessId);
        // Asserts.fail receives the not-found condition and message; every line below reads
        // contractInfo, so it relies on this guard stopping a null contract.
        Asserts.fail(ObjectUtil.isNull(contractInfo), "合同不存在");
        String approvalCode;
        // Apply types become their update variants when the contract is RE_OPEN; other sub-types
        // pass through unchanged, and the status must be non-null.
        switch (approvalSubTypeEnum) {
            case KA_CONTRACT_APPLY:
                // For example, a KA apply request on a RE_OPEN contract is recorded as
                // KA_CONTRACT_UPDATE.
                approvalCode = contractInfo.getStatus().equals(ContractStatusEnum.RE_OPEN.getCode()) ? ApprovalSubTypeEnum.KA_CONTRACT_UPDATE.getCode() : ApprovalSubTypeEnum.KA_CONTRACT_APPLY.getCode();
                break;
            case DT_REBATE_APPLY:
                approvalCode = contractInfo.getStatus().equals(ContractStatusEnum.RE_OPEN.getCode()) ? ApprovalSubTypeEnum.DT_REBATE_UPDATE.getCode() : ApprovalSubTypeEnum.DT_REBATE_APPLY.getCode();
                break;
            default:
                approvalCode = approvalSubTypeEnum.getCode();
                break;
        }
        //审批子类型
        flowInstanceExtDto.setExtStringField1(approvalCode);

        //合同编号
        flowInstanceExtDto.setExtStringField2(contractInfo.getKacCode());
        //合同名称
        flowInstanceExtDto.setExtStringField3(contractInfo.getKacName());

        //客户组
        flowInstanceExtDto.setExtStringField4(contractInfo.getCustomerGroupCode());
        //返利规则属性
        flowInstanceExtDto.setExtStringField5(contractInfo.getRebateTermsAttribute());
        //提报人
        flowInstanceExtDto.setExtStringField6(contractInfo.getCommitUser());

        //关键字
        String keyword = String.join("", contractInfo.getKacCode(), contractInfo.getKacName(), contractInfo.getCommitUser());
        // The keyword joins code, name and submitter with no separator, and a null part appears as
        // "null".
        flowInstanceExtDto.setExtStringField8(keyword);

        //合同开始日期
        flowInstanceExtDto.setExtDateField1(Date.from(contractInfo.getStartDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
        //合同结束日期
        flowInstanceExtDto.setExtDateField2(Date.from(contractInfo.getEndDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
        //提报日期
        flowInstanceExtDto.setExtDateField3(Date.from(contractInfo.getCommitDate().atZone(ZoneId.systemDefault()).toInstant()));

        //合同期总计提费用：默认0
        flowInstanceExtDto.setExtLongField5(BigDecimal.ZERO.longValue());

        //商务区id列表
        flowInstanceExtDto.setExtArrayFields(Map.of(ExtArrayFieldKeyEnum.MORE_BU.getCode(), BitmapUtils.toPositions(contractInfo.getBusinessZoneBitmap()).stream().map(String::valueOf).collect(Collectors.toList())));
        return flowInstanceExtDto;
    }


    /**
     * 提取审批用户
     */
    private List<BaseIdNameVO> extractApprovalUsers(String approvalUserIds, String approvalUserNames) {
        // 初始化空列表，避免空指针异常
        List<String> userIdStrings = StringUtils.isBlank(approvalUserIds) ? Collections.emptyList() : Arrays.asList(approvalUserIds.split(","));

        // Blank input on either side becomes an empty list, so the result is empty.
        List<String> userNames = StringUtils.isBlank(approvalUserNames) ? Collections.emptyList() : Arrays.asList(approvalUserNames.split(","));

        // 过滤空白ID并转换
        List<Long> userIds = userIdStrings.stream().filter(StringUtils::isNotBlank).map(String::trim).map(Long::valueOf).collect(Collectors.toList());

        // 以较小的列表为基准，避免索引越界
        int size = Math.min(userIds.size(), userNames.size());

        // Pairs ids and names by position up to the shorter list. For example, ids "1, 2,,3" and
        // names "A,B" give (1,A) and (2,B); blank ids are dropped before pairing, and a
        // non-numeric id makes Long.valueOf throw.
        return IntStream.range(0, size).mapToObj(i -> new BaseIdNameVO(userIds.get(i), userNames.get(i).trim())).collect(Collectors.toList());
    }

}
