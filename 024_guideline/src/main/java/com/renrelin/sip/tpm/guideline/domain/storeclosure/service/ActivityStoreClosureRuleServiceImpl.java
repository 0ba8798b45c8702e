/*
 * Spring service that manages store closure cap rules and their per-store-type annual support
 * limit detail rows, covering paged listing, detail view, save, copy, submit, manual expiry,
 * deletion and a bulk expiry refresh. Status moves from Open (draft) through EFFECTIVE to
 * INVALIDITY: submit leaves Open, expire or the bulk refresh leaves EFFECTIVE, and save, delete
 * and submit accept only Open rules. Access rests on business zone bitmaps: the current user must
 * carry one, list queries are narrowed to it, and edits check both the stored rule and the target
 * bitmap. Reads recompute the shown status against the current time and fill business zone names
 * from SysClient. Save, copy and edit write the rule before its details, because each detail takes
 * the rule's id and bitmap.
 */
package com.renrelin.sip.tpm.guideline.domain.storeclosure.service;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.enums.BusinessCodeEnum;
import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.BusinessZoneVO;
import com.renrelin.sip.tpm.guideline.constants.StoreClosureRuleConstants;
import com.renrelin.sip.tpm.guideline.domain.storeclosure.entity.ActivityStoreClosureDetail;
import com.renrelin.sip.tpm.guideline.domain.storeclosure.entity.ActivityStoreClosureRule;
import com.renrelin.sip.tpm.guideline.domain.storeclosure.repository.ActivityStoreClosureDetailMapper;
import com.renrelin.sip.tpm.guideline.domain.storeclosure.repository.ActivityStoreClosureRuleMapper;
import com.renrelin.sip.tpm.guideline.dto.ActivityStoreClosureRuleDTO;
import com.renrelin.sip.tpm.guideline.dto.ActivityStoreClosureRuleDetailDTO;
import com.renrelin.sip.tpm.guideline.dto.query.ActivityStoreClosureRuleListQuery;
import com.renrelin.sip.tpm.guideline.enums.PromotionGuidelineStatusEnum;
import com.renrelin.sip.tpm.guideline.vo.ActivityStoreClosureRuleDetailVO;
import com.renrelin.sip.tpm.guideline.vo.ActivityStoreClosureRuleListVO;
import com.renrelin.sip.tpm.guideline.vo.ActivityStoreClosureRuleVO;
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
 * 活动-门店结案上限规则 服务实现类
 */
@Service
public class ActivityStoreClosureRuleServiceImpl extends MyBaseService<ActivityStoreClosureRuleMapper, ActivityStoreClosureRule> implements ActivityStoreClosureRuleService {
    /** 活动-门店结案上限规则明细 Mapper */
    @Resource
    private ActivityStoreClosureDetailMapper activityStoreClosureDetailMapper;

    /** 系统客户端 */
    @Resource
    private SysClient sysClient;

    /**
     * 分页查询门店结案上限规则
     * <p>
     * 先补齐当前用户业务单元权限，再按分页条件查询，并将查询结果补齐业务单元名称、
     * 中文状态名称以及在页面状态已变化时展示作废时间。
     * </p>
     *
     * @param query 查询条件
     * @return com.renrelin.sip.vo.PageResult<com.renrelin.sip.tpm.guideline.vo.ActivityStoreClosureRuleListVO>
     */
    @Override
    public PageResult<ActivityStoreClosureRuleListVO> pageList(ActivityStoreClosureRuleListQuery query) {
        // 补齐当前用户可见业务单元权限后，再执行规则分页与结果补装逻辑
        fillQueryBusinessZoneBitmap(query);
        // One timestamp is taken before the query and passed into mySelectPage, so every row in
        // the page is judged against the same instant.
        LocalDateTime bizTime = LocalDateTime.now();
        // 执行自定义分页查询
        IPage<ActivityStoreClosureRuleListVO> page = MybatisPlusUtil.startPage(query);
        // The query object arrives here with its businessZoneBitmap already set by
        // fillQueryBusinessZoneBitmap, so the mapper receives the narrowed data scope.
        IPage<ActivityStoreClosureRuleListVO> resultPage = this.getBaseMapper().mySelectPage(page, query, bizTime);
        // 结果补装业务单元名称、中文状态名及作废展示时间后直接返回
        if (resultPage == null || CollUtil.isEmpty(resultPage.getRecords())) {
            // When the mapper returns null, the empty page built by startPage is wrapped instead,
            // so callers still get a PageResult and not null.
            return PageResult.restPage(resultPage == null ? page : resultPage);
        }
        // Zone ids are deduplicated and nulls dropped so SysClient is called once per page; a page
        // with no zone ids skips the remote call and gets an empty map.
        Map<Long, String> businessZoneNameMap = this.getBusinessZoneNameMap(resultPage.getRecords().stream()
            .map(BaseBusinessZonePojo::getBusinessZoneId)
            .filter(Objects::nonNull)
            .distinct()
            .collect(Collectors.toList()));
        resultPage.getRecords().forEach(item -> {
            // A zone id missing from the map (not returned by SysClient) leaves the name null
            // rather than failing the page.
            item.setBusinessZoneName(businessZoneNameMap.get(item.getBusinessZoneId()));
            // The status name is taken from the status value the query returned; unlike info, the
            // list does not call resolveStatus here.
            item.setStatusName(PromotionGuidelineStatusEnum.getMsgByCode(item.getStatus()));
            // 页面状态已变为已作废时，若记录里缺少作废时间，则补充展示为结束时间
            if (PromotionGuidelineStatusEnum.INVALIDITY.getCode().equals(item.getStatus()) && item.getInvalidityTime() == null) {
                // For example, a row whose status is INVALIDITY with a null invalidity time and
                // end time T is shown with invalidity time T.
                item.setInvalidityTime(item.getEndTime());
            }
        });
        return PageResult.restPage(resultPage);
    }

    /**
     * 查询当前用户可见的门店结案上限规则详情
     * <p>
     * 先校验当前用户业务单元权限，再拼装主规则、状态中文和门店明细。
     * </p>
     *
     * @param id 规则ID
     * @return com.renrelin.sip.tpm.guideline.vo.ActivityStoreClosureRuleVO
     */
    @Override
    public ActivityStoreClosureRuleVO info(Long id) {
        // 校验当前用户已具备业务单元权限
        getRequiredTokenUserWithBusinessZone();
        // Loads through the normal selectById path and rejects both a missing row and one whose
        // deleted flag equals 1.
        ActivityStoreClosureRule rule = getExistingRule(id);
        ActivityStoreClosureRuleVO vo = new ActivityStoreClosureRuleVO();
        // Bean copy runs first; the status, status name, invalidity time and zone name set below
        // then overwrite or add to the copied values.
        BeanUtils.copyProperties(rule, vo);
        // 详情展示状态按当前时间重新判定，避免页面留存过期生效态
        String logicalStatus = resolveStatus(rule, LocalDateTime.now());
        vo.setStatus(logicalStatus);
        vo.setStatusName(PromotionGuidelineStatusEnum.getMsgByCode(logicalStatus));
        // 页面状态已变为已作废时，若记录里缺少作废时间，则补充展示为结束时间
        if (PromotionGuidelineStatusEnum.INVALIDITY.getCode().equals(logicalStatus) && vo.getInvalidityTime() == null) {
            // This also covers a rule stored as EFFECTIVE whose end time has passed: resolveStatus
            // reports INVALIDITY while the stored invalidity time is still null, so the end time
            // is shown.
            vo.setInvalidityTime(rule.getEndTime());
        }
        Map<Long, String> businessZoneNameMap = this.getBusinessZoneNameMap(Collections.singletonList(rule.getBusinessZoneId()));
        vo.setBusinessZoneName(businessZoneNameMap.get(rule.getBusinessZoneId()));
        // 查询门店类型年支持上限明细，并统一转成展示对象后回填到主对象
        List<ActivityStoreClosureRuleDetailVO> detailVOList = activityStoreClosureDetailMapper.selectByRuleId(id)
            .stream()
            .map(this::toDetailVO)
            .collect(Collectors.toList());
        // Details come from selectByRuleId in the mapper's order; an empty result gives an empty
        // list, not null.
        vo.setDetailList(detailVOList);
        return vo;
    }

    /**
     * 保存门店结案上限规则，同时保存门店类型年支持上限明细
     * <p>
     * 保存前先统一校验主规则参数与门店类型明细；新增时直接生成主规则与明细，
     * 编辑时仅允许草稿状态修改，并在保存前校验规则权限与目标业务单元权限，
     * 同时在修改主规则后，先逻辑删除原有明细。
     * </p>
     *
     * @param dto 保存参数
     * @return com.renrelin.sip.tpm.guideline.vo.ActivityStoreClosureRuleVO
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ActivityStoreClosureRuleVO save(ActivityStoreClosureRuleDTO dto) {
        // 先统一校验保存入参
        validateSaveDto(dto);
        // One timestamp is used as the apply time of a new rule.
        LocalDateTime now = LocalDateTime.now();
        // The token user is fetched before branching because the edit path needs it for both
        // permission checks.
        TokenUser currentUser = getRequiredTokenUserWithBusinessZone();
        TokenUser operator;
        ActivityStoreClosureRule rule;
        // 新增时直接构造主规则，编辑时走更新分支
        if (dto.getId() == null) {
            // On create the operator is resolved from the single business zone id that
            // validateSaveDto has already required, so audit fields follow that zone.
            operator = resolveOperator(dto);
            rule = new ActivityStoreClosureRule();
            BeanUtils.copyProperties(dto, rule);
            // Each new rule gets a fresh generated code; no code from the DTO is kept, because the
            // copied value is overwritten here.
            rule.setRuleCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.ACTIVITY_STORE_CLOSURE_RULE));
            // New rules always start in Open status, whatever status the DTO carried.
            rule.setStatus(PromotionGuidelineStatusEnum.Open.getCode());
            rule.setApplyUserId(operator.getUserId());
            rule.setApplyUserName(operator.getUserName());
            rule.setApplyTime(now);
            rule.setInvalidityTime(null);
            this.getBaseMapper().insert(rule, operator);
        } else {
            // 编辑时忽略业务单元过滤加载原规则，再分别校验原规则与目标业务单元权限
            rule = getExistingRuleIgnoreBu(dto.getId());
            // The rule was loaded without the zone filter, so visibility is checked explicitly
            // here; the order load, then rule permission, then target permission, then status
            // makes a caller without access fail on permission before the status check.
            validateRulePermission(rule, currentUser);
            // Even when the stored rule is visible, the edit may not move it to a bitmap that goes
            // beyond the caller's own bitmap.
            validateTargetBuPermission(dto, currentUser);
            operator = resolveOperator(dto);
            // Only a stored status equal to the Open code may be edited; the stored value is
            // compared directly, not one from resolveStatus.
            Asserts.fail(!PromotionGuidelineStatusEnum.Open.getCode().equals(rule.getStatus()), "\u4ec5\u8349\u7a3f\u72b6\u6001\u5141\u8bb8\u7f16\u8f91");
            // Fields listed in UPDATE_IGNORE_FIELDS keep their stored values; everything else is
            // overwritten from the DTO.
            BeanUtils.copyProperties(dto, rule, StoreClosureRuleConstants.UPDATE_IGNORE_FIELDS);
            this.getBaseMapper().updateById(rule, operator);
            // 新的明细集合会整体覆盖旧数据，因此保存前先逻辑删除原有明细
            activityStoreClosureDetailMapper.logicDeleteByRuleId(rule.getId(), operator);
        }
        // Details are built only after the rule is written, because each one takes rule.getId() as
        // its ruleId and the rule's current bitmap.
        List<ActivityStoreClosureDetail> detailList = buildDetailEntities(rule, dto.getDetailList(), operator);
        if (CollUtil.isNotEmpty(detailList)) {
            activityStoreClosureDetailMapper.batchSave(detailList);
        }
        // The result is read back through info, so the caller gets the recomputed status, zone
        // name and stored details.
        return this.info(rule.getId());
    }

    /**
     * 提交门店结案上限规则
     * <p>
     * 仅草稿状态允许提交；如果当前已经超过结束时间，则直接转为已作废，
     * 作废时间固定为结束时间，否则转为生效状态并清空作废时间。
     * </p>
     *
     * @param id 规则ID
     * @return java.lang.Boolean
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean submit(Long id) {
        TokenUser operator = getRequiredTokenUserWithBusinessZone();
        ActivityStoreClosureRule rule = getExistingRule(id);
        // A rule that is already EFFECTIVE or INVALIDITY cannot be submitted again.
        Asserts.fail(!PromotionGuidelineStatusEnum.Open.getCode().equals(rule.getStatus()), "\u4ec5\u8349\u7a3f\u72b6\u6001\u5141\u8bb8\u63d0\u4ea4");
        LocalDateTime now = LocalDateTime.now();
        // 以当前系统时间分支，决定提交后直接生效还是直接作废
        if (!now.isBefore(rule.getEndTime())) {
            // The check is now >= end time, so submitting at exactly the end time still makes the
            // rule INVALIDITY with invalidity time equal to the end time.
            rule.setStatus(PromotionGuidelineStatusEnum.INVALIDITY.getCode());
            // 结束时间已过的规则在提交时直接作废，并固定作废时间为结束时间
            rule.setInvalidityTime(rule.getEndTime());
        } else {
            rule.setStatus(PromotionGuidelineStatusEnum.EFFECTIVE.getCode());
            // 转为生效状态时清空作废时间
            rule.setInvalidityTime(null);
        }
        // Success is reported only when the update touched at least one row.
        return this.getBaseMapper().updateById(rule, operator) > 0;
    }

    /**
     * 复制门店结案上限规则
     * <p>
     * 复制时创建新的主规则和明细，规则默认回到草稿，申请人信息改为当前用户，
     * 同时生成新的规则编码，并保留原规则名称、有效期、业务单元位图以及全部明细。
     * <p>
     *
     * @param id 规则ID
     * @return com.renrelin.sip.tpm.guideline.vo.ActivityStoreClosureRuleVO
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ActivityStoreClosureRuleVO copy(Long id) {
        TokenUser operator = getRequiredTokenUserWithBusinessZone();
        // The source is loaded with the normal zone-filtered lookup, so a rule the caller cannot
        // load cannot be copied.
        ActivityStoreClosureRule source = getExistingRule(id);
        List<ActivityStoreClosureDetail> sourceDetails = activityStoreClosureDetailMapper.selectByRuleId(id);
        LocalDateTime now = LocalDateTime.now();
        ActivityStoreClosureRule target = new ActivityStoreClosureRule();
        // Only the code, name, period and bitmap are carried over; the new rule starts as Open
        // with the caller as applicant and no invalidity time.
        target.setRuleCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.ACTIVITY_STORE_CLOSURE_RULE));
        target.setRuleName(source.getRuleName());
        target.setStartTime(source.getStartTime());
        target.setEndTime(source.getEndTime());
        target.setBusinessZoneBitmap(source.getBusinessZoneBitmap());
        target.setStatus(PromotionGuidelineStatusEnum.Open.getCode());
        target.setApplyUserId(operator.getUserId());
        target.setApplyUserName(operator.getUserName());
        target.setApplyTime(now);
        target.setInvalidityTime(null);
        // The new rule is inserted before its details are built, since each copied detail reads
        // target.getId() as its ruleId.
        this.getBaseMapper().insert(target, operator);
        List<ActivityStoreClosureDetail> detailCopies = new ArrayList<>();
        // 逐条复制原规则明细，保持字段内容一致即可
        for (ActivityStoreClosureDetail sourceDetail : sourceDetails) {
            ActivityStoreClosureDetail targetDetail = new ActivityStoreClosureDetail();
            // Each copied detail gets a new IdWorker id, so the copies never collide with the
            // source rows.
            targetDetail.setId(IdWorker.getId());
            targetDetail.setRuleId(target.getId());
            targetDetail.setStoreTypeCode(sourceDetail.getStoreTypeCode());
            targetDetail.setStoreType(sourceDetail.getStoreType());
            targetDetail.setAnnualSupportLimit(sourceDetail.getAnnualSupportLimit());
            // The detail bitmap is taken from the new rule rather than the source detail, keeping
            // details aligned with their rule.
            targetDetail.setBusinessZoneBitmap(target.getBusinessZoneBitmap());
            targetDetail.setOperationUser(operator, true);
            detailCopies.add(targetDetail);
        }
        // A source rule with no details yields a copy with no details, and batchSave is skipped.
        if (CollUtil.isNotEmpty(detailCopies)) {
            activityStoreClosureDetailMapper.batchSave(detailCopies);
        }
        return this.info(target.getId());
    }

    /**
     * 删除门店结案上限规则
     * <p>
     * 仅草稿状态允许删除；删除时先逻辑删除主规则，再逻辑删除对应门店类型明细。
     * <p>
     *
     * @param id 规则ID
     * @return java.lang.Boolean
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean delete(Long id) {
        TokenUser operator = getRequiredTokenUserWithBusinessZone();
        ActivityStoreClosureRule rule = getExistingRule(id);
        // Deletion is refused unless the stored status is Open.
        Asserts.fail(!PromotionGuidelineStatusEnum.Open.getCode().equals(rule.getStatus()), "\u4ec5\u8349\u7a3f\u72b6\u6001\u5141\u8bb8\u5220\u9664");
        // The inherited delete(id, false) must return TRUE; any other result fails with SQL_ERROR
        // before the details are touched.
        Asserts.fail(!Boolean.TRUE.equals(delete(id, false)), BusinessErrorCode.SQL_ERROR);
        // Details are soft-deleted after the main rule; under rollbackFor Exception, an exception
        // here also undoes the main rule deletion.
        activityStoreClosureDetailMapper.logicDeleteByRuleId(id, operator);
        return true;
    }

    /**
     * 手工作废门店结案上限规则
     * <p>
     * 仅生效状态允许手工作废，作废时间取当前系统时间；该方法只处理当前规则。
     * <p>
     *
     * @param id 规则ID
     * @return java.lang.Boolean
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean expire(Long id) {
        // The operator is recorded as the updater of the expired rule.
        TokenUser operator = getRequiredTokenUserWithBusinessZone();
        ActivityStoreClosureRule rule = getExistingRule(id);
        // 手工失效同样先按当前时间重新判定状态，避免前端展示态与库内状态不一致时误判
        String logicalStatus = resolveStatus(rule, LocalDateTime.now());
        // 仅生效状态允许手工作废
        Asserts.fail(!PromotionGuidelineStatusEnum.EFFECTIVE.getCode().equals(logicalStatus), "\u4ec5\u751f\u6548\u72b6\u6001\u5141\u8bb8\u5931\u6548");
        // Overwrites the stored status even though it was EFFECTIVE only in the resolved view; the
        // check above guarantees that.
        rule.setStatus(PromotionGuidelineStatusEnum.INVALIDITY.getCode());
        // 手工作废时，作废时间取当前系统时间
        rule.setInvalidityTime(LocalDateTime.now());
        return this.getBaseMapper().updateById(rule, operator) > 0;
    }

    /**
     * 批量刷新已过结束时间但仍停留在“生效”的规则为“已作废”
     * <p>
     * 未传入业务时间时回退到当前系统时间；未传入更新人时回退到自动失效用户。
     * </p>
     *
     * @param bizTime 判定时间
     * @param operator 操作人
     * @return java.lang.Integer 更新数量
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer refreshExpiredStatus(LocalDateTime bizTime, TokenUser operator) {
        // A null bizTime falls back to the moment of the call, so scheduled and manual callers can
        // share this method.
        LocalDateTime currentBizTime = bizTime == null ? LocalDateTime.now() : bizTime;
        // 批量刷新历史过期数据时，未传入操作人则统一按系统自动作废处理
        TokenUser refreshOperator = operator == null ? new TokenUser(0L, "\u81ea\u52a8\u5931\u6548") : operator;
        // The mapper performs the bulk update and returns the affected row count.
        return this.getBaseMapper().refreshExpiredStatus(currentBizTime, refreshOperator);
    }

    /**
     * 校验保存参数
     * <p>
     * 统一校验主规则的必填字段、业务单元单值约束、有效期合法性，以及详情集合
     * 中门店类型、年支持上限和同规则内唯一性等基础业务规则。
     * </p>
     *
     * @param dto 保存参数
     */
    private void validateSaveDto(ActivityStoreClosureRuleDTO dto) {
        // 入参、规则名称、业务单元和有效期属于主规则硬校验
        Asserts.fail(dto == null, "\u95e8\u5e97\u7ed3\u6848\u4e0a\u9650\u89c4\u5219\u4e0d\u5b58\u5728");
        // The order of these checks matters: the null and blank checks run before length(),
        // compareTo() and isBefore(), so missing values fail with their own message and not with a
        // NullPointerException.
        Asserts.fail(StringUtils.isBlank(dto.getRuleName()), "\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
        // The length is counted in Java chars; 100 chars pass and 101 fail.
        Asserts.fail(dto.getRuleName().length() > 100, "\u540d\u79f0\u957f\u5ea6\u4e0d\u80fd\u8d85\u8fc7100\u4e2a\u5b57\u7b26");
        // Exactly one business zone id is required; an empty list and a list of two both fail with
        // the same check.
        Asserts.fail(CollUtil.isEmpty(dto.getBusinessZoneIdList()) || dto.getBusinessZoneIdList().size() != 1, "\u4e1a\u52a1\u5355\u5143\u4e0d\u80fd\u4e3a\u7a7a");
        Asserts.fail(dto.getStartTime() == null || dto.getEndTime() == null, "\u5f00\u59cb\u65f6\u95f4\u548c\u7ed3\u675f\u65f6\u95f4\u4e0d\u80fd\u4e3a\u7a7a");
        // Only an end strictly before the start fails, so an end equal to the start passes.
        Asserts.fail(dto.getEndTime().isBefore(dto.getStartTime()), "\u7ed3\u675f\u65f6\u95f4\u4e0d\u80fd\u65e9\u4e8e\u5f00\u59cb\u65f6\u95f4");
        // 明细至少要有一行，且同规则下门店类型 + 年支持上限组合必须唯一
        Asserts.fail(CollUtil.isEmpty(dto.getDetailList()), "\u81f3\u5c11\u9700\u8981\u4e00\u6761\u95e8\u5e97\u7c7b\u578b\u660e\u7ec6");
        // LinkedHashSet.add returns false for a key it has already seen, and that false drives the
        // duplicate check below.
        Set<String> detailUniqueKeySet = new LinkedHashSet<>();
        for (ActivityStoreClosureRuleDetailDTO detailDTO : dto.getDetailList()) {
            // 门店类型和年支持上限缺失时直接阻断保存
            Asserts.fail(StringUtils.isBlank(detailDTO.getStoreTypeCode()) || StringUtils.isBlank(detailDTO.getStoreType()), "\u95e8\u5e97\u7c7b\u578b\u4e0d\u80fd\u4e3a\u7a7a");
            Asserts.fail(detailDTO.getAnnualSupportLimit() == null, "\u5e74\u652f\u6301\u4e0a\u9650\u4e0d\u80fd\u4e3a\u7a7a");
            // Zero is accepted; only negative limits are rejected.
            Asserts.fail(detailDTO.getAnnualSupportLimit().compareTo(BigDecimal.ZERO) < 0, "\u5e74\u652f\u6301\u4e0a\u9650\u4e0d\u80fd\u5c0f\u4e8e0");
            // For example, two rows with code A and limits 100 and 100.00 both give the key A_100
            // and fail, while A with 100 and A with 200 pass.
            Asserts.fail(!detailUniqueKeySet.add(buildDetailUniqueKey(detailDTO)), "\u540c\u4e00\u89c4\u5219\u4e0b\u95e8\u5e97\u7c7b\u578b\u4e0e\u5e74\u652f\u6301\u4e0a\u9650\u7ec4\u5408\u4e0d\u80fd\u91cd\u590d");
        }
    }

    /**
     * 构建门店结案上限规则明细实体
     * <p>
     * 将门店结案上限规则明细DTO转换为实体对象，并补齐规则ID、业务单元位图和操作人等信息，
     * 供主规则保存逻辑使用。
     * </p>
     *
     * @param rule 主规则
     * @param detailDTOList 明细DTO列表
     * @param operator 操作人
     * @return java.util.List<com.renrelin.sip.tpm.guideline.domain.storeclosure.entity.ActivityStoreClosureDetail>
     */
    private List<ActivityStoreClosureDetail> buildDetailEntities(ActivityStoreClosureRule rule,
                                                                 List<ActivityStoreClosureRuleDetailDTO> detailDTOList,
                                                                 TokenUser operator) {
        // The list is sized to the input, which validateSaveDto has already required to be
        // non-empty.
        List<ActivityStoreClosureDetail> detailList = new ArrayList<>(detailDTOList.size());
        for (ActivityStoreClosureRuleDetailDTO detailDTO : detailDTOList) {
            ActivityStoreClosureDetail detail = new ActivityStoreClosureDetail();
            BeanUtils.copyProperties(detailDTO, detail);
            // Each row gets a new id, so rows from the DTO are always inserted fresh, never
            // updated in place.
            detail.setId(IdWorker.getId());
            // 明细本身不单独定义业务单元，统一继承主规则当前业务单元位图
            detail.setRuleId(rule.getId());
            detail.setBusinessZoneBitmap(rule.getBusinessZoneBitmap());
            // The operator flag true is passed for each new detail, the same value copy uses for
            // new detail rows.
            detail.setOperationUser(operator, true);
            detailList.add(detail);
        }
        return detailList;
    }

    /**
     * 将门店结案上限规则明细实体转换为展示对象
     * <p>
     * 不在该层做额外校验或状态计算。
     * </p>
     *
     * @param detail 门店结案上限规则明细实体
     * @return com.renrelin.sip.tpm.guideline.vo.ActivityStoreClosureRuleDetailVO
     */
    private ActivityStoreClosureRuleDetailVO toDetailVO(ActivityStoreClosureDetail detail) {
        // Field values are taken by matching property names only.
        ActivityStoreClosureRuleDetailVO detailVO = new ActivityStoreClosureRuleDetailVO();
        BeanUtils.copyProperties(detail, detailVO);
        return detailVO;
    }

    /**
     * 构建同一规则内判重用的唯一标识
     * <p>
     * 以门店类型与年支持上限共同组成业务唯一键，避免同一规则重复新增同类门店的上限项。
     * </p>
     *
     * @param detailDTO 门店结案上限规则明细DTO
     * @return java.lang.String
     */
    private String buildDetailUniqueKey(ActivityStoreClosureRuleDetailDTO detailDTO) {
        // stripTrailingZeros plus toPlainString makes equal amounts give the same text, for
        // example 100.50 and 100.5 both become 100.5, and 1E+2 becomes 100, not 1E+2.
        return detailDTO.getStoreTypeCode() + "_" + detailDTO.getAnnualSupportLimit().stripTrailingZeros().toPlainString();
    }

    /**
     * 查询并校验已存在的门店结案上限规则
     * <p>
     * 统一处理规则不存在和已逻辑删除两种场景，供详情、提交、复制、删除等路径复用。
     * </p>
     *
     * @param id 规则ID
     * @return com.renrelin.sip.tpm.guideline.domain.storeclosure.entity.ActivityStoreClosureRule
     */
    private ActivityStoreClosureRule getExistingRule(Long id) {
        // This lookup keeps whatever business zone filtering the current context applies.
        ActivityStoreClosureRule rule = this.getBaseMapper().selectById(id);
        // A row whose deleted flag is 1 is treated the same as a missing row.
        Asserts.fail(rule == null || Integer.valueOf(1).equals(rule.getDeleted()), "\u95e8\u5e97\u7ed3\u6848\u4e0a\u9650\u89c4\u5219\u4e0d\u5b58\u5728");
        return rule;
    }

    /**
     * 在忽略业务单元过滤的前提下查询并校验已存在的门店结案上限规则
     * <p>
     * 仅用于编辑保存场景：需要先加载原规则，再结合入参中的目标业务单元单独做一次
     * “原业务单元是否可改、目标业务单元是否在当前用户权限范围内”的双向校验。
     * </p>
     *
     * @param id 规则ID
     * @return com.renrelin.sip.tpm.guideline.domain.storeclosure.entity.ActivityStoreClosureRule
     */
    private ActivityStoreClosureRule getExistingRuleIgnoreBu(Long id) {
        ServiceContext context = ServiceContext.getContext();
        // The previous flag value is kept so that a nested caller that had already set it gets it
        // back unchanged.
        Object originalIgnoreFlag = context.get("ignoreBusinessZone");
        // The flag stays set only for the single selectById below.
        context.set("ignoreBusinessZone", true);
        try {
            ActivityStoreClosureRule rule = this.getBaseMapper().selectById(id);
            Asserts.fail(rule == null || Integer.valueOf(1).equals(rule.getDeleted()), "\u95e8\u5e97\u7ed3\u6848\u4e0a\u9650\u89c4\u5219\u4e0d\u5b58\u5728");
            return rule;
        } finally {
            // The restore runs in finally, so the flag is put back even when Asserts.fail throws
            // for a missing rule; without it the flag would remain on the context for later
            // queries.
            if (originalIgnoreFlag == null) {
                context.remove("ignoreBusinessZone");
            } else {
                context.set("ignoreBusinessZone", originalIgnoreFlag);
            }
        }
    }

    /**
     * 校验当前上下文能够获取到完整的业务单元权限信息
     * <p>
     * 仅校验当前用户基础权限，不与某条具体规则绑定。
     * </p>
     *
     * @return com.renrelin.sip.model.TokenUser
     */
    private TokenUser getRequiredTokenUserWithBusinessZone() {
        // getTokenUser is inherited from MyBaseService; a null user and a user without a bitmap
        // fail with the same check.
        TokenUser currentUser = this.getTokenUser();
        Asserts.fail(currentUser == null || currentUser.getBusinessZoneBitmap() == null, "\u672a\u83b7\u53d6\u5230\u5f53\u524d\u7528\u6237\u4e1a\u52a1\u5355\u5143\u6743\u9650\uff0c\u8bf7\u5237\u65b0\u540e\u91cd\u8bd5");
        return currentUser;
    }

    /**
     * 校验当前用户是否有权访问指定门店结案上限规则
     * <p>
     * 先校验当前用户是否具备权限信息，再校验规则自身是否具备业务单元位图，
     * 最后比较两者是否存在交集，避免跨业务单元越权查看或修改规则。
     * </p>
     *
     * @param rule 门店结案上限规则
     * @param currentUser 当前用户
     */
    private void validateRulePermission(ActivityStoreClosureRule rule, TokenUser currentUser) {
        Asserts.fail(rule == null, "\u95e8\u5e97\u7ed3\u6848\u4e0a\u9650\u89c4\u5219\u4e0d\u5b58\u5728");
        Asserts.fail(currentUser == null || currentUser.getBusinessZoneBitmap() == null, "\u672a\u83b7\u53d6\u5230\u5f53\u524d\u7528\u6237\u4e1a\u52a1\u5355\u5143\u6743\u9650\uff0c\u8bf7\u5237\u65b0\u540e\u91cd\u8bd5");
        Asserts.fail(rule.getBusinessZoneBitmap() == null, "\u65e0\u6743\u9650\u8bbf\u95ee\u5f53\u524d\u89c4\u5219");
        // 规则位图最低位为 1 时对所有业务单元可见，否则需与当前用户位图存在交集
        boolean visible = (rule.getBusinessZoneBitmap() & 1) == 1 || (rule.getBusinessZoneBitmap() & currentUser.getBusinessZoneBitmap()) != 0;
        // For example, a rule bitmap of 0b0101 and a user bitmap of 0b0100 share bit 0b0100 and
        // pass, while 0b0110 against 0b1000 gives 0 and fails unless the rule's lowest bit is set.
        Asserts.fail(!visible, "\u65e0\u6743\u9650\u8bbf\u95ee\u5f53\u524d\u89c4\u5219");
    }

    /**
     * 校验当前用户是否有权操作目标业务单元位图
     * <p>
     * 编辑时即使原规则可访问，也不能随意将其调整到当前用户无权限的目标业务单元。
     * </p>
     *
     * @param dto 保存参数
     * @param currentUser 当前用户
     */
    private void validateTargetBuPermission(ActivityStoreClosureRuleDTO dto, TokenUser currentUser) {
        // The bitmap checked here is the DTO's own businessZoneBitmap, not one built from
        // businessZoneIdList.
        Asserts.fail(dto == null || dto.getBusinessZoneBitmap() == null, "\u4e1a\u52a1\u5355\u5143\u4e0d\u80fd\u4e3a\u7a7a");
        Asserts.fail(currentUser == null || currentUser.getBusinessZoneBitmap() == null, "\u672a\u83b7\u53d6\u5230\u5f53\u524d\u7528\u6237\u4e1a\u52a1\u5355\u5143\u6743\u9650\uff0c\u8bf7\u5237\u65b0\u540e\u91cd\u8bd5");
        // 目标业务单元位图必须完全包含在当前用户权限位图内，才允许在编辑时承接到该规则上
        boolean targetAllowed = (currentUser.getBusinessZoneBitmap() & dto.getBusinessZoneBitmap())
            == dto.getBusinessZoneBitmap();
        // For example, a user bitmap of 0b0110 allows target 0b0010, since the AND is 0b0010, but
        // rejects 0b1010, since the AND gives 0b0010, which differs from the target.
        Asserts.fail(!targetAllowed, "\u65e0\u6743\u9650\u64cd\u4f5c\u6240\u9009\u4e1a\u52a1\u5355\u5143");
    }

    /**
     * 根据有效期与结束时间计算规则当前状态
     * <p>
     * 对于已经进入生效态但当前时间已超过结束时间的规则，统一按已作废返回，
     * 这样即使数据库中的状态尚未落库刷新，页面查询和详情展示也能立即显示正确结果。
     * </p>
     *
     * @param rule 门店结案上限规则
     * @param bizTime 判定时间
     * @return java.lang.String
     */
    private String resolveStatus(ActivityStoreClosureRule rule, LocalDateTime bizTime) {
        // A null rule gives a null status rather than an exception.
        if (rule == null) {
            return null;
        }
        // 页面查询和详情展示时同样按时间兜底校验状态，避免数据库状态尚未刷新时出现误展示
        if (PromotionGuidelineStatusEnum.EFFECTIVE.getCode().equals(rule.getStatus())
            && bizTime != null
            && !bizTime.isBefore(rule.getEndTime())) {
            // Only EFFECTIVE changes: at or after the end time it reads as INVALIDITY; Open and
            // INVALIDITY pass through unchanged.
            return PromotionGuidelineStatusEnum.INVALIDITY.getCode();
        }
        // A null bizTime also ends here, returning the stored status as is.
        return rule.getStatus();
    }

    /**
     * 补齐列表查询所需的业务单元位图条件
     * <p>
     * 若调用方没有显式传位图，则根据列表查询里的业务单元ID列表或单个业务单元ID，
     * 回退到当前用户或目标业务单元对应的权限位图，保证列表查询继续沿用统一的数据范围。
     * <p>
     *
     * @param query 列表查询条件
     */
    private void fillQueryBusinessZoneBitmap(ActivityStoreClosureRuleListQuery query) {
        // A null query skips both the bitmap fill and the user check.
        if (query == null) {
            return;
        }
        TokenUser currentUser = getRequiredTokenUserWithBusinessZone();
        // The user check runs before this test, so even an explicit bitmap needs a user who has
        // one.
        if (query.getBusinessZoneBitmap() != null) {
            // 调用方显式传入位图时，仅保留当前用户权限范围内的业务单元
            query.setBusinessZoneBitmap(query.getBusinessZoneBitmap() & currentUser.getBusinessZoneBitmap());
            // For example, a requested bitmap of 0b1110 with a user bitmap of 0b0110 becomes
            // 0b0110, and bits outside the user's scope are dropped.
            return;
        }
        TokenUser tokenUser;
        // 优先按业务单元ID列表，其次按单个业务单元ID，否则使用当前用户
        if (CollUtil.isNotEmpty(query.getBusinessZoneIdList())) {
            // A non-empty id list wins over a single id even when both are set.
            tokenUser = this.getTokenUserWithBuIdList(query.getBusinessZoneIdList());
        } else if (query.getBusinessZoneId() != null) {
            tokenUser = this.getTokenUserWithBuId(query.getBusinessZoneId());
        } else {
            tokenUser = currentUser;
        }
        // Whichever source was chosen, a missing bitmap stops the query here.
        Asserts.fail(tokenUser == null || tokenUser.getBusinessZoneBitmap() == null, "\u672a\u83b7\u53d6\u5230\u5f53\u524d\u7528\u6237\u4e1a\u52a1\u5355\u5143\u6743\u9650\uff0c\u8bf7\u5237\u65b0\u540e\u91cd\u8bd5");
        // Sets the bitmap that the page query receives.
        query.setBusinessZoneBitmap(tokenUser.getBusinessZoneBitmap());
    }

    /**
     * 解析操作人上下文
     * <p>
     * 新增或编辑保存时，如果入参携带了目标业务单元，统一按目标业务单元解析操作人；
     * 若入参未携带业务单元，则退回当前登录用户上下文。
     * <p>
     *
     * @param dto 保存参数
     * @return com.renrelin.sip.model.TokenUser
     */
    private TokenUser resolveOperator(ActivityStoreClosureRuleDTO dto) {
        // Only the first id is used; on save paths validateSaveDto has already ensured there is
        // exactly one.
        if (dto != null && CollUtil.isNotEmpty(dto.getBusinessZoneIdList())) {
            return this.getTokenUserWithBuId(dto.getBusinessZoneIdList().get(0));
        }
        // Without zone ids the plain current user becomes the operator.
        return this.getTokenUser();
    }

    /**
     * 查询业务单元名称映射
     * <p>
     * 统一通过系统客户端批量查询业务单元信息，并压缩为业务单元ID到名称的映射关系，
     * 供列表和详情展示复用。
     * </p>
     *
     * @param businessZoneIds 业务单元ID列表
     * @return java.util.Map<java.lang.Long,java.lang.String>
     */
    private Map<Long, String> getBusinessZoneNameMap(List<Long> businessZoneIds) {
        // Empty or null input returns an empty map without calling SysClient.
        if (CollUtil.isEmpty(businessZoneIds)) {
            return Collections.emptyMap();
        }
        var responseVO = sysClient.businessZoneList(businessZoneIds);
        // A null data payload from the response also becomes an empty map.
        List<BusinessZoneVO> businessZones = FeignUtil.data(responseVO);
        if (businessZones == null) {
            return Collections.emptyMap();
        }
        // Null entries are dropped, and on duplicate zone ids the first name wins through the
        // merge function.
        return businessZones.stream()
            .filter(Objects::nonNull)
            .collect(Collectors.toMap(BusinessZoneVO::getBusinessZoneId, BusinessZoneVO::getBusinessZoneName, (left, right) -> left));
    }
}
