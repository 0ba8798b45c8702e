/*
 * Activity rule queries. It covers contract-linked costs, closure detail and paging, lookups by
 * activity or by rule codes, effective master data, a physical delete per activity and a batch
 * close-status update. The paged closure list takes a raw SQL fragment for hierarchy permissions,
 * and the date-based closure list selects rules that are due up to the given date.
 */
package com.renrelin.sip.tpm.activity.domain.activity.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.dto.query.ActivityItemClosureQuery;
import com.renrelin.sip.tpm.activity.dto.query.NeedClosureActivityItemQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityItemMasterDataVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.ibatis.annotations.Param;

/**
 * 活动规则 Mapper 接口
 */
public interface ActivityItemMapper extends MyBaseMapper<ActivityItem> {

    /**
     * 合同关联活动的费用：(活动规则编码, 金额)
     */
    List<ImmutablePair<String, BigDecimal>> getActivityTs(@Param("contractCode") String contractCode);

    /**
     * Physically deletes every rule of the activity.
     */
    void realDeleteByActivityId(@Param("activityId") Long activityId);

    /**
     * Closure detail rows of rules matching the closure query.
     */
    List<ActivityClosureItemDetailVO> selectActivityItemClosureDetail(@Param("query") ActivityItemClosureQuery query);

    /**
     * All rules of one activity.
     */
    List<ActivityItem> selectByActivityId(@Param("activityId") Long activityId);

    /**
     * Rules whose codes are in the given list.
     */
    List<ActivityItem> selectListByItemCodes(@Param("activityItemCodes") List<String> activityItemCodes);

    /**
     * 截至 date 需要结案的活动规则
     */
    List<ActivityItem> selectNeedClosureItemList(@Param("date") LocalDate date);

    /**
     * 需要结案的活动规则；sql 为层级权限条件
     */
    IPage<ActivityClosureItemDetailVO> selectNeedClosureItemPage(Page<ActivityClosureItemDetailVO> page,
                                                                 @Param("query") NeedClosureActivityItemQuery query,
                                                                 @Param("sql") String sql);

    /**
     * 生效活动的规则主数据
     */
    List<ActivityItemMasterDataVO> selectEffectiveMasterDataByItemCodes(@Param("activityItemCodes") List<String> activityItemCodes);

    /**
     * Marks the rules with the given ids as closed in one statement.
     */
    void updateItemCloseStatus(@Param("activityItemIds") List<Long> activityItemIds);
}
