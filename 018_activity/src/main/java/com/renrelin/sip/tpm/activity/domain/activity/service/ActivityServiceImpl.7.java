package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.json.JSONUtil;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.toolkit.SqlHelper;
import com.renrelin.sip.annotation.BusinessLog;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.SettingRelatedClient;
import com.renrelin.sip.dataCenter.dto.CalendarFiscalInfoAndDaysDTO;
import com.renrelin.sip.dataCenter.enums.TimeDimension;
import com.renrelin.sip.dataCenter.vo.CalendarFiscalInfoAndDaysVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.enums.BusinessOperationEnum;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfoExtend;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivitySplitTs;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoExtendMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivitySplitTsMapper;
import com.renrelin.sip.tpm.activity.dto.TsSplitByDateDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.enums.MaterialSelectEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityItemVO;
import com.renrelin.sip.tpm.activity.vo.MaterialSeriesScopeRangeVO;
import com.renrelin.sip.tpm.activity.vo.ProjectMaterialVO;
import com.renrelin.sip.tpm.activity.vo.ProjectTagVO;
import com.renrelin.sip.tpm.activity.vo.SkuSplitWeightVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ActivityServiceImpl extends MyBaseService<ActivityInfoMapper, ActivityInfo> implements ActivityService {

	@Resource
	private ActivityInfoExtendMapper activityInfoExtendMapper;

	@Resource
	private ActivityItemMapper activityItemMapper;

	@Resource
	private SettingRelatedClient settingRelatedClient;

	@Resource
	private ActivitySplitTsMapper activitySplitTsMapper;

	@Resource
	private ActivitySplitTsService activitySplitTsService;

	/**
	 * Fills the display object list that matches the item's material selection type: series ranges
	 * for brand, category and sub-category, SKU objects, or tag objects. Other types are left
	 * unchanged.
	 */
	private void setMaterialData(ActivityItemVO activityItemVO, Map<Long, ProjectTagVO> projectTagVOMap, Map<String, ProjectMaterialVO> projectMaterialVOMap, Map<String, MaterialSeriesVO> materialSeriesVOMap) {
		// 商品系列
		if (Arrays.asList(MaterialSelectEnum.BRAND.getCode(), MaterialSelectEnum.CATEGORY.getCode(), MaterialSelectEnum.SUB_CATEGORY.getCode()).contains(activityItemVO.getMaterialTagType())) {
			if (CollUtil.isNotEmpty(activityItemVO.getMaterialSeriesRange())) {
				List<MaterialSeriesScopeVO> seriesScopes = toDealScopeData(activityItemVO.getMaterialSeriesRange(), materialSeriesVOMap);
				// The JSON round trip converts each scope object into the range view type by
				// matching property names.
				List<MaterialSeriesScopeRangeVO> rangeVOS = seriesScopes.stream().map(item -> {
					String jsonStr = JSONUtil.toJsonStr(item);
					return JSONUtil.toBean(jsonStr, MaterialSeriesScopeRangeVO.class);
				}).collect(Collectors.toList());
				activityItemVO.setMaterialSeriesRangeObjList(rangeVOS);
			}
			// SKU
		} else if (MaterialSelectEnum.SKU.getCode().equals(activityItemVO.getMaterialTagType())) {
			if (CollUtil.isNotEmpty(activityItemVO.getMaterialRange())) {
				// A code with no entry in the map becomes a null element, which keeps the list
				// aligned with the code order.
				List<ProjectMaterialVO> voList = activityItemVO.getMaterialRange().stream().map(projectMaterialVOMap::get).collect(Collectors.toList());
				activityItemVO.setMaterialObjList(voList);
			}
			// 标签
		} else if (MaterialSelectEnum.TAG.getCode().equals(activityItemVO.getMaterialTagType())) {
			if (CollUtil.isNotEmpty(activityItemVO.getMaterialTag())) {
				List<ProjectTagVO> materialTagObjList = activityItemVO.getMaterialTag().stream().map(projectTagVOMap::get).collect(Collectors.toList());
				activityItemVO.setMaterialTagObjList(materialTagObjList);
			}
		}
	}

	/**
	 * Builds a scope tree for each selected series code, rooted at its top-level ancestor. The
	 * results are ordered by the root's sortId.
	 */
	private List<MaterialSeriesScopeVO> toDealScopeData(List<String> materialSeriesCodes, Map<String, MaterialSeriesVO> seriesMap) {
		List<MaterialSeriesScopeVO> resultList = new ArrayList<>(materialSeriesCodes.size());
		for (String materialSeriesCode : materialSeriesCodes) {
			MaterialSeriesVO series = seriesMap.get(materialSeriesCode);
			// The code must be present in seriesMap, because the fields of the looked-up series
			// are read directly.
			MaterialSeriesScopeVO vo = new MaterialSeriesScopeVO(series.getCode(), series.getName(), series.getEngName(), series.getParentCode(), series.getSortId(), series.getLevel(), null);

			MaterialSeriesScopeVO dealParent = this.toDealParent(vo, seriesMap);

			if (dealParent != null) {
				resultList.add(dealParent);
			}
		}

		return resultList.stream().sorted(Comparator.comparing(MaterialSeriesScopeVO::getSortId)).collect(Collectors.toList());
	}

	/**
	 * Walks up the parent codes until it reaches a node with level 1 or lower. Each parent is
	 * built with the node below it nested as its child, so the returned value is the top ancestor
	 * holding the whole chain.
	 */
	private MaterialSeriesScopeVO toDealParent(MaterialSeriesScopeVO seriesScopeVO, Map<String, MaterialSeriesVO> seriesMap) {
		if (seriesScopeVO.getLevel() <= 1) {
			return seriesScopeVO;
		}

		MaterialSeriesVO series = seriesMap.getOrDefault(seriesScopeVO.getParentCode(), null);

		// If any ancestor is missing from the map, null is returned and the caller drops this code
		// from the result.
		if (series == null) {
			return null;
		}

		MaterialSeriesScopeVO vo = new MaterialSeriesScopeVO(series.getCode(), series.getName(), series.getEngName(), series.getParentCode(), series.getSortId(), series.getLevel(), seriesScopeVO);


		return this.toDealParent(vo, seriesMap);
	}

	@Override
	public Boolean deleteActivity(Long activityId) {
		ActivityInfo activityInfo = baseMapper.selectById(activityId);

		Asserts.fail(activityInfo == null, "单据不存在");
		// Only activities in OPEN status can be deleted.
		Asserts.fail(!ActivityStatusEnum.OPEN.getCode().equals(activityInfo.getStatus()), I18nUtil.getMessage("活动状态错误, 请刷新页面后进行操作"));

		// 删除活动明细
		deleteActivityItemAndStore(activityId);

		// 删除活动额外信息
		activityInfoExtendMapper.realDelete(MybatisPlusUtil.getTableName(ActivityInfoExtend.class), Wrappers.<ActivityInfoExtend>lambdaQuery().eq(ActivityInfoExtend::getActivityCode, activityInfo.getActivityCode()));

		// The return value reports whether the main activity row was deleted.
		return SqlHelper.retBool(baseMapper.deleteById(activityId));
	}

	@Override
	@BusinessLog(operationType = BusinessOperationEnum.ROLLBACK, businessType = "activity", businessIdField = "activityId")
	@Transactional(rollbackFor = Exception.class)
	public Boolean rollback(Long activityId) {

		ActivityInfo activityInfo = baseMapper.selectById(activityId);
		Asserts.fail(activityInfo == null, "单据不存在");
		// Rollback applies only to RE_OPEN activities.
		Asserts.fail(!ActivityStatusEnum.RE_OPEN.getCode().equals(activityInfo.getStatus()), I18nUtil.getMessage("活动状态错误, 请刷新页面后进行操作"));
		Asserts.fail(!Arrays.asList(ActivityStatusEnum.RE_OPEN.getCode(), ActivityStatusEnum.REJECTED.getCode()).contains(activityInfo.getStatus()), "活动不能回退");

		/**
		 * 恢复原活动信息为生效
		 */
		ActivityInfo oldActivityInfo = this.getCalculateData(activityInfo.getActivityCode());
		if (oldActivityInfo != null) {
			oldActivityInfo.setIsEffective(true);
			baseMapper.updateById(oldActivityInfo);
		}

		// 删除本单据
		this.getBaseMapper().deleteById(activityId);

		deleteActivityItemAndStore(activityId);
		return true;
	}

	@Override
	@BusinessLog(operationType = BusinessOperationEnum.CLOSE, businessType = "activity", businessIdField = "activityId")
	@Transactional(rollbackFor = Exception.class)
	public Boolean close(Long activityId, String remark) {
		// The extend record is written with the CLOSE status before the main record's status is
		// changed, within the same transaction.
		saveOrUpdateActivityInfoExtend(activityId, ActivityStatusEnum.CLOSE.getCode(), null);
		ActivityInfo activityInfo = baseMapper.selectById(activityId);
		activityInfo.setStatus(ActivityStatusEnum.CLOSE.getCode());
		return baseMapper.updateById(activityInfo) > 0;
	}

	@Override
	public List<ActivitySplitTs> splitTsByAggregate(Long activityId) {
		TokenUser tokenUser = this.getTokenUser();

		ActivityInfo activityInfo = baseMapper.selectById(activityId);
		// 删除历史拆分数据
		activitySplitTsMapper.realDeleteByActivityId(activityId);
		List<ActivitySplitTs> activitySplitTsAllList = new ArrayList<>();

		List<ActivityItem> activityItems = activityItemMapper.selectByActivityId(activityId);
		for (ActivityItem activityItem : activityItems) {
			List<TsSplitByDateDTO> tsSplitByDateList = activityItem.getTsSplitByDate();
			// An item with no explicit per-month split is split across fiscal months by the number
			// of days each month covers within the expense period.
			if (CollUtil.isEmpty(tsSplitByDateList)) {
				//获取财务月信息以及具体天数，按天数比例拆分到各月
				CalendarFiscalInfoAndDaysDTO calendarFiscalInfo =
						new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH, activityItem.getExpenseStartDate(), activityItem.getExpenseEndDate());
				List<CalendarFiscalInfoAndDaysVO> daysByMonthList =
						FeignUtil.data(settingRelatedClient.getFiscalInfoAndDays(calendarFiscalInfo));

				// This total is the divisor for every month's share, so it must cover the same
				// months as daysByMonthList.
				int totalDays = daysByMonthList.stream().map(CalendarFiscalInfoAndDaysVO::getDays).reduce(0, Integer::sum);
				BigDecimal amountWithTax = activityItem.getAmountWithTax();
				BigDecimal amountWithoutTax = activityItem.getAmountWithoutTax();

				for (CalendarFiscalInfoAndDaysVO calendarFiscalInfoAndDaysVO : daysByMonthList) {
					// Each month gets the amount in proportion to its days, cut to 2 decimals with
					// RoundingMode.DOWN. For example, 100.00 over 31 and 28 days (59 in total)
					// gives 52.54 and 47.45, so 0.01 is not assigned to any month here.
					TsSplitByDateDTO tsSplitByDateDTO = new TsSplitByDateDTO(calendarFiscalInfoAndDaysVO.getYearMonth()
							, amountWithTax.multiply(BigDecimal.valueOf(calendarFiscalInfoAndDaysVO.getDays()))
							.divide(BigDecimal.valueOf(totalDays), 2, RoundingMode.DOWN),
							amountWithoutTax.multiply(BigDecimal.valueOf(calendarFiscalInfoAndDaysVO.getDays()))
									.divide(BigDecimal.valueOf(totalDays), 2, RoundingMode.DOWN));
					if (tsSplitByDateList == null) {
						tsSplitByDateList = new ArrayList<>();
					}
					tsSplitByDateList.add(tsSplitByDateDTO);
				}
			}


			for (TsSplitByDateDTO tsSplitByDateDTO : tsSplitByDateList) {
				List<SkuSplitWeightVO> skuSplitWeight = null;

				// 按SKU或商品系列取拆分权重，两者都有时以商品系列为准
				if (CollUtil.isNotEmpty(activityItem.getMaterialRange())) {
					skuSplitWeight = this.getSkuSplitWeight(1, activityItem.getMaterialRange(), null, activityItem.getSoldToCode(), activityItem.getActivityStartDate(), activityItem.getId(), false);
				}

				if (CollUtil.isNotEmpty(activityItem.getMaterialSeriesRange())) {
					skuSplitWeight = this.getSkuSplitWeight(1, null, activityItem.getMaterialSeriesRange(), activityItem.getSoldToCode(), activityItem.getActivityStartDate(), activityItem.getId(), true);
				}

				ActivitySplitTs activitySplitTs = new ActivitySplitTs();
				activitySplitTs.setActivityId(activityInfo.getId());
				activitySplitTs.setActivityItemId(activityItem.getId());
				activitySplitTs.setActivityCode(activityInfo.getActivityCode());
				activitySplitTs.setActivityItemCode(activityItem.getActivityItemCode());
				activitySplitTs.setProjectCode(activityInfo.getProjectCode());
				activitySplitTs.setSoldToCode(activityItem.getSoldToCode());
				activitySplitTs.setAccountGroupCode(activityItem.getAccountGroupCode());
				activitySplitTs.setChannelCode(activityItem.getChannelCode());
				activitySplitTs.setVendorCode(activityItem.getVendorCode());
				activitySplitTs.setHierarchyCode(activityItem.getHierarchyCode());
				activitySplitTs.setExpenseYearMonth(Integer.parseInt(tsSplitByDateDTO.getYearMonth()));
				activitySplitTs.setExpenseTypeCode(activityItem.getExpenseTypeCode());
				activitySplitTs.setOperationUser(tokenUser);
				activitySplitTs.setBrandSideRadio(activityItem.getBrandSideRadio());
				// With weights, one row is written per weight entry; without them, a single row
				// carries the whole month amount.
				if (CollUtil.isNotEmpty(skuSplitWeight)) {
					BigDecimal totalAmountWithTax = BigDecimal.ZERO;
					BigDecimal totalAmountWithoutTax = BigDecimal.ZERO;
					for (SkuSplitWeightVO skuSplitWeightVO : skuSplitWeight) {
						skuSplitWeightVO.calcTs(tsSplitByDateDTO.getTsWithTax());

						BigDecimal tsWithTax = skuSplitWeightVO.calcTs(tsSplitByDateDTO.getTsWithTax());
						BigDecimal tsWithoutTax = skuSplitWeightVO.calcTs(tsSplitByDateDTO.getTsWithoutTax());

						ActivitySplitTs activitySplitTsBySku = new ActivitySplitTs();
						// Each per-weight row starts as a copy of the shared header fields and
						// then gets its own id, amounts and material codes.
						BeanUtils.copyProperties(activitySplitTs, activitySplitTsBySku);
						activitySplitTsBySku.setId(IdWorker.getId());
						activitySplitTsBySku.setAmountWithTax(tsWithTax);
						activitySplitTsBySku.setAmountWithoutTax(tsWithoutTax);
						activitySplitTsBySku.setTaxRate(activityItem.getTaxRate());
						activitySplitTsBySku.setMaterialSeriesCode(skuSplitWeightVO.getMaterialSeriesCode());
						activitySplitTsBySku.setMaterialCode(skuSplitWeightVO.getMaterialCode());
						activitySplitTsBySku.setBusinessZoneId(activityInfo.getBusinessZoneId());
						activitySplitTsAllList.add(activitySplitTsBySku);
						totalAmountWithTax = totalAmountWithTax.add(tsWithTax);
						totalAmountWithoutTax = totalAmountWithoutTax.add(tsWithoutTax);
					}
					//根据尾差 - 将尾差增加到最后一条
					if (tsSplitByDateDTO.getTsWithTax().compareTo(totalAmountWithTax) > 0) {
						// The last element is always a row just added for this month, because the
						// loop above appended at least one row; the remaining difference from the
						// month totals is added to it so the rows sum back to the month amount.
						ActivitySplitTs lastActivitySplitTs = activitySplitTsAllList.get(activitySplitTsAllList.size() - 1);
						lastActivitySplitTs.setAmountWithTax(lastActivitySplitTs.getAmountWithTax().add(tsSplitByDateDTO.getTsWithTax().subtract(totalAmountWithTax)));
						lastActivitySplitTs.setAmountWithoutTax(lastActivitySplitTs.getAmountWithoutTax().add(tsSplitByDateDTO.getTsWithoutTax().subtract(totalAmountWithoutTax)));
					}

				} else {
					activitySplitTs.setAmountWithTax(tsSplitByDateDTO.getTsWithTax());
					activitySplitTs.setAmountWithoutTax(tsSplitByDateDTO.getTsWithoutTax());
					activitySplitTs.setTaxRate(activityItem.getTaxRate());//即不拆分到sku 也不拆商品系列
					activitySplitTs.setBusinessZoneId(activityInfo.getBusinessZoneId());
					activitySplitTsAllList.add(activitySplitTs);

				}

			}
		}

		// The batch save is skipped when nothing was produced, so no rows are inserted for an
		// activity without split results.
		if (CollUtil.isNotEmpty(activitySplitTsAllList)) {
			activitySplitTsService.batchSave(activitySplitTsAllList);
		}
		return activitySplitTsAllList;
	}
}
