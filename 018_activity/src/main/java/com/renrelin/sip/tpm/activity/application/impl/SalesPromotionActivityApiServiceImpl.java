/*
 * Implements the sales promotion activity on top of the shared activity modify base class. It
 * covers creating, modifying and submitting activities, building detail views, and the lookup and
 * store import helpers used by the edit form. Save and modify run prepareActivityDTO, validateBase
 * and validateBusiness in that order before handing off to the inherited save methods.
 * saveOtherInfo then writes one store row per imported store, tied to the saved items by list
 * position. Detail reads rebuild each item from the shared detail context, attach its stored
 * stores, and refresh category and store names from the dictionary and store lookups. The BOM
 * burst queries read either a project's burst list or the enabled data center varieties, and every
 * dictionary name goes through loadDictNameMap.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.excel.EasyExcel;
import com.renrelin.sip.common.listener.ImportDataListener;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.constants.BusinessZoneEnum;
import com.renrelin.sip.dataCenter.client.BomBurstVarietyClient;
import com.renrelin.sip.dataCenter.client.DictClient;
import com.renrelin.sip.dataCenter.client.StoreClient;
import com.renrelin.sip.dataCenter.dto.DcBomBurstVarietyQueryDTO;
import com.renrelin.sip.dataCenter.enums.StatusEnum;
import com.renrelin.sip.dataCenter.vo.DcBomBurstVarietyVO;
import com.renrelin.sip.dataCenter.vo.DictItemMinVo;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.tpm.activity.application.ActivityApiService;
import com.renrelin.sip.tpm.activity.application.SalesPromotionActivityApiService;
import com.renrelin.sip.tpm.activity.application.support.AbstractActivityModifyService;
import com.renrelin.sip.tpm.activity.application.support.ActivityDetailContext;
import com.renrelin.sip.tpm.activity.application.support.ActivityDetailSupport;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemSalesPromotionStore;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityItemSalesPromotionStoreService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivitySplitTsService;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectBomBurstService;
import com.renrelin.sip.tpm.activity.dto.CommonActivityDetailDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemExtendDTO;
import com.renrelin.sip.tpm.activity.dto.SalesPromotionActivityDTO;
import com.renrelin.sip.tpm.activity.dto.SalesPromotionActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.SalesPromotionActivityItemExtendDTO;
import com.renrelin.sip.tpm.activity.dto.SalesPromotionActivityModifyDTO;
import com.renrelin.sip.tpm.activity.dto.SalesPromotionBomBurstCategoryQueryDTO;
import com.renrelin.sip.tpm.activity.dto.SalesPromotionBomBurstSpecificationQueryDTO;
import com.renrelin.sip.tpm.activity.dto.SalesPromotionStoreImportDTO;
import com.renrelin.sip.tpm.activity.dto.base.BaseActivityDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityCategoryEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.enums.AssessmentDimensionEnum;
import com.renrelin.sip.tpm.activity.enums.ParentCategoryEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyCheckVO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyFieldRuleVO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyResultVO;
import com.renrelin.sip.tpm.activity.vo.ProjectBomBurstVO;
import com.renrelin.sip.tpm.activity.vo.SalesPromotionActivityDetailVO;
import com.renrelin.sip.tpm.activity.vo.SalesPromotionBomBurstCategoryVO;
import com.renrelin.sip.tpm.activity.vo.SalesPromotionBomBurstSpecificationVO;
import com.renrelin.sip.tpm.activity.vo.SalesPromotionStoreImportVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Typed on SalesPromotionActivityDTO, so the inherited save and modify steps and the protected
 * overrides below all work with the sales promotion DTO; the modify DTO from modifySave passes
 * through the same typed private methods.
 */
@Slf4j
@Service
public class SalesPromotionActivityApiServiceImpl extends AbstractActivityModifyService<SalesPromotionActivityDTO>
        implements SalesPromotionActivityApiService {

    /**
     * Dictionary codes for loadDictNameMap. The category dictionary resolves category names and,
     * in addSpecification, material group names. The specs dictionary resolves specification
     * names.
     */
    private static final String BOM_CATEGORY_DICT_CODE = "bom_category";
    private static final String BOM_SPECS_DICT_CODE = "bom_specs";

    @Resource
    private ActivityDetailSupport activityDetailSupport;

    @Resource
    private ProjectBomBurstService projectBomBurstService;

    @Resource
    private BomBurstVarietyClient bomBurstVarietyClient;

    @Resource
    private DictClient dictClient;

    @Resource
    private StoreClient storeClient;

    /**
     * Holds the per item store rows: batchInsert writes them on save and selectByActivityItemIds
     * reads them back for detail.
     */
    @Resource
    private ActivityItemSalesPromotionStoreService activityItemSalesPromotionStoreService;

    /**
     * Generic activity service that performs the actual submission once apply has run the sales
     * promotion checks.
     */
    @Resource
    private ActivityApiService activityApiService;

    /**
     * Used only by validateSalesPromotionApplyData, to require stored split rows before
     * submission.
     */
    @Resource
    private ActivitySplitTsService activitySplitTsService;

    @Override
    public String getActivityCode() {
        return generateActivityCode();
    }

    /**
     * The transaction rolls back on any Throwable, checked exceptions included, so a failure
     * anywhere in the save undoes every write made in it.
     */
    @Override
    @Transactional(rollbackFor = Throwable.class)
    public Long save(SalesPromotionActivityDTO dto) {
        // New activities must arrive without an id. A null dto passes this check and is then
        // rejected by prepareActivityDTO.
        Asserts.fail(dto != null && dto.getId() != null, "新增活动不支持传入活动ID，请使用修改接口");
        prepareActivityDTO(dto);
        validateBase(dto);
        validateBusiness(dto);
        // Hands the prepared and validated DTO to the inherited save flow and returns the new
        // activity id.
        return saveActivityWithSubmit(dto);
    }

    @Override
    public List<SalesPromotionBomBurstCategoryVO> queryBomBurstCategories(SalesPromotionBomBurstCategoryQueryDTO dto) {
        Asserts.notNull(dto, "动销活动爆量品类查询入参不能为空");
        // Blank and duplicate brand codes are dropped first. If none remain, the method returns an
        // empty list without any remote or dictionary call.
        List<String> budgetBrandCodes = dto.getBudgetBrandCodes().stream()
                .filter(StringUtils::isNotBlank)
                .distinct()
                .toList();
        if (budgetBrandCodes.isEmpty()) {
            return Collections.emptyList();
        }
        // A LinkedHashMap keyed by category code keeps first seen order and merges repeats, so a
        // category shared by several burst rows appears once.
        Map<String, SalesPromotionBomBurstCategoryVO> categoryMap = new LinkedHashMap<>();
        Map<String, String> bomCategoryNameMap = loadBomCategoryNameMap();
        // With a project id, the project's own burst list is filtered locally by brand. Without
        // one, the data center is asked for enabled varieties of those brands.
        if (dto.getProjectId() != null) {
            List<ProjectBomBurstVO> projectBomBurstList = projectBomBurstService.list(dto.getProjectId());
            for (ProjectBomBurstVO item : projectBomBurstList) {
                // Rows of brands outside the requested set are skipped. The row's category name
                // field is what is used as the category code.
                if (item == null || !budgetBrandCodes.contains(item.getBudgetBrandCode())) {
                    continue;
                }
                addCategory(categoryMap, item.getCategoryName(), bomCategoryNameMap);
            }
        } else {
            DcBomBurstVarietyQueryDTO queryDTO = new DcBomBurstVarietyQueryDTO();
            queryDTO.setBudgetBrandCodes(budgetBrandCodes);
            queryDTO.setStatus(StatusEnum.ENABLED.getStatus());
            // FeignUtil.data unwraps the remote response. The brand and status filters are applied
            // by the remote query here, so only null rows are skipped locally.
            List<DcBomBurstVarietyVO> bomBurstVarietyList = FeignUtil.data(bomBurstVarietyClient.list(queryDTO));
            for (DcBomBurstVarietyVO item : bomBurstVarietyList) {
                if (item == null) {
                    continue;
                }
                addCategory(categoryMap, item.getCategoryName(), bomCategoryNameMap);
            }
        }
        // Returns an immutable copy of the merged categories in first seen order.
        return List.copyOf(categoryMap.values());
    }

    @Override
    public List<SalesPromotionBomBurstSpecificationVO> queryBomBurstSpecifications(
            SalesPromotionBomBurstSpecificationQueryDTO dto) {
        Asserts.notNull(dto, "动销活动爆量规格查询入参不能为空");
        // Unlike the category query, a category code is mandatory here. It is trimmed before
        // matching.
        Asserts.notBlank(dto.getCategoryCode(), "品类编码不能为空");
        List<String> budgetBrandCodes = dto.getBudgetBrandCodes().stream()
                .filter(StringUtils::isNotBlank)
                .distinct()
                .toList();
        if (budgetBrandCodes.isEmpty()) {
            return Collections.emptyList();
        }
        String categoryCode = StringUtils.trim(dto.getCategoryCode());
        Map<String, SalesPromotionBomBurstSpecificationVO> specificationMap = new LinkedHashMap<>();
        Map<String, String> bomCategoryNameMap = loadBomCategoryNameMap();
        // Both dictionaries are loaded once per call, so every specification added below reuses
        // the same two lookups.
        Map<String, String> bomSpecificationNameMap = loadDictNameMap(BOM_SPECS_DICT_CODE);
        if (dto.getProjectId() != null) {
            List<ProjectBomBurstVO> projectBomBurstList = projectBomBurstService.list(dto.getProjectId());
            for (ProjectBomBurstVO item : projectBomBurstList) {
                // A project row counts only if its brand is requested, its category name equals
                // the trimmed category code exactly, and it carries a specification list. Each
                // code in that list becomes one candidate specification.
                if (item == null || !budgetBrandCodes.contains(item.getBudgetBrandCode())
                        || !StringUtils.equals(categoryCode, item.getCategoryName())
                        || item.getSpecificationCodes() == null) {
                    continue;
                }
                for (String specificationCode : item.getSpecificationCodes()) {
                    addSpecification(specificationMap, item.getMaterialGroup(), specificationCode, bomCategoryNameMap,
                            bomSpecificationNameMap);
                }
            }
        } else {
            DcBomBurstVarietyQueryDTO queryDTO = new DcBomBurstVarietyQueryDTO();
            queryDTO.setBudgetBrandCodes(budgetBrandCodes);
            // In the data center branch the category filter is pushed into the remote query, and
            // each variety row carries a single specification code.
            queryDTO.setCategoryName(categoryCode);
            queryDTO.setStatus(StatusEnum.ENABLED.getStatus());
            List<DcBomBurstVarietyVO> bomBurstVarietyList = FeignUtil.data(bomBurstVarietyClient.list(queryDTO));
            for (DcBomBurstVarietyVO item : bomBurstVarietyList) {
                if (item == null) {
                    continue;
                }
                addSpecification(specificationMap, item.getMaterialGroup(), item.getSpecificationCode(),
                        bomCategoryNameMap, bomSpecificationNameMap);
            }
        }
        // Returns an immutable copy; specifications are ordered by their first appearance across
        // the rows.
        return List.copyOf(specificationMap.values());
    }

    @Override
    public void exportStoreImportTemplate(HttpServletResponse response) {
        // Only these three header titles are passed to the export utility, with null data, to
        // produce the import template.
        String[] headers = {"门店编码", "门店名称", "单店费用（元）"};
        EasyExcelExportUtils.export("动销活动食代说门店导入模板", headers, null, response);
    }

    @Override
    public List<SalesPromotionStoreImportVO> importStore(MultipartFile file, String soldToCode,
            String chainCode) {
        Asserts.notNull(file, "门店导入文件不能为空");
        List<SalesPromotionStoreImportVO> importList = new ArrayList<>();
        try {
            // The listener hands each parsed batch to importList.addAll, so the list collects
            // every row read from the first sheet.
            ImportDataListener<SalesPromotionStoreImportVO> importDataListener =
                    new ImportDataListener<>(SalesPromotionStoreImportVO.class, importList::addAll);
            EasyExcel.read(file.getInputStream(), SalesPromotionStoreImportVO.class, importDataListener).sheet()
                    .doRead();
        } catch (IOException e) {
            // A read failure is logged and turned into an assertion failure rather than
            // propagating the IOException.
            log.error("动销活动食代说门店导入文件解析失败", e);
            Asserts.fail("动销活动食代说门店导入文件解析失败");
        }
        // Rows whose code, name and fee are all blank or null are dropped, so trailing empty
        // spreadsheet rows do not fail validation. A file holding only such rows yields an empty
        // list.
        List<SalesPromotionStoreImportVO> effectiveImportList = importList.stream()
                .filter(Objects::nonNull)
                .filter(this::hasStoreImportValue)
                .toList();
        if (CollUtil.isEmpty(effectiveImportList)) {
            return Collections.emptyList();
        }
        // Store codes are trimmed before lookup, validation and mapping, so ' S001 ' and 'S001'
        // are treated as the same store.
        Map<String, StoreVO> storeMap = queryStoreMapByImportList(effectiveImportList);
        // Validation needs the store map, so it runs after the lookup. The first problem found
        // aborts the whole import.
        validateStoreImportData(effectiveImportList, storeMap);
        // Each row is returned with its trimmed code, the store master's name when the store was
        // found, and its fee scaled to two decimals.
        return effectiveImportList.stream()
                .map(item -> toSalesPromotionStoreImportVO(item, storeMap.get(StringUtils.trim(item.getStoreCode()))))
                .toList();
    }

    @Override
    public SalesPromotionActivityDetailVO detail(CommonActivityDetailDTO dto) {
        Asserts.notNull(dto, "动销活动详情入参不能为空");
        Asserts.notNull(dto.getId(), "活动ID不能为空");
        // A null effectiveOnly counts as true; only an explicit FALSE passes false to the detail
        // context.
        ActivityDetailContext detailContext = activityDetailSupport.queryDetailContext(
                dto.getId(),
                !Boolean.FALSE.equals(dto.getEffectiveOnly())
        );
        ActivityInfo activityInfo = detailContext.getActivityInfo();
        // Activities of other types are rejected, so this entry never renders them with the sales
        // promotion item mapping.
        Asserts.fail(!StringUtils.equals(ActivityCategoryEnum.SALES_PROMOTION.getCode(), activityInfo.getType()),
                "非动销活动不能从动销活动入口查询详情");
        return buildSalesPromotionDetailVO(detailContext);
    }

    @Override
    public ActivityModifyCheckVO checkModify(CommonActivityDetailDTO dto) {
        Asserts.notNull(dto, "动销活动修改校验入参不能为空");
        Asserts.notNull(dto.getId(), "活动ID不能为空");
        // After the id checks, the decision is left entirely to the inherited modify check.
        return checkModifyAllowed(dto.getId());
    }

    /**
     * Uses the same preparation and validation order as save, inside a transaction that rolls back
     * on any Throwable. The original activity id and the submit flag from the DTO are passed on to
     * the inherited modify flow.
     */
    @Override
    @Transactional(rollbackFor = Throwable.class)
    public ActivityModifyResultVO modifySave(SalesPromotionActivityModifyDTO dto) {
        Asserts.notNull(dto, "动销活动修改入参不能为空");
        prepareActivityDTO(dto);
        validateBase(dto);
        validateBusiness(dto);
        return saveModifyActivity(dto, dto.getOriginalActivityId(), dto.getSubmitAfterSave());
    }

    @Override
    public Boolean apply(Long id, Boolean showMessage) {
        // The sales promotion checks run before the generic apply. A null showMessage is treated
        // as TRUE.
        validateSalesPromotionApplyData(id);
        return activityApiService.apply(id, !Boolean.FALSE.equals(showMessage));
    }

    @Override
    protected String getModifyActivityTypeCode() {
        return ActivityCategoryEnum.SALES_PROMOTION.getCode();
    }

    @Override
    protected List<ActivityModifyFieldRuleVO> resolveModifyFieldRules(ActivityInfo originalActivity) {
        // Each entry marks one field as not modifiable. Codes and display names come in pairs so
        // both halves are locked. The same pairs are enforced on the server by the two locked
        // field validators below.
        return List.of(
                buildNotModifyFieldRule("soldToName", "经销商名称", "经销商名称不可修改"),
                buildNotModifyFieldRule("activityTypeCode", "活动类型", "活动类型不可修改"),
                buildNotModifyFieldRule("activityTypeName", "活动类型", "活动类型不可修改"),
                buildNotModifyFieldRule("activityChannelScope", "活动渠道范围", "活动渠道范围不可修改"),
                buildNotModifyFieldRule("activityChannelScopeName", "活动渠道范围", "活动渠道范围不可修改"),
                buildNotModifyFieldRule("chainCode", "连锁名称", "连锁名称不可修改"),
                buildNotModifyFieldRule("chainName", "连锁名称", "连锁名称不可修改"),
                buildNotModifyFieldRule("chainType", "连锁类型", "连锁类型不可修改"),
                buildNotModifyFieldRule("chainTypeName", "连锁类型", "连锁类型不可修改")
        );
    }

    @Override
    protected Boolean submitModifyActivity(Long activityId) {
        // Both submit overrides go through apply with messages shown, so anything submitted this
        // way first passes validateSalesPromotionApplyData.
        return apply(activityId, Boolean.TRUE);
    }

    @Override
    protected Boolean submitSavedActivity(Long activityId) {
        return apply(activityId, Boolean.TRUE);
    }

    @Override
    protected void validateModifyLockedFields(SalesPromotionActivityDTO dto, ActivityInfo originalActivity) {
        // Locked fields are compared against the stored original activity, which is loaded through
        // detail.
        validateSalesPromotionModifyLockedFields(dto, originalActivity.getId());
    }

    private void prepareActivityDTO(SalesPromotionActivityDTO dto) {
        Asserts.notNull(dto, "动销活动保存入参不能为空");
        // Forcing the type here keeps save and modify from persisting any other activity type
        // through this service, whatever the caller sent.
        dto.setType(ActivityCategoryEnum.SALES_PROMOTION.getCode());
        setActivityItemExtendInfo(dto);
    }

    private void validateBase(SalesPromotionActivityDTO dto) {
        Asserts.notNull(dto, "动销活动保存入参不能为空");
        // The checks stop at the first failure. A start date equal to the end date is allowed,
        // because only isAfter fails.
        Asserts.notEmpty(dto.getBusinessZoneIdList(), "业务空间不能为空");
        Asserts.notBlank(dto.getActivityName(), "活动名称不能为空");
        Asserts.notNull(dto.getActivityStartDate(), "活动开始日期不能为空");
        Asserts.notNull(dto.getActivityEndDate(), "活动结束日期不能为空");
        Asserts.fail(dto.getActivityStartDate().isAfter(dto.getActivityEndDate()), "活动开始日期不能晚于活动结束日期");
        Asserts.notBlank(dto.getRemark(), "申请事由不能为空");
        Asserts.notEmpty(dto.getActivityItemList(), "费用明细不能为空");
    }

    private void validateBusiness(SalesPromotionActivityDTO dto) {
        // An activity may carry both zones. Every item must then pass both the DAYAOYE and the
        // SHIDAISHUO rules, so the amount must be above 0 even though SHIDAISHUO alone accepts 0.
        boolean dayao = containsBusinessZone(dto, BusinessZoneEnum.DAYAOYE);
        boolean shidai = containsBusinessZone(dto, BusinessZoneEnum.SHIDAISHUO);
        Asserts.fail(!dayao && !shidai, "动销活动业务空间仅支持大药业或食代说");
        for (SalesPromotionActivityItemDTO itemDTO : dto.getActivityItemList()) {
            // The common checks come first because the zone checks read the amount, brand list and
            // extend object without null checks of their own.
            validateCommonItem(itemDTO);
            if (dayao) {
                validateDayaoItem(dto, itemDTO);
            }
            if (shidai) {
                validateShidaiItem(itemDTO);
            }
        }
    }

    private void setActivityItemExtendInfo(SalesPromotionActivityDTO dto) {
        // 扩展信息保持入参原值，无需补充
    }

    private ActivityModifyFieldRuleVO buildNotModifyFieldRule(String fieldCode, String fieldName, String reason) {
        ActivityModifyFieldRuleVO fieldRuleVO = new ActivityModifyFieldRuleVO();
        fieldRuleVO.setFieldCode(fieldCode);
        fieldRuleVO.setFieldName(fieldName);
        fieldRuleVO.setCanModify(Boolean.FALSE);
        fieldRuleVO.setReason(reason);
        return fieldRuleVO;
    }

    private void validateSalesPromotionApplyData(Long id) {
        Asserts.notNull(id, "活动ID不能为空");
        // Reads with effectiveOnly false, unlike the default detail call.
        ActivityDetailContext detailContext = activityDetailSupport.queryDetailContext(id, false);
        ActivityInfo activityInfo = detailContext.getActivityInfo();
        Asserts.notNull(activityInfo, "活动不存在");
        Asserts.fail(!StringUtils.equals(ActivityCategoryEnum.SALES_PROMOTION.getCode(), activityInfo.getType()),
                "非动销活动不能从动销活动入口提交");
        // Only activities in OPEN, RE_OPEN or REJECTED status may be submitted. Any other status
        // fails with a hint to refresh the page.
        Asserts.fail(!List.of(ActivityStatusEnum.OPEN.getCode(), ActivityStatusEnum.RE_OPEN.getCode(),
                ActivityStatusEnum.REJECTED.getCode()).contains(activityInfo.getStatus()), "活动状态错误, 请刷新页面后进行操作");
        // Items, series splits and split rows must all already be saved. They are read from
        // storage, not from any request.
        Asserts.notEmpty(detailContext.getActivityItemList(), "费用明细不能为空，请先保存完整活动");
        Asserts.notEmpty(detailContext.getSeriesSplitList(), "品牌拆分不能为空，请先保存完整活动");
        Asserts.notEmpty(activitySplitTsService.selectByActivityId(id), "费用拆分数据不能为空，请先保存完整活动");
    }

    private void validateSalesPromotionModifyLockedFields(SalesPromotionActivityDTO dto, Long originalActivityId) {
        // 按序号逐条比对原活动明细的锁定字段
        SalesPromotionActivityDetailVO originalDetail = queryOriginalSalesPromotionDetail(originalActivityId);
        Map<Integer, SalesPromotionActivityItemDTO> newItemMap = buildSalesPromotionItemIndexMap(dto.getActivityItemList());
        // Only original items are walked. An original index missing from the request fails as a
        // deletion, while request items with new indexes are not checked here.
        for (SalesPromotionActivityItemDTO originalItem : Optional.ofNullable(originalDetail.getActivityItemList())
                .orElse(Collections.emptyList())) {
            if (originalItem == null) {
                continue;
            }
            String itemPrefix = itemPrefix(originalItem);
            // Items are matched by index, not position. For original rows 1 and 2 against request
            // rows 2, 1 and 3, both originals are found regardless of order, and row 3 is treated
            // as new.
            SalesPromotionActivityItemDTO newItem = newItemMap.get(originalItem.getIndex());
            Asserts.notNull(newItem, itemPrefix + "不可删除");
            validateSalesPromotionItemLockedFields(itemPrefix, originalItem, newItem);
            validateSalesPromotionExtendLockedFields(itemPrefix, originalItem.getItemExtend(), newItem.getItemExtend());
        }
    }

    private SalesPromotionActivityDetailVO queryOriginalSalesPromotionDetail(Long originalActivityId) {
        CommonActivityDetailDTO detailDTO = new CommonActivityDetailDTO();
        detailDTO.setId(originalActivityId);
        // FALSE is passed explicitly; detail forwards it as false to the detail context.
        detailDTO.setEffectiveOnly(Boolean.FALSE);
        return detail(detailDTO);
    }

    private Map<Integer, SalesPromotionActivityItemDTO> buildSalesPromotionItemIndexMap(
            List<SalesPromotionActivityItemDTO> itemList) {
        // 以序号作为与原明细匹配的键，不依赖列表顺序
        Map<Integer, SalesPromotionActivityItemDTO> itemMap = new LinkedHashMap<>();
        // Null items and items without an index are skipped. When two items share an index, the
        // later one replaces the earlier.
        for (SalesPromotionActivityItemDTO itemDTO : Optional.ofNullable(itemList).orElse(Collections.emptyList())) {
            if (itemDTO != null && itemDTO.getIndex() != null) {
                itemMap.put(itemDTO.getIndex(), itemDTO);
            }
        }
        return itemMap;
    }

    private void validateSalesPromotionItemLockedFields(String itemPrefix, SalesPromotionActivityItemDTO originalItem,
            SalesPromotionActivityItemDTO newItem) {
        // Both code and name must match. StringUtils.equals treats two nulls as equal, so a field
        // absent on both sides passes.
        Asserts.fail(!StringUtils.equals(originalItem.getSoldToCode(), newItem.getSoldToCode())
                        || !StringUtils.equals(originalItem.getSoldToName(), newItem.getSoldToName()),
                itemPrefix + "经销商名称不可修改");
        Asserts.fail(!StringUtils.equals(originalItem.getActivityTypeCode(), newItem.getActivityTypeCode())
                        || !StringUtils.equals(originalItem.getActivityTypeName(), newItem.getActivityTypeName()),
                itemPrefix + "活动类型不可修改");
    }

    private void validateSalesPromotionExtendLockedFields(String itemPrefix,
            SalesPromotionActivityItemExtendDTO originalExtend, SalesPromotionActivityItemExtendDTO newExtend) {
        // Unlike the item fields, a missing extend object on either side fails rather than
        // comparing as equal.
        Asserts.notNull(originalExtend, itemPrefix + "原扩展信息不能为空");
        Asserts.notNull(newExtend, itemPrefix + "扩展信息不能为空");
        Asserts.fail(!StringUtils.equals(originalExtend.getActivityChannelScope(), newExtend.getActivityChannelScope())
                        || !StringUtils.equals(originalExtend.getActivityChannelScopeName(), newExtend.getActivityChannelScopeName()),
                itemPrefix + "活动渠道范围不可修改");
        Asserts.fail(!StringUtils.equals(originalExtend.getChainCode(), newExtend.getChainCode())
                        || !StringUtils.equals(originalExtend.getChainName(), newExtend.getChainName()),
                itemPrefix + "连锁名称不可修改");
        Asserts.fail(!StringUtils.equals(originalExtend.getChainType(), newExtend.getChainType())
                        || !StringUtils.equals(originalExtend.getChainTypeName(), newExtend.getChainTypeName()),
                itemPrefix + "连锁类型不可修改");
    }

    @Override
    protected void saveOtherInfo(SalesPromotionActivityDTO dto, ActivityInfo activityInfo,
                                 List<ActivityItem> activityItems) {
        // Store rows are built from the request DTO, paired with the saved item entities, and
        // written in one batch.
        List<ActivityItemSalesPromotionStore> storeList = buildActivityItemSalesPromotionStores(dto, activityInfo,
                activityItems);
        activityItemSalesPromotionStoreService.batchInsert(storeList);
    }

    private SalesPromotionActivityDetailVO buildSalesPromotionDetailVO(ActivityDetailContext detailContext) {
        SalesPromotionActivityDetailVO detailVO = new SalesPromotionActivityDetailVO();
        // Activity fields are copied except activityItemList, which is rebuilt below with sales
        // promotion item types.
        BeanUtils.copyProperties(detailContext.getActivityInfo(), detailVO, "activityItemList");
        // The status code is turned into its display message through the status enum.
        detailVO.setStatusName(ActivityStatusEnum.queryMsgByCode(detailContext.getActivityInfo().getStatus()));
        detailVO.setActivityItemList(buildSalesPromotionItemDetailList(detailContext));
        detailVO.setBudgetInfoList(activityDetailSupport.buildActivityBudgetInfoDetailList(detailContext));
        return detailVO;
    }

    private List<SalesPromotionActivityItemDTO> buildSalesPromotionItemDetailList(ActivityDetailContext detailContext) {
        // A null base list gives an empty item list, without querying stores.
        List<CommonActivityItemDTO> activityItemList = activityDetailSupport.buildBaseActivityItemDetailList(detailContext);
        if (activityItemList == null) {
            return Collections.emptyList();
        }
        // Stores for all items are loaded in one query and their names in one store lookup. They
        // are then grouped by item id, so each item picks only its own rows.
        List<ActivityItemSalesPromotionStore> storeList = queryDetailSalesPromotionStoreList(activityItemList);
        Map<String, StoreVO> storeMap = queryStoreMapByStoreList(storeList);
        // Collectors.groupingBy throws on a null key, so every stored row read here must carry an
        // activity item id.
        Map<Long, List<ActivityItemSalesPromotionStore>> itemStoreMap = storeList.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.groupingBy(ActivityItemSalesPromotionStore::getActivityItemId));
        Map<String, String> bomCategoryNameMap = loadBomCategoryNameMap();
        return activityItemList.stream()
                .filter(Objects::nonNull)
                .map(itemDTO -> toSalesPromotionItem(itemDTO, itemStoreMap, storeMap, bomCategoryNameMap))
                .toList();
    }

    private SalesPromotionActivityItemDTO toSalesPromotionItem(CommonActivityItemDTO itemDTO,
            Map<String, String> bomCategoryNameMap) {
        SalesPromotionActivityItemDTO salesPromotionItemDTO = new SalesPromotionActivityItemDTO();
        // Everything except itemExtend is copied; itemExtend has a different type and is converted
        // separately.
        BeanUtils.copyProperties(itemDTO, salesPromotionItemDTO, "itemExtend");
        salesPromotionItemDTO.setItemExtend(toSalesPromotionItemExtend(itemDTO.getItemExtend(), bomCategoryNameMap));
        return salesPromotionItemDTO;
    }

    private SalesPromotionActivityItemDTO toSalesPromotionItem(CommonActivityItemDTO itemDTO,
            Map<Long, List<ActivityItemSalesPromotionStore>> itemStoreMap, Map<String, StoreVO> storeMap,
            Map<String, String> bomCategoryNameMap) {
        SalesPromotionActivityItemDTO salesPromotionItemDTO = toSalesPromotionItem(itemDTO, bomCategoryNameMap);
        // Items without stored stores get an empty list rather than null.
        List<SalesPromotionStoreImportDTO> storeImportList = Optional
                .ofNullable(itemStoreMap.get(itemDTO.getId()))
                .orElse(Collections.emptyList())
                .stream()
                .filter(Objects::nonNull)
                .map(store -> toSalesPromotionStoreImportDTO(store, storeMap.get(store.getStoreCode())))
                .toList();
        salesPromotionItemDTO.setStoreImportList(storeImportList);
        return salesPromotionItemDTO;
    }

    private SalesPromotionActivityItemExtendDTO toSalesPromotionItemExtend(
            CommonActivityItemExtendDTO itemExtendDTO, Map<String, String> bomCategoryNameMap) {
        // A null extend yields null, which the locked field check then rejects as a missing
        // original extend.
        if (itemExtendDTO == null) {
            return null;
        }
        SalesPromotionActivityItemExtendDTO salesPromotionItemExtendDTO = new SalesPromotionActivityItemExtendDTO();
        BeanUtils.copyProperties(itemExtendDTO, salesPromotionItemExtendDTO);
        // The category name is replaced from the category dictionary by category code. When the
        // code is absent from the dictionary, the stored name is kept.
        salesPromotionItemExtendDTO.setCategoryName(StringUtils.defaultIfBlank(
                bomCategoryNameMap.get(salesPromotionItemExtendDTO.getCategoryCode()),
                salesPromotionItemExtendDTO.getCategoryName()));
        return salesPromotionItemExtendDTO;
    }

    private List<ActivityItemSalesPromotionStore> buildActivityItemSalesPromotionStores(
            SalesPromotionActivityDTO dto, ActivityInfo activityInfo, List<ActivityItem> activityItems) {
        List<SalesPromotionActivityItemDTO> itemDTOList = Optional.ofNullable(dto)
                .map(BaseActivityDTO::getActivityItemList)
                .orElse(Collections.emptyList());
        // Nothing is written when either the request items or the saved items are empty.
        if (CollUtil.isEmpty(itemDTOList) || CollUtil.isEmpty(activityItems)) {
            return Collections.emptyList();
        }
        // 按下标对应已保存的费用明细，门店记录关联其ID
        List<ActivityItemSalesPromotionStore> storeList = new ArrayList<>();
        // Request item i is paired with saved item i, so the saved list must follow request order
        // and be at least as long as the request list.
        for (int i = 0; i < itemDTOList.size(); i++) {
            SalesPromotionActivityItemDTO itemDTO = itemDTOList.get(i);
            ActivityItem activityItem = activityItems.get(i);
            // Null items and null store lists contribute no rows, and null store entries are
            // skipped.
            Optional.ofNullable(itemDTO)
                    .map(SalesPromotionActivityItemDTO::getStoreImportList)
                    .orElse(Collections.emptyList())
                    .stream()
                    .filter(Objects::nonNull)
                    .map(storeDTO -> toActivityItemSalesPromotionStore(storeDTO, activityInfo, activityItem))
                    .forEach(storeList::add);
        }
        return storeList;
    }

    private ActivityItemSalesPromotionStore toActivityItemSalesPromotionStore(SalesPromotionStoreImportDTO storeDTO,
            ActivityInfo activityInfo, ActivityItem activityItem) {
        ActivityItemSalesPromotionStore store = new ActivityItemSalesPromotionStore();
        // Each store row gets a fresh id and the current token user as operator before its fields
        // are filled.
        store.newId();
        store.setOperationUser(getTokenUser(), true);
        store.setActivityId(activityInfo.getId());
        store.setActivityItemId(activityItem.getId());
        store.setStoreCode(StringUtils.trim(storeDTO.getStoreCode()));
        store.setStoreName(StringUtils.trimToNull(storeDTO.getStoreName()));
        // Rounds half up to two places; for example 12.5 becomes 12.50 and 12.345 becomes 12.35.
        store.setSingleStoreFee(storeDTO.getSingleStoreFee().setScale(2, RoundingMode.HALF_UP));
        // The row takes its business zone bitmap from the saved activity, not from the request.
        store.setBusinessZoneBitmap(activityInfo.getBusinessZoneBitmap());
        return store;
    }

    private List<ActivityItemSalesPromotionStore> queryDetailSalesPromotionStoreList(
            List<CommonActivityItemDTO> activityItemList) {
        // Null items, null ids and duplicate ids are removed before the single store query.
        List<Long> activityItemIds = Optional.ofNullable(activityItemList)
                .orElse(Collections.emptyList())
                .stream()
                .filter(Objects::nonNull)
                .map(CommonActivityItemDTO::getId)
                .filter(Objects::nonNull)
                .distinct()
                .toList();
        return activityItemSalesPromotionStoreService.selectByActivityItemIds(activityItemIds);
    }

    private Map<String, StoreVO> queryStoreMapByStoreList(
            List<ActivityItemSalesPromotionStore> storeList) {
        // Blank codes are skipped. Codes are used as stored, without trimming, which matches the
        // trimmed value written on save.
        List<String> storeCodes = Optional.ofNullable(storeList)
                .orElse(Collections.emptyList())
                .stream()
                .filter(Objects::nonNull)
                .map(ActivityItemSalesPromotionStore::getStoreCode)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .toList();
        return queryStoreMapByCodes(storeCodes);
    }

    private Map<String, StoreVO> queryStoreMapByImportList(List<SalesPromotionStoreImportVO> importList) {
        // Codes are trimmed after the blank filter, so they match the trimmed keys used in
        // validation and mapping.
        List<String> storeCodes = importList.stream()
                .map(SalesPromotionStoreImportVO::getStoreCode)
                .filter(StringUtils::isNotBlank)
                .map(StringUtils::trim)
                .distinct()
                .toList();
        return queryStoreMapByCodes(storeCodes);
    }

    private Map<String, StoreVO> queryStoreMapByCodes(List<String> storeCodes) {
        // An empty code list returns an empty map without a remote call.
        if (CollUtil.isEmpty(storeCodes)) {
            return Collections.emptyMap();
        }
        List<StoreVO> storeList = FeignUtil.data(storeClient.queryStoreByCodes(storeCodes));
        // Null stores and stores with blank codes are dropped. If the service returns the same
        // code twice, the first store wins.
        return Optional.ofNullable(storeList)
                .orElse(Collections.emptyList())
                .stream()
                .filter(Objects::nonNull)
                .filter(store -> StringUtils.isNotBlank(store.getStoreCode()))
                .collect(Collectors.toMap(StoreVO::getStoreCode, Function.identity(), (v1, v2) -> v1));
    }

    private SalesPromotionStoreImportDTO toSalesPromotionStoreImportDTO(ActivityItemSalesPromotionStore store,
            StoreVO storeVO) {
        SalesPromotionStoreImportDTO storeDTO = new SalesPromotionStoreImportDTO();
        storeDTO.setStoreCode(store.getStoreCode());
        // Prefers the store master's local name and falls back to the name stored on the row. A
        // store that is found but has a null local name also falls back.
        storeDTO.setStoreName(Optional.ofNullable(storeVO)
                .map(StoreVO::getStoreLocalName)
                .orElse(store.getStoreName()));
        storeDTO.setSingleStoreFee(store.getSingleStoreFee());
        return storeDTO;
    }

    private SalesPromotionStoreImportVO toSalesPromotionStoreImportVO(SalesPromotionStoreImportVO importVO,
            StoreVO storeVO) {
        SalesPromotionStoreImportVO result = new SalesPromotionStoreImportVO();
        result.setStoreCode(StringUtils.trim(importVO.getStoreCode()));
        result.setStoreName(Optional.ofNullable(storeVO)
                .map(StoreVO::getStoreLocalName)
                .orElse(importVO.getStoreName()));
        // Rows reaching here passed validateStoreImportData, so the fee is non-null with at most
        // two decimals, and setScale only pads it, e.g. 7 becomes 7.00.
        result.setSingleStoreFee(importVO.getSingleStoreFee().setScale(2, RoundingMode.HALF_UP));
        return result;
    }

    private boolean hasStoreImportValue(SalesPromotionStoreImportVO importVO) {
        // A row counts as present if any one of code, name or fee is filled. A row with only a fee
        // therefore still reaches the code check and fails it.
        return importVO != null && (StringUtils.isNotBlank(importVO.getStoreCode())
                || StringUtils.isNotBlank(importVO.getStoreName())
                || importVO.getSingleStoreFee() != null);
    }

    private void validateStoreImportData(List<SalesPromotionStoreImportVO> importList,
            Map<String, StoreVO> storeMap) {
        // Checks each row in turn and stops at the first failure: blank code, then duplicate
        // trimmed code, then unknown code, then an invalid fee.
        Set<String> storeCodeSet = new HashSet<>();
        for (SalesPromotionStoreImportVO importVO : importList) {
            Asserts.notBlank(importVO.getStoreCode(), "门店编码不能为空");
            String storeCode = StringUtils.trim(importVO.getStoreCode());
            // Set.add returns false on a repeat, so 'S001' followed by ' S001' fails as a
            // duplicate.
            Asserts.fail(!storeCodeSet.add(storeCode), "门店编码不能重复：" + storeCode);
            Asserts.fail(!storeMap.containsKey(storeCode), "门店编码不存在：" + storeCode);
            validateNonNegativeAmount("单店费用", importVO.getSingleStoreFee(), 2);
        }
    }

    private void validateCommonItem(SalesPromotionActivityItemDTO itemDTO) {
        Asserts.notNull(itemDTO, "费用明细不能为空");
        String itemPrefix = itemPrefix(itemDTO);
        // itemPrefix is computed before the index check, so a missing index is reported with the
        // generic prefix that has no row number.
        Asserts.notNull(itemDTO.getIndex(), itemPrefix + "序号不能为空");
        Asserts.notBlank(itemDTO.getSoldToCode(), itemPrefix + "经销商不能为空");
        Asserts.notEmpty(itemDTO.getMaterialSeriesCodeList(), itemPrefix + "活动参与品牌不能为空");
        Asserts.notBlank(itemDTO.getActivityTypeCode(), itemPrefix + "活动类型不能为空");
        Asserts.notBlank(itemDTO.getBudgetTypeCode(), itemPrefix + "项目预算不能为空");
        Asserts.notBlank(itemDTO.getExpenseTypeCode(), itemPrefix + "财务预算项目不能为空");
        Asserts.notBlank(itemDTO.getCommitmentItem(), itemPrefix + "承诺项目不能为空");
        Asserts.notBlank(itemDTO.getBudgetOwnerCode(), itemPrefix + "预算部门不能为空");
        Asserts.notBlank(itemDTO.getPaymentMethod(), itemPrefix + "核销方式不能为空");
        Asserts.notNull(itemDTO.getAmountWithoutTax(), itemPrefix + "申请费用不能为空");
        // Only the scale is checked here; the sign rule depends on the zone and is applied in the
        // zone checks.
        Asserts.fail(isScaleGreaterThan(itemDTO.getAmountWithoutTax(), 2), itemPrefix + "申请费用最多保留2位小数");
        Asserts.notNull(itemDTO.getItemExtend(), itemPrefix + "扩展信息不能为空");
    }

    private void validateDayaoItem(SalesPromotionActivityDTO dto, SalesPromotionActivityItemDTO itemDTO) {
        String itemPrefix = itemPrefix(itemDTO);
        SalesPromotionActivityItemExtendDTO itemExtend = itemDTO.getItemExtend();
        // DAYAOYE items need a strictly positive amount.
        Asserts.fail(itemDTO.getAmountWithoutTax().compareTo(BigDecimal.ZERO) <= 0, itemPrefix + "申请费用必须大于0");
        // Sales check periods are required only when a dimension other than NO_ASSESSMENT is set.
        validateSalesCheckPeriod(itemPrefix, itemExtend);

        // The rules are keyed on the extend typeCode. Each block adds requirements for the parent
        // categories it lists. An item of any other type gets only the amount, period, channel
        // scope and reward checks.
        if (isParentCategory(itemExtend, ParentCategoryEnum.VOLUME_ACTIVITY)) {
            validateVolumeActivity(itemPrefix, itemDTO, itemExtend);
        }
        if (isParentCategory(itemExtend, ParentCategoryEnum.CHAIN_ACTIVITY)
                || isParentCategory(itemExtend, ParentCategoryEnum.STORE_ACTIVITY)
                || isParentCategory(itemExtend, ParentCategoryEnum.PROMOTION_DISPLAY)) {
            // For these types the execution dates must lie inside the activity dates. An activity
            // running from day 1 to day 30 accepts execution from day 5 to day 30 but rejects day
            // 5 to day 31.
            validatePlanActivityDateInRange(itemPrefix, dto, itemExtend);
            validatePositiveInteger(itemPrefix + "目标数量", itemExtend.getStorePlanJoinCount());
        }
        if (isParentCategory(itemExtend, ParentCategoryEnum.CHAIN_ACTIVITY)
                || isParentCategory(itemExtend, ParentCategoryEnum.STORE_ACTIVITY)) {
            validatePositiveInteger(itemPrefix + "预估邀约人数", itemExtend.getEstimateInviteNum());
        }
        if (isParentCategory(itemExtend, ParentCategoryEnum.CHAIN_ACTIVITY)
                || isParentCategory(itemExtend, ParentCategoryEnum.STORE_ACTIVITY)
                || isParentCategory(itemExtend, ParentCategoryEnum.PROMOTION_DISPLAY)) {
            validatePositiveAmount(itemPrefix + "单盒/单场/单店申请费用", itemExtend.getSingleApplyFee(), 2);
        }
        if (isParentCategory(itemExtend, ParentCategoryEnum.CHAIN_ACTIVITY)
                || isParentCategory(itemExtend, ParentCategoryEnum.VOLUME_ACTIVITY)) {
            Asserts.notBlank(itemExtend.getActivityChannelScope(), itemPrefix + "活动渠道范围不能为空");
        }
        // A non-blank channel scope requires a chain code, whatever the type.
        if (StringUtils.isNotBlank(itemExtend.getActivityChannelScope())) {
            Asserts.notBlank(itemExtend.getChainCode(), itemPrefix + "连锁名称不能为空");
        }
        // The other reward is optional, but when present it must be non-negative with at most two
        // decimals.
        if (itemExtend.getEstimateOtherReward() != null) {
            validateNonNegativeAmount(itemPrefix + "预估其他奖励", itemExtend.getEstimateOtherReward(), 2);
        }
    }

    private void validateShidaiItem(SalesPromotionActivityItemDTO itemDTO) {
        String itemPrefix = itemPrefix(itemDTO);
        SalesPromotionActivityItemExtendDTO itemExtend = itemDTO.getItemExtend();
        // SHIDAISHUO accepts a zero amount but not a negative one.
        Asserts.fail(itemDTO.getAmountWithoutTax().compareTo(BigDecimal.ZERO) < 0,
                itemPrefix + "申请费用不能小于0");
        Asserts.notBlank(itemExtend.getChannelTypeCode(), itemPrefix + "渠道类型不能为空");
        Asserts.notBlank(itemExtend.getChainCode(), itemPrefix + "连锁名称不能为空");
        Asserts.notBlank(itemExtend.getAssessmentDimensionCode(), itemPrefix + "销量考核维度不能为空");
        // Exactly one brand per item; validateCommonItem has already ensured the list is not
        // empty.
        Asserts.fail(itemDTO.getMaterialSeriesCodeList().size() != 1, itemPrefix + "预算品牌只能单选");
        // Unlike DAYAOYE, execution dates are required for every SHIDAISHUO item, but they are not
        // checked against the activity period.
        validatePlanActivityDate(itemPrefix, itemExtend);
        validateSalesCheckPeriod(itemPrefix, itemExtend);
        // A sales target amount is needed only when assessment applies.
        if (needSalesAssessment(itemExtend)) {
            validatePositiveAmount(itemPrefix + "销量目标金额", itemExtend.getRetailTarget(), 2);
        }
        // These counts and amounts are optional, and each is checked only when present.
        if (itemExtend.getStorePlanJoinCount() != null) {
            validateNonNegativeInteger(itemPrefix + "目标场次/数量", itemExtend.getStorePlanJoinCount());
        }
        if (itemExtend.getEstimateInviteNum() != null) {
            validateNonNegativeInteger(itemPrefix + "预估邀约人数", itemExtend.getEstimateInviteNum());
        }
        if (itemExtend.getRetailSamePeriodLastYear() != null) {
            validateNonNegativeAmount(itemPrefix + "去年同期", itemExtend.getRetailSamePeriodLastYear(), 2);
        }
        if (itemExtend.getFeeRatio() != null) {
            validateNonNegativeAmount(itemPrefix + "费比", itemExtend.getFeeRatio(), 2);
        }
        // Store import checks run last, after all item level fields have passed.
        validateStoreImportList(itemPrefix, itemDTO);
    }

    private void validateStoreImportList(String itemPrefix, SalesPromotionActivityItemDTO itemDTO) {
        List<SalesPromotionStoreImportDTO> storeImportList = itemDTO.getStoreImportList();
        // An empty or null store list is allowed and skips the fee total rule.
        if (CollUtil.isEmpty(storeImportList)) {
            return;
        }
        Set<String> storeCodeSet = new HashSet<>();
        BigDecimal totalSingleStoreFee = BigDecimal.ZERO;
        for (SalesPromotionStoreImportDTO storeDTO : storeImportList) {
            Asserts.notNull(storeDTO, itemPrefix + "门店导入明细不能为空");
            Asserts.notBlank(storeDTO.getStoreCode(), itemPrefix + "门店编码不能为空");
            String storeCode = StringUtils.trim(storeDTO.getStoreCode());
            Asserts.fail(!storeCodeSet.add(storeCode), itemPrefix + "门店编码不能重复：" + storeCode);
            validateNonNegativeAmount(itemPrefix + "单店费用", storeDTO.getSingleStoreFee(), 2);
            totalSingleStoreFee = totalSingleStoreFee.add(storeDTO.getSingleStoreFee());
        }
        // All codes of the item are looked up in one remote call after the loop, so format and
        // duplicate errors are reported before existence errors. For the total check that follows,
        // compareTo ignores scale: fees 30.50 and 69.5 summing to 100.00 match an amount of 100.
        // Each fee has at most two decimals, so the rounding never changes the sum.
        Map<String, StoreVO> storeMap = queryStoreMapByCodes(List.copyOf(storeCodeSet));
        for (String storeCode : storeCodeSet) {
            Asserts.fail(!storeMap.containsKey(storeCode), itemPrefix + "门店编码不存在：" + storeCode);
        }
        // 存在门店导入明细时，单店费用合计必须等于“费用明细申请费用（未税）”。
        Asserts.fail(totalSingleStoreFee.setScale(2, RoundingMode.HALF_UP)
                        .compareTo(itemDTO.getAmountWithoutTax()) != 0,
                itemPrefix + "门店导入单店费用合计必须等于费用明细申请费用");
    }

    private void validateVolumeActivity(String itemPrefix, SalesPromotionActivityItemDTO itemDTO,
            SalesPromotionActivityItemExtendDTO itemExtend) {
        // A volume activity item needs a single brand, a category, at least one specification, and
        // a positive target quantity with at most one decimal.
        Asserts.fail(itemDTO.getMaterialSeriesCodeList().size() != 1, itemPrefix + "爆量类品牌只能单选");
        Asserts.notBlank(itemExtend.getCategoryCode(), itemPrefix + "爆量类品类不能为空");
        Asserts.notEmpty(itemExtend.getSpecification(), itemPrefix + "爆量类规格不能为空");
        validatePositiveAmount(itemPrefix + "销量目标数量", itemExtend.getSalesTargetQty(), 1);
    }

    private void validateSalesCheckPeriod(String itemPrefix, SalesPromotionActivityItemExtendDTO itemExtend) {
        if (!needSalesAssessment(itemExtend)) {
            return;
        }
        Asserts.notNull(itemExtend.getSalesCheckStartPeriod(), itemPrefix + "销量考核开始期间不能为空");
        Asserts.notNull(itemExtend.getSalesCheckEndPeriod(), itemPrefix + "销量考核结束期间不能为空");
        // Equal start and end periods pass.
        Asserts.fail(itemExtend.getSalesCheckStartPeriod().isAfter(itemExtend.getSalesCheckEndPeriod()),
                itemPrefix + "销量考核开始期间不能晚于结束期间");
    }

    private void validatePlanActivityDateInRange(String itemPrefix, SalesPromotionActivityDTO dto,
            SalesPromotionActivityItemExtendDTO itemExtend) {
        validatePlanActivityDate(itemPrefix, itemExtend);
        // validatePlanActivityDate has already rejected null execution dates, and validateBase has
        // rejected null activity dates, so these comparisons always have values.
        Asserts.fail(itemExtend.getPlanActivityDate().isBefore(dto.getActivityStartDate())
                        || itemExtend.getPlanActivityEndDate().isAfter(dto.getActivityEndDate()),
                itemPrefix + "活动执行时间必须在活动期间内");
    }

    private void validatePlanActivityDate(String itemPrefix, SalesPromotionActivityItemExtendDTO itemExtend) {
        Asserts.notNull(itemExtend.getPlanActivityDate(), itemPrefix + "活动执行开始时间不能为空");
        Asserts.notNull(itemExtend.getPlanActivityEndDate(), itemPrefix + "活动执行结束时间不能为空");
        Asserts.fail(itemExtend.getPlanActivityDate().isAfter(itemExtend.getPlanActivityEndDate()),
                itemPrefix + "活动执行开始时间不能晚于结束时间");
    }

    private boolean needSalesAssessment(SalesPromotionActivityItemExtendDTO itemExtend) {
        // A blank dimension or NO_ASSESSMENT means no assessment, and a null extend also returns
        // false.
        return itemExtend != null && StringUtils.isNotBlank(itemExtend.getAssessmentDimensionCode())
                && !StringUtils.equals(itemExtend.getAssessmentDimensionCode(),
                AssessmentDimensionEnum.NO_ASSESSMENT.getCode());
    }

    private boolean containsBusinessZone(SalesPromotionActivityDTO dto, BusinessZoneEnum businessZoneEnum) {
        // Matches the enum id against the request's zone id list; a null list matches no zone.
        return dto.getBusinessZoneIdList() != null && dto.getBusinessZoneIdList().contains(businessZoneEnum.getId());
    }

    private boolean isParentCategory(SalesPromotionActivityItemExtendDTO itemExtend,
            ParentCategoryEnum parentCategoryEnum) {
        return StringUtils.equals(itemExtend.getTypeCode(), parentCategoryEnum.getCode());
    }


    private void validatePositiveAmount(String fieldName, BigDecimal value, int scale) {
        Asserts.notNull(value, fieldName + "不能为空");
        // Zero and negative values fail before the scale check.
        Asserts.fail(value.compareTo(BigDecimal.ZERO) <= 0, fieldName + "必须大于0");
        Asserts.fail(isScaleGreaterThan(value, scale), fieldName + "最多保留" + scale + "位小数");
    }

    private void validateNonNegativeAmount(String fieldName, BigDecimal value, int scale) {
        Asserts.notNull(value, fieldName + "不能为空");
        Asserts.fail(value.compareTo(BigDecimal.ZERO) < 0, fieldName + "不能小于0");
        Asserts.fail(isScaleGreaterThan(value, scale), fieldName + "最多保留" + scale + "位小数");
    }

    private void validatePositiveInteger(String fieldName, Integer value) {
        Asserts.notNull(value, fieldName + "不能为空");
        Asserts.fail(value <= 0, fieldName + "必须大于0");
    }

    private void validateNonNegativeInteger(String fieldName, Integer value) {
        Asserts.notNull(value, fieldName + "不能为空");
        Asserts.fail(value < 0, fieldName + "不能小于0");
    }

    private boolean isScaleGreaterThan(BigDecimal value, int scale) {
        // Null counts as within the limit; callers check for null separately where it matters.
        if (value == null) {
            return false;
        }
        // Trailing zeros do not count. 1.230 has scale 2 and passes a limit of 2. 0.005 has scale
        // 3 and fails it. 100 strips to 1E+2 with scale -2, which max raises to 0.
        return Math.max(value.stripTrailingZeros().scale(), 0) > scale;
    }

    private String itemPrefix(SalesPromotionActivityItemDTO itemDTO) {
        // For index 3 the prefix names row 3 in every message. Without an index the prefix carries
        // no row number.
        return itemDTO.getIndex() == null ? "费用明细" : "费用明细第" + itemDTO.getIndex() + "行";
    }

    private void addCategory(Map<String, SalesPromotionBomBurstCategoryVO> categoryMap, String categoryCode,
            Map<String, String> bomCategoryNameMap) {
        // Blank category codes from burst rows are ignored.
        if (StringUtils.isBlank(categoryCode)) {
            return;
        }
        // The first sighting creates the entry with the dictionary name, falling back to the code
        // itself.
        SalesPromotionBomBurstCategoryVO categoryVO = categoryMap.computeIfAbsent(categoryCode, key -> {
            SalesPromotionBomBurstCategoryVO newCategoryVO = new SalesPromotionBomBurstCategoryVO();
            newCategoryVO.setCategoryCode(key);
            newCategoryVO.setCategoryName(StringUtils.defaultIfBlank(bomCategoryNameMap.get(key), key));
            return newCategoryVO;
        });
        // A later sighting refreshes the name from the same dictionary map while it is still blank
        // or equal to the code.
        if (StringUtils.isBlank(categoryVO.getCategoryName())
                || StringUtils.equals(categoryVO.getCategoryName(), categoryCode)) {
            categoryVO.setCategoryName(StringUtils.defaultIfBlank(bomCategoryNameMap.get(categoryCode), categoryCode));
        }
    }

    private Map<String, String> loadBomCategoryNameMap() {
        return loadDictNameMap(BOM_CATEGORY_DICT_CODE);
    }

    private void addSpecification(Map<String, SalesPromotionBomBurstSpecificationVO> specificationMap,
            String materialGroupCode, String specificationCode, Map<String, String> bomCategoryNameMap,
            Map<String, String> bomSpecificationNameMap) {
        if (StringUtils.isBlank(specificationCode)) {
            return;
        }
        // A null group code becomes empty, so a row with no group still yields a key such as
        // '|SPEC1'.
        String groupCode = StringUtils.trimToEmpty(materialGroupCode);
        String specCode = StringUtils.trim(specificationCode);
        // The key combines group and specification. The same specification under two groups is
        // listed twice, while repeats within one group merge and keep the first entry.
        String specificationKey = groupCode + "|" + specCode;
        specificationMap.computeIfAbsent(specificationKey, key -> {
            SalesPromotionBomBurstSpecificationVO specificationVO = new SalesPromotionBomBurstSpecificationVO();
            specificationVO.setMaterialGroupCode(groupCode);
            // The material group name is looked up in the category dictionary by group code,
            // falling back to the code.
            specificationVO.setMaterialGroupName(StringUtils.defaultIfBlank(bomCategoryNameMap.get(groupCode), groupCode));
            specificationVO.setSpecificationCode(specCode);
            specificationVO.setSpecificationName(
                    StringUtils.defaultIfBlank(bomSpecificationNameMap.get(specCode), specCode));
            return specificationVO;
        });
    }

    private Map<String, String> loadDictNameMap(String dictCode) {
        // Calls the dictionary client with the fixed arguments 1L and true plus the given dict
        // code. Entries with a blank item value are dropped, the first display name wins for
        // repeated values, and the LinkedHashMap keeps dictionary order.
        return FeignUtil.data(dictClient.getByCode(1L, true, dictCode))
                .stream()
                .filter(item -> item != null && StringUtils.isNotBlank(item.getItemValue()))
                .collect(Collectors.toMap(
                        DictItemMinVo::getItemValue,
                        DictItemMinVo::getDisplayName,
                        (first, second) -> first,
                        LinkedHashMap::new
                ));
    }
}
