/*
 * Creates, shows, checks and submits activities of the chain sales promotion category, on top of a
 * shared modify base class. Creation and modification take the same path: the DTO gets the
 * category type stamped on it, its header fields are checked, and each cost row is checked for the
 * business zones it belongs to before the base class saves it. Detail reads a shared detail
 * context and turns its generic items into chain-specific item DTOs. Submission runs checks on the
 * stored data and then hands off to the general activity service, both when called directly and
 * through the base class hooks. Modification also loads the original activity's detail and rejects
 * changes to locked fields on each row.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import com.renrelin.sip.constants.BusinessZoneEnum;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.tpm.activity.application.ActivityApiService;
import com.renrelin.sip.tpm.activity.application.ChainSalesPromotionActivityApiService;
import com.renrelin.sip.tpm.activity.application.support.AbstractActivityModifyService;
import com.renrelin.sip.tpm.activity.application.support.ActivityDetailContext;
import com.renrelin.sip.tpm.activity.application.support.ActivityDetailSupport;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivitySplitTsService;
import com.renrelin.sip.tpm.activity.dto.ChainSalesPromotionActivityDTO;
import com.renrelin.sip.tpm.activity.dto.ChainSalesPromotionActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.ChainSalesPromotionActivityItemExtendDTO;
import com.renrelin.sip.tpm.activity.dto.ChainSalesPromotionActivityModifyDTO;
import com.renrelin.sip.tpm.activity.dto.CodeNameDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityDetailDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemExtendDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemSeriesSplitDTO;
import com.renrelin.sip.tpm.activity.dto.base.BaseActivityDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityCategoryEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyCheckVO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyFieldRuleVO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyResultVO;
import com.renrelin.sip.tpm.activity.vo.ChainSalesPromotionActivityDetailVO;
import com.renrelin.sip.tpm.payment.enums.PaymentTypeEnum;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ChainSalesPromotionActivityApiServiceImpl
        extends AbstractActivityModifyService<ChainSalesPromotionActivityDTO>
        implements ChainSalesPromotionActivityApiService {

    /**
     * Used two ways in isSpecialChannelDept: as a code that matches directly, and as the parent
     * key whose hierarchy codes are fetched remotely.
     */
    private static final String SPECIAL_CHANNEL_DEPT_CODE = "003337";

    /**
     * Written into every non-null brand split of every item returned by detail, replacing any
     * value copied from the stored data.
     */
    private static final BigDecimal DEFAULT_POLICY_AVAILABLE_AMOUNT = BigDecimal.valueOf(100);

    @Resource
    private ActivityDetailSupport activityDetailSupport;

    @Resource
    private CustomerRelatedClient customerRelatedClient;

    @Resource
    private ActivityApiService activityApiService;

    @Resource
    private ActivitySplitTsService activitySplitTsService;

    /**
     * Hands off to the base class generator and adds no rule of its own.
     */
    @Override
    public String getActivityCode() {
        return generateActivityCode();
    }

    /**
     * Decided in three steps. A blank code returns false without a remote call. An exact match
     * with the constant returns true, also without a call. Otherwise the codes under the constant
     * are fetched, and the answer is whether that set contains the given code. A null map or a
     * missing key counts as an empty set, so the result is false.
     */
    @Override
    public Boolean isSpecialChannelDept(String hierarchyCode) {
        if (StringUtils.isBlank(hierarchyCode)) {
            return Boolean.FALSE;
        }

        if (StringUtils.equals(SPECIAL_CHANNEL_DEPT_CODE, hierarchyCode)) {
            return Boolean.TRUE;
        }

        Map<String, Set<String>> hierarchyCodeMap = FeignUtil.data(customerRelatedClient.queryHierarchyCodes(List.of(SPECIAL_CHANNEL_DEPT_CODE)));
        Set<String> specialChannelDeptCodes = Optional.ofNullable(hierarchyCodeMap)
                .map(map -> map.get(SPECIAL_CHANNEL_DEPT_CODE))
                .orElse(Collections.emptySet());
        return specialChannelDeptCodes.contains(hierarchyCode);
    }

    /**
     * The whole save, and the submit that may follow it inside saveActivityWithSubmit, rolls back
     * on any Throwable, checked exceptions included.
     */
    @Override
    @Transactional(rollbackFor = Throwable.class)
    public Long save(ChainSalesPromotionActivityDTO dto) {
        // Only a DTO that carries an ID is rejected here. A null DTO gets past this check and is
        // rejected in prepareActivityDTO.
        Asserts.fail(dto != null && dto.getId() != null, "新增活动不支持传入活动ID，请使用修改接口");

        // The type must be set before validation and saving, because the base class and the
        // apply-time checks compare it with the chain sales promotion code.
        prepareActivityDTO(dto);
        validateBase(dto);
        validateBusiness(dto);

        return saveActivityWithSubmit(dto);
    }

    /**
     * Only an explicit FALSE for effectiveOnly is passed on as FALSE; null and TRUE both become
     * TRUE. queryOriginalChainSalesPromotionDetail sets FALSE on purpose.
     */
    @Override
    public ChainSalesPromotionActivityDetailVO detail(CommonActivityDetailDTO dto) {
        Asserts.notNull(dto, "连锁动销活动详情入参不能为空");
        Asserts.notNull(dto.getId(), "活动ID不能为空");

        ActivityDetailContext detailContext = activityDetailSupport
                .queryDetailContext(dto.getId(), Boolean.FALSE.equals(dto.getEffectiveOnly()) ? Boolean.FALSE : Boolean.TRUE);
        ActivityInfo activityInfo = detailContext.getActivityInfo();
        // Rejects activities of other categories, so this entry point cannot be used to read them.
        // Modification relies on the same check through queryOriginalChainSalesPromotionDetail.
        Asserts.fail(!StringUtils.equals(ActivityCategoryEnum.CHAIN_SALES_PROMOTION.getCode(), activityInfo.getType()),
                "非连锁动销活动不能从连锁动销活动入口查询详情");
        return buildChainSalesPromotionDetailVO(detailContext);
    }

    /**
     * Only the presence of the ID is checked here; the rules for whether a change is allowed come
     * from the base class checkModifyAllowed.
     */
    @Override
    public ActivityModifyCheckVO checkModify(CommonActivityDetailDTO dto) {
        Asserts.notNull(dto, "连锁动销活动修改校验入参不能为空");
        Asserts.notNull(dto.getId(), "活动ID不能为空");
        return checkModifyAllowed(dto.getId());
    }

    /**
     * Uses the same preparation and validation as save, then passes the original activity ID and
     * the submit-after-save flag to the base class. That flow calls validateModifyLockedFields
     * and, when asked, submitModifyActivity.
     */
    @Override
    @Transactional(rollbackFor = Throwable.class)
    public ActivityModifyResultVO modifySave(ChainSalesPromotionActivityModifyDTO dto) {
        Asserts.notNull(dto, "连锁动销活动修改入参不能为空");

        prepareActivityDTO(dto);
        validateBase(dto);
        validateBusiness(dto);

        return saveModifyActivity(dto, dto.getOriginalActivityId(), dto.getSubmitAfterSave());
    }

    /**
     * The chain-specific apply checks run before the general service is called. A null showMessage
     * is treated as TRUE, so only an explicit FALSE turns messages off.
     */
    @Override
    public Boolean apply(Long id, Boolean showMessage) {
        validateChainSalesPromotionApplyData(id);
        return activityApiService.apply(id, Boolean.FALSE.equals(showMessage) ? Boolean.FALSE : Boolean.TRUE);
    }

    @Override
    protected String getModifyActivityTypeCode() {
        return ActivityCategoryEnum.CHAIN_SALES_PROMOTION.getCode();
    }

    /**
     * Each field is listed as a code and name pair under one label, so both columns of a locked
     * value are reported as not modifiable. List.of returns an immutable list.
     */
    @Override
    protected java.util.List<ActivityModifyFieldRuleVO> resolveModifyFieldRules(ActivityInfo originalActivity) {
        return List.of(
                buildNotModifyFieldRule("soldToName", "经销商", "经销商不可修改"),
                buildNotModifyFieldRule("activityChannelScope", "活动渠道范围", "活动渠道范围不可修改"),
                buildNotModifyFieldRule("activityChannelScopeName", "活动渠道范围", "活动渠道范围不可修改"),
                buildNotModifyFieldRule("channelTypeCode", "渠道类型", "渠道类型不可修改"),
                buildNotModifyFieldRule("channelTypeName", "渠道类型", "渠道类型不可修改"),
                buildNotModifyFieldRule("chainCode", "连锁/门店名称", "连锁/门店名称不可修改"),
                buildNotModifyFieldRule("chainName", "连锁/门店名称", "连锁/门店名称不可修改"),
                buildNotModifyFieldRule("activityTypeCode", "活动类型", "活动类型不可修改"),
                buildNotModifyFieldRule("activityTypeName", "活动类型", "活动类型不可修改")
        );
    }

    /**
     * Both base class submit hooks go through apply, so activities submitted after a save or a
     * modification get the same data checks as a direct submit.
     */
    @Override
    protected Boolean submitModifyActivity(Long activityId) {
        return apply(activityId, Boolean.TRUE);
    }

    @Override
    protected Boolean submitSavedActivity(Long activityId) {
        return apply(activityId, Boolean.TRUE);
    }

    /**
     * The base class supplies the loaded original activity; only its ID is used, to rebuild the
     * original detail for field-by-field comparison.
     */
    @Override
    protected void validateModifyLockedFields(ChainSalesPromotionActivityDTO dto, ActivityInfo originalActivity) {
        validateChainSalesPromotionModifyLockedFields(dto, originalActivity.getId());
    }

    private void prepareActivityDTO(ChainSalesPromotionActivityDTO dto) {
        Asserts.notNull(dto, "连锁动销活动保存入参不能为空");
        dto.setType(ActivityCategoryEnum.CHAIN_SALES_PROMOTION.getCode());
        setActivityItemExtendInfo(dto);
    }

    /**
     * Start and end dates are checked for null before they are compared. A start date equal to the
     * end date passes, because only a start strictly after the end is rejected.
     */
    private void validateBase(ChainSalesPromotionActivityDTO dto) {
        Asserts.notNull(dto, "连锁动销活动保存入参不能为空");
        Asserts.notEmpty(dto.getBusinessZoneIdList(), "业务空间不能为空");
        Asserts.notBlank(dto.getActivityName(), "活动名称不能为空");
        Asserts.notNull(dto.getActivityStartDate(), "活动开始日期不能为空");
        Asserts.notNull(dto.getActivityEndDate(), "活动结束日期不能为空");
        Asserts.fail(dto.getActivityStartDate().isAfter(dto.getActivityEndDate()),
                "活动开始日期不能晚于活动结束日期");
        Asserts.notBlank(dto.getRemark(), "申请事由不能为空");
        Asserts.notEmpty(dto.getActivityItemList(), "费用明细不能为空");
    }

    /**
     * An activity may belong to both zones; each row then has to pass both the Dayao and the
     * Shidai checks. validateCommonItem runs first because it guarantees that the extend object
     * and the brand list are non-null, and the later checks read both without guarding.
     */
    private void validateBusiness(ChainSalesPromotionActivityDTO dto) {
        boolean dayao = containsBusinessZone(dto, BusinessZoneEnum.DAYAOYE);
        boolean shidai = containsBusinessZone(dto, BusinessZoneEnum.SHIDAISHUO);
        Asserts.fail(!dayao && !shidai, "连锁动销活动业务空间仅支持大药业或食代说");

        for (ChainSalesPromotionActivityItemDTO itemDTO : dto.getActivityItemList()) {
            validateCommonItem(itemDTO);
            validateSeriesSplit(itemDTO);
            if (dayao) {
                validateDayaoItem(itemDTO);
            }
            if (shidai) {
                validateShidaiItem(itemDTO);
            }
        }
    }

    private void setActivityItemExtendInfo(ChainSalesPromotionActivityDTO dto) {
    }

    /**
     * Every rule built here has canModify set to FALSE; the reason text is what callers show for
     * the locked field.
     */
    private com.renrelin.sip.tpm.activity.vo.ActivityModifyFieldRuleVO buildNotModifyFieldRule(String fieldCode, String fieldName,
                                                                                                String reason) {
        com.renrelin.sip.tpm.activity.vo.ActivityModifyFieldRuleVO fieldRuleVO =
                new com.renrelin.sip.tpm.activity.vo.ActivityModifyFieldRuleVO();
        fieldRuleVO.setFieldCode(fieldCode);
        fieldRuleVO.setFieldName(fieldName);
        fieldRuleVO.setCanModify(Boolean.FALSE);
        fieldRuleVO.setReason(reason);
        return fieldRuleVO;
    }

    /**
     * Checks the stored state, not a request DTO, with effectiveOnly FALSE. Only OPEN, RE_OPEN and
     * REJECTED activities can be submitted. Cost rows, brand splits and the split rows returned by
     * activitySplitTsService must all exist, which means the activity must have been saved
     * completely before apply.
     */
    private void validateChainSalesPromotionApplyData(Long id) {
        Asserts.notNull(id, "活动ID不能为空");

        ActivityDetailContext detailContext = activityDetailSupport.queryDetailContext(id, Boolean.FALSE);
        ActivityInfo activityInfo = detailContext.getActivityInfo();
        Asserts.notNull(activityInfo, "活动不存在");
        Asserts.fail(!StringUtils.equals(ActivityCategoryEnum.CHAIN_SALES_PROMOTION.getCode(), activityInfo.getType()),
                "非连锁动销活动不能从连锁动销活动入口提交");
        Asserts.fail(!java.util.List.of(ActivityStatusEnum.OPEN.getCode(), ActivityStatusEnum.RE_OPEN.getCode(), ActivityStatusEnum.REJECTED.getCode())
                        .contains(activityInfo.getStatus()), "活动状态错误, 请刷新页面后进行操作");
        Asserts.notEmpty(detailContext.getActivityItemList(), "费用明细不能为空，请先保存完整活动");
        Asserts.notEmpty(detailContext.getSeriesSplitList(), "品牌拆分不能为空，请先保存完整活动");
        Asserts.notEmpty(activitySplitTsService.selectByActivityId(id), "费用拆分数据不能为空，请先保存完整活动");
    }

    /**
     * Rows are matched by index, not by position. Every original row must still be present under
     * the same index; a new row whose index is not in the original is not checked here. An
     * original row with a null index finds no match, because null-index rows never enter the map,
     * so it is reported as deleted.
     */
    private void validateChainSalesPromotionModifyLockedFields(ChainSalesPromotionActivityDTO dto, Long originalActivityId) {
        ChainSalesPromotionActivityDetailVO originalDetail = queryOriginalChainSalesPromotionDetail(originalActivityId);
        Map<Integer, ChainSalesPromotionActivityItemDTO> newItemMap = buildChainSalesPromotionItemIndexMap(dto.getActivityItemList());

        for (ChainSalesPromotionActivityItemDTO originalItem
                : Optional.ofNullable(originalDetail.getActivityItemList()).orElse(Collections.emptyList())) {
            if (originalItem == null) {
                continue;
            }

            String itemPrefix = itemPrefix(originalItem);
            ChainSalesPromotionActivityItemDTO newItem = newItemMap.get(originalItem.getIndex());
            Asserts.notNull(newItem, itemPrefix + "不可删除");
            validateChainSalesPromotionItemLockedFields(itemPrefix, originalItem, newItem);
            validateChainSalesPromotionExtendLockedFields(itemPrefix, originalItem.getItemExtend(), newItem.getItemExtend());
        }
    }

    /**
     * Going through detail means the original also has to be a chain sales promotion activity, or
     * the comparison fails before it begins.
     */
    private ChainSalesPromotionActivityDetailVO queryOriginalChainSalesPromotionDetail(Long originalActivityId) {
        CommonActivityDetailDTO detailDTO = new CommonActivityDetailDTO();
        detailDTO.setId(originalActivityId);
        detailDTO.setEffectiveOnly(Boolean.FALSE);
        return detail(detailDTO);
    }

    /**
     * Null rows and rows without an index are skipped. If two rows share an index, the later one
     * replaces the earlier in the map. LinkedHashMap keeps the insertion order of the remaining
     * rows.
     */
    private Map<Integer, ChainSalesPromotionActivityItemDTO> buildChainSalesPromotionItemIndexMap(List<ChainSalesPromotionActivityItemDTO> itemList) {
        Map<Integer, ChainSalesPromotionActivityItemDTO> itemMap = new LinkedHashMap<>();
        for (ChainSalesPromotionActivityItemDTO itemDTO : Optional.ofNullable(itemList).orElse(Collections.emptyList())) {
            if (itemDTO == null || itemDTO.getIndex() == null) {
                continue;
            }
            itemMap.put(itemDTO.getIndex(), itemDTO);
        }
        return itemMap;
    }

    /**
     * Code and name are compared as a pair, so changing either one fails. StringUtils.equals
     * treats two nulls as equal, so a field that is null on both sides passes.
     */
    private void validateChainSalesPromotionItemLockedFields(String itemPrefix,
                                                             ChainSalesPromotionActivityItemDTO originalItem,
                                                             ChainSalesPromotionActivityItemDTO newItem) {
        Asserts.fail(!StringUtils.equals(originalItem.getSoldToCode(), newItem.getSoldToCode())
                        || !StringUtils.equals(originalItem.getSoldToName(), newItem.getSoldToName()),
                itemPrefix + "经销商不可修改");
        Asserts.fail(!StringUtils.equals(originalItem.getActivityTypeCode(), newItem.getActivityTypeCode())
                        || !StringUtils.equals(originalItem.getActivityTypeName(), newItem.getActivityTypeName()),
                itemPrefix + "活动类型不可修改");
    }

    /**
     * Both extend objects must be present before the three locked pairs are compared: channel
     * scope, channel type and chain. The comparison is null-safe in the same way as the row-level
     * check.
     */
    private void validateChainSalesPromotionExtendLockedFields(String itemPrefix,
                                                               ChainSalesPromotionActivityItemExtendDTO originalExtend,
                                                               ChainSalesPromotionActivityItemExtendDTO newExtend) {
        Asserts.notNull(originalExtend, itemPrefix + "原扩展信息不能为空");
        Asserts.notNull(newExtend, itemPrefix + "扩展信息不能为空");

        Asserts.fail(!StringUtils.equals(originalExtend.getActivityChannelScope(), newExtend.getActivityChannelScope())
                        || !StringUtils.equals(originalExtend.getActivityChannelScopeName(), newExtend.getActivityChannelScopeName()),
                itemPrefix + "活动渠道范围不可修改");
        Asserts.fail(!StringUtils.equals(originalExtend.getChannelTypeCode(), newExtend.getChannelTypeCode())
                        || !StringUtils.equals(originalExtend.getChannelTypeName(), newExtend.getChannelTypeName()),
                itemPrefix + "渠道类型不可修改");
        Asserts.fail(!StringUtils.equals(originalExtend.getChainCode(), newExtend.getChainCode())
                        || !StringUtils.equals(originalExtend.getChainName(), newExtend.getChainName()),
                itemPrefix + "连锁/门店名称不可修改");
    }

    /**
     * activityItemList is left out of the bean copy because the VO needs chain-specific item DTOs,
     * which are built separately below. The status code is turned into a display name through
     * ActivityStatusEnum.
     */
    private ChainSalesPromotionActivityDetailVO buildChainSalesPromotionDetailVO(ActivityDetailContext detailContext) {
        ChainSalesPromotionActivityDetailVO detailVO = new ChainSalesPromotionActivityDetailVO();
        BeanUtils.copyProperties(detailContext.getActivityInfo(), detailVO, "activityItemList");
        detailVO.setStatusName(ActivityStatusEnum.queryMsgByCode(detailContext.getActivityInfo().getStatus()));
        detailVO.setActivityItemList(buildChainSalesPromotionItemDetailList(detailContext));
        detailVO.setBudgetInfoList(activityDetailSupport.buildActivityBudgetInfoDetailList(detailContext));
        return detailVO;
    }

    /**
     * A null list from the support class becomes an empty list, and null entries are dropped.
     * Stream.toList returns an unmodifiable list, so callers cannot add rows to the result.
     */
    private List<ChainSalesPromotionActivityItemDTO> buildChainSalesPromotionItemDetailList(ActivityDetailContext detailContext) {
        List<CommonActivityItemDTO> activityItemList = activityDetailSupport.buildBaseActivityItemDetailList(detailContext);
        if (activityItemList == null) {
            return Collections.emptyList();
        }

        return activityItemList.stream()
                .filter(Objects::nonNull)
                .map(this::toChainSalesPromotionItem)
                .toList();
    }

    /**
     * itemExtend is left out of the bean copy because the common and chain extend types differ; it
     * is rebuilt as a chain extend DTO. The policy amount default is applied after the copy, so it
     * replaces whatever was copied.
     */
    private ChainSalesPromotionActivityItemDTO toChainSalesPromotionItem(CommonActivityItemDTO itemDTO) {
        ChainSalesPromotionActivityItemDTO chainItemDTO = new ChainSalesPromotionActivityItemDTO();
        BeanUtils.copyProperties(itemDTO, chainItemDTO, "itemExtend");
        chainItemDTO.setItemExtend(toChainSalesPromotionItemExtend(itemDTO.getItemExtend()));
        fillPolicyAvailableAmount(chainItemDTO);
        return chainItemDTO;
    }

    private void fillPolicyAvailableAmount(ChainSalesPromotionActivityItemDTO itemDTO) {
        if (itemDTO == null || itemDTO.getSeriesSplitList() == null) {
            return;
        }
        itemDTO.getSeriesSplitList().stream().filter(Objects::nonNull)
                .forEach(splitDTO -> splitDTO.setPolicyAvailableAmount(DEFAULT_POLICY_AVAILABLE_AMOUNT));
    }

    /**
     * A null extend stays null in the result, so the detail can carry rows without extend data.
     * validateChainSalesPromotionExtendLockedFields rejects such rows during modification.
     */
    private ChainSalesPromotionActivityItemExtendDTO toChainSalesPromotionItemExtend(CommonActivityItemExtendDTO itemExtendDTO) {
        if (itemExtendDTO == null) {
            return null;
        }
        ChainSalesPromotionActivityItemExtendDTO chainItemExtendDTO = new ChainSalesPromotionActivityItemExtendDTO();
        BeanUtils.copyProperties(itemExtendDTO, chainItemExtendDTO);
        return chainItemExtendDTO;
    }

    /**
     * The prefix is built before the index check, so a row without an index is reported under the
     * generic label instead of a row number. Exactly one brand is allowed. The amount must be
     * above zero with at most 2 decimals. Only three activity payment methods are accepted.
     */
    private void validateCommonItem(ChainSalesPromotionActivityItemDTO itemDTO) {
        Asserts.notNull(itemDTO, "费用明细不能为空");
        String itemPrefix = itemPrefix(itemDTO);
        Asserts.notNull(itemDTO.getIndex(), itemPrefix + "序号不能为空");
        Asserts.notBlank(itemDTO.getSoldToCode(), itemPrefix + "经销商不能为空");
        Asserts.notEmpty(itemDTO.getMaterialSeriesCodeList(), itemPrefix + "品牌不能为空");
        Asserts.fail(itemDTO.getMaterialSeriesCodeList().size() != 1, itemPrefix + "品牌只能单选");
        Asserts.notBlank(itemDTO.getActivityTypeCode(), itemPrefix + "活动类型不能为空");
        Asserts.notBlank(itemDTO.getBudgetTypeCode(), itemPrefix + "项目预算不能为空");
        Asserts.notBlank(itemDTO.getExpenseTypeCode(), itemPrefix + "财务预算项目不能为空");
        Asserts.notBlank(itemDTO.getCommitmentItem(), itemPrefix + "承诺项目不能为空");
        Asserts.notBlank(itemDTO.getHierarchyCode(), itemPrefix + "费用使用部门不能为空");
        Asserts.notBlank(itemDTO.getBudgetOwnerCode(), itemPrefix + "预算部门不能为空");
        Asserts.notBlank(itemDTO.getPaymentMethod(), itemPrefix + "核销方式不能为空");
        Asserts.fail(!isActivityPaymentMethod(itemDTO.getPaymentMethod()),
                itemPrefix + "核销方式仅支持折扣、转货款、现金-电汇");
        validatePositiveAmount(itemPrefix + "申请金额", itemDTO.getAmountWithoutTax(), 2);
        Asserts.notNull(itemDTO.getItemExtend(), itemPrefix + "扩展信息不能为空");
    }

    /**
     * Dayao rows need a channel scope and a chain. The two past-retail figures are optional, but
     * when present they must not be negative and may have at most 4 decimals. The growth rates get
     * only a scale check, with no sign check, while the retail target must be above zero.
     */
    private void validateDayaoItem(ChainSalesPromotionActivityItemDTO itemDTO) {
        String itemPrefix = itemPrefix(itemDTO);
        ChainSalesPromotionActivityItemExtendDTO itemExtend = itemDTO.getItemExtend();
        Asserts.notBlank(itemExtend.getActivityChannelScope(), itemPrefix + "活动渠道范围不能为空");
        Asserts.notBlank(itemExtend.getChainCode(), itemPrefix + "连锁/门店名称不能为空");
        validateStoreInfo(itemPrefix, itemExtend);
        validatePlanActivityDate(itemPrefix, itemExtend);
        if (itemExtend.getRetailAvgMonth() != null) {
            validateNonNegativeAmount(itemPrefix + "前三个月月均零售额", itemExtend.getRetailAvgMonth(), 4);
        }
        if (itemExtend.getRetailSamePeriodLastYear() != null) {
            validateNonNegativeAmount(itemPrefix + "去年同期实际零售", itemExtend.getRetailSamePeriodLastYear(), 4);
        }
        validatePositiveAmount(itemPrefix + "活动零售目标", itemExtend.getRetailTarget(), 4);
        validateOptionalRate(itemPrefix + "目标同比增长率", itemExtend.getTargetYoyGrowthRate());
        validateOptionalRate(itemPrefix + "月均目标环比增长率", itemExtend.getTargetMomGrowthRate());
        validateNonNegativeAmount(itemPrefix + "经销商计划投入费用", itemExtend.getDealerPlanInvestAmount(), 4);
        validateNonNegativeAmount(itemPrefix + "连锁/单体店计划投入费用", itemExtend.getChainPlanInvestAmount(), 4);
    }

    /**
     * Shidai rows need a channel type rather than the channel scope that Dayao rows need. They
     * have no past-retail or growth-rate fields, but they share the store, planned date and
     * planned-investment rules.
     */
    private void validateShidaiItem(ChainSalesPromotionActivityItemDTO itemDTO) {
        String itemPrefix = itemPrefix(itemDTO);
        ChainSalesPromotionActivityItemExtendDTO itemExtend = itemDTO.getItemExtend();
        validateNonNegativeAmount(itemPrefix + "经销商计划投入费用", itemExtend.getDealerPlanInvestAmount(), 4);
        validateNonNegativeAmount(itemPrefix + "连锁/单体店计划投入费用", itemExtend.getChainPlanInvestAmount(), 4);
        validatePositiveAmount(itemPrefix + "活动零售目标", itemExtend.getRetailTarget(), 4);
        Asserts.notBlank(itemExtend.getChannelTypeCode(), itemPrefix + "渠道类型不能为空");
        Asserts.notBlank(itemExtend.getChainCode(), itemPrefix + "连锁名称不能为空");
        validateStoreInfo(itemPrefix, itemExtend);
        validatePlanActivityDate(itemPrefix, itemExtend);
    }

    /**
     * Each row must carry exactly one brand split. Its brand is compared with the first non-null,
     * non-blank brand code on the row.
     */
    private void validateSeriesSplit(ChainSalesPromotionActivityItemDTO itemDTO) {
        String itemPrefix = itemPrefix(itemDTO);
        Asserts.notEmpty(itemDTO.getSeriesSplitList(), itemPrefix + "品牌拆分不能为空");
        Asserts.fail(itemDTO.getSeriesSplitList().size() != 1, itemPrefix + "品牌拆分只能有一条");
        CommonActivityItemSeriesSplitDTO splitDTO = itemDTO.getSeriesSplitList().get(0);
        Asserts.notNull(splitDTO, itemPrefix + "品牌拆分不能为空");
        Asserts.notBlank(splitDTO.getCompanyCode(), itemPrefix + "品牌拆分公司主体不能为空");
        Asserts.notBlank(splitDTO.getSoldToCode(), itemPrefix + "品牌拆分经销商不能为空");
        Asserts.notBlank(splitDTO.getMainCustomerCode(), itemPrefix + "品牌拆分主客户不能为空");
        Asserts.notBlank(splitDTO.getContractPolicyTypeCode(), itemPrefix + "品牌拆分合同政策大类编码不能为空");
        Asserts.notBlank(splitDTO.getContractPolicyTypeName(), itemPrefix + "品牌拆分合同政策大类名称不能为空");
        Asserts.notBlank(splitDTO.getMaterialSeriesCode(), itemPrefix + "品牌拆分品牌不能为空");
        String itemBrandCode = itemDTO.getMaterialSeriesCodeList().stream()
                .filter(Objects::nonNull)
                .map(CodeNameDTO::getCode)
                .filter(StringUtils::isNotBlank)
                .findFirst()
                .orElse(null);
        Asserts.fail(!StringUtils.equals(itemBrandCode, splitDTO.getMaterialSeriesCode()), itemPrefix + "品牌拆分品牌必须等于费用明细品牌");
        Asserts.notNull(splitDTO.getAllocationRatio(), itemPrefix + "品牌拆分分摊比例不能为空");
        // compareTo ignores scale, so "100.00" passes while "99.99" fails. equals would reject
        // "100.00" because its scale differs from that of "100".
        Asserts.fail(splitDTO.getAllocationRatio().compareTo(new BigDecimal("100")) != 0,
                itemPrefix + "品牌拆分分摊比例必须为100%");
        Asserts.notNull(splitDTO.getApplyAmountWithoutTax(), itemPrefix + "品牌拆分申请金额不能为空");
        // The row amount was already checked as non-null and positive in validateCommonItem, so
        // this comparison cannot meet a null. With compareTo, a split amount of 500.00 matches a
        // row amount of 500.
        Asserts.fail(splitDTO.getApplyAmountWithoutTax().compareTo(itemDTO.getAmountWithoutTax()) != 0,
                itemPrefix + "品牌拆分申请金额必须等于费用明细申请金额");
    }

    /**
     * Both counts are checked for null and positivity before they are compared, so the comparison
     * never unboxes a null. For example, a total of 10 with 12 planned stores is rejected, while
     * 10 and 10 passes. The participation rate and activity days are optional but must not be
     * negative.
     */
    private void validateStoreInfo(String itemPrefix, ChainSalesPromotionActivityItemExtendDTO itemExtend) {
        validatePositiveInteger(itemPrefix + "门店总数", itemExtend.getStoreTotalCount());
        validatePositiveInteger(itemPrefix + "计划参与门店数", itemExtend.getStorePlanJoinCount());
        Asserts.fail(itemExtend.getStorePlanJoinCount() > itemExtend.getStoreTotalCount(),
                itemPrefix + "计划参与门店数不能大于门店总数");
        if (itemExtend.getStorePlanJoinRate() != null) {
            validateNonNegativeAmount(itemPrefix + "计划门店参与率", itemExtend.getStorePlanJoinRate(), 2);
        }
        if (itemExtend.getActivityDays() != null) {
            validateNonNegativeInteger(itemPrefix + "活动天数", itemExtend.getActivityDays());
        }
    }

    /**
     * The planned dates are either both given or both left out; giving only one is rejected. A
     * plan that starts and ends on the same day passes.
     */
    private void validatePlanActivityDate(String itemPrefix, ChainSalesPromotionActivityItemExtendDTO itemExtend) {
        if (itemExtend.getPlanActivityDate() == null && itemExtend.getPlanActivityEndDate() == null) {
            return;
        }
        Asserts.notNull(itemExtend.getPlanActivityDate(), itemPrefix + "预计活动开始日期不能为空");
        Asserts.notNull(itemExtend.getPlanActivityEndDate(), itemPrefix + "预计活动结束日期不能为空");
        Asserts.fail(itemExtend.getPlanActivityDate().isAfter(itemExtend.getPlanActivityEndDate()),
                itemPrefix + "预计活动开始日期不能晚于结束日期");
    }

    /**
     * A null zone list counts as containing no zone, so validateBusiness reports that the zone is
     * unsupported rather than failing on null.
     */
    private boolean containsBusinessZone(ChainSalesPromotionActivityDTO dto, BusinessZoneEnum businessZoneEnum) {
        return dto.getBusinessZoneIdList() != null && dto.getBusinessZoneIdList().contains(businessZoneEnum.getId());
    }

    private boolean isActivityPaymentMethod(String paymentMethod) {
        return StringUtils.equals(PaymentTypeEnum.ACTIVITY_DISCOUNT.getCode(), paymentMethod)
                || StringUtils.equals(PaymentTypeEnum.ACTIVITY_TRANSFER_PAYMENT.getCode(), paymentMethod)
                || StringUtils.equals(PaymentTypeEnum.ACTIVITY_CASH_REMITTANCE.getCode(), paymentMethod);
    }

    /**
     * Null, zero and negative values are all rejected. The scale limit is checked after trailing
     * zeros are dropped, so with a limit of 2, "12.500" passes and "12.345" fails.
     */
    private void validatePositiveAmount(String fieldName, BigDecimal value, int scale) {
        Asserts.notNull(value, fieldName + "不能为空");
        Asserts.fail(value.compareTo(BigDecimal.ZERO) <= 0, fieldName + "必须大于0");
        Asserts.fail(isScaleGreaterThan(value, scale), fieldName + "最多保留" + scale + "位小数");
    }

    /**
     * Same as validatePositiveAmount, except that zero is accepted.
     */
    private void validateNonNegativeAmount(String fieldName, BigDecimal value, int scale) {
        Asserts.notNull(value, fieldName + "不能为空");
        Asserts.fail(value.compareTo(BigDecimal.ZERO) < 0, fieldName + "不能小于0");
        Asserts.fail(isScaleGreaterThan(value, scale), fieldName + "最多保留" + scale + "位小数");
    }

    /**
     * A missing rate passes. A present rate is checked only for having at most 2 decimals, with no
     * range check.
     */
    private void validateOptionalRate(String fieldName, BigDecimal value) {
        if (value == null) {
            return;
        }
        Asserts.fail(isScaleGreaterThan(value, 2), fieldName + "最多保留2位小数");
    }

    /**
     * The null check must come first, because the comparison unboxes the Integer.
     */
    private void validatePositiveInteger(String fieldName, Integer value) {
        Asserts.notNull(value, fieldName + "不能为空");
        Asserts.fail(value <= 0, fieldName + "必须大于0");
    }

    private void validateNonNegativeInteger(String fieldName, Integer value) {
        Asserts.notNull(value, fieldName + "不能为空");
        Asserts.fail(value < 0, fieldName + "不能小于0");
    }

    /**
     * Trailing zeros are dropped before the scale is read. "12.3400" has scale 2 afterwards.
     * "1000" becomes "1E+3" with scale -3, which is raised to 0 so that whole numbers never exceed
     * a limit. null returns false, so only non-null values can fail the scale rule.
     */
    private boolean isScaleGreaterThan(BigDecimal value, int scale) {
        if (value == null) {
            return false;
        }
        return Math.max(value.stripTrailingZeros().scale(), 0) > scale;
    }

    /**
     * Every message begins with this prefix. With index 3 it names row 3 of the cost details;
     * without an index it falls back to the generic cost-detail label.
     */
    private String itemPrefix(ChainSalesPromotionActivityItemDTO itemDTO) {
        return itemDTO.getIndex() == null ? "费用明细" : "费用明细第" + itemDTO.getIndex() + "行";
    }
}
