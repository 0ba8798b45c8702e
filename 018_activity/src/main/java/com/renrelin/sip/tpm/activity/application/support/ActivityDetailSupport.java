/*
 * Loads one activity and its child rows into an ActivityDetailContext, then turns that context
 * into response objects. queryDetailContext looks up the main record, optionally only the
 * effective version. It then fills the item, item-extend, series-split and budget lists, each
 * selected by the same activity ID. The two build methods read only the context, so they depend on
 * it having been filled first. The item builder attaches each item's extend record and splits by
 * item ID and sorts by index. The budget builder converts rows one for one.
 */
package com.renrelin.sip.tpm.activity.application.support;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.tpm.activity.application.convert.CommonActivityBudgetInfoEntityConvert;
import com.renrelin.sip.tpm.activity.application.convert.CommonActivityItemConvert;
import com.renrelin.sip.tpm.activity.application.convert.CommonActivityItemExtendConvert;
import com.renrelin.sip.tpm.activity.application.convert.CommonActivityItemSeriesSplitConvert;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityBudgetInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemExtend;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemSeriesSplit;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityBudgetInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemExtendMapper;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityItemSeriesSplitService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityItemService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityService;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemExtendDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemSeriesSplitDTO;
import com.renrelin.sip.tpm.activity.vo.CommonActivityBudgetInfoVO;
import com.renrelin.sip.utils.Asserts;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * 活动详情支撑：查询详情上下文，并组装费用明细与预算信息详情。
 */
@Component
public class ActivityDetailSupport {

    @Resource
    private ActivityService activityService;
    @Resource
    private ActivityItemService activityItemService;
    @Resource
    private ActivityItemSeriesSplitService activityItemSeriesSplitService;
    @Resource
    private ActivityItemExtendMapper activityItemExtendMapper;
    @Resource
    private ActivityBudgetInfoMapper activityBudgetInfoMapper;

    /**
     * 查询活动详情上下文。
     *
     * @param activityId    活动ID
     * @param effectiveOnly 是否只查生效版本，false 时按 id 查询不限生效版本
     */
    public ActivityDetailContext queryDetailContext(Long activityId, Boolean effectiveOnly) {
        // The ID is checked before any query runs, so a null never reaches the lookups below.
        Asserts.notNull(activityId, "活动ID不能为空");
        // The effective filter is skipped only when effectiveOnly is exactly FALSE. Both null and
        // TRUE add isEffective = true, so null behaves like true.
        ActivityInfo activityInfo = activityService.getOne(Wrappers.<ActivityInfo>lambdaQuery()
                .eq(ActivityInfo::getId, activityId)
                .eq(!Boolean.FALSE.equals(effectiveOnly), ActivityInfo::getIsEffective, true));
        // Checked before the child lists are loaded, so the child queries run only for an activity
        // that was found.
        Asserts.notNull(activityInfo, "活动不存在");
        ActivityDetailContext detailContext = new ActivityDetailContext();
        detailContext.setActivityInfo(activityInfo);
        // The child lists are selected by activity ID whatever effectiveOnly is. The flag narrows
        // only the main record lookup above.
        detailContext.setActivityItemList(activityItemService.selectByActivityId(activityId));
        detailContext.setItemExtendList(activityItemExtendMapper.selectByActivityId(activityId));
        detailContext.setSeriesSplitList(activityItemSeriesSplitService.selectByActivityId(activityId));
        detailContext.setBudgetInfoList(activityBudgetInfoMapper.selectList(Wrappers.<ActivityBudgetInfo>lambdaQuery()
                .eq(ActivityBudgetInfo::getActivityId, activityId)));
        return detailContext;
    }

    /**
     * 组装费用明细详情（含扩展信息与品牌拆分），按序号排序。
     */
    public List<CommonActivityItemDTO> buildBaseActivityItemDetailList(ActivityDetailContext detailContext) {
        List<ActivityItem> activityItemList = detailContext.getActivityItemList();
        // CollUtil.isEmpty covers both null and empty, so an activity without items yields an
        // empty list and the extend and split maps are never built.
        if (CollUtil.isEmpty(activityItemList)) {
            return Collections.emptyList();
        }
        // Keyed by item ID. The merge function keeps the first extend row when two share an item
        // ID; without it toMap would throw IllegalStateException on the duplicate.
        Map<Long, ActivityItemExtend> itemExtendMap = CollUtil.emptyIfNull(detailContext.getItemExtendList()).stream()
                .collect(Collectors.toMap(ActivityItemExtend::getActivityItemId, item -> item, (left, right) -> left));
        // Groups splits by item ID. Collectors.groupingBy throws NullPointerException for a null
        // key, so every split row needs an item ID.
        Map<Long, List<ActivityItemSeriesSplit>> seriesSplitMap = CollUtil.emptyIfNull(detailContext.getSeriesSplitList()).stream()
                .collect(Collectors.groupingBy(ActivityItemSeriesSplit::getActivityItemId));
        List<CommonActivityItemDTO> itemDetailList = new ArrayList<>();
        for (ActivityItem activityItem : activityItemList) {
            CommonActivityItemDTO itemDTO = CommonActivityItemConvert.INSTANCE.eToV(activityItem);
            ActivityItemExtend itemExtend = itemExtendMap.get(activityItem.getId());
            // An item with no extend row gets a null itemExtend, not an empty DTO.
            CommonActivityItemExtendDTO itemExtendDTO = itemExtend == null ? null : CommonActivityItemExtendConvert.INSTANCE.eToV(itemExtend);
            itemDTO.setItemExtend(itemExtendDTO);
            // An item with no splits gets an empty list, never null.
            List<CommonActivityItemSeriesSplitDTO> seriesSplitList = seriesSplitMap.getOrDefault(activityItem.getId(), Collections.emptyList()).stream()
                    .map(CommonActivityItemSeriesSplitConvert.INSTANCE::eToV)
                    .collect(Collectors.toList());
            itemDTO.setSeriesSplitList(seriesSplitList);
            itemDetailList.add(itemDTO);
        }
        // Sorts by index ascending with null indexes last, so indexes 2, null, 1 come out as 1, 2,
        // null. List.sort is stable, so items with equal index keep the query order.
        itemDetailList.sort(Comparator.comparing(CommonActivityItemDTO::getIndex, Comparator.nullsLast(Comparator.naturalOrder())));
        return itemDetailList;
    }

    /**
     * 组装活动预算信息详情。
     */
    public List<CommonActivityBudgetInfoVO> buildActivityBudgetInfoDetailList(ActivityDetailContext detailContext) {
        // A null budget list yields an empty result. Otherwise each row maps to one VO in the
        // order the query returned them.
        return CollUtil.emptyIfNull(detailContext.getBudgetInfoList()).stream()
                .map(CommonActivityBudgetInfoEntityConvert.INSTANCE::eToV)
                .collect(Collectors.toList());
    }
}
