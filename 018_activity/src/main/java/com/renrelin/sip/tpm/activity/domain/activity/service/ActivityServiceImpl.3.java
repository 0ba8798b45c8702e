package com.renrelin.sip.tpm.activity.domain.activity.service;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfoExtend;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemStore;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivitySplitTs;
import com.renrelin.sip.tpm.activity.domain.activity.excel.data.ActivitySaveData;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoExtendMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemStoreMapper;
import com.renrelin.sip.tpm.activity.dto.ActivityDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemStoreDTO;
import com.renrelin.sip.tpm.activity.dto.TsSplitByDateDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ClosureStatusEnum;
import com.renrelin.sip.tpm.activity.infrastructure.utils.NumberUtil;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class ActivityServiceImpl extends MyBaseService<ActivityInfoMapper, ActivityInfo> implements ActivityService {
	@Resource
	private ActivityInfoExtendMapper activityInfoExtendMapper;
	@Resource
	private ActivityItemMapper activityItemMapper;
	@Resource
	private ActivityItemService activityItemService;
	@Resource
	private ActivityItemStoreMapper activityItemStoreMapper;

	@Override
	public List<ActivitySaveData> batchSave(List<ActivityDTO> dtoList, Boolean isApply) {
		return dtoList.stream().map( dto -> {
			// 费用主表
			ActivityInfo activityInfo = this.saveActivityInfo(dto);
			// 费用明细及上柜信息
			List<ActivityItem> activityItems = this.saveActivityItemAndStore(dto, activityInfo);
			// 更新活动扩展信息
			saveOrUpdateActivityInfoExtend(activityInfo.getId(),
					Boolean.TRUE.equals(isApply) ? ActivityStatusEnum.WAITING.getCode() : ActivityStatusEnum.RE_OPEN.getCode(), null);
			// 费用切分
			List<ActivitySplitTs> activitySplitTs = this.splitTsByAggregate(activityInfo.getId());
			return new ActivitySaveData(activityInfo, activityItems, activitySplitTs);
		}).collect(Collectors.toList());
	}

	@Override
	public ActivityInfoExtend saveOrUpdateActivityInfoExtend(Long activityId, String status, TaskDTO dto) {
		// This assumes the activity exists, because a missing row would fail with a null
		// dereference on the next line.
		ActivityInfo activityInfo = baseMapper.selectById(activityId);
		ActivityInfoExtend activityInfoExtend = activityInfoExtendMapper.selectOne(Wrappers.<ActivityInfoExtend>lambdaQuery()
				.eq(ActivityInfoExtend::getActivityCode, activityInfo.getActivityCode()));
		// 不存在即创建
		if (activityInfoExtend == null) {
			activityInfoExtend = ActivityInfoExtend.creatActivity(activityInfo);
		}
		// 原状态与新状态不一样，记录原状态及其时间
		if (!status.equals(activityInfo.getStatus())) {
			activityInfoExtend.setPreviousHighestStatus(activityInfo.getStatus());
			activityInfoExtend.setPreviousHighestStatusTime(activityInfo.getLastModifiedTime());
		}
		if (ActivityStatusEnum.WAITING.getCode().equals(status)) {
			// 再次申请（再次上报审批）次数+1
			activityInfoExtend.setNumberOfReApply(NumberUtil.increment(activityInfoExtend.getNumberOfReApply()));
			activityInfoExtend.setIsSpecialApproval(false);
		} else if (ActivityStatusEnum.APPROVED.getCode().equals(status)) {
			// 再次审批次数+1
			activityInfoExtend.setNumberOfReApprovals(NumberUtil.increment(activityInfoExtend.getNumberOfReApprovals()));
			// 最后审批时间
			activityInfoExtend.setLastApprovalTime(LocalDateTime.now());
			// The first approval fixes the original approved amount, and later approvals never
			// overwrite it.
			if (ObjectUtil.isEmpty(activityInfoExtend.getOriginalApprovedAmount())) {
				activityInfoExtend.setOriginalApprovedAmount(activityInfo.getApplyAmountWithoutTax());
				activityInfoExtend.setOriginalApprovedTime(LocalDateTime.now());
			}
		} else if (ActivityStatusEnum.REJECTED.getCode().equals(status)) {
			activityInfoExtend.setLastApprovalTime(LocalDateTime.now());
		}
		if (dto != null) {
			ActivityInfoExtend.approveActivity(activityInfoExtend, dto);
		}
		// The business zone is synced from the activity on every save, including when the extend
		// row already exists.
		activityInfoExtend.setBusinessZoneId(activityInfo.getBusinessZoneId());
		activityInfoExtendMapper.saveOrUpdate(activityInfoExtend, getTokenUser());
		return activityInfoExtend;
	}

	// 保存费用明细及上柜信息（含版本控制）
	public List<ActivityItem> saveActivityItemAndStore(ActivityDTO dto, ActivityInfo activityInfo) {
		// 版本控制 - 是否为新版本
		Boolean isNewVersion = dto.getActivityInfo().getId() != null && !ObjectUtil.equals(dto.getActivityInfo().getId(), activityInfo.getId());
		// 需要存入的费用明细List
		List<ActivityItem> activityItems = new ArrayList<>();
		// 需要存入的上柜信息List
		List<ActivityItemStore> activityItemStores = new ArrayList<>();
		// 版本控制 - 上一版明细Map
		Map<String, ActivityItem> lastActivityItemMap = new HashMap<>();
		// 版本控制 - 存在历史版本，将历史版本数据写入Map
		if (isNewVersion) {
			// The lookup is keyed by item code, and on a duplicate code the first row wins. Codes
			// are regenerated from position further down, so matching relies on the order of the
			// lines staying the same.
			lastActivityItemMap.putAll(activityItemMapper.selectByActivityId(dto.getActivityInfo().getId()).stream()
					.collect(Collectors.toMap(ActivityItem::getActivityItemCode, Function.identity(), (v1, v2) -> v1)));
		}
		// 遍历费用明细行
		for (int i = 0; i < dto.getActivityItemList().size(); i++) {
			ActivityItemDTO activityItemDTO = dto.getActivityItemList().get(i);
			// 明细属于其他活动时清空ID
			if (activityItemDTO.getActivityId() != null && !ObjectUtil.equals(activityItemDTO.getActivityId(), activityInfo.getId())) {
				activityItemDTO.setId(null);
			}
			ActivityItem activityItem = new ActivityItem(activityItemDTO);
			// 存在历史版本
			if (isNewVersion) {
				// A fresh ID is needed on a new version so the copy does not collide with the
				// previous version's rows, which are not deleted.
				activityItem.setId(IdWorker.getId());
				ActivityItem lastActivityItem = lastActivityItemMap.get(activityItemDTO.getActivityItemCode());
				if (lastActivityItem != null) {
					activityItem.setConclusionStatus(lastActivityItem.getConclusionStatus());
					activityItem.setIsClose(lastActivityItem.getIsClose());
				}
			}
			// 若页面传递closureStatus为空，默认为NONE
			if (StringUtils.isBlank(activityItem.getConclusionStatus())) {
				activityItem.setConclusionStatus(ClosureStatusEnum.NONE.getCode());
			}
			// 若页面传递是否已关闭为空，默认为false
			if (activityItem.getIsClose() == null) {
				activityItem.setIsClose(false);
			}
			activityItem.setOperationUser(getTokenUser(), true);
			// 保持Id一致
			activityItemDTO.setId(activityItem.getId());
			// 保持主Id一致
			activityItem.setActivityId(activityInfo.getId());
			// 设置费用明细期间，若有费用期间则按费用期间设置，无予活动期间一致
			if(activityItem.getExpenseStartDate() == null || activityItem.getExpenseEndDate() == null){
				activityItem.setExpenseStartDate(activityItem.getActivityStartDate());
				activityItem.setExpenseEndDate(activityItem.getActivityEndDate());
			}
			// 自动生成填充费用明细编号
			activityItem.setActivityItemCode(MessageFormat.format("{0}-{1,number,#000}",
					activityInfo.getActivityCode(), i + 1));
			activityItemDTO.setActivityItemCode(activityItem.getActivityItemCode());
			activityItem.setConclusionDeadlineDate(null);
			activityItem.setBusinessZoneId(dto.getActivityInfo().getBusinessZoneId());
			// 存入storeList
			activityItem.setStoreList(activityItemDTO.getStoreInfo() != null ? activityItemDTO.getStoreInfo().getStoreList() : List.of());
			activityItems.add(activityItem);

			// 是否有上柜信息
			ActivityItemStoreDTO storeInfo = activityItemDTO.getStoreInfo();
			if (storeInfo != null) {
				ActivityItemStore activityItemStore = new ActivityItemStore(storeInfo);
				if (activityItemDTO.getActivityId() != null && !ObjectUtil.equals(activityItemDTO.getActivityId(), activityInfo.getId())) {
					activityItemStore.setId(null);
				}
				activityItemStore.setActivityItemId(activityItem.getId());
				activityItemStore.setActivityInfoId(activityInfo.getId());
				// true marks the total store line, while the split lines below use false.
				activityItemStore.setTotalOrSplit(true);
				activityItemStore.setAccountGroupCode(activityItemDTO.getAccountGroupCode());
				activityItemStore.setAccountGroupName(activityItemDTO.getAccountGroupName());
				if (isNewVersion) {
					activityItemStore.setId(IdWorker.getId());
				}
				activityItemStore.setOperationUser(getTokenUser(), true);
				activityItemStore.setBusinessZoneId(dto.getActivityInfo().getBusinessZoneId());
				activityItemStores.add(activityItemStore);
			}

			// 是否存在切分上柜信息
			if (CollUtil.isNotEmpty(activityItemDTO.getTsSplitByStoreList())) {
				for (ActivityItemStoreDTO activityItemStoreDTO : activityItemDTO.getTsSplitByStoreList()) {
					// 切分上柜信息
					ActivityItemStore tsSplitByStore = new ActivityItemStore(activityItemStoreDTO);
					// ID设置
					if (activityItemDTO.getActivityId() != null && !ObjectUtil.equals(activityItemDTO.getActivityId(), activityInfo.getId())) {
						tsSplitByStore.setId(null);
					}
					tsSplitByStore.setActivityItemId(activityItem.getId());
					tsSplitByStore.setActivityInfoId(activityInfo.getId());
					tsSplitByStore.setTotalOrSplit(false);
					if (isNewVersion) {
						tsSplitByStore.setId(IdWorker.getId());
					}
					// 将按月切分金额按比例分配到当前上柜信息，舍去小数，差额加到第一个上
					List<TsSplitByDateDTO> tsSplitByDate = activityItemDTO.getTsSplitByDate();
					// 存在按月切分时
					if (CollUtil.isNotEmpty(tsSplitByDate)) {
						// 创建一个空的 List 用来接收拷贝的元素
						List<TsSplitByDateDTO> tsSplitByDateAndStore = new ArrayList<>();
						// 已分配金额合计
						BigDecimal amountWithTax = BigDecimal.ZERO;
						BigDecimal amountWithoutTax = BigDecimal.ZERO;
						// 遍历按月切分数据
						for (TsSplitByDateDTO tsSplitByDateDTO : tsSplitByDate) {
							TsSplitByDateDTO tsSplitByDateAndStoreDTO = new TsSplitByDateDTO();
							// 相同年月
							tsSplitByDateAndStoreDTO.setYearMonth(tsSplitByDateDTO.getYearMonth());
							// 分配金额 = 上柜金额 × 当月金额 / 明细金额
							tsSplitByDateAndStoreDTO.setTsWithTax(tsSplitByStore.getAmountWithTax().multiply(tsSplitByDateDTO.getTsWithTax())
									.divide(activityItemDTO.getAmountWithTax(), 2, RoundingMode.DOWN));
							tsSplitByDateAndStoreDTO.setTsWithoutTax(tsSplitByStore.getAmountWithoutTax().multiply(tsSplitByDateDTO.getTsWithoutTax())
									.divide(activityItemDTO.getAmountWithoutTax(), 2, RoundingMode.DOWN));
							// 存入List
							tsSplitByDateAndStore.add(tsSplitByDateAndStoreDTO);
							// 算总的
							amountWithTax = amountWithTax.add(tsSplitByDateAndStoreDTO.getTsWithTax());
							amountWithoutTax = amountWithoutTax.add(tsSplitByDateAndStoreDTO.getTsWithoutTax());
						}
						// 将差值加入第一个元素中
						tsSplitByDateAndStore.get(0).setTsWithTax(activityItemStoreDTO.getAmountWithTax()
								.subtract(amountWithTax)
								.add(tsSplitByDateAndStore.get(0).getTsWithTax()));
						tsSplitByDateAndStore.get(0).setTsWithoutTax(activityItemStoreDTO.getAmountWithoutTax()
								.subtract(amountWithoutTax)
								.add(tsSplitByDateAndStore.get(0).getTsWithoutTax()));
						// 存入当前存放切分表
						tsSplitByStore.setTsSplitByDate(tsSplitByDateAndStore);
					}
					tsSplitByStore.setOperationUser(getTokenUser(), true);
					tsSplitByStore.setBusinessZoneId(dto.getActivityInfo().getBusinessZoneId());
					activityItemStores.add(tsSplitByStore);
				}
			}
		}
		// 删除旧数据
		deleteActivityItemAndStore(activityInfo.getId());
		// 插入明细
		if (CollUtil.isNotEmpty(activityItems)) {
			activityItemService.batchInsert(activityItems);
		}
		// 插入上柜信息
		if (CollUtil.isNotEmpty(activityItemStores)) {
			activityItemStoreMapper.batchInsert(activityItemStores);
		}
		return activityItems;
	}

	public void deleteActivityItemAndStore(Long activityId) {
		// 删除明细
		activityItemMapper.realDeleteByActivityId(activityId);
		// 删除上柜信息
		activityItemStoreMapper.realDeleteByActivityId(activityId);
	}
}
