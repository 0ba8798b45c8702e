package com.renrelin.sip.tpm.activity.domain.activityType.service;

import com.renrelin.sip.tpm.activity.domain.activityType.entity.ActivityTypeBrandAllocation;
import com.renrelin.sip.tpm.activity.dto.ActivityTypeBrandAllocationDTO;

import java.util.List;

/**
 * 活动类型品牌分配比例表Service
 *
 */
public interface ActivityTypeBrandAllocationService{
    /**
     * 插入或更新
     * @param activityTypeBrandRelDTOs
     * @return
     */
    public Boolean upsertActivityTypeBrandAllocationList(List<ActivityTypeBrandAllocationDTO> activityTypeBrandRelDTOs);

    /**
     * 删除
     * @param activityTypeBrandAllocationDTO
     * @return
     */
    public Boolean deleteActivityTypeBrandAllocation(ActivityTypeBrandAllocationDTO activityTypeBrandAllocationDTO);

    /**
     * 根据活动类型Id获取分配列表
     * @return
     */
    public List<ActivityTypeBrandAllocation> selectBrandAllocationList(List<Long> activityTypeIds);

    /**
     * 根据活动类型Id、品牌获取分配信息
     * @param activityTypeBrandAllocationDTO
     * @return
     */
    public List<ActivityTypeBrandAllocation> selectBrandAllocations(ActivityTypeBrandAllocationDTO activityTypeBrandAllocationDTO);
}
