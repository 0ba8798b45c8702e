/*
 * Validates, saves, loads and closes discount-type projects. Each project has a header, budget
 * (special fund) rows, one range record of account groups and sold-to customers, and ordered item
 * discount rows. save first runs checkData, which throws through Asserts on any problem, then lets
 * ProjectService persist the header and budget, upserts the range and item rows, and returns info
 * for the saved id. info rebuilds the view from a draft snapshot on the header when one exists,
 * otherwise from the stored tables, and then resolves theme, sold-to and account-group names
 * through remote clients. closed releases the budget before marking a project closed; the
 * no-argument variant does this for each discount project selected for closing as of today.
 */
package com.renrelin.sip.tpm.activity.domain.project.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ProjectThemeClient;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.domain.project.entity.ExecResultDiscount;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemDiscount;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectRange;
import com.renrelin.sip.tpm.activity.domain.project.entity.RepeatProject;
import com.renrelin.sip.tpm.activity.domain.project.repository.ExecResultDiscountMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemDiscountMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectRangeMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectClosedDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectInfoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDiscountDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundDTO;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectTypeEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectFullVO;
import com.renrelin.sip.tpm.activity.vo.ProjectInfoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemDiscountVO;
import com.renrelin.sip.tpm.activity.vo.TogetherVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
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

/**
 * Bound to ProjectItemDiscountMapper through MyBaseService, so baseMapper below always reads and
 * writes item discount rows; header and budget work is delegated to ProjectService.
 */
@Service
@Slf4j
public class ProjectDiscountServiceImpl extends MyBaseService<ProjectItemDiscountMapper, ProjectItemDiscount> implements ProjectDiscountService {

	@Resource
	private ProjectService projectService;

	/**
	 * Supplies the parameter that decides whether budget checks use tax-inclusive amounts.
	 */
	@Resource
	private SysClient sysClient;

	@Resource
	private ProjectRangeMapper projectRangeMapper;

	/**
	 * Holds already-returned execution results, used to stop quotas and monthly budgets from
	 * falling below what was already delivered.
	 */
	@Resource
	private ExecResultDiscountMapper execResultDiscountMapper;
	@Resource
	private ProjectThemeClient projectThemeClient;

	@Resource
	private CustomerRelatedClient customerRelatedClient;

	/**
	 * Runs in one transaction rolled back on any exception, so a validation failure or a failing
	 * later write leaves nothing saved; the result is reloaded through info rather than echoed
	 * from the input.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public ProjectFullVO save(ProjectFullDTO projectFullDTO, TokenUser tokenUser) {
		//校验数据
		checkData(projectFullDTO);
		//保存基础项目
		ProjectInfo projectInfo = projectService.toDealSaveProjectInfo(projectFullDTO.getProjectInfo());
		//保存预算
		projectService.saveProjectSpecialFund(projectFullDTO, projectInfo.getId());
		//保存投放范围
		Long projectRangeId = projectFullDTO.getProjectInfo().getProjectRangeId();
		ProjectRange projectRange = new ProjectRange();
		// The save is treated as an edit of the same project only when the id returned by the
		// header save equals the submitted id; otherwise a fresh range is built even if a range id
		// was sent.
		if (Objects.equals(projectInfo.getId(), projectFullDTO.getProjectInfo().getId()) && projectRangeId != null) {
			projectRange = projectRangeMapper.selectById(projectRangeId);
		}
		projectRange.setAccountGroupRange(projectFullDTO.getProjectInfo().getAccountGroupRange());
		projectRange.setSoldToRange(projectFullDTO.getProjectInfo().getSoldToRange());
		projectRange.setProjectId(projectInfo.getId());
		// Index 0 is the single range per project; info reads it back with selectOne by project
		// id, so a second range row for a project would break loading.
		projectRange.setDetailIndex(0);
		// The flag is true only for a range without an id, i.e. one about to be inserted.
		projectRange.setOperationUser(tokenUser, projectRange.getId() == null);
		projectRange.setBusinessZoneId(projectInfo.getBusinessZoneId());
		projectRangeMapper.saveOrUpdate(projectRange);
		//保存商品折扣明细
		List<ProjectItemDiscountDTO> discountList = projectFullDTO.getDiscountList();
		List<Long> ids = discountList.stream().filter(item -> item.getId() != null).map(ProjectItemDiscountDTO::getId).collect(Collectors.toList());
		Map<Long, ProjectItemDiscount> existMap = new HashMap<>();
		// Existing rows are loaded only when editing the same project; if two rows share an id the
		// first is kept.
		if (Objects.equals(projectInfo.getId(), projectFullDTO.getProjectInfo().getId()) && CollUtil.isNotEmpty(ids)) {
			existMap = this.baseMapper.selectList(new LambdaQueryWrapper<ProjectItemDiscount>()
					.in(EntityImpl::getId, ids)).stream().collect(Collectors.toMap(EntityImpl::getId, Function.identity(), (v1, v2) -> v1));
		}

		List<ProjectItemDiscount> dataList = new ArrayList<>(discountList.size());
		int detailIndex = 0;
		//赋值
		for (ProjectItemDiscountDTO item : discountList) {
			// Submitted rows whose id is absent or unknown start from a new entity, and
			// copyProperties then overlays the DTO fields on either kind.
			ProjectItemDiscount projectItemDiscount = existMap.getOrDefault(item.getId(), new ProjectItemDiscount());
			BeanUtil.copyProperties(item, projectItemDiscount);
			// When the header got a different id, every id is cleared so all rows are inserted
			// under the new project instead of overwriting the source project's rows.
			if (!Objects.equals(projectInfo.getId(), projectFullDTO.getProjectInfo().getId())) {
				projectItemDiscount.setId(null);
			}
			projectItemDiscount.setProjectId(projectInfo.getId());

			//调整时保持调整前序号，否则按顺序重新编号
			int i;
			// Outside adjustment, rows are renumbered 0, 1, 2… in submission order; in adjustment
			// the client-sent index is used as is, so it must be present.
			if (!projectFullDTO.getIsAdjust()) {
				i = detailIndex;
				detailIndex++;
			} else {
				i = item.getDetailIndex();
			}
			projectItemDiscount.setDetailIndex(i);

			// The item code is the project code plus the index padded to three digits, e.g. "P100"
			// with index 7 gives "P100007"; index 1000 yields four digits, "P1001000".
			projectItemDiscount.setItemCode(projectInfo.getProjectCode() + String.format("%03d", projectItemDiscount.getDetailIndex()));
			projectItemDiscount.setOperationUser(tokenUser, projectItemDiscount.getId() == null);
			projectItemDiscount.setBusinessZoneId(projectInfo.getBusinessZoneId());
			dataList.add(projectItemDiscount);
		}
		//删除掉不在范围内的明细
		if (CollUtil.isNotEmpty(dataList)) {
			// The delete runs before the writes so rows inserted below cannot match it; an empty
			// submitted list skips both steps, leaving the project's existing rows untouched.
			this.baseMapper.delete(new LambdaQueryWrapper<ProjectItemDiscount>().notIn(EntityImpl::getId,
					dataList.stream().map(EntityImpl::getId).collect(Collectors.toList())).eq(ProjectItemDiscount::getProjectId, projectInfo.getId()));
			dataList.forEach(item -> this.baseMapper.saveOrUpdate(item));
		}

		return info(projectInfo.getId());
	}

	/**
	 * The header returned for id is read without a null check, so the project must exist.
	 */
	@Override
	public ProjectFullVO info(Long id) {
		ProjectFullVO projectFullVO = new ProjectFullVO();
		ProjectInfoVO projectInfoVO = projectService.selectProjectInfoVoById(id);
		//获取主题名称
		if (StringUtils.isNotBlank(projectInfoVO.getProjectTheme())) {
			// The lookup map is keyed by theme code with the first name kept on duplicates; a code
			// the client does not return leaves the theme name null.
			List<ProjectThemeVO> data = FeignUtil.data(projectThemeClient.getList(Lists.newArrayList(projectInfoVO.getProjectTheme())));
			Map<String, String> projectTopicsMap = data.stream().collect(Collectors.toMap(ProjectThemeVO::getCode, ProjectThemeVO::getName, (v1, v2) -> v1));
			projectInfoVO.setProjectThemeName(projectTopicsMap.get(projectInfoVO.getProjectTheme()));
		}


		//是否是草稿,草稿直接取暂存的明细信息
		Boolean isTemporary = projectInfoVO.getItemInfo() != null;
		ProjectRange projectRange = null;
		if (isTemporary) {
			projectFullVO.setProjectSpecialFundList(projectService.specialFundListToVO(projectInfoVO.getItemInfo().getProjectSpecialFundList()));
			projectRange = new ProjectRange(projectInfoVO.getItemInfo().getProjectInfo());
			List<ProjectItemDiscountDTO> discountList = projectInfoVO.getItemInfo().getDiscountList();
			// A draft with no discount rows leaves the discount list unset, while the stored path
			// below always sets at least an empty list.
			if (CollUtil.isNotEmpty(discountList)) {
				projectFullVO.setDiscountList(discountList.stream().map(item -> {
					ProjectItemDiscountVO itemVO = new ProjectItemDiscountVO();
					BeanUtils.copyProperties(item, itemVO);
					return itemVO;
				}).collect(Collectors.toList()));
			}

		} else {
			projectFullVO.setProjectSpecialFundList(projectService.selectSpecialFundList(id));
			projectRange = projectRangeMapper.selectOne(Wrappers.<ProjectRange>lambdaQuery().eq(ProjectRange::getProjectId, id));
			List<ProjectItemDiscount> discountList = this.baseMapper.selectList(Wrappers.<ProjectItemDiscount>lambdaQuery().eq(ProjectItemDiscount::getProjectId, id)
					.orderByAsc(ProjectItemDiscount::getDetailIndex));
			// Rows come back ordered by detailIndex ascending, matching the numbering applied in
			// save.
			projectFullVO.setDiscountList(CollUtil.isNotEmpty(discountList) ? discountList.stream().map(ProjectItemDiscount::toVo).collect(Collectors.toList()) : new ArrayList<>(0));
		}
		if (projectRange != null) {
			// id and businessZoneId are excluded so the header keeps its own values; the range id
			// is then exposed separately as projectRangeId.
			BeanUtils.copyProperties(projectRange, projectInfoVO, "id", "businessZoneId");
			projectInfoVO.setProjectRangeId(projectRange.getId());
			projectInfoVO.setAccountGroupRange(projectRange.getAccountGroupRange());
			projectInfoVO.setSoldToRange(projectRange.getSoldToRange());
		}
		List<String> accountGroupRange = projectInfoVO.getAccountGroupRange();
		List<String> soldToRange = projectInfoVO.getSoldToRange();
		// Names are fetched only for non-empty code lists; the resulting list follows the
		// iteration order of the map the client returns, not the order of the stored codes.
		if (CollUtil.isNotEmpty(soldToRange)) {
			Map<String, String> soldToCodeNameMap = customerRelatedClient.getSoldToCodeNameMap(soldToRange).getData();
			List<TogetherVO> soldToList = new ArrayList<>();
			soldToCodeNameMap.forEach((k, v) -> {
				TogetherVO togetherVO = new TogetherVO(k, v);
				soldToList.add(togetherVO);
			});
			projectInfoVO.setSoldToList(soldToList);
		}
		if (CollUtil.isNotEmpty(accountGroupRange)) {
			Map<String, String> accountGroupRangeMap = customerRelatedClient.getAccountGroupCodeNameMap(accountGroupRange).getData();
			List<TogetherVO> accountGroupList = new ArrayList<>();
			accountGroupRangeMap.forEach((k, v) -> {
				TogetherVO togetherVO = new TogetherVO(k, v);
				accountGroupList.add(togetherVO);
			});
			projectInfoVO.setAccountGroupList(accountGroupList);
		}

		projectFullVO.setProjectInfo(projectInfoVO);
		return projectFullVO;
	}

	/**
	 * Throws when the budget release returns exactly FALSE, so the status stays unchanged; only
	 * after a release that does not fail is the header set to CLOSE and updated.
	 */
	@Override
	public Boolean closed(ProjectClosedDTO dto, ProjectInfo projectInfo, TokenUser tokenUser) {
		Boolean isSuccess = projectService.projectSpecialFund(dto.getId(), ProjectStatusEnum.CLOSE.getCode());
		Asserts.fail(Boolean.FALSE.equals(isSuccess), "预算释放失败");
		projectInfo.setStatus(ProjectStatusEnum.CLOSE.getCode());
		projectInfo.setOperationUser(tokenUser, false);
		projectService.updateProjectInfo(projectInfo);
		return Boolean.TRUE;
	}

	/**
	 * 自动关闭需要关闭的折扣项目
	 *
	 * @return 始终为 true
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public Boolean closed() {
		// Candidates are discount projects selected with today's date as the cut-off.
		List<ProjectInfo> projectInfoList = projectService.selectNeedCloseProject(ProjectTypeEnum.DISCOUNT.getCode(), LocalDate.now(), null);
		if (CollUtil.isNotEmpty(projectInfoList)) {
			// One token user is fetched once and used as operator for every project closed in this
			// run.
			TokenUser tokenUser = getTokenUser();
			projectInfoList.forEach(item -> {
				// All closes share this method's transaction, so one failing project rolls back
				// every close made in the run.
				ProjectClosedDTO dto = new ProjectClosedDTO(item.getId(), "自动关闭");
				this.closed(dto, item, tokenUser);
			});
		}
		return Boolean.TRUE;
	}

	/**
	 * Header and row problems are gathered and thrown together, joined by commas; the budget,
	 * duplicate-material, budget-total and overlap checks each throw on their own, in that order.
	 */
	private void checkData(ProjectFullDTO projectFullDTO) {
		List<String> errors = new ArrayList<>();
		errors.addAll(validateProjectInfo(projectFullDTO.getProjectInfo(), projectFullDTO.getIsAdjust()));
		Map<String, BigDecimal> resultMap = new HashMap<>();
		//预算是否含税（"1" 表示含税）
		String paramValue = getDefaultValue();
		// This throws before the header errors already gathered are reported.
		Asserts.fail(CollUtil.isEmpty(projectFullDTO.getProjectSpecialFundList()), "预算信息不能为空");
		Asserts.fail(projectFullDTO.getProjectSpecialFundList().get(0).getControlDimensionId() == null, "当前时间未分配预算");
		// Returned results exist only for a project that already has a code, so a new project
		// skips the delivered-quantity and monthly checks.
		if (StringUtils.isNotBlank(projectFullDTO.getProjectInfo().getProjectCode())) {
			List<ExecResultDiscount> execResultDiscounts = execResultDiscountMapper.selectList(new LambdaQueryWrapper<ExecResultDiscount>()
					.eq(ExecResultDiscount::getProjectCode, projectFullDTO.getProjectInfo().getProjectCode()));
			// Results are summed per key: material M1 with deliveries 10 and 5 gives resultMap M1
			// → 15, and one month with returned amounts 300 and 200 gives backMap 500 for that
			// month.
			if (CollUtil.isNotEmpty(execResultDiscounts)) {
				//已回传的数据，发货量
				resultMap = execResultDiscounts.stream().collect(Collectors.toMap(ExecResultDiscount::getMaterialCode,
						ExecResultDiscount::getDeliveryNum, BigDecimal::add));
				//已回传的数据，折扣金额按照月维度
				Map<String, BigDecimal> backMap = execResultDiscounts.stream().collect(
						Collectors.toMap(ExecResultDiscount::getOrderDateStr,
								item -> StringUtils.equals("1", paramValue) ? item.getDiscountAmountWithTax() : item.getDiscountAmount(), (BigDecimal::add)));
				//当前预算信息,按照月维度
				Map<String, BigDecimal> budgetMap = projectFullDTO.getProjectSpecialFundList().stream().collect(Collectors
						.toMap(ProjectSpecialFundDTO::getAllocationTime, ProjectSpecialFundDTO::getTs, BigDecimal::add));
				//预算时间对应的显示名称
				Map<String, String> budgetTimeMap = projectFullDTO.getProjectSpecialFundList().stream().collect(Collectors
						.toMap(ProjectSpecialFundDTO::getAllocationTime, ProjectSpecialFundDTO::getAllocationTimeName, (k1, k2) -> k1));
				// Continuing the example, a budget of 400 for that month is below 500 and adds an
				// error naming the month's display name, or its raw key if unnamed; a month with
				// no budget counts as zero, so any returned amount there fails.
				backMap.keySet().forEach(timeKey -> {
					//当前时间点的回传金额
					BigDecimal backAmount = backMap.get(timeKey);
					//当前时间点的预算金额
					BigDecimal budgetAmount = budgetMap.getOrDefault(timeKey, BigDecimal.ZERO);
					if (budgetAmount.compareTo(backAmount) < 0) {
						errors.add(MessageFormat.format(I18nUtil.getMessage("{0}的财月预算金额不能小于已回传订单金额;"), budgetTimeMap.getOrDefault(timeKey, timeKey)));
					}

				});

			}

		}


		// resultMap stays empty when there is no code or no results, so quotas are then only
		// checked for presence.
		errors.addAll(validateProjectItem(projectFullDTO.getDiscountList(), resultMap));
		Asserts.fail(CollUtil.isNotEmpty(errors), errors.stream().collect(Collectors.joining(",")));
		// Blank material codes have already failed at the assertion above, so grouping sees only
		// real codes; every row of a repeated code is listed, e.g. two M1 rows give
		// "M1/name,M1/name".
		List<String> repeat = projectFullDTO.getDiscountList().stream().collect(Collectors.groupingBy(ProjectItemDiscountDTO::getMaterialCode))
				.values().stream().filter(item -> item.size() > 1).flatMap(item -> item.stream()).map(item -> item.getMaterialCode() + "/" + item.getMaterialName()).collect(Collectors.toList());
		Asserts.fail(CollUtil.isNotEmpty(repeat), MessageFormat.format(I18nUtil.getMessage("产品: {0}存在重复数据，请确认！"), String.join(",", repeat)));

		projectFullDTO.compareToBudget(paramValue);

		// Candidate projects come from the mapper using this project's code, dates and material
		// codes; one is reported only when both its account-group and sold-to ranges intersect
		// with this project's.
		List<RepeatProject> repeatProjects = this.baseMapper.selectRepeatProjectCodes(
				projectFullDTO.getProjectInfo().getProjectCode(),
				projectFullDTO.getProjectInfo().getProjectStartDate(),
				projectFullDTO.getProjectInfo().getProjectEndDate(),
				projectFullDTO.getDiscountList().stream().map(ProjectItemDiscountDTO::getMaterialCode).collect(Collectors.toList()));

		// 创建一个线程安全的 Set 来存储重复的 projectCode
		Set<String> projectCodes = Collections.synchronizedSet(new HashSet<>());

		// 并行流处理
		repeatProjects.parallelStream().forEach(repeatProject -> {
			// 检查 accountGroupRange 是否有交集
			if (isAccountGroupRangeMatch(repeatProject, projectFullDTO)) {
				// 检查 soldToRange 是否有交集
				if (isCustomerRangeMatch(repeatProject, projectFullDTO)) {
					// A synchronized set is needed because the stream is parallel; duplicates
					// collapse, and the joined code order in the message is not fixed.
					projectCodes.add(repeatProject.getProjectCode());
				}
			}
		});

		Asserts.fail(CollUtil.isNotEmpty(projectCodes), MessageFormat.format(I18nUtil.getMessage("该单据和{0}重复投资"), String.join(",", projectCodes)));
	}

	/**
	 * 判断客户组范围是否有交集
	 *
	 * @param repeatProject 历史项目
	 * @param projectFullDTO 当前项目数据
	 * @return 是否有交集
	 */
	private boolean isAccountGroupRangeMatch(RepeatProject repeatProject, ProjectFullDTO projectFullDTO) {
		// 将 repeatProject 的 accountGroupRange 转换为列表
		List<String> accountGroupRanges = JSONUtil.toList(repeatProject.getAccountGroupRange(), String.class);
		// 检查是否有交集
		return accountGroupRanges.stream().anyMatch(projectFullDTO.getProjectInfo().getAccountGroupRange()::contains);
	}

	/**
	 * 判断customer范围是否有交集
	 *
	 * @param repeatProject 历史项目
	 * @param projectFullDTO 当前项目数据
	 * @return 是否有交集
	 */
	private boolean isCustomerRangeMatch(RepeatProject repeatProject, ProjectFullDTO projectFullDTO) {
		// 将 repeatProject 的 soldToRange 转换为列表
		List<String> soldToRanges = JSONUtil.toList(repeatProject.getSoldToRange(), String.class);

		// 当前项目范围为空时视为有交集
		if (CollUtil.isEmpty(projectFullDTO.getProjectInfo().getSoldToRange())) {
			// With the null check below, a candidate fails this test only when both sides list
			// sold-to codes and none are shared, e.g. [A, B] against [C]; the account-group test
			// has no such rule, so an empty account-group list never matches.
			return true;
		}
		// 历史项目的 soldToRange 为 null 时视为有交集
		if (repeatProject.getSoldToRange() == null) {
			return true;
		}
		// 判断是否有交集
		return soldToRanges.stream().anyMatch(projectFullDTO.getProjectInfo().getSoldToRange()::contains);
	}

	/**
	 * Rows are numbered from 1 for messages; each row's problems follow a "row n:" prefix,
	 * separated by "、", and form one error string per failing row.
	 */
	public static List<String> validateProjectItem(List<ProjectItemDiscountDTO> discountList, Map<String, BigDecimal> resultMap) {
		int i = 1;
		List<String> errors = new ArrayList<>();
		for (ProjectItemDiscountDTO discountDTO : discountList) {
			String rowNum = MessageFormat.format(I18nUtil.getMessage("第{0}行:"), i++);
			StringBuilder msg = new StringBuilder();
			if (StringUtils.isBlank(discountDTO.getMaterialCode())) {
				msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("materialCode")) + "、");
			}
			if (discountDTO.getPromotionalPrice() == null) {
				msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("promotionalPrice")) + "、");
			}
			if (discountDTO.getUnitPushNum() == null) {
				msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("unitPushNum")) + "、");
			}
			// The quota is compared with the delivered total for the row's material, e.g. quota
			// 100 with 120 already delivered adds an error; materials with no deliveries compare
			// against zero.
			if (discountDTO.getPlanQuota() == null) {
				msg.append(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("planQuota")) + "、");
			} else if (new BigDecimal(discountDTO.getPlanQuota()).compareTo(resultMap.getOrDefault(discountDTO.getMaterialCode(), BigDecimal.ZERO)) < 0) {
				msg.append(I18nUtil.getMessage("配额（箱）不能小于已发货量、"));
			}

			// Base price must be strictly greater than promotional price, with nulls read as zero:
			// base 10 with promo 10 gives compareTo 0, not 1, and fails, as do two missing prices.
			if (Optional.ofNullable(discountDTO.getBaseUnitPrice()).orElse(BigDecimal.ZERO)
					.compareTo(Optional.ofNullable(discountDTO.getPromotionalPrice()).orElse(BigDecimal.ZERO)) != 1) {
				msg.append(I18nUtil.getMessage("促销供价(箱）不能大于单位售价（箱）"));
			}
			if (StringUtils.isNotBlank(msg.toString())) {
				// Only the trailing separator is removed; a message ending with the price error
				// has none to strip.
				errors.add(rowNum + (msg.toString().endsWith("、") ? msg.substring(0, msg.length() - 1) : msg.toString()));
			}
		}
		return errors;
	}

	/**
	 * Returns an empty list or a single string joining all header problems with "、", so checkData
	 * adds at most one header entry.
	 */
	public static List<String> validateProjectInfo(ProjectInfoDTO projectInfoDTO, boolean isAdjust) {
		List<String> errors = new ArrayList<>();

		if (StringUtils.isBlank(projectInfoDTO.getProjectTheme())) {
			errors.add(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("budgetTemplateCode")));
		}

		// In adjustment mode a start date before today is accepted; both dates are still required.
		if (projectInfoDTO.getPriceChangeStartDate() == null || projectInfoDTO.getPriceChangeEndDate() == null) {
			errors.add(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("priceChangeDate")));
		} else {
			// 在调整模式下，不需要判断 priceChangeStartDate
			if (!isAdjust && !isDateGreaterThanOrEqualToToday(projectInfoDTO.getPriceChangeStartDate())) {
				errors.add(I18nUtil.getMessage("系统变价时间不能小于当天"));
			}
		}

		return CollUtil.isNotEmpty(errors) ? Collections.singletonList(CollUtil.join(errors, "、")) : errors;
	}

	/**
	 * Uses the system default clock and zone; a date equal to today passes.
	 */
	public static boolean isDateGreaterThanOrEqualToToday(LocalDate date) {
		LocalDate today = LocalDate.now(); // 获取当前日期
		return !date.isBefore(today); // 比较日期
	}

	/**
	 * The remote parameter value is compared against "1" by checkData and passed on to
	 * compareToBudget.
	 */
	private String getDefaultValue() {
		return FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
	}

}
