/*
 * Backs the display-price rule page. Three dropdowns come straight from data-dictionary entries,
 * and the material price lookup turns a hierarchy code into the materials of the rule in force for
 * it. The lookup runs in a fixed order: the customer service expands the code into related
 * hierarchy codes, their names decide between two fixed scope names, and the dictionary maps the
 * chosen name to its scope value. The rule mapper then picks the newest effective rule, and the
 * detail mapper supplies its material codes. Any miss before a rule is found gives a null rule id
 * and an empty list.
 */
package com.renrelin.sip.tpm.guideline.application.impl;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.tpm.guideline.application.ActivityDisplayPriceRuleDataSupportApiService;
import com.renrelin.sip.tpm.guideline.domain.displayprice.entity.ActivityDisplayPriceDetail;
import com.renrelin.sip.tpm.guideline.domain.displayprice.entity.ActivityDisplayPriceRule;
import com.renrelin.sip.tpm.guideline.domain.displayprice.repository.ActivityDisplayPriceDetailMapper;
import com.renrelin.sip.tpm.guideline.domain.displayprice.repository.ActivityDisplayPriceRuleMapper;
import com.renrelin.sip.tpm.guideline.enums.PromotionGuidelineStatusEnum;
import com.renrelin.sip.tpm.guideline.interfaces.vo.ActivityDisplayPriceMaterialPriceVO;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * @Description 陈列价规则辅助接口实现
 */
@Service
public class ActivityDisplayPriceRuleDataSupportApiServiceImpl extends BaseApplicationService implements ActivityDisplayPriceRuleDataSupportApiService {

    /**
     * Dictionary lookups in both directions: value to name for dropdowns and material names, name
     * to value for scope resolution.
     */
    @Resource
    private DictUtil dictUtil;
    /**
     * Remote customer service used only to expand a hierarchy code and load hierarchy names.
     */
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    /**
     * Queried only by getEffectiveRule.
     */
    @Resource
    private ActivityDisplayPriceRuleMapper activityDisplayPriceRuleMapper;
    /**
     * Read only by buildMaterialPriceOptions, through selectByRuleId.
     */
    @Resource
    private ActivityDisplayPriceDetailMapper activityDisplayPriceDetailMapper;

    /**
     * The dictionary values listed here are what resolveApplyScope returns and what
     * getEffectiveRule compares with a rule's applyScope column.
     */
    @Override
    public List<CommonVO> applyScopeList() {
        return toCommonVOList(dictUtil.getValueNameMap("activity_display_apply_scope"));
    }

    @Override
    public List<CommonVO> materialList() {
        // Uses the same dictionary that buildMaterialPriceOptions uses to name a rule's detail
        // rows.
        return toCommonVOList(dictUtil.getValueNameMap("activity_display_material"));
    }

    @Override
    public ActivityDisplayPriceMaterialPriceVO materialPriceList(String hierarchyCode) {
        // A null or blank code skips every remote call and returns an empty result with no rule
        // id.
        if (StringUtils.isBlank(hierarchyCode)) {
            return buildMaterialPriceVO(null, Collections.emptyList());
        }
        // 按层级编码匹配大区通用/大客户的应用范围
        String applyScope = resolveApplyScope(hierarchyCode.trim());
        // The code was trimmed first, so " A01 " and "A01" resolve alike; a null scope means the
        // hierarchy or dictionary step found no match.
        if (StringUtils.isBlank(applyScope)) {
            return buildMaterialPriceVO(null, Collections.emptyList());
        }
        // Only a rule in force at this moment for the scope counts; see getEffectiveRule for how
        // several matches are ordered.
        ActivityDisplayPriceRule rule = getEffectiveRule(applyScope);
        if (rule == null) {
            return buildMaterialPriceVO(null, Collections.emptyList());
        }
        // Once a rule is found its id is returned, even if the options list turns out empty.
        return buildMaterialPriceVO(rule.getId(), buildMaterialPriceOptions(rule.getId()));
    }

    @Override
    public List<CommonVO> unitList() {
        return toCommonVOList(dictUtil.getValueNameMap("activity_display_unit"));
    }

    /**
     * Maps a hierarchy code to an apply-scope dictionary value, or null when any step finds
     * nothing. The code is expanded to its related hierarchy codes, which are then loaded with
     * their names. If any name contains the fixed marker text, the first scope name is chosen,
     * otherwise the second.
     */
    private String resolveApplyScope(String hierarchyCode) {
        Map<String, Set<String>> hierarchyCodeMap = FeignUtil.data(
                customerRelatedClient.queryHierarchyCodes(List.of(hierarchyCode)));
        // The result map is keyed by the requested code; a missing map, a missing key or an empty
        // set each end the lookup with null.
        if (hierarchyCodeMap == null || CollUtil.isEmpty(hierarchyCodeMap.get(hierarchyCode))) {
            return null;
        }
        List<HierarchyVO> hierarchyList = FeignUtil.data(
                customerRelatedClient.getHierarchyByCodes(
                        new ArrayList<>(hierarchyCodeMap.get(hierarchyCode))));
        if (CollUtil.isEmpty(hierarchyList)) {
            return null;
        }
        // One matching name among all related hierarchies is enough, and blank names are skipped
        // so they never count.
        boolean containsKeyAccountDept = hierarchyList.stream()
                .map(HierarchyVO::getHierarchyName)
                .filter(StringUtils::isNotBlank)
                .anyMatch(name -> name.contains("\u5927\u5ba2\u6237\u90e8"));
        // There are only these two outcomes, so a code whose related hierarchies all lack the
        // marker always gets the second scope name.
        String applyScopeName = containsKeyAccountDept
                ? "\u5927\u5ba2\u6237"
                : "\u5927\u533a\u901a\u7528";
        // Same dictionary that applyScopeList reads, looked up by name here so the chosen name
        // becomes the stored scope value.
        Map<String, String> applyScopeMap = dictUtil.getNameValueMap(
                "activity_display_apply_scope");
        // A null map or a name absent from the dictionary gives null, which the caller treats as
        // no match.
        return applyScopeMap == null ? null : applyScopeMap.get(applyScopeName);
    }

    /**
     * Returns the one rule the lookup uses: not deleted, effective status, same scope, started at
     * or before now and ending strictly after now. When several match, the latest start time wins,
     * then the highest id. For example, active rules starting at T1 < T2 give the T2 rule, and two
     * starting at T2 give the one with the larger id.
     */
    private ActivityDisplayPriceRule getEffectiveRule(String applyScope) {
        // One timestamp serves both bounds, so start and end are checked against the same instant.
        LocalDateTime now = LocalDateTime.now();
        // selectList loads every match, and only the first in this order is kept.
        return activityDisplayPriceRuleMapper.selectList(
                        Wrappers.<ActivityDisplayPriceRule>lambdaQuery()
                                .eq(BaseEntity::getDeleted, 0)
                                .eq(ActivityDisplayPriceRule::getStatus,
                                        PromotionGuidelineStatusEnum.EFFECTIVE.getCode())
                                .eq(ActivityDisplayPriceRule::getApplyScope, applyScope)
                                .le(ActivityDisplayPriceRule::getStartTime, now)
                                .gt(ActivityDisplayPriceRule::getEndTime, now)
                                .orderByDesc(ActivityDisplayPriceRule::getStartTime)
                                .orderByDesc(EntityImpl::getId))
                .stream()
                .findFirst()
                .orElse(null);
    }

    /**
     * Turns a rule's detail rows into material options, one per distinct material code, named from
     * the material dictionary.
     */
    private List<CommonVO> buildMaterialPriceOptions(Long ruleId) {
        List<ActivityDisplayPriceDetail> detailList = activityDisplayPriceDetailMapper.selectByRuleId(ruleId);
        // No details, an empty dictionary or no usable codes each give an empty list.
        if (CollUtil.isEmpty(detailList)) {
            return Collections.emptyList();
        }
        Map<String, String> materialNameMap = dictUtil.getValueNameMap(
                "activity_display_material");
        if (materialNameMap == null || materialNameMap.isEmpty()) {
            return Collections.emptyList();
        }
        // Rows with blank codes are dropped, then the first row per code is kept in row order, so
        // codes A, B, A give options A, B.
        Map<String, ActivityDisplayPriceDetail> distinctDetailMap = detailList.stream()
                .filter(detail -> StringUtils.isNotBlank(detail.getMaterialCode()))
                .collect(Collectors.toMap(
                        ActivityDisplayPriceDetail::getMaterialCode,
                        detail -> detail,
                        (first, ignored) -> first,
                        LinkedHashMap::new));
        if (distinctDetailMap.isEmpty()) {
            return Collections.emptyList();
        }
        // A code absent from the dictionary gets a null name and is filtered out, so it never
        // appears. The list from toList() is unmodifiable.
        return distinctDetailMap.values().stream()
                .map(detail -> new CommonVO(detail.getMaterialCode(), materialNameMap.get(detail.getMaterialCode())))
                .filter(option -> StringUtils.isNotBlank(option.getName()) && Objects.nonNull(option.getCode()))
                .toList();
    }

    /**
     * Single place that builds the lookup result; ruleId and list are set as given, including a
     * null id for the not-found cases.
     */
    private ActivityDisplayPriceMaterialPriceVO buildMaterialPriceVO(Long ruleId,
                                                                     List<CommonVO> materialPriceList) {
        ActivityDisplayPriceMaterialPriceVO vo = new ActivityDisplayPriceMaterialPriceVO();
        vo.setRuleId(ruleId);
        vo.setMaterialPriceList(materialPriceList);
        return vo;
    }

    /**
     * Converts a dictionary map into code/name pairs in the map's own iteration order; a null or
     * empty map gives an empty list.
     */
    private List<CommonVO> toCommonVOList(Map<String, String> dictMap) {
        if (dictMap == null || dictMap.isEmpty()) {
            return Collections.emptyList();
        }
        return dictMap.entrySet()
                .stream()
                .map(entry -> new CommonVO(entry.getKey(), entry.getValue()))
                .toList();
    }

}
