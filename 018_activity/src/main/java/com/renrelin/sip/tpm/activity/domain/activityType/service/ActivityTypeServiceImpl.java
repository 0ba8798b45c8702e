/*
 * Serves activity types: paged and plain listings, single and batch detail lookups, create,
 * update, delete and status changes, plus read-only queries that feed budget brand, expense and
 * BOM burst selections. Reads go through the mapper first; a fill step then loads brand
 * allocations, brand names, project theme names, dictionary names and sales category ranges in
 * batches and copies them onto each view object. Saves run validateSaveParam,
 * prepareBrandAllocationData, validateSalesCategoryRange and validateDuplicateName in that order
 * before the main row is written. They then reconcile brand allocation rows and the sales category
 * range inside the same transaction. The budget brand and finance query narrows the activity
 * type's own expense and brand codes to those a project's budget items use. The BOM burst queries
 * read either the data center or the project's own BOM burst rows, depending on whether a project
 * id is given.
 */
package com.renrelin.sip.tpm.activity.domain.activityType.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.client.BomBurstVarietyClient;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.client.ProjectThemeClient;
import com.renrelin.sip.dataCenter.dto.BudgetQueryDTO;
import com.renrelin.sip.dataCenter.dto.DcBomBurstVarietyQueryDTO;
import com.renrelin.sip.dataCenter.dto.ExpenseTypeCommitmentItemQueryDTO;
import com.renrelin.sip.dataCenter.dto.SeriesQueryDTO;
import com.renrelin.sip.dataCenter.enums.StatusEnum;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.BudgetTypeVO;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.dataCenter.vo.CommitmentItemVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.DcBomBurstVarietyVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.GeneralVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.activityType.entity.ActivityType;
import com.renrelin.sip.tpm.activity.domain.activityType.entity.ActivityTypeBrandAllocation;
import com.renrelin.sip.tpm.activity.domain.activityType.repository.ActivityTypeMapper;
import com.renrelin.sip.tpm.activity.domain.activityType.transition.ActivityTypeBrandAllocationTransition;
import com.renrelin.sip.tpm.activity.domain.activityType.transition.ActivityTypeTransition;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectBomBurstService;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectItemService;
import com.renrelin.sip.tpm.activity.dto.ActivityTypeBrandAllocationDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityTypeDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityTypeMaterialGroupCategoryRelDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityTypeBomBurstCategoryQueryDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityTypeBudgetBrandFinanceQueryDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityTypePageQuery;
import com.renrelin.sip.tpm.activity.enums.ActivityCategoryEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityTypeStatusEnum;
import com.renrelin.sip.tpm.activity.enums.AssessmentDimensionEnum;
import com.renrelin.sip.tpm.activity.enums.BrandAllocationRuleEnum;
import com.renrelin.sip.tpm.activity.infrastructure.config.activityType.BusinessZoneRuleProperties;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeBomBurstBrandCategoryVO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeBomBurstCategoryVO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeBomBurstSpecificationSkuVO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeBrandAllocationVO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeBrandVO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeBudgetBrandFinanceVO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeDetailVO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeMaterialGroupCategoryItemVO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeNameVO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypePageVO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeVO;
import com.renrelin.sip.tpm.activity.vo.ExpenseCommitmentVO;
import com.renrelin.sip.tpm.activity.vo.ProjectBomBurstVO;
import com.renrelin.sip.tpm.activity.vo.ProjectBudgetItemVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service over the ActivityType mapper. Every collaborator below is field-injected and no
 * request data is kept in fields, so data moves only through method parameters and the local maps
 * each method builds.
 */
@Service
public class ActivityTypeServiceImpl extends MyBaseService<ActivityTypeMapper, ActivityType>
        implements ActivityTypeService {

    /**
     * Values of the soft-delete flag on BaseEntity. Rows holding 1 are treated as absent by the
     * lookups and mutations here, and the batch queries filter on 0.
     */
    private static final Integer DELETED = 1;
    private static final Integer NOT_DELETED = 0;

    /**
     * This constant and DICT_ACTIVITY_TYPE name the same dictionary category, so parent category
     * names and activity category names are resolved from one dictionary.
     */
    private static final String DICT_PARENT_CATEGORY_CODE = "activity_type";

    private static final String DICT_ACTIVITY_TYPE = "activity_type";

    /**
     * Dictionary category whose value-to-name map turns assessment dimension codes into display
     * names.
     */
    private static final String DICT_ASSESSMENT_DIMENSION = "assessment_dimension_code";

    /**
     * Dictionary category whose value-to-name map turns brand allocation rule codes into display
     * names.
     */
    private static final String DICT_BRAND_ALLOCATION_RULE = "brand_allocation_rule_code";

    /**
     * 活动折扣支付方式的接口传参“activityDiscount”
     */
    private static final String PAYMENT_METHOD_ACTIVITY_DISCOUNT = "activityDiscount";

    /**
     * 费用大类 P，活动折扣支付方式下需过滤
     */
    private static final String EXPENSE_CATEGORY_P = "P";

    /**
     * Reads, upserts and deletes the allocation rows that tie a brand code and a ratio to an
     * activity type id.
     */
    @Resource
    private ActivityTypeBrandAllocationService activityTypeBrandAllocationService;
    /**
     * Owns the sales category range (category name plus material group items) stored per activity
     * type code. Its update and delete return a Boolean, and callers here require it to be TRUE.
     */
    @Resource
    private ActivityTypeMaterialGroupCategoryRelService activityTypeMaterialGroupCategoryRelService;
    /**
     * Supplies the BU id-to-name map used for the business zone name on page rows.
     */
    @Resource
    private BusinessZoneProperties businessZoneProperties;
    /**
     * Supplies two zone-id sets: zones where brand association is optional, and zones that need a
     * parent category and a sales category range.
     */
    @Resource
    private BusinessZoneRuleProperties businessZoneRuleProperties;

    /**
     * Resolves a dictionary category code to a value-to-name map. It is also read directly for the
     * bom_specs specification names.
     */
    @Resource
    private DictUtil dictUtil;
    /**
     * Resolves project theme codes to names in one batch call.
     */
    @Resource
    private ProjectThemeClient projectThemeClient;
    /**
     * Source of enabled BOM burst rows when a query carries no project id.
     */
    @Resource
    private BomBurstVarietyClient bomBurstVarietyClient;
    /**
     * Generates new activity type codes for addInfo and getActivityTypeCode.
     */
    @Resource
    private ActivityTypeCodeService activityTypeCodeService;
    /**
     * Maps between the entity, the save DTO and the page, detail and plain view objects.
     */
    @Resource
    private ActivityTypeTransition activityTypeTransition;
    /**
     * Turns a stored allocation entity back into a DTO, because the allocation service deletes by
     * DTO.
     */
    @Resource
    private ActivityTypeBrandAllocationTransition activityTypeBrandAllocationTransition;
    /**
     * Material series client kept under this field name. Brand codes are looked up here as series
     * codes, and SKU names as material codes.
     */
    @Resource
    private MaterialSeriesClient materialSeriesService;
    /**
     * Remote source for expense types, budget types and the commitment item of each expense code.
     */
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    /**
     * Supplies a project's budget items, which narrow the finance query.
     */
    @Resource
    private ProjectItemService projectItemService;
    /**
     * Supplies a project's own BOM burst rows, used instead of the data center when a project id
     * is given.
     */
    @Resource
    private ProjectBomBurstService projectBomBurstService;
    /**
     * Resolves channel codes to channel names for project budget lines.
     */
    @Resource
    private CustomerRelatedClient customerRelatedClient;

    /**
     * Runs the paged query and fills the current page's records. Blank and duplicate brand codes
     * are stripped and written back onto the query object, so the mapper and the caller both see
     * the cleaned list. Example: [B1, "", B1, B2] becomes [B1, B2].
     */
    @Override
    public PageResult<ActivityTypePageVO> pageList(ActivityTypePageQuery query) {
        // 去除重复的品牌编码并过滤掉空的项
        List<String> budgetBrandCodes = CollUtil.distinct(CollUtil.filter(query.getBudgetBrandCodes(),
                StringUtils -> CharSequenceUtil.isNotBlank(StringUtils)));
        query.setBudgetBrandCodes(budgetBrandCodes);
        // The page is converted to page VOs before filling, so fillActivityTypePageVOList changes
        // the same record objects that are returned inside the page.
        IPage<ActivityTypePageVO> pageData = baseMapper.selectPageList(MybatisPlusUtil.startPage(query), query)
                .convert(activityTypeTransition::toActivityTypePageVO);

        // An empty page returns a result built from a fresh empty list instead of pageData, which
        // skips the fill step and all its remote lookups.
        if (CollUtil.isEmpty(pageData.getRecords())) {
            return PageResult.restPage(new ArrayList<>());
        }
        fillActivityTypePageVOList(pageData.getRecords());

        return PageResult.restPage(pageData); // 返回PageResult
    }

    @Override
    public List<ActivityTypePageVO> list(ActivityTypePageQuery query) {
        List<String> budgetBrandCodes = CollUtil.distinct(CollUtil.filter(query.getBudgetBrandCodes(),
                StringUtils -> CharSequenceUtil.isNotBlank(StringUtils)));
        query.setBudgetBrandCodes(budgetBrandCodes);
        List<ActivityTypePageVO> records = baseMapper.selectListByQuery(query);
        fillActivityTypePageVOList(records);
        return records;
    }

    @Override
    public ActivityTypeDetailVO getInfo(Long id) {
        ActivityType activityType = Optional.ofNullable(getById(id))
                .orElseThrow(() -> new IllegalArgumentException("活动类型不存在"));
        // A row returned by getById is also rejected when its deleted flag is 1.
        Asserts.fail(DELETED.equals(activityType.getDeleted()), "活动类型不存在");
        ActivityTypeDetailVO detailVO = activityTypeTransition.toActivityTypeDetailVO(activityType);
        // Four dictionaries are loaded per call, and the first two read the same category code.
        Map<String, String> parentCategoryMap = loadDictMap(DICT_PARENT_CATEGORY_CODE);
        Map<String, String> activityCategoryMap = loadDictMap(DICT_ACTIVITY_TYPE);
        Map<String, String> assessmentDimensionMap = loadDictMap(DICT_ASSESSMENT_DIMENSION);
        Map<String, String> brandAllocationRuleMap = loadDictMap(DICT_BRAND_ALLOCATION_RULE);

        // The allocations for this single id feed both the budget brand list and the allocation
        // list, so brand names are fetched once for both.
        List<ActivityTypeBrandAllocation> allocationList = activityTypeBrandAllocationService.selectBrandAllocationList(
                Collections.singletonList(id));

        Set<String> brandCodes = allocationList.stream().map(ActivityTypeBrandAllocation::getBrandCode)
                .filter(StringUtils::isNotBlank).collect(Collectors.toSet());
        Map<String, MaterialSeriesVO> brandMap = loadBrandMap(brandCodes);
        // The stored project theme codes are one JSON array string, wrapped in a single-element
        // list so the batch loader can be reused.
        Map<String, String> projectThemeNameMap = loadProjectThemeNameMap(Collections.singletonList(activityType.getProjectThemeCodes()));
        // Expense names here are the budget type names of the returned expense records, joined
        // with commas in the order the client returns them. The response data is read directly,
        // without FeignUtil.
        detailVO.setExpenseNames(
                expenseRelatedClient.getExpenseTyListByCodes(detailVO.getExpenseCodes()).getData()
                        .stream()
                        .map(ExpenseVO::getBudgetTypeName)
                        .collect(Collectors.joining(","))
        );
        // Each dictionary field goes through getDictDisplayName, so a code missing from its
        // dictionary is shown as the code itself.
        detailVO.setActivityCategoryName(getDictDisplayName(activityCategoryMap, activityType.getActivityCategory()));
        detailVO.setStatusName(ActivityTypeStatusEnum.getMessageByCode(activityType.getStatus()));
        detailVO.setBrandAllocationRuleName(getDictDisplayName(brandAllocationRuleMap, activityType.getBrandAllocationRuleCode()));
        detailVO.setProjectThemeNames(joinProjectThemeNames(activityType.getProjectThemeCodes(), projectThemeNameMap));
        detailVO.setParentCategoryName(getParentCategoryName(activityType.getParentCategoryCode(), parentCategoryMap));
        detailVO.setAssessmentDimensionName(getDictDisplayName(assessmentDimensionMap, activityType.getAssessmentDimensionCode()));
        detailVO.setBudgetBrandList(buildBudgetBrandList(allocationList, brandMap));
        detailVO.setBrandAllocationList(buildBrandAllocationList(allocationList, brandMap));
        // The sales category range is looked up by activity type code, not by id.
        detailVO.setItemList(activityTypeMaterialGroupCategoryRelService.info(activityType.getActivityTypeCode()).getItemList());
        return detailVO;
    }

    @Override
    public ActivityTypeBudgetBrandFinanceVO queryBudgetBrandAndFinance(ActivityTypeBudgetBrandFinanceQueryDTO queryDTO) {
        Asserts.fail(Objects.isNull(queryDTO) || Objects.isNull(queryDTO.getActivityTypeId()), "活动类型ID不能为空");
        ActivityType activityType = getById(queryDTO.getActivityTypeId());
        // Unlike getInfo, this does not check the deleted flag; it only rejects a missing row.
        Asserts.fail(Objects.isNull(activityType), "活动类型不存在");

        // Expense codes are stored on the activity type as JSON array text.
        List<String> expenseCodes = parseExpenseCodes(activityType.getExpenseCodes());
        // Brand codes come from the type's allocation rows, not from a column on the main row.
        List<String> activityBrandCodes = loadActivityBrandCodes(queryDTO.getActivityTypeId());

        // Without a project id no items are loaded, and buildFinalCodesByProjectItems then passes
        // the activity codes through unchanged.
        List<ProjectItem> projectItems = Objects.isNull(queryDTO.getProjectId())
                ? Collections.emptyList()
                : projectItemService.listBudgetItemsByProjectId(queryDTO.getProjectId());

        // Expense codes are intersected with the project items' expense type codes, and brand
        // codes with their material series codes; both keep the activity type's order.
        List<String> finalExpenseCodes = buildFinalCodesByProjectItems(expenseCodes, projectItems, queryDTO.getProjectId(),
                ProjectItem::getExpenseTypeCode);
        List<String> finalBrandCodes = buildFinalCodesByProjectItems(activityBrandCodes, projectItems,
                queryDTO.getProjectId(), ProjectItem::getMaterialSeriesCode);
        // Commitment items are loaded before the payment-method filter because that filter reads
        // each item's expense category. This costs one remote call per expense code.
        Map<String, CommitmentItemVO> commitmentItemMap = loadCommitmentItemMap(finalExpenseCodes);
        List<String> filteredExpenseCodes = filterExpenseCodesByPaymentMethod(finalExpenseCodes, commitmentItemMap,
                queryDTO.getPaymentMethod());

        // Names are loaded only for codes that survived the filter. Expense names here use the
        // plain expense name, not the budget type name.
        Map<String, String> expenseNameMap = loadExpenseItemMap(filteredExpenseCodes);
        Map<String, String> brandNameMap = loadBudgetBrandNameMap(finalBrandCodes);

        List<ExpenseCommitmentVO> expenseCommitments = buildExpenseCommitments(filteredExpenseCodes, expenseNameMap,
                commitmentItemMap);
        // Project budget lines are matched against the filtered expense codes, so an expense
        // dropped by the payment method also drops its budget lines.
        List<ProjectBudgetItemVO> projectBudgetItems = buildProjectBudgetItems(finalBrandCodes, filteredExpenseCodes,
                projectItems, brandNameMap);

        return buildBudgetBrandFinanceResult(filteredExpenseCodes, expenseNameMap, finalBrandCodes, brandNameMap,
                projectBudgetItems, expenseCommitments);
    }

    @Override
    public List<ActivityTypeBomBurstBrandCategoryVO> queryBomBurstCategoryMaterialGroups(
            ActivityTypeBomBurstCategoryQueryDTO queryDTO) {
        if (Objects.isNull(queryDTO)) {
            return Collections.emptyList();
        }
        List<String> budgetBrandCodes = CollUtil.distinct(CollUtil.filter(queryDTO.getBudgetBrandCodes(),
                StringUtils -> CharSequenceUtil.isNotBlank(StringUtils)));
        if (CollUtil.isEmpty(budgetBrandCodes)) {
            return Collections.emptyList();
        }

        // brandMap holds the result in first-seen brand order. brandCategoryMap indexes each
        // brand's categories by category name. materialGroupKeyMap remembers which material groups
        // a brand and category already hold. addBomBurstCategoryMaterialGroup keeps the three in
        // step.
        Map<String, ActivityTypeBomBurstBrandCategoryVO> brandMap = new LinkedHashMap<>();
        Map<String, Map<String, ActivityTypeBomBurstCategoryVO>> brandCategoryMap = new LinkedHashMap<>();
        Map<String, Set<String>> materialGroupKeyMap = new LinkedHashMap<>();

        if (Objects.isNull(queryDTO.getProjectId())) {
            // The brand filter and enabled status are sent to the data center, so rows are not
            // re-checked against the brand list locally.
            DcBomBurstVarietyQueryDTO bomBurstQuery = new DcBomBurstVarietyQueryDTO();
            bomBurstQuery.setBudgetBrandCodes(budgetBrandCodes);
            bomBurstQuery.setStatus(StatusEnum.ENABLED.getStatus());
            List<DcBomBurstVarietyVO> bomBurstList = FeignUtil.data(bomBurstVarietyClient.list(bomBurstQuery));
            if (CollUtil.isEmpty(bomBurstList)) {
                return Collections.emptyList();
            }
            for (DcBomBurstVarietyVO item : bomBurstList) {
                // Rows lacking a brand code, category name or material group cannot be placed in
                // the tree and are skipped.
                if (Objects.isNull(item) || StringUtils.isBlank(item.getBudgetBrandCode()) || StringUtils.isBlank(item.getCategoryName()) || StringUtils.isBlank(item.getMaterialGroup())) {
                    continue;
                }
                addBomBurstCategoryMaterialGroup(brandMap, brandCategoryMap, materialGroupKeyMap, item.getBudgetBrandCode(),
                        item.getBudgetBrandName(), item.getCategoryName(), item.getCategory(), item.getMaterialGroup(),
                        item.getMaterialGroupName());
            }
            // Only brands holding at least one category are returned, in the order they were first
            // seen.
            return brandMap.values().stream()
                    .filter(brand -> CollUtil.isNotEmpty(brand.getCategoryList()))
                    .toList();
        }

        // Project rows are filtered locally: the brand must be in the requested list, and the
        // category name and material group must be present. A null list from the service counts as
        // empty.
        List<ProjectBomBurstVO> projectBomBurstList = Optional.ofNullable(projectBomBurstService.list(queryDTO.getProjectId()))
                .orElse(Collections.emptyList())
                .stream()
                .filter(projectBomBurst -> Objects.nonNull(projectBomBurst)
                        && budgetBrandCodes.contains(projectBomBurst.getBudgetBrandCode())
                        && StringUtils.isNotBlank(projectBomBurst.getCategoryName())
                        && StringUtils.isNotBlank(projectBomBurst.getMaterialGroup()))
                .toList();
        if (CollUtil.isEmpty(projectBomBurstList)) {
            return Collections.emptyList();
        }
        // Project rows already passed the blank checks in the filter above, so each one is added
        // directly.
        for (ProjectBomBurstVO item : projectBomBurstList) {
            addBomBurstCategoryMaterialGroup(brandMap, brandCategoryMap, materialGroupKeyMap, item.getBudgetBrandCode(),
                    item.getBudgetBrandName(), item.getCategoryName(), item.getCategory(), item.getMaterialGroup(),
                    item.getMaterialGroupName());
        }
        return brandMap.values().stream()
                .filter(brand -> CollUtil.isNotEmpty(brand.getCategoryList()))
                .toList();
    }

    @Override
    public ActivityTypeBomBurstSpecificationSkuVO queryBomBurstSpecificationsAndSkus(
            ActivityTypeBomBurstCategoryQueryDTO queryDTO) {
        ActivityTypeBomBurstSpecificationSkuVO result = new ActivityTypeBomBurstSpecificationSkuVO();
        result.setSpecificationList(Collections.emptyList());
        result.setSkuList(Collections.emptyList());
        if (Objects.isNull(queryDTO)) {
            return result;
        }
        List<String> budgetBrandCodes = CollUtil.distinct(CollUtil.filter(queryDTO.getBudgetBrandCodes(),
                StringUtils -> CharSequenceUtil.isNotBlank(StringUtils)));
        if (CollUtil.isEmpty(budgetBrandCodes)) {
            return result;
        }

        // Both maps are keyed by code and keep first-seen order, so duplicates across rows
        // collapse to the first entry.
        Map<String, CommonVO> specificationMap = new LinkedHashMap<>();
        Map<String, CommonVO> skuMap = new LinkedHashMap<>();

        if (Objects.isNull(queryDTO.getProjectId())) {
            // In the data-center path, category name and material group are passed as query
            // conditions exactly as given, and names come from the rows themselves.
            DcBomBurstVarietyQueryDTO bomBurstQuery = new DcBomBurstVarietyQueryDTO();
            bomBurstQuery.setBudgetBrandCodes(budgetBrandCodes);
            bomBurstQuery.setCategoryName(queryDTO.getCategoryName());
            bomBurstQuery.setMaterialGroup(queryDTO.getMaterialGroup());
            bomBurstQuery.setStatus(StatusEnum.ENABLED.getStatus());
            List<DcBomBurstVarietyVO> bomBurstList = FeignUtil.data(bomBurstVarietyClient.list(bomBurstQuery));
            for (DcBomBurstVarietyVO item : CollUtil.emptyIfNull(bomBurstList)) {
                if (Objects.isNull(item) || StringUtils.isBlank(item.getSpecificationCode())) {
                    continue;
                }
                // A blank specification name falls back to its code, and the first row carrying a
                // code decides the name.
                specificationMap.putIfAbsent(item.getSpecificationCode(),
                        new CommonVO(item.getSpecificationCode(),
                                StringUtils.defaultIfBlank(item.getSpecificationName(), item.getSpecificationCode())));
                // SKUs are the row's material entries. A null material list is treated as empty,
                // and blank or already-seen codes are skipped.
                for (CommonVO material : CollUtil.emptyIfNull(item.getMaterials())) {
                    if (Objects.nonNull(material) && StringUtils.isNotBlank(material.getCode()) && !skuMap.containsKey(material.getCode())) {
                        skuMap.put(material.getCode(),
                                new CommonVO(material.getCode(), StringUtils.defaultIfBlank(material.getName(), material.getCode())));
                    }
                }
            }
            result.setSpecificationList(new ArrayList<>(specificationMap.values()));
            result.setSkuList(new ArrayList<>(skuMap.values()));
            return result;
        }

        // In the project path, a blank category name or material group in the query means no
        // filter on that field; a given value must match exactly.
        List<ProjectBomBurstVO> projectBomBurstList = Optional.ofNullable(projectBomBurstService.list(queryDTO.getProjectId()))
                .orElse(Collections.emptyList())
                .stream()
                .filter(projectBomBurst -> Objects.nonNull(projectBomBurst)
                        && budgetBrandCodes.contains(projectBomBurst.getBudgetBrandCode())
                        && (StringUtils.isBlank(queryDTO.getCategoryName()) || StringUtils.equals(queryDTO.getCategoryName(), projectBomBurst.getCategoryName()))
                        && (StringUtils.isBlank(queryDTO.getMaterialGroup()) || StringUtils.equals(queryDTO.getMaterialGroup(), projectBomBurst.getMaterialGroup())))
                .toList();
        if (CollUtil.isEmpty(projectBomBurstList)) {
            return result;
        }

        // 规格编码是字典值，规格名称从字典 bom_specs 取得
        List<String> specificationCodes = projectBomBurstList.stream()
                .map(ProjectBomBurstVO::getSpecificationCodes)
                .filter(CollUtil::isNotEmpty)
                .flatMap(Collection::stream)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .toList();
        // A null dictionary map is replaced by an empty one, so every specification then shows its
        // code as its name.
        Map<String, String> specificationNameMap = Optional.ofNullable(dictUtil.getValueNameMap("bom_specs"))
                .orElse(Collections.emptyMap());
        // Specification codes are already distinct, so putIfAbsent only protects order and the
        // first name.
        for (String specificationCode : specificationCodes) {
            specificationMap.putIfAbsent(specificationCode,
                    new CommonVO(specificationCode,
                            StringUtils.defaultIfBlank(specificationNameMap.get(specificationCode), specificationCode)));
        }

        // SKU 名称按物料编码从主数据物料清单回查
        List<String> skuCodes = projectBomBurstList.stream()
                .map(ProjectBomBurstVO::getSkuCodes)
                .filter(CollUtil::isNotEmpty)
                .flatMap(Collection::stream)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .toList();
        // An SKU code that the material lookup does not return, or returns with a blank name, is
        // shown with its code as the name.
        Map<String, String> skuNameMap = loadSkuNameMap(skuCodes);
        for (String skuCode : skuCodes) {
            skuMap.putIfAbsent(skuCode,
                    new CommonVO(skuCode, StringUtils.defaultIfBlank(skuNameMap.get(skuCode), skuCode)));
        }
        result.setSpecificationList(new ArrayList<>(specificationMap.values()));
        result.setSkuList(new ArrayList<>(skuMap.values()));
        return result;
    }

    /**
     * Looks up SKU names by material code in one remote call, passing null for series codes. Both
     * the returned entries and their children are indexed, the first occurrence of a code wins,
     * and names may be null. Callers fall back to the code for blank names.
     */
    private Map<String, String> loadSkuNameMap(List<String> skuCodes) {
        if (CollUtil.isEmpty(skuCodes)) {
            return Collections.emptyMap();
        }
        List<GeneralVO> materialSeriesList = Optional.ofNullable(FeignUtil.data(
                materialSeriesService.queryProductByMaterialCodesOrMaterialSeriesCodes(skuCodes, null)))
                .orElse(Collections.emptyList());
        Map<String, String> skuNameMap = new LinkedHashMap<>();
        for (GeneralVO generalVO : materialSeriesList) {
            if (Objects.isNull(generalVO)) {
                continue;
            }
            if (StringUtils.isNotBlank(generalVO.getCode())) {
                skuNameMap.putIfAbsent(generalVO.getCode(), generalVO.getName());
            }
            // Children are indexed too, so an SKU code that comes back nested under a returned
            // entry still gets a name.
            for (GeneralVO child : CollUtil.emptyIfNull(generalVO.getChildren())) {
                if (Objects.nonNull(child) && StringUtils.isNotBlank(child.getCode())) {
                    skuNameMap.putIfAbsent(child.getCode(), child.getName());
                }
            }
        }
        return skuNameMap;
    }

    /**
     * Adds one BOM burst row to the tree, creating the brand and category nodes the first time
     * they appear. Example: rows (B1, Drinks, MG1), (B1, Drinks, MG1) and (B1, Drinks, MG2) give
     * brand B1 with one category, Drinks, holding [MG1, MG2].
     */
    private void addBomBurstCategoryMaterialGroup(Map<String, ActivityTypeBomBurstBrandCategoryVO> brandMap,
                                                  Map<String, Map<String, ActivityTypeBomBurstCategoryVO>> brandCategoryMap,
                                                  Map<String, Set<String>> materialGroupKeyMap,
                                                  String budgetBrandCode,
                                                  String budgetBrandName,
                                                  String categoryName,
                                                  String categoryDisplayName,
                                                  String materialGroup,
                                                  String materialGroupName) {
        ActivityTypeBomBurstBrandCategoryVO brandVO = brandMap.get(budgetBrandCode);
        // A new brand takes its name, defaulting to the code, from the first row only. Its empty
        // category index is created at the same time, so the get below never returns null.
        if (Objects.isNull(brandVO)) {
            brandVO = new ActivityTypeBomBurstBrandCategoryVO();
            brandVO.setBudgetBrandCode(budgetBrandCode);
            brandVO.setBudgetBrandName(StringUtils.defaultIfBlank(budgetBrandName, budgetBrandCode));
            brandVO.setCategoryList(new ArrayList<>());
            brandMap.put(budgetBrandCode, brandVO);
            brandCategoryMap.put(budgetBrandCode, new LinkedHashMap<>());
        }
        Map<String, ActivityTypeBomBurstCategoryVO> categoryMap = brandCategoryMap.get(budgetBrandCode);
        ActivityTypeBomBurstCategoryVO categoryVO = categoryMap.get(categoryName);
        // Categories are keyed by category name. The display name, falling back to that name,
        // comes from the first row, and the node is appended to the brand's list once.
        if (Objects.isNull(categoryVO)) {
            categoryVO = new ActivityTypeBomBurstCategoryVO();
            categoryVO.setCategoryName(categoryName);
            categoryVO.setCategoryDisplayName(StringUtils.defaultIfBlank(categoryDisplayName, categoryName));
            categoryVO.setMaterialGroupList(new ArrayList<>());
            categoryMap.put(categoryName, categoryVO);
            brandVO.getCategoryList().add(categoryVO);
        }
        // Fills a blank display name from a later row that carries one.
        if (StringUtils.isBlank(categoryVO.getCategoryDisplayName()) && StringUtils.isNotBlank(categoryDisplayName)) {
            categoryVO.setCategoryDisplayName(categoryDisplayName);
        }

        // The set is keyed by brand code and category name joined with a bar. The same material
        // group may appear under different categories, but only once within one.
        String materialGroupKey = budgetBrandCode + "|" + categoryName;
        Set<String> materialGroupSet = materialGroupKeyMap.get(materialGroupKey);
        if (Objects.isNull(materialGroupSet)) {
            materialGroupSet = new LinkedHashSet<>();
            materialGroupKeyMap.put(materialGroupKey, materialGroupSet);
        }
        // Set.add returns false for a material group already seen, so only its first name is kept.
        if (materialGroupSet.add(materialGroup)) {
            categoryVO.getMaterialGroupList().add(new CommonVO(materialGroup,
                    StringUtils.defaultIfBlank(materialGroupName, materialGroup)));
        }
    }

    @Override
    public ActivityTypeVO getInfoByCode(String activityTypeCode) {
        return activityTypeTransition.toActivityTypeVO(this.baseMapper.selectOne(new LambdaQueryWrapper<ActivityType>()
                .eq(ActivityType::getActivityTypeCode, activityTypeCode)));
    }

    @Override
    public List<ActivityTypeDetailVO> getInfoByCodes(List<String> activityTypeCodes) {
        List<String> distinctActivityTypeCodes = CollUtil.distinct(CollUtil.filter(activityTypeCodes,
                StringUtils -> CharSequenceUtil.isNotBlank(StringUtils)));
        if (CollUtil.isEmpty(distinctActivityTypeCodes)) {
            return Collections.emptyList();
        }

        List<ActivityType> activityTypeList = this.list(new LambdaQueryWrapper<ActivityType>()
                .eq(BaseEntity::getDeleted, NOT_DELETED)
                .in(ActivityType::getActivityTypeCode, distinctActivityTypeCodes));
        if (CollUtil.isEmpty(activityTypeList)) {
            return Collections.emptyList();
        }

        // If two rows share a code, the first one returned by the query is kept.
        Map<String, ActivityType> activityTypeMap = activityTypeList.stream()
                .collect(Collectors.toMap(ActivityType::getActivityTypeCode, Function.identity(), (left, right) -> left, LinkedHashMap::new));
        if (activityTypeMap.isEmpty()) {
            return Collections.emptyList();
        }

        // Views are built by walking the input codes, not the query result, which is what keeps
        // the caller's order.
        List<ActivityTypeDetailVO> detailVOList = distinctActivityTypeCodes.stream()
                .map(activityTypeMap::get)
                .filter(Objects::nonNull)
                .map(activityTypeTransition::toActivityTypeDetailVO)
                .toList();
        // The fill step finds each view's entity by its activity type code, so the map is passed
        // keyed by code rather than id.
        fillActivityTypeDetailVOList(detailVOList, activityTypeMap);
        return detailVOList;
    }

    @Override
    public List<ActivityTypeNameVO> getNameByCodes(List<String> activityTypeCodes) {
        List<String> distinctActivityTypeCodes = CollUtil.distinct(CollUtil.filter(activityTypeCodes,
                StringUtils -> CharSequenceUtil.isNotBlank(StringUtils)));
        if (CollUtil.isEmpty(distinctActivityTypeCodes)) {
            return Collections.emptyList();
        }

        List<ActivityType> activityTypeList = this.list(new LambdaQueryWrapper<ActivityType>()
                .select(ActivityType::getActivityTypeCode, ActivityType::getActivityTypeName)
                .eq(BaseEntity::getDeleted, NOT_DELETED)
                .in(ActivityType::getActivityTypeCode, distinctActivityTypeCodes));
        if (CollUtil.isEmpty(activityTypeList)) {
            return Collections.emptyList();
        }

        Map<String, ActivityTypeNameVO> activityTypeNameMap = activityTypeList.stream()
                .collect(Collectors.toMap(
                        ActivityType::getActivityTypeCode,
                        item -> {
                            ActivityTypeNameVO vo = new ActivityTypeNameVO();
                            vo.setActivityTypeCode(item.getActivityTypeCode());
                            vo.setActivityTypeName(item.getActivityTypeName());
                            return vo;
                        },
                        (left, right) -> left,
                        LinkedHashMap::new));
        return distinctActivityTypeCodes.stream()
                .map(activityTypeNameMap::get)
                .filter(Objects::nonNull)
                .toList();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)

    public Boolean deleteInfoById(Long activityTypeId) {
        if (Objects.isNull(activityTypeId) || activityTypeId <= 0) {
            return false;
        }
        ActivityType activityType = this.getById(activityTypeId);
        if (Objects.isNull(activityType) || DELETED.equals(activityType.getDeleted())) {
            return false;
        }

        // The method returns the result of this main delete, but the allocation and sales range
        // cleanup below runs whatever that result is.
        boolean deleted = baseMapper.deleteById(activityTypeId) > 0;


        // 删除品牌-活动类型关联
        ActivityTypeBrandAllocationDTO activityTypeBrandAllocationDTO = new ActivityTypeBrandAllocationDTO();
        // All brand allocation rows for the activity type are removed through a DTO that carries
        // only its id.
        activityTypeBrandAllocationDTO.setActivityTypeId(activityType.getId());
        activityTypeBrandAllocationService.deleteActivityTypeBrandAllocation(activityTypeBrandAllocationDTO);

        // The sales range is keyed by code, so it is cleared only when a code exists. A non-TRUE
        // reply fails the call, and rollbackFor Exception then undoes the earlier deletes.
        if (CharSequenceUtil.isNotBlank(activityType.getActivityTypeCode())) {
            Asserts.fail(!Boolean.TRUE.equals(activityTypeMaterialGroupCategoryRelService.delete(activityType.getActivityTypeCode())),
                    "删除销量品类取数范围失败");
        }
        return deleted;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)

    public Boolean updateInfo(ActivityTypeDTO activityTypeDTO) {
        if (Objects.isNull(activityTypeDTO) || Objects.isNull(activityTypeDTO.getId())) {
            return false;
        }

        // 获取登录用户
        TokenUser tokenUser = getTokenUser();
        // Brand association is required unless one of the submitted zones is configured as
        // brand-optional. All validation runs before the stored row is read.
        boolean requiredBrandAssociation = isRequiredBrandAssociation(activityTypeDTO.getBusinessZoneIdList());
        validateSaveParam(activityTypeDTO, requiredBrandAssociation);
        ActivityType exists = this.getById(activityTypeDTO.getId());
        if (Objects.isNull(exists) || DELETED.equals(exists.getDeleted())) {
            return false;
        }

        // Blank and duplicate brand codes are removed here. A list holding only blanks passes
        // validateSaveParam's emptiness check but is caught by prepareBrandAllocationData.
        List<String> budgetBrandCodeList = CollUtil.distinct(CollUtil.filter(activityTypeDTO.getBudgetBrandCodeList(),
                StringUtils -> CharSequenceUtil.isNotBlank(StringUtils)));

        // prepareBrandAllocationData also replaces the DTO's allocation list, so from here on that
        // list is non-null.
        if (!prepareBrandAllocationData(activityTypeDTO, budgetBrandCodeList, requiredBrandAssociation)) {
            return false;
        }

        // The sales range check and the duplicate-name check run after allocation prep.
        // validateDuplicateName also leaves the business zone bitmap on the DTO before the entity
        // is built from it.
        validateSalesCategoryRange(activityTypeDTO);


        // 验证活动类型名称是否重复
        validateDuplicateName(activityTypeDTO);

        // Status precedence is the DTO's non-blank status, then the stored status, then ENABLED.
        // Example: a blank DTO status and a blank stored status give ENABLED.
        String statusCode = StringUtils.isNotBlank(activityTypeDTO.getStatus()) ? activityTypeDTO.getStatus() : StringUtils.defaultIfBlank(exists.getStatus(), ActivityTypeStatusEnum.ENABLED.getCode());
        // 编码固定，不支持修改；状态在更新接口中由当前库值补齐，避免入参缺省时被清空。
        activityTypeDTO.setActivityTypeCode(exists.getActivityTypeCode());
        activityTypeDTO.setStatus(statusCode);
        activityTypeDTO.setId(exists.getId());
        // The entity is built after the code, status and id overrides, so the update writes those
        // values.
        ActivityType activityType = activityTypeTransition.toActivityType(activityTypeDTO);
        // 更新保存活动类型主表
        if (baseMapper.updateById(activityType, tokenUser) <= 0) {
            return false;
        }
        //批量修改品牌活动类型table
        //先查询后删除
        ActivityTypeBrandAllocationDTO activityTypeBrandAllocationDTO = new ActivityTypeBrandAllocationDTO();
        activityTypeBrandAllocationDTO.setActivityTypeId(activityType.getId());
        List<ActivityTypeBrandAllocation> oldActivityTypeBrandAllocationDTOs = activityTypeBrandAllocationService.selectBrandAllocations(activityTypeBrandAllocationDTO);
        List<ActivityTypeBrandAllocationDTO> brandAllocationDTOList = activityTypeDTO.getBrandAllocationList();
        // Each submitted allocation is stamped with the activity type id in place; the stream only
        // re-collects the same objects into a new list.
        brandAllocationDTOList = brandAllocationDTOList.stream().map(i -> {
            i.setActivityTypeId(activityType.getId());
            return i;
        }).toList();
        // Allocations are compared as brand code plus activity type id joined by a hyphen, and the
        // submitted entries all carry this id. Example: stored B1 and B2 with submitted B2 and B3
        // delete B1, then pass B2 and B3 to the upsert.
        Set<String> newCombinationSet = brandAllocationDTOList.stream()
                .map(dto -> dto.getBrandCode() + "-" + dto.getActivityTypeId())
                .collect(Collectors.toSet());
        oldActivityTypeBrandAllocationDTOs = oldActivityTypeBrandAllocationDTOs.stream()
                .filter(oldItem -> {
                    String oldCombination = oldItem.getBrandCode() + "-" + oldItem.getActivityTypeId();
                    return !newCombinationSet.contains(oldCombination);
                })
                .toList();
        // Each stale row is turned back into a DTO because the allocation service deletes by DTO.
        oldActivityTypeBrandAllocationDTOs.forEach(oldItem -> {
            activityTypeBrandAllocationService.deleteActivityTypeBrandAllocation(
                    activityTypeBrandAllocationTransition.toActivityTypeBrandAllocationDTO(oldItem));
        });
        // 再添加关联
        if (CollUtil.isNotEmpty(brandAllocationDTOList)) {
            activityTypeBrandAllocationService.upsertActivityTypeBrandAllocationList(brandAllocationDTOList);
        }

        // clearWhenNotRequired is true here. A type that no longer needs a sales range, for
        // example after its assessment dimension changes away from retail or shipment, has its
        // stored range deleted.
        syncSalesCategoryRange(activityTypeDTO, exists.getActivityTypeCode(), true);
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)

    public Boolean addInfo(ActivityTypeDTO activityTypeDTO) {

        if (Objects.isNull(activityTypeDTO)) {
            return false;
        }
        // 获取登录用户
        TokenUser tokenUser = getTokenUser();
        boolean requiredBrandAssociation = isRequiredBrandAssociation(activityTypeDTO.getBusinessZoneIdList());
        validateSaveParam(activityTypeDTO, requiredBrandAssociation);

        // Same cleaning as in updateInfo, so a brand list of only blanks ends in a false return
        // rather than a validation message.
        List<String> budgetBrandCodeList = CollUtil.distinct(CollUtil.filter(activityTypeDTO.getBudgetBrandCodeList(),
                StringUtils -> CharSequenceUtil.isNotBlank(StringUtils)));

        if (!prepareBrandAllocationData(activityTypeDTO, budgetBrandCodeList, requiredBrandAssociation)) {
            return false;
        }

        validateSalesCategoryRange(activityTypeDTO);


        // 验证活动类型名称是否重复
        validateDuplicateName(activityTypeDTO);
        // 状态缺省时默认启用
        if (StringUtils.isBlank(activityTypeDTO.getStatus())) {
            activityTypeDTO.setStatus(ActivityTypeStatusEnum.ENABLED.getCode());
        }
        // Only a null code triggers generation. A non-blank code supplied by the caller has
        // already been checked for uniqueness in validateSaveParam.
        if (activityTypeDTO.getActivityTypeCode() == null) {
            activityTypeDTO.setActivityTypeCode(activityTypeCodeService.generateCode());
        }
        ActivityType activityType = activityTypeTransition.toActivityType(activityTypeDTO);
        // 保存活动类型主表
        if (baseMapper.insert(activityType, tokenUser) <= 0) {
            return false;
        }
        // Allocation ids are stamped only after insert, since non-manual allocations were built
        // from the DTO's id, which is null for a new row. The new id is read back from the entity
        // passed to insert.
        List<ActivityTypeBrandAllocationDTO> brandAllocationList = activityTypeDTO.getBrandAllocationList();
        brandAllocationList.forEach(i -> i.setActivityTypeId(activityType.getId()));
        if (CollUtil.isNotEmpty(brandAllocationList)) {
            activityTypeBrandAllocationService.upsertActivityTypeBrandAllocationList(brandAllocationList);
        }
        // A new code has no stored range yet, so no clearing is requested.
        syncSalesCategoryRange(activityTypeDTO, activityType.getActivityTypeCode(), false);
        return true;
    }

    /**
     * Rejects a name already used by another activity type in the same business zone. A null or
     * non-positive zone id skips the check entirely. The zone becomes a single-position bitmap for
     * the mapper count, and that bitmap is left on the DTO, which is converted to the entity
     * afterwards. The DTO id, null on create, is passed so an update does not count its own row.
     */
    private void validateDuplicateName(ActivityTypeDTO activityTypeDTO) {
        Long businessZoneId = activityTypeDTO.getBusinessZoneId();
        if (Objects.isNull(businessZoneId) || businessZoneId <= 0) {
            return;
        }
        Long businessZoneBitmap = BitmapUtils.fromPositions(Collections.singletonList(businessZoneId));
        activityTypeDTO.setBusinessZoneBitmap(businessZoneBitmap);
        Long duplicateCount = baseMapper.countByNameAndBusinessZone(activityTypeDTO.getActivityTypeName(), businessZoneBitmap, activityTypeDTO.getId());
        Asserts.fail(Objects.nonNull(duplicateCount) && duplicateCount > 0, "同一个BU下活动类型名称不能重复！");
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean updateStatus(Long activityTypeId, StatusEnum status) {
        if (Objects.isNull(activityTypeId) || activityTypeId <= 0 || Objects.isNull(status)) {
            return false;
        }

        ActivityType activityType = this.getById(activityTypeId);
        if (Objects.isNull(activityType) || DELETED.equals(activityType.getDeleted())) {
            return false;
        }
        // Comparing first means an unchanged status writes nothing and does not touch the audit
        // fields.
        if (StringUtils.equals(activityType.getStatus(), status.getStatus())) {
            return false;
        }

        activityType.setStatus(status.getStatus());

        return baseMapper.updateById(activityType, getTokenUser()) > 0;
    }

    @Override
    public String getActivityTypeCode() {
        return activityTypeCodeService.generateCode();
    }

    /**
     * Checks run in a fixed order, and the first failing one decides the message: code uniqueness,
     * name, activity category, parent category when required, assessment dimension, business
     * zones, then budget brands and allocation rule when brand association is required.
     */
    private void validateSaveParam(ActivityTypeDTO activityTypeDTO, boolean requiredBrandAssociation) {
        Asserts.fail(Objects.isNull(activityTypeDTO), "活动类型参数不能为空");
        validateActivityTypeCodeUnique(activityTypeDTO);
        Asserts.fail(StringUtils.isBlank(activityTypeDTO.getActivityTypeName()), "活动类型名称不能为空");
        Asserts.fail(Objects.isNull(activityTypeDTO.getActivityCategory()), "活动大类不能为空");
        Asserts.fail(isParentCategoryRequired(activityTypeDTO) && Objects.isNull(activityTypeDTO.getParentCategoryCode()), "活动上级分类不能为空");
        Asserts.fail(Objects.isNull(activityTypeDTO.getAssessmentDimensionCode()), "考核维度不能为空");
        Asserts.fail(CollUtil.isEmpty(activityTypeDTO.getBusinessZoneIdList()), "业务空间不能为空");
        // This looks at the raw brand list, so blank entries still count as present here.
        Asserts.fail(requiredBrandAssociation && (CollUtil.isEmpty(activityTypeDTO.getBudgetBrandCodeList()) || Objects.isNull(activityTypeDTO.getBrandAllocationRuleCode())), "预算品牌和预算品牌分摊规则不能为空");
    }

    /**
     * 活动类型编码全局唯一，保存时只校验未删除数据。
     */
    private void validateActivityTypeCodeUnique(ActivityTypeDTO activityTypeDTO) {
        if (StringUtils.isBlank(activityTypeDTO.getActivityTypeCode())) {
            return;
        }
        ActivityType exists = baseMapper.selectOne(new LambdaQueryWrapper<ActivityType>()
                .eq(ActivityType::getActivityTypeCode, activityTypeDTO.getActivityTypeCode())
                .eq(BaseEntity::getDeleted, 0)
                .last("limit 1"));
        Asserts.fail(Objects.nonNull(exists) && !Objects.equals(exists.getId(), activityTypeDTO.getId()), "活动类型编码已存在");
    }

    /**
     * An empty zone list requires brands. Otherwise brands are required only when no zone is in
     * the brand-optional set. Example: zones [3, 5] with optional set {5} return false.
     */
    private boolean isRequiredBrandAssociation(List<Long> businessZoneIdList) {
        if (CollUtil.isEmpty(businessZoneIdList)) {
            return true;
        }
        return businessZoneIdList.stream()
                .noneMatch(businessZoneRuleProperties.getBrandOptionalBusinessZoneIds()::contains);
    }

    /**
     * A parent category is required only for sales promotion activity types in a zone from the
     * configured sales-category-range set.
     */
    private boolean isParentCategoryRequired(ActivityTypeDTO activityTypeDTO) {
        return Objects.nonNull(activityTypeDTO)
                && isBigPharmaBusinessZone(activityTypeDTO)
                && ActivityCategoryEnum.SALES_PROMOTION.equals(activityTypeDTO.getActivityCategory());
    }

    /**
     * Uses the zone list when it is non-empty, otherwise the single business zone id. The result
     * is true when any of those zones is in the configured set.
     */
    private boolean isBigPharmaBusinessZone(ActivityTypeDTO activityTypeDTO) {
        // 大药业务空间来源于配置，配置缺失时按非大药处理。
        Set<Long> requiredBusinessZoneIds = Optional.ofNullable(businessZoneRuleProperties.getSalesCategoryRangeRequiredBusinessZoneIds())
                .orElse(Collections.emptySet());
        return CollUtil.isNotEmpty(activityTypeDTO.getBusinessZoneIdList())
                ? activityTypeDTO.getBusinessZoneIdList().stream().anyMatch(requiredBusinessZoneIds::contains)
                : requiredBusinessZoneIds.contains(activityTypeDTO.getBusinessZoneId());
    }

    /**
     * A sales category range is needed only when the zone is in that configured set and the
     * assessment dimension is retail or shipment. A null DTO or a null dimension never needs one.
     */
    private boolean needSalesCategoryRange(ActivityTypeDTO activityTypeDTO) {
        if (Objects.isNull(activityTypeDTO) || Objects.isNull(activityTypeDTO.getAssessmentDimensionCode())) {
            return false;
        }
        if (!isBigPharmaBusinessZone(activityTypeDTO)) {
            return false;
        }
        return AssessmentDimensionEnum.RETAIL.equals(activityTypeDTO.getAssessmentDimensionCode())
                || AssessmentDimensionEnum.SHIPMENT.equals(activityTypeDTO.getAssessmentDimensionCode());
    }

    /**
     * When a range is needed, the item list must be non-empty and every item must have both a
     * category name and a material group. One bad item rejects the whole save.
     */
    private void validateSalesCategoryRange(ActivityTypeDTO activityTypeDTO) {
        if (!needSalesCategoryRange(activityTypeDTO)) {
            return;
        }
        Asserts.fail(CollUtil.isEmpty(activityTypeDTO.getItemList()), "大药业零售/发货活动类型必须维护销量品类取数范围");
        boolean invalidItem = activityTypeDTO.getItemList().stream().anyMatch(item -> Objects.isNull(item)
                || StrUtil.isBlank(item.getCategoryName())
                || StrUtil.isBlank(item.getMaterialGroup()));
        Asserts.fail(invalidItem, "销量品类取数范围明细不能为空");
    }

    /**
     * When a range is needed, writes the submitted items as the type's full range. Otherwise it
     * deletes the stored range, but only if clearing is requested and a code is known. Any reply
     * other than TRUE fails the save and rolls back the caller's transaction.
     */
    private void syncSalesCategoryRange(ActivityTypeDTO activityTypeDTO, String activityTypeCode, boolean clearWhenNotRequired) {
        if (needSalesCategoryRange(activityTypeDTO)) {
            ActivityTypeMaterialGroupCategoryRelDTO relDTO = new ActivityTypeMaterialGroupCategoryRelDTO();
            relDTO.setActivityTypeCode(activityTypeCode);
            relDTO.setItemList(activityTypeDTO.getItemList());
            Asserts.fail(!Boolean.TRUE.equals(activityTypeMaterialGroupCategoryRelService.update(relDTO)), "保存销量品类取数范围失败");
            return;
        }
        if (clearWhenNotRequired && StrUtil.isNotBlank(activityTypeCode)) {
            Asserts.fail(!Boolean.TRUE.equals(activityTypeMaterialGroupCategoryRelService.delete(activityTypeCode)), "清理销量品类取数范围失败");
        }
    }

    /**
     * Decides which allocation list to save and whether the brand setup is usable. With no brand
     * codes or no rule, required brand association gives false and optional association gives an
     * empty allocation list. Otherwise the list is filled according to the rule and then
     * validated.
     */
    private boolean prepareBrandAllocationData(ActivityTypeDTO activityTypeDTO, List<String> budgetBrandCodeList, boolean requiredBrandAssociation) {
        if (CollUtil.isEmpty(budgetBrandCodeList) || Objects.isNull(activityTypeDTO.getBrandAllocationRuleCode())) {
            if (requiredBrandAssociation) {
                return false;
            }
            activityTypeDTO.setBrandAllocationList(Collections.emptyList());
            return true;
        }
        activityTypeDTO.setBrandAllocationList(fillBranAllocationDTOs(activityTypeDTO, budgetBrandCodeList));
        return isValidBrandAllocation(activityTypeDTO, budgetBrandCodeList);
    }

    /**
     * Under the manual rule, the caller's own allocations are kept, or an empty list if none were
     * sent. Under any other rule, one allocation per brand code is generated with a zero ratio.
     * Example: brands [B1, B2] under a non-manual rule give (B1, 0) and (B2, 0).
     */
    private List<ActivityTypeBrandAllocationDTO> fillBranAllocationDTOs(ActivityTypeDTO activityTypeDTO, List<String> budgetBrandCodeList) {
        if (Objects.isNull(activityTypeDTO.getBrandAllocationRuleCode())) {
            return Collections.emptyList();
        }
        if (isManualBrandAllocationRule(activityTypeDTO.getBrandAllocationRuleCode().getCode())) {
            return Optional.ofNullable(activityTypeDTO.getBrandAllocationList()).orElse(Collections.emptyList());
        }
        List<ActivityTypeBrandAllocationDTO> brandAllocationDTOList = new ArrayList<>();
        budgetBrandCodeList.forEach(budgetBrandCode -> {
            ActivityTypeBrandAllocationDTO activityTypeBrandAllocationDTO = new ActivityTypeBrandAllocationDTO();
            // The DTO id is null on create, so addInfo overwrites it after insert.
            activityTypeBrandAllocationDTO.setActivityTypeId(activityTypeDTO.getId());
            activityTypeBrandAllocationDTO.setBrandCode(budgetBrandCode);
            activityTypeBrandAllocationDTO.setAllocationRatio(new BigDecimal(0));
            brandAllocationDTOList.add(activityTypeBrandAllocationDTO);
        });
        return brandAllocationDTOList;
    }

    /**
     * Only the manual rule is checked further. The list must be non-empty, brand codes must be
     * present and distinct, every ratio must be set, the ratios must total exactly 100, and each
     * allocated brand must be one of the budget brands. Example: B1 60 and B2 40 with budget
     * brands [B1, B2, B3] pass; B1 60 and B1 40 fail on the distinct check.
     */
    private boolean isValidBrandAllocation(ActivityTypeDTO activityTypeDTO, List<String> budgetBrandCodeList) {
        if (Objects.isNull(activityTypeDTO.getBrandAllocationRuleCode())) {
            return false;
        }
        if (!isManualBrandAllocationRule(activityTypeDTO.getBrandAllocationRuleCode().getCode())) {
            return true;
        }
        List<ActivityTypeBrandAllocationDTO> brandAllocationList = activityTypeDTO.getBrandAllocationList();
        if (CollUtil.isEmpty(brandAllocationList)) {
            return false;
        }
        Set<String> allocationBrandCodes = brandAllocationList.stream()
                .map(ActivityTypeBrandAllocationDTO::getBrandCode)
                .filter(Objects::nonNull)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        // Null codes are dropped and duplicates collapse in the set, so a size mismatch catches
        // both.
        if (allocationBrandCodes.size() != brandAllocationList.size()) {
            return false;
        }
        if (brandAllocationList.stream().map(ActivityTypeBrandAllocationDTO::getAllocationRatio).anyMatch(Objects::isNull)) {
            return false;
        }
        BigDecimal totalAllocationRatio = brandAllocationList.stream()
                .map(ActivityTypeBrandAllocationDTO::getAllocationRatio)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        // compareTo ignores scale, so 100.00 counts as 100 while 99.99 does not.
        if (totalAllocationRatio.compareTo(BigDecimal.valueOf(100)) != 0) {
            return false;
        }
        Set<String> budgetBrandCodeSet = new LinkedHashSet<>(budgetBrandCodeList);
        // The check runs one way only: budget brands without an allocation are allowed.
        return budgetBrandCodeSet.containsAll(allocationBrandCodes);
    }

    private boolean isManualBrandAllocationRule(String brandAllocationRuleCode) {
        return StringUtils.equals(BrandAllocationRuleEnum.MANUAL_CONFIGURATION.getCode(), brandAllocationRuleCode);
    }

    /**
     * Copies the batch lookups onto one page row. The sales range is set first so it appears even
     * when the entity is missing; the other fields need the entity and are skipped in that case.
     */
    private void fillPageVO(ActivityTypePageVO vo, ActivityType activityType, ActivityTypePageFillContext fillContext) {
        vo.setItemList(fillContext.salesCategoryRangeMap.getOrDefault(vo.getActivityTypeCode(), Collections.emptyList()));
        if (Objects.isNull(activityType)) {
            return;
        }
        vo.setParentCategoryName(getParentCategoryName(vo.getParentCategoryCode(), fillContext.parentCategoryMap));
        vo.setActivityCategoryName(getDictDisplayName(fillContext.activityCategoryMap, vo.getActivityCategory()));
        vo.setAssessmentDimensionName(getDictDisplayName(fillContext.assessmentDimensionMap, vo.getAssessmentDimensionCode()));
        vo.setBrandAllocationRuleName(getDictDisplayName(fillContext.brandAllocationRuleMap, vo.getBrandAllocationRuleCode()));
        // Status names come from the enum, not a dictionary, and this requires the row's status to
        // be set.
        vo.setStatusName(ActivityTypeStatusEnum.getMessageByCode(vo.getStatus().getCode()));
        // Business zone names come from the BU map in configuration, looked up by zone id; an
        // unknown id leaves the name null.
        vo.setBusinessZoneName(businessZoneProperties.getBuNameMap().get(vo.getBusinessZoneId()));
        List<ActivityTypeBrandAllocation> activityTypeBrandAllocations = fillContext.brandAllocationMap.getOrDefault(activityType.getId(), Collections.emptyList());
        List<String> brandCodeList = activityTypeBrandAllocations.stream()
                .map(ActivityTypeBrandAllocation::getBrandCode)
                .filter(StringUtils::isNotBlank)
                .toList();
        // Brand names skip codes that have no series entry or a blank name, so the name list can
        // be shorter than the code list and the two need not line up by position.
        List<String> nameList = brandCodeList.stream()
                .map(fillContext.brandMap::get)
                .filter(Objects::nonNull)
                .map(MaterialSeriesVO::getName)
                .filter(StringUtils::isNotBlank)
                .toList();
        vo.setBudgetBrandNames(nameList);
        vo.setBudgetBrandCodes(brandCodeList);
        // Project theme codes are re-read from the entity's JSON text and replace whatever the row
        // held.
        vo.setProjectThemeCodes(splitProjectThemeTokens(activityType.getProjectThemeCodes()));
        vo.setProjectThemeNames(joinProjectThemeNames(activityType.getProjectThemeCodes(), fillContext.projectThemeNameMap));
        // Expense names are fetched with one remote call per row and use the expense name, while
        // the detail views prefer the budget type name.
        vo.setExpenseNames(
                expenseRelatedClient.getExpenseTyListByCodes(vo.getExpenseCodes()).getData()
                        .stream()
                        .map(ExpenseVO::getExpenseName)
                        .collect(Collectors.joining(","))
        );

    }

    /**
     * Loads everything the page rows need in batches keyed by the rows' ids and codes, bundles it
     * in a fill context and fills each row. Entities are reloaded by id to reach the stored
     * project theme codes. Brand names are fetched once for all brand codes allocated across the
     * page.
     */
    private void fillActivityTypePageVOList(List<ActivityTypePageVO> records) {
        if (CollUtil.isEmpty(records)) {
            return;
        }
        List<Long> activityTypeIds = records.stream().map(ActivityTypePageVO::getId).filter(Objects::nonNull).toList();
        Map<Long, ActivityType> activityTypeMap = loadActivityTypeMap(activityTypeIds);
        Map<Long, List<ActivityTypeBrandAllocation>> brandAllocationMap = loadBrandAllocationMap(activityTypeIds);
        Map<String, MaterialSeriesVO> brandMap = loadBrandMap(brandAllocationMap.values().stream()
                .flatMap(Collection::stream)
                .map(ActivityTypeBrandAllocation::getBrandCode)
                .collect(Collectors.toSet()));

        Map<String, String> projectThemeNameMap = loadProjectThemeNameMap(activityTypeMap.values()
                .stream()
                .map(ActivityType::getProjectThemeCodes)
                .toList());

        Map<String, String> parentCategoryMap = loadDictMap(DICT_PARENT_CATEGORY_CODE);
        Map<String, String> activityCategoryMap = loadDictMap(DICT_ACTIVITY_TYPE);
        Map<String, String> assessmentDimensionMap = loadDictMap(DICT_ASSESSMENT_DIMENSION);
        Map<String, String> brandAllocationRuleMap = loadDictMap(DICT_BRAND_ALLOCATION_RULE);

        // Sales ranges are fetched once for all distinct non-blank codes on the page.
        List<String> activityTypeCodes = records.stream()
                .map(ActivityTypePageVO::getActivityTypeCode)
                .filter(CharSequenceUtil::isNotBlank)
                .distinct()
                .toList();
        Map<String, List<ActivityTypeMaterialGroupCategoryItemVO>> salesCategoryRangeMap =
                activityTypeMaterialGroupCategoryRelService.listItemMapByActivityTypeCodes(activityTypeCodes);

        ActivityTypePageFillContext fillContext = new ActivityTypePageFillContext(brandAllocationMap,
                brandMap,
                projectThemeNameMap,
                parentCategoryMap,
                activityCategoryMap,
                assessmentDimensionMap,
                brandAllocationRuleMap,
                salesCategoryRangeMap);

        records.forEach(vo -> fillPageVO(vo,
                activityTypeMap.get(vo.getId()),
                fillContext));
    }

    /**
     * Batch detail fill used by getInfoByCodes. Allocations, brand names, project themes,
     * dictionaries, expense names and sales ranges are loaded once for all views, then set on each
     * view. Views whose code is not in the map are left unchanged.
     */
    private void fillActivityTypeDetailVOList(List<ActivityTypeDetailVO> detailVOList,
                                              Map<String, ActivityType> activityTypeMap) {
        if (CollUtil.isEmpty(detailVOList) || activityTypeMap.isEmpty()) {
            return;
        }
        List<Long> activityTypeIds = activityTypeMap.values().stream()
                .map(ActivityType::getId)
                .filter(Objects::nonNull)
                .toList();
        Map<Long, List<ActivityTypeBrandAllocation>> brandAllocationMap = loadBrandAllocationMap(activityTypeIds);
        Map<String, MaterialSeriesVO> brandMap = loadBrandMap(brandAllocationMap.values().stream()
                .flatMap(Collection::stream)
                .map(ActivityTypeBrandAllocation::getBrandCode)
                .collect(Collectors.toSet()));
        Map<String, String> projectThemeNameMap = loadProjectThemeNameMap(activityTypeMap.values()
                .stream()
                .map(ActivityType::getProjectThemeCodes)
                .toList());

        Map<String, String> parentCategoryMap = loadDictMap(DICT_PARENT_CATEGORY_CODE);
        Map<String, String> activityCategoryMap = loadDictMap(DICT_ACTIVITY_TYPE);
        Map<String, String> assessmentDimensionMap = loadDictMap(DICT_ASSESSMENT_DIMENSION);
        Map<String, String> brandAllocationRuleMap = loadDictMap(DICT_BRAND_ALLOCATION_RULE);
        // Expense names are resolved in one call for every view's codes, preferring the budget
        // type name and falling back to the expense name.
        Map<String, String> expenseNameMap = loadExpenseNameMap(detailVOList.stream()
                .map(ActivityTypeDetailVO::getExpenseCodes)
                .filter(CollUtil::isNotEmpty)
                .flatMap(Collection::stream)
                .toList());
        Map<String, List<ActivityTypeMaterialGroupCategoryItemVO>> salesCategoryRangeMap =
                activityTypeMaterialGroupCategoryRelService.listItemMapByActivityTypeCodes(activityTypeMap.keySet());

        detailVOList.forEach(detailVO -> {
            ActivityType activityType = activityTypeMap.get(detailVO.getActivityTypeCode());
            if (activityType == null) {
                return;
            }
            List<ActivityTypeBrandAllocation> allocationList = brandAllocationMap.getOrDefault(activityType.getId(), Collections.emptyList());
            detailVO.setExpenseNames(joinExpenseNames(detailVO.getExpenseCodes(), expenseNameMap));
            detailVO.setActivityCategoryName(getDictDisplayName(activityCategoryMap, activityType.getActivityCategory()));
            detailVO.setStatusName(ActivityTypeStatusEnum.getMessageByCode(activityType.getStatus()));
            detailVO.setBrandAllocationRuleName(getDictDisplayName(brandAllocationRuleMap, activityType.getBrandAllocationRuleCode()));
            detailVO.setProjectThemeNames(joinProjectThemeNames(activityType.getProjectThemeCodes(), projectThemeNameMap));
            detailVO.setParentCategoryName(getParentCategoryName(activityType.getParentCategoryCode(), parentCategoryMap));
            detailVO.setAssessmentDimensionName(getDictDisplayName(assessmentDimensionMap, activityType.getAssessmentDimensionCode()));
            detailVO.setBudgetBrandList(buildBudgetBrandList(allocationList, brandMap));
            detailVO.setBrandAllocationList(buildBrandAllocationList(allocationList, brandMap));
            detailVO.setItemList(salesCategoryRangeMap.getOrDefault(activityType.getActivityTypeCode(), Collections.emptyList()));
        });
    }

    /**
     * Loads entities by id and indexes them by id; empty input skips the query.
     */
    private Map<Long, ActivityType> loadActivityTypeMap(List<Long> activityTypeIds) {
        if (CollUtil.isEmpty(activityTypeIds)) {
            return Collections.emptyMap();
        }
        return this.listByIds(activityTypeIds).stream()
                .collect(Collectors.toMap(ActivityType::getId, Function.identity(), (left, right) -> left));
    }

    /**
     * Groups allocation rows by activity type id. groupingBy rejects a null key, so every row must
     * carry an id.
     */
    private Map<Long, List<ActivityTypeBrandAllocation>> loadBrandAllocationMap(List<Long> activityTypeIds) {
        return activityTypeBrandAllocationService.selectBrandAllocationList(activityTypeIds).stream()
                .collect(Collectors.groupingBy(ActivityTypeBrandAllocation::getActivityTypeId));
    }

    /**
     * Queries brand series by code and indexes them by series code. When the reply repeats a code,
     * the later entry wins. The reply's data list is read directly.
     */
    private Map<String, MaterialSeriesVO> loadBrandMap(Set<String> brandCodes) {
        if (CollUtil.isEmpty(brandCodes)) {
            return Collections.emptyMap();
        }
        Map<String, MaterialSeriesVO> brandMap = new LinkedHashMap<>();
        var query = materialSeriesService.query(new SeriesQueryDTO(brandCodes.stream().toList()));
        List<MaterialSeriesVO> data = query.getData();
        data.forEach(materialSeriesVO -> {
            brandMap.put(materialSeriesVO.getCode(), materialSeriesVO);
        });
        return brandMap;
    }

    /**
     * One brand VO per allocation row, in row order; the name stays unset when the brand is not in
     * the map.
     */
    private List<ActivityTypeBrandVO> buildBudgetBrandList(List<ActivityTypeBrandAllocation> relList,
                                                           Map<String, MaterialSeriesVO> brandMap) {
        if (CollUtil.isEmpty(relList)) {
            return Collections.emptyList();
        }
        return relList.stream().map(item -> {
            ActivityTypeBrandVO vo = new ActivityTypeBrandVO();
            vo.setBrandCode(item.getBrandCode());
            MaterialSeriesVO brandVO = brandMap.get(item.getBrandCode());
            if (brandVO != null) {
                vo.setBrandName(brandVO.getName());
            }
            return vo;
        }).toList();
    }

    /**
     * Same as buildBudgetBrandList, but each VO also carries the row's allocation ratio.
     */
    private List<ActivityTypeBrandAllocationVO> buildBrandAllocationList(List<ActivityTypeBrandAllocation> allocationList,
                                                                         Map<String, MaterialSeriesVO> brandMap) {
        if (CollUtil.isEmpty(allocationList)) {
            return Collections.emptyList();
        }
        return allocationList.stream().map(item -> {
            ActivityTypeBrandAllocationVO vo = new ActivityTypeBrandAllocationVO();
            vo.setBrandCode(item.getBrandCode());
            vo.setAllocationRatio(item.getAllocationRatio());
            MaterialSeriesVO brandVO = brandMap.get(item.getBrandCode());
           if (brandVO != null) {
               vo.setBrandName(brandVO.getName());
           }
            return vo;
        }).toList();
    }

    /**
     * Each input string is a JSON array of theme codes. Blank strings are skipped, tokens from all
     * strings are merged and deduplicated, and one remote call returns code-to-name pairs, keeping
     * the first pair per code. Example: ["T1","T2"] and ["T2"] query [T1, T2].
     */
    private Map<String, String> loadProjectThemeNameMap(Collection<String> projectThemeCodesCollection) {
        List<String> projectThemeCodes = projectThemeCodesCollection.stream()
                .filter(CharSequenceUtil::isNotBlank)
                .flatMap(item -> splitProjectThemeTokens(item).stream())
                .distinct()
                .toList();
        if (CollUtil.isEmpty(projectThemeCodes)) {
            return Collections.emptyMap();
        }
        List<ProjectThemeVO> projectThemeVOList = FeignUtil.data(projectThemeClient.getList(projectThemeCodes));
        if (CollUtil.isEmpty(projectThemeVOList)) {
            return Collections.emptyMap();
        }
        return projectThemeVOList.stream()
                .collect(Collectors.toMap(ProjectThemeVO::getCode, ProjectThemeVO::getName, (left, right) -> left));
    }

    /**
     * Maps expense code to a display name, preferring the budget type name and falling back to the
     * expense name. Blank and duplicate codes are removed before the single remote call.
     */
    private Map<String, String> loadExpenseNameMap(Collection<String> expenseCodes) {
        if (CollUtil.isEmpty(expenseCodes)) {
            return Collections.emptyMap();
        }
        List<String> codes = CollUtil.distinct(CollUtil.filter(new ArrayList<>(expenseCodes),
                StringUtils -> CharSequenceUtil.isNotBlank(StringUtils)));
        if (CollUtil.isEmpty(codes)) {
            return Collections.emptyMap();
        }
        List<ExpenseVO> expenseVOList = FeignUtil.data(expenseRelatedClient.getExpenseTyListByCodes(codes));
        if (CollUtil.isEmpty(expenseVOList)) {
            return Collections.emptyMap();
        }
        return expenseVOList.stream()
                .filter(item -> StringUtils.isNotBlank(item.getExpenseCode()))
                .collect(Collectors.toMap(ExpenseVO::getExpenseCode,
                        item -> StringUtils.defaultIfBlank(item.getBudgetTypeName(), item.getExpenseName()),
                        (left, right) -> left));
    }

    /**
     * Joins names in the order of the codes, dropping codes that have no name. Example: codes [E1,
     * E2, E3] with names N1 and N3 for E1 and E3 give "N1,N3".
     */
    private String joinExpenseNames(List<String> expenseCodes, Map<String, String> expenseNameMap) {
        if (CollUtil.isEmpty(expenseCodes) || CollUtil.isEmpty(expenseNameMap)) {
            return "";
        }
        return expenseCodes.stream()
                .map(expenseNameMap::get)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.joining(","));
    }

    /**
     * Splits the JSON array, maps each code to its name, drops blanks and repeats, and joins with
     * commas. Example: ["T1","T2"] with both mapped to A gives "A", since duplicates are removed
     * by name.
     */
    private String joinProjectThemeNames(String projectThemeCodes, Map<String, String> projectThemeNameMap) {
        if (CharSequenceUtil.isBlank(projectThemeCodes) || CollUtil.isEmpty(projectThemeNameMap)) {
            return "";
        }
        return splitProjectThemeTokens(projectThemeCodes).stream()
                .map(projectThemeNameMap::get)
                .filter(CharSequenceUtil::isNotBlank)
                .distinct()
                .collect(Collectors.joining(","));
    }

    /**
     * Keeps only tokens made of digits and turns them into Long values. Example: ["12","x7"] gives
     * [12].
     */
    private List<Long> parseProjectThemeCodes(String projectThemeCodes) {
        if (CharSequenceUtil.isBlank(projectThemeCodes)) {
            return Collections.emptyList();
        }
        return splitProjectThemeTokens(projectThemeCodes).stream()
                .filter(CharSequenceUtil::isNumeric)
                .map(Long::valueOf)
                .toList();
    }

    /**
     * Parses the stored JSON array text, such as ["T1","T2"], into a list of strings; a blank
     * value gives an empty list.
     */
    private List<String> splitProjectThemeTokens(String projectThemeCodes) {
        if (CharSequenceUtil.isBlank(projectThemeCodes)) {
            return Collections.emptyList();
        }
        return JSON.parseArray(projectThemeCodes, String.class);
    }

    private Map<String, String> loadDictMap(String categoryCode) {
        return dictUtil.getValueNameMap(categoryCode);
    }

    private String getParentCategoryName(String parentCategoryCode, Map<String, String> parentCategoryMap) {
        return getDictDisplayName(parentCategoryMap, parentCategoryCode);
    }

    /**
     * A blank code gives an empty string. Otherwise the result is the dictionary name, or the code
     * itself when the dictionary has no non-blank name for it. Example: code 02 missing from the
     * map shows 02.
     */
    private String getDictDisplayName(Map<String, String> dictMap, String code) {
        if (CharSequenceUtil.isBlank(code)) {
            return "";
        }
        return CharSequenceUtil.blankToDefault(dictMap.get(code), code);
    }

    /**
     * Parses the stored JSON array of expense codes, dropping blanks and duplicates. Example:
     * ["E1","","E1","E2"] gives [E1, E2].
     */
    private List<String> parseExpenseCodes(String expenseCodes) {
        if (StringUtils.isBlank(expenseCodes)) {
            return Collections.emptyList();
        }
        return CollUtil.distinct(CollUtil.filter(JSON.parseArray(expenseCodes, String.class),
                StringUtils -> CharSequenceUtil.isNotBlank(StringUtils)));
    }

    /**
     * Reads the type's allocation rows and returns their distinct non-blank brand codes in row
     * order.
     */
    private List<String> loadActivityBrandCodes(Long activityTypeId) {
        if (Objects.isNull(activityTypeId)) {
            return Collections.emptyList();
        }
        List<String> brandCodes = activityTypeBrandAllocationService.selectBrandAllocationList(
                        Collections.singletonList(activityTypeId))
                .stream()
                .map(ActivityTypeBrandAllocation::getBrandCode)
                .toList();
        return CollUtil.distinct(CollUtil.filter(new ArrayList<>(brandCodes),
                StringUtils -> CharSequenceUtil.isNotBlank(StringUtils)));
    }

    /**
     * Without a project, the activity codes pass unchanged. With a project, empty codes or no
     * project items give an empty list; otherwise a code is kept only if some project item carries
     * it, in activity order. Example: activity codes [A, B, C] and project items with [C, A, D]
     * give [A, C].
     */
    private List<String> buildFinalCodesByProjectItems(List<String> activityCodes,
                                                       List<ProjectItem> projectItems,
                                                       Long projectId,
                                                       Function<ProjectItem, String> projectItemCodeGetter) {
        if (Objects.isNull(projectId)) {
            return activityCodes;
        }
        if (CollUtil.isEmpty(activityCodes) || CollUtil.isEmpty(projectItems)) {
            return Collections.emptyList();
        }
        Set<String> projectCodes = projectItems.stream()
                .map(projectItemCodeGetter)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        return activityCodes.stream()
                .filter(projectCodes::contains)
                .toList();
    }

    /**
     * Maps expense code to its plain expense name for the finance query. Null entries and blank
     * codes are skipped, and the first name per code is kept.
     */
    private Map<String, String> loadExpenseItemMap(List<String> expenseCodes) {
        if (CollUtil.isEmpty(expenseCodes)) {
            return Collections.emptyMap();
        }
        List<ExpenseVO> expenseList = FeignUtil.data(expenseRelatedClient.getExpenseTyListByCodes(expenseCodes));
        if (CollUtil.isEmpty(expenseList)) {
            return Collections.emptyMap();
        }
        return expenseList.stream()
                .filter(item -> Objects.nonNull(item) && StringUtils.isNotBlank(item.getExpenseCode()))
                .collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName, (left, right) -> left));
    }

    /**
     * Maps budget brand codes to series names with one remote call after removing blanks and
     * duplicates.
     */
    private Map<String, String> loadBudgetBrandNameMap(Collection<String> budgetBrandCodes) {
        if (CollUtil.isEmpty(budgetBrandCodes)) {
            return Collections.emptyMap();
        }
        List<String> codes = CollUtil.distinct(CollUtil.filter(new ArrayList<>(budgetBrandCodes),
                StringUtils -> CharSequenceUtil.isNotBlank(StringUtils)));
        if (CollUtil.isEmpty(codes)) {
            return Collections.emptyMap();
        }
        List<MaterialSeriesVO> brandList = FeignUtil.data(materialSeriesService.query(new SeriesQueryDTO(codes)));
        if (CollUtil.isEmpty(brandList)) {
            return Collections.emptyMap();
        }
        return brandList.stream()
                .filter(item -> Objects.nonNull(item) && StringUtils.isNotBlank(item.getCode()))
                .collect(Collectors.toMap(MaterialSeriesVO::getCode, MaterialSeriesVO::getName, (left, right) -> left));
    }

    /**
     * Maps channel codes to their local names, with the same cleaning and first-wins rule as the
     * other loaders.
     */
    private Map<String, String> loadChannelNameMap(Collection<String> channelCodes) {
        if (CollUtil.isEmpty(channelCodes)) {
            return Collections.emptyMap();
        }
        List<String> codes = CollUtil.distinct(CollUtil.filter(new ArrayList<>(channelCodes),
                StringUtils -> CharSequenceUtil.isNotBlank(StringUtils)));
        if (CollUtil.isEmpty(codes)) {
            return Collections.emptyMap();
        }
        List<ChannelVO> channelList = FeignUtil.data(customerRelatedClient.getChannelListByCodes(codes));
        if (CollUtil.isEmpty(channelList)) {
            return Collections.emptyMap();
        }
        return channelList.stream()
                .filter(item -> Objects.nonNull(item) && StringUtils.isNotBlank(item.getChannelCode()))
                .collect(Collectors.toMap(ChannelVO::getChannelCode, ChannelVO::getChannelLocalName, (left, right) -> left));
    }

    /**
     * Maps budget type codes to names through the budget type query.
     */
    private Map<String, String> loadBudgetTypeNameMap(Collection<String> budgetTypeCodes) {
        if (CollUtil.isEmpty(budgetTypeCodes)) {
            return Collections.emptyMap();
        }
        List<String> codes = CollUtil.distinct(CollUtil.filter(new ArrayList<>(budgetTypeCodes),
                StringUtils -> CharSequenceUtil.isNotBlank(StringUtils)));
        if (CollUtil.isEmpty(codes)) {
            return Collections.emptyMap();
        }
        List<BudgetTypeVO> budgetTypeList = FeignUtil.data(expenseRelatedClient.queryBudgetType(new BudgetQueryDTO(codes)));
        if (CollUtil.isEmpty(budgetTypeList)) {
            return Collections.emptyMap();
        }
        return budgetTypeList.stream()
                .filter(item -> Objects.nonNull(item) && StringUtils.isNotBlank(item.getBudgetTypeCode()))
                .collect(Collectors.toMap(BudgetTypeVO::getBudgetTypeCode, BudgetTypeVO::getBudgetTypeName, (left, right) -> left));
    }

    /**
     * Assembles the finance result; expense items and budget brands fall back to their codes when
     * no name was found.
     */
    private ActivityTypeBudgetBrandFinanceVO buildBudgetBrandFinanceResult(List<String> expenseCodes,
                                                                          Map<String, String> expenseNameMap,
                                                                          List<String> budgetBrandCodes,
                                                                          Map<String, String> brandNameMap,
                                                                          List<ProjectBudgetItemVO> projectBudgetItems,
                                                                          List<ExpenseCommitmentVO> expenseCommitments) {
        ActivityTypeBudgetBrandFinanceVO vo = new ActivityTypeBudgetBrandFinanceVO();
        vo.setExpenseItems(buildCommonVOList(expenseCodes, expenseNameMap));
        vo.setBudgetBrands(buildCommonVOList(budgetBrandCodes, brandNameMap));
        vo.setExpenseCommitments(expenseCommitments);
        vo.setProjectBudgetItems(projectBudgetItems);
        return vo;
    }

    /**
     * One code and name pair per code, in order, using the code as the name when the name is
     * missing or blank.
     */
    private List<CommonVO> buildCommonVOList(List<String> codes, Map<String, String> nameMap) {
        if (CollUtil.isEmpty(codes)) {
            return Collections.emptyList();
        }
        return codes.stream()
                .map(code -> new CommonVO(code, StringUtils.defaultIfBlank(nameMap.get(code), code)))
                .toList();
    }

    /**
     * Only the activity discount payment method filters anything. Expense codes whose commitment
     * item has expense category P are then removed, and codes with no commitment item are kept.
     * Example: [E1, E2] with E1 in category P give [E2].
     */
    private List<String> filterExpenseCodesByPaymentMethod(List<String> expenseCodes,
                                                           Map<String, CommitmentItemVO> commitmentItemMap,
                                                           String paymentMethod) {
        if (!StringUtils.equals(PAYMENT_METHOD_ACTIVITY_DISCOUNT, paymentMethod) || CollUtil.isEmpty(expenseCodes)) {
            return expenseCodes;
        }
        return expenseCodes.stream()
                .filter(expenseCode -> {
                    CommitmentItemVO commitmentItem = commitmentItemMap.get(expenseCode);
                    return Objects.isNull(commitmentItem)
                            || !StringUtils.equals(EXPENSE_CATEGORY_P, commitmentItem.getExpenseCategory());
                })
                .toList();
    }

    /**
     * One entry per expense code. The commitment pair is set only when a commitment item was
     * found; otherwise it is left null.
     */
    private List<ExpenseCommitmentVO> buildExpenseCommitments(List<String> expenseCodes,
                                                               Map<String, String> expenseNameMap,
                                                               Map<String, CommitmentItemVO> commitmentItemMap) {
        if (CollUtil.isEmpty(expenseCodes)) {
            return Collections.emptyList();
        }
        return expenseCodes.stream()
                .map(expenseCode -> {
                    ExpenseCommitmentVO vo = new ExpenseCommitmentVO();
                    vo.setExpense(new CommonVO(expenseCode, StringUtils.defaultIfBlank(expenseNameMap.get(expenseCode), expenseCode)));
                    CommitmentItemVO commitmentItem = commitmentItemMap.get(expenseCode);
                    if (Objects.nonNull(commitmentItem)) {
                        vo.setCommitment(new CommonVO(commitmentItem.getItemCode(), commitmentItem.getItemLocalName()));
                    }
                    return vo;
                })
                .toList();
    }

    /**
     * Keeps project items whose brand and expense are both in the final lists, then resolves
     * channel and budget type names only for those. Example: final brands [B1] and expenses [E1]
     * with items (B1, E1, C1) and (B1, E2, C2) give one line, for channel C1.
     */
    private List<ProjectBudgetItemVO> buildProjectBudgetItems(List<String> finalBrandCodes,
                                                              List<String> finalExpenseCodes,
                                                              List<ProjectItem> projectItems,
                                                              Map<String, String> brandNameMap) {
        if (CollUtil.isEmpty(finalBrandCodes) || CollUtil.isEmpty(finalExpenseCodes) || CollUtil.isEmpty(projectItems)) {
            return Collections.emptyList();
        }
        Set<String> finalBrandCodeSet = new LinkedHashSet<>(finalBrandCodes);
        Set<String> finalExpenseCodeSet = new LinkedHashSet<>(finalExpenseCodes);
        List<ProjectItem> matchedItems = projectItems.stream()
                .filter(item -> Objects.nonNull(item)
                        && finalBrandCodeSet.contains(item.getMaterialSeriesCode())
                        && finalExpenseCodeSet.contains(item.getExpenseTypeCode()))
                .toList();
        if (CollUtil.isEmpty(matchedItems)) {
            return Collections.emptyList();
        }
        Map<String, String> channelNameMap = loadChannelNameMap(matchedItems.stream().map(ProjectItem::getChannelCode).toList());
        Map<String, String> budgetTypeNameMap = loadBudgetTypeNameMap(matchedItems.stream().map(ProjectItem::getBudgetTypeCode).toList());
        return matchedItems.stream()
                .map(item -> toProjectBudgetItemVO(item, brandNameMap, channelNameMap, budgetTypeNameMap))
                .toList();
    }

    /**
     * Copies the brand, channel and budget type codes, each name falling back to its code.
     */
    private ProjectBudgetItemVO toProjectBudgetItemVO(ProjectItem item,
                                                      Map<String, String> brandNameMap,
                                                      Map<String, String> channelNameMap,
                                                      Map<String, String> budgetTypeNameMap) {
        ProjectBudgetItemVO vo = new ProjectBudgetItemVO();
        vo.setBudgetBrandCode(item.getMaterialSeriesCode());
        vo.setBudgetBrandName(StringUtils.defaultIfBlank(brandNameMap.get(item.getMaterialSeriesCode()), item.getMaterialSeriesCode()));
        vo.setChannelCode(item.getChannelCode());
        vo.setChannelName(StringUtils.defaultIfBlank(channelNameMap.get(item.getChannelCode()), item.getChannelCode()));
        vo.setBudgetTypeCode(item.getBudgetTypeCode());
        vo.setBudgetTypeName(StringUtils.defaultIfBlank(budgetTypeNameMap.get(item.getBudgetTypeCode()), item.getBudgetTypeCode()));
        return vo;
    }

    /**
     * Fetches the commitment item of each distinct expense code for the current calendar year, one
     * remote call per code; codes with no reply are left out of the map.
     */
    private Map<String, CommitmentItemVO> loadCommitmentItemMap(Collection<String> expenseCodes) {
        if (CollUtil.isEmpty(expenseCodes)) {
            return Collections.emptyMap();
        }
        List<String> codes = CollUtil.distinct(CollUtil.filter(new ArrayList<>(expenseCodes),
                StringUtils -> CharSequenceUtil.isNotBlank(StringUtils)));
        if (CollUtil.isEmpty(codes)) {
            return Collections.emptyMap();
        }
        // The year comes from the server clock at call time, so the commitment items returned
        // change when the calendar year changes.
        String settingYear = String.valueOf(LocalDate.now().getYear());
        Map<String, CommitmentItemVO> commitmentItemMap = new LinkedHashMap<>();
        codes.forEach(expenseCode -> {
            ExpenseTypeCommitmentItemQueryDTO queryDTO = new ExpenseTypeCommitmentItemQueryDTO();
            queryDTO.setExpenseCode(expenseCode);
            queryDTO.setSettingYear(settingYear);
            CommitmentItemVO commitmentItem = FeignUtil.data(expenseRelatedClient.queryCommitmentItemCodeByExpenseCode(queryDTO));
            if (Objects.nonNull(commitmentItem)) {
                commitmentItemMap.put(expenseCode, commitmentItem);
            }
        });
        return commitmentItemMap;
    }

    /**
     * Carries the batch lookups from fillActivityTypePageVOList to fillPageVO, so each row reads
     * shared maps instead of querying again.
     */
    private record ActivityTypePageFillContext(Map<Long, List<ActivityTypeBrandAllocation>> brandAllocationMap,
                                               Map<String, MaterialSeriesVO> brandMap,
                                               Map<String, String> projectThemeNameMap,
                                               Map<String, String> parentCategoryMap,
                                               Map<String, String> activityCategoryMap,
                                               Map<String, String> assessmentDimensionMap,
                                               Map<String, String> brandAllocationRuleMap,
                                               Map<String, List<ActivityTypeMaterialGroupCategoryItemVO>> salesCategoryRangeMap) {
    }
}
