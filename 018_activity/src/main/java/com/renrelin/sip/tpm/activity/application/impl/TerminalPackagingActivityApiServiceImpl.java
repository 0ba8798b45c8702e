/*
 * Handles saving, modifying, reading and submitting activities of the terminal packaging category.
 * Saving and modifying share one path: the input is normalised, which prices each cost row from
 * its production material, quantity and area and writes the total back, then validated, then
 * handed to the inherited save or modify flow. The same price calculation is also exposed on its
 * own as a public method. Reading converts the generic detail context into terminal-packaging row
 * types. Submitting first checks that the saved activity has an allowed status, cost rows, brand
 * splits and cost split rows, then delegates to the generic activity service. The base class's
 * modify-time submit hooks route through that same check.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import com.renrelin.sip.tpm.activity.application.ActivityApiService;
import com.renrelin.sip.tpm.activity.application.TerminalPackagingActivityApiService;
import com.renrelin.sip.tpm.activity.application.support.AbstractActivityModifyService;
import com.renrelin.sip.tpm.activity.application.support.ActivityDetailContext;
import com.renrelin.sip.tpm.activity.application.support.ActivityDetailSupport;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivitySplitTsService;
import com.renrelin.sip.tpm.activity.domain.displayprice.entity.ActivityDisplayPriceDetail;
import com.renrelin.sip.tpm.activity.domain.displayprice.repository.ActivityDisplayPriceDetailMapper;
import com.renrelin.sip.tpm.activity.dto.CommonActivityDetailDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemExtendDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemSeriesSplitDTO;
import com.renrelin.sip.tpm.activity.dto.TerminalPackagingActivityDTO;
import com.renrelin.sip.tpm.activity.dto.TerminalPackagingActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.TerminalPackagingActivityItemExtendDTO;
import com.renrelin.sip.tpm.activity.dto.TerminalPackagingActivityModifyDTO;
import com.renrelin.sip.tpm.activity.dto.TerminalPackagingApplyAmountCalculateDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityCategoryEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyCheckVO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyFieldRuleVO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyResultVO;
import com.renrelin.sip.tpm.activity.vo.TerminalPackagingActivityDetailVO;
import com.renrelin.sip.tpm.activity.vo.TerminalPackagingApplyAmountCalculateVO;
import com.renrelin.sip.utils.Asserts;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 终端包装活动应用服务实现。
 *
 * <p>终端包装活动根据制作材质规则取单价，再按制作数量和制作面积测算申请费用；
 * 提交复用通用活动提交流程。</p>
 */
@Service
public class TerminalPackagingActivityApiServiceImpl extends AbstractActivityModifyService<TerminalPackagingActivityDTO>
        implements TerminalPackagingActivityApiService {

    /**
     * Loads the activity detail context and builds the generic item and budget lists used for
     * reading.
     */
    @Resource
    private ActivityDetailSupport activityDetailSupport;
    /**
     * Supplies the unit price for a material rule id and material code. Every cost row priced
     * during normalisation causes one lookup here.
     */
    @Resource
    private ActivityDisplayPriceDetailMapper activityDisplayPriceDetailMapper;
    /**
     * Performs the generic submit once the terminal-packaging checks in apply have passed.
     */
    @Resource
    private ActivityApiService activityApiService;
    /**
     * Queried before submit only to confirm that cost split rows exist for the activity.
     */
    @Resource
    private ActivitySplitTsService activitySplitTsService;

    @Override
    public String getActivityCode() {
        return generateActivityCode();
    }

    @Override
    @Transactional(rollbackFor = Throwable.class)
    public Long save(TerminalPackagingActivityDTO dto) {
        // Rejects input that already carries an id, because this entry only creates activities. A
        // null dto passes this check and is rejected by prepareActivityDTO instead.
        Asserts.fail(dto != null && dto.getId() != null, "新增活动不支持传入活动ID，请使用修改接口");
        // Normalisation must come before validation: it recalculates each row's amount, and
        // validateActivityItem then checks that the recalculated amount is positive.
        prepareActivityDTO(dto);
        validateBase(dto);
        validateBusiness(dto);
        return saveActivityWithSubmit(dto);
    }

    @Override
    public TerminalPackagingApplyAmountCalculateVO calculateApplyAmount(TerminalPackagingApplyAmountCalculateDTO dto) {
        // The result is built as unmatched up front, so every early return still echoes back the
        // rule id and material that were asked for.
        TerminalPackagingApplyAmountCalculateVO result = buildUnmatchedCalculateResult(dto);
        // All four inputs are required, and a blank material counts as missing. If any is absent,
        // the lookup is skipped entirely.
        if (!canCalculateApplyAmount(dto)) {
            return result;
        }
        // 按制作材质规则和材质编码取首条单价明细。
        ActivityDisplayPriceDetail priceDetail = activityDisplayPriceDetailMapper.selectFirstByRuleIdAndMaterialCode(
                dto.getProductionMaterialRuleId(), dto.getProductionMaterial());
        if (priceDetail == null || priceDetail.getUnitPrice() == null) {
            // 未命中明细或单价为空时只返回未匹配结果。
            return result;
        }
        // The amount is unit price × quantity × area, rounded half-up to 2 places. For example,
        // price 12.5, quantity 4 and area 2.35 give 50.0 × 2.35 = 117.500, which rounds to 117.50.
        BigDecimal amountWithoutTax = priceDetail.getUnitPrice()
                .multiply(BigDecimal.valueOf(dto.getProductionQuantity().intValue()))
                .multiply(dto.getProductionArea())
                .setScale(2, RoundingMode.HALF_UP);
        // Matched is only set after a price is found, so a caller can rely on amountWithoutTax
        // being present whenever matched is true.
        result.setMatched(Boolean.TRUE);
        result.setUnitPrice(priceDetail.getUnitPrice());
        result.setAmountWithoutTax(amountWithoutTax);
        return result;
    }

    @Override
    public TerminalPackagingActivityDetailVO detail(CommonActivityDetailDTO dto) {
        Asserts.notNull(dto, "终端包装活动详情入参不能为空");
        Asserts.notNull(dto.getId(), "活动ID不能为空");
        // 未显式传入 false 时默认只读有效上下文。
        ActivityDetailContext detailContext = activityDetailSupport.queryDetailContext(dto.getId(),
                Boolean.FALSE.equals(dto.getEffectiveOnly()) ? Boolean.FALSE : Boolean.TRUE);
        ActivityInfo activityInfo = detailContext.getActivityInfo();
        // Rejects activities of any other category, so this entry cannot read them. The modify
        // baseline query also relies on this check.
        Asserts.fail(!StringUtils.equals(ActivityCategoryEnum.TERMINAL_PACKAGING.getCode(), activityInfo.getType()),
                "非终端包装活动不能从终端包装活动入口查询详情");
        return buildTerminalPackagingDetailVO(detailContext);
    }

    @Override
    public ActivityModifyCheckVO checkModify(CommonActivityDetailDTO dto) {
        Asserts.notNull(dto, "终端包装活动修改校验入参不能为空");
        Asserts.notNull(dto.getId(), "活动ID不能为空");
        // The decision itself is made by the inherited checkModifyAllowed; this method only guards
        // the id.
        return checkModifyAllowed(dto.getId());
    }

    @Override
    @Transactional(rollbackFor = Throwable.class)
    public ActivityModifyResultVO modifySave(TerminalPackagingActivityModifyDTO dto) {
        Asserts.notNull(dto, "终端包装活动修改入参不能为空");
        // Modify goes through the same normalisation and validation as save, so amounts are
        // re-priced before the base modify flow receives the dto.
        prepareActivityDTO(dto);
        validateBase(dto);
        validateBusiness(dto);
        // Both the original activity id and the submit-after-save flag come from the modify dto
        // itself.
        return saveModifyActivity(dto, dto.getOriginalActivityId(), dto.getSubmitAfterSave());
    }

    @Override
    public Boolean apply(Long id, Boolean showMessage) {
        // 提交前必须已经保存费用明细、品牌拆分和费用拆分数据。
        validateTerminalPackagingApplyData(id);
        // A null showMessage is treated as TRUE; only an explicit FALSE suppresses messages.
        return activityApiService.apply(id, Boolean.FALSE.equals(showMessage) ? Boolean.FALSE : Boolean.TRUE);
    }

    @Override
    protected String getModifyActivityTypeCode() {
        // This code is also the one checked in detail and in the submit precheck.
        return ActivityCategoryEnum.TERMINAL_PACKAGING.getCode();
    }

    @Override
    protected List<ActivityModifyFieldRuleVO> resolveModifyFieldRules(ActivityInfo originalActivity) {
        // Seven field rules are returned, all with canModify false. They mirror the checks in
        // validateTerminalPackagingModifyLockedFields, although that method also compares the
        // distributor code and the activity type code.
        return List.of(
                buildNotModifyFieldRule("soldToName", "经销商名称", "经销商名称不可修改"),
                buildNotModifyFieldRule("activityTypeCode", "活动类型", "活动类型不可修改"),
                buildNotModifyFieldRule("activityTypeName", "活动类型", "活动类型不可修改"),
                buildNotModifyFieldRule("productionMaterial", "制作材质", "制作材质不可修改"),
                buildNotModifyFieldRule("productionQuantity", "制作数量", "制作数量不可修改"),
                buildNotModifyFieldRule("productionArea", "制作面积", "制作面积不可修改"),
                buildNotModifyFieldRule("planProductionStoreCount", "规划制作门店数", "规划制作门店数不可修改"));
    }

    @Override
    protected Boolean submitModifyActivity(Long activityId) {
        // Both submit hooks go through apply, so the terminal-packaging precheck runs before every
        // generic submit, with messages shown.
        return apply(activityId, Boolean.TRUE);
    }

    @Override
    protected Boolean submitSavedActivity(Long activityId) {
        return apply(activityId, Boolean.TRUE);
    }

    @Override
    protected void validateModifyLockedFields(TerminalPackagingActivityDTO dto, ActivityInfo originalActivity) {
        // Only the original activity's id is used; the baseline is re-read through detail rather
        // than taken from the passed ActivityInfo.
        validateTerminalPackagingModifyLockedFields(dto, originalActivity.getId());
    }

    /**
     * 终端包装活动保存/修改入参标准化。
     *
     * @param dto 终端包装活动保存/修改入参
     */
    private void prepareActivityDTO(TerminalPackagingActivityDTO dto) {
        Asserts.notNull(dto, "终端包装活动保存入参不能为空");
        // The category is forced on every save and modify, whatever the caller sent.
        dto.setType(ActivityCategoryEnum.TERMINAL_PACKAGING.getCode());
        // Runs before validateBase, so it must tolerate a null dto or a null row list.
        setActivityItemInfo(dto);
        setActivityItemExtendInfo(dto);
    }

    /**
     * 终端包装活动基本参数校验。
     *
     * @param dto 终端包装活动保存/修改入参
     */
    private void validateBase(TerminalPackagingActivityDTO dto) {
        Asserts.notNull(dto, "终端包装活动保存入参不能为空");
        Asserts.notEmpty(dto.getBusinessZoneIdList(), "业务空间不能为空");
        Asserts.notBlank(dto.getActivityName(), "活动名称不能为空");
        Asserts.notNull(dto.getActivityStartDate(), "活动开始日期不能为空");
        Asserts.notNull(dto.getActivityEndDate(), "活动结束日期不能为空");
        // Equal start and end dates are allowed; only a start date after the end date is rejected.
        Asserts.fail(dto.getActivityStartDate().isAfter(dto.getActivityEndDate()), "活动开始日期不能晚于活动结束日期");
        Asserts.notBlank(dto.getRemark(), "申请事由不能为空");
        Asserts.notEmpty(dto.getActivityItemList(), "费用明细不能为空");
    }

    /**
     * 终端包装活动业务参数校验。
     *
     * @param dto 终端包装活动保存/修改入参
     */
    private void validateBusiness(TerminalPackagingActivityDTO dto) {
        for (TerminalPackagingActivityItemDTO itemDTO : dto.getActivityItemList()) {
            validateActivityItem(itemDTO);
        }
    }

    //region 费用明细校验
    /**
     * 设置活动金额信息。
     *
     * @param dto 终端包装活动保存/修改入参
     */
    private void setActivityItemInfo(TerminalPackagingActivityDTO dto) {
        if (dto == null || dto.getActivityItemList() == null) {
            // 入参不完整时交给后续基础校验统一返回。
            return;
        }
        // Each row is priced first, so the sum below uses the recalculated amounts. A row without
        // extend data or without a matching price keeps the amount the client sent, and that
        // amount is included in the total.
        dto.getActivityItemList().stream().filter(Objects::nonNull).forEach(this::calculateActivityItemApplyAmount);
        // Null rows and null amounts are skipped. For example, rows of 117.50 and 82.5 sum to
        // 200.00 after rounding.
        BigDecimal applyAmountWithoutTax = dto.getActivityItemList().stream()
                .filter(Objects::nonNull)
                .map(CommonActivityItemDTO::getAmountWithoutTax)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        // 单据申请费用汇总各费用明细的不含税金额。
        dto.setApplyAmountWithoutTax(applyAmountWithoutTax.setScale(2, RoundingMode.HALF_UP));
    }

    /**
     * 费用明细扩展信息预处理，当前无需处理。
     *
     * @param dto 终端包装活动保存/修改入参
     */
    private void setActivityItemExtendInfo(TerminalPackagingActivityDTO dto) {
    }

    /**
     * 构建“不可修改”字段规则。
     *
     * @param fieldCode 字段编码
     * @param fieldName 字段名称
     * @param reason 限制原因
     * @return 字段修改规则
     */
    private ActivityModifyFieldRuleVO buildNotModifyFieldRule(String fieldCode, String fieldName, String reason) {
        ActivityModifyFieldRuleVO fieldRuleVO = new ActivityModifyFieldRuleVO();
        fieldRuleVO.setFieldCode(fieldCode);
        fieldRuleVO.setFieldName(fieldName);
        fieldRuleVO.setCanModify(Boolean.FALSE);
        fieldRuleVO.setReason(reason);
        return fieldRuleVO;
    }

    /**
     * 校验终端包装活动提交前置数据。
     *
     * @param id 活动ID
     */
    private void validateTerminalPackagingApplyData(Long id) {
        Asserts.notNull(id, "活动ID不能为空");
        // Reads the full context (effectiveOnly FALSE), so the check sees the saved data
        // regardless of effectiveness.
        ActivityDetailContext detailContext = activityDetailSupport.queryDetailContext(id, Boolean.FALSE);
        ActivityInfo activityInfo = detailContext.getActivityInfo();
        Asserts.notNull(activityInfo, "活动不存在");
        Asserts.fail(!StringUtils.equals(ActivityCategoryEnum.TERMINAL_PACKAGING.getCode(), activityInfo.getType()), "非终端包装活动不能从终端包装活动入口提交");
        // Only OPEN, RE_OPEN and REJECTED activities may be submitted. Any other status, including
        // null, is rejected.
        Asserts.fail(!List.of(ActivityStatusEnum.OPEN.getCode(), ActivityStatusEnum.RE_OPEN.getCode(), ActivityStatusEnum.REJECTED.getCode()).contains(activityInfo.getStatus()), "活动状态错误, 请刷新页面后进行操作");
        Asserts.notEmpty(detailContext.getActivityItemList(), "费用明细不能为空，请先保存完整活动");
        // 品牌拆分统一按活动维度校验，避免每个费用明细重复查询和重复提示。
        Asserts.notEmpty(detailContext.getSeriesSplitList(), "品牌拆分不能为空，请先保存完整活动");
        // Cost split rows come from a separate service, not from the detail context.
        Asserts.notEmpty(activitySplitTsService.selectByActivityId(id), "费用拆分数据不能为空，请先保存完整活动");
    }

    /**
     * 校验终端包装活动修改保存禁止改动的数据。
     *
     * <p>原费用明细不可删除，经销商、活动类型以及制作材质、制作数量、制作面积、规划制作门店数
     * 都必须与原活动保持一致。</p>
     */
    private void validateTerminalPackagingModifyLockedFields(TerminalPackagingActivityDTO dto, Long originalActivityId) {
        // The baseline is read through detail, which also rejects an original activity of another
        // category.
        TerminalPackagingActivityDetailVO originalDetail = queryOriginalTerminalPackagingDetail(originalActivityId);
        Map<Integer, TerminalPackagingActivityItemDTO> newItemMap = buildTerminalPackagingItemIndexMap(dto.getActivityItemList());
        // Only original rows are checked, so rows added in the modification pass freely. A null
        // original list means nothing is compared.
        for (TerminalPackagingActivityItemDTO originalItem : Optional.ofNullable(originalDetail.getActivityItemList()).orElse(Collections.emptyList())) {
            if (originalItem == null) {
                continue;
            }
            String itemPrefix = itemPrefix(originalItem);
            // Rows are matched by their index value, not by their list position. An original row
            // whose index is missing from the new input counts as deleted and is rejected.
            TerminalPackagingActivityItemDTO newItem = newItemMap.get(originalItem.getIndex());
            Asserts.notNull(newItem, itemPrefix + "不可删除");
            validateTerminalPackagingItemLockedFields(itemPrefix, originalItem, newItem);
            validateTerminalPackagingExtendLockedFields(itemPrefix, originalItem.getItemExtend(), newItem.getItemExtend());
        }
    }

    /**
     * 复用现有详情查询，拿到终端包装活动改单前的基线数据。
     */
    private TerminalPackagingActivityDetailVO queryOriginalTerminalPackagingDetail(Long originalActivityId) {
        CommonActivityDetailDTO detailDTO = new CommonActivityDetailDTO();
        detailDTO.setId(originalActivityId);
        detailDTO.setEffectiveOnly(Boolean.FALSE);
        return detail(detailDTO);
    }

    /**
     * 将新入参中的费用明细按行号索引，后续逐项与原始明细比较。
     */
    private Map<Integer, TerminalPackagingActivityItemDTO> buildTerminalPackagingItemIndexMap(List<TerminalPackagingActivityItemDTO> itemList) {
        // Rows with a null index are left out. If two rows share an index, the later one replaces
        // the earlier.
        Map<Integer, TerminalPackagingActivityItemDTO> itemMap = new LinkedHashMap<>();
        for (TerminalPackagingActivityItemDTO itemDTO : Optional.ofNullable(itemList).orElse(Collections.emptyList())) {
            if (itemDTO != null && itemDTO.getIndex() != null) {
                itemMap.put(itemDTO.getIndex(), itemDTO);
            }
        }
        return itemMap;
    }

    /**
     * 校验费用明细层面被锁定的字段。
     */
    private void validateTerminalPackagingItemLockedFields(String itemPrefix,
                                                           TerminalPackagingActivityItemDTO originalItem,
                                                           TerminalPackagingActivityItemDTO newItem) {
        // 经销商、活动类型修改时必须保持一致。
        Asserts.fail(!StringUtils.equals(originalItem.getSoldToCode(), newItem.getSoldToCode())
                || !StringUtils.equals(originalItem.getSoldToName(), newItem.getSoldToName()), itemPrefix + "经销商名称不可修改");
        Asserts.fail(!StringUtils.equals(originalItem.getActivityTypeCode(), newItem.getActivityTypeCode())
                || !StringUtils.equals(originalItem.getActivityTypeName(), newItem.getActivityTypeName()), itemPrefix + "活动类型不可修改");
    }

    /**
     * 校验扩展信息中被锁定的字段。
     */
    private void validateTerminalPackagingExtendLockedFields(String itemPrefix,
                                                             TerminalPackagingActivityItemExtendDTO originalExtend,
                                                             TerminalPackagingActivityItemExtendDTO newExtend) {
        // A null original extend fails here, so an original row whose extend was null on read
        // cannot be modified.
        Asserts.notNull(originalExtend, itemPrefix + "原扩展信息不能为空");
        Asserts.notNull(newExtend, itemPrefix + "扩展信息不能为空");
        // 制作材质决定单价取数和申请费用测算，修改时必须保持不变。
        Asserts.fail(!Objects.equals(originalExtend.getProductionMaterialRuleId(), newExtend.getProductionMaterialRuleId())
                || !StringUtils.equals(originalExtend.getProductionMaterial(), newExtend.getProductionMaterial())
                || !StringUtils.equals(originalExtend.getProductionMaterialName(), newExtend.getProductionMaterialName()), itemPrefix + "制作材质不可修改");
        // 制作数量、制作面积和规划制作门店数修改时必须保持不变。
        Asserts.fail(!Objects.equals(originalExtend.getProductionQuantity(), newExtend.getProductionQuantity()), itemPrefix + "制作数量不可修改");
        Asserts.fail(!isSameAmount(originalExtend.getProductionArea(), newExtend.getProductionArea()), itemPrefix + "制作面积不可修改");
        Asserts.fail(!Objects.equals(originalExtend.getPlanProductionStoreCount(), newExtend.getPlanProductionStoreCount()), itemPrefix + "规划制作门店数不可修改");
    }

    /**
     * 面积按数值口径比较，避免 10.00 和 10.0 这类等值不同 scale 的入参被误判为改单。
     */
    private boolean isSameAmount(BigDecimal left, BigDecimal right) {
        // Two nulls count as the same; one null against a value counts as different.
        if (left == null || right == null) {
            return left == right;
        }
        // compareTo ignores scale, so 10.00 and 10.0 compare as equal, whereas equals would treat
        // them as different.
        return left.compareTo(right) == 0;
    }
    /**
     * 计算费用明细申请费用。
     *
     * @param itemDTO 终端包装费用明细
     */
    private void calculateActivityItemApplyAmount(TerminalPackagingActivityItemDTO itemDTO) {
        // Rows without extend data are left untouched, and validation later rejects them.
        TerminalPackagingActivityItemExtendDTO itemExtend = itemDTO.getItemExtend();
        if (itemExtend == null) {
            return;
        }
        TerminalPackagingApplyAmountCalculateDTO calculateDTO = new TerminalPackagingApplyAmountCalculateDTO();
        calculateDTO.setProductionMaterialRuleId(itemExtend.getProductionMaterialRuleId());
        calculateDTO.setProductionMaterial(itemExtend.getProductionMaterial());
        calculateDTO.setProductionQuantity(itemExtend.getProductionQuantity());
        calculateDTO.setProductionArea(itemExtend.getProductionArea());
        // Reuses the public calculation, so a row's amount follows exactly the same rule and
        // rounding as a standalone price check.
        TerminalPackagingApplyAmountCalculateVO calculateVO = calculateApplyAmount(calculateDTO);
        if (!Boolean.TRUE.equals(calculateVO.getMatched()) || calculateVO.getAmountWithoutTax() == null) {
            // 未匹配到单价时保留费用明细原有金额。
            return;
        }
        // 回写费用明细申请费用，并同步品牌拆分金额。
        itemDTO.setAmountWithoutTax(calculateVO.getAmountWithoutTax());
        // The split amounts are only rewritten when a price matched. Otherwise they keep whatever
        // values the client sent.
        syncSeriesSplitApplyAmount(itemDTO, calculateVO.getAmountWithoutTax());
    }

    /**
     * 同步费用明细拆分金额。
     *
     * @param itemDTO 终端包装费用明细
     * @param amountWithoutTax 费用明细申请费用
     */
    private void syncSeriesSplitApplyAmount(TerminalPackagingActivityItemDTO itemDTO, BigDecimal amountWithoutTax) {
        List<CommonActivityItemSeriesSplitDTO> seriesSplitList = itemDTO.getSeriesSplitList();
        if (seriesSplitList == null || seriesSplitList.isEmpty()) {
            // 没有品牌拆分时无需同步，提交前置校验会要求品牌拆分必填。
            return;
        }
        if (seriesSplitList.size() == 1) {
            // 单个品牌时整笔申请费用带入拆分金额，比例缺省为 1。
            CommonActivityItemSeriesSplitDTO splitDTO = seriesSplitList.get(0);
            if (splitDTO != null) {
                splitDTO.setApplyAmountWithoutTax(amountWithoutTax);
                // An existing ratio on a single split is left as it is, even when it is not 1,
                // while the amount is set to the full row amount.
                if (splitDTO.getAllocationRatio() == null) {
                    splitDTO.setAllocationRatio(BigDecimal.ONE);
                }
            }
            return;
        }
        // Null entries are ignored in this check, so only non-null splits need a ratio.
        if (seriesSplitList.stream().filter(Objects::nonNull).anyMatch(splitDTO -> splitDTO.getAllocationRatio() == null)) {
            // 多品牌时缺少分摊比例则不补默认比例，也不同步拆分金额。
            return;
        }
        // 按比例分摊，最后一行取差额，保证拆分合计等于申请费用。
        BigDecimal allocatedAmount = BigDecimal.ZERO;
        // For example, with 100.00 and ratios 0.333, 0.333, 0.334, the first two rows get 33.30
        // each and the last gets 100.00 − 66.60 = 33.40. The last row's own ratio is never used.
        for (int i = 0; i < seriesSplitList.size(); i++) {
            CommonActivityItemSeriesSplitDTO splitDTO = seriesSplitList.get(i);
            if (splitDTO == null) {
                continue;
            }
            // Only positions before the last are multiplied and rounded. The remainder absorbs the
            // rounding differences.
            BigDecimal splitAmount = i == seriesSplitList.size() - 1
                    ? amountWithoutTax.subtract(allocatedAmount)
                    : amountWithoutTax.multiply(splitDTO.getAllocationRatio()).setScale(2, RoundingMode.HALF_UP);
            splitDTO.setApplyAmountWithoutTax(splitAmount);
            allocatedAmount = allocatedAmount.add(splitAmount);
        }
    }

    /**
     * 构建未匹配测算结果。
     *
     * @param dto 终端包装申请费用测算入参
     * @return 未匹配测算结果
     */
    private TerminalPackagingApplyAmountCalculateVO buildUnmatchedCalculateResult(TerminalPackagingApplyAmountCalculateDTO dto) {
        TerminalPackagingApplyAmountCalculateVO result = new TerminalPackagingApplyAmountCalculateVO();
        result.setMatched(Boolean.FALSE);
        // A null dto still yields a non-null unmatched result, so calculateApplyAmount can return
        // it without a null check.
        if (dto == null) {
            return result;
        }
        result.setProductionMaterialRuleId(dto.getProductionMaterialRuleId());
        result.setProductionMaterial(dto.getProductionMaterial());
        return result;
    }

    /**
     * 判断是否具备申请费用测算条件。
     *
     * @param dto 终端包装申请费用测算入参
     * @return 是否具备测算条件
     */
    private boolean canCalculateApplyAmount(TerminalPackagingApplyAmountCalculateDTO dto) {
        // All four checks are required. The quantity and area are also the only inputs read by the
        // multiplication, so none of them may be null there.
        return dto != null
                && dto.getProductionMaterialRuleId() != null
                && StringUtils.isNotBlank(dto.getProductionMaterial())
                && dto.getProductionQuantity() != null
                && dto.getProductionArea() != null;
    }
    //endregion

    //region 详情组装
    /**
     * 终端包装活动详情组装。
     *
     * @param detailContext 详情上下文
     * @return 终端包装详情
     */
    private TerminalPackagingActivityDetailVO buildTerminalPackagingDetailVO(ActivityDetailContext detailContext) {
        TerminalPackagingActivityDetailVO detailVO = new TerminalPackagingActivityDetailVO();
        // The item list is excluded because its element type differs; it is rebuilt below as
        // terminal-packaging rows.
        BeanUtils.copyProperties(detailContext.getActivityInfo(), detailVO, "activityItemList");
        // The display name is derived from the status code, not copied from the entity.
        detailVO.setStatusName(ActivityStatusEnum.queryMsgByCode(detailContext.getActivityInfo().getStatus()));
        detailVO.setActivityItemList(buildTerminalPackagingItemDetailList(detailContext));
        // 预算信息直接复用详情支撑层的统一实现。
        detailVO.setBudgetInfoList(activityDetailSupport.buildActivityBudgetInfoDetailList(detailContext));
        return detailVO;
    }

    /**
     * 将通用费用明细详情转换为终端包装扩展明细详情。
     *
     * @param detailContext 详情上下文
     * @return 终端包装扩展明细详情
     */
    private List<TerminalPackagingActivityItemDTO> buildTerminalPackagingItemDetailList(ActivityDetailContext detailContext) {
        List<CommonActivityItemDTO> activityItemList = activityDetailSupport.buildBaseActivityItemDetailList(detailContext);
        // A null generic list becomes an empty list, so callers such as the modify check can
        // iterate without a null guard.
        if (activityItemList == null) {
            return Collections.emptyList();
        }
        return activityItemList.stream()
                .filter(Objects::nonNull)
                .map(this::toTerminalPackagingItem)
                .toList();
    }

    private TerminalPackagingActivityItemDTO toTerminalPackagingItem(CommonActivityItemDTO itemDTO) {
        TerminalPackagingActivityItemDTO terminalItemDTO = new TerminalPackagingActivityItemDTO();
        // itemExtend is skipped because its type differs and is converted separately. All other
        // same-named properties are copied across.
        BeanUtils.copyProperties(itemDTO, terminalItemDTO, "itemExtend");
        terminalItemDTO.setItemExtend(toTerminalPackagingItemExtend(itemDTO.getItemExtend()));
        return terminalItemDTO;
    }

    private TerminalPackagingActivityItemExtendDTO toTerminalPackagingItemExtend(CommonActivityItemExtendDTO itemExtendDTO) {
        // A null generic extend stays null; the modify check then fails on it as a missing
        // original extend.
        if (itemExtendDTO == null) {
            return null;
        }
        TerminalPackagingActivityItemExtendDTO terminalItemExtendDTO = new TerminalPackagingActivityItemExtendDTO();
        BeanUtils.copyProperties(itemExtendDTO, terminalItemExtendDTO);
        return terminalItemExtendDTO;
    }

    /**
     * 校验终端包装活动单条费用明细。
     *
     * @param itemDTO 终端包装费用明细
     */
    private void validateActivityItem(TerminalPackagingActivityItemDTO itemDTO) {
        Asserts.notNull(itemDTO, "费用明细不能为空");
        String itemPrefix = itemPrefix(itemDTO);
        // The index is required because modify matching and error prefixes both rely on it.
        Asserts.notNull(itemDTO.getIndex(), itemPrefix + "序号不能为空");
        Asserts.notBlank(itemDTO.getSoldToCode(), itemPrefix + "经销商不能为空");
        Asserts.notEmpty(itemDTO.getMaterialSeriesCodeList(), itemPrefix + "品牌不能为空");
        Asserts.notBlank(itemDTO.getActivityTypeCode(), itemPrefix + "活动类型不能为空");
        Asserts.notBlank(itemDTO.getBudgetTypeCode(), itemPrefix + "项目预算不能为空");
        Asserts.notBlank(itemDTO.getExpenseTypeCode(), itemPrefix + "财务预算项目不能为空");
        Asserts.notBlank(itemDTO.getCommitmentItem(), itemPrefix + "承诺项目不能为空");
        Asserts.notBlank(itemDTO.getBudgetOwnerCode(), itemPrefix + "预算部门不能为空");
        // 申请费用在标准化阶段按制作材质规则测算回写，这里校验最终结果。
        Asserts.notNull(itemDTO.getAmountWithoutTax(), itemPrefix + "申请费用不能为空");
        // Zero is rejected along with negatives.
        Asserts.fail(itemDTO.getAmountWithoutTax().compareTo(BigDecimal.ZERO) <= 0, itemPrefix + "申请费用必须大于0");
        validateActivityItemExtend(itemPrefix, itemDTO.getItemExtend());
    }

    private String itemPrefix(TerminalPackagingActivityItemDTO itemDTO) {
        // For example, index 3 gives a prefix naming row 3; a null item or index gives the bare
        // prefix.
        return itemDTO == null || itemDTO.getIndex() == null ? "费用明细" : "费用明细第" + itemDTO.getIndex() + "行";
    }

    /**
     * 校验终端包装活动费用明细扩展信息。
     *
     * @param itemPrefix 费用明细前缀
     * @param itemExtend 扩展信息
     */
    private void validateActivityItemExtend(String itemPrefix, TerminalPackagingActivityItemExtendDTO itemExtend) {
        Asserts.notNull(itemExtend, itemPrefix + "扩展信息不能为空");
        Asserts.notNull(itemExtend.getPlanProductionStoreCount(), itemPrefix + "规划制作门店数不能为空");
        // Null is rejected by the line before it, so only values of zero or less reach this check.
        Asserts.fail(itemExtend.getPlanProductionStoreCount() <= 0, itemPrefix + "规划制作门店数必须大于0");
        // Quantity and area are optional here. When either is missing, the row is not priced and
        // keeps its submitted amount.
        if (itemExtend.getProductionQuantity() != null) {
            Asserts.fail(itemExtend.getProductionQuantity() <= 0, itemPrefix + "制作数量必须大于0");
        }
        if (itemExtend.getProductionArea() != null) {
            // The allowed range is 0 to 50 inclusive, so 0 and 50.00 pass and 50.01 fails.
            Asserts.fail(itemExtend.getProductionArea().compareTo(BigDecimal.ZERO) < 0, itemPrefix + "制作面积不能小于0");
            Asserts.fail(itemExtend.getProductionArea().compareTo(new BigDecimal("50")) > 0, itemPrefix + "制作面积不能大于50");
            // This checks the scale as written, not the value. Both 12.345 and 12.300 have scale 3
            // and are rejected, while 12.30 passes.
            Asserts.fail(itemExtend.getProductionArea().scale() > 2, itemPrefix + "制作面积最多保留2位小数");
        }
    }
    //endregion
}
