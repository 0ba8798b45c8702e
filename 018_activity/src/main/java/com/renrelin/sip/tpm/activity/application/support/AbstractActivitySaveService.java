/*
 * Persists a new activity from a request DTO. It validates the DTO, saves the header entity, then
 * derives and batch-inserts item, item-extension, brand-split, monthly TS and budget rows, each
 * tied to the header id and to the matching item. Subclasses adjust the flow through
 * buildActivityInfo, validateSaveParam, allowSaveWithId, saveOtherInfo and submitSavedActivity,
 * while the child builders stay private. Budget rows come from getBudgetInfo, which first writes
 * the default channel and remotely looked-up accounting cost centers into the DTOs, then groups
 * brand splits by a composite key. Amounts are kept at two decimals with HALF_UP, and
 * tax-inclusive values equal the tax-exclusive value times one plus a fractional rate.
 */
package com.renrelin.sip.tpm.activity.application.support;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.dataCenter.client.DcSapCostCenterClient;
import com.renrelin.sip.dataCenter.dto.sap.DcSapAccountingCostCenterQueryDTO;
import com.renrelin.sip.dataCenter.vo.DcSapAccountingCostCenterMappingVO;
import com.renrelin.sip.enums.BusinessCodeEnum;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.application.convert.CommonActivityBudgetInfoConvert;
import com.renrelin.sip.tpm.activity.application.convert.CommonActivityBudgetInfoEntityConvert;
import com.renrelin.sip.tpm.activity.application.convert.CommonActivityItemConvert;
import com.renrelin.sip.tpm.activity.application.convert.CommonActivityItemExtendConvert;
import com.renrelin.sip.tpm.activity.application.convert.CommonActivityItemSeriesSplitConvert;
import com.renrelin.sip.tpm.activity.application.convert.CommonActivitySplitTsConvert;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityBudgetInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemExtend;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemSeriesSplit;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivitySplitTs;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityBudgetInfoService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityItemExtendService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityItemSeriesSplitService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityItemService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivitySplitTsService;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemExtendDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemSeriesSplitDTO;
import com.renrelin.sip.tpm.activity.dto.base.BaseActivityDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityCategoryEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.vo.CommonActivityBudgetInfoVO;
import com.renrelin.sip.tpm.payment.enums.PaymentTypeEnum;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * 活动保存服务抽象基类。
 *
 * 统一处理活动保存、预算信息拼装、默认渠道写入以及SAP会计成本中心回填。
 */
public abstract class AbstractActivitySaveService<T extends BaseActivityDTO<? extends CommonActivityItemDTO>> extends BaseApplicationService {

    /**
     * Divisor that turns a split's allocationRatio, given as a percentage, into a fraction in
     * resolveAmountWithoutTax, so a ratio of 30 means 30/100.
     */
    private static final BigDecimal HUNDRED = new BigDecimal("100");
    /**
     * Shared zero used as the fallback for null amounts and as the seed of sums and of the running
     * monthly allocation totals.
     */
    private static final BigDecimal ZERO = BigDecimal.ZERO;
    /**
     * Channel code written to every built item entity and, during getBudgetInfo, to every non-null
     * item DTO. It is also the only channel used when querying and matching accounting cost center
     * mappings.
     */
    protected static final String DEFAULT_CHANNEL_CODE = "B2B";
    /**
     * Display name written together with DEFAULT_CHANNEL_CODE wherever that code is set.
     */
    protected static final String DEFAULT_CHANNEL_NAME = "线下B2B";

    /**
     * Each injected domain service below persists one kind of row written by saveActivity;
     * activityService stores the header before any child rows are built.
     */
    @Resource
    protected ActivityService activityService;
    @Resource
    protected ActivityItemService activityItemService;
    @Resource
    protected ActivityItemExtendService activityItemExtendService;
    @Resource
    protected ActivityItemSeriesSplitService activityItemSeriesSplitService;
    @Resource
    protected ActivityBudgetInfoService activityBudgetInfoService;
    @Resource
    protected ActivitySplitTsService activitySplitTsService;
    /**
     * Remote client for accounting cost center mappings. It is called at most once per
     * getBudgetInfo run, and only when at least one complete query can be built; the response is
     * unwrapped with FeignUtil.data.
     */
    @Resource
    protected DcSapCostCenterClient dcSapCostCenterClient;

    /**
     * 生成活动保存通用编码。
     */
    protected String generateActivityCode() {
        // Called from buildBaseActivityInfo; the generated code is kept only when the DTO has no
        // code, and it then prefixes every item code as code-001, code-002 and so on.
        return BusinessCodeGenerator.generateCode(BusinessCodeEnum.ACTIVITY_CODE, "CN", "00");
    }

    /**
     * 保存活动主数据，并补充子表与预算信息。
     */
    protected Long saveActivity(T dto) {
        // Validation runs first so nothing is written for a null DTO, for a DTO carrying an id on
        // the create path, or for one without business zones.
        validateSaveParam(dto);
        ActivityInfo activityInfo = buildActivityInfo(dto);
        // The id must be assigned before any child is built, because every child builder copies
        // activityInfo.getId() as its foreign key.
        activityInfo.newId();
        TokenUser tokenUser = getTokenUser();
        activityInfo.setOperationUser(tokenUser, true);
        activityService.save(activityInfo);

        // Items are built and inserted first, in the same order as dto.getActivityItemList(). The
        // extend, split and TS builders fetch the matching entity by index i, so the two lists
        // must stay aligned one to one.
        List<ActivityItem> activityItems = buildActivityItems(dto, activityInfo);
        activityItemService.batchInsert(activityItems);
        activityItemExtendService.batchInsert(buildActivityItemExtends(dto, activityInfo, activityItems));
        activityItemSeriesSplitService.batchInsert(buildActivityItemSeriesSplits(dto, activityInfo, activityItems));
        activitySplitTsService.batchSave(buildActivitySplitTs(dto, activityInfo, activityItems));
        // buildActivityBudgetInfos calls getBudgetInfo, which mutates the DTOs by setting the
        // default channel and backfilling accounting cost centers. The item, extend, split and TS
        // rows above were converted before that mutation, so reordering these calls changes which
        // values those rows carry.
        activityBudgetInfoService.batchInsert(buildActivityBudgetInfos(dto, activityInfo));
        // The hook runs last so subclasses see the header and item entities with their ids
        // assigned and already persisted.
        saveOtherInfo(dto, activityInfo, activityItems);
        return activityInfo.getId();
    }

    /**
     * 保存活动并根据入参决定是否继续提交。
     */
    protected Long saveActivityWithSubmit(T dto) {
        Long activityId = saveActivity(dto);
        // Submission is requested only when submitAfterSave is exactly Boolean.TRUE, so null
        // counts as no. The value returned by submitSavedActivity is ignored, and with the default
        // hook nothing is submitted.
        if (Boolean.TRUE.equals(dto.getSubmitAfterSave())) {
            submitSavedActivity(activityId);
        }
        return activityId;
    }

    /**
     * 保存后提交扩展点。
     */
    protected Boolean submitSavedActivity(Long activityId) {
        // The default does nothing and reports FALSE; subclasses that support submit-after-save
        // override it.
        return Boolean.FALSE;
    }

    /**
     * 补充活动保存后的其他数据。
     */
    protected void saveOtherInfo(T dto, ActivityInfo activityInfo, List<ActivityItem> activityItems) {
    }

    /**
     * 校验活动保存入参。
     */
    protected void validateSaveParam(T dto) {
        // A null DTO is reported through Asserts.fail, and the method returns without checking
        // anything further.
        if (dto == null) {
            Asserts.fail("活动保存入参不能为空");
            return;
        }
        // Rejects a DTO that already has an id unless a subclass opts in through allowSaveWithId.
        Asserts.fail(dto.getId() != null && !allowSaveWithId(), "新增活动不支持传入活动ID，请使用修改接口");
        List<Long> businessZoneIdList = dto.getBusinessZoneIdList();
        // At least one business zone id is required. Only the list is checked here, while the
        // header and child rows copy businessZoneBitmap from the DTO.
        Asserts.notEmpty(businessZoneIdList, "业务空间不能为空");
    }

    /**
     * 当前保存场景是否允许携带活动ID。
     * 默认按新增场景处理。
     */
    protected boolean allowSaveWithId() {
        // Returning false makes validateSaveParam reject any DTO that carries an id; override it
        // to return true for save paths that accept an existing id.
        return false;
    }

    /**
     * 获取活动预算信息。
     */
    protected List<CommonActivityBudgetInfoVO> getBudgetInfo(BaseActivityDTO<? extends CommonActivityItemDTO> dto) {
        // The item list must be non-empty, and every item must carry a non-empty brand split list.
        // Both checks run before any DTO is modified.
        Asserts.notEmpty(dto.getActivityItemList(), "费用明细不能为空");
        for (CommonActivityItemDTO activityItemDTO : dto.getActivityItemList()) {
            // The error prefix names the row when the item has an index: index 3 gives
            // 费用明细第3行品牌拆分不能为空, and a missing index gives 费用明细品牌拆分不能为空.
            String itemPrefix = (activityItemDTO.getIndex() == null)
                    ? "费用明细"
                    : "费用明细第" + activityItemDTO.getIndex() + "行";
            Asserts.notEmpty(activityItemDTO.getSeriesSplitList(), itemPrefix + "品牌拆分不能为空");
        }
        // Both fills mutate the caller's DTOs in place. The channel and accounting cost center
        // they set feed the budget conversion below and stay on the DTOs afterwards.
        fillActivityItemDefaultChannel(dto.getActivityItemList());
        fillSeriesSplitAccountingCostCenter(dto.getActivityItemList());
        // LinkedHashMap keeps groups in the order their first split appears, so the returned list
        // follows item order and then split order.
        Map<String, CommonActivityBudgetInfoVO> budgetInfoMap = new LinkedHashMap<>();
        for (CommonActivityItemDTO activityItemDTO : dto.getActivityItemList()) {
            List<CommonActivityItemSeriesSplitDTO> seriesSplitList = activityItemDTO.getSeriesSplitList();
            for (CommonActivityItemSeriesSplitDTO seriesSplitDTO : seriesSplitList) {
                // Null entries inside a split list are tolerated and contribute nothing.
                if (seriesSplitDTO == null) {
                    continue;
                }
                mergeBudgetInfo(budgetInfoMap, activityItemDTO, seriesSplitDTO);
            }
        }
        // Returns a fresh list of the merged VOs; each group's amount is the sum of its splits'
        // tax-exclusive amounts.
        return new ArrayList<>(budgetInfoMap.values());
    }

    /**
     * 构建活动主信息实体。
     */
    protected ActivityInfo buildActivityInfo(T dto) {
        // Extension point; the default builds the header purely from the base DTO fields.
        return buildBaseActivityInfo(dto);
    }

    /**
     * 构建基础活动主信息实体。
     */
    protected ActivityInfo buildBaseActivityInfo(BaseActivityDTO<? extends CommonActivityItemDTO> dto) {
        ActivityInfo activityInfo = new ActivityInfo();
        // A blank type falls back to the general-activity category, and a blank status falls back
        // to OPEN.
        activityInfo.setType(StringUtils.defaultIfBlank(dto.getType(), ActivityCategoryEnum.GENERAL_ACTIVITY.getCode()));
        activityInfo.setStatus(StringUtils.defaultIfBlank(dto.getStatus(), ActivityStatusEnum.OPEN.getCode()));
        // Java evaluates arguments eagerly, so generateActivityCode() runs on every call; its
        // result is used only when the DTO's code is blank.
        activityInfo.setActivityCode(StringUtils.defaultIfBlank(dto.getActivityCode(), generateActivityCode()));
        activityInfo.setProjectCode(dto.getProjectCode());
        activityInfo.setProjectName(dto.getProjectName());
        activityInfo.setProjectThemeCode(dto.getProjectThemeCode());
        activityInfo.setProjectThemeName(dto.getProjectThemeName());
        activityInfo.setActivityName(dto.getActivityName());
        activityInfo.setActivityStartDate(dto.getActivityStartDate());
        activityInfo.setActivityEndDate(dto.getActivityEndDate());
        activityInfo.setApplyUserId(dto.getApplyUserId());
        activityInfo.setApplyUserName(dto.getApplyUserName());
        activityInfo.setApplyCompanyCode(dto.getApplyCompanyCode());
        activityInfo.setApplyCompanyName(dto.getApplyCompanyName());
        activityInfo.setApplyDeptCode(dto.getApplyDeptCode());
        activityInfo.setApplyDeptName(dto.getApplyDeptName());
        activityInfo.setApplyTime(dto.getApplyTime());
        activityInfo.setRemark(dto.getRemark());
        activityInfo.setAttachmentFileIds(dto.getAttachmentFileIds());
        activityInfo.setBusinessZoneBitmap(dto.getBusinessZoneBitmap());
        // The tax-exclusive header amount prefers the DTO's own value. The tax-inclusive amount is
        // recomputed from the items whenever items exist.
        activityInfo.setApplyAmountWithoutTax(resolveApplyAmountWithoutTax(dto));
        activityInfo.setApplyAmountWithTax(calculateApplyAmountWithTax(dto));
        // On a new header, the expense period equals the activity period.
        activityInfo.setExpenseStartDate(dto.getActivityStartDate());
        activityInfo.setExpenseEndDate(dto.getActivityEndDate());
        // Marks the activity as backdated when its start is before today in the system default
        // zone. The start date must be non-null here, because isBefore is called on it.
        activityInfo.setIsDateBack(dto.getActivityStartDate().isBefore(LocalDate.now()));
        // A new header starts at version 1, unchanged, effective and not yet calculated.
        activityInfo.setVersion(1);
        activityInfo.setIsChanged(Boolean.FALSE);
        activityInfo.setIsEffective(true);
        activityInfo.setIsCalculate(false);
        return activityInfo;
    }

    /**
     * 构建活动明细列表。
     */
    private List<ActivityItem> buildActivityItems(BaseActivityDTO<? extends CommonActivityItemDTO> dto,
                                                  ActivityInfo activityInfo) {
        // A null or empty item list yields an immutable empty list.
        if (CollUtil.isEmpty(dto.getActivityItemList())) {
            return Collections.emptyList();
        }
        List<ActivityItem> activityItemList = new ArrayList<>();
        // The loop is index-based so that position i both numbers the item code and keeps this
        // list aligned with the DTO list for the later builders.
        for (int i = 0; i < dto.getActivityItemList().size(); i++) {
            CommonActivityItemDTO itemDTO = dto.getActivityItemList().get(i);
            ActivityItem activityItem = CommonActivityItemConvert.INSTANCE.vToE(itemDTO);
            activityItem.newId();
            activityItem.setOperationUser(getTokenUser(), true);
            activityItem.setActivityId(activityInfo.getId());
            // Activity and expense dates are copied from the header, not from the item DTO, so
            // every item shares the header period.
            activityItem.setActivityStartDate(activityInfo.getActivityStartDate());
            activityItem.setActivityEndDate(activityInfo.getActivityEndDate());
            activityItem.setExpenseStartDate(activityInfo.getActivityStartDate());
            activityItem.setExpenseEndDate(activityInfo.getActivityEndDate());
            // The item code is the activity code, a hyphen, and the 1-based position padded to at
            // least three digits. Code ABC with i = 2 gives ABC-003, and the 1000th item gives
            // ABC-1000.
            activityItem.setActivityItemCode(MessageFormat.format("{0}-{1,number,#000}", activityInfo.getActivityCode(), i + 1));
            activityItem.setBusinessZoneBitmap(activityInfo.getBusinessZoneBitmap());
            // The channel is set to the default regardless of what the item DTO held.
            activityItem.setChannelCode(DEFAULT_CHANNEL_CODE);
            activityItem.setChannelName(DEFAULT_CHANNEL_NAME);
            // The tax rate comes from the payment method and is treated as a fraction. For
            // example, a rate of 0.06 turns 200.00 tax-exclusive into 212.00 tax-inclusive.
            BigDecimal taxRate = PaymentTypeEnum.getTaxRateByCode(itemDTO.getPaymentMethod());
            activityItem.setTaxRate(taxRate);
            activityItem.setAmountWithTax(calculateAmountWithTax(itemDTO.getAmountWithoutTax(), taxRate));
            activityItemList.add(activityItem);
        }
        return activityItemList;
    }

    /**
     * 构建活动明细扩展列表。
     */
    private List<ActivityItemExtend> buildActivityItemExtends(BaseActivityDTO<? extends CommonActivityItemDTO> dto,
                                                              ActivityInfo activityInfo,
                                                              List<ActivityItem> activityItems) {
        // Returns empty when either list is empty. Otherwise both lists have the same length,
        // because buildActivityItems produced one entity per DTO.
        if (CollUtil.isEmpty(dto.getActivityItemList()) || CollUtil.isEmpty(activityItems)) {
            return Collections.emptyList();
        }
        List<ActivityItemExtend> itemExtendList = new ArrayList<>();
        for (int i = 0; i < dto.getActivityItemList().size(); i++) {
            CommonActivityItemExtendDTO itemExtendDTO = dto.getActivityItemList().get(i).getItemExtend();
            // Items without an extension produce no row, but the index still advances, so later
            // extensions attach to the right item.
            if (itemExtendDTO == null) {
                continue;
            }
            ActivityItem activityItem = activityItems.get(i);
            ActivityItemExtend itemExtend = CommonActivityItemExtendConvert.INSTANCE.vToE(itemExtendDTO);
            itemExtend.newId();
            itemExtend.setOperationUser(getTokenUser(), true);
            itemExtend.setActivityId(activityInfo.getId());
            // The extension row links to its item by both the generated id and the item code.
            itemExtend.setActivityItemId(activityItem.getId());
            itemExtend.setActivityItemCode(activityItem.getActivityItemCode());
            itemExtend.setBusinessZoneBitmap(activityInfo.getBusinessZoneBitmap());
            itemExtendList.add(itemExtend);
        }
        return itemExtendList;
    }

    /**
     * 构建活动品牌拆分明细列表。
     */
    private List<ActivityItemSeriesSplit> buildActivityItemSeriesSplits(BaseActivityDTO<? extends CommonActivityItemDTO> dto,
                                                                        ActivityInfo activityInfo,
                                                                        List<ActivityItem> activityItems) {
        if (CollUtil.isEmpty(dto.getActivityItemList()) || CollUtil.isEmpty(activityItems)) {
            return Collections.emptyList();
        }
        List<ActivityItemSeriesSplit> seriesSplitList = new ArrayList<>();
        for (int i = 0; i < dto.getActivityItemList().size(); i++) {
            CommonActivityItemDTO itemDTO = dto.getActivityItemList().get(i);
            ActivityItem activityItem = activityItems.get(i);
            // Items without splits contribute no split rows.
            if (CollUtil.isEmpty(itemDTO.getSeriesSplitList())) {
                continue;
            }
            for (CommonActivityItemSeriesSplitDTO seriesSplitDTO : itemDTO.getSeriesSplitList()) {
                if (seriesSplitDTO == null) {
                    continue;
                }
                ActivityItemSeriesSplit seriesSplit = CommonActivityItemSeriesSplitConvert.INSTANCE.vToE(seriesSplitDTO);
                seriesSplit.newId();
                seriesSplit.setOperationUser(getTokenUser(), true);
                seriesSplit.setActivityId(activityInfo.getId());
                seriesSplit.setActivityItemId(activityItem.getId());
                // The split's applyAmount is the tax-inclusive value of the split's own
                // applyAmountWithoutTax. Unlike the budget and TS paths, there is no fallback to
                // the item amount or the allocation ratio, so a null split amount stores 0.00.
                seriesSplit.setApplyAmount(calculateSeriesSplitAmountWithTax(seriesSplitDTO, itemDTO));
                seriesSplit.setBusinessZoneBitmap(activityInfo.getBusinessZoneBitmap());
                seriesSplitList.add(seriesSplit);
            }
        }
        return seriesSplitList;
    }

    /**
     * 计算品牌拆分申请金额。
     */
    private BigDecimal calculateSeriesSplitAmountWithTax(CommonActivityItemSeriesSplitDTO seriesSplitDTO,
                                                         CommonActivityItemDTO itemDTO) {
        // A split-level applyAmountRate overrides the payment-method rate. For example, a split of
        // 500.00 with a rate of 0.13 gives 565.00.
        BigDecimal taxRate = seriesSplitDTO.getApplyAmountRate() == null
                ? PaymentTypeEnum.getTaxRateByCode(itemDTO.getPaymentMethod())
                : seriesSplitDTO.getApplyAmountRate();
        return calculateAmountWithTax(seriesSplitDTO.getApplyAmountWithoutTax(), taxRate);
    }

    /**
     * 构建预算信息实体。
     */
    private List<ActivityBudgetInfo> buildActivityBudgetInfos(BaseActivityDTO<? extends CommonActivityItemDTO> dto,
                                                              ActivityInfo activityInfo) {
        // getBudgetInfo validates and mutates the DTOs, then returns grouped VOs; each VO becomes
        // one entity tied to the header.
        List<CommonActivityBudgetInfoVO> budgetInfoVOList = getBudgetInfo(dto);
        // getBudgetInfo already asserts a non-empty item list, but the group list can still be
        // empty when every split entry is null.
        if (CollUtil.isEmpty(budgetInfoVOList)) {
            return Collections.emptyList();
        }
        List<ActivityBudgetInfo> budgetInfoList = new ArrayList<>();
        for (CommonActivityBudgetInfoVO budgetInfoVO : budgetInfoVOList) {
            ActivityBudgetInfo budgetInfo = CommonActivityBudgetInfoEntityConvert.INSTANCE.vToE(budgetInfoVO);
            budgetInfo.newId();
            budgetInfo.setOperationUser(getTokenUser(), true);
            budgetInfo.setActivityId(activityInfo.getId());
            budgetInfo.setBusinessZoneBitmap(activityInfo.getBusinessZoneBitmap());
            budgetInfoList.add(budgetInfo);
        }
        return budgetInfoList;
    }

    /**
     * 构建活动按年月拆分明细实体。
     */
    private List<ActivitySplitTs> buildActivitySplitTs(BaseActivityDTO<? extends CommonActivityItemDTO> dto,
                                                       ActivityInfo activityInfo,
                                                       List<ActivityItem> activityItems) {
        if (CollUtil.isEmpty(dto.getActivityItemList()) || CollUtil.isEmpty(activityItems)) {
            return Collections.emptyList();
        }

        LocalDate activityStartDate = activityInfo.getActivityStartDate();
        LocalDate activityEndDate = activityInfo.getActivityEndDate();
        // A start after the end is rejected; otherwise the month list below would be empty and no
        // split would get TS rows.
        Asserts.notNull(activityStartDate, "活动开始时间不能为空");
        Asserts.notNull(activityEndDate, "活动结束时间不能为空");
        Asserts.fail(activityStartDate.isAfter(activityEndDate), "活动开始时间不能晚于活动结束时间");

        // The month list is computed once and shared by every split, so each split is spread over
        // the same months.
        List<YearMonth> activityYearMonthList = buildActivityYearMonthList(activityStartDate, activityEndDate);
        List<ActivitySplitTs> activitySplitTsList = new ArrayList<>();
        for (int i = 0; i < dto.getActivityItemList().size(); i++) {
            CommonActivityItemDTO itemDTO = dto.getActivityItemList().get(i);
            ActivityItem activityItem = activityItems.get(i);
            if (CollUtil.isEmpty(itemDTO.getSeriesSplitList())) {
                continue;
            }
            for (CommonActivityItemSeriesSplitDTO seriesSplitDTO : itemDTO.getSeriesSplitList()) {
                if (seriesSplitDTO == null) {
                    continue;
                }
                // Each non-null split yields one TS row per covered month.
                activitySplitTsList.addAll(buildActivitySplitTsBySeriesSplit(activityInfo,
                        activityItem, itemDTO, seriesSplitDTO, activityYearMonthList));
            }
        }
        return activitySplitTsList;
    }

    /**
     * 基于活动品牌拆分按月平均生成TS数据。
     */
    private List<ActivitySplitTs> buildActivitySplitTsBySeriesSplit(ActivityInfo activityInfo,
                                                                    ActivityItem activityItem,
                                                                    CommonActivityItemDTO itemDTO,
                                                                    CommonActivityItemSeriesSplitDTO seriesSplitDTO,
                                                                    List<YearMonth> activityYearMonthList) {
        // Same rate rule as calculateSeriesSplitAmountWithTax: the split's rate first, then the
        // payment-method rate.
        BigDecimal taxRate = seriesSplitDTO.getApplyAmountRate() == null
                ? PaymentTypeEnum.getTaxRateByCode(itemDTO.getPaymentMethod())
                : seriesSplitDTO.getApplyAmountRate();
        // Uses the budget amount rule. A split without its own amount falls back to item amount ×
        // allocationRatio / 100, or to the full item amount when there is no ratio.
        BigDecimal amountWithoutTax = resolveAmountWithoutTax(itemDTO, seriesSplitDTO);
        // The tax-inclusive total is computed once from the whole amount, not per month, so the
        // monthly figures are balanced against that single rounded total.
        BigDecimal amountWithTax = calculateAmountWithTax(amountWithoutTax, taxRate);
        int monthCount = activityYearMonthList.size();
        List<ActivitySplitTs> activitySplitTsList = new ArrayList<>();
        BigDecimal allocatedAmountWithoutTax = ZERO;
        BigDecimal allocatedAmountWithTax = ZERO;
        // Every month except the last gets the rounded average, and the last month gets whatever
        // remains, so the month amounts sum exactly to the totals. For example, 100.00 over three
        // months gives 33.33, 33.33 and 33.34.
        for (int i = 0; i < monthCount; i++) {
            boolean lastMonth = i == monthCount - 1;
            BigDecimal monthAmountWithoutTax = lastMonth
                    ? amountWithoutTax.subtract(allocatedAmountWithoutTax)
                    : averageAmount(amountWithoutTax, monthCount);
            BigDecimal monthAmountWithTax = lastMonth
                    ? amountWithTax.subtract(allocatedAmountWithTax)
                    : averageAmount(amountWithTax, monthCount);

            allocatedAmountWithoutTax = allocatedAmountWithoutTax.add(monthAmountWithoutTax);
            allocatedAmountWithTax = allocatedAmountWithTax.add(monthAmountWithTax);

            activitySplitTsList.add(buildActivitySplitTs(activityInfo,
                    activityItem,
                    seriesSplitDTO,
                    activityYearMonthList.get(i),
                    monthAmountWithoutTax,
                    monthAmountWithTax,
                    taxRate));
        }
        return activitySplitTsList;
    }

    /**
     * 构建单月TS数据。
     */
    private ActivitySplitTs buildActivitySplitTs(ActivityInfo activityInfo,
                                                 ActivityItem activityItem,
                                                 CommonActivityItemSeriesSplitDTO seriesSplitDTO,
                                                 YearMonth yearMonth,
                                                 BigDecimal amountWithoutTax,
                                                 BigDecimal amountWithTax,
                                                 BigDecimal taxRate) {
        ActivitySplitTs activitySplitTs = CommonActivitySplitTsConvert.INSTANCE.toActivitySplitTs(activityInfo,
                activityItem,
                seriesSplitDTO);
        activitySplitTs.newId();
        activitySplitTs.setOperationUser(getTokenUser(), true);
        // The year-month is stored as the integer year × 100 + month, so month 7 appends 07 to the
        // year's digits.
        activitySplitTs.setExpenseYearMonth(yearMonth.getYear() * 100 + yearMonth.getMonthValue());
        // Start and end clip the calendar month to the activity period, so only the first and last
        // months can be partial.
        activitySplitTs.setStartDate(resolveMonthStartDate(activityInfo.getActivityStartDate(), yearMonth));
        activitySplitTs.setEndDate(resolveMonthEndDate(activityInfo.getActivityEndDate(), yearMonth));
        activitySplitTs.setAmountWithoutTax(amountWithoutTax);
        activitySplitTs.setAmountWithTax(amountWithTax);
        activitySplitTs.setTaxRate(taxRate);
        // The brand-side ratio is always 1 on rows created here.
        activitySplitTs.setBrandSideRadio(BigDecimal.ONE);
        return activitySplitTs;
    }

    /**
     * 构建活动覆盖的全部年月列表。
     */
    private List<YearMonth> buildActivityYearMonthList(LocalDate activityStartDate, LocalDate activityEndDate) {
        List<YearMonth> yearMonthList = new ArrayList<>();
        // Works on whole months. A period from mid-month to two months later lists three months, a
        // period inside one month lists one, and a start after the end gives an empty list.
        YearMonth startYearMonth = YearMonth.from(activityStartDate);
        YearMonth endYearMonth = YearMonth.from(activityEndDate);
        while (!startYearMonth.isAfter(endYearMonth)) {
            yearMonthList.add(startYearMonth);
            startYearMonth = startYearMonth.plusMonths(1);
        }
        return yearMonthList;
    }

    /**
     * 金额按月份平均，尾差由最后一个月兜底。
     */
    private BigDecimal averageAmount(BigDecimal amount, int monthCount) {
        // Divides at scale 2 with HALF_UP, and monthCount must be positive. Callers use this only
        // for months before the last, so the rounding remainder lands in the last month.
        return amount.divide(BigDecimal.valueOf(monthCount), 2, RoundingMode.HALF_UP);
    }

    /**
     * 计算月份起始日期。
     */
    private LocalDate resolveMonthStartDate(LocalDate activityStartDate, YearMonth yearMonth) {
        // Returns the later of the activity start and the month's first day.
        LocalDate monthStartDate = yearMonth.atDay(1);
        return activityStartDate.isAfter(monthStartDate) ? activityStartDate : monthStartDate;
    }

    /**
     * 计算月份结束日期。
     */
    private LocalDate resolveMonthEndDate(LocalDate activityEndDate, YearMonth yearMonth) {
        // Returns the earlier of the activity end and the month's last day; atEndOfMonth accounts
        // for month lengths and leap years.
        LocalDate monthEndDate = yearMonth.atEndOfMonth();
        return activityEndDate.isBefore(monthEndDate) ? activityEndDate : monthEndDate;
    }

    /**
     * 获取活动主档申请金额。
     */
    private BigDecimal resolveApplyAmountWithoutTax(BaseActivityDTO<? extends CommonActivityItemDTO> dto) {
        // An explicit header amount wins and is only rounded to two decimals; the items are not
        // consulted.
        if (dto.getApplyAmountWithoutTax() != null) {
            return scaleAmount(dto.getApplyAmountWithoutTax());
        }
        if (CollUtil.isEmpty(dto.getActivityItemList())) {
            return ZERO;
        }
        // Otherwise the item amounts are summed, skipping nulls, and then rounded: 100.005 and 50
        // give 150.01.
        return dto.getActivityItemList().stream()
                .map(CommonActivityItemDTO::getAmountWithoutTax)
                .filter(Objects::nonNull)
                .reduce(ZERO, BigDecimal::add)
                .setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * 计算活动主档含税总金额。
     */
    private BigDecimal calculateApplyAmountWithTax(BaseActivityDTO<? extends CommonActivityItemDTO> dto) {
        // Without items, the header amount (null counts as zero) is taxed at the rate the enum
        // returns for a null payment method; a null rate counts as zero.
        if (CollUtil.isEmpty(dto.getActivityItemList())) {
            BigDecimal amountWithoutTax = Objects.requireNonNullElse(dto.getApplyAmountWithoutTax(), ZERO);
            return calculateAmountWithTax(amountWithoutTax, PaymentTypeEnum.getTaxRateByCode(null));
        }
        // With items, each item is taxed at its own payment-method rate and rounded, then the
        // rounded values are summed. The header's applyAmountWithoutTax plays no part here.
        return dto.getActivityItemList().stream()
                .map(item -> calculateAmountWithTax(item.getAmountWithoutTax(),
                        PaymentTypeEnum.getTaxRateByCode(item.getPaymentMethod())))
                .reduce(ZERO, BigDecimal::add)
                .setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * 按税率计算含税金额。
     */
    private BigDecimal calculateAmountWithTax(BigDecimal amountWithoutTax, BigDecimal taxRate) {
        // A null amount and a null rate both become zero, so a missing rate returns the
        // tax-exclusive amount rounded. For example, 100 and 0.06 give 100 × 1.06 = 106.00.
        return Objects.requireNonNullElse(amountWithoutTax, ZERO)
                .multiply(BigDecimal.ONE.add(Objects.requireNonNullElse(taxRate, ZERO)))
                .setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * 补齐费用明细默认渠道。
     */
    private void fillActivityItemDefaultChannel(List<? extends CommonActivityItemDTO> activityItemList) {
        if (CollUtil.isEmpty(activityItemList)) {
            return;
        }
        for (CommonActivityItemDTO activityItemDTO : activityItemList) {
            if (activityItemDTO == null) {
                continue;
            }
            // Overwrites any channel the caller sent, so the item DTOs carry the default channel
            // when the budget VOs are converted.
            activityItemDTO.setChannelCode(DEFAULT_CHANNEL_CODE);
            activityItemDTO.setChannelName(DEFAULT_CHANNEL_NAME);
        }
    }

    /**
     * 回填品牌拆分会计成本中心。
     */
    private void fillSeriesSplitAccountingCostCenter(List<? extends CommonActivityItemDTO> activityItemList) {
        // Builds one query per distinct complete split; nothing is sent to the remote service when
        // no split qualifies.
        List<DcSapAccountingCostCenterQueryDTO> queryList = buildAccountingCostCenterQueryList(activityItemList);
        if (CollUtil.isEmpty(queryList)) {
            return;
        }
        // A single remote call covers the whole request, and an empty result leaves the DTOs
        // untouched.
        List<DcSapAccountingCostCenterMappingVO> mappingList = FeignUtil.data(dcSapCostCenterClient.queryAccountingCostCenter(queryList));
        if (CollUtil.isEmpty(mappingList)) {
            return;
        }
        // Indexes mappings by public cost center, material series, company and channel, joined
        // with |. Incomplete mappings are dropped, and on duplicate keys the first mapping in
        // response order is kept.
        Map<String, DcSapAccountingCostCenterMappingVO> mappingMap = mappingList.stream()
                .filter(this::isValidAccountingCostCenterMapping)
                .collect(Collectors.toMap(
                        item -> buildAccountingCostCenterKey(item.getPublicCostCenterCode(),
                                item.getMaterialSeriesCode(),
                                item.getCompanyCode(),
                                item.getChannelCode()),
                        Function.identity(),
                        (left, right) -> left,
                        LinkedHashMap::new
                ));
        if (CollUtil.isEmpty(mappingMap)) {
            return;
        }
        // Walks the caller's items again and writes matched values into each split DTO. Splits
        // without a match keep whatever accounting cost center they already had.
        for (CommonActivityItemDTO activityItemDTO : activityItemList) {
            if (activityItemDTO == null || CollUtil.isEmpty(activityItemDTO.getSeriesSplitList())) {
                continue;
            }
            for (CommonActivityItemSeriesSplitDTO seriesSplitDTO : activityItemDTO.getSeriesSplitList()) {
                fillSeriesSplitAccountingCostCenter(seriesSplitDTO, mappingMap);
            }
        }
    }

    /**
     * 构建会计成本中心查询条件。
     */
    private List<DcSapAccountingCostCenterQueryDTO> buildAccountingCostCenterQueryList(List<? extends CommonActivityItemDTO> activityItemList) {
        List<DcSapAccountingCostCenterQueryDTO> queryList = new ArrayList<>();
        for (CommonActivityItemDTO activityItemDTO : activityItemList) {
            if (activityItemDTO == null || CollUtil.isEmpty(activityItemDTO.getSeriesSplitList())) {
                continue;
            }
            // Null splits, and splits missing any of the three codes, produce no query.
            activityItemDTO.getSeriesSplitList().stream()
                    .filter(Objects::nonNull)
                    .map(this::buildAccountingCostCenterQuery)
                    .filter(Objects::nonNull)
                    .forEach(queryList::add);
        }
        // distinct relies on the query DTO's equals, so duplicates collapse only as far as that
        // equals compares fields.
        return queryList.stream()
                .distinct()
                .toList();
    }

    /**
     * Returns null, which the caller filters out, unless public cost center, material series and
     * company code are all non-blank. The query channel is always the default code.
     */
    private DcSapAccountingCostCenterQueryDTO buildAccountingCostCenterQuery(CommonActivityItemSeriesSplitDTO seriesSplitDTO) {
        if (StringUtils.isAnyBlank(
                seriesSplitDTO.getPublicCostCenterCode(),
                seriesSplitDTO.getMaterialSeriesCode(),
                seriesSplitDTO.getCompanyCode(),
                DEFAULT_CHANNEL_CODE)) {
            return null;
        }
        DcSapAccountingCostCenterQueryDTO query = new DcSapAccountingCostCenterQueryDTO();
        query.setPublicCostCenterCode(seriesSplitDTO.getPublicCostCenterCode());
        query.setMaterialSeriesCode(seriesSplitDTO.getMaterialSeriesCode());
        query.setCompanyCode(seriesSplitDTO.getCompanyCode());
        query.setChannelCode(DEFAULT_CHANNEL_CODE);
        return query;
    }

    /**
     * Looks up by the split's codes plus the default channel, so a mapping matches only if its
     * channel code equals DEFAULT_CHANNEL_CODE. On a hit, both the accounting cost center code and
     * its name are overwritten.
     */
    private void fillSeriesSplitAccountingCostCenter(CommonActivityItemSeriesSplitDTO seriesSplitDTO,
                                                     Map<String, DcSapAccountingCostCenterMappingVO> mappingMap) {
        if (seriesSplitDTO == null) {
            return;
        }
        DcSapAccountingCostCenterMappingVO mapping = mappingMap.get(buildAccountingCostCenterKey(
                seriesSplitDTO.getPublicCostCenterCode(),
                seriesSplitDTO.getMaterialSeriesCode(),
                seriesSplitDTO.getCompanyCode(),
                DEFAULT_CHANNEL_CODE
        ));
        if (mapping == null) {
            return;
        }
        seriesSplitDTO.setAccountingCostCenter(mapping.getAccountingCostCenterCode());
        seriesSplitDTO.setAccountingCostCenterName(mapping.getAccountingCostCenterName());
    }

    /**
     * A mapping is usable only if it is non-null and all four parts of its key are non-blank.
     */
    private boolean isValidAccountingCostCenterMapping(DcSapAccountingCostCenterMappingVO mapping) {
        return mapping != null
                && StringUtils.isNotBlank(mapping.getPublicCostCenterCode())
                && StringUtils.isNotBlank(mapping.getMaterialSeriesCode())
                && StringUtils.isNotBlank(mapping.getCompanyCode())
                && StringUtils.isNotBlank(mapping.getChannelCode());
    }

    /**
     * Nulls become empty strings before joining, so null and empty parts produce the same key. For
     * example, codes P, S, C and B2B give P|S|C|B2B.
     */
    private String buildAccountingCostCenterKey(String publicCostCenterCode,
                                                String materialSeriesCode,
                                                String companyCode,
                                                String channelCode) {
        return String.join("|",
                StringUtils.defaultString(publicCostCenterCode),
                StringUtils.defaultString(materialSeriesCode),
                StringUtils.defaultString(companyCode),
                StringUtils.defaultString(channelCode));
    }

    /**
     * 合并预算信息。
     */
    private void mergeBudgetInfo(Map<String, CommonActivityBudgetInfoVO> budgetInfoMap,
                                 CommonActivityItemDTO activityItemDTO,
                                 CommonActivityItemSeriesSplitDTO seriesSplitDTO) {
        // Each split is first turned into its own VO and then folded into the group with the same
        // key.
        CommonActivityBudgetInfoVO currentBudgetInfo = buildBudgetInfo(activityItemDTO, seriesSplitDTO);
        String budgetInfoKey = buildBudgetInfoKey(currentBudgetInfo);
        CommonActivityBudgetInfoVO existBudgetInfo = budgetInfoMap.get(budgetInfoKey);
        // The first split for a key is stored as is, so its codes and non-blank names define the
        // group.
        if (existBudgetInfo == null) {
            budgetInfoMap.put(budgetInfoKey, currentBudgetInfo);
            return;
        }
        // Later splits add their tax-exclusive amount (null counts as zero) and only fill names
        // that are still blank. The key codes already match because they form the key.
        existBudgetInfo.setAmountWithoutTax(addAmount(existBudgetInfo.getAmountWithoutTax(), currentBudgetInfo.getAmountWithoutTax()));
        fillBlankFields(existBudgetInfo, currentBudgetInfo);
    }

    /**
     * 根据费用明细与品牌拆分构建预算信息。
     */
    private CommonActivityBudgetInfoVO buildBudgetInfo(CommonActivityItemDTO activityItemDTO,
                                                       CommonActivityItemSeriesSplitDTO seriesSplitDTO) {
        // The converter copies the descriptive fields, and the amount is then replaced by the
        // resolved split amount.
        CommonActivityBudgetInfoVO budgetInfoVO = CommonActivityBudgetInfoConvert.INSTANCE.toBudgetInfoVO(activityItemDTO, seriesSplitDTO);
        budgetInfoVO.setAmountWithoutTax(resolveAmountWithoutTax(activityItemDTO, seriesSplitDTO));
        return budgetInfoVO;
    }

    /**
     * 构建预算信息分组键。
     */
    private String buildBudgetInfoKey(CommonActivityBudgetInfoVO budgetInfoVO) {
        // Groups by seven codes: accounting cost center, budget type, commitment item, expense
        // type, material series, channel and budget owner. Null codes become empty, so splits
        // whose accounting cost center was not backfilled group together when their other codes
        // match.
        return String.join("|",
                StringUtils.defaultString(budgetInfoVO.getAccountingCostCenterCode()),
                StringUtils.defaultString(budgetInfoVO.getBudgetTypeCode()),
                StringUtils.defaultString(budgetInfoVO.getCommitmentItemCode()),
                StringUtils.defaultString(budgetInfoVO.getExpenseTypeCode()),
                StringUtils.defaultString(budgetInfoVO.getMaterialSeriesCode()),
                StringUtils.defaultString(budgetInfoVO.getChannelCode()),
                StringUtils.defaultString(budgetInfoVO.getBudgetOwnerCode())
        );
    }

    /**
     * 解析品牌拆分对应的不含税预算金额。
     */
    private BigDecimal resolveAmountWithoutTax(CommonActivityItemDTO activityItemDTO,
                                               CommonActivityItemSeriesSplitDTO seriesSplitDTO) {
        // Order of precedence: the split's own amount; then zero when the item has no amount; then
        // the full item amount when no ratio is given; otherwise item amount × ratio / 100. For
        // example, an item of 1000.00 with a ratio of 25 gives 250.00.
        if (seriesSplitDTO.getApplyAmountWithoutTax() != null) {
            return scaleAmount(seriesSplitDTO.getApplyAmountWithoutTax());
        }
        if (activityItemDTO.getAmountWithoutTax() == null) {
            return ZERO;
        }
        if (seriesSplitDTO.getAllocationRatio() == null) {
            return scaleAmount(activityItemDTO.getAmountWithoutTax());
        }
        // The division already rounds to scale 2, so scaleAmount then leaves the value unchanged.
        return scaleAmount(activityItemDTO.getAmountWithoutTax()
                .multiply(seriesSplitDTO.getAllocationRatio())
                .divide(HUNDRED, 2, RoundingMode.HALF_UP));
    }

    /**
     * 累加金额并统一保留两位小数。
     */
    private BigDecimal addAmount(BigDecimal left, BigDecimal right) {
        // Used when merging groups; a null side counts as zero, so 10.50 plus null gives 10.50.
        return scaleAmount(Objects.requireNonNullElse(left, ZERO).add(Objects.requireNonNullElse(right, ZERO)));
    }

    /**
     * 统一金额两位小数。
     */
    private BigDecimal scaleAmount(BigDecimal amount) {
        // Keeps null as null, unlike addAmount and calculateAmountWithTax, which treat null as
        // zero.
        return amount == null ? null : amount.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * 用候选值补齐空白展示字段。
     */
    private void fillBlankFields(CommonActivityBudgetInfoVO target, CommonActivityBudgetInfoVO source) {
        // Only name fields are filled, and only where the target's name is blank, so a non-blank
        // name from the first split is never replaced.
        if (StringUtils.isBlank(target.getAccountingCostCenterName())) {
            target.setAccountingCostCenterName(source.getAccountingCostCenterName());
        }
        if (StringUtils.isBlank(target.getBudgetTypeName())) {
            target.setBudgetTypeName(source.getBudgetTypeName());
        }
        if (StringUtils.isBlank(target.getCommitmentItemName())) {
            target.setCommitmentItemName(source.getCommitmentItemName());
        }
        if (StringUtils.isBlank(target.getExpenseTypeName())) {
            target.setExpenseTypeName(source.getExpenseTypeName());
        }
        if (StringUtils.isBlank(target.getMaterialSeriesName())) {
            target.setMaterialSeriesName(source.getMaterialSeriesName());
        }
        if (StringUtils.isBlank(target.getChannelName())) {
            target.setChannelName(source.getChannelName());
        }
        if (StringUtils.isBlank(target.getBudgetOwnerName())) {
            target.setBudgetOwnerName(source.getBudgetOwnerName());
        }
        if (StringUtils.isBlank(target.getBudgetOwnerVirtualName())) {
            target.setBudgetOwnerVirtualName(source.getBudgetOwnerVirtualName());
        }
    }
}
