/*
 * Checks promotion activities against effective trade guidelines and collects warnings for them.
 * The two public entry points, one for a single activity and one for a batch import, resolve each
 * item's hierarchy code chain, load the effective guidelines for those hierarchies, build the
 * material scope map, and call the core checkGuideline for each activity. That core method walks
 * every guideline type. Each hit goes through appendErrorMessage, which adds to a shared message
 * builder, a control-level list and a caller-owned warn-row list. The entry points save the warn
 * rows in one batch insert after all checks. An activity is marked as cannot-apply when any
 * triggered guideline has the CANNOT_APPLY control level.
 */
package com.renrelin.sip.tpm.guideline.domain.guideline.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.base.mapper.HierarchyQueryEnum;
import com.renrelin.sip.base.mapper.HierarchySqlBuilder;
import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.contract.utils.DateUtils;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.dto.DistributorDataQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.ActivityMetadataVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.TagMaterialVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.MaterialListDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.feign.client.ActivityClient;
import com.renrelin.sip.tpm.activity.vo.ActivityCheckWarnVO;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialPeriodSettingVO;
import com.renrelin.sip.tpm.activity.vo.ActivityInfoVO;
import com.renrelin.sip.tpm.activity.vo.ActivityItemVO;
import com.renrelin.sip.tpm.activity.vo.ActivityRepeatedlyListVO;
import com.renrelin.sip.tpm.activity.vo.ActivityVO;
import com.renrelin.sip.tpm.guideline.domain.activityWarnInfo.entity.ActivityWarnExtraJson;
import com.renrelin.sip.tpm.guideline.domain.activityWarnInfo.entity.ActivityWarnInfo;
import com.renrelin.sip.tpm.guideline.domain.activityWarnInfo.repository.ActivityWarnInfoMapper;
import com.renrelin.sip.tpm.guideline.domain.guideline.repository.PromotionGuidelineMapper;
import com.renrelin.sip.tpm.guideline.enums.ControlLevelEnum;
import com.renrelin.sip.tpm.guideline.enums.GuidelineTypeEnum;
import com.renrelin.sip.tpm.guideline.enums.PromotionGuidelineStatusEnum;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineCheckVO;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineWarnVO;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import static java.util.stream.Collectors.collectingAndThen;
import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.toCollection;
import static java.util.stream.Collectors.toList;

@Slf4j
@Service
public class PromotionGuidelineWarnServiceImpl implements PromotionGuidelineWarnService, TokenService {
    /**
     * Deletes and batch-inserts warn rows. Also supplies the split TS, rebate TS and sales target
     * rows used by the customer percentage check.
     */
    @Resource
    private ActivityWarnInfoMapper activityWarnInfoMapper;
    /**
     * Supplies enabled materials and tag-to-material links. getTagName calls it again each time it
     * runs.
     */
    @Resource
    private MaterialRelatedClient materialClient;
    /**
     * Supplies the dictionary entries whose keys select the brand, category and series groupings
     * in initMaterialData.
     */
    @Resource
    private DictUtil dictUtil;
    /**
     * Loads effective guidelines by hierarchy SQL, full guideline rows by ids, and customer
     * percentage guidelines by type alone.
     */
    @Resource
    private PromotionGuidelineMapper promotionGuidelineMapper;
    /**
     * Remote calls for repeat activities, activity counts per expense type, and the current
     * financial period.
     */
    @Resource
    private ActivityClient activityClient;
    /**
     * Remote calls for hierarchy code chains and for distributor data that maps sold-to codes to
     * channels.
     */
    @Resource
    private CustomerRelatedClient customerRelatedClient;


    /**
     * 说明：产品范围初始化
     *
     * @return {@code Map<String, Map<String, List<String>>>}
     */
    public Map<String, Map<String, List<String>>> initMaterialData() {
        // The outer key is a scope tab code (the ALL code, dictionary level keys "1" to "3", or
        // the TAG code). The inner map goes from a group key to the deduplicated material codes in
        // that group.
        Map<String, Map<String, List<String>>> materialScopeMap = new HashMap<>();
        MaterialQueryDTO materialQueryDTO = new MaterialQueryDTO();
        // Without pagination, every enabled material comes back in one call, so the ALL list and
        // the groupings cover the full catalogue.
        materialQueryDTO.nonPagination();
        materialQueryDTO.setStatus(BaseStatus.ENABLED);
        List<MaterialVO> materialList = FeignUtil.data(materialClient.materialList(materialQueryDTO)).getDatas();
        // If no enabled material is returned, the ALL and level entries are never created, and
        // only the TAG entry can be present.
        if (CollUtil.isNotEmpty(materialList)) {
            Map<String, List<String>> allMap = new HashMap<>();
            // The ALL list sits under the ALL code at both levels, so readers fetch it with
            // get(ALL).get(ALL).
            allMap.put(MaterialScopeTabEnum.ALL.code, materialList.stream().map(MaterialVO::getMaterialCode).collect(toCollection(ArrayList::new)));
            materialScopeMap.put(MaterialScopeTabEnum.ALL.code, allMap);
            Map<String, String> seriesLevelMap = dictUtil.getValueNameMap("level_material_series");
            // Dictionary keys must parse as integers, or Integer.parseInt throws
            // NumberFormatException. Keys of zero or less are dropped.
            List<Map.Entry<String, String>> seriesLevelList = seriesLevelMap.entrySet().stream().filter(item -> Integer.parseInt(item.getKey()) > 0).collect(Collectors.toList());
            seriesLevelList.forEach(item -> {
                // Key "1" groups by brand code, "2" by category code and "3" by series code. Any
                // other positive key gets no entry. For example, materials A and B with brand X
                // and C with a blank brand give "1" → {X:[A,B]}, because blank codes are filtered
                // out first.
                if (StringUtils.equals("1", item.getKey())) {
                    materialScopeMap.put(item.getKey(), materialList.stream().filter(materialVO -> StringUtils.isNotBlank(materialVO.getBrandCode())).collect(groupingBy(MaterialVO::getBrandCode, collectingAndThen(toCollection(ArrayList::new),
                            list -> list.stream().map(MaterialVO::getMaterialCode).distinct().collect(toCollection(ArrayList::new))))));
                } else if (StringUtils.equals("2", item.getKey())) {
                    materialScopeMap.put(item.getKey(), materialList.stream().filter(materialVO -> StringUtils.isNotBlank(materialVO.getCategoryCode())).collect(groupingBy(MaterialVO::getCategoryCode, collectingAndThen(toCollection(ArrayList::new),
                            list -> list.stream().map(MaterialVO::getMaterialCode).distinct().collect(toCollection(ArrayList::new))))));
                } else if (StringUtils.equals("3", item.getKey())) {
                    materialScopeMap.put(item.getKey(), materialList.stream().filter(materialVO -> StringUtils.isNotBlank(materialVO.getSeriesCode())).collect(groupingBy(MaterialVO::getSeriesCode, collectingAndThen(toCollection(ArrayList::new),
                            list -> list.stream().map(MaterialVO::getMaterialCode).distinct().collect(toCollection(ArrayList::new))))));
                }
            });
        }
        // Tag links are grouped under String.valueOf(tagId). getActivityMaterialCodeList turns the
        // keys back into Long to compare them with an item's tag ids.
        List<TagMaterialVO> tagMaterials = FeignUtil.data(materialClient.getTagMaterial());
        if (CollUtil.isNotEmpty(tagMaterials)) {
            // Links with an empty tag id are skipped. Each tag's material codes are deduplicated.
            materialScopeMap.put(MaterialScopeTabEnum.TAG.code, tagMaterials.stream().filter(item -> ObjectUtils.isNotEmpty(item.getTagId())).collect(groupingBy(
                    item -> String.valueOf(item.getTagId()), collectingAndThen(toCollection(ArrayList::new), list -> list.stream().map(TagMaterialVO::getMaterialCode).distinct().collect(toCollection(ArrayList::new))))));
        }
        return materialScopeMap;
    }


    /**
     * 说明：活动校验商赠政策 (excelItems为同批导入的其余活动明细)
     *
     * @param activityInfo
     * @param activityItems
     * @param activityWarnInfoList
     * @return {@code ActivityCheckWarnVO}
     */
    public ActivityCheckWarnVO checkGuideline(ActivityInfoVO activityInfo, List<ActivityItemVO> activityItems, List<ActivityWarnInfo> activityWarnInfoList,
                                              Map<String, Map<String, List<String>>> materialDataMap, List<PromotionGuidelineWarnVO> promotionGuidelineWarnList,
                                              Map<Long, List<String>> guidelineInfoMap, Map<String, String> hierarchyMap, List<ActivityItemVO> excelItems) {
        // errMsg and controlLevelList live for this one activity only. activityWarnInfoList
        // belongs to the caller and collects rows across calls. excelItems is empty for a single
        // check. For a batch it holds every item in the same business zone, so the current
        // activity is compared with its siblings, and each sibling check skips the same item by
        // id.
        TokenUser tokenUser = getTokenUser();
        StringBuilder errMsg = new StringBuilder();
        List<String> controlLevelList = new ArrayList<>();
        // Types are walked in enum declaration order, so warning messages appear grouped in that
        // order. Each case picks its own type out of the prefetched guideline list.
        Arrays.stream(GuidelineTypeEnum.values()).forEach(guidelineTypeEnum -> {
            switch (guidelineTypeEnum) {
                case DISCOUNT_LIMITATION:
                    // 折扣率或TS占GS比例超过商贸政策折扣上限 => 当前活动中产品范围{0}申请的折扣率触发了商贸政策折扣上限”{1}“
                    List<PromotionGuidelineWarnVO> discountLimitationList = promotionGuidelineWarnList.stream().filter(item -> StringUtils.equals(GuidelineTypeEnum.DISCOUNT_LIMITATION.getCode(),
                                    item.getGuidelineType())).peek(guidelineItem -> guidelineItem.setSkuList(getGuidelineMaterialCodeList(guidelineItem, materialDataMap))).collect(Collectors.toList());
                    // Nothing is checked when the activity has no items or no discount guideline
                    // applies.
                    if (CollUtil.isNotEmpty(activityItems) && CollUtil.isNotEmpty(discountLimitationList)) {
                        activityItems.forEach(activityItem -> {
                            // Expands the item's product scope into concrete material codes so it
                            // can be matched against the guideline scope.
                            List<String> materialCodeList = getActivityMaterialCodeList(activityItem.getMaterialTagType(),
                                    activityItem.getMaterialRange(), activityItem.getMaterialTag(), activityItem.getMaterialSeriesRange(), materialDataMap);
                            // A guideline matches when its SKUs intersect the item's codes, or its
                            // material or series code appears among them. Channel, mechanism,
                            // calculation type and expense type must also be equal, with two nulls
                            // counting as equal. The periods must overlap, and one guideline
                            // hierarchy code must be a "/"-delimited segment of the item chain.
                            // For chain "/A/B/C/", code B matches and code AB does not. Among all
                            // matches, the one with the highest discountCeiling is used.
                            PromotionGuidelineWarnVO afterFilterGuideline = discountLimitationList.stream().filter(guidelineVo -> (guidelineVo.getSkuList().stream().anyMatch(materialCodeList::contains) || materialCodeList.contains(guidelineVo.getMaterialCode()) || materialCodeList.contains(guidelineVo.getSeriesCode()))
                                    && StringUtils.equals(guidelineVo.getChannelCode(), activityItem.getChannelCode()) && StringUtils.equals(guidelineVo.getMechanismCode(), activityItem.getActivityMechanism())
                                    && StringUtils.equals(guidelineVo.getCalculationType(), activityItem.getCalculationType()) && StringUtils.equals(guidelineVo.getExpenseTypeCode(), activityItem.getExpenseTypeCode())
                                    && hasOverlap(activityItem.getExpenseStartDate(), activityItem.getExpenseEndDate(), guidelineVo.getStartDate(), guidelineVo.getEndDate())
                                    && guidelineInfoMap.get(guidelineVo.getId()).stream().anyMatch(guidelineHierarchyCode -> hierarchyMap.get(activityItem.getHierarchyCode()).contains("/" + guidelineHierarchyCode + "/"))).max(Comparator.comparing(PromotionGuidelineWarnVO::getDiscountCeiling)).orElse(null);
                            if (afterFilterGuideline != null) {
                                // An explicit ratio is checked first. A zero TS then suppresses
                                // the warning. A TS with a forecast is checked as TS/GS
                                // percentage. With no TS or no forecast, a missing ratio always
                                // triggers the warning and a ratio within the ceiling does not.
                                if (ObjectUtils.isNotEmpty(activityItem.getRatio()) && activityItem.getRatio().compareTo(afterFilterGuideline.getDiscountCeiling()) > 0) {
                                    // An explicit ratio above the chosen ceiling warns at once,
                                    // whatever the TS and forecast are.
                                    appendErrorMessage(afterFilterGuideline, controlLevelList, activityWarnInfoList, guidelineTypeEnum, activityInfo, activityItem, errMsg, tokenUser, null, null);
                                } else if (ObjectUtils.isNotEmpty(activityItem.getAmountWithTax()) && activityItem.getAmountWithTax().compareTo(BigDecimal.ZERO) == 0) {
                                    log.info("ts为0不触发");
                                } else if (ObjectUtils.isNotEmpty(activityItem.getAmountWithTax()) && ObjectUtils.isNotEmpty(activityItem.getSalesForecast())) {
                                    // ts占gs比例 系统自动计算  ts 除以 gs
                                    BigDecimal percentage = activityItem.getAmountWithTax().divide(activityItem.getSalesForecast(), 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100));
                                    if (percentage.compareTo(afterFilterGuideline.getDiscountCeiling()) > 0) {
                                        appendErrorMessage(afterFilterGuideline, controlLevelList, activityWarnInfoList, guidelineTypeEnum, activityInfo, activityItem, errMsg, tokenUser, null, null);
                                    }
                                } else if (ObjectUtils.isEmpty(activityItem.getRatio())) {
                                    // 当活动未录入点数和预估销量时，即GS=0，则系统自动判断触发商贸政策折扣上限；
                                    log.info("当活动未录入点数和预估销量时，即GS=0，则系统自动判断触发商贸政策折扣上限；");
                                    appendErrorMessage(afterFilterGuideline, controlLevelList, activityWarnInfoList, guidelineTypeEnum, activityInfo, activityItem, errMsg, tokenUser, null, null);
                                }
                            }
                        });
                    }
                    break;
                // Repeat-investment checks are skipped when the activity status is RE_OPEN.
                case OVERLAPPING_INVESTMENT:
                    //重复投资
                    if (!StringUtils.equals(activityInfo.getStatus(), ActivityStatusEnum.RE_OPEN.getCode())) {
                        // No per-guideline SKU list is built here. Material overlap is checked
                        // only against the repeated activities found below.
                        List<PromotionGuidelineWarnVO> overlappingInvestmentList = promotionGuidelineWarnList.stream().filter(item -> StringUtils.equals(GuidelineTypeEnum.OVERLAPPING_INVESTMENT.getCode(),
                                        item.getGuidelineType())).collect(Collectors.toList());
                        activityItems.forEach(activityItem -> {
                            // Takes the first guideline in list order that matches. Only the
                            // item's expense start date must fall within the guideline period. A
                            // blank guideline expense type matches every item expense type. The
                            // hierarchy must match as a chain segment.
                            PromotionGuidelineWarnVO afterFilterGuideline = overlappingInvestmentList.stream()
                                    .filter(guidelineVo -> isWithinRange(activityItem.getExpenseStartDate(), guidelineVo.getStartDate(), guidelineVo.getEndDate())
                                            && (StringUtils.equals(guidelineVo.getExpenseTypeCode(), activityItem.getExpenseTypeCode()) || StringUtils.isBlank(guidelineVo.getExpenseTypeCode()))
                                            && guidelineInfoMap.get(guidelineVo.getId()).stream().anyMatch(guidelineHierarchyCode -> hierarchyMap.get(activityItem.getHierarchyCode()).contains("/" + guidelineHierarchyCode + "/"))).findFirst().orElse(null);
                            if (afterFilterGuideline != null) {
                                List<String> materialCodes = getActivityMaterialCodeList(activityItem.getMaterialTagType(), activityItem.getMaterialRange(), activityItem.getMaterialTag(),
                                        activityItem.getMaterialSeriesRange(), materialDataMap);
                                // When the matched guideline names an expense type, all non-blank
                                // types of guidelines sharing its detailId are collected, so one
                                // guideline detail covers repeats across all of its types. Null
                                // means the remote query and the sibling filter apply no
                                // expense-type limit.
                                List<String> expenseTypeCodes = StringUtils.isNotBlank(afterFilterGuideline.getExpenseTypeCode()) ? overlappingInvestmentList.stream().filter(guideline -> guideline.getDetailId().equals(afterFilterGuideline.getDetailId())).map(PromotionGuidelineWarnVO::getExpenseTypeCode).filter(StringUtils::isNotBlank).collect(toList()) : null;
                                // Remote lookup of activities with the same vendor, account group
                                // and sold-to whose period touches the item's expense period.
                                List<ActivityRepeatedlyListVO> activityRepeatedlyList = FeignUtil.data(activityClient.selectRepeatActivityInfoList(activityItem.getVendorCode(), activityItem.getAccountGroupCode(), activityItem.getSoldToCode(),
                                        activityItem.getExpenseStartDate(), activityItem.getExpenseEndDate(), null, expenseTypeCodes));
                                if (CollUtil.isNotEmpty(excelItems)) {
                                    List<ActivityRepeatedlyListVO> filterItems = excelItems.stream().filter(item -> {
                                        // A customer dimension is compared only when the current
                                        // item has a value for it. A blank dimension on the
                                        // current item accepts any sibling value.
                                        boolean soldTo = true, accountGroup = true, vendor = true;
                                        if (StringUtils.isNotBlank(activityItem.getSoldToCode())) {
                                            soldTo = StringUtils.equals(item.getSoldToCode(), activityItem.getSoldToCode());
                                        }
                                        if (StringUtils.isNotBlank(activityItem.getAccountGroupCode())) {
                                            accountGroup = StringUtils.equals(item.getAccountGroupCode(), activityItem.getAccountGroupCode());
                                        }
                                        if (StringUtils.isNotBlank(activityItem.getVendorCode())) {
                                            vendor = StringUtils.equals(item.getVendorCode(), activityItem.getVendorCode());
                                        }
                                        // Inclusive overlap test. A sibling running from day 10 to
                                        // day 20 overlaps an item from day 1 to day 10, because
                                        // its start equals the item's end.
                                        boolean dateContain = (item.getExpenseStartDate().equals(activityItem.getExpenseEndDate()) || item.getExpenseStartDate().isBefore(activityItem.getExpenseEndDate()))
                                                && (item.getExpenseEndDate().equals(activityItem.getExpenseStartDate()) || item.getExpenseEndDate().isAfter(activityItem.getExpenseStartDate()));
                                        boolean expenseContain = CollUtil.isEmpty(expenseTypeCodes) || expenseTypeCodes.contains(item.getExpenseTypeCode());
                                        // The id check keeps an item from counting as its own
                                        // repeat.
                                        return soldTo && vendor && accountGroup && dateContain && expenseContain && !ObjectUtil.equals(item.getId(), activityItem.getId());
                                    }).map(item -> new ActivityRepeatedlyListVO("导入模板中: " + CollUtil.join(item.getRowIndexList().stream().map(index -> index + 3).collect(toList()), "、") + "行", item.getMaterialTagType(), item.getMaterialSeriesRange(), item.getMaterialSeriesRangeList(),
                                            item.getMaterialTag(), item.getMaterialRange(), item.getMaterialList(), item.getStoreList(), item.getActivityMechanism(), item.getActivityMechanismName())).collect(toList());
                                    activityRepeatedlyList.addAll(filterItems);
                                }
                                if (CollUtil.isNotEmpty(activityRepeatedlyList)) {
                                    // The three control flags narrow the candidates in turn. Each
                                    // enabled flag can only remove entries, so the warning needs a
                                    // candidate that passes all enabled filters.
                                    if (Boolean.TRUE.equals(afterFilterGuideline.getIsControlActivityFormat())) {
                                        activityRepeatedlyList = activityRepeatedlyList.stream().filter(item -> StringUtils.equals(item.getActivityMechanism(), activityItem.getActivityMechanism())).collect(Collectors.toList());
                                    }
                                    if (Boolean.TRUE.equals(afterFilterGuideline.getIsControlMaterial())) {
                                        // With material control on, a candidate is kept only if
                                        // its expanded material codes share at least one code with
                                        // the current item's codes.
                                        activityRepeatedlyList = activityRepeatedlyList.stream().filter(item -> {
                                            List<String> activityMaterialCodeList = getActivityMaterialCodeList(item.getMaterialTagType(), item.getMaterialRange(), item.getMaterialTag(), item.getMaterialSeriesRange(), materialDataMap);
                                            return activityMaterialCodeList.stream().anyMatch(materialCodes::contains);
                                        }).collect(Collectors.toList());
                                    }
                                    // Store control applies only when the current item lists
                                    // stores. Candidates without stores are then dropped.
                                    if (Boolean.TRUE.equals(afterFilterGuideline.getIsControlStore()) && CollUtil.isNotEmpty(activityItem.getStoreInfo().getStoreList())) {
                                        List<String> storeList = activityItem.getStoreInfo().getStoreList();
                                        activityRepeatedlyList = activityRepeatedlyList.stream().filter(item -> CollUtil.isNotEmpty(item.getStoreList()) && item.getStoreList().stream().anyMatch(storeList::contains)).collect(Collectors.toList());
                                    }
                                    if (CollUtil.isNotEmpty(activityRepeatedlyList)) {
                                        // Remote codes and sibling row labels are deduplicated
                                        // together and shown in the message as one list.
                                        List<String> repeatActivityCode = activityRepeatedlyList.stream().map(ActivityRepeatedlyListVO::getActivityCode).distinct().collect(Collectors.toList());
                                        appendErrorMessage(afterFilterGuideline, controlLevelList, activityWarnInfoList, guidelineTypeEnum, activityInfo, activityItem, errMsg, tokenUser, repeatActivityCode, null);
                                    }
                                }
                            }
                        });
                    }
                    break;
                // These three types do no checking in this method and fall through to the break.
                case CONTINUOUS_ACTIVITY:
                    // 连续活动
                case ACTIVITY_PERIOD:
                    // 活动周期
                case UNIT_PRICE_OF_DISPLAY_TOOLS:
                    // 陈列工具单价
                    break;
                // Activity count limits are also skipped for RE_OPEN activities.
                case ACTIVITY_NUMBER_LIMIT:
                    //活动次数限制
                    if (!StringUtils.equals(activityInfo.getStatus(), ActivityStatusEnum.RE_OPEN.getCode())) {
                        List<PromotionGuidelineWarnVO> activityNumberLimitList = promotionGuidelineWarnList.stream().filter(item -> StringUtils.equals(GuidelineTypeEnum.ACTIVITY_NUMBER_LIMIT.getCode(),
                                        item.getGuidelineType())).collect(Collectors.toList());
                        activityItems.forEach(activityItem -> {
                            // First guideline in list order with an equal expense type, the item
                            // start inside its period, and a matching hierarchy segment.
                            PromotionGuidelineWarnVO afterFilterGuideline = activityNumberLimitList.stream()
                                    .filter(guidelineVo -> StringUtils.equals(guidelineVo.getExpenseTypeCode(), activityItem.getExpenseTypeCode())
                                            && isWithinRange(activityItem.getExpenseStartDate(), guidelineVo.getStartDate(), guidelineVo.getEndDate())
                                            && guidelineInfoMap.get(guidelineVo.getId()).stream().anyMatch(guidelineHierarchyCode -> hierarchyMap.get(activityItem.getHierarchyCode()).contains("/" + guidelineHierarchyCode + "/"))).findFirst().
                                    orElse(null);
                            if (afterFilterGuideline != null) {
                                // Counts the activity codes of the expense type inside the
                                // guideline's whole period, not the item's period. The current
                                // activity's own code is removed so a resubmission does not count
                                // itself.
                                List<String> activityCodes = FeignUtil.data(activityClient.selectActivityNumber(afterFilterGuideline.getStartDate(), afterFilterGuideline.getEndDate(), activityItem.getExpenseTypeCode())).stream()
                                        .filter(item -> !StringUtils.equals(item, activityInfo.getActivityCode())).collect(Collectors.toList());
                                if (CollUtil.isNotEmpty(excelItems)) {
                                    // Batch siblings count when their periods overlap the item's
                                    // period inclusively and their expense type is equal. Each
                                    // adds one row label.
                                    activityCodes.addAll(excelItems.stream().filter(item -> {
                                        boolean dateContain = (item.getExpenseStartDate().equals(activityItem.getExpenseEndDate()) || item.getExpenseStartDate().isBefore(activityItem.getExpenseEndDate()))
                                                && (item.getExpenseEndDate().equals(activityItem.getExpenseStartDate()) || item.getExpenseEndDate().isAfter(activityItem.getExpenseStartDate()));
                                        boolean expenseEquals = StringUtils.equals(item.getExpenseTypeCode(), activityItem.getExpenseTypeCode());
                                        return dateContain && expenseEquals && !ObjectUtil.equals(item.getId(), activityItem.getId());
                                    }).map(item -> "导入模板中: " + CollUtil.join(item.getRowIndexList().stream().map(index -> index + 3).collect(toList()), "、") + "行").collect(Collectors.toList()));
                                }
                                // Compares the number of other activities with the ceiling using
                                // >=. With a ceiling of 3, two stored activities plus one sibling
                                // row already warn.
                                if (activityCodes.size() >= afterFilterGuideline.getTimesCeiling()) {
                                    appendErrorMessage(afterFilterGuideline, controlLevelList, activityWarnInfoList, guidelineTypeEnum, activityInfo, activityItem, errMsg, tokenUser, activityCodes, null);
                                }
                            }
                        });
                    }
                    break;
                case CHECK_CUSTOMER_PERCENTAGE:
                    // 校验客户综合费比
                    List<PromotionGuidelineWarnVO> percentageGuidelineWarnList = promotionGuidelineMapper.selectPromotionGuidelineList(PromotionGuidelineStatusEnum.EFFECTIVE.getCode(), GuidelineTypeEnum.CHECK_CUSTOMER_PERCENTAGE.getCode(), null);
                    Integer actualYearMonth = getActualYearMonth();
                    // Collectors.toMap has no merge function here, so a repeated sold-to code in
                    // the distributor data makes it throw IllegalStateException.
                    Map<String, String> soldToChannelMap = FeignUtil.data(customerRelatedClient.distributorData(new DistributorDataQueryDTO(null, null, null, null, null, null))).stream().collect(Collectors.toMap(ActivityMetadataVO::getSoldToCode, ActivityMetadataVO::getChannelCode));
                    if (CollUtil.isNotEmpty(percentageGuidelineWarnList)) {
                        activityItems.forEach(activityItem -> {
                            // Only items whose sold-to code is known to the distributor data can
                            // be matched to a channel. Other items are skipped.
                            if (StringUtils.isNotBlank(activityItem.getSoldToCode()) && soldToChannelMap.containsKey(activityItem.getSoldToCode())) {
                                // Among guidelines for the sold-to's channel whose period overlaps
                                // the item's, the one with the lowest comprehensivePercentage is
                                // used.
                                PromotionGuidelineWarnVO afterFilterGuideline = percentageGuidelineWarnList.stream()
                                        .filter(guidelineVo -> StringUtils.equals(guidelineVo.getChannelCode(), soldToChannelMap.get(activityItem.getSoldToCode())) && hasOverlap(activityItem.getExpenseStartDate(), activityItem.getExpenseEndDate(), guidelineVo.getStartDate(), guidelineVo.getEndDate()))
                                        .min(Comparator.comparing(PromotionGuidelineWarnVO::getComprehensivePercentage)).orElse(null);
                                if (afterFilterGuideline != null) {
                                    // Months of the expense period, as integers compared later
                                    // with actualYearMonth.
                                    List<Integer> monthRange = DateUtils.getMonthRange(activityItem.getExpenseStartDate(), activityItem.getExpenseEndDate());
                                    // Encodes the start as year × 100 + month, so month 3 of year
                                    // Y becomes Y*100+3. This matches the form of actualYearMonth.
                                    int expenseStartYearMonth = activityItem.getExpenseStartDate().getYear() * 100 + activityItem.getExpenseStartDate().getMonthValue();
                                    // needCheckMonth取费用开始月份与实际财务期actualYearMonth中较晚者
                                    Integer needCheckMonth = expenseStartYearMonth >= actualYearMonth ? expenseStartYearMonth : actualYearMonth;
                                    // The months returned for actualYearMonth, kept only up to
                                    // needCheckMonth. They are used for the cumulative ratio
                                    // below.
                                    List<Integer> pastMonths = DateUtils.getYearMonths(actualYearMonth).stream().filter(item -> item <= needCheckMonth).collect(Collectors.toList());
                                    // Activity split TS rows for this sold-to, grouped by expense
                                    // month. Sibling rows are merged into these lists below.
                                    Map<Integer, List<PromotionGuidelineCheckVO>> activitySplitTsMap = activityWarnInfoMapper.selectActivitySplitTsList(activityItem.getSoldToCode(), activityInfo.getActivityCode()).stream().collect(Collectors.groupingBy(PromotionGuidelineCheckVO::getExpenseYearMonth));

                                    if (CollUtil.isNotEmpty(excelItems)) {
                                        // Sibling items with the same sold-to, excluding this
                                        // item, give their check rows. Each row is copied into a
                                        // new PromotionGuidelineCheckVO before it is grouped.
                                        Map<Integer, List<PromotionGuidelineCheckVO>> collect = excelItems.stream().filter(
                                                item -> StringUtils.isNotBlank(item.getSoldToCode()) && StringUtils.equals(item.getSoldToCode(), activityItem.getSoldToCode()) && !ObjectUtil.equals(item.getId(), activityItem.getId())).flatMap(item -> item.getPromotionGuidelineCheckVOList().stream()).map(value -> BeanUtil.copyProperties(value, PromotionGuidelineCheckVO.class)).collect(Collectors.groupingBy(PromotionGuidelineCheckVO::getExpenseYearMonth));
                                        // For a month already present, merge appends the sibling
                                        // rows to the existing list in place. A new month is
                                        // simply added.
                                        collect.forEach((key, value) -> activitySplitTsMap.merge(key, value, (list1, list2) -> {
                                            // 如果键存在，则将下一个列表的元素添加到原列表中
                                            list1.addAll(list2);
                                            return list1;
                                        }));
                                    }


                                    // Rebate TS rows for the sold-to, grouped by expense month.
                                    Map<Integer, List<PromotionGuidelineCheckVO>> rebateTsMap = activityWarnInfoMapper.selectRebateTsList(actualYearMonth, activityItem.getSoldToCode())
                                            .stream().collect(Collectors.groupingBy(PromotionGuidelineCheckVO::getExpenseYearMonth));
                                    // Sales target GS per month. Rows for the same month are
                                    // summed by BigDecimal::add instead of throwing. The month
                                    // list passed holds only months before needCheckMonth.
                                    Map<Integer, BigDecimal> salesTargetMap = activityWarnInfoMapper.selectSalesTargetList(activityItem.getSoldToCode(), actualYearMonth,
                                            DateUtils.getYearMonths(actualYearMonth).stream().filter(item -> item < needCheckMonth).collect(Collectors.toList()))
                                            .stream().collect(Collectors.toMap(PromotionGuidelineCheckVO::getExpenseYearMonth, PromotionGuidelineCheckVO::getAmountWithTax, BigDecimal::add));
                                    // 用ts 除以 gs 当月TS大于管控值 追加错提示
                                    BigDecimal currentRatio = toDealMonthRatio(List.of(needCheckMonth), salesTargetMap, rebateTsMap, activitySplitTsMap);
                                    if (currentRatio.compareTo(afterFilterGuideline.getComprehensivePercentage()) > 0) {
                                        appendErrorMessage(afterFilterGuideline, controlLevelList, activityWarnInfoList, guidelineTypeEnum, activityInfo, activityItem, errMsg, tokenUser, null, currentRatio);
                                    } else {
                                        // When that month passes, the item's history months before
                                        // actualYearMonth are checked one by one. The first month
                                        // over the limit warns and stops the loop.
                                        List<Integer> filterMonthRange = monthRange.stream().filter(item -> item < actualYearMonth).collect(Collectors.toList());
                                        boolean isContinue = true;
                                        if (CollUtil.isNotEmpty(filterMonthRange)) {
                                            //申请周期内的历史月度的综合费比 > 商赠政策的管控值时，触发错误提示
                                            for (Integer yearMonth : filterMonthRange) {
                                                BigDecimal pastRatio = toDealMonthRatio(List.of(yearMonth), salesTargetMap, rebateTsMap, activitySplitTsMap);
                                                if (pastRatio.compareTo(afterFilterGuideline.getComprehensivePercentage()) > 0) {
                                                    isContinue = false;
                                                    appendErrorMessage(afterFilterGuideline, controlLevelList, activityWarnInfoList, guidelineTypeEnum, activityInfo, activityItem, errMsg, tokenUser, null, pastRatio);
                                                    break;
                                                }
                                            }
                                        }
                                        // The cumulative ratio runs only when no history month
                                        // warned. Each item therefore produces at most one warning
                                        // of this type.
                                        if(isContinue) {
                                            //累加截至needCheckMonth的各月度计算综合费比
                                            BigDecimal pastRatio = toDealMonthRatio(pastMonths, salesTargetMap, rebateTsMap, activitySplitTsMap);
                                            if (pastRatio.compareTo(afterFilterGuideline.getComprehensivePercentage()) > 0) {
                                                appendErrorMessage(afterFilterGuideline, controlLevelList, activityWarnInfoList, guidelineTypeEnum, activityInfo, activityItem, errMsg, tokenUser, null, pastRatio);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                    break;
                default:
                    log.info("未知校验类型: {},请检查!", guidelineTypeEnum);
            }
        });
        // The message holds every triggered warning. The cannot-apply flag is true if any
        // triggered guideline's control level is CANNOT_APPLY. The row indexes let import callers
        // point back to the template rows.
        return new ActivityCheckWarnVO(errMsg.toString(), controlLevelList.contains(ControlLevelEnum.CANNOT_APPLY.getCode()), activityInfo.getRowIndexList());
    }

    /**
     * 说明：活动校验商赠政策
     *
     * @param activityVO
     * @return {@code ActivityCheckWarnVO}
     */
    @Override
    public ActivityCheckWarnVO checkGuideline(ActivityVO activityVO) {
        // Rows collected here are inserted only after the core check finishes.
        List<ActivityWarnInfo> activityWarnInfoList = new ArrayList<>();
        ActivityInfoVO activityInfo = activityVO.getActivityInfo();
        List<ActivityItemVO> activityItems = activityVO.getActivityItemList();
        // Earlier warn rows for this activity code are deleted first, so a re-check replaces them.
        // The delete also happens when no guideline applies, and then the activity has no rows
        // left.
        activityWarnInfoMapper.delete(new LambdaQueryWrapper<ActivityWarnInfo>().eq(ActivityWarnInfo::getActivityCode, activityInfo.getActivityCode()));

        List<String> hierarchyCode = activityItems.stream().map(ActivityItemDTO::getHierarchyCode).collect(toList());
        // Keeps hierarchies whose business zone is 0 or the activity's zone. When a code repeats,
        // the first chain wins. The map value is the "/"-delimited chain used for segment
        // matching.
        Map<String, String> hierarchyMap = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(hierarchyCode)).stream()
                .filter(item -> item.getBusinessZoneId().longValue() == 0L || item.getBusinessZoneId().equals(activityInfo.getBusinessZoneId()))
                .collect(Collectors.toMap(HierarchyVO::getHierarchyCode, HierarchyVO::getHierarchyCodeChain, (v1, v2) -> v1));
        // Builds an SQL fragment for the ancestors of the collected chains, so guidelines set at
        // any ancestor level are found.
        String hierarchySql = HierarchySqlBuilder.buildHierarchySql("hierarchy.hierarchy_code", hierarchyMap.values(), HierarchyQueryEnum.ANCESTOR);

        List<PromotionGuidelineWarnVO> promotionGuidelineInfoList = promotionGuidelineMapper.checkPromotionGuideline(PromotionGuidelineStatusEnum.EFFECTIVE.getCode(), hierarchySql);
        // With no effective guideline, an empty result is returned and nothing is inserted.
        if (CollUtil.isEmpty(promotionGuidelineInfoList)) {
            return new ActivityCheckWarnVO();
        }
        // checkPromotionGuideline can return several rows per guideline id, one per hierarchy
        // code. This map gathers each guideline's hierarchy codes for the segment test.
        Map<Long, List<String>> guidelineInfoMap = promotionGuidelineInfoList.stream().collect(groupingBy(PromotionGuidelineWarnVO::getId,
                Collectors.mapping(PromotionGuidelineWarnVO::getHierarchyCode, Collectors.toList())));
        // The material map is rebuilt on every single check, which costs two remote calls.
        Map<String, Map<String, List<String>>> materialDataMap = initMaterialData();
        // Full guideline rows, with type, limits and detailId, for exactly the ids that passed the
        // hierarchy query.
        List<PromotionGuidelineWarnVO> promotionGuidelineWarnList = promotionGuidelineMapper.selectPromotionGuidelineListByIds(guidelineInfoMap.keySet());

        // An empty sibling list means no in-batch comparison takes place.
        ActivityCheckWarnVO activityCheckWarnVO = checkGuideline(activityInfo, activityItems, activityWarnInfoList, materialDataMap, promotionGuidelineWarnList, guidelineInfoMap, hierarchyMap, new ArrayList<>());
        if (CollUtil.isNotEmpty(activityWarnInfoList)) {
            activityWarnInfoMapper.batchInsertWarnInfo(activityWarnInfoList);
        }
        return activityCheckWarnVO;
    }

    /**
     * 说明：活动校验商赠政策 批量导入
     *
     * @param activityVOList
     * @return {@code List<ActivityCheckWarnVO>}
     */
    @Override
    public List<ActivityCheckWarnVO> batchCheckGuideline(List<ActivityVO> activityVOList) {
        // Only activities that produced a message are returned. Activities without warnings leave
        // no entry.
        List<ActivityCheckWarnVO> result = new ArrayList<>();
        List<ActivityWarnInfo> activityWarnInfoList = new ArrayList<>();
        Map<Long, List<ActivityVO>> collect = new HashMap<>();
        // Activities are grouped by business zone so hierarchy and guideline queries run once per
        // zone. A null zone becomes its own HashMap key.
        activityVOList.forEach(item -> collect.computeIfAbsent(item.getActivityInfo().getBusinessZoneId(), k -> new ArrayList<>()).add(item));
        // Built once and shared by every zone, unlike the single-activity path.
        Map<String, Map<String, List<String>>> materialDataMap = initMaterialData();
        collect.forEach((businessZoneId, activityList) -> {
            // For an empty zone id the context is not changed, so it keeps the values set for the
            // previous group.
            if (ObjectUtil.isNotEmpty(businessZoneId)) {
                ServiceContext.getContext().set("readBusinessZoneIds", businessZoneId);
                ServiceContext.getContext().set("writeBusinessZoneId", businessZoneId);
            }
            // All items of the zone are passed as siblings to each activity's check, so rows of
            // one activity also count against every other activity in the zone.
            List<ActivityItemVO> activityItemList = activityList.stream().flatMap(item -> item.getActivityItemList().stream()).collect(Collectors.toList());
            List<String> hierarchyCode = activityItemList.stream().map(ActivityItemDTO::getHierarchyCode).collect(toList());
            // For a null zone, equals never matches, so only zone-0 hierarchies are kept.
            Map<String, String> hierarchyMap = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(hierarchyCode))
                    .stream().filter(item -> item.getBusinessZoneId().longValue() == 0L || item.getBusinessZoneId().equals(businessZoneId)).collect(Collectors.toMap(HierarchyVO::getHierarchyCode, HierarchyVO::getHierarchyCodeChain, (v1, v2) -> v1));
            String hierarchySql = HierarchySqlBuilder.buildHierarchySql("hierarchy.hierarchy_code", hierarchyMap.values(), HierarchyQueryEnum.ANCESTOR);
            List<PromotionGuidelineWarnVO> promotionGuidelineInfoList = promotionGuidelineMapper.checkPromotionGuideline(PromotionGuidelineStatusEnum.EFFECTIVE.getCode(), hierarchySql);
            if (CollUtil.isEmpty(promotionGuidelineInfoList)) {
                // Skips only this zone. Other zones are still checked.
                return;
            }
            Map<Long, List<String>> guidelineInfoMap = promotionGuidelineInfoList.stream().collect(groupingBy(PromotionGuidelineWarnVO::getId,
                    Collectors.mapping(PromotionGuidelineWarnVO::getHierarchyCode, Collectors.toList())));
            List<PromotionGuidelineWarnVO> promotionGuidelineWarnList = promotionGuidelineMapper.selectPromotionGuidelineListByIds(guidelineInfoMap.keySet());
            activityList.forEach(activityVO -> {
                ActivityInfoVO activityInfo = activityVO.getActivityInfo();
                List<ActivityItemVO> activityItems = activityVO.getActivityItemList();
                ActivityCheckWarnVO activityCheckWarnVO = checkGuideline(activityInfo, activityItems, activityWarnInfoList, materialDataMap, promotionGuidelineWarnList, guidelineInfoMap,
                        hierarchyMap, activityItemList);
                if (StringUtils.isNotBlank(activityCheckWarnVO.getErrMsg())) {
                    result.add(activityCheckWarnVO);
                }
            });
        });

        // Warn rows from all zones are saved in one insert. Unlike the single check, no earlier
        // rows are deleted here.
        if (CollUtil.isNotEmpty(activityWarnInfoList)) {
            activityWarnInfoMapper.batchInsertWarnInfo(activityWarnInfoList);
        }
        return result;
    }


    // 计算指定月度的综合费比 (TS / GS * 100)
    private BigDecimal toDealMonthRatio(List<Integer> needCheckMonths, Map<Integer, BigDecimal> salesTargetMap, Map<Integer, List<PromotionGuidelineCheckVO>> rebateTsMap, Map<Integer, List<PromotionGuidelineCheckVO>> activitySplitTsMap) {
        // The ratio adds up TS and GS over all given months first and then divides, so a
        // multi-month list gives one combined ratio. It does not average monthly ratios.
        if (CollUtil.isNotEmpty(needCheckMonths)) {
            List<PromotionGuidelineCheckVO> currentActivityTsList = new ArrayList<>(0);
            BigDecimal rebateTs = BigDecimal.ZERO;
            BigDecimal targetGs = BigDecimal.ZERO;
            for (Integer needCheckMonth : needCheckMonths) {
                currentActivityTsList.addAll(activitySplitTsMap.getOrDefault(needCheckMonth, List.of()));
                rebateTs = rebateTs.add(rebateTsMap.getOrDefault(needCheckMonth, List.of()).stream().map(PromotionGuidelineCheckVO::getAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
                targetGs = targetGs.add(salesTargetMap.getOrDefault(needCheckMonth, BigDecimal.ZERO));
            }
            BigDecimal activityTs = currentActivityTsList.stream().map(PromotionGuidelineCheckVO::getAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal totalTs = activityTs.add(rebateTs);
            // Returns zero when total TS or GS is zero, so a month without a sales target never
            // exceeds a limit. For activity TS 30, rebate TS 20 and GS 400: 50/400 = 0.1250, × 100
            // = 12.5000, rounded to 12.50.
            return totalTs.compareTo(BigDecimal.ZERO) != 0 && targetGs.compareTo(BigDecimal.ZERO) != 0 ? totalTs.divide(targetGs, 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP) : BigDecimal.ZERO;
        }
        // An empty month list yields zero.
        return BigDecimal.ZERO;
    }

    private Integer getActualYearMonth() {
        // Uses the accrual financial period from the activity service. When none is returned, it
        // falls back to the current year × 100 + month, so month 7 of year Y gives Y*100+7.
        ActivityFinancialPeriodSettingVO data = FeignUtil.data(activityClient.getFinancialPeriodInfo());
        return data != null ? data.getAccrualFinancialPeriod().intValue() : LocalDate.now().getYear() * 100 + LocalDate.now().getMonthValue();
    }

    /**
     * 说明：拼接错误信息
     *
     * @param promotionGuidelineWarnVO
     * @param controlLevelList
     * @param activityWarnInfoList
     * @param guidelineTypeEnum
     * @param activityInfo
     * @param activityItem
     * @param resultMsg
     */
    private void appendErrorMessage(PromotionGuidelineWarnVO promotionGuidelineWarnVO, List<String> controlLevelList, List<ActivityWarnInfo> activityWarnInfoList, GuidelineTypeEnum guidelineTypeEnum, ActivityInfoVO activityInfo,
                                    ActivityItemVO activityItem, StringBuilder resultMsg, TokenUser tokenUser, List<String> activityCodes, BigDecimal ratio) {
        // Builds the message and extra JSON for one triggered guideline. It then records one warn
        // row and adds to the caller's message builder and control-level list.
        StringBuilder errorMsg = new StringBuilder();
        ActivityWarnExtraJson activityWarnExtraJson = new ActivityWarnExtraJson();
        if (StringUtils.equals(GuidelineTypeEnum.DISCOUNT_LIMITATION.getCode(), guidelineTypeEnum.getCode())) {
            //当前活动中产品范围{+品号1+品号2…品号N}申请的折扣率触发了商贸政策折扣上限”{政策名称}“
            activityWarnExtraJson.setDiscountCeiling(promotionGuidelineWarnVO.getDiscountCeiling());
            // Concatenates the ALL tab name, the tag names, the series names and the material
            // names, in that order, with no separator between the groups. Commas appear only
            // inside a group.
            String param1 = (StringUtils.equals(activityItem.getMaterialTagType(), MaterialScopeTabEnum.ALL.code) ? MaterialScopeTabEnum.ALL.name : "") +
                    (StringUtils.equals(activityItem.getMaterialTagType(), MaterialScopeTabEnum.TAG.code) ? getTagName(activityItem.getMaterialTag()) : "") +
                    (CollUtil.isNotEmpty(activityItem.getMaterialSeriesRangeList()) ? activityItem.getMaterialSeriesRangeList().stream().map(MaterialListDTO::getName).collect(Collectors.joining(",")) : "") +
                    (CollUtil.isNotEmpty(activityItem.getMaterialList()) ? activityItem.getMaterialList().stream().map(MaterialListDTO::getName).collect(Collectors.joining(",")) : "");
            // The template text is looked up through I18nUtil first. MessageFormat then fills in
            // the product scope and the guideline name.
            errorMsg.append(MessageFormat.format(I18nUtil.getMessage("当前活动中产品范围{0}申请的折扣率触发了商贸政策折扣上限”{1}“"), param1, promotionGuidelineWarnVO.getGuidelineName()));
        } else if (StringUtils.equals(GuidelineTypeEnum.OVERLAPPING_INVESTMENT.getCode(), guidelineTypeEnum.getCode())) {
            //当前活动与{活动编码列表}为重复投资
            errorMsg.append(MessageFormat.format(I18nUtil.getMessage("当前活动与活动{0}为重复投资"), StringUtils.join(activityCodes, "、")));
        } else if (StringUtils.equals(GuidelineTypeEnum.CONTINUOUS_ACTIVITY.getCode(), guidelineTypeEnum.getCode())) {
            //当前活动与{活动编码列表}的间隔时间小于规定的{间隔时间}天
            activityWarnExtraJson.setIntervalDays(promotionGuidelineWarnVO.getIntervalDays());
            activityWarnExtraJson.setActivityCodes(activityCodes);
            errorMsg.append(MessageFormat.format(I18nUtil.getMessage("当前活动与活动{0}间隔时间小于{1}天"), StringUtils.join(activityCodes, "、"), promotionGuidelineWarnVO.getIntervalDays()));
        } else if (StringUtils.equals(GuidelineTypeEnum.ACTIVITY_PERIOD.getCode(), guidelineTypeEnum.getCode())) {
            //当前活动申请的费用科目{费用科目名称}的活动周期大于{周期上限}天
            activityWarnExtraJson.setCycleDaysCeiling(promotionGuidelineWarnVO.getCycleDaysCeiling());
            errorMsg.append(MessageFormat.format(I18nUtil.getMessage("当前活动申请的费用科目{0}的活动周期大于{1}天"), activityItem.getExpenseTypeName(), promotionGuidelineWarnVO.getCycleDaysCeiling()));
        } else if (StringUtils.equals(GuidelineTypeEnum.ACTIVITY_NUMBER_LIMIT.getCode(), guidelineTypeEnum.getCode())) {
            //“当前客户名称”申请费用科目名称为“费用科目名称 ”的活动次数超过“N次 ”
            activityWarnExtraJson.setTimesCeiling(promotionGuidelineWarnVO.getTimesCeiling());
            activityWarnExtraJson.setActivityCodes(activityCodes);
            // Account group, sold-to and vendor names are joined with null treated as empty, so
            // whichever customer dimension the item uses is shown.
            String param1 = Optional.ofNullable(activityItem.getAccountGroupName()).orElse("") + Optional.ofNullable(activityItem.getSoldToName()).orElse("") + Optional.ofNullable(activityItem.getVendorName()).orElse("");
            errorMsg.append(MessageFormat.format(I18nUtil.getMessage("当前客户{0}申请费用科目{1}的活动次数超过{2}次"), param1, activityItem.getExpenseTypeName(), promotionGuidelineWarnVO.getTimesCeiling()));
        } else if (StringUtils.equals(GuidelineTypeEnum.CHECK_CUSTOMER_PERCENTAGE.getCode(), guidelineTypeEnum.getCode())) {
            activityWarnExtraJson.setComprehensivePercentage(promotionGuidelineWarnVO.getComprehensivePercentage());
            // The computed ratio is shown as given, already at two decimals. The limit is rounded
            // to two decimals for display.
            errorMsg.append(MessageFormat.format(I18nUtil.getMessage("当前客户{0}综合费比为{1}%，超过商贸政策: {2}综合费比管控值{3}%"), activityItem.getSoldToName(), ratio, promotionGuidelineWarnVO.getGuidelineCode(), promotionGuidelineWarnVO.getComprehensivePercentage().setScale(2, RoundingMode.HALF_UP)));
        } else if (StringUtils.equals(GuidelineTypeEnum.UNIT_PRICE_OF_DISPLAY_TOOLS.getCode(), guidelineTypeEnum.getCode())) {
            log.info("{}未实现!", GuidelineTypeEnum.UNIT_PRICE_OF_DISPLAY_TOOLS.getMessage());
        } else {
            log.info("新的未知校验类型: {},请检查!", guidelineTypeEnum);
        }
        // Links the warning to the activity and item by id and code, and to the guideline through
        // its detailId.
        ActivityWarnInfo activityWarnInfo = new ActivityWarnInfo(activityInfo.getId(), activityInfo.getActivityCode(), activityItem.getId(), activityItem.getActivityItemCode(),
                promotionGuidelineWarnVO.getDetailId(), guidelineTypeEnum.getCode(), errorMsg.toString());
        // The extra JSON holds only the fields the matching type branch set. All other fields stay
        // at their defaults.
        activityWarnInfo.setExtraJson(JSONUtil.toJsonStr(activityWarnExtraJson));
        activityWarnInfo.setOperationUser(tokenUser, true);
        activityWarnInfoList.add(activityWarnInfo);
        // The stored warn row already holds the message text, so the two <br/> separators appended
        // here reach only the combined result message.
        resultMsg.append(errorMsg.append("<br/><br/>"));
        // Duplicate control levels are harmless because the caller only tests whether CANNOT_APPLY
        // is present.
        controlLevelList.add(promotionGuidelineWarnVO.getControlLevel());
    }


    /**
     * Each call fetches all tag-material links again and keeps the distinct names of the given tag
     * ids, joined by commas.
     */
    public String getTagName(List<Long> tagIds) {
        List<TagMaterialVO> data = FeignUtil.data(materialClient.getTagMaterial());
        return data.stream().filter(item -> tagIds.contains(item.getTagId())).map(TagMaterialVO::getTagName).distinct().collect(Collectors.joining(","));
    }



    // 判断date1是否大于等于date2并且date1小于等于date3
    public static boolean isWithinRange(LocalDate date1, LocalDate date2, LocalDate date3) {
        // Both bounds are inclusive, so a date equal to the start or the end counts as inside.
        return (date1.isEqual(date2) || date1.isAfter(date2)) && (date1.isEqual(date3) || date1.isBefore(date3));
    }


    /**
     * 比较两个日期范围是否存在交集
     *
     * @param start1 日期范围1的开始日期
     * @param end1   日期范围1的结束日期
     * @param start2 日期范围2的开始日期
     * @param end2   日期范围2的结束日期
     * @return 如果存在交集，返回 true；否则返回 false
     */
    public static boolean hasOverlap(LocalDate start1, LocalDate end1, LocalDate start2, LocalDate end2) {
        // Inclusive at both ends, so two ranges that share only one day count as overlapping.
        return !end1.isBefore(start2) && !end2.isBefore(start1);
    }

    /**
     * @param materialTagType          产品标识(全部，系列，品号，标签)
     * @param materialRange            品号
     * @param materialTag              标签
     * @param materialSeriesRange      系列
     * @param materialDataMap          产品范围数据
     * @return {@code List<String>}     返回
     */
    private List<String> getActivityMaterialCodeList(String materialTagType, List<String> materialRange, List<Long> materialTag, List<String> materialSeriesRange,
                                                     Map<String, Map<String, List<String>>> materialDataMap) {
        // ALL gives every enabled material, TAG the union of the tags listed in materialTag, and
        // SKU the materialRange as given. Any other type is used as a level key ("1" to "3"), with
        // materialSeriesRange naming the groups. An unknown type yields an empty list. Codes from
        // several groups are not deduplicated.
        List<String> materialCodeList = new ArrayList<>();
        if (StringUtils.equals(MaterialScopeTabEnum.ALL.code, materialTagType)) {
            materialCodeList.addAll(materialDataMap.get(MaterialScopeTabEnum.ALL.code).get(MaterialScopeTabEnum.ALL.code));
        } else if (StringUtils.equals(MaterialScopeTabEnum.TAG.code, materialTagType)) {
            // Tag keys were stored as strings, so each one is parsed back to Long before it is
            // compared with the item's tag ids.
            materialCodeList.addAll(materialDataMap.get(MaterialScopeTabEnum.TAG.code).entrySet().stream().filter(item -> materialTag.contains(Long.valueOf(item.getKey()))).map(Map.Entry::getValue).flatMap(Collection::stream).collect(Collectors.toList()));
        } else if (StringUtils.equals(MaterialScopeTabEnum.SKU.code, materialTagType)) {
            // SKU codes are added directly without checking them against the enabled material
            // list.
            materialCodeList.addAll(materialRange);
        } else if (materialDataMap.containsKey(materialTagType)) {
            materialCodeList.addAll(materialDataMap.get(materialTagType).entrySet().stream().filter(item -> materialSeriesRange.contains(item.getKey())).map(Map.Entry::getValue).flatMap(Collection::stream).collect(Collectors.toList()));
        }
        return materialCodeList;
    }


    /**
     * Mirrors getActivityMaterialCodeList for a guideline, which has one materialCode. That code
     * serves as the tag id, the group key or the SKU, depending on the guideline's material type.
     */
    private List<String> getGuidelineMaterialCodeList(PromotionGuidelineWarnVO guidelineItem, Map<String, Map<String, List<String>>> materialDataMap) {
        // 按政策的产品范围类型取出其包含的品号
        List<String> materialCodeList = new ArrayList<>();
        //将materialTagType对应的实际值放到集合中
        String materialTagType = guidelineItem.getMaterialType();
        if (StringUtils.equals(MaterialScopeTabEnum.ALL.code, materialTagType)) {
            materialCodeList.addAll(materialDataMap.get(MaterialScopeTabEnum.ALL.code).get(MaterialScopeTabEnum.ALL.code));
        } else if (StringUtils.equals(MaterialScopeTabEnum.TAG.code, materialTagType)) {
            // Tag keys are compared as strings with the guideline's materialCode, so no Long
            // parsing is needed.
            materialCodeList.addAll(materialDataMap.get(MaterialScopeTabEnum.TAG.code).entrySet().stream().filter(item -> StringUtils.equals(guidelineItem.getMaterialCode(), item.getKey())).map(Map.Entry::getValue).flatMap(Collection::stream).collect(Collectors.toList()));
        } else if (StringUtils.equals(MaterialScopeTabEnum.SKU.code, materialTagType)) {
            // A SKU guideline covers only its own material code, even when that code is not among
            // the enabled materials.
            materialCodeList.add(guidelineItem.getMaterialCode());
        } else if (materialDataMap.containsKey(materialTagType)) {
            // For level types, the guideline's materialCode must equal a brand, category or series
            // key. Otherwise the list stays empty and matching relies on the direct code checks.
            materialCodeList.addAll(materialDataMap.get(materialTagType).entrySet().stream().filter(item -> StringUtils.equals(guidelineItem.getMaterialCode(), item.getKey())).map(Map.Entry::getValue).flatMap(Collection::stream).collect(Collectors.toList()));
        }
        return materialCodeList;
    }


}
