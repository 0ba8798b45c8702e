/*
 * Saves, modifies, shows and submits activities of the direct-application category, using the
 * abstract modify service's persistence and the shared detail and apply services. Both save paths
 * run the same steps in order: prepareActivityDTO sets the type and copies the header payment
 * method onto every item, then validateBase checks header fields, and validateBusiness checks each
 * item and its brand splits. Only after that does the base class persist the activity. Detail
 * reads a stored context and converts the common item DTOs into direct-application ones. Apply
 * reloads the stored activity and checks its type, status and saved child rows before delegating
 * the submission.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import com.renrelin.sip.constants.BusinessZoneEnum;
import com.renrelin.sip.tpm.activity.application.ActivityApiService;
import com.renrelin.sip.tpm.activity.application.DirectApplicationActivityApiService;
import com.renrelin.sip.tpm.activity.application.support.AbstractActivityModifyService;
import com.renrelin.sip.tpm.activity.application.support.ActivityDetailContext;
import com.renrelin.sip.tpm.activity.application.support.ActivityDetailSupport;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivitySplitTsService;
import com.renrelin.sip.tpm.activity.dto.CodeNameDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityDetailDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemExtendDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemSeriesSplitDTO;
import com.renrelin.sip.tpm.activity.dto.DirectApplicationActivityDTO;
import com.renrelin.sip.tpm.activity.dto.DirectApplicationActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.DirectApplicationActivityItemExtendDTO;
import com.renrelin.sip.tpm.activity.dto.DirectApplicationActivityModifyDTO;
import com.renrelin.sip.tpm.activity.dto.base.BaseActivityDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityCategoryEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyCheckVO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyResultVO;
import com.renrelin.sip.tpm.activity.vo.DirectApplicationActivityDetailVO;
import com.renrelin.sip.tpm.payment.enums.PaymentTypeEnum;
import com.renrelin.sip.utils.Asserts;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DirectApplicationActivityApiServiceImpl
        extends AbstractActivityModifyService<DirectApplicationActivityDTO>
        implements DirectApplicationActivityApiService {

    /**
     * Loads the activity context (entity, items, series splits) and builds item and budget detail
     * lists for both detail and apply checks.
     */
    @Resource
    private ActivityDetailSupport activityDetailSupport;

    /**
     * Performs the actual submission once this class's own apply checks pass.
     */
    @Resource
    private ActivityApiService activityApiService;

    /**
     * Read only in the apply check, to require that split rows were stored for the activity.
     */
    @Resource
    private ActivitySplitTsService activitySplitTsService;

    @Override
    public String getActivityCode() {
        // Code generation is inherited from the abstract modify service, so this entry adds no
        // type-specific rule.
        return generateActivityCode();
    }

    @Override
    @Transactional(rollbackFor = Throwable.class)
    public Long save(DirectApplicationActivityDTO dto) {
        // A DTO that already carries an id is rejected, so new activities cannot overwrite
        // existing ones. A null DTO gets past this check and is stopped by prepareActivityDTO.
        Asserts.fail(dto != null && dto.getId() != null, "新增活动不支持传入活动ID，请使用修改接口");
        // Preparation must come before validation. validateActivityItem requires each item's
        // payment method to equal the header's, and that only holds because of the copy made here.
        prepareActivityDTO(dto);
        validateBase(dto);
        validateBusiness(dto);
        return saveActivityWithSubmit(dto);
    }

    @Override
    public DirectApplicationActivityDetailVO detail(CommonActivityDetailDTO dto) {
        Asserts.notNull(dto, "直接申请活动详情入参不能为空");
        Asserts.notNull(dto.getId(), "活动ID不能为空");
        // Only an explicit FALSE for effectiveOnly is passed through. Both null and TRUE become
        // TRUE.
        ActivityDetailContext detailContext = activityDetailSupport.queryDetailContext(dto.getId(),
                Boolean.FALSE.equals(dto.getEffectiveOnly()) ? Boolean.FALSE : Boolean.TRUE);
        ActivityInfo activityInfo = detailContext.getActivityInfo();
        // Blocks reading another category's activity through this entry, because the VO below
        // assumes direct-application items.
        Asserts.fail(!StringUtils.equals(ActivityCategoryEnum.DIRECT_APPLICATION.getCode(), activityInfo.getType()),
                "非直接申请活动不能从直接申请活动入口查询详情");
        return buildDirectApplicationDetailVO(detailContext);
    }

    @Override
    public ActivityModifyCheckVO checkModify(CommonActivityDetailDTO dto) {
        Asserts.notNull(dto, "直接申请活动修改校验入参不能为空");
        Asserts.notNull(dto.getId(), "活动ID不能为空");
        return checkModifyAllowed(dto.getId());
    }

    @Override
    @Transactional(rollbackFor = Throwable.class)
    public ActivityModifyResultVO modifySave(DirectApplicationActivityModifyDTO dto) {
        Asserts.notNull(dto, "直接申请活动修改入参不能为空");
        prepareActivityDTO(dto);
        validateBase(dto);
        validateBusiness(dto);
        // Runs the same preparation and validation as save. The base service then uses the
        // original activity id and the submitAfterSave flag to decide what to store and whether to
        // submit.
        return saveModifyActivity(dto, dto.getOriginalActivityId(), dto.getSubmitAfterSave());
    }

    @Override
    public Boolean apply(Long id, Boolean showMessage) {
        validateDirectApplicationApplyData(id);
        // As in detail, a null showMessage is treated as TRUE, so only an explicit FALSE
        // suppresses it.
        return activityApiService.apply(id, Boolean.FALSE.equals(showMessage) ? Boolean.FALSE : Boolean.TRUE);
    }

    @Override
    protected String getModifyActivityTypeCode() {
        // Hook for the base modify service, returning this class's category code.
        return ActivityCategoryEnum.DIRECT_APPLICATION.getCode();
    }

    @Override
    protected Boolean submitModifyActivity(Long activityId) {
        // Submitting after a modify goes through this class's apply, so the stored-data checks in
        // validateDirectApplicationApplyData run there too.
        return apply(activityId, Boolean.TRUE);
    }

    @Override
    protected Boolean submitSavedActivity(Long activityId) {
        // Same as the modify hook: the saved activity is submitted only after the apply checks
        // pass.
        return apply(activityId, Boolean.TRUE);
    }

    private void validateDirectApplicationApplyData(Long id) {
        Asserts.notNull(id, "活动ID不能为空");
        // Reads the stored state rather than a request DTO, passing FALSE for the same flag that
        // detail derives from effectiveOnly.
        ActivityDetailContext detailContext = activityDetailSupport.queryDetailContext(id, Boolean.FALSE);
        ActivityInfo activityInfo = detailContext.getActivityInfo();
        Asserts.notNull(activityInfo, "活动不存在");
        Asserts.fail(!StringUtils.equals(ActivityCategoryEnum.DIRECT_APPLICATION.getCode(), activityInfo.getType()),
                "非直接申请活动不能从直接申请活动入口提交");
        // Only OPEN, RE_OPEN and REJECTED activities can be submitted. Any other status, or a null
        // one, fails.
        Asserts.fail(!List.of(ActivityStatusEnum.OPEN.getCode(),
                        ActivityStatusEnum.RE_OPEN.getCode(),
                        ActivityStatusEnum.REJECTED.getCode())
                        .contains(activityInfo.getStatus()),
                "活动状态错误, 请刷新页面后进行操作");
        Asserts.notEmpty(detailContext.getActivityItemList(), "费用明细不能为空，请先保存完整活动");
        Asserts.notEmpty(detailContext.getSeriesSplitList(), "品牌拆分不能为空，请先保存完整活动");
        // All three child data sets must already be saved: items, series splits, and the split
        // rows from ActivitySplitTsService.
        Asserts.notEmpty(activitySplitTsService.selectByActivityId(id), "费用拆分数据不能为空，请先保存完整活动");
    }

    private void prepareActivityDTO(DirectApplicationActivityDTO dto) {
        Asserts.notNull(dto, "直接申请活动保存入参不能为空");
        // The type is forced here, so a caller cannot save a different category through this
        // entry.
        dto.setType(ActivityCategoryEnum.DIRECT_APPLICATION.getCode());
        setActivityItemInfo(dto);
        setActivityItemExtendInfo(dto);
    }

    private void validateBase(DirectApplicationActivityDTO dto) {
        Asserts.notNull(dto, "直接申请活动保存入参不能为空");
        Asserts.notEmpty(dto.getBusinessZoneIdList(), "业务空间不能为空");
        Asserts.notBlank(dto.getActivityName(), "活动名称不能为空");
        Asserts.notNull(dto.getActivityStartDate(), "活动开始日期不能为空");
        Asserts.notNull(dto.getActivityEndDate(), "活动结束日期不能为空");
        // Equal start and end dates pass, because isAfter is false for equal values.
        Asserts.fail(dto.getActivityStartDate().isAfter(dto.getActivityEndDate()),
                "活动开始日期不能晚于活动结束日期");
        Asserts.notBlank(dto.getRemark(), "申请事由不能为空");
        Asserts.notEmpty(dto.getActivityItemList(), "费用明细不能为空");
    }

    private void setActivityItemInfo(DirectApplicationActivityDTO dto) {
        // Overwrites the payment method of every non-null item with the header's, even when the
        // header value is null. A missing header value is then caught by validateBusiness.
        Optional.ofNullable(dto)
                .map(DirectApplicationActivityDTO::getActivityItemList)
                .orElse(Collections.emptyList())
                .stream()
                .filter(Objects::nonNull)
                .forEach(itemDTO -> itemDTO.setPaymentMethod(dto.getPaymentMethod()));
    }

    private void validateBusiness(DirectApplicationActivityDTO dto) {
        // Header checks come before the item loop, so the item-level equality check compares
        // against a known valid method.
        Asserts.notBlank(dto.getPaymentMethod(), "核销方式不能为空");
        Asserts.fail(!isActivityPaymentMethod(dto.getPaymentMethod()),
                "核销方式仅支持折扣、转货款、现金-电汇");
        // Computed once per request. When the SHIDAISHUO zone is selected, each item must pick
        // exactly one brand.
        boolean shidai = containsBusinessZone(dto, BusinessZoneEnum.SHIDAISHUO);
        for (DirectApplicationActivityItemDTO itemDTO : dto.getActivityItemList()) {
            // validateActivityItem asserts the item is non-null and has a non-empty brand list.
            // validateSeriesSplit depends on both, so the order of these two calls matters.
            validateActivityItem(dto, itemDTO, shidai);
            validateSeriesSplit(itemDTO);
        }
    }

    private void setActivityItemExtendInfo(DirectApplicationActivityDTO dto) {
        // Direct application items have no extra extend info to fill.
    }

    private DirectApplicationActivityDetailVO buildDirectApplicationDetailVO(ActivityDetailContext detailContext) {
        DirectApplicationActivityDetailVO detailVO = new DirectApplicationActivityDetailVO();
        // activityItemList is skipped here and rebuilt through conversion, so the copy does not
        // fill it from the entity.
        BeanUtils.copyProperties(detailContext.getActivityInfo(), detailVO, "activityItemList");
        detailVO.setStatusName(ActivityStatusEnum.queryMsgByCode(detailContext.getActivityInfo().getStatus()));
        detailVO.setActivityItemList(buildDirectApplicationItemDetailList(detailContext));
        detailVO.setBudgetInfoList(activityDetailSupport.buildActivityBudgetInfoDetailList(detailContext));
        // Runs last, because it reads the item list set above.
        fillDirectApplicationPaymentMethod(detailVO);
        return detailVO;
    }

    private List<DirectApplicationActivityItemDTO> buildDirectApplicationItemDetailList(ActivityDetailContext detailContext) {
        List<CommonActivityItemDTO> activityItemList = activityDetailSupport.buildBaseActivityItemDetailList(detailContext);
        // Returns an empty list rather than null, so callers can stream the result directly.
        if (activityItemList == null) {
            return Collections.emptyList();
        }
        return activityItemList.stream()
                .filter(Objects::nonNull)
                .map(this::toDirectApplicationItem)
                .toList();
    }

    private DirectApplicationActivityItemDTO toDirectApplicationItem(CommonActivityItemDTO itemDTO) {
        DirectApplicationActivityItemDTO directItemDTO = new DirectApplicationActivityItemDTO();
        // itemExtend is excluded and converted separately, because the target expects the
        // direct-application extend type.
        BeanUtils.copyProperties(itemDTO, directItemDTO, "itemExtend");
        directItemDTO.setItemExtend(toDirectApplicationItemExtend(itemDTO.getItemExtend()));
        return directItemDTO;
    }

    private DirectApplicationActivityItemExtendDTO toDirectApplicationItemExtend(CommonActivityItemExtendDTO itemExtendDTO) {
        // A missing extend stays null instead of becoming an empty object.
        if (itemExtendDTO == null) {
            return null;
        }
        DirectApplicationActivityItemExtendDTO directItemExtendDTO = new DirectApplicationActivityItemExtendDTO();
        BeanUtils.copyProperties(itemExtendDTO, directItemExtendDTO);
        return directItemExtendDTO;
    }

    private void fillDirectApplicationPaymentMethod(DirectApplicationActivityDetailVO detailVO) {
        // Only a null header payment method is filled, from the first item with a non-blank
        // method. A blank header string is not null, so it stays unchanged.
        Optional.ofNullable(detailVO)
                .filter(vo -> Objects.isNull(vo.getPaymentMethod()))
                .map(BaseActivityDTO::getActivityItemList)
                .ifPresent(activityItemList -> activityItemList.stream()
                        .filter(Objects::nonNull)
                        .map(CommonActivityItemDTO::getPaymentMethod)
                        .filter(StringUtils::isNotBlank)
                        .findFirst()
                        .ifPresent(detailVO::setPaymentMethod));
    }

    private void validateActivityItem(DirectApplicationActivityDTO dto,
                                      DirectApplicationActivityItemDTO itemDTO,
                                      boolean shidai) {
        // Guards against null entries, which reach this loop because setActivityItemInfo skipped
        // them.
        Asserts.notNull(itemDTO, "费用明细不能为空");
        String itemPrefix = itemPrefix(itemDTO);
        Asserts.notNull(itemDTO.getIndex(), itemPrefix + "序号不能为空");
        Asserts.notBlank(itemDTO.getSoldToCode(), itemPrefix + "经销商不能为空");
        Asserts.notBlank(itemDTO.getActivityTypeCode(), itemPrefix + "活动类型不能为空");
        Asserts.notEmpty(itemDTO.getMaterialSeriesCodeList(), itemPrefix + "品牌不能为空");
        if (shidai) {
            // With the zone selected, a list of two brands such as [A, B] fails, while [A] passes.
            Asserts.fail(itemDTO.getMaterialSeriesCodeList().size() != 1, itemPrefix + "食代说品牌只能单选");
        }
        Asserts.notBlank(itemDTO.getBudgetTypeCode(), itemPrefix + "项目预算不能为空");
        Asserts.notBlank(itemDTO.getExpenseTypeCode(), itemPrefix + "财务预算项目不能为空");
        Asserts.notBlank(itemDTO.getCommitmentItem(), itemPrefix + "承诺项目不能为空");
        Asserts.notBlank(itemDTO.getBudgetOwnerCode(), itemPrefix + "预算部门不能为空");
        Asserts.notBlank(itemDTO.getPaymentMethod(), itemPrefix + "核销方式不能为空");
        // After setActivityItemInfo this normally holds for every item. The check still protects
        // against any change to that copy step.
        Asserts.fail(!StringUtils.equals(dto.getPaymentMethod(), itemDTO.getPaymentMethod()),
                itemPrefix + "核销方式必须与主信息一致");
        Asserts.fail(!isActivityPaymentMethod(itemDTO.getPaymentMethod()),
                itemPrefix + "核销方式仅支持折扣、转货款、现金-电汇");
        validateDiscountCommitmentItem(itemPrefix, itemDTO);
        // Example: 1000.50 passes, 0 fails, and 12.345 fails the two-decimal limit.
        validatePositiveAmount(itemPrefix + "申请金额", itemDTO.getAmountWithoutTax(), 2);
        validateActivityItemExtend(itemPrefix, itemDTO.getItemExtend());
    }

    private void validateActivityItemExtend(String itemPrefix, DirectApplicationActivityItemExtendDTO itemExtend) {
        Asserts.notNull(itemExtend, itemPrefix + "扩展信息不能为空");
        Asserts.notNull(itemExtend.getClaimUserId(), itemPrefix + "报销人不能为空");
    }

    private void validateSeriesSplit(DirectApplicationActivityItemDTO itemDTO) {
        String itemPrefix = itemPrefix(itemDTO);
        Asserts.notEmpty(itemDTO.getSeriesSplitList(), itemPrefix + "品牌拆分不能为空");
        // Null entries and blank codes are dropped, so a split can only name a brand with a real
        // code on the item.
        Set<String> itemBrandCodeSet = itemDTO.getMaterialSeriesCodeList().stream()
                .filter(Objects::nonNull)
                .map(CodeNameDTO::getCode)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toSet());
        BigDecimal applyAmountTotal = BigDecimal.ZERO;
        BigDecimal allocationRatioTotal = BigDecimal.ZERO;
        // Every split must have all its fields set before its amount and ratio are added to the
        // totals.
        for (CommonActivityItemSeriesSplitDTO splitDTO : itemDTO.getSeriesSplitList()) {
            Asserts.notNull(splitDTO, itemPrefix + "品牌拆分不能为空");
            Asserts.notBlank(splitDTO.getCompanyCode(), itemPrefix + "品牌拆分公司主体不能为空");
            Asserts.notBlank(splitDTO.getSoldToCode(), itemPrefix + "品牌拆分经销商不能为空");
            Asserts.notBlank(splitDTO.getMaterialSeriesCode(), itemPrefix + "品牌拆分品牌不能为空");
            Asserts.fail(!itemBrandCodeSet.contains(splitDTO.getMaterialSeriesCode()),
                    itemPrefix + "品牌拆分品牌必须属于费用明细品牌");
            Asserts.notBlank(splitDTO.getPublicCostCenterCode(), itemPrefix + "品牌拆分公共成本中心不能为空");
            Asserts.notNull(splitDTO.getAllocationRatio(), itemPrefix + "品牌拆分分摊比例不能为空");
            Asserts.notNull(splitDTO.getApplyAmountWithoutTax(), itemPrefix + "品牌拆分申请金额不能为空");
            applyAmountTotal = applyAmountTotal.add(splitDTO.getApplyAmountWithoutTax());
            allocationRatioTotal = allocationRatioTotal.add(splitDTO.getAllocationRatio());
        }
        // compareTo ignores scale. Item 1000.00 with splits 600 and 400.00 passes, while splits
        // 600 and 399.99 fail.
        Asserts.fail(applyAmountTotal.compareTo(itemDTO.getAmountWithoutTax()) != 0,
                itemPrefix + "品牌拆分申请金额合计必须等于费用明细申请金额");
        // Ratios are percentages that must add up to exactly 100. For example, 60 + 40 passes and
        // 60 + 39.5 fails.
        Asserts.fail(allocationRatioTotal.compareTo(new BigDecimal("100")) != 0,
                itemPrefix + "品牌拆分分摊比例合计必须为100%");
    }

    private void validateDiscountCommitmentItem(String itemPrefix, DirectApplicationActivityItemDTO itemDTO) {
        // The G2N rule applies only to the discount payment method. Transfer and cash-remittance
        // items skip it.
        if (!StringUtils.equals(PaymentTypeEnum.ACTIVITY_DISCOUNT.getCode(), itemDTO.getPaymentMethod())) {
            return;
        }
        // A match in either the code or the name is enough, ignoring case. For example, a code
        // containing "g2n" passes.
        boolean g2n = StringUtils.containsIgnoreCase(itemDTO.getCommitmentItem(), "G2N")
                || StringUtils.containsIgnoreCase(itemDTO.getCommitmentItemName(), "G2N");
        Asserts.fail(!g2n, itemPrefix + "核销方式为折扣时承诺项目必须为G2N");
    }

    private boolean containsBusinessZone(DirectApplicationActivityDTO dto, BusinessZoneEnum businessZoneEnum) {
        // A null zone list gives false. validateBase has already required the list to be
        // non-empty.
        return dto.getBusinessZoneIdList() != null
                && dto.getBusinessZoneIdList().contains(businessZoneEnum.getId());
    }

    private boolean isActivityPaymentMethod(String paymentMethod) {
        // Exactly three activity payment types are accepted. Any other code, including one from a
        // different payment category, is rejected.
        return StringUtils.equals(PaymentTypeEnum.ACTIVITY_DISCOUNT.getCode(), paymentMethod)
                || StringUtils.equals(PaymentTypeEnum.ACTIVITY_TRANSFER_PAYMENT.getCode(), paymentMethod)
                || StringUtils.equals(PaymentTypeEnum.ACTIVITY_CASH_REMITTANCE.getCode(), paymentMethod);
    }

    private void validatePositiveAmount(String fieldName, BigDecimal value, int scale) {
        Asserts.notNull(value, fieldName + "不能为空");
        // Zero and negative values are both rejected, so the amount must be strictly positive.
        Asserts.fail(value.compareTo(BigDecimal.ZERO) <= 0, fieldName + "必须大于0");
        Asserts.fail(isScaleGreaterThan(value, scale), fieldName + "最多保留" + scale + "位小数");
    }

    private boolean isScaleGreaterThan(BigDecimal value, int scale) {
        if (value == null) {
            return false;
        }
        // Trailing zeros are stripped first, so 12.500 counts as scale 1 and passes a limit of 2.
        // Whole numbers like 100 strip to 1E+2 with scale -2, and the max clamps that to 0.
        return Math.max(value.stripTrailingZeros().scale(), 0) > scale;
    }

    private String itemPrefix(DirectApplicationActivityItemDTO itemDTO) {
        // With index 3 the prefix names row 3. A null index falls back to the generic item label,
        // which keeps error messages readable before the index check runs.
        return itemDTO.getIndex() == null ? "费用明细" : "费用明细第" + itemDTO.getIndex() + "行";
    }
}
