package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.SettingRelatedClient;
import com.renrelin.sip.dataCenter.dto.CalendarFiscalInfoAndDaysDTO;
import com.renrelin.sip.dataCenter.enums.TimeDimension;
import com.renrelin.sip.dataCenter.vo.CalendarFiscalInfoAndDaysVO;
import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.BusinessException;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectBomBurst;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchySplit;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectSpecialFundEntity;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchySplitMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectSpecialFundMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectBomBurstDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullV2DTO;
import com.renrelin.sip.tpm.activity.dto.ProjectInfoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemV2DTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundDTO;
import com.renrelin.sip.tpm.activity.enums.ProjectItemStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.budget.client.BudgetClient;
import com.renrelin.sip.tpm.budget.dto.BudgetYtdUsableBalanceDTO;
import com.renrelin.sip.tpm.budget.vo.expensecontrol.BudgetYtdUsableTsVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {

	@Resource
	private SettingRelatedClient settingRelatedClient;
	@Resource
	private ProjectSpecialFundMapper projectSpecialFundMapper;
	@Resource
	private BudgetClient budgetClient;
	@Resource
	private ProjectItemMapper projectItemMapper;
	@Resource
	private ProjectItemHierarchyMapper projectItemHierarchyMapper;
	@Resource
	private ProjectItemHierarchySplitMapper projectItemHierarchySplitMapper;
	@Resource
	private ProjectBomBurstService projectBomBurstService;

	@Override
	@Transactional(rollbackFor = Exception.class)
	public Long saveV2(ProjectFullV2DTO dto, TokenUser tokenUser) {
		log.info("V2保存方案 开始");

		// 1. 获取财务日历数据（YearMonth -> VO）
		List<CalendarFiscalInfoAndDaysVO> calendarData = FeignUtil.data(settingRelatedClient.getFiscalInfoAndDays(new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH, dto.getProjectInfo().getProjectStartDate(), dto.getProjectInfo().getProjectEndDate())));

		// Keys are fiscal year times 100 plus fiscal month, e.g. year 2024 and month 3 give
		// 202403; the same shape is built from calendar dates in calculateMonthSplit, so the
		// lookup there only hits when fiscal and calendar months line up. Duplicate keys keep the
		// first entry.
		Map<Integer, CalendarFiscalInfoAndDaysVO> daysVOMap = calendarData.stream().collect(Collectors.toMap(calendarItem -> Integer.valueOf(calendarItem.getFiscalYearCode()) * 100 + Integer.valueOf(calendarItem.getFiscalMonthCode()), Function.identity(), (v1, v2) -> v1));

		// 2. 校验主信息 + 所有Items
		checkProjectInfoV2(dto, daysVOMap);

		ProjectInfo projectInfo = toDealSaveProjectInfoV2(dto.getProjectInfo());
		log.info("V2保存方案 主信息已保存，projectId={}, projectCode={}", projectInfo.getId(), projectInfo.getProjectCode());

		// 3. 保存拆分维度规则
		saveProjectBomBurstRules(dto.getBomBurstRules(), projectInfo.getId(), projectInfo.getBusinessZoneId());

		// 清理旧的明细/层级/拆分数据
		List<ProjectItem> oldItems = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery().eq(ProjectItem::getProjectId, projectInfo.getId()));
		// Old items and their hierarchy and split rows are removed before the new ones are
		// written, so a resave replaces the detail set rather than adding to it; edited items keep
		// their IDs but are re-created through saveOrUpdate.
		if (CollUtil.isNotEmpty(oldItems)) {
			List<Long> oldItemIds = oldItems.stream().map(ProjectItem::getId).collect(Collectors.toList());
			projectItemMapper.deleteByIds(oldItemIds);
			projectItemHierarchyMapper.delete(Wrappers.<ProjectItemHierarchy>lambdaQuery().in(ProjectItemHierarchy::getItemId, oldItemIds));
			projectItemHierarchySplitMapper.delete(Wrappers.<ProjectItemHierarchySplit>lambdaQuery().in(ProjectItemHierarchySplit::getItemId, oldItemIds));
		}

		if (CollUtil.isNotEmpty(dto.getItemList())) {
			List<ProjectItemHierarchy> allHierarchyList = new ArrayList<>();
			List<ProjectItemHierarchySplit> allSplitList = new ArrayList<>(); // 收集拆分数据

			// detailIndex -> (YearMonth -> AmountWithTax)
			Map<Integer, Map<String, BigDecimal>> splitMap = new HashMap<>();

			for (ProjectItemV2DTO itemDTO : dto.getItemList()) {
				// 生成 itemId
				long itemId = IdWorker.getId();

				// 计算税率和不含税金额
				BigDecimal taxRate = getTaxRateByExpenseTypeCode(itemDTO.getExpenseTypeCode());
				BigDecimal amountWithoutTax = calculateAmountWithoutTax(itemDTO.getExpenseTypeCode(), itemDTO.getAmountWithTax());

				// 3.1 保存投入项目
				ProjectItem item = new ProjectItem();
				// 前端传了行ID（编辑回显传入）且本次为编辑模式，则继承前端ID，否则使用新生成的itemId
				item.setId(!Objects.isNull(itemDTO.getProjectItemId()) && Objects.equals(dto.getProjectInfo().getId(), projectInfo.getId()) ? itemDTO.getProjectItemId() : itemId);
				item.setExpenseTypeCode(itemDTO.getExpenseTypeCode());
				item.setBudgetOwnerCode(itemDTO.getBudgetOwnerCode());
				item.setIsVirtualDept(itemDTO.getIsVirtualDept());
				item.setMaterialSeriesCode(itemDTO.getMaterialSeriesCode());
				item.setChannelCode(itemDTO.getChannelCode());
				item.setBudgetTypeCode(itemDTO.getBudgetTypeCode());
				item.setAvailableTs(itemDTO.getAvailableTs());
				item.setStartDate(itemDTO.getStartDate());
				item.setEndDate(itemDTO.getEndDate());
				item.setApplyEndDate(itemDTO.getApplyEndDate());
				item.setAmountWithTax(itemDTO.getAmountWithTax());
				item.setTaxRate(taxRate);
				item.setAmountWithoutTax(amountWithoutTax);
				item.setPlanGs(itemDTO.getPlanGs());
				item.setDetailIndex(itemDTO.getDetailIndex());
				// The item code is the project code followed by the detail index padded to three
				// digits, e.g. index 7 gives suffix 007; indexes above 999 produce a longer
				// suffix.
				item.setItemCode(projectInfo.getProjectCode() + String.format("%03d", itemDTO.getDetailIndex()));
				item.setPlanRatio(itemDTO.getPlanRatio());
				item.setRemark(itemDTO.getRemark());
				item.setProjectId(projectInfo.getId());
				item.setBusinessZoneId(projectInfo.getBusinessZoneId());
				projectItemMapper.saveOrUpdate(item, getTokenUser());

				// 3.2 保存投入项目层级（按预算所有人作为层级）
				ProjectItemHierarchy hierarchy = new ProjectItemHierarchy();
				hierarchy.setId(IdWorker.getId());
				// Each item gets exactly one top-level hierarchy row, so its split row number
				// always ends in -001.
				hierarchy.setSplitRowNum(item.getItemCode() + "-001");
				hierarchy.setDetailIndex(Long.valueOf(itemDTO.getDetailIndex()));
				hierarchy.setItemId(item.getId());
				hierarchy.setProjectId(projectInfo.getId());
				hierarchy.setHierarchyCode(itemDTO.getBudgetOwnerCode());
				hierarchy.setHierarchyName(null);
				hierarchy.setHierarchyLevel(null);
				hierarchy.setLevel(0);
				hierarchy.setParentId(0L);
				hierarchy.setStatus(ProjectItemStatusEnum.NOT_EFFECTIVE.getCode());
				hierarchy.setIsAvailable(ProjectItemHierarchy.YES);
				hierarchy.setNeedSplitDown(Boolean.FALSE);
				hierarchy.setBusinessZoneId(projectInfo.getBusinessZoneId());
				projectItemHierarchyMapper.setOperationUser(hierarchy, tokenUser, Boolean.TRUE);
				allHierarchyList.add(hierarchy);

				// 3.3 按月拆分金额
				List<ProjectItemHierarchySplit> monthSplits = calculateMonthSplit(projectInfo.getProjectStartDate(), projectInfo.getProjectEndDate(), itemDTO.getAmountWithTax(), itemDTO.getExpenseTypeCode(), daysVOMap, projectInfo.getId(), item.getId(), hierarchy.getId(), tokenUser, projectInfo.getBusinessZoneId());

				allSplitList.addAll(monthSplits); // 添加到列表

				// 存储到 splitMap，供专项资金使用
				Map<String, BigDecimal> splitMonthTs = monthSplits.stream().collect(Collectors.toMap(split -> split.getYearMonth().toString(), ProjectItemHierarchySplit::getAmountWithTax, (x, y) -> y));
				// Keyed by detail index, so two items with the same index leave only the later
				// item's months here.
				splitMap.put(item.getDetailIndex(), splitMonthTs);
			}

			// 3.5 批量保存层级
			if (CollUtil.isNotEmpty(allHierarchyList)) {
				projectItemHierarchyMapper.insertBatch(allHierarchyList);
			}

			// 3.6 批量保存投入项目层级拆分数据
			if (CollUtil.isNotEmpty(allSplitList)) {
				projectItemHierarchySplitMapper.insertBatch(allSplitList);
			}

			// 4. 保存专项资金
			if (CollUtil.isNotEmpty(splitMap)) {
				saveProjectSpecialFundV2(dto.getProjectSpecialFundList(), dto.getProjectInfo(), projectInfo.getId(), splitMap);
			}
		}

		log.info("V2保存方案 完成，projectId={}", projectInfo.getId());
		return projectInfo.getId();
	}

	/**
	 * V2保存专项资金
	 *
	 * @param splitMap key:detailIndex, value:{yearMonth: amountWithTax}
	 */
	private void saveProjectSpecialFundV2(List<ProjectSpecialFundDTO> projectSpecialFundList, ProjectInfoDTO projectInfoDto, Long projectId, Map<Integer, Map<String, BigDecimal>> splitMap) {
		checkProjectSpecialFund(projectSpecialFundList, projectInfoDto);
		// Runs after checkProjectSpecialFund, so that check must tolerate an empty or null list.
		Asserts.fail(CollUtil.isEmpty(projectSpecialFundList), "方案预算不能为空");
		List<ProjectSpecialFundEntity> entityList = projectSpecialFundList.stream().map(item -> {
			ProjectSpecialFundEntity entity = new ProjectSpecialFundEntity();
			entity.setDimensionJson(JSON.toJSONString(item));
			BeanUtils.copyProperties(item, entity);
			entity.setId(item.getId());
			entity.setProjectId(projectId);
			entity.setBusinessZoneId(projectInfoDto.getBusinessZoneId());

			// 从 splitMap 中获取 ts 值
			Map<String, BigDecimal> decimalMap = splitMap.get(item.getIndex());
			if (CollUtil.isNotEmpty(decimalMap)) {
				entity.setTs(decimalMap.get(item.getAllocationTime()));
			}

			projectSpecialFundMapper.setOperationUser(entity, getTokenUser());
			return entity;
		}).collect(Collectors.toList());

		projectSpecialFundMapper.deleteByProjectId(projectId);
		if (CollUtil.isNotEmpty(entityList)) {
			projectSpecialFundMapper.batchSave(entityList);
		}
	}

	/**
	 * 保存拆分维度规则
	 */
	private void saveProjectBomBurstRules(List<ProjectBomBurstDTO> bomBurstRules, Long projectId, Long businessZoneId) {
		// 先删除旧数据
		projectBomBurstService.deleteByProjectId(projectId);

		if (CollUtil.isNotEmpty(bomBurstRules)) {
			List<ProjectBomBurst> entityList = bomBurstRules.stream().map(dto -> {
				ProjectBomBurst entity = ProjectBomBurst.toEntity(dto);
				entity.setProjectId(projectId);
				entity.setBusinessZoneId(businessZoneId);
				return entity;
			}).collect(Collectors.toList());

			projectBomBurstService.batchSave(entityList);
		}
	}

	/**
	 * 按月拆分金额
	 *
	 * @param startDate     开始日期
	 * @param endDate       结束日期
	 * @param amountWithTax 含税总金额
	 * @return 月度拆分列表
	 */
	private List<ProjectItemHierarchySplit> calculateMonthSplit(LocalDate startDate, LocalDate endDate, BigDecimal amountWithTax, String expenseTypeCode, Map<Integer, CalendarFiscalInfoAndDaysVO> daysVOMap, Long projectId, Long itemId, Long itemHierarchyId, TokenUser tokenUser, Long businessZoneId) {
		List<ProjectItemHierarchySplit> splitList = new ArrayList<>();

		// A null or zero amount produces no month rows at all, and that item then has an empty map
		// in splitMap.
		if (amountWithTax == null || amountWithTax.compareTo(BigDecimal.ZERO) == 0) {
			return splitList;
		}

		// 计算期间内的月份列表
		List<Integer> yearMonthList = new ArrayList<>();
		// Both ends are moved to the first of the month so a partial first or last month still
		// counts as a whole month. Example: 15 Jan to 10 Mar gives 3 months.
		LocalDate cursor = startDate.withDayOfMonth(1);
		LocalDate endMonth = endDate.withDayOfMonth(1);
		while (!cursor.isAfter(endMonth)) {
			yearMonthList.add(cursor.getYear() * 100 + cursor.getMonthValue());
			cursor = cursor.plusMonths(1);
		}

		// Only reachable when the end date lies in an earlier month than the start date.
		if (yearMonthList.isEmpty()) {
			return splitList;
		}

		int monthCount = yearMonthList.size();
		// Every month but the last gets the total divided evenly and truncated to two decimals;
		// the last month takes the remainder so the months always sum exactly to the total.
		// Example: 100.00 over 3 months gives 33.33, 33.33 and 33.34.
		BigDecimal baseTax = amountWithTax.divide(BigDecimal.valueOf(monthCount), 2, RoundingMode.DOWN);
		BigDecimal lastMonthTax = amountWithTax.subtract(baseTax.multiply(BigDecimal.valueOf(monthCount - 1)));

		BigDecimal taxRate = getTaxRateByExpenseTypeCode(expenseTypeCode);

		for (int i = 0; i < monthCount; i++) {
			Integer yearMonth = yearMonthList.get(i);
			BigDecimal monthAmountWithTax = (i == monthCount - 1) ? lastMonthTax : baseTax;
			BigDecimal monthAmountWithoutTax = calculateAmountWithoutTax(expenseTypeCode, monthAmountWithTax);

			// 创建拆分记录
			ProjectItemHierarchySplit split = new ProjectItemHierarchySplit();
			split.setId(IdWorker.getId());
			split.setItemHierarchyId(itemHierarchyId);
			split.setProjectId(projectId);
			split.setItemId(itemId);
			split.setYearMonth(yearMonth);
			split.setAmountWithTax(monthAmountWithTax);
			split.setAmountWithoutTax(monthAmountWithoutTax);
			split.setTaxRate(taxRate);
			split.setBusinessZoneId(businessZoneId);

			// 设置会计年度和季度
			CalendarFiscalInfoAndDaysVO calendarVO = daysVOMap.get(yearMonth);
			// Months missing from the fiscal calendar are still saved, just without fiscal year
			// and quarter.
			if (calendarVO != null) {
				split.setFiscalYear(Integer.valueOf(calendarVO.getFiscalYearCode()));
				split.setFiscalQuarter(Integer.valueOf(calendarVO.getFiscalQuarterCode()));
			}
			projectItemHierarchySplitMapper.setOperationUser(split, tokenUser, Boolean.TRUE);

			splitList.add(split);
		}

		return splitList;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public Boolean submitV2(Long id) {
		log.info("V2方案提交 开始，projectId={}", id);

		// 1. 校验方案存在
		ProjectInfo projectInfo = baseMapper.selectById(id);
		Asserts.fail(projectInfo == null, "方案不存在");

		// 仅OPEN或RE_OPEN状态可提交
		Asserts.fail(!Arrays.asList(ProjectStatusEnum.OPEN.getCode(), ProjectStatusEnum.RE_OPEN.getCode()).contains(projectInfo.getStatus()), I18nUtil.getMessage("方案状态错误, 请刷新页面后进行操作"));

		// 2. 调用预算YTD余额校验
		checkYtdBudgetBalance(id, projectInfo.getProjectCode());

		// 3. 失效同Code的旧版本，新版本设为已发布
		ProjectInfo oldVersion = baseMapper.selectOne(Wrappers.<ProjectInfo>lambdaQuery().eq(ProjectInfo::getProjectCode, projectInfo.getProjectCode()).eq(ProjectInfo::getIsCalculate, true).ne(EntityImpl::getId, projectInfo.getId()));
		if (oldVersion != null) {
			oldVersion.setIsCalculate(Boolean.FALSE);
			baseMapper.updateById(oldVersion, getTokenUser());
		}

		// 4. 更新方案状态为已发布
		projectInfo.setStatus(ProjectStatusEnum.APPROVED.getCode());
		projectInfo.setIsCalculate(Boolean.TRUE);
		projectInfo.setPublishUserId(getTokenUser().getUserId());
		projectInfo.setPublishUserName(getTokenUser().getUserName());
		projectInfo.setPublishTime(LocalDateTime.now());

		baseMapper.updateById(projectInfo, getTokenUser());

		// 5.预算占用
		projectSpecialFund(id, ProjectStatusEnum.APPROVED.getCode());
		log.info("V2方案提交 预算占用完成，projectId={}", id);
		log.info("V2方案提交 完成，projectId={}，状态已变更为APPROVED", id);

		return true;
	}

	/**
	 * 校验YTD预算余额是否充足
	 *
	 * @param projectId   方案ID
	 * @param projectCode 方案编码
	 */
	private void checkYtdBudgetBalance(Long projectId, String projectCode) {
		// 1. 查询方案下所有专项资金明细
		List<ProjectSpecialFundEntity> fundList = projectSpecialFundMapper.selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery().eq(ProjectSpecialFundEntity::getProjectId, projectId));
		if (CollUtil.isEmpty(fundList)) {
			return;
		}

		// 2. 按控制维度汇总当前方案总申请金额
		Map<Long, BigDecimal> fundAggregateMap = new HashMap<>();
		for (ProjectSpecialFundEntity fund : fundList) {
			// Funds lacking a control dimension or a ts value are left out of the sum and so are
			// never checked.
			if (fund.getControlDimensionId() == null || fund.getTs() == null) {
				continue;
			}

			fundAggregateMap.merge(fund.getControlDimensionId(), fund.getTs(), BigDecimal::add);
		}

		if (fundAggregateMap.isEmpty()) {
			return;
		}

		List<Long> controlDimensionIds = new ArrayList<>(fundAggregateMap.keySet());

		// 3. 调用预算YTD余额查询接口
		List<BudgetYtdUsableTsVO> ytdList;
		try {
			BudgetYtdUsableBalanceDTO ytdQueryDTO = new BudgetYtdUsableBalanceDTO();
			ytdQueryDTO.setControlDimensionIds(controlDimensionIds);
			ytdQueryDTO.setProjectCodes(Collections.singletonList(projectCode));
			ytdList = FeignUtil.data(budgetClient.getYtdUsableBalance(ytdQueryDTO));
		} catch (Exception e) {
			log.error("V2方案提交 YTD预算余额查询异常，projectId={}", projectId, e);
			throw new BusinessException(BusinessErrorCode.PARAM_ERROR.getCode(), "预算余额查询失败，请稍后重试");
		}

		// 4. 构建YTD余额映射 控制维度ID -> 可用余额
		Map<Long, BigDecimal> ytdMap = new HashMap<>();
		if (CollUtil.isNotEmpty(ytdList)) {
			for (BudgetYtdUsableTsVO vo : ytdList) {
				if (vo.getControlDimensionId() != null && vo.getYtdUsableTs() != null) {
					ytdMap.put(vo.getControlDimensionId(), vo.getYtdUsableTs());
				}
			}
		}

		// 5. 逐控制维度校验余额是否充足
		StringBuilder insufficientMsg = new StringBuilder();
		for (Map.Entry<Long, BigDecimal> entry : fundAggregateMap.entrySet()) {
			Long dimensionId = entry.getKey();
			BigDecimal totalApplyAmount = entry.getValue();
			// A dimension the budget service did not return counts as zero balance, so any
			// positive request for it fails.
			BigDecimal ytdBalance = ytdMap.getOrDefault(dimensionId, BigDecimal.ZERO);

			if (ytdBalance.compareTo(totalApplyAmount) < 0) {
				insufficientMsg.append(String.format("控制维度[%d] YTD可用余额%.2f，申请金额%.2f；", dimensionId, ytdBalance, totalApplyAmount));
			}
		}

		// All short dimensions are gathered first so one message lists every shortfall.
		if (!insufficientMsg.isEmpty()) {
			Asserts.fail("预算余额不足：" + insufficientMsg);
		}

	}

}
