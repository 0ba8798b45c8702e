/*
 * Implements the general-activity service on top of AbstractActivityModifyService: it builds
 * sequenced activity names, reads list pages and details, checks and saves new or modified
 * activities, deletes drafts and submits activities for approval. Save and modify reuse the base
 * class flows. The two submit hooks route back into apply, so submissions from save or modify pass
 * the same status and completeness checks as a direct apply. The largest part answers series split
 * queries. It loads activity types, company subjects per material series and public cost center
 * mappings once for the whole batch, builds each item's series rows from these lookups, and
 * normalizes their allocation ratios so a non-empty row list sums to 100.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.constants.BusinessZoneEnum;
import com.renrelin.sip.dataCenter.client.DcSapClient;
import com.renrelin.sip.dataCenter.client.DcSapCostCenterClient;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.DcSapCompanyVo;
import com.renrelin.sip.dataCenter.vo.DcSapCostCenterMappingVO;
import com.renrelin.sip.tpm.activity.application.ActivityApiService;
import com.renrelin.sip.tpm.activity.application.ActivityTypeApiService;
import com.renrelin.sip.tpm.activity.application.CommonActivityApiService;
import com.renrelin.sip.tpm.activity.application.convert.CommonActivityDetailConvert;
import com.renrelin.sip.tpm.activity.application.support.AbstractActivityModifyService;
import com.renrelin.sip.tpm.activity.application.support.ActivityDetailContext;
import com.renrelin.sip.tpm.activity.application.support.ActivityDetailSupport;
import com.renrelin.sip.tpm.activity.application.support.ActivityNameBusinessCodeEnum;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityItemSeriesSplitService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityItemService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityService;
import com.renrelin.sip.tpm.activity.dto.CommonActivityDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityDeleteDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityDetailDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemExtendDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemSeriesSplitQueryDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityModifyDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityNameGenerateDTO;
import com.renrelin.sip.tpm.activity.dto.query.CommonActivityListQueryDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityCategoryEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.enums.BrandAllocationRuleEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyCheckVO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyResultVO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeBrandAllocationVO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeDetailVO;
import com.renrelin.sip.tpm.activity.vo.CommonActivityBudgetInfoVO;
import com.renrelin.sip.tpm.activity.vo.CommonActivityDetailVO;
import com.renrelin.sip.tpm.activity.vo.CommonActivityItemSeriesSplitVO;
import com.renrelin.sip.tpm.activity.vo.CommonActivityListVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The type argument CommonActivityDTO binds the base save and modify flows to this activity's save
 * payload.
 */
@Service
@Slf4j
public class CommonActivityApiServiceImpl extends AbstractActivityModifyService<CommonActivityDTO> implements CommonActivityApiService {
    /**
     * Ratios are percentages, so 100 means a series takes the whole item; normalizeAllocationRatio
     * uses it as the target total.
     */
    private static final BigDecimal HUNDRED = new BigDecimal("100");
    private static final BigDecimal ZERO = BigDecimal.ZERO;

    @Resource
    private ActivityApiService activityApiService;
    @Resource
    private ActivityTypeApiService activityTypeApiService;
    @Resource
    private ActivityService activityService;
    @Resource
    private ActivityItemService activityItemService;
    @Resource
    private ActivityItemSeriesSplitService activityItemSeriesSplitService;
    /**
     * Loads the detail context that detail reads and builds its item and budget lists.
     */
    @Resource
    private ActivityDetailSupport activityDetailSupport;
    /**
     * Called once per series split query to find the companies whose budget brands include the
     * requested material series codes.
     */
    @Resource
    private DcSapClient dcSapClient;
    /**
     * Maps hierarchy codes to cost center groups and per-company public cost centers for series
     * split rows.
     */
    @Resource
    private DcSapCostCenterClient dcSapCostCenterClient;
    /**
     * Source of the activity_type dictionary, which turns a category code into the name used
     * inside generated activity names.
     */
    @Resource
    private DictUtil dictUtil;

    /**
     * Delegates to the base class code generator; this service adds no prefix or check of its own.
     */
    @Override
    public String getCommonActivityCode() {
        return generateActivityCode();
    }

    /**
     * Builds a name of the form [project-]category申请-sequence. The category name must resolve to a
     * non-blank value in the activity_type dictionary. The sequence comes from
     * BusinessCodeGenerator for the name prefix and the generation date. For example, project P1
     * and category name Trial give the prefix P1-Trial申请, followed by a hyphen and the generated
     * sequence.
     */
    @Override
    public String generateActivityName(CommonActivityNameGenerateDTO dto) {
        Asserts.notNull(dto, "活动名称生成入参不能为空");
        Asserts.notBlank(dto.getActivityCategoryCode(), "活动大类编码不能为空");

        String activityCategoryName = resolveActivityCategoryName(dto);
        Asserts.notBlank(activityCategoryName, "活动大类编码在activity_type字典中不存在");

        // A missing date falls back to today. The date is converted at the start of day in the
        // server's default zone before it reaches the generator.
        LocalDate generateDate = dto.getGenerateDate() == null ? LocalDate.now() : dto.getGenerateDate();
        String namePrefix = buildActivityNamePrefix(dto.getProjectName(), activityCategoryName);
        String sequence = BusinessCodeGenerator.generateCode(
                ActivityNameBusinessCodeEnum.ACTIVITY_NAME,
                namePrefix,
                Date.from(generateDate.atStartOfDay(ZoneId.systemDefault()).toInstant())
        );
        return namePrefix + "-" + sequence;
    }

    /**
     * Returns null when the dictionary map is null or has no entry for the code, and a trimmed
     * name otherwise. A whitespace-only entry trims to empty and is rejected by the caller's
     * notBlank check.
     */
    private String resolveActivityCategoryName(CommonActivityNameGenerateDTO dto) {
        return Optional.ofNullable(dictUtil.getValueNameMap("activity_type"))
                .map(dictMap -> dictMap.get(dto.getActivityCategoryCode()))
                .map(StringUtils::trim)
                .orElse(null);
    }

    /**
     * Appends 申请 only when the category name does not already end with it, so Trial申请 is not
     * doubled to Trial申请申请. A blank project name leaves only the category part, and a non-blank
     * project name is trimmed before the hyphen.
     */
    private String buildActivityNamePrefix(String projectName, String activityCategoryName) {
        String categoryApplyName = activityCategoryName.endsWith("申请")
                ? activityCategoryName
                : activityCategoryName + "申请";
        if (StringUtils.isNotBlank(projectName)) {
            return StringUtils.trim(projectName) + "-" + categoryApplyName;
        }
        return categoryApplyName;
    }

    @Override
    public PageResult<CommonActivityListVO> pageList(CommonActivityListQueryDTO query) {
        // Paging and filtering are done by the activity service; this layer only wraps the result
        // with PageResult.restPage.
        return PageResult.restPage(activityService.getCommonActivityPageList(query));
    }

    /**
     * effectiveOnly defaults to true: only an explicit false is passed through, so null and true
     * both request the default context.
     */
    @Override
    public CommonActivityDetailVO detail(CommonActivityDetailDTO dto) {
        Asserts.notNull(dto, "通用活动详情入参不能为空");
        Asserts.notNull(dto.getId(), "活动ID不能为空");
        ActivityDetailContext detailContext = activityDetailSupport.queryDetailContext(
                dto.getId(),
                Boolean.FALSE.equals(dto.getEffectiveOnly()) ? Boolean.FALSE : Boolean.TRUE
        );
        ActivityInfo activityInfo = detailContext.getActivityInfo();
        // The context is loaded first and then checked by type, so the id of an activity in
        // another category fails here instead of returning a view.
        Asserts.fail(!StringUtils.equals(ActivityCategoryEnum.GENERAL_ACTIVITY.getCode(), activityInfo.getType()),
                "非通用活动不能从通用活动入口查询详情");
        return buildCommonActivityDetailVO(detailContext);
    }

    /**
     * Starts from the field mapping of the activity info, then adds the status display name and
     * the item and budget lists, all built from the same context.
     */
    private CommonActivityDetailVO buildCommonActivityDetailVO(ActivityDetailContext detailContext) {
        ActivityInfo activityInfo = detailContext.getActivityInfo();
        CommonActivityDetailVO detailVO = CommonActivityDetailConvert.INSTANCE.toDetailVO(activityInfo);
        detailVO.setStatusName(ActivityStatusEnum.queryMsgByCode(activityInfo.getStatus()));
        detailVO.setActivityItemList(buildCommonActivityItemDetailList(detailContext));
        detailVO.setBudgetInfoList(activityDetailSupport.buildActivityBudgetInfoDetailList(detailContext));
        return detailVO;
    }

    /**
     * Items use the base item layout, with no general-activity fields added.
     */
    private List<CommonActivityItemDTO> buildCommonActivityItemDetailList(ActivityDetailContext detailContext) {
        return activityDetailSupport.buildBaseActivityItemDetailList(detailContext);
    }

    /**
     * Runs the base checks first, then checks item fields only when BAITENG is among the business
     * zones; other zones skip that step.
     */
    @Override
    public void validateSaveParam(CommonActivityDTO dto) {
        super.validateSaveParam(dto);
        List<Long> businessZoneIdList = dto.getBusinessZoneIdList();
        if (businessZoneIdList.contains(BusinessZoneEnum.BAITENG.getId())) {
            validateBaitengItemRequiredFields(dto.getActivityItemList());
        }
    }

    /**
     * Rolls back on any Throwable, checked exceptions included, so a failure anywhere in the save
     * flow undoes all writes made in it.
     */
    @Override
    @Transactional(rollbackFor = Throwable.class)
    public Long save(CommonActivityDTO dto) {
        return saveActivityWithSubmit(dto);
    }

    /**
     * Only validates the input here; whether the activity may be modified is decided by
     * checkModifyAllowed.
     */
    @Override
    public ActivityModifyCheckVO checkModify(CommonActivityDetailDTO dto) {
        Asserts.notNull(dto, "通用活动修改校验入参不能为空");
        Asserts.notNull(dto.getId(), "活动ID不能为空");
        return checkModifyAllowed(dto.getId());
    }

    @Override
    @Transactional(rollbackFor = Throwable.class)
    public ActivityModifyResultVO modifySave(CommonActivityModifyDTO dto) {
        Asserts.notNull(dto, "通用活动修改入参不能为空");
        return saveModifyActivity(dto, dto.getOriginalActivityId(), dto.getSubmitAfterSave());
    }

    @Override
    @Transactional(rollbackFor = Throwable.class)
    public Boolean delete(CommonActivityDeleteDTO dto) {
        Asserts.notNull(dto, "活动删除入参不能为空");
        // Null ids are dropped and duplicates collapsed before counting. For example, [5, 5, null]
        // becomes [5], and the size check below compares against one id.
        List<Long> activityIds = dto.getActivityIds().stream().filter(Objects::nonNull).distinct().toList();
        Asserts.notEmpty(activityIds, "活动ID不能为空");
        List<ActivityInfo> activityInfoList = activityService.listByIds(activityIds);
        // A shorter result means at least one id matched no activity.
        Asserts.fail(activityInfoList.size() != activityIds.size(), "存在无效活动ID");
        for (ActivityInfo activityInfo : activityInfoList) {
            validateCommonActivityDeleteData(activityInfo);
        }
        return activityService.removeBatchByIds(activityIds);
    }

    /**
     * Exposes the base budget calculation through the API interface unchanged.
     */
    @Override
    public List<CommonActivityBudgetInfoVO> getBudgetInfo(CommonActivityDTO dto) {
        return super.getBudgetInfo(dto);
    }

    /**
     * Answers a batch of item queries. Activity types, company subjects and cost center mappings
     * are each fetched once for all items. Each query item then yields one result entry carrying
     * its itemIndex, even when its series list ends up empty.
     */
    @Override
    public List<CommonActivityItemSeriesSplitVO> getSeriesSplitInfo(List<CommonActivityItemSeriesSplitQueryDTO> dtoList) {
        // An empty batch returns an empty result without any remote call.
        if (CollUtil.isEmpty(dtoList)) {
            return Collections.emptyList();
        }
        List<String> activityTypeCodeList = dtoList.stream()
                .map(CommonActivityItemSeriesSplitQueryDTO::getActivityTypeCode)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .toList();
        // If no item has a non-blank type code, the whole batch returns empty, including items
        // with a single series that would not need the type.
        if (CollUtil.isEmpty(activityTypeCodeList)) {
            return Collections.emptyList();
        }
        List<CommonActivityItemSeriesSplitVO> resultList = new ArrayList<>();
        // When the type service returns duplicate type codes, the first entry is kept.
        Map<String, ActivityTypeDetailVO> activityTypeMap = activityTypeApiService.getInfoByCodes(activityTypeCodeList).stream()
                .collect(Collectors.toMap(ActivityTypeDetailVO::getActivityTypeCode, item -> item, (left, right) -> left));
        // These lookups are built before the loop because every item shares them; the cost center
        // step needs both the company lists and this context.
        Map<String, List<CommonActivityItemSeriesSplitVO.CompanySubject>> companySubjectMap = querySeriesSplitCompanySubjectMap(dtoList);
        PublicCostCenterMatchContext publicCostCenterMatchContext = queryPublicCostCenterMatchContext(dtoList);

        for (CommonActivityItemSeriesSplitQueryDTO commonActivityItemSeriesSplitQueryDTO : dtoList) {
            ActivityTypeDetailVO activityTypeDetailVO = activityTypeMap.get(commonActivityItemSeriesSplitQueryDTO.getActivityTypeCode());
            List<CommonActivityItemSeriesSplitQueryDTO.SeriesSplitQuery> seriesSplitQueryList = commonActivityItemSeriesSplitQueryDTO.getSeriesSplitList();

            CommonActivityItemSeriesSplitVO commonActivityItemSeriesSplitVO = new CommonActivityItemSeriesSplitVO();
            // itemIndex lets the caller match each result entry back to its query row.
            commonActivityItemSeriesSplitVO.setItemIndex(commonActivityItemSeriesSplitQueryDTO.getItemIndex());
            List<CommonActivityItemSeriesSplitVO.SeriesSplit> seriesSplitVoList = new ArrayList<>();
            // The list is attached before it is filled, so rows added below appear in the result
            // object directly.
            commonActivityItemSeriesSplitVO.setSeriesSplitList(seriesSplitVoList);

            // With exactly one series the whole amount goes to it at 100 percent, so no activity
            // type or brand allocation lookup is needed. An item with several series whose activity
            // type code is blank or unknown has no brand allocation, so its series share 100 evenly.
            if (seriesSplitQueryList.size() == 1) {
                // The single series keeps the item's amount and a ratio of exactly 100, and skips
                // normalizeAllocationRatio because the total is already complete.
                CommonActivityItemSeriesSplitQueryDTO.SeriesSplitQuery seriesSplitQuery = seriesSplitQueryList.get(0);
                CommonActivityItemSeriesSplitVO.SeriesSplit seriesSplit = new CommonActivityItemSeriesSplitVO.SeriesSplit();
                seriesSplit.setMaterialSeriesCode(seriesSplitQuery.getMaterialSeriesCode());
                seriesSplit.setMaterialSeriesName(seriesSplitQuery.getMaterialSeriesName());
                seriesSplit.setAllocationRatio(HUNDRED);
                seriesSplit.setApplyAmount(commonActivityItemSeriesSplitQueryDTO.getAmountWithoutTax());
                // Company subjects must be filled before the cost center step, which only walks
                // the series' company list.
                fillSeriesSplitCompanySubjectList(seriesSplit, companySubjectMap);
                fillCompanySubjectPublicCostCenter(seriesSplit, commonActivityItemSeriesSplitQueryDTO.getHierarchyCode(), publicCostCenterMatchContext);
                seriesSplitVoList.add(seriesSplit);
                resultList.add(commonActivityItemSeriesSplitVO);
                continue;
            }

            // 如果是总品牌维度的通用活动大类，则品牌分摊不需要查询
            if (activityTypeDetailVO == null || !StringUtils.equals(BrandAllocationRuleEnum.GENERAL_YTD.getCode(), activityTypeDetailVO.getBrandAllocationRuleCode())) {
                // When the type uses the GENERAL_YTD rule this block is skipped, so the item is
                // returned with an empty series list. Brand codes are matched against material
                // series codes here. A duplicate brand code in the allocation list makes toMap
                // throw, since no merge function is given.
                Map<String, ActivityTypeBrandAllocationVO> brandAllocation = activityTypeDetailVO == null ? Collections.emptyMap() : activityTypeDetailVO.getBrandAllocationList().stream()
                        .collect(Collectors.toMap(ActivityTypeBrandAllocationVO::getBrandCode, Function.identity()));
                for (CommonActivityItemSeriesSplitQueryDTO.SeriesSplitQuery seriesSplitQuery : seriesSplitQueryList) {
                    ActivityTypeBrandAllocationVO activityTypeBrandAllocationVO = brandAllocation.get(seriesSplitQuery.getMaterialSeriesCode());
                    CommonActivityItemSeriesSplitVO.SeriesSplit seriesSplit = new CommonActivityItemSeriesSplitVO.SeriesSplit();
                    seriesSplit.setMaterialSeriesCode(seriesSplitQuery.getMaterialSeriesCode());
                    seriesSplit.setMaterialSeriesName(seriesSplitQuery.getMaterialSeriesName());
                    // A series missing from the allocation gets a null ratio, which normalization
                    // counts as zero. For example, allocations 30 and 30 for the first two of
                    // three series become 50.00, 50.00 and 0.00.
                    seriesSplit.setAllocationRatio(activityTypeBrandAllocationVO == null ? null : activityTypeBrandAllocationVO.getAllocationRatio());
                    // Each series carries the item's full amount without tax; the ratio is
                    // reported alongside it and is not applied to the amount here.
                    seriesSplit.setApplyAmount(commonActivityItemSeriesSplitQueryDTO.getAmountWithoutTax());
                    fillSeriesSplitCompanySubjectList(seriesSplit, companySubjectMap);
                    fillCompanySubjectPublicCostCenter(seriesSplit, commonActivityItemSeriesSplitQueryDTO.getHierarchyCode(), publicCostCenterMatchContext);
                    seriesSplitVoList.add(seriesSplit);
                }
            }

            // Reached only for items with no series or several series; an empty list returns at
            // once.
            normalizeAllocationRatio(seriesSplitVoList);
            resultList.add(commonActivityItemSeriesSplitVO);
        }

        return resultList;
    }

    /**
     * Collects the distinct non-blank hierarchy codes of all items and issues one remote query.
     * The rows are split into a hierarchy-to-group map and a group-to-company-to-mapping map.
     * Where keys repeat the first row wins, and LinkedHashMap keeps the returned order.
     */
    private PublicCostCenterMatchContext queryPublicCostCenterMatchContext(List<CommonActivityItemSeriesSplitQueryDTO> dtoList) {
        List<String> hierarchyCodes = dtoList.stream()
                .map(CommonActivityItemSeriesSplitQueryDTO::getHierarchyCode)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .toList();
        // No hierarchy codes or no mappings yields an empty context, so later lookups simply find
        // nothing and need no null checks.
        if (CollUtil.isEmpty(hierarchyCodes)) {
            return PublicCostCenterMatchContext.empty();
        }
        List<DcSapCostCenterMappingVO> costCenterList = FeignUtil.data(dcSapCostCenterClient.queryByHierarchyCodes(hierarchyCodes));
        if (CollUtil.isEmpty(costCenterList)) {
            return PublicCostCenterMatchContext.empty();
        }
        // Rows lacking a hierarchy or group code cannot link an item to a group and are dropped.
        Map<String, String> hierarchyGroupCodeMap = costCenterList.stream()
                .filter(item -> item != null
                        && StringUtils.isNotBlank(item.getHierarchyCode())
                        && StringUtils.isNotBlank(item.getCostCenterGroupCode()))
                .collect(Collectors.toMap(
                        DcSapCostCenterMappingVO::getHierarchyCode,
                        DcSapCostCenterMappingVO::getCostCenterGroupCode,
                        (left, right) -> left,
                        LinkedHashMap::new
                ));
        // A row needs a group and a company code to be found by company subject; a company
        // appearing twice in one group keeps its first cost center.
        Map<String, Map<String, DcSapCostCenterMappingVO>> groupCompanyCostCenterMap = costCenterList.stream()
                .filter(item -> item != null
                        && StringUtils.isNotBlank(item.getCostCenterGroupCode())
                        && StringUtils.isNotBlank(item.getCompanyCode()))
                .collect(Collectors.groupingBy(
                        DcSapCostCenterMappingVO::getCostCenterGroupCode,
                        LinkedHashMap::new,
                        Collectors.toMap(
                                DcSapCostCenterMappingVO::getCompanyCode,
                                Function.identity(),
                                (left, right) -> left,
                                LinkedHashMap::new
                        )
                ));
        return new PublicCostCenterMatchContext(hierarchyGroupCodeMap, groupCompanyCostCenterMap);
    }

    /**
     * Builds a map from material series code to the companies whose budget brands contain it,
     * using one remote call with all distinct non-blank series codes of the batch. The same
     * CompanySubject instance is placed under every series code its company covers, which is why
     * callers copy it before changing it.
     */
    private Map<String, List<CommonActivityItemSeriesSplitVO.CompanySubject>> querySeriesSplitCompanySubjectMap(List<CommonActivityItemSeriesSplitQueryDTO> dtoList) {
        Set<String> materialSeriesCodes = dtoList.stream()
                .map(CommonActivityItemSeriesSplitQueryDTO::getSeriesSplitList)
                .filter(CollUtil::isNotEmpty)
                .flatMap(Collection::stream)
                .filter(Objects::nonNull)
                .map(CommonActivityItemSeriesSplitQueryDTO.SeriesSplitQuery::getMaterialSeriesCode)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        if (CollUtil.isEmpty(materialSeriesCodes)) {
            return Collections.emptyMap();
        }

        // The codes are sent in first-seen order, which the LinkedHashSet preserves.
        List<DcSapCompanyVo> companyList = FeignUtil.data(dcSapClient.queryCompanyByBudgetBrands(new ArrayList<>(materialSeriesCodes)));
        if (CollUtil.isEmpty(companyList)) {
            return Collections.emptyMap();
        }

        Map<String, List<CommonActivityItemSeriesSplitVO.CompanySubject>> companySubjectMap = new LinkedHashMap<>();
        for (DcSapCompanyVo company : companyList) {
            // Companies without a code or without budget brands cannot be matched to any series
            // and are skipped.
            if (company == null || StringUtils.isBlank(company.getCompanyCode()) || CollUtil.isEmpty(company.getBudgetBrands())) {
                continue;
            }
            CommonActivityItemSeriesSplitVO.CompanySubject companySubject = new CommonActivityItemSeriesSplitVO.CompanySubject();
            companySubject.setCompanyCode(company.getCompanyCode());
            companySubject.setCompanyName(company.getCompanyName());
            // Budget brands the query did not ask for are ignored, so every key of the map comes
            // from materialSeriesCodes.
            company.getBudgetBrands().stream()
                    .filter(materialSeriesCodes::contains)
                    .forEach(materialSeriesCode -> companySubjectMap
                            .computeIfAbsent(materialSeriesCode, key -> new ArrayList<>())
                            .add(companySubject));
        }
        return companySubjectMap;
    }

    /**
     * Gives each series its own copies of the matching company subjects; a series with no match
     * gets an empty list. The copies matter because the cost center step then writes item-specific
     * values into them. Writing into the shared instances would leak one item's cost center into
     * other items with the same series.
     */
    private void fillSeriesSplitCompanySubjectList(CommonActivityItemSeriesSplitVO.SeriesSplit seriesSplit,
                                                   Map<String, List<CommonActivityItemSeriesSplitVO.CompanySubject>> companySubjectMap) {
        if (seriesSplit == null) {
            return;
        }
        Map<String, List<CommonActivityItemSeriesSplitVO.CompanySubject>> safeCompanySubjectMap = companySubjectMap == null
                ? Collections.emptyMap()
                : companySubjectMap;
        List<CommonActivityItemSeriesSplitVO.CompanySubject> companySubjectList = safeCompanySubjectMap
                .getOrDefault(seriesSplit.getMaterialSeriesCode(), Collections.emptyList());
        seriesSplit.setCompanyList(companySubjectList.stream()
                .map(this::copyCompanySubject)
                .toList());
    }

    /**
     * Resolves the hierarchy code to a cost center group, then each company code to its mapping in
     * that group, and writes the mapping's code and name into the company subject. Any missing
     * step, such as a hierarchy without a group or a company not in the group, leaves the
     * subject's cost center fields unchanged without error.
     */
    private void fillCompanySubjectPublicCostCenter(CommonActivityItemSeriesSplitVO.SeriesSplit seriesSplit,
                                                    String hierarchyCode,
                                                    PublicCostCenterMatchContext publicCostCenterMatchContext) {
        if (seriesSplit == null || CollUtil.isEmpty(seriesSplit.getCompanyList()) || StringUtils.isBlank(hierarchyCode)
                || publicCostCenterMatchContext == null) {
            return;
        }
        String costCenterGroupCode = publicCostCenterMatchContext.getHierarchyGroupCodeMap().get(hierarchyCode);
        if (StringUtils.isBlank(costCenterGroupCode)) {
            return;
        }
        Map<String, DcSapCostCenterMappingVO> companyCostCenterMap = publicCostCenterMatchContext.getGroupCompanyCostCenterMap()
                .getOrDefault(costCenterGroupCode, Collections.emptyMap());
        if (CollUtil.isEmpty(companyCostCenterMap)) {
            return;
        }
        for (CommonActivityItemSeriesSplitVO.CompanySubject companySubject : seriesSplit.getCompanyList()) {
            if (companySubject == null || StringUtils.isBlank(companySubject.getCompanyCode())) {
                continue;
            }
            DcSapCostCenterMappingVO mapping = companyCostCenterMap.get(companySubject.getCompanyCode());
            if (mapping == null) {
                continue;
            }
            companySubject.setPublicCostCenterCode(mapping.getCostCenterCode());
            companySubject.setPublicCostCenterName(mapping.getCostCenterName());
        }
    }

    /**
     * Copies all four fields, including the cost center ones; a null source stays null.
     */
    private CommonActivityItemSeriesSplitVO.CompanySubject copyCompanySubject(CommonActivityItemSeriesSplitVO.CompanySubject source) {
        if (source == null) {
            return null;
        }
        CommonActivityItemSeriesSplitVO.CompanySubject target = new CommonActivityItemSeriesSplitVO.CompanySubject();
        target.setCompanyCode(source.getCompanyCode());
        target.setCompanyName(source.getCompanyName());
        target.setPublicCostCenterCode(source.getPublicCostCenterCode());
        target.setPublicCostCenterName(source.getPublicCostCenterName());
        return target;
    }

    /**
     * Read-only pair of lookups built once per series split query: hierarchy code to cost center
     * group code, and group code to company code to cost center mapping.
     */
    private static class PublicCostCenterMatchContext {
        private final Map<String, String> hierarchyGroupCodeMap;
        private final Map<String, Map<String, DcSapCostCenterMappingVO>> groupCompanyCostCenterMap;

        private PublicCostCenterMatchContext(Map<String, String> hierarchyGroupCodeMap,
                                             Map<String, Map<String, DcSapCostCenterMappingVO>> groupCompanyCostCenterMap) {
            this.hierarchyGroupCodeMap = hierarchyGroupCodeMap;
            this.groupCompanyCostCenterMap = groupCompanyCostCenterMap;
        }

        /**
         * Both maps are empty, so every lookup through this context misses.
         */
        private static PublicCostCenterMatchContext empty() {
            return new PublicCostCenterMatchContext(Collections.emptyMap(), Collections.emptyMap());
        }

        private Map<String, String> getHierarchyGroupCodeMap() {
            return hierarchyGroupCodeMap;
        }

        private Map<String, Map<String, DcSapCostCenterMappingVO>> getGroupCompanyCostCenterMap() {
            return groupCompanyCostCenterMap;
        }
    }

    /**
     * Checks status and saved child data before delegating, so an incomplete activity is rejected
     * here, including when the submit hooks call it. showMessage defaults to true unless it is an
     * explicit false.
     */
    @Override
    public Boolean apply(Long id, Boolean showMessage) {
        validateCommonActivityApplyData(id);
        return activityApiService.apply(id, Boolean.FALSE.equals(showMessage) ? Boolean.FALSE : Boolean.TRUE);
    }

    /**
     * Submission hook for modified activities; it goes through apply with showMessage true, so the
     * checks of a direct apply run.
     */
    @Override
    protected Boolean submitModifyActivity(Long activityId) {
        return apply(activityId, Boolean.TRUE);
    }

    /**
     * Same route as the modify hook, for newly saved activities.
     */
    @Override
    protected Boolean submitSavedActivity(Long activityId) {
        return apply(activityId, Boolean.TRUE);
    }

    /**
     * An activity may be submitted only in OPEN, RE_OPEN or REJECTED status. Its cost items,
     * series splits and split records must all be saved, and each missing part fails with its own
     * message.
     */
    private void validateCommonActivityApplyData(Long id) {
        Asserts.notNull(id, "活动ID不能为空");
        ActivityInfo activityInfo = activityService.getById(id);
        Asserts.notNull(activityInfo, "活动不存在");
        Asserts.fail(!List.of(
                ActivityStatusEnum.OPEN.getCode(),
                ActivityStatusEnum.RE_OPEN.getCode(),
                ActivityStatusEnum.REJECTED.getCode()
        ).contains(activityInfo.getStatus()), "活动状态错误, 请刷新页面后进行操作");

        Asserts.notEmpty(activityItemService.selectByActivityId(id), "费用明细不能为空，请先保存完整活动");
        Asserts.notEmpty(activityItemSeriesSplitService.selectByActivityId(id), "品牌拆分不能为空，请先保存完整活动");
        Asserts.notEmpty(activitySplitTsService.selectByActivityId(id), "费用拆分数据不能为空，请先保存完整活动");
    }

    /**
     * Deletion allows only OPEN and REJECTED, so unlike apply, a RE_OPEN activity cannot be
     * deleted.
     */
    private void validateCommonActivityDeleteData(ActivityInfo activityInfo) {
        Asserts.notNull(activityInfo, "活动不存在");
        Asserts.fail(!List.of(
                ActivityStatusEnum.OPEN.getCode(),
                ActivityStatusEnum.REJECTED.getCode()
        ).contains(activityInfo.getStatus()), "仅草稿、已拒绝状态支持删除");
    }

    /**
     * An empty item list passes, and only the items present are checked. Errors name the row by
     * its index when it is set; index 3, for example, gives the prefix 费用明细第3行.
     */
    private void validateBaitengItemRequiredFields(List<CommonActivityItemDTO> activityItemList) {
        if (CollUtil.isEmpty(activityItemList)) {
            return;
        }

        for (CommonActivityItemDTO item : activityItemList) {
            String itemPrefix = item.getIndex() == null ? "费用明细" : "费用明细第" + item.getIndex() + "行";
            CommonActivityItemExtendDTO itemExtend = item.getItemExtend();
            Asserts.notNull(itemExtend, itemPrefix + "扩展信息不能为空");
            Asserts.notBlank(itemExtend.getDealerType(), itemPrefix + "经销商类型不能为空");
            Asserts.notBlank(itemExtend.getCategoryCode(), itemPrefix + "品类不能为空");
            Asserts.notBlank(itemExtend.getTypeCode(), itemPrefix + "活动大类不能为空");
        }
    }

    /**
     * Makes the ratios of a non-empty list sum to 100 at two decimal places, with the last series
     * absorbing rounding. A non-null total of exactly 100 is kept as it is, even if some ratios
     * are null.
     */
    private void normalizeAllocationRatio(List<CommonActivityItemSeriesSplitVO.SeriesSplit> seriesSplitVoList) {
        if (CollUtil.isEmpty(seriesSplitVoList)) {
            return;
        }

        BigDecimal totalRatio = seriesSplitVoList.stream()
                .map(CommonActivityItemSeriesSplitVO.SeriesSplit::getAllocationRatio)
                .filter(Objects::nonNull)
                .reduce(ZERO, BigDecimal::add);
        if (HUNDRED.compareTo(totalRatio) == 0) {
            return;
        }

        // With no usable ratios the split is even; three series get 33.33, 33.33 and 100 minus
        // 66.66, that is 33.34.
        if (ZERO.compareTo(totalRatio) == 0) {
            BigDecimal allocatedRatio = ZERO;
            BigDecimal avgRatio = HUNDRED.divide(BigDecimal.valueOf(seriesSplitVoList.size()), 2, RoundingMode.HALF_UP);
            for (int i = 0; i < seriesSplitVoList.size(); i++) {
                CommonActivityItemSeriesSplitVO.SeriesSplit seriesSplit = seriesSplitVoList.get(i);
                if (i == seriesSplitVoList.size() - 1) {
                    seriesSplit.setAllocationRatio(HUNDRED.subtract(allocatedRatio));
                } else {
                    seriesSplit.setAllocationRatio(avgRatio);
                    allocatedRatio = allocatedRatio.add(avgRatio);
                }
            }
            return;
        }

        // Otherwise each ratio is scaled by 100 over the total. For 20, 30 and 10 the total is 60,
        // giving 33.33 and 50.00, and the last series gets 100 minus 83.33, that is 16.67. The
        // last series' own ratio is never read.
        BigDecimal allocatedRatio = ZERO;
        for (int i = 0; i < seriesSplitVoList.size(); i++) {
            CommonActivityItemSeriesSplitVO.SeriesSplit seriesSplit = seriesSplitVoList.get(i);
            if (i == seriesSplitVoList.size() - 1) {
                seriesSplit.setAllocationRatio(HUNDRED.subtract(allocatedRatio));
            } else {
                // A null ratio in any position but the last becomes 0.00.
                BigDecimal currentRatio = Objects.requireNonNullElse(seriesSplit.getAllocationRatio(), ZERO);
                BigDecimal normalizedRatio = currentRatio.multiply(HUNDRED)
                        .divide(totalRatio, 2, RoundingMode.HALF_UP);
                seriesSplit.setAllocationRatio(normalizedRatio);
                allocatedRatio = allocatedRatio.add(normalizedRatio);
            }
        }
    }
}
