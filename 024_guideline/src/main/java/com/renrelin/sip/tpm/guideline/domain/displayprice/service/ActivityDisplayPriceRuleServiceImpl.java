/*
 * Manages activity display unit-price rules and their price detail rows, from paged listing and
 * single reads through draft editing, submission, copying, deletion and expiry. Reads use the rule
 * mapper, then add business zone names from the sys client and dictionary names through DictUtil.
 * Writes save the rule first, then replace or add its detail rows, each stamped with the rule's id
 * and business zone bitmap. Draft-only edits and deletes repeat the Open status check in their SQL
 * conditions, so a status change made between the read and the write makes the call fail. An
 * effective rule whose end time has passed is reported as invalid on read by resolveStatus, and is
 * stored as invalid by refreshExpiredStatus.
 */
package com.renrelin.sip.tpm.guideline.domain.displayprice.service;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.enums.BusinessCodeEnum;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.BusinessZoneVO;
import com.renrelin.sip.tpm.guideline.constants.DisplayPriceRuleConstants;
import com.renrelin.sip.tpm.guideline.domain.displayprice.entity.ActivityDisplayPriceDetail;
import com.renrelin.sip.tpm.guideline.domain.displayprice.entity.ActivityDisplayPriceRule;
import com.renrelin.sip.tpm.guideline.domain.displayprice.repository.ActivityDisplayPriceDetailMapper;
import com.renrelin.sip.tpm.guideline.domain.displayprice.repository.ActivityDisplayPriceRuleMapper;
import com.renrelin.sip.tpm.guideline.dto.ActivityDisplayPriceRuleDTO;
import com.renrelin.sip.tpm.guideline.dto.ActivityDisplayPriceRuleDetailDTO;
import com.renrelin.sip.tpm.guideline.dto.query.ActivityDisplayPriceRuleListQuery;
import com.renrelin.sip.tpm.guideline.enums.PromotionGuidelineStatusEnum;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayPriceRuleDetailVO;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayPriceRuleListVO;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayPriceRuleVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 活动陈列单价规则服务实现。
 */
@Service
public class ActivityDisplayPriceRuleServiceImpl extends
        MyBaseService<ActivityDisplayPriceRuleMapper, ActivityDisplayPriceRule> implements ActivityDisplayPriceRuleService {

    /**
     * Detail rows of a rule: read by rule id, batch-saved, and logically deleted by rule id when a
     * draft is edited or deleted.
     */
    @Resource
    private ActivityDisplayPriceDetailMapper activityDisplayPriceDetailMapper;
    /**
     * Used only to turn business zone ids into display names.
     */
    @Resource
    private SysClient sysClient;
    /**
     * Source of value-to-name maps for the apply scope, material and unit dictionaries.
     */
    @Resource
    private DictUtil dictUtil;

    /**
     * The business zone bitmap is filled from the token user before paging, so the mapper's select
     * receives it on the query; bizTime is captured once and passed alongside.
     */
    @Override
    public PageResult<ActivityDisplayPriceRuleListVO> pageList(ActivityDisplayPriceRuleListQuery query) {
        fillQueryBusinessZoneBitmap(query);
        LocalDateTime bizTime = LocalDateTime.now();
        IPage<ActivityDisplayPriceRuleListVO> page = MybatisPlusUtil.startPage(query);
        IPage<ActivityDisplayPriceRuleListVO> resultPage =
                baseMapper.mySelectPage(page, query, bizTime);
        // An empty page returns before any remote or dictionary lookup; a null mapper result falls
        // back to the requested page so paging info is still returned.
        if (resultPage == null || CollUtil.isEmpty(resultPage.getRecords())) {
            return PageResult.restPage(resultPage == null ? page : resultPage);
        }
        // Ids are de-duplicated and nulls dropped, so the sys client is called once per page with
        // each zone at most once; a zone missing from the reply leaves its name null.
        Map<Long, String> businessZoneNameMap = getBusinessZoneNameMap(resultPage.getRecords().stream()
                .map(ActivityDisplayPriceRuleListVO::getBusinessZoneId)
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList()));
        Map<String, String> applyScopeNameMap =
                getDictNameMap("activity_display_apply_scope");
        resultPage.getRecords().forEach(item -> {
            item.setBusinessZoneName(businessZoneNameMap.get(item.getBusinessZoneId()));
            item.setApplyScopeName(applyScopeNameMap.get(item.getApplyScope()));
            item.setStatusName(PromotionGuidelineStatusEnum.getMsgByCode(item.getStatus()));
            // A row reported as invalid but carrying no invalidity time shows its end time in that
            // field instead.
            if (PromotionGuidelineStatusEnum.INVALIDITY.getCode().equals(item.getStatus())
                    && item.getInvalidityTime() == null) {
                item.setInvalidityTime(item.getEndTime());
            }
        });
        return PageResult.restPage(resultPage);
    }

    /**
     * Missing or logically deleted ids fail in getExistingRule, before any lookup.
     */
    @Override
    public ActivityDisplayPriceRuleVO info(Long id) {
        ActivityDisplayPriceRule rule = getExistingRule(id);
        ActivityDisplayPriceRuleVO vo = new ActivityDisplayPriceRuleVO();
        BeanUtils.copyProperties(rule, vo);
        // Status is recomputed for display: a stored EFFECTIVE rule whose end time is not after
        // now is shown as INVALIDITY, with its end time as invalidity time, while the stored row
        // stays unchanged.
        String logicalStatus = resolveStatus(rule, LocalDateTime.now());
        vo.setStatus(logicalStatus);
        vo.setStatusName(PromotionGuidelineStatusEnum.getMsgByCode(logicalStatus));
        if (PromotionGuidelineStatusEnum.INVALIDITY.getCode().equals(logicalStatus)
                && vo.getInvalidityTime() == null) {
            vo.setInvalidityTime(rule.getEndTime());
        }
        Map<Long, String> businessZoneNameMap =
                getBusinessZoneNameMap(Collections.singletonList(rule.getBusinessZoneId()));
        vo.setBusinessZoneName(businessZoneNameMap.get(rule.getBusinessZoneId()));
        vo.setApplyScopeName(getDictNameMap("activity_display_apply_scope")
                .get(rule.getApplyScope()));
        // Both dictionaries are loaded once per call and reused for every detail row.
        Map<String, String> materialNameMap = getDictNameMap("activity_display_material");
        Map<String, String> unitNameMap = getDictNameMap("activity_display_unit");
        List<ActivityDisplayPriceRuleDetailVO> detailVOList = activityDisplayPriceDetailMapper.selectByRuleId(id).stream()
                .map(detail -> toDetailVO(detail, materialNameMap, unitNameMap))
                .collect(Collectors.toList());
        vo.setDetailList(detailVOList);
        return vo;
    }

    /**
     * A null id creates a new Open draft; a non-null id edits an existing draft. Either way, the
     * detail rows are rebuilt from the DTO and the result is re-read through info.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ActivityDisplayPriceRuleVO save(ActivityDisplayPriceRuleDTO dto) {
        validateSaveDto(dto);
        TokenUser currentUser = getTokenUser();
        LocalDateTime now = LocalDateTime.now();
        TokenUser operator;
        ActivityDisplayPriceRule rule;
        if (dto.getId() == null) {
            // The operator is resolved for the DTO's single business zone; validateSaveDto has
            // already ensured there is exactly one.
            operator = resolveOperator(dto);
            rule = new ActivityDisplayPriceRule();
            BeanUtils.copyProperties(dto, rule);
            rule.setRuleCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.ACTIVITY_DISPLAY_PRICE_RULE));
            rule.setStatus(PromotionGuidelineStatusEnum.Open.getCode());
            rule.setApplyUserId(operator.getUserId());
            rule.setApplyUserName(operator.getUserName());
            rule.setApplyTime(now);
            rule.setInvalidityTime(null);
            // The id is still null here, so the overlap query cannot exclude the new rule; the ne
            // condition is skipped.
            validateNoOverlappingEffectiveRule(rule, now);
            baseMapper.insert(rule, operator);
        } else {
            // 编辑时先忽略业务单元过滤读取规则，再单独校验源/目标业务单元权限
            Object ignoreBusinessZone = ServiceContext.getContext().get("ignoreBusinessZone");
            // The earlier value was saved first, so the finally block restores the flag exactly
            // (removed if it was absent, set back otherwise) and it does not carry into later
            // queries that read the same context.
            ServiceContext.getContext().set("ignoreBusinessZone", true);
            try {
                rule = baseMapper.selectById(dto.getId());
            } finally {
                if (ignoreBusinessZone == null) {
                    ServiceContext.getContext().remove("ignoreBusinessZone");
                } else {
                    ServiceContext.getContext().set("ignoreBusinessZone", ignoreBusinessZone);
                }
            }
            // The same existence check as getExistingRule, repeated because this read went around
            // the business zone filter.
            Asserts.fail(rule == null || Integer.valueOf(1).equals(rule.getDeleted()),
                    "\u6d3b\u52a8\u9648\u5217\u5355\u4ef7\u89c4\u5219\u4e0d\u5b58\u5728");
            // A null user or an empty zone list means no zones at all.
            List<Long> currentBusinessZoneIdList = currentUser == null || CollUtil.isEmpty(currentUser.getBusinessZoneIdList())
                    ? Collections.emptyList()
                    : currentUser.getBusinessZoneIdList();
            // A 0 in the user's zone list grants permission over every zone and skips both checks
            // below.
            boolean hasAllBusinessZonePermission = currentBusinessZoneIdList.contains(0L);
            Long sourceBusinessZoneId = rule.getBusinessZoneId();
            Long targetBusinessZoneId = dto.getBusinessZoneIdList().get(0);
            // The user needs permission over the zone the rule is in now and over the zone it
            // moves to; e.g. zones [5, 7], rule in 5, DTO zone 9: the first check passes and the
            // second fails.
            Asserts.fail(!hasAllBusinessZonePermission
                            && (sourceBusinessZoneId == null || !currentBusinessZoneIdList.contains(sourceBusinessZoneId)),
                    "\u5f53\u524d\u4e1a\u52a1\u5355\u5143\u65e0\u64cd\u4f5c\u6743\u9650");
            Asserts.fail(!hasAllBusinessZonePermission && !currentBusinessZoneIdList.contains(targetBusinessZoneId),
                    "\u5f53\u524d\u4e1a\u52a1\u5355\u5143\u65e0\u64cd\u4f5c\u6743\u9650");
            // Resolved only after the permission checks, for the target zone.
            operator = resolveOperator(dto);
            // Early, readable failure; the Open condition is enforced again atomically by
            // updateDraftRuleWhenOpen.
            Asserts.fail(!PromotionGuidelineStatusEnum.Open.getCode().equals(rule.getStatus()),
                    "\u4ec5\u8349\u7a3f\u72b6\u6001\u5141\u8bb8\u7f16\u8f91");
            // Properties listed in UPDATE_IGNORE_FIELDS keep their stored values; everything else
            // is taken from the DTO.
            BeanUtils.copyProperties(dto, rule, DisplayPriceRuleConstants.UPDATE_IGNORE_FIELDS);
            // The id is set on this path, so the rule excludes itself from the overlap count.
            validateNoOverlappingEffectiveRule(rule, now);
            // The conditional update matches nothing if another request submitted or deleted the
            // draft after it was read above, and the request then fails.
            Asserts.fail(!updateDraftRuleWhenOpen(rule, operator),
                    "\u89c4\u5219\u72b6\u6001\u5df2\u53d8\u5316\uff0c\u8bf7\u5237\u65b0\u540e\u91cd\u8bd5");
            // Old details are dropped wholesale and rebuilt from the DTO below; rows are not
            // matched or diffed.
            activityDisplayPriceDetailMapper.logicDeleteByRuleId(rule.getId(), operator);
        }
        // Each detail takes rule.getId() as its ruleId, so on the insert path the id must already
        // be set by the insert.
        List<ActivityDisplayPriceDetail> detailList = buildDetailEntities(rule, dto.getDetailList(), operator);
        if (CollUtil.isNotEmpty(detailList)) {
            activityDisplayPriceDetailMapper.batchSave(detailList);
        }
        // Re-reading returns names and the computed status rather than the raw entity.
        return info(rule.getId());
    }

    /**
     * Only Open drafts can be submitted. A rule whose end time is not after now goes straight to
     * INVALIDITY, with its end time as invalidity time; otherwise it becomes EFFECTIVE.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean submit(Long id) {
        ActivityDisplayPriceRule rule = getExistingRule(id);
        Asserts.fail(!PromotionGuidelineStatusEnum.Open.getCode().equals(rule.getStatus()),
                "\u4ec5\u8349\u7a3f\u72b6\u6001\u5141\u8bb8\u63d0\u4ea4");
        TokenUser operator = getTokenUser();
        LocalDateTime now = LocalDateTime.now();
        // For an already-ended rule this check returns immediately, so such a rule never
        // conflicts.
        validateNoOverlappingEffectiveRule(rule, now);
        if (!now.isBefore(rule.getEndTime())) {
            rule.setStatus(PromotionGuidelineStatusEnum.INVALIDITY.getCode());
            rule.setInvalidityTime(rule.getEndTime());
        } else {
            rule.setStatus(PromotionGuidelineStatusEnum.EFFECTIVE.getCode());
            rule.setInvalidityTime(null);
        }
        // True only when the update reports at least one affected row.
        return baseMapper.updateById(rule, operator) > 0;
    }

    /**
     * 校验活动陈列单价规则在生效业务单元内是否存在时间重叠的生效规则。
     */
    private void validateNoOverlappingEffectiveRule(ActivityDisplayPriceRule rule, LocalDateTime bizTime) {
        // A rule whose end time is not after bizTime can never be effective again, so no conflict
        // is possible.
        if (rule == null || bizTime == null || !bizTime.isBefore(rule.getEndTime())) {
            return;
        }
        // Only the part of the window still ahead matters: a rule that started two days ago checks
        // from bizTime, and a rule starting tomorrow checks from its own start.
        LocalDateTime checkStart = rule.getStartTime().isAfter(bizTime) ? rule.getStartTime() : bizTime;
        // A conflict is another non-deleted EFFECTIVE rule with the same applyScope and the same
        // businessZoneBitmap whose [start, end) window intersects [checkStart, endTime). The ne on
        // id keeps an edited rule from matching itself. On insert the id is still null at this
        // point, so the condition is left out.
        Long overlapCount = baseMapper.selectCount(Wrappers.<ActivityDisplayPriceRule>lambdaQuery()
                .eq(ActivityDisplayPriceRule::getDeleted, 0)
                .eq(ActivityDisplayPriceRule::getStatus, PromotionGuidelineStatusEnum.EFFECTIVE.getCode())
                .ne(rule.getId() != null, ActivityDisplayPriceRule::getId, rule.getId())
                .eq(ActivityDisplayPriceRule::getApplyScope, rule.getApplyScope())
                .eq(ActivityDisplayPriceRule::getBusinessZoneBitmap, rule.getBusinessZoneBitmap())
                .gt(ActivityDisplayPriceRule::getEndTime, bizTime)
                .lt(ActivityDisplayPriceRule::getStartTime, rule.getEndTime())
                .gt(ActivityDisplayPriceRule::getEndTime, checkStart));
        // A null count is treated as no conflict.
        Asserts.fail(overlapCount != null && overlapCount > 0,
                "\u5f53\u524d\u5b58\u5728\u751f\u6548\u4e2d\u7684\u5236\u4f5c\u6750\u8d28\u89c4\u5219\uff0c\u8bf7\u5148\u5931\u6548\u5f53\u524d\u89c4\u5219\u540e\u518d\u91cd\u65b0\u63d0\u4ea4");
    }

    /**
     * The copy is a new Open draft with a fresh code and the current user as applicant; its time
     * window is checked for overlaps only when it is later submitted.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ActivityDisplayPriceRuleVO copy(Long id) {
        ActivityDisplayPriceRule source = getExistingRule(id);
        List<ActivityDisplayPriceDetail> sourceDetails = activityDisplayPriceDetailMapper.selectByRuleId(id);
        TokenUser operator = getTokenUser();
        LocalDateTime now = LocalDateTime.now();
        ActivityDisplayPriceRule target = new ActivityDisplayPriceRule();
        target.setRuleCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.ACTIVITY_DISPLAY_PRICE_RULE));
        target.setRuleName(source.getRuleName());
        target.setApplyScope(source.getApplyScope());
        target.setStartTime(source.getStartTime());
        target.setEndTime(source.getEndTime());
        target.setBusinessZoneBitmap(source.getBusinessZoneBitmap());
        target.setStatus(PromotionGuidelineStatusEnum.Open.getCode());
        target.setApplyUserId(operator.getUserId());
        target.setApplyUserName(operator.getUserName());
        target.setApplyTime(now);
        target.setInvalidityTime(null);
        baseMapper.insert(target, operator);
        // Each copied detail gets a fresh id, the target's id and bitmap, and insert-style audit
        // fields (flag true).
        List<ActivityDisplayPriceDetail> detailCopies = new ArrayList<>();
        for (int i = 0; i < sourceDetails.size(); i++) {
            ActivityDisplayPriceDetail sourceDetail = sourceDetails.get(i);
            ActivityDisplayPriceDetail targetDetail = new ActivityDisplayPriceDetail();
            // 复制时独立生成详情 id，避免插入时沿用源详情主键
            targetDetail.setId(IdWorker.getId());
            // Read after the insert above, which is where the target's id comes from.
            targetDetail.setRuleId(target.getId());
            targetDetail.setMaterialCode(sourceDetail.getMaterialCode());
            targetDetail.setUnitCode(sourceDetail.getUnitCode());
            targetDetail.setUnitPrice(sourceDetail.getUnitPrice());
            targetDetail.setBusinessZoneBitmap(target.getBusinessZoneBitmap());
            targetDetail.setOperationUser(operator, true);
            detailCopies.add(targetDetail);
        }
        // A source rule with no details produces no batch save.
        if (CollUtil.isNotEmpty(detailCopies)) {
            activityDisplayPriceDetailMapper.batchSave(detailCopies);
        }
        return info(target.getId());
    }

    /**
     * The status check up front gives a quick failure; deleteDraftRuleWhenOpen repeats it in the
     * delete condition, so a submit that lands in between makes this fail.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean delete(Long id) {
        ActivityDisplayPriceRule rule = getExistingRule(id);
        Asserts.fail(!PromotionGuidelineStatusEnum.Open.getCode().equals(rule.getStatus()),
                "\u4ec5\u8349\u7a3f\u72b6\u6001\u5141\u8bb8\u5220\u9664");
        TokenUser operator = getTokenUser();
        Asserts.fail(!deleteDraftRuleWhenOpen(id),
                "\u89c4\u5219\u72b6\u6001\u5df2\u53d8\u5316\uff0c\u8bf7\u5237\u65b0\u540e\u91cd\u8bd5");
        // Details are logically deleted only after the rule delete has succeeded.
        activityDisplayPriceDetailMapper.logicDeleteByRuleId(id, operator);
        return Boolean.TRUE;
    }

    /**
     * Uses the computed status, so a rule stored as EFFECTIVE whose end time has passed is refused
     * here. On success, the invalidity time is the moment of the call.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean expire(Long id) {
        ActivityDisplayPriceRule rule = getExistingRule(id);
        String logicalStatus = resolveStatus(rule, LocalDateTime.now());
        Asserts.fail(!PromotionGuidelineStatusEnum.EFFECTIVE.getCode().equals(logicalStatus),
                "\u4ec5\u751f\u6548\u72b6\u6001\u5141\u8bb8\u5931\u6548");
        TokenUser operator = getTokenUser();
        rule.setStatus(PromotionGuidelineStatusEnum.INVALIDITY.getCode());
        rule.setInvalidityTime(LocalDateTime.now());
        return baseMapper.updateById(rule, operator) > 0;
    }

    /**
     * A null bizTime defaults to now, and a null operator becomes a built-in user with
     * AUTO_INVALIDITY_USER_ID. The mapper's returned count is passed back as is.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer refreshExpiredStatus(LocalDateTime bizTime, TokenUser operator) {
        LocalDateTime currentBizTime = bizTime == null ? LocalDateTime.now() : bizTime;
        TokenUser refreshOperator = operator == null
                ? new TokenUser(DisplayPriceRuleConstants.AUTO_INVALIDITY_USER_ID, "\u81ea\u52a8\u5931\u6548")
                : operator;
        return baseMapper.refreshExpiredStatus(currentBizTime, refreshOperator);
    }

    /**
     * Checks run in order so each null or blank test comes before the call that would dereference
     * the value, such as length or compareTo. An end time equal to the start time is allowed; only
     * an earlier end is rejected.
     */
    private void validateSaveDto(ActivityDisplayPriceRuleDTO dto) {
        Asserts.fail(dto == null, "\u6d3b\u52a8\u9648\u5217\u5355\u4ef7\u89c4\u5219\u4e0d\u5b58\u5728");
        Asserts.fail(StringUtils.isBlank(dto.getRuleName()), "\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
        Asserts.fail(dto.getRuleName().length() > 100,
                "\u540d\u79f0\u957f\u5ea6\u4e0d\u80fd\u8d85\u8fc7100\u4e2a\u5b57\u7b26");
        Asserts.fail(StringUtils.isBlank(dto.getApplyScope()), "\u9002\u7528\u8303\u56f4\u4e0d\u80fd\u4e3a\u7a7a");
        Asserts.fail(CollUtil.isEmpty(dto.getBusinessZoneIdList()) || dto.getBusinessZoneIdList().size() != 1,
                "\u4e1a\u52a1\u5355\u5143\u4e0d\u80fd\u4e3a\u7a7a");
        Asserts.fail(dto.getStartTime() == null || dto.getEndTime() == null,
                "\u5f00\u59cb\u65f6\u95f4\u548c\u7ed3\u675f\u65f6\u95f4\u4e0d\u80fd\u4e3a\u7a7a");
        Asserts.fail(dto.getEndTime().isBefore(dto.getStartTime()),
                "\u7ed3\u675f\u65f6\u95f4\u4e0d\u80fd\u65e9\u4e8e\u5f00\u59cb\u65f6\u95f4");
        Asserts.fail(CollUtil.isEmpty(dto.getDetailList()),
                "\u81f3\u5c11\u9700\u8981\u4e00\u6761\u5355\u4ef7\u660e\u7ec6");
        // Duplicate detection keys on material, unit and normalized price, so prices differing
        // only in scale collide, e.g. 10.50 and 10.5.
        Set<List<String>> detailUniqueKeySet = new LinkedHashSet<>();
        for (ActivityDisplayPriceRuleDetailDTO detailDTO : dto.getDetailList()) {
            Asserts.fail(StringUtils.isBlank(detailDTO.getMaterialCode()),
                    "\u5236\u4f5c\u6750\u8d28\u4e0d\u80fd\u4e3a\u7a7a");
            Asserts.fail(StringUtils.isBlank(detailDTO.getUnitCode()),
                    "\u5236\u4f5c\u5355\u4f4d\u4e0d\u80fd\u4e3a\u7a7a");
            Asserts.fail(detailDTO.getUnitPrice() == null, "\u5355\u4ef7\u4e0d\u80fd\u4e3a\u7a7a");
            Asserts.fail(detailDTO.getUnitPrice().compareTo(BigDecimal.ZERO) < 0,
                    "\u5355\u4ef7\u4e0d\u80fd\u5c0f\u4e8e0");
            // add returns false on the second occurrence of a key, which fails the request.
            Asserts.fail(!detailUniqueKeySet.add(buildDetailUniqueKey(detailDTO)),
                    "\u540c\u4e00\u89c4\u5219\u4e0b\u5236\u4f5c\u6750\u8d28\u3001\u5236\u4f5c\u5355\u4f4d\u548c\u5355\u4ef7\u7ec4\u5408\u4e0d\u80fd\u91cd\u590d");
        }
    }

    /**
     * The ruleId and bitmap come from the rule, not the DTO, and every row gets a new id and
     * insert-style audit fields. The list is non-empty because validateSaveDto requires at least
     * one detail.
     */
    private List<ActivityDisplayPriceDetail> buildDetailEntities(ActivityDisplayPriceRule rule,
                                                                 List<ActivityDisplayPriceRuleDetailDTO> detailDTOList,
                                                                 TokenUser operator) {
        List<ActivityDisplayPriceDetail> detailList = new ArrayList<>(detailDTOList.size());
        for (ActivityDisplayPriceRuleDetailDTO detailDTO : detailDTOList) {
            ActivityDisplayPriceDetail detail = new ActivityDisplayPriceDetail();
            BeanUtils.copyProperties(detailDTO, detail);
            detail.setId(IdWorker.getId());
            detail.setRuleId(rule.getId());
            detail.setBusinessZoneBitmap(rule.getBusinessZoneBitmap());
            detail.setOperationUser(operator, true);
            detailList.add(detail);
        }
        return detailList;
    }

    /**
     * Audit fields are set with the update flag (false). The update is compare-and-set style: it
     * applies only while the row is still an undeleted Open draft, and returns false when nothing
     * matched.
     */
    private boolean updateDraftRuleWhenOpen(ActivityDisplayPriceRule rule, TokenUser operator) {
        rule.setOperationUser(operator, false);
        return baseMapper.update(rule, Wrappers.<ActivityDisplayPriceRule>lambdaUpdate()
                .eq(ActivityDisplayPriceRule::getId, rule.getId())
                .eq(ActivityDisplayPriceRule::getStatus, PromotionGuidelineStatusEnum.Open.getCode())
                .eq(ActivityDisplayPriceRule::getDeleted, 0)) > 0;
    }

    /**
     * A null or FALSE result from the base delete counts as not deleted.
     */
    private boolean deleteDraftRuleWhenOpen(Long id) {
        LambdaQueryWrapper<ActivityDisplayPriceRule> wrapper = Wrappers.<ActivityDisplayPriceRule>lambdaQuery()
                .eq(ActivityDisplayPriceRule::getId, id)
                .eq(ActivityDisplayPriceRule::getStatus, PromotionGuidelineStatusEnum.Open.getCode())
                .eq(ActivityDisplayPriceRule::getDeleted, 0);
        return Boolean.TRUE.equals(delete(wrapper, false));
    }

    /**
     * Codes missing from either dictionary leave the matching name null.
     */
    private ActivityDisplayPriceRuleDetailVO toDetailVO(ActivityDisplayPriceDetail detail,
                                                        Map<String, String> materialNameMap,
                                                        Map<String, String> unitNameMap) {
        ActivityDisplayPriceRuleDetailVO detailVO = new ActivityDisplayPriceRuleDetailVO();
        BeanUtils.copyProperties(detail, detailVO);
        detailVO.setMaterialName(materialNameMap.get(detail.getMaterialCode()));
        detailVO.setUnitName(unitNameMap.get(detail.getUnitCode()));
        return detailVO;
    }

    /**
     * List.of rejects null elements; validateSaveDto has already checked that material and unit
     * are non-blank and that the price is non-null before this is called.
     */
    private List<String> buildDetailUniqueKey(ActivityDisplayPriceRuleDetailDTO detailDTO) {
        return List.of(detailDTO.getMaterialCode(),
                detailDTO.getUnitCode(),
                normalizeUnitPrice(detailDTO.getUnitPrice()));
    }

    /**
     * Strips scale so equal amounts compare equal as text: 2.500 gives "2.5", and 100 gives "100"
     * because toPlainString avoids the 1E+2 form.
     */
    private String normalizeUnitPrice(BigDecimal unitPrice) {
        return unitPrice == null ? null : unitPrice.stripTrailingZeros().toPlainString();
    }

    /**
     * A deleted flag of 1 is treated the same as a missing row.
     */
    private ActivityDisplayPriceRule getExistingRule(Long id) {
        ActivityDisplayPriceRule rule = baseMapper.selectById(id);
        Asserts.fail(rule == null || Integer.valueOf(1).equals(rule.getDeleted()),
                "\u6d3b\u52a8\u9648\u5217\u5355\u4ef7\u89c4\u5219\u4e0d\u5b58\u5728");
        return rule;
    }

    /**
     * Only EFFECTIVE changes, becoming INVALIDITY once bizTime reaches the end time; every other
     * status is returned as stored, and a null rule gives null.
     */
    private String resolveStatus(ActivityDisplayPriceRule rule, LocalDateTime bizTime) {
        if (rule == null) {
            return null;
        }
        if (PromotionGuidelineStatusEnum.EFFECTIVE.getCode().equals(rule.getStatus())
                && bizTime != null && !bizTime.isBefore(rule.getEndTime())) {
            return PromotionGuidelineStatusEnum.INVALIDITY.getCode();
        }
        return rule.getStatus();
    }

    /**
     * A bitmap already on the query is kept. Otherwise the zone list is tried first, then the
     * single zone id, then the current user; the bitmap stays unset if the resolved user has none.
     */
    private void fillQueryBusinessZoneBitmap(ActivityDisplayPriceRuleListQuery query) {
        if (query == null || query.getBusinessZoneBitmap() != null) {
            return;
        }
        TokenUser tokenUser;
        if (CollUtil.isNotEmpty(query.getBusinessZoneIdList())) {
            tokenUser = getTokenUserWithBuIdList(query.getBusinessZoneIdList());
        } else if (query.getBusinessZoneId() != null) {
            tokenUser = getTokenUserWithBuId(query.getBusinessZoneId());
        } else {
            tokenUser = getTokenUser();
        }
        if (tokenUser != null && tokenUser.getBusinessZoneBitmap() != null) {
            query.setBusinessZoneBitmap(tokenUser.getBusinessZoneBitmap());
        }
    }

    /**
     * Uses the first zone id when a list is present; otherwise falls back to the current token
     * user.
     */
    private TokenUser resolveOperator(ActivityDisplayPriceRuleDTO dto) {
        if (dto != null && CollUtil.isNotEmpty(dto.getBusinessZoneIdList())) {
            return getTokenUserWithBuId(dto.getBusinessZoneIdList().get(0));
        }
        return getTokenUser();
    }

    /**
     * Returns an empty map for no ids or a null remote reply. Duplicate zone ids in the reply keep
     * the first name.
     */
    private Map<Long, String> getBusinessZoneNameMap(List<Long> businessZoneIds) {
        if (CollUtil.isEmpty(businessZoneIds)) {
            return Collections.emptyMap();
        }
        List<BusinessZoneVO> businessZones = FeignUtil.data(sysClient.businessZoneList(businessZoneIds));
        if (businessZones == null) {
            return Collections.emptyMap();
        }
        return businessZones.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(BusinessZoneVO::getBusinessZoneId,
                        BusinessZoneVO::getBusinessZoneName,
                        (left, right) -> left));
    }

    /**
     * A null dictionary becomes an empty map, so callers' get calls yield null names instead of
     * throwing.
     */
    private Map<String, String> getDictNameMap(String dictCode) {
        Map<String, String> dictMap = dictUtil.getValueNameMap(dictCode);
        return dictMap == null ? Collections.emptyMap() : dictMap;
    }
}
