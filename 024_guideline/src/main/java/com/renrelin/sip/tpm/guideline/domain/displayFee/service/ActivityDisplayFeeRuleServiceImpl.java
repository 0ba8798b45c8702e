/*
 * Manages display-fee rules, each a unit price with a start/end window and a set of cities,
 * through draft, effective and invalid states. The list and detail reads load the rules, then
 * batch-load their city rows grouped by rule id. Status is derived against the current time, so an
 * effective rule past its end time shows as invalid before the stored value changes. Edit, submit,
 * delete and expire each re-read the rule, check the derived status, and then write with a
 * condition on the expected stored status and deleted = 0. When no row matches, they fail with a
 * "state changed" message. City codes are checked locally, then resolved through the data-center
 * map client before the rule's city rows are replaced.
 */
package com.renrelin.sip.tpm.guideline.domain.displayFee.service;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.DcMapClient;
import com.renrelin.sip.dataCenter.dto.DcMapDto;
import com.renrelin.sip.enums.BusinessCodeEnum;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.guideline.constants.DisplayFeeRuleConstants;
import com.renrelin.sip.tpm.guideline.domain.displayFee.entity.ActivityDisplayFeeCity;
import com.renrelin.sip.tpm.guideline.domain.displayFee.entity.ActivityDisplayFeeRule;
import com.renrelin.sip.tpm.guideline.domain.displayFee.repository.ActivityDisplayFeeCityMapper;
import com.renrelin.sip.tpm.guideline.domain.displayFee.repository.ActivityDisplayFeeRuleMapper;
import com.renrelin.sip.tpm.guideline.dto.ActivityDisplayFeeRuleDTO;
import com.renrelin.sip.tpm.guideline.dto.query.ActivityDisplayFeeRuleListQuery;
import com.renrelin.sip.tpm.guideline.enums.PromotionGuidelineStatusEnum;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayFeeRuleListVO;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayFeeRuleVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
public class ActivityDisplayFeeRuleServiceImpl
        extends MyBaseService<ActivityDisplayFeeRuleMapper, ActivityDisplayFeeRule>
        implements ActivityDisplayFeeRuleService {

    /**
     * Holds the city rows of each rule, linked by ruleId; save replaces them all rather than
     * diffing them.
     */
    @Resource
    private ActivityDisplayFeeCityMapper activityDisplayFeeCityMapper;
    /**
     * Used only by loadCityMap to turn the submitted city codes into dictionary entries with
     * names.
     */
    @Resource
    private DcMapClient dcMapClient;

    @Override
    public PageResult<ActivityDisplayFeeRuleListVO> pageList(ActivityDisplayFeeRuleListQuery query) {
        // One timestamp is taken once and passed both to the mapper query and to every toListVO
        // call, so all rows on a page derive their status against the same instant.
        LocalDateTime bizTime = LocalDateTime.now();
        IPage<ActivityDisplayFeeRule> page = MybatisPlusUtil.startPage(query);
        IPage<ActivityDisplayFeeRule> rulePage = getBaseMapper().mySelectPage(page, query, bizTime);
        PageResult<ActivityDisplayFeeRule> basePage = PageResult.restPage(rulePage);
        // An empty page returns early, keeping the paging totals from basePage and skipping the
        // city query.
        if (CollUtil.isEmpty(rulePage.getRecords())) {
            return PageResult.restPage(basePage, Collections.emptyList());
        }
        List<Long> ruleIds = rulePage.getRecords().stream()
                .map(ActivityDisplayFeeRule::getId)
                .collect(Collectors.toList());
        // One batch query covers every rule on the page. A rule without city rows gets an empty
        // list through getOrDefault, so its cityNames becomes "".
        Map<Long, List<ActivityDisplayFeeCity>> ruleCityMap = loadRuleCityMap(ruleIds);
        List<ActivityDisplayFeeRuleListVO> voList = rulePage.getRecords().stream()
                .map(rule -> toListVO(rule, ruleCityMap.getOrDefault(rule.getId(), Collections.emptyList()), bizTime))
                .collect(Collectors.toList());
        return PageResult.restPage(basePage, voList);
    }

    @Override
    public ActivityDisplayFeeRuleVO info(Long id) {
        // Fails with "规则不存在" for a missing or soft-deleted id before any city lookup.
        ActivityDisplayFeeRule rule = getExistingRule(id);
        Map<Long, List<ActivityDisplayFeeCity>> ruleCityMap = loadRuleCityMap(Collections.singletonList(id));
        return toInfoVO(rule, ruleCityMap.getOrDefault(id, Collections.emptyList()), LocalDateTime.now());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ActivityDisplayFeeRuleVO save(ActivityDisplayFeeRuleDTO dto) {
        validateSave(dto);
        // A null id means create; any other id is treated as an edit of an existing rule.
        boolean isNew = dto.getId() == null;
        TokenUser tokenUser = getTokenUser();
        Map<String, DcMapDto> cityMap;
        ActivityDisplayFeeRule rule;
        if (isNew) {
            // 先调用外部城市字典接口，再写主单据，最后写城市明细。
            cityMap = loadCityMap(dto.getCityList());
            rule = buildRuleEntity(dto, tokenUser, true, null);
            getBaseMapper().insert(rule);
        } else {
            // The edit path loads the rule first, so an unknown id fails before the remote city
            // lookup. buildRuleEntity then rejects a rule whose derived status is not draft.
            ActivityDisplayFeeRule existingRule = getExistingRule(dto.getId());
            cityMap = loadCityMap(dto.getCityList());
            rule = buildRuleEntity(dto, tokenUser, false, existingRule);
            // The update matches only while the stored status is still Open and deleted = 0. If a
            // concurrent submit or delete got there first, zero rows match, Asserts.fail throws
            // and the transaction rolls back.
            Asserts.fail(!updateRuleWhenOpen(rule, tokenUser), "规则状态已变化，请刷新后重试");
        }
        // City rows are deleted and re-inserted as a whole. For a new rule the delete matches
        // nothing. This relies on the insert above having filled rule's id.
        activityDisplayFeeCityMapper.deleteByRuleId(rule.getId());
        saveCities(rule, dto.getCityList(), cityMap, tokenUser);
        // The result is re-read through info inside the same transaction, so it carries the stored
        // city names and the derived status.
        return info(rule.getId());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean submit(Long id) {
        ActivityDisplayFeeRule rule = getExistingRule(id);
        LocalDateTime bizTime = LocalDateTime.now();
        // A stored draft stays a draft whatever the time, because resolveStatus only rewrites
        // EFFECTIVE.
        Asserts.fail(!StringUtils.equals(resolveStatus(rule, bizTime), PromotionGuidelineStatusEnum.Open.getCode()),
                "仅草稿状态允许提交");
        TokenUser tokenUser = getTokenUser();
        // 提交口径统一以服务端当前时间为准：未到失效时间进入生效，反之直接进入失效态。
        rule.setApplyUserId(tokenUser.getUserId());
        rule.setApplyUserName(tokenUser.getUserName());
        rule.setApplyTime(bizTime);
        // The end time is exclusive. If endTime is two hours ahead, the rule becomes EFFECTIVE
        // with invalidityTime cleared. If endTime has already passed, the rule goes straight to
        // INVALIDITY stamped with endTime rather than now.
        if (bizTime.isBefore(rule.getEndTime())) {
            rule.setStatus(PromotionGuidelineStatusEnum.EFFECTIVE.getCode());
            rule.setInvalidityTime(null);
        } else {
            rule.setStatus(PromotionGuidelineStatusEnum.INVALIDITY.getCode());
            rule.setInvalidityTime(rule.getEndTime());
        }
        // Requiring the stored status to still be Open keeps a concurrent submit or delete from
        // being overwritten.
        Asserts.fail(!updateRuleWithExpectedStatus(rule, tokenUser, PromotionGuidelineStatusEnum.Open.getCode()),
                "规则状态已变化，请刷新后重试");
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long copy(Long id) {
        ActivityDisplayFeeRule sourceRule = getExistingRule(id);
        Map<Long, List<ActivityDisplayFeeCity>> ruleCityMap = loadRuleCityMap(Collections.singletonList(id));
        TokenUser tokenUser = getTokenUser();
        ActivityDisplayFeeRule targetRule = new ActivityDisplayFeeRule();
        // The copy gets its own freshly generated code. Every other business field below comes
        // from the source rule.
        targetRule.setRuleCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.ACTIVITY_DISPLAY_FEE_RULE));
        targetRule.setRuleName(sourceRule.getRuleName());
        targetRule.setRemark(sourceRule.getRemark());
        targetRule.setUnitPrice(sourceRule.getUnitPrice());
        targetRule.setStartTime(sourceRule.getStartTime());
        targetRule.setEndTime(sourceRule.getEndTime());
        targetRule.setStatus(PromotionGuidelineStatusEnum.Open.getCode());
        // 复制结果应视为一条新草稿，不继承来源单据的提交人与失效时间。
        targetRule.setApplyUserId(null);
        targetRule.setApplyUserName(null);
        targetRule.setApplyTime(null);
        targetRule.setInvalidityTime(null);
        applyGlobalBusinessZone(targetRule);
        // Passes the same true flag that new rows receive elsewhere in this class.
        targetRule.setOperationUser(tokenUser, true);
        getBaseMapper().insert(targetRule);

        // City names are copied as stored and are not resolved again through the dictionary.
        List<ActivityDisplayFeeCity> sourceCities = ruleCityMap.getOrDefault(id, Collections.emptyList());
        if (CollUtil.isNotEmpty(sourceCities)) {
            List<ActivityDisplayFeeCity> targetCities = new ArrayList<>(sourceCities.size());
            for (ActivityDisplayFeeCity sourceCity : sourceCities) {
                ActivityDisplayFeeCity targetCity = new ActivityDisplayFeeCity();
                targetCity.setRuleId(targetRule.getId());
                targetCity.setCityCode(sourceCity.getCityCode());
                targetCity.setCityName(sourceCity.getCityName());
                applyGlobalBusinessZone(targetCity);
                targetCity.setOperationUser(tokenUser, true);
                targetCities.add(targetCity);
            }
            // The batch insert runs only when the source has cities, so copying a rule without
            // city rows yields a rule without city rows.
            activityDisplayFeeCityMapper.batchSave(targetCities);
        }
        return targetRule.getId();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean delete(Long id) {
        ActivityDisplayFeeRule rule = getExistingRule(id);
        // The check uses the derived status; the conditional delete below re-checks the stored
        // one.
        Asserts.fail(!StringUtils.equals(resolveStatus(rule, LocalDateTime.now()), PromotionGuidelineStatusEnum.Open.getCode()),
                "非草稿状态不可删除");
        // 删除主规则时，要求主表仍处于草稿态，防止与提交/生效动作并发覆盖。
        Asserts.fail(!deleteRuleWhenOpen(id), "规则状态已变化，请刷新后重试");
        // City rows are removed only after the main row's guarded delete succeeded.
        activityDisplayFeeCityMapper.deleteByRuleId(id);
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean expire(Long id) {
        ActivityDisplayFeeRule rule = getExistingRule(id);
        LocalDateTime bizTime = LocalDateTime.now();
        // An EFFECTIVE rule already past its end time resolves to INVALIDITY and is rejected here
        // with "仅生效状态允许失效".
        Asserts.fail(!StringUtils.equals(resolveStatus(rule, bizTime), PromotionGuidelineStatusEnum.EFFECTIVE.getCode()),
                "仅生效状态允许失效");
        TokenUser tokenUser = getTokenUser();
        rule.setStatus(PromotionGuidelineStatusEnum.INVALIDITY.getCode());
        // 手工失效时将服务端当前时间写入失效时间字段。
        rule.setInvalidityTime(bizTime);
        // The stored status must still be EFFECTIVE. A rule that a refresh has already moved to
        // invalid matches zero rows and fails.
        Asserts.fail(!updateRuleWithExpectedStatus(rule, tokenUser, PromotionGuidelineStatusEnum.EFFECTIVE.getCode()),
                "规则状态已变化，请刷新后重试");
        return true;
    }

    @Override
    public int refreshExpiredStatus(LocalDateTime bizTime, TokenUser operator) {
        // A null bizTime falls back to the current server time.
        LocalDateTime currentBizTime = Objects.requireNonNullElseGet(bizTime, LocalDateTime::now);
        // A null operator is replaced by a system user that has a constant id and the name "自动失效".
        TokenUser refreshOperator = operator == null
                ? new TokenUser(DisplayFeeRuleConstants.AUTO_INVALIDITY_USER_ID, "自动失效")
                : operator;
        // The mapper does the bulk status change in one statement. Its affected-row count is
        // logged and returned.
        int refreshCount = getBaseMapper().refreshExpiredStatus(currentBizTime, refreshOperator);
        log.info("单店陈列费标准自动失效刷新完成, bizTime={}, refreshCount={}", currentBizTime, refreshCount);
        return refreshCount;
    }

    /**
     * For a new rule, creates an entity with a generated code and Open status. For an edit,
     * mutates existingRule in place after checking that it is a draft. Both paths then copy the
     * same DTO fields and audit data.
     */
    private ActivityDisplayFeeRule buildRuleEntity(ActivityDisplayFeeRuleDTO dto, TokenUser tokenUser, boolean isNew,
            ActivityDisplayFeeRule existingRule) {
        ActivityDisplayFeeRule rule;
        if (isNew) {
            rule = new ActivityDisplayFeeRule();
            rule.setRuleCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.ACTIVITY_DISPLAY_FEE_RULE));
            rule.setStatus(PromotionGuidelineStatusEnum.Open.getCode());
        } else {
            rule = existingRule;
            Asserts.fail(rule == null, "规则不存在");
            Asserts.fail(!StringUtils.equals(resolveStatus(rule, LocalDateTime.now()),
                    PromotionGuidelineStatusEnum.Open.getCode()), "仅草稿状态允许编辑");
        }
        rule.setRuleName(dto.getRuleName());
        rule.setRemark(dto.getRemark());
        rule.setUnitPrice(dto.getUnitPrice());
        rule.setStartTime(dto.getStartTime());
        rule.setEndTime(dto.getEndTime());
        applyGlobalBusinessZone(rule);
        rule.setOperationUser(tokenUser, isNew);
        return rule;
    }

    private void saveCities(ActivityDisplayFeeRule rule, List<String> cityCodeList, Map<String, DcMapDto> cityMap,
            TokenUser tokenUser) {
        // With no codes, nothing is inserted. validateSave already rejects an empty list, so this
        // only guards other callers.
        if (CollUtil.isEmpty(cityCodeList)) {
            return;
        }
        List<ActivityDisplayFeeCity> cityList = new ArrayList<>(cityCodeList.size());
        for (String cityCode : cityCodeList) {
            // cityMap comes from loadCityMap, keyed by the dictionary mapCode, which must equal
            // the submitted code exactly.
            DcMapDto cityInfo = cityMap.get(cityCode);
            // 最终保存名称统一以字典接口返回结果为准。
            Asserts.fail(cityInfo == null, "城市编码[" + cityCode + "]不存在");
            ActivityDisplayFeeCity city = new ActivityDisplayFeeCity();
            city.setRuleId(rule.getId());
            city.setCityCode(cityCode);
            // Prefers the dictionary full name and falls back to the map name.
            city.setCityName(resolveCityName(cityInfo));
            applyGlobalBusinessZone(city);
            city.setOperationUser(tokenUser, true);
            cityList.add(city);
        }
        activityDisplayFeeCityMapper.batchSave(cityList);
    }

    /**
     * The order of checks matters. The null checks come before signum() and isBefore(), which
     * would otherwise throw NullPointerException instead of giving the business message.
     */
    private void validateSave(ActivityDisplayFeeRuleDTO dto) {
        Asserts.fail(dto == null, "保存参数不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getRuleName()), "规则名称不能为空");
        // StringUtils.length returns 0 for null, so the remark is optional. For example, 301
        // characters fail and 300 pass.
        Asserts.fail(StringUtils.length(dto.getRemark()) > 300, "描述长度不能超过300个字符");
        Asserts.fail(dto.getUnitPrice() == null, "单店陈列费标准不能为空");
        // For example, a price of 0 or -1 fails and 0.01 passes.
        Asserts.fail(dto.getUnitPrice().signum() <= 0, "单店陈列费标准必须大于0");
        Asserts.fail(dto.getStartTime() == null, "开始时间不能为空");
        Asserts.fail(dto.getEndTime() == null, "结束时间不能为空");
        // Equal start and end times are rejected; the window must have a positive length.
        Asserts.fail(!dto.getStartTime().isBefore(dto.getEndTime()), "结束时间必须晚于开始时间");
        Asserts.fail(CollUtil.isEmpty(dto.getCityList()), "城市列表不能为空");
        // putIfAbsent returns the earlier value for a repeated key. For example, ["A","B","A"]
        // fails on the third entry with code A. Codes are compared exactly, so "A " and "A" count
        // as different.
        Map<String, Boolean> cityCodeMap = new LinkedHashMap<>();
        for (String cityCode : dto.getCityList()) {
            Asserts.fail(StringUtils.isBlank(cityCode), "城市编码不能为空");
            Boolean previousValue = cityCodeMap.putIfAbsent(cityCode, Boolean.TRUE);
            Asserts.fail(previousValue != null, "城市编码[" + cityCode + "]重复");
        }
    }

    private ActivityDisplayFeeRule getExistingRule(Long id) {
        ActivityDisplayFeeRule rule = getBaseMapper().selectById(id);
        // A deleted flag of 1 counts as removed. The guarded update and delete below also require
        // deleted = 0.
        Asserts.fail(rule == null || Integer.valueOf(1).equals(rule.getDeleted()), "规则不存在");
        return rule;
    }

    private boolean updateRuleWhenOpen(ActivityDisplayFeeRule rule, TokenUser tokenUser) {
        return updateRuleWithExpectedStatus(rule, tokenUser, PromotionGuidelineStatusEnum.Open.getCode());
    }

    /**
     * Stamps the audit fields, then updates only the row whose id, stored status and deleted = 0
     * all match. It returns false when no row matched.
     */
    private boolean updateRuleWithExpectedStatus(ActivityDisplayFeeRule rule, TokenUser tokenUser,
            String expectedStatus) {
        rule.setOperationUser(tokenUser, false);
        return update(rule, Wrappers.<ActivityDisplayFeeRule>lambdaUpdate()
                .eq(ActivityDisplayFeeRule::getId, rule.getId())
                .eq(ActivityDisplayFeeRule::getStatus, expectedStatus)
                .eq(BaseEntity::getDeleted, 0));
    }

    /**
     * Boolean.TRUE.equals turns a null result into false, so the caller reports a state change.
     */
    private boolean deleteRuleWhenOpen(Long id) {
        return Boolean.TRUE.equals(delete(Wrappers.<ActivityDisplayFeeRule>lambdaQuery()
                .eq(ActivityDisplayFeeRule::getId, id)
                .eq(ActivityDisplayFeeRule::getStatus, PromotionGuidelineStatusEnum.Open.getCode())
                .eq(BaseEntity::getDeleted, 0), false));
    }

    private ActivityDisplayFeeRuleListVO toListVO(ActivityDisplayFeeRule rule, List<ActivityDisplayFeeCity> cityList,
            LocalDateTime bizTime) {
        ActivityDisplayFeeRuleListVO vo = new ActivityDisplayFeeRuleListVO();
        BeanUtils.copyProperties(rule, vo);
        vo.setStatus(resolveStatus(rule, bizTime));
        vo.setStatusName(PromotionGuidelineStatusEnum.getMsgByCode(vo.getStatus()));
        // An effective rule that is past its end time has a null invalidityTime, because submit
        // cleared it. It is shown with its end time instead.
        if (StringUtils.equals(vo.getStatus(), PromotionGuidelineStatusEnum.INVALIDITY.getCode())
                && vo.getInvalidityTime() == null) {
            // 未生成失效时间时用结束时间兜底展示。
            vo.setInvalidityTime(rule.getEndTime());
        }
        vo.setCityNames(joinCityNames(cityList));
        return vo;
    }

    private ActivityDisplayFeeRuleVO toInfoVO(ActivityDisplayFeeRule rule,
            List<ActivityDisplayFeeCity> cityList, LocalDateTime bizTime) {
        ActivityDisplayFeeRuleVO vo = new ActivityDisplayFeeRuleVO();
        BeanUtils.copyProperties(rule, vo);
        vo.setStatus(resolveStatus(rule, bizTime));
        vo.setStatusName(PromotionGuidelineStatusEnum.getMsgByCode(vo.getStatus()));
        if (StringUtils.equals(vo.getStatus(), PromotionGuidelineStatusEnum.INVALIDITY.getCode())
                && vo.getInvalidityTime() == null) {
            vo.setInvalidityTime(rule.getEndTime());
        }
        // Codes and names keep the order of the loaded city rows, so the two fields line up.
        vo.setCityList(toCityCodeList(cityList));
        vo.setCityNames(joinCityNames(cityList));
        return vo;
    }

    private List<String> toCityCodeList(List<ActivityDisplayFeeCity> cityList) {
        if (CollUtil.isEmpty(cityList)) {
            return Collections.emptyList();
        }
        return cityList.stream()
                .map(ActivityDisplayFeeCity::getCityCode)
                .collect(Collectors.toList());
    }

    private String joinCityNames(List<ActivityDisplayFeeCity> cityList) {
        if (CollUtil.isEmpty(cityList)) {
            return "";
        }
        return cityList.stream()
                .map(ActivityDisplayFeeCity::getCityName)
                .collect(Collectors.joining(";"));
    }

    /**
     * Only a stored EFFECTIVE status is rewritten, and only once bizTime has reached endTime. For
     * example, with endTime 10:00 and bizTime 10:00 the result is INVALIDITY. A null rule or
     * status gives null, which fails every equality check in the callers.
     */
    private String resolveStatus(ActivityDisplayFeeRule rule, LocalDateTime bizTime) {
        if (rule == null || rule.getStatus() == null) {
            return null;
        }
        if (StringUtils.equals(rule.getStatus(), PromotionGuidelineStatusEnum.EFFECTIVE.getCode())
                && rule.getEndTime() != null && !bizTime.isBefore(rule.getEndTime())) {
            return PromotionGuidelineStatusEnum.INVALIDITY.getCode();
        }
        return rule.getStatus();
    }

    private Map<Long, List<ActivityDisplayFeeCity>> loadRuleCityMap(List<Long> ruleIds) {
        if (CollUtil.isEmpty(ruleIds)) {
            return Collections.emptyMap();
        }
        // The LinkedHashMap grouping keeps each rule's cities in the order the mapper returned
        // them.
        List<ActivityDisplayFeeCity> cityList = activityDisplayFeeCityMapper.selectByRuleIds(ruleIds);
        return cityList.stream()
                .collect(Collectors.groupingBy(ActivityDisplayFeeCity::getRuleId, LinkedHashMap::new, Collectors.toList()));
    }

    private Map<String, DcMapDto> loadCityMap(List<String> cityCodeList) {
        if (CollUtil.isEmpty(cityCodeList)) {
            return Collections.emptyMap();
        }
        List<DcMapDto> cityInfoList = FeignUtil.data(dcMapClient.findMapCodeByCodes(cityCodeList));
        // An empty response skips the check below and returns an empty map. saveCities then fails
        // on the first code with "不存在".
        if (CollUtil.isEmpty(cityInfoList)) {
            return Collections.emptyMap();
        }
        Map<String, DcMapDto> cityMap = new LinkedHashMap<>(cityInfoList.size());
        for (DcMapDto cityInfo : cityInfoList) {
            // Entries with a null value or a blank mapCode are skipped. For a repeated mapCode,
            // the first entry is kept.
            if (cityInfo == null || StringUtils.isBlank(cityInfo.getMapCode())) {
                continue;
            }
            cityMap.putIfAbsent(cityInfo.getMapCode(), cityInfo);
        }
        // Every requested code must appear in the response, otherwise the save aborts before any
        // city row is deleted.
        for (String cityCode : cityCodeList) {
            Asserts.fail(!cityMap.containsKey(cityCode), "城市编码[" + cityCode + "]不存在");
        }
        return cityMap;
    }

    private String resolveCityName(DcMapDto cityInfo) {
        if (cityInfo == null) {
            return null;
        }
        return StringUtils.isNotBlank(cityInfo.getFullName()) ? cityInfo.getFullName() : cityInfo.getMapName();
    }

    private void applyGlobalBusinessZone(BaseEntity target) {
        if (target == null) {
            return;
        }
        // Every rule and city row written here gets zone id 0 and bitmap 1, whatever the user's
        // zone.
        target.setBusinessZoneId(0L);
        target.setBusinessZoneBitmap(1L);
    }
}
