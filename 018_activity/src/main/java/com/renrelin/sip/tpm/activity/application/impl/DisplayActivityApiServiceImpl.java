/*
 * Serves the display-activity endpoints on top of the shared activity save/modify base class:
 * create, modify, detail, apply, and a spreadsheet import of display stores. Save and modify both
 * run prepareActivityDTO, then validateBase and validateBusiness, before handing over to the
 * inherited save. saveOtherInfo writes one store row per store under each saved expense line.
 * Detail builds a display view from the shared detail context, attaching the stored store rows and
 * refreshing names from the store master and the dealer's chain list. Import reads Excel rows,
 * checks them against the chain, store and fee-rule services, and returns store DTOs whose plan
 * months are yyyy-MM text and whose estimated fee is the fee level times the inclusive month
 * count.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.exception.ExcelAnalysisException;
import com.renrelin.sip.common.listener.ImportDataListener;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.StoreClient;
import com.renrelin.sip.dataCenter.dto.CustomerStoreQueryDTO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.tpm.activity.application.ActivityApiService;
import com.renrelin.sip.tpm.activity.application.DisplayActivityApiService;
import com.renrelin.sip.tpm.activity.application.support.AbstractActivityModifyService;
import com.renrelin.sip.tpm.activity.application.support.ActivityDetailContext;
import com.renrelin.sip.tpm.activity.application.support.ActivityDetailSupport;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemDisplayStore;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityItemDisplayStoreService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivitySplitTsService;
import com.renrelin.sip.tpm.activity.dto.CommonActivityDetailDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemExtendDTO;
import com.renrelin.sip.tpm.activity.dto.DisplayActivityDTO;
import com.renrelin.sip.tpm.activity.dto.DisplayActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.DisplayActivityItemExtendDTO;
import com.renrelin.sip.tpm.activity.dto.DisplayActivityModifyDTO;
import com.renrelin.sip.tpm.activity.dto.DisplayActivityStoreDTO;
import com.renrelin.sip.tpm.activity.dto.base.BaseActivityDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityCategoryEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyCheckVO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyFieldRuleVO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyResultVO;
import com.renrelin.sip.tpm.activity.vo.DisplayActivityDetailVO;
import com.renrelin.sip.tpm.activity.vo.DisplayActivityStoreImportVO;
import com.renrelin.sip.tpm.guideline.dto.query.ActivityDisplayFeeRuleListQuery;
import com.renrelin.sip.tpm.guideline.enums.PromotionGuidelineStatusEnum;
import com.renrelin.sip.tpm.guideline.feign.client.PromotionGuidelineClient;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayFeeRuleListVO;
import com.renrelin.sip.tpm.payment.enums.PaymentTypeEnum;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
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
 * 陈列管理接口服务
 */
@Slf4j
@Service
public class DisplayActivityApiServiceImpl extends AbstractActivityModifyService<DisplayActivityDTO> implements DisplayActivityApiService {
	/**
	 * 承诺项目G2N
	 */
	private static final String COMMITMENT_ITEM_G2N = "G2N";
	/**
	 * 陈列计划月份格式
	 */
	private static final DateTimeFormatter PLAN_DISPLAY_MONTH_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM");
	/**
	 * 陈列计划月份导入解析格式
	 */
	private static final List<DateTimeFormatter> PLAN_DISPLAY_MONTH_PARSE_FORMATTERS = List.of(
			new DateTimeFormatterBuilder().appendPattern("yyyy-M").parseDefaulting(ChronoField.DAY_OF_MONTH, 1).toFormatter(),
			new DateTimeFormatterBuilder().appendPattern("yyyy/M").parseDefaulting(ChronoField.DAY_OF_MONTH, 1).toFormatter(),
			new DateTimeFormatterBuilder().appendPattern("yyyyMM").parseDefaulting(ChronoField.DAY_OF_MONTH, 1).toFormatter()
	);

	/**
	 * Builds the detail context that detail, the apply checks and the budget info list all reuse.
	 */
	@Resource
	private ActivityDetailSupport activityDetailSupport;
	/**
	 * Supplies the chain options for a dealer code; used for the import chain check and for chain
	 * names in detail.
	 */
	@Resource
	private CustomerRelatedClient customerRelatedClient;
	/**
	 * Store master lookup by store codes, used by both import and detail.
	 */
	@Resource
	private StoreClient storeClient;
	/**
	 * Source of effective display fee rules, queried once per city code during import.
	 */
	@Resource
	private PromotionGuidelineClient promotionGuidelineClient;
	/**
	 * Reads and writes the per-store rows tied to expense lines; apply also requires rows to exist
	 * for the activity.
	 */
	@Resource
	private ActivityItemDisplayStoreService activityItemDisplayStoreService;
	/**
	 * Generic activity apply, which apply delegates to after the display-specific checks.
	 */
	@Resource
	private ActivityApiService activityApiService;
	/**
	 * Used only in the apply check, to require split data for the activity.
	 */
	@Resource
	private ActivitySplitTsService activitySplitTsService;

	/**
	 * 获取活动编码
	 *
	 * @return 活动编码
	 */
	@Override
	public String getActivityCode() {
		return generateActivityCode();
	}

	/**
	 * 保存陈列活动
	 *
	 * @param dto 陈列活动保存入参
	 * @return 活动ID
	 */
	@Override
	@Transactional(rollbackFor = Throwable.class)
	public Long save(DisplayActivityDTO dto) {
		// Rejects a DTO that already carries an ID, because edits go through modifySave; a null
		// DTO passes this check and is stopped by prepareActivityDTO instead.
		Asserts.fail(dto != null && dto.getId() != null, "新增活动不支持传入活动ID，请使用修改接口");
		// Preparation must run before validation: it copies the header payment method into items
		// that lack one and normalizes store months and fees, and validateBusiness relies on those
		// derived values.
		prepareActivityDTO(dto);
		validateBase(dto);
		validateBusiness(dto);
		// Hands the prepared and validated DTO to the inherited save, whose result is returned as
		// the activity ID.
		return saveActivityWithSubmit(dto);
	}

	/**
	 * 查询陈列活动详情
	 *
	 * @param dto 陈列活动详情入参
	 * @return 陈列活动详情
	 */
	@Override
	public DisplayActivityDetailVO detail(CommonActivityDetailDTO dto) {
		Asserts.notNull(dto, "陈列活动详情入参不能为空");
		Asserts.notNull(dto.getId(), "活动ID不能为空");

		// Only an explicit FALSE turns the effective-only flag off; null and TRUE both become
		// TRUE.
		ActivityDetailContext detailContext = activityDetailSupport.queryDetailContext(
				dto.getId(),
				Boolean.FALSE.equals(dto.getEffectiveOnly()) ? Boolean.FALSE : Boolean.TRUE
		);
		ActivityInfo activityInfo = detailContext.getActivityInfo();
		// The context is loaded by ID alone, so this type check keeps other activity categories
		// from being shown through the display endpoint.
		Asserts.fail(!StringUtils.equals(ActivityCategoryEnum.DISPLAY_ACTIVITY.getCode(), activityInfo.getType()),
				"非陈列活动不能从陈列活动入口查询详情");
		return buildDisplayActivityDetailVO(detailContext);
	}

	/**
	 * 校验活动是否允许修改
	 *
	 * @param dto 陈列活动修改校验入参
	 * @return 修改校验结果
	 */
	@Override
	public ActivityModifyCheckVO checkModify(CommonActivityDetailDTO dto) {
		Asserts.notNull(dto, "陈列活动修改校验入参不能为空");
		Asserts.notNull(dto.getId(), "活动ID不能为空");
		// Delegates entirely to the base class check; no display-specific rule is added here.
		return checkModifyAllowed(dto.getId());
	}

	/**
	 * 保存陈列活动修改
	 *
	 * @param dto 陈列活动修改入参
	 * @return 修改结果
	 */
	@Override
	@Transactional(rollbackFor = Throwable.class)
	public ActivityModifyResultVO modifySave(DisplayActivityModifyDTO dto) {
		Asserts.notNull(dto, "陈列活动修改入参不能为空");
		// Uses the same preparation and validation order as save, so edited store months and fees
		// are normalized before the checks run.
		prepareActivityDTO(dto);
		validateBase(dto);
		validateBusiness(dto);
		// Passes the original activity ID and the submit-after-save flag on to the inherited
		// modify save.
		return saveModifyActivity(dto, dto.getOriginalActivityId(), dto.getSubmitAfterSave());
	}

	/**
	 * 陈列正式申请
	 *
	 * @param id          活动ID
	 * @param showMessage 是否展示结果消息
	 * @return 是否成功
	 */
	@Override
	public Boolean apply(Long id, Boolean showMessage) {
		// The display-specific checks run first and throw before the generic apply is reached.
		validateDisplayApplyData(id);
		// A null showMessage is treated as TRUE; only an explicit FALSE suppresses the message.
		return activityApiService.apply(id, Boolean.FALSE.equals(showMessage) ? Boolean.FALSE : Boolean.TRUE);
	}

	/**
	 * 导出陈列活动门店模板
	 *
	 * @param response Servlet响应对象
	 */
	@Override
	public void exportDisplayStoreTemplate(HttpServletResponse response) {
		// Ten columns in the order users fill them; the import reads rows into
		// DisplayActivityStoreImportVO, whose column mapping is defined on that class.
		String[] headers = {"连锁编码", "连锁名称", "门店名称", "门店编码", "省份", "城市", "门店子类型",
				"陈列费标准等级", "计划陈列月份", "预估陈列费（元）"};
		EasyExcelExportUtils.export("陈列活动门店导入模版", headers, null, response);
	}

	/**
	 * 导入陈列活动门店
	 *
	 * @param file      导入文件
	 * @param soldToCode 经销商编码
	 * @return 陈列活动门店列表
	 */
	@Override
	public List<DisplayActivityStoreDTO> importDisplayStore(MultipartFile file, String soldToCode) {
		// Filled by the listener callback, which appends each batch of rows the reader hands over.
		List<DisplayActivityStoreImportVO> importList = new ArrayList<>();
		try {
			// The listener only collects rows; all validation happens after reading finishes.
			ImportDataListener<DisplayActivityStoreImportVO> importDataListener =
					new ImportDataListener<>(DisplayActivityStoreImportVO.class, importList::addAll);
			EasyExcel.read(file.getInputStream(), DisplayActivityStoreImportVO.class, importDataListener).sheet().doRead();
		} catch (IOException e) {
			log.error("陈列门店导入文件解析失败", e);
			// An unreadable input stream is reported as a generic parse failure; the cause appears
			// only in the log.
			Asserts.fail("陈列门店导入文件解析失败");
		}
		if (CollUtil.isNotEmpty(importList)) {
			// Null rows and rows whose key columns are all blank are dropped, so trailing empty
			// spreadsheet lines do not trip the required-field checks.
			importList = importList.stream()
					.filter(Objects::nonNull)
					.filter(this::hasDisplayStoreImportValue)
					.toList();
			// The chain and store lookups are each one remote call over the distinct codes in the
			// file; the dealer code is only required when some row has a chain code.
			Map<String, CommonVO> chainMap = queryDisplayChainMap(importList, soldToCode);
			Map<String, StoreVO> storeMap = queryDisplayStoreMap(importList);
			// Validation needs both maps and throws on the first bad row, so fee rules are only
			// queried for a file that has passed.
			validateDisplayStoreImportData(importList, chainMap, storeMap);
			// Fee rules are keyed by the store's city code, taken from the store master rather
			// than from the sheet.
			Map<String, ActivityDisplayFeeRuleListVO> displayFeeRuleMap = queryDisplayFeeRuleMap(storeMap);
			// The output keeps the row order of the filtered sheet, one DTO per row.
			return importList.stream()
					.map(item -> toDisplayActivityStoreDTO(
							item,
							chainMap.get(item.getChainCode()),
							storeMap.get(item.getStoreCode()),
							displayFeeRuleMap
					))
					.toList();
		}
		// Reached only for an empty sheet; a sheet of blank rows yields an empty list through the
		// branch above.
		return Collections.emptyList();
	}

	/**
	 * 获取修改活动类型
	 *
	 * @return 修改活动类型
	 */
	@Override
	protected String getModifyActivityTypeCode() {
		return ActivityCategoryEnum.DISPLAY_ACTIVITY.getCode();
	}

	/**
	 * 解析陈列活动字段修改规则
	 *
	 * @param originalActivity 原活动
	 * @return 字段修改规则
	 */
	@Override
	protected List<ActivityModifyFieldRuleVO> resolveModifyFieldRules(ActivityInfo originalActivity) {
		// Reports four fields as not modifiable; the sold-to, activity type and store rules are
		// enforced in validateDisplayModifyLockedFields. The store list is reported as locked even
		// though adding stores is allowed, as its reason text states.
		return List.of(
				buildNotModifyFieldRule("soldToName", "经销商名称", "经销商名称不可修改"),
				buildNotModifyFieldRule("activityTypeCode", "活动类型", "活动类型不可修改"),
				buildNotModifyFieldRule("activityTypeName", "活动类型", "活动类型不可修改"),
				buildNotModifyFieldRule("displayStoreList", "门店信息", "门店信息仅允许增加，不允许减少或移除原门店")
		);
	}

	/**
	 * 提交陈列活动修改
	 *
	 * @param activityId 活动ID
	 * @return 是否成功
	 */
	@Override
	protected Boolean submitModifyActivity(Long activityId) {
		// Goes through apply, so a modified activity is re-checked for status, items, splits and
		// store rows before submission, always with the result message shown.
		return apply(activityId, Boolean.TRUE);
	}

	/**
	 * 提交新增陈列活动
	 *
	 * @param activityId 活动ID
	 * @return 是否成功
	 */
	@Override
	protected Boolean submitSavedActivity(Long activityId) {
		// Like submitModifyActivity, new activities are submitted through the checked apply path
		// with the message shown.
		return apply(activityId, Boolean.TRUE);
	}

	/**
	 * 校验陈列活动修改锁定字段
	 *
	 * @param dto              陈列活动修改入参
	 * @param originalActivity 原活动
	 */
	@Override
	protected void validateModifyLockedFields(DisplayActivityDTO dto, ActivityInfo originalActivity) {
		// Compares the DTO against the original activity's detail, loaded by the original's ID.
		validateDisplayModifyLockedFields(dto, originalActivity.getId());
	}

	private ActivityModifyFieldRuleVO buildNotModifyFieldRule(String fieldCode, String fieldName, String reason) {
		// Every rule built here has canModify FALSE; the reason text is what gets shown for the
		// field.
		ActivityModifyFieldRuleVO fieldRuleVO = new ActivityModifyFieldRuleVO();
		fieldRuleVO.setFieldCode(fieldCode);
		fieldRuleVO.setFieldName(fieldName);
		fieldRuleVO.setCanModify(Boolean.FALSE);
		fieldRuleVO.setReason(reason);
		return fieldRuleVO;
	}

	private void validateDisplayApplyData(Long id) {
		Asserts.notNull(id, "活动ID不能为空");
		// FALSE switches the effective-only restriction off, matching the original-detail query
		// used for modify checks.
		ActivityDetailContext detailContext = activityDetailSupport.queryDetailContext(id, Boolean.FALSE);
		ActivityInfo activityInfo = detailContext.getActivityInfo();
		Asserts.notNull(activityInfo, "活动不存在");
		Asserts.fail(!StringUtils.equals(ActivityCategoryEnum.DISPLAY_ACTIVITY.getCode(), activityInfo.getType()),
				"非陈列活动不能从陈列活动入口提交");
		// Only activities in OPEN, RE_OPEN or REJECTED status may be applied; any other status,
		// including null, fails with a refresh hint.
		Asserts.fail(!List.of(
						ActivityStatusEnum.OPEN.getCode(),
						ActivityStatusEnum.RE_OPEN.getCode(),
						ActivityStatusEnum.REJECTED.getCode()
				).contains(activityInfo.getStatus()),
				"活动状态错误, 请刷新页面后进行操作");
		// These four emptiness checks require every part a full save writes: expense lines, brand
		// split, split rows and display store rows.
		Asserts.notEmpty(detailContext.getActivityItemList(), "费用明细不能为空，请先保存完整活动");
		Asserts.notEmpty(detailContext.getSeriesSplitList(), "品牌拆分不能为空，请先保存完整活动");
		Asserts.notEmpty(activitySplitTsService.selectByActivityId(id), "费用拆分数据不能为空，请先保存完整活动");
		Asserts.notEmpty(activityItemDisplayStoreService.selectByActivityId(id), "陈列门店明细不能为空，请先保存完整活动");
	}

	private void validateDisplayModifyLockedFields(DisplayActivityDTO dto, Long originalActivityId) {
		// The original is read through detail with effectiveOnly FALSE, so its store lists carry
		// the store codes the new DTO is compared against.
		DisplayActivityDetailVO originalDetail = queryOriginalDisplayDetail(originalActivityId);
		// New lines are matched to original lines by their index value, not by list position.
		Map<Integer, DisplayActivityItemDTO> newItemMap = buildDisplayItemIndexMap(dto.getActivityItemList());
		// 原费用行保持存在，新增费用行由常规保存逻辑继续校验
		for (DisplayActivityItemDTO originalItem : Optional.ofNullable(originalDetail.getActivityItemList())
				.orElse(Collections.emptyList())) {
			// Null original lines are skipped.
			if (originalItem == null) {
				continue;
			}
			String itemPrefix = buildItemPrefix(originalItem);
			DisplayActivityItemDTO newItem = newItemMap.get(originalItem.getIndex());
			Asserts.notNull(newItem, itemPrefix + "不可删除");
			validateDisplayItemLockedFields(itemPrefix, originalItem, newItem);
			validateDisplayStoreLockedFields(itemPrefix, originalItem, newItem);
		}
	}

	private DisplayActivityDetailVO queryOriginalDisplayDetail(Long originalActivityId) {
		// Reuses the public detail path, so the original must also be a display activity or the
		// type check there fails.
		CommonActivityDetailDTO detailDTO = new CommonActivityDetailDTO();
		detailDTO.setId(originalActivityId);
		detailDTO.setEffectiveOnly(Boolean.FALSE);
		return detail(detailDTO);
	}

	/**
	 * Null lines and lines without an index are left out; with duplicate indexes the later line
	 * wins, because put overwrites.
	 */
	private Map<Integer, DisplayActivityItemDTO> buildDisplayItemIndexMap(List<DisplayActivityItemDTO> itemList) {
		Map<Integer, DisplayActivityItemDTO> itemMap = new LinkedHashMap<>();
		for (DisplayActivityItemDTO itemDTO : Optional.ofNullable(itemList).orElse(Collections.emptyList())) {
			if (itemDTO != null && itemDTO.getIndex() != null) {
				itemMap.put(itemDTO.getIndex(), itemDTO);
			}
		}
		return itemMap;
	}

	private void validateDisplayItemLockedFields(String itemPrefix, DisplayActivityItemDTO originalItem, DisplayActivityItemDTO newItem) {
		// Code and name must both match through StringUtils.equals, where two nulls count as
		// equal.
		Asserts.fail(!StringUtils.equals(originalItem.getSoldToCode(), newItem.getSoldToCode())
						|| !StringUtils.equals(originalItem.getSoldToName(), newItem.getSoldToName()),
				itemPrefix + "经销商名称不可修改");
		Asserts.fail(!StringUtils.equals(originalItem.getActivityTypeCode(), newItem.getActivityTypeCode())
						|| !StringUtils.equals(originalItem.getActivityTypeName(), newItem.getActivityTypeName()),
				itemPrefix + "活动类型不可修改");
	}

	private void validateDisplayStoreLockedFields(String itemPrefix, DisplayActivityItemDTO originalItem, DisplayActivityItemDTO newItem) {
		// Blank codes and null store entries are ignored on both sides, and duplicate codes
		// collapse into the set.
		Set<String> originalStoreCodes = buildDisplayStoreCodeSet(originalItem.getDisplayStoreList());
		Set<String> newStoreCodes = buildDisplayStoreCodeSet(newItem.getDisplayStoreList());
		// The count check gives its own message when stores were removed. Example: original {A,B},
		// new {A} fails here.
		Asserts.fail(newStoreCodes.size() < originalStoreCodes.size(), itemPrefix + "门店信息不可减少");
		// A set of equal or larger size can still have swapped stores. Example: original {A,B},
		// new {A,C} passes the count check but fails here because B is missing.
		Asserts.fail(!newStoreCodes.containsAll(originalStoreCodes), itemPrefix + "重新导入的门店信息必须包含申请时的所有门店");
	}

	private Set<String> buildDisplayStoreCodeSet(List<DisplayActivityStoreDTO> displayStoreList) {
		return Optional.ofNullable(displayStoreList).orElse(Collections.emptyList()).stream()
				.filter(Objects::nonNull)
				.map(DisplayActivityStoreDTO::getStoreCode)
				.filter(StringUtils::isNotBlank)
				.collect(Collectors.toSet());
	}

	/**
	 * 初始化陈列活动入参
	 *
	 * @param dto 陈列活动入参
	 */
	private void prepareActivityDTO(DisplayActivityDTO dto) {
		Asserts.notNull(dto, "陈列活动保存入参不能为空");
		// Overwrites any client-supplied type with the display category code.
		dto.setType(ActivityCategoryEnum.DISPLAY_ACTIVITY.getCode());
		// Must come before validateBusiness, which requires each item's payment method to equal
		// the header's.
		setActivityItemInfo(dto);
		// Normalizes every store row's months and recomputes its estimated fee; a blank or
		// malformed month throws here, before validateBase runs.
		setOtherInfo(dto);
	}

	/**
	 * 基础字段校验
	 *
	 * @param dto 陈列活动保存入参
	 */
	private void validateBase(DisplayActivityDTO dto) {
		Asserts.notNull(dto, "陈列活动保存入参不能为空");
		Asserts.notEmpty(dto.getBusinessZoneIdList(), "业务空间不能为空");
		Asserts.notBlank(dto.getActivityName(), "活动名称不能为空");
		Asserts.notNull(dto.getActivityStartDate(), "活动开始日期不能为空");
		Asserts.notNull(dto.getActivityEndDate(), "活动结束日期不能为空");
		// Equal start and end dates are allowed; only a start after the end is rejected.
		Asserts.fail(dto.getActivityStartDate().isAfter(dto.getActivityEndDate()), "活动开始日期不能晚于活动结束日期");
		Asserts.notBlank(dto.getRemark(), "申请事由不能为空");
		Asserts.notEmpty(dto.getActivityItemList(), "费用明细不能为空");
	}

	/**
	 * 业务字段校验
	 *
	 * @param dto 陈列活动保存入参
	 */
	private void validateBusiness(DisplayActivityDTO dto) {
		Asserts.notBlank(dto.getPaymentMethod(), "核销方式不能为空");
		// Only the discount, transfer-payment and cash-remittance codes pass
		// isDisplayPaymentMethod.
		Asserts.fail(!isDisplayPaymentMethod(dto.getPaymentMethod()), "核销方式仅支持折扣、转货款、现金-电汇");
		// Items are checked in list order, so the first failing line determines the error.
		for (DisplayActivityItemDTO itemDTO : dto.getActivityItemList()) {
			validateActivityItem(dto, itemDTO);
		}
	}

	/**
	 * 设置费用明细核销方式
	 *
	 * @param dto 陈列活动保存入参
	 */
	private void setActivityItemInfo(DisplayActivityDTO dto) {
		// Only items with a blank method inherit the header method; an item with its own method
		// keeps it and fails the equality check in validateActivityItem if it differs.
		Optional.ofNullable(dto)
				.map(DisplayActivityDTO::getActivityItemList)
				.ifPresent(activityItemList -> activityItemList.stream()
						.filter(Objects::nonNull)
						.filter(itemDTO -> StringUtils.isBlank(itemDTO.getPaymentMethod()))
						.forEach(itemDTO -> itemDTO.setPaymentMethod(dto.getPaymentMethod())));
	}

	/**
	 * 设置其他相关属性
	 *
	 * @param dto 陈列活动保存入参
	 */
	private void setOtherInfo(DisplayActivityDTO dto) {
		Optional.ofNullable(dto)
				.map(DisplayActivityDTO::getActivityItemList)
				.orElse(Collections.emptyList())
				.stream()
				.filter(Objects::nonNull)
				.forEach(itemDTO -> {
					// The prefix is built per item so store errors name the line, for example
					// 费用明细第2行.
					String itemPrefix = buildItemPrefix(itemDTO);
					Optional.ofNullable(itemDTO.getDisplayStoreList())
							.orElse(Collections.emptyList())
							.stream()
							.filter(Objects::nonNull)
							.forEach(storeDTO -> normalizeDisplayStoreInfo(storeDTO, itemPrefix));
				});
	}

	/**
	 * 保存其他信息
	 *
	 * @param dto          陈列活动保存入参
	 * @param activityInfo 活动
	 * @param activityItems 费用明细集合
	 */
	@Override
	protected void saveOtherInfo(DisplayActivityDTO dto, ActivityInfo activityInfo, List<ActivityItem> activityItems) {
		// Store rows for all expense lines are built first, then written in a single batch insert.
		List<ActivityItemDisplayStore> displayStoreList = buildActivityItemDisplayStores(dto, activityInfo, activityItems);
		activityItemDisplayStoreService.batchInsert(displayStoreList);
	}

	/**
	 * 构建陈列活动详情返回对象
	 *
	 * @param detailContext 活动详情上下文
	 * @return 陈列活动详情
	 */
	private DisplayActivityDetailVO buildDisplayActivityDetailVO(ActivityDetailContext detailContext) {
		DisplayActivityDetailVO detailVO = new DisplayActivityDetailVO();
		ActivityInfo activityInfo = detailContext.getActivityInfo();
		// activityItemList is excluded because the display view gets its own list, built with
		// store rows below.
		BeanUtils.copyProperties(activityInfo, detailVO, "activityItemList");
		detailVO.setStatusName(ActivityStatusEnum.queryMsgByCode(activityInfo.getStatus()));
		detailVO.setActivityItemList(buildDisplayActivityItemDetailList(detailContext));
		detailVO.setBudgetInfoList(activityDetailSupport.buildActivityBudgetInfoDetailList(detailContext));
		// Runs last because it reads the item list set above.
		fillDisplayPaymentMethod(detailVO);
		return detailVO;
	}

	/**
	 * 构建陈列活动费用明细详情
	 *
	 * @param detailContext 活动详情上下文
	 * @return 费用明细详情
	 */
	private List<DisplayActivityItemDTO> buildDisplayActivityItemDetailList(ActivityDetailContext detailContext) {
		// Base item DTOs come from the shared support; their display store rows are then fetched
		// in one query by line ID.
		List<CommonActivityItemDTO> activityItemList = activityDetailSupport.buildBaseActivityItemDetailList(detailContext);
		List<ActivityItemDisplayStore> displayStoreList = queryDetailDisplayStoreList(activityItemList);
		// Store master data is looked up once for all stores across all lines.
		Map<String, StoreVO> storeMap = queryDetailDisplayStoreMap(displayStoreList);
		// Groups the stored rows by expense line ID so each line can pick up its own rows.
		Map<Long, List<ActivityItemDisplayStore>> displayStoreMap = displayStoreList.stream()
				.filter(Objects::nonNull)
				.collect(Collectors.groupingBy(ActivityItemDisplayStore::getActivityItemId));
		List<DisplayActivityItemDTO> displayActivityItemList = Optional.ofNullable(activityItemList)
				.orElse(Collections.emptyList())
				.stream()
				.filter(Objects::nonNull)
				.map(itemDTO -> toDisplayActivityItem(itemDTO, displayStoreMap, storeMap))
				.toList();
		// Chain names are filled in afterwards, per line, because the chain lookup depends on each
		// line's sold-to code.
		fillDetailDisplayStoreChainName(displayActivityItemList);
		return displayActivityItemList;
	}

	/**
	 * 转换基础费用明细
	 *
	 * @param itemDTO 活动费用明细
	 * @return 陈列费用明细
	 */
	private DisplayActivityItemDTO toDisplayActivityItem(CommonActivityItemDTO itemDTO) {
		DisplayActivityItemDTO displayItemDTO = new DisplayActivityItemDTO();
		// itemExtend is excluded because the display type differs; it is converted separately on
		// the next line.
		BeanUtils.copyProperties(itemDTO, displayItemDTO, "itemExtend");
		displayItemDTO.setItemExtend(toDisplayActivityItemExtend(itemDTO.getItemExtend()));
		return displayItemDTO;
	}

	/**
	 * 转换基础费用明细
	 *
	 * @param itemDTO          活动费用明细
	 * @param displayStoreMap 陈列门店明细
	 * @param storeMap        门店信息
	 * @return 陈列费用明细
	 */
	private DisplayActivityItemDTO toDisplayActivityItem(CommonActivityItemDTO itemDTO,
														 Map<Long, List<ActivityItemDisplayStore>> displayStoreMap,
														 Map<String, StoreVO> storeMap) {
		// A line with no stored rows gets an empty store list, not null.
		DisplayActivityItemDTO displayItemDTO = toDisplayActivityItem(itemDTO);
		List<DisplayActivityStoreDTO> displayStoreList = Optional.ofNullable(displayStoreMap.get(itemDTO.getId()))
				.orElse(Collections.emptyList())
				.stream()
				.filter(Objects::nonNull)
				.map(displayStore -> toDisplayActivityStoreDTO(displayStore, storeMap.get(displayStore.getStoreCode())))
				.toList();
		displayItemDTO.setDisplayStoreList(displayStoreList);
		return displayItemDTO;
	}

	/**
	 * 转换基础费用明细扩展信息
	 *
	 * @param itemExtendDTO 活动费用明细扩展信息
	 * @return 陈列费用明细扩展信息
	 */
	private DisplayActivityItemExtendDTO toDisplayActivityItemExtend(CommonActivityItemExtendDTO itemExtendDTO) {
		// A null extension stays null.
		return Optional.ofNullable(itemExtendDTO)
				.map(item -> {
					DisplayActivityItemExtendDTO displayItemExtendDTO = new DisplayActivityItemExtendDTO();
					BeanUtils.copyProperties(item, displayItemExtendDTO);
					return displayItemExtendDTO;
				})
				.orElse(null);
	}

	/**
	 * 查询详情使用的陈列门店明细
	 *
	 * @param activityItemList 费用明细
	 * @return 陈列门店明细
	 */
	private List<ActivityItemDisplayStore> queryDetailDisplayStoreList(List<CommonActivityItemDTO> activityItemList) {
		// Collects the distinct non-null line IDs for the batch query.
		List<Long> activityItemIds = Optional.ofNullable(activityItemList)
				.orElse(Collections.emptyList())
				.stream()
				.filter(Objects::nonNull)
				.map(CommonActivityItemDTO::getId)
				.filter(Objects::nonNull)
				.distinct()
				.toList();
		return activityItemDisplayStoreService.selectByActivityItemIds(activityItemIds);
	}

	/**
	 * 查询详情使用的门店信息
	 *
	 * @param displayStoreList 陈列门店明细
	 * @return 门店信息
	 */
	private Map<String, StoreVO> queryDetailDisplayStoreMap(List<ActivityItemDisplayStore> displayStoreList) {
		List<String> storeCodes = Optional.ofNullable(displayStoreList)
				.orElse(Collections.emptyList())
				.stream()
				.filter(Objects::nonNull)
				.map(ActivityItemDisplayStore::getStoreCode)
				.filter(StringUtils::isNotBlank)
				.distinct()
				.toList();
		// Makes no remote call when there are no store codes.
		if (CollUtil.isEmpty(storeCodes)) {
			return Collections.emptyMap();
		}
		List<StoreVO> storeList = FeignUtil.data(storeClient.queryStoreByCodes(storeCodes));
		return Optional.ofNullable(storeList)
				.orElse(Collections.emptyList())
				.stream()
				.filter(Objects::nonNull)
				.filter(store -> StringUtils.isNotBlank(store.getStoreCode()))
				.collect(Collectors.toMap(StoreVO::getStoreCode, Function.identity(), (v1, v2) -> v1));
	}

	/**
	 * 转换详情返回的陈列门店对象
	 *
	 * @param displayStore 陈列门店明细
	 * @param store        门店信息
	 * @return 陈列门店对象
	 */
	private DisplayActivityStoreDTO toDisplayActivityStoreDTO(ActivityItemDisplayStore displayStore, StoreVO store) {
		DisplayActivityStoreDTO storeDTO = new DisplayActivityStoreDTO();
		// Stored fields are copied first, then the four names are taken from the current store
		// master; when the store is missing from the master those names are null.
		BeanUtils.copyProperties(displayStore, storeDTO);
		storeDTO.setStoreName(Optional.ofNullable(store).map(StoreVO::getStoreLocalName).orElse(null));
		storeDTO.setProvinceName(Optional.ofNullable(store).map(StoreVO::getGeoName2).orElse(null));
		storeDTO.setCityName(Optional.ofNullable(store).map(StoreVO::getGeoName4).orElse(null));
		storeDTO.setStoreSubTypeName(Optional.ofNullable(store).map(StoreVO::getStoreSubType).orElse(null));
		return storeDTO;
	}

	/**
	 * 补充详情门店明细中的连锁名称
	 *
	 * @param itemList 费用明细列表
	 */
	private void fillDetailDisplayStoreChainName(List<DisplayActivityItemDTO> itemList) {
		Optional.ofNullable(itemList)
				.orElse(Collections.emptyList())
				.stream()
				.filter(Objects::nonNull)
				.forEach(itemDTO -> {
					// One chain lookup per expense line, using that line's sold-to code; a chain
					// code not in the dealer's list gets a null name.
					Map<String, String> chainNameMap = queryDisplayChainNameMap(itemDTO);
					Optional.ofNullable(itemDTO.getDisplayStoreList())
							.orElse(Collections.emptyList())
							.stream()
							.filter(Objects::nonNull)
							.filter(storeDTO -> StringUtils.isNotBlank(storeDTO.getChainCode()))
							.forEach(storeDTO -> storeDTO.setChainName(chainNameMap.get(storeDTO.getChainCode())));
				});
	}

	/**
	 * 查询陈列门店使用的连锁名称
	 *
	 * @param itemDTO 费用明细
	 * @return 连锁编码与名称映射
	 */
	private Map<String, String> queryDisplayChainNameMap(DisplayActivityItemDTO itemDTO) {
		List<String> chainCodes = Optional.ofNullable(itemDTO)
				.map(DisplayActivityItemDTO::getDisplayStoreList)
				.orElse(Collections.emptyList())
				.stream()
				.filter(Objects::nonNull)
				.map(DisplayActivityStoreDTO::getChainCode)
				.filter(StringUtils::isNotBlank)
				.distinct()
				.toList();
		String soldToCode = Optional.ofNullable(itemDTO)
				.map(CommonActivityItemDTO::getSoldToCode)
				.orElse(null);
		// Without chain codes or a sold-to code this returns an empty map, so every store on the
		// line that has a chain code gets a null chain name.
		if (CollUtil.isEmpty(chainCodes) || StringUtils.isBlank(soldToCode)) {
			return Collections.emptyMap();
		}
		CustomerStoreQueryDTO query = new CustomerStoreQueryDTO();
		// Asks for all options unpaged, so filtering by code happens locally below.
		query.nonPagination();
		query.setSoldToCode(soldToCode);
		PageResult<CommonVO> chainPage = FeignUtil.data(customerRelatedClient.chainDealerOptions(query));
		return Optional.ofNullable(chainPage)
				.map(PageResult::getDatas)
				.orElse(Collections.emptyList())
				.stream()
				.filter(Objects::nonNull)
				.filter(chain -> chainCodes.contains(chain.getCode()))
				.collect(Collectors.toMap(CommonVO::getCode, CommonVO::getName, (v1, v2) -> v1));
	}

	/**
	 * 补齐详情返回的核销方式
	 *
	 * @param detailVO 陈列活动详情
	 */
	private void fillDisplayPaymentMethod(DisplayActivityDetailVO detailVO) {
		// Only fills the header method when it is null, using the first non-blank item method.
		// Example: header null, item methods null, X, Y, so the header becomes X.
		Optional.ofNullable(detailVO)
				.filter(vo -> Objects.isNull(vo.getPaymentMethod()))
				.map(DisplayActivityDetailVO::getActivityItemList)
				.ifPresent(activityItemList -> activityItemList.stream()
						.filter(Objects::nonNull)
						.map(CommonActivityItemDTO::getPaymentMethod)
						.filter(StringUtils::isNotBlank)
						.findFirst()
						.ifPresent(detailVO::setPaymentMethod));
	}

	/**
	 * 规范陈列门店计划月份和预估费用
	 *
	 * @param storeDTO   陈列门店信息
	 * @param itemPrefix 校验提示前缀
	 */
	private void normalizeDisplayStoreInfo(DisplayActivityStoreDTO storeDTO, String itemPrefix) {
		Asserts.notNull(storeDTO, itemPrefix + "陈列门店明细不能为空");
		// Both months must be in two-digit yyyy-MM form here; the looser formats are accepted only
		// by the import parser, whose output is already yyyy-MM.
		YearMonth startMonth = parseDisplayStoreYearMonth(storeDTO.getPlanDisplayStartMonth(), itemPrefix + "计划陈列开始月份");
		YearMonth endMonth = parseDisplayStoreYearMonth(storeDTO.getPlanDisplayEndMonth(), itemPrefix + "计划陈列结束月份");
		// Equal months are allowed: 2024-05 to 2024-05 counts as one month.
		Asserts.fail(endMonth.isBefore(startMonth), itemPrefix + "计划陈列月份结束月份不能早于开始月份");
		// Writing the formatted value back keeps the stored text in canonical form.
		storeDTO.setPlanDisplayStartMonth(startMonth.format(PLAN_DISPLAY_MONTH_FORMATTER));
		storeDTO.setPlanDisplayEndMonth(endMonth.format(PLAN_DISPLAY_MONTH_FORMATTER));
		// The estimated fee is always recomputed from the level and the months, replacing any
		// value the client sent; a null level gives a null fee, and validateDisplayStoreList then
		// rejects the missing level.
		storeDTO.setEstimateDisplayFee(calculateEstimateDisplayFee(
				storeDTO.getDisplayFeeLevel(),
				new String[]{storeDTO.getPlanDisplayStartMonth(), storeDTO.getPlanDisplayEndMonth()}
		));
	}

	/**
	 * 解析陈列门店计划月份
	 *
	 * @param month     月份文本
	 * @param fieldName 字段名称
	 * @return 年月
	 */
	private YearMonth parseDisplayStoreYearMonth(String month, String fieldName) {
		Asserts.notBlank(month, fieldName + "不能为空");
		try {
			// The month must have two digits: 2024-3 fails, 2024-03 passes.
			return YearMonth.parse(month, PLAN_DISPLAY_MONTH_FORMATTER);
		} catch (DateTimeParseException e) {
			Asserts.fail(fieldName + "格式错误，请使用yyyy-mm格式");
			return null;
		}
	}

	/**
	 * 构建陈列门店明细实体
	 *
	 * @param dto           陈列活动保存入参
	 * @param activityInfo  活动
	 * @param activityItems 费用明细实体
	 * @return 陈列门店明细实体集合
	 */
	private List<ActivityItemDisplayStore> buildActivityItemDisplayStores(DisplayActivityDTO dto,
																		  ActivityInfo activityInfo,
																		  List<ActivityItem> activityItems) {
		List<DisplayActivityItemDTO> itemDTOList = Optional.ofNullable(dto)
				.map(BaseActivityDTO::getActivityItemList)
				.orElse(Collections.emptyList());
		// Nothing is stored when either list is empty.
		if (CollUtil.isEmpty(itemDTOList) || CollUtil.isEmpty(activityItems)) {
			return Collections.emptyList();
		}
		List<ActivityItemDisplayStore> displayStoreList = new ArrayList<>();
		// DTO lines and saved entities are paired by position, so activityItems must be in the
		// same order as the DTO lines and at least as long; each store row takes the ID of the
		// entity at the same position.
		for (int i = 0; i < itemDTOList.size(); i++) {
			DisplayActivityItemDTO itemDTO = itemDTOList.get(i);
			ActivityItem activityItem = activityItems.get(i);
			Optional.ofNullable(itemDTO)
					.map(DisplayActivityItemDTO::getDisplayStoreList)
					.orElse(Collections.emptyList())
					.stream()
					.filter(Objects::nonNull)
					.map(storeDTO -> toActivityItemDisplayStore(storeDTO, activityInfo, activityItem))
					.forEach(displayStoreList::add);
		}
		return displayStoreList;
	}

	/**
	 * 转换陈列门店明细实体
	 *
	 * @param storeDTO      陈列门店明细
	 * @param activityInfo  活动
	 * @param activityItem  费用明细实体
	 * @return 陈列门店明细实体
	 */
	private ActivityItemDisplayStore toActivityItemDisplayStore(DisplayActivityStoreDTO storeDTO,
																ActivityInfo activityInfo,
																ActivityItem activityItem) {
		ActivityItemDisplayStore displayStore = new ActivityItemDisplayStore();
		BeanUtils.copyProperties(storeDTO, displayStore);
		// Each row gets a new ID before insert.
		displayStore.newId();
		// Stamps the current token user as the operator.
		displayStore.setOperationUser(getTokenUser(), Boolean.TRUE);
		// Links the row to both the activity and its expense line; detail later groups rows by the
		// line ID.
		displayStore.setActivityId(activityInfo.getId());
		displayStore.setActivityItemId(activityItem.getId());
		return displayStore;
	}

	/**
	 * 费用明细校验
	 *
	 * @param dto     陈列活动保存入参
	 * @param itemDTO 费用明细
	 */
	private void validateActivityItem(DisplayActivityDTO dto, DisplayActivityItemDTO itemDTO) {
		Asserts.notNull(itemDTO, "费用明细不能为空");
		String itemPrefix = buildItemPrefix(itemDTO);
		Asserts.notNull(itemDTO.getIndex(), itemPrefix + "序号不能为空");
		Asserts.notBlank(itemDTO.getSoldToCode(), itemPrefix + "经销商不能为空");
		Asserts.notBlank(itemDTO.getActivityTypeCode(), itemPrefix + "活动类型不能为空");
		Asserts.notEmpty(itemDTO.getMaterialSeriesCodeList(), itemPrefix + "品牌不能为空");
		Asserts.notBlank(itemDTO.getBudgetTypeCode(), itemPrefix + "项目预算不能为空");
		Asserts.notBlank(itemDTO.getExpenseTypeCode(), itemPrefix + "财务预算项目不能为空");
		Asserts.notBlank(itemDTO.getCommitmentItem(), itemPrefix + "承诺项目不能为空");
		Asserts.notBlank(itemDTO.getPaymentMethod(), itemPrefix + "核销方式不能为空");
		// Because setActivityItemInfo filled blank item methods from the header, this only fails
		// for an item that set a different method itself.
		Asserts.fail(!StringUtils.equals(dto.getPaymentMethod(), itemDTO.getPaymentMethod()),
				itemPrefix + "核销方式必须与主信息一致");
		// The discount payment method requires commitment item G2N; the other allowed methods
		// accept any non-blank commitment item.
		Asserts.fail(StringUtils.equals(PaymentTypeEnum.ACTIVITY_DISCOUNT.getCode(), itemDTO.getPaymentMethod())
						&& !StringUtils.equals(COMMITMENT_ITEM_G2N, itemDTO.getCommitmentItem()),
				itemPrefix + "核销方式为折扣时承诺项目必须为G2N");
		Asserts.notBlank(itemDTO.getHierarchyCode(), itemPrefix + "费用使用部门不能为空");
		Asserts.notBlank(itemDTO.getBudgetOwnerCode(), itemPrefix + "预算部门不能为空");
		Asserts.notNull(itemDTO.getAmountWithoutTax(), itemPrefix + "申请金额不能为空");
		Asserts.fail(itemDTO.getAmountWithoutTax().compareTo(BigDecimal.ZERO) <= 0, itemPrefix + "申请金额必须大于0");
		// Scale is checked on the BigDecimal as sent: 100.5 passes and 100.005 fails, and 100.000
		// also fails because its scale is 3.
		Asserts.fail(itemDTO.getAmountWithoutTax().scale() > 2, itemPrefix + "申请金额最多保留2位小数");
		validateDisplayStoreList(itemDTO, itemPrefix);
	}

	private String buildItemPrefix(DisplayActivityItemDTO itemDTO) {
		// Produces prefixes like 费用明细第3行 when the index is set, or just 费用明细 when it is null.
		return Optional.ofNullable(itemDTO)
				.map(DisplayActivityItemDTO::getIndex)
				.map(index -> "费用明细第" + index + "行")
				.orElse("费用明细");
	}

	/**
	 * 陈列门店明细校验
	 *
	 * @param itemDTO   费用明细
	 * @param itemPrefix 校验提示前缀
	 */
	private void validateDisplayStoreList(DisplayActivityItemDTO itemDTO, String itemPrefix) {
		Asserts.notEmpty(itemDTO.getDisplayStoreList(), itemPrefix + "陈列门店明细不能为空");
		Set<String> storeCodeSet = new HashSet<>();
		for (DisplayActivityStoreDTO storeDTO : itemDTO.getDisplayStoreList()) {
			Asserts.notNull(storeDTO, itemPrefix + "陈列门店明细不能为空");
			Asserts.notBlank(storeDTO.getStoreCode(), itemPrefix + "门店编码不能为空");
			// Duplicate store codes within one line are rejected; the same store on two different
			// lines is not checked here.
			Asserts.fail(!storeCodeSet.add(storeDTO.getStoreCode()), itemPrefix + storeDTO.getStoreCode() + "门店编码重复");
			Asserts.notBlank(storeDTO.getStoreName(), itemPrefix + "门店名称不能为空");
			Asserts.notBlank(storeDTO.getCityCode(), itemPrefix + "城市不能为空");
			Asserts.notBlank(storeDTO.getCityName(), itemPrefix + "城市不能为空");
			Asserts.notBlank(storeDTO.getStoreSubTypeCode(), itemPrefix + "门店子类型不能为空");
			Asserts.notBlank(storeDTO.getStoreSubTypeName(), itemPrefix + "门店子类型不能为空");
			Asserts.notNull(storeDTO.getDisplayFeeLevel(), itemPrefix + "陈列费标准等级不能为空");
			Asserts.notBlank(storeDTO.getPlanDisplayStartMonth(), itemPrefix + "计划陈列开始月份不能为空");
			Asserts.notBlank(storeDTO.getPlanDisplayEndMonth(), itemPrefix + "计划陈列结束月份不能为空");
			// The estimate was recomputed during preparation, so it is null only when the level
			// was null, which the check above already catches.
			Asserts.notNull(storeDTO.getEstimateDisplayFee(), itemPrefix + "预估陈列费不能为空");
		}
	}

	/**
	 * 判断是否允许使用的陈列核销方式
	 *
	 * @param paymentMethod 核销方式
	 * @return 是否允许
	 */
	private boolean isDisplayPaymentMethod(String paymentMethod) {
		return StringUtils.equals(PaymentTypeEnum.ACTIVITY_DISCOUNT.getCode(), paymentMethod)
				|| StringUtils.equals(PaymentTypeEnum.ACTIVITY_TRANSFER_PAYMENT.getCode(), paymentMethod)
				|| StringUtils.equals(PaymentTypeEnum.ACTIVITY_CASH_REMITTANCE.getCode(), paymentMethod);
	}

	/**
	 * 判断导入行是否有实质数据
	 *
	 * @param importVO 陈列活动门店导入VO
	 * @return 是否有实质数据
	 */
	private boolean hasDisplayStoreImportValue(DisplayActivityStoreImportVO importVO) {
		// A row counts as data if any of these columns is filled; the province, city and store
		// subtype name columns are not considered.
		return StringUtils.isNotBlank(importVO.getChainCode())
				|| StringUtils.isNotBlank(importVO.getChainName())
				|| StringUtils.isNotBlank(importVO.getStoreCode())
				|| StringUtils.isNotBlank(importVO.getStoreName())
				|| StringUtils.isNotBlank(importVO.getPlanDisplayMonth())
				|| Optional.ofNullable(importVO.getDisplayFeeLevel()).isPresent()
				|| Optional.ofNullable(importVO.getEstimateDisplayFee()).isPresent();
	}

	/**
	 * 查询陈列活动连锁经销商
	 *
	 * @param importList  陈列活动门店导入VO集合
	 * @param soldToCode 经销商编码
	 * @return 连锁编码与连锁信息映射
	 */
	private Map<String, CommonVO> queryDisplayChainMap(List<DisplayActivityStoreImportVO> importList, String soldToCode) {
		// Distinct non-blank chain codes from the sheet.
		List<String> chainCodes = importList.stream()
				.map(DisplayActivityStoreImportVO::getChainCode)
				.filter(StringUtils::isNotBlank)
				.distinct()
				.toList();
		if (CollUtil.isEmpty(chainCodes)) {
			return Collections.emptyMap();
		}
		// The dealer code is demanded only when some row names a chain.
		Asserts.notBlank(soldToCode, "经销商编码不能为空");
		CustomerStoreQueryDTO query = new CustomerStoreQueryDTO();
		query.nonPagination();
		query.setSoldToCode(soldToCode);
		PageResult<CommonVO> chainPage = FeignUtil.data(customerRelatedClient.chainDealerOptions(query));
		List<CommonVO> chainList = Optional.ofNullable(chainPage)
				.map(PageResult::getDatas)
				.orElse(Collections.emptyList());
		// An empty option list yields an empty map, so any chain code in the sheet then fails
		// validation.
		if (CollUtil.isEmpty(chainList)) {
			return Collections.emptyMap();
		}
		// Only options whose code appears in the sheet are kept; for duplicate codes the first is
		// kept.
		return chainList.stream()
				.filter(Objects::nonNull)
				.filter(item -> StringUtils.isNotBlank(item.getCode()))
				.filter(item -> chainCodes.contains(item.getCode()))
				.collect(Collectors.toMap(CommonVO::getCode, Function.identity(), (v1, v2) -> v1));
	}

	/**
	 * 查询陈列活动门店
	 *
	 * @param importList 陈列活动门店导入VO集合
	 * @return 门店编码与门店信息映射
	 */
	private Map<String, StoreVO> queryDisplayStoreMap(List<DisplayActivityStoreImportVO> importList) {
		List<String> storeCodes = importList.stream()
				.map(DisplayActivityStoreImportVO::getStoreCode)
				.filter(StringUtils::isNotBlank)
				.distinct()
				.toList();
		if (CollUtil.isEmpty(storeCodes)) {
			return Collections.emptyMap();
		}
		List<StoreVO> storeList = FeignUtil.data(storeClient.queryStoreByCodes(storeCodes));
		// If no stores are found the map stays empty, and validation then rejects the first row's
		// store code.
		if (CollUtil.isEmpty(storeList)) {
			return Collections.emptyMap();
		}
		return storeList.stream()
				.filter(Objects::nonNull)
				.filter(item -> StringUtils.isNotBlank(item.getStoreCode()))
				.collect(Collectors.toMap(StoreVO::getStoreCode, Function.identity(), (v1, v2) -> v1));
	}

	/**
	 * 校验陈列活动门店导入数据
	 *
	 * @param importList  陈列活动门店导入VO集合
	 * @param chainMap    连锁信息映射
	 * @param storeMap    门店信息映射
	 */
	private void validateDisplayStoreImportData(List<DisplayActivityStoreImportVO> importList,
												Map<String, CommonVO> chainMap,
												Map<String, StoreVO> storeMap) {
		// Tracks the store codes already seen, so a repeat within the sheet is rejected.
		Set<String> storeCodeSet = new HashSet<>();
		for (DisplayActivityStoreImportVO importVO : importList) {
			String chainCode = importVO.getChainCode();
			// The chain code is optional, but a given one must be among the dealer's chain
			// options.
			if (StringUtils.isNotBlank(chainCode) && !chainMap.containsKey(chainCode)) {
				throw new ExcelAnalysisException(chainCode + I18nUtil.getMessage("连锁编码错误"));
			}
			String storeCode = importVO.getStoreCode();
			if (StringUtils.isBlank(storeCode)) {
				throw new ExcelAnalysisException("门店编码不能为空");
			}
			if (!storeCodeSet.add(storeCode)) {
				throw new ExcelAnalysisException(storeCode + "门店编码重复");
			}
			if (!storeMap.containsKey(storeCode)) {
				throw new ExcelAnalysisException(storeCode + I18nUtil.getMessage("门店编码错误"));
			}
			// The master record must carry a name, city and subtype, because the DTO takes these
			// from the master.
			validateDisplayStoreMasterRequired(storeCode, storeMap.get(storeCode));
			// Parsed here only to validate; the result is discarded and the month is parsed again
			// in toDisplayActivityStoreDTO.
			parsePlanDisplayMonth(importVO.getPlanDisplayMonth());
		}
	}

	private void validateDisplayStoreMasterRequired(String storeCode, StoreVO store) {
		// Each check treats a null store the same as blank fields.
		if (StringUtils.isBlank(Optional.ofNullable(store).map(StoreVO::getStoreLocalName).orElse(null))) {
			throw new ExcelAnalysisException(storeCode + "门店名称不能为空");
		}
		if (StringUtils.isBlank(Optional.ofNullable(store).map(StoreVO::getGeoCode4).orElse(null))
				|| StringUtils.isBlank(Optional.ofNullable(store).map(StoreVO::getGeoName4).orElse(null))) {
			throw new ExcelAnalysisException(storeCode + "城市不能为空");
		}
		if (StringUtils.isBlank(Optional.ofNullable(store).map(StoreVO::getStoreSubTypeCode).orElse(null))
				|| StringUtils.isBlank(Optional.ofNullable(store).map(StoreVO::getStoreSubType).orElse(null))) {
			throw new ExcelAnalysisException(storeCode + "门店子类型不能为空");
		}
	}

	/**
	 * 查询陈列费标准映射
	 *
	 * @param storeMap 门店信息映射
	 * @return 城市编码与陈列费标准映射
	 */
	private Map<String, ActivityDisplayFeeRuleListVO> queryDisplayFeeRuleMap(Map<String, StoreVO> storeMap) {
		Map<String, ActivityDisplayFeeRuleListVO> displayFeeRuleMap = new HashMap<>();
		// Distinct city codes of all the stores found.
		List<String> cityCodes = storeMap.values().stream()
				.filter(Objects::nonNull)
				.map(StoreVO::getGeoCode4)
				.filter(StringUtils::isNotBlank)
				.distinct()
				.toList();
		// One remote query per distinct city; for example, stores in three cities cause three
		// calls.
		for (String cityCode : cityCodes) {
			ActivityDisplayFeeRuleListQuery query = new ActivityDisplayFeeRuleListQuery();
			query.nonPagination();
			query.setStatus(PromotionGuidelineStatusEnum.EFFECTIVE.getCode());
			query.setCityCodeList(Collections.singletonList(cityCode));
			PageResult<ActivityDisplayFeeRuleListVO> pageResult =
					FeignUtil.data(promotionGuidelineClient.pageDisplayFeeRuleList(query));
			// The first effective rule returned for a city is used; a city without a rule is left
			// out of the map.
			Optional.ofNullable(pageResult)
					.map(PageResult::getDatas)
					.filter(CollUtil::isNotEmpty)
					.map(datas -> datas.get(0))
					.ifPresent(displayFeeRule -> displayFeeRuleMap.put(cityCode, displayFeeRule));
		}
		return displayFeeRuleMap;
	}

	/**
	 * 陈列活动门店导入VO转陈列活动门店DTO
	 *
	 * @param importVO          陈列活动门店导入VO
	 * @param chain             连锁经销商信息
	 * @param store             门店信息
	 * @param displayFeeRuleMap 城市编码与陈列费标准映射
	 * @return 陈列活动门店DTO
	 */
	private DisplayActivityStoreDTO toDisplayActivityStoreDTO(DisplayActivityStoreImportVO importVO,
															  CommonVO chain,
															  StoreVO store,
															  Map<String, ActivityDisplayFeeRuleListVO> displayFeeRuleMap) {
		DisplayActivityStoreDTO storeDTO = new DisplayActivityStoreDTO();
		storeDTO.setChainCode(importVO.getChainCode());
		// A chain code absent from the map, or no chain code at all, gives a null name.
		storeDTO.setChainName(Optional.ofNullable(chain).map(CommonVO::getName).orElse(null));
		storeDTO.setStoreCode(importVO.getStoreCode());
		// Names prefer the store master and fall back to the sheet text only when the store is
		// null.
		storeDTO.setStoreName(Optional.ofNullable(store).map(StoreVO::getStoreLocalName).orElse(importVO.getStoreName()));
		storeDTO.setProvinceCode(Optional.ofNullable(store).map(StoreVO::getGeoCode2).orElse(null));
		storeDTO.setProvinceName(Optional.ofNullable(store).map(StoreVO::getGeoName2).orElse(importVO.getProvinceName()));
		storeDTO.setCityCode(Optional.ofNullable(store).map(StoreVO::getGeoCode4).orElse(null));
		storeDTO.setCityName(Optional.ofNullable(store).map(StoreVO::getGeoName4).orElse(importVO.getCityName()));
		storeDTO.setStoreSubTypeCode(Optional.ofNullable(store).map(StoreVO::getStoreSubTypeCode).orElse(null));
		storeDTO.setStoreSubTypeName(Optional.ofNullable(store).map(StoreVO::getStoreSubType).orElse(importVO.getStoreSubTypeName()));
		// A store whose city has no effective rule fails the whole import, with the city name in
		// the message.
		ActivityDisplayFeeRuleListVO displayFeeRule = Optional.ofNullable(store)
				.map(StoreVO::getGeoCode4)
				.map(displayFeeRuleMap::get)
				.orElseThrow(() -> new ExcelAnalysisException(storeDTO.getCityName() + "未匹配到陈列费标准"));
		storeDTO.setDisplayRuleCode(displayFeeRule.getRuleCode());
		// The level is the rule's unit price; the sheet's own level and estimated fee columns are
		// not read here.
		storeDTO.setDisplayFeeLevel(displayFeeRule.getUnitPrice());
		String[] planDisplayMonths = parsePlanDisplayMonth(importVO.getPlanDisplayMonth());
		storeDTO.setPlanDisplayStartMonth(planDisplayMonths[0]);
		storeDTO.setPlanDisplayEndMonth(planDisplayMonths[1]);
		// Example: unit price 300, months 2024-01 to 2024-03, so 3 months and a fee of 900.00.
		storeDTO.setEstimateDisplayFee(calculateEstimateDisplayFee(displayFeeRule.getUnitPrice(), planDisplayMonths));
		return storeDTO;
	}

	/**
	 * 解析计划陈列月份
	 *
	 * @param planDisplayMonth 导入的计划陈列月份
	 * @return 结果：[0]开始月份，[1]结束月份，yyyy-MM格式
	 */
	private String[] parsePlanDisplayMonth(String planDisplayMonth) {
		if (StringUtils.isBlank(planDisplayMonth)) {
			throw new ExcelAnalysisException("计划陈列月份不能为空");
		}
		String[] months = splitPlanDisplayMonth(planDisplayMonth);
		// More than two parts, such as 2024-01至2024-02至2024-03, is a format error.
		if (months.length > 2) {
			throwPlanDisplayMonthFormatException(planDisplayMonth);
		}
		String startMonth = months[0].trim();
		// A single part means a one-month plan, with start and end the same month.
		String endMonth = months.length == 1 ? startMonth : months[1].trim();
		// Errors quote the whole original cell value rather than only the half that failed.
		YearMonth start = parsePlanDisplayYearMonth(startMonth, planDisplayMonth);
		YearMonth end = parsePlanDisplayYearMonth(endMonth, planDisplayMonth);
		if (end.isBefore(start)) {
			throw new ExcelAnalysisException(planDisplayMonth + "计划陈列月份结束月份不能早于开始月份");
		}
		// The output is canonical yyyy-MM, so 2024/3 becomes 2024-03.
		return new String[]{start.format(PLAN_DISPLAY_MONTH_FORMATTER), end.format(PLAN_DISPLAY_MONTH_FORMATTER)};
	}

	/**
	 * 拆分计划陈列月份范围
	 *
	 * @param planDisplayMonth 导入的计划陈列月份
	 * @return 拆分后的月份数组
	 */
	private String[] splitPlanDisplayMonth(String planDisplayMonth) {
		String month = planDisplayMonth.trim();
		// Separators are tried in the order 至, ASCII tilde, fullwidth tilde; the first one present
		// decides the split.
		if (month.contains("至")) {
			// String.split drops trailing empty parts, so 2024-01至 yields one part and is read as
			// a single month.
			return month.split("至");
		}
		if (month.contains("~")) {
			return month.split("~");
		}
		if (month.contains("～")) {
			return month.split("～");
		}
		// Spaces are removed only for the dash-range test, so 2024-1 - 2024-3 becomes
		// 2024-1-2024-3.
		String normalized = month.replace(" ", "");
		if (normalized.matches("\\d{4}-\\d{1,2}-\\d{4}-\\d{1,2}")) {
			// Searching for a dash from position 5 skips the year's own dash at 4. Example:
			// 2024-12-2025-01 has its next dash at 7, giving 2024-12 and 2025-01.
			return new String[]{normalized.substring(0, normalized.indexOf('-', 5)), normalized.substring(normalized.indexOf('-', 5) + 1)};
		}
		// No range form matched, so the trimmed text is treated as one month.
		return new String[]{month};
	}

	/**
	 * 解析单个计划陈列月份
	 *
	 * @param month          月份文本
	 * @param originalValue 原始计划陈列月份
	 * @return 年月
	 */
	private YearMonth parsePlanDisplayYearMonth(String month, String originalValue) {
		// Formatters are tried in list order (yyyy-M, yyyy/M, yyyyMM), and the first that parses
		// wins. Example: 2024/3 fails the first and parses with the second.
		for (DateTimeFormatter formatter : PLAN_DISPLAY_MONTH_PARSE_FORMATTERS) {
			try {
				return YearMonth.parse(month, formatter);
			} catch (DateTimeParseException ignored) {
			}
		}
		throwPlanDisplayMonthFormatException(originalValue);
		return null;
	}

	private void throwPlanDisplayMonthFormatException(String planDisplayMonth) {
		// Thrown as ExcelAnalysisException like the other import errors, quoting the original cell
		// value.
		throw new ExcelAnalysisException(planDisplayMonth + "计划陈列月份格式错误，支持yyyy-mm、yyyy/m、yyyymm格式");
	}

	/**
	 * 计算预估陈列费
	 *
	 * @param displayFeeLevel    陈列费标准等级
	 * @param planDisplayMonths 计划陈列月份
	 * @return 预估陈列费
	 */
	private BigDecimal calculateEstimateDisplayFee(BigDecimal displayFeeLevel, String[] planDisplayMonths) {
		// A null level, or fewer than two months, gives a null fee instead of an error.
		if (Optional.ofNullable(displayFeeLevel).isEmpty()
				|| Optional.ofNullable(planDisplayMonths).map(months -> months.length < 2).orElse(true)) {
			return null;
		}
		YearMonth startMonth = YearMonth.parse(planDisplayMonths[0], PLAN_DISPLAY_MONTH_FORMATTER);
		YearMonth endMonth = YearMonth.parse(planDisplayMonths[1], PLAN_DISPLAY_MONTH_FORMATTER);
		// The month count is inclusive: 2024-11 to 2025-02 is 3 months apart, plus 1, giving 4.
		long monthCount = ChronoUnit.MONTHS.between(startMonth, endMonth) + 1;
		// Rounded HALF_UP to two decimals; for example 123.455 × 1 becomes 123.46.
		return displayFeeLevel.multiply(BigDecimal.valueOf(monthCount)).setScale(2, RoundingMode.HALF_UP);
	}
}
