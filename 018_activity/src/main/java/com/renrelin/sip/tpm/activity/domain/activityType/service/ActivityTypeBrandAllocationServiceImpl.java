/*
 * Stores, soft-deletes and reads brand allocation ratios per activity type. Upsert converts each
 * DTO through the transition bean and looks for an existing row with the same activity type id and
 * brand code, so that row's id is reused. It then writes through the inherited base mapper
 * together with the current token user. Delete and the filtered select build their conditions only
 * from fields that are set, treating a zero id as unset, and deletion flips the deleted flag
 * instead of removing rows.
 */
package com.renrelin.sip.tpm.activity.domain.activityType.service;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.tpm.activity.domain.activityType.entity.ActivityTypeBrandAllocation;
import com.renrelin.sip.tpm.activity.domain.activityType.repository.ActivityTypeBrandAllocationMapper;
import com.renrelin.sip.tpm.activity.domain.activityType.transition.ActivityTypeBrandAllocationTransition;
import com.renrelin.sip.tpm.activity.dto.ActivityTypeBrandAllocationDTO;

import jakarta.annotation.Resource;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Service;

/**
 * 活动类型-品牌分配比例表 Service 实现
 *
 */
@Service
public class ActivityTypeBrandAllocationServiceImpl extends MyBaseService<ActivityTypeBrandAllocationMapper, ActivityTypeBrandAllocation> implements ActivityTypeBrandAllocationService {

    /**
     * Values of the deleted flag column: 0 marks a live row and 1 a soft-deleted one.
     */
    private static final Integer NOT_DELETED = 0;

    private static final Integer DELETED = 1;

    /**
     * Raw column names for the string-based UpdateWrapper in delete, which has no lambda getters;
     * BRAND_CODE names the column matched against the DTO's brand code.
     */
    private static final String DELETED_COLUMN = "deleted";

    private static final String ACTIVITY_TYPE_ID = "activity_type_id";

    private static final String BRAND_CODE = "material_series_code";

    /**
     * Same mapper type as the inherited baseMapper; the two read methods query through this field,
     * while upsert and delete use baseMapper.
     */
    @Resource
    private ActivityTypeBrandAllocationMapper activityTypeBrandAllocationMapper;

    /**
     * Converts each incoming DTO into the entity that upsert writes.
     */
    @Resource
    private ActivityTypeBrandAllocationTransition activityTypeBrandAllocationTransition;

    @Override
    public Boolean upsertActivityTypeBrandAllocationList(List<ActivityTypeBrandAllocationDTO> activityTypeBrandRelDTOs){
        // Null or empty input returns false without touching the database, the same result as a
        // list in which nothing was saved.
        if (CollUtil.isEmpty(activityTypeBrandRelDTOs)) {
            return false;
        }

        // Counts the items whose saveOrUpdate reported success; any single success makes the
        // method return true, so a partly applied list still yields true.
        int effect = 0;
        for(ActivityTypeBrandAllocationDTO item : activityTypeBrandRelDTOs){
            // Items missing an activity type id, a non-blank brand code or a ratio are skipped
            // silently instead of failing the whole batch.
            if(Objects.isNull(item)
                ||Objects.isNull(item.getActivityTypeId())
                ||StringUtils.isBlank(item.getBrandCode())
                ||Objects.isNull(item.getAllocationRatio())){
                continue;
            }

            ActivityTypeBrandAllocation brandAllocation = activityTypeBrandAllocationTransition.toActivityTypeBrandAllocation(item);
            //先按照活动类型ID和品牌编码查询是否存在
            LambdaQueryWrapper<ActivityTypeBrandAllocation> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper
                    .eq(ActivityTypeBrandAllocation::getActivityTypeId, brandAllocation.getActivityTypeId())
                    .eq(ActivityTypeBrandAllocation::getBrandCode, brandAllocation.getBrandCode());
            ActivityTypeBrandAllocation existRecord =  baseMapper.selectOne(queryWrapper);
            if(Objects.nonNull(existRecord)){
                // Copying the existing id onto the new entity makes the write update that row
                // rather than add a second row for the same activity type and brand pair.
                brandAllocation.setId(existRecord.getId());
            }

            // The token user from the base service is passed along with the entity on every write.
            effect+=baseMapper.saveOrUpdate(brandAllocation, getTokenUser()) ? 1 : 0;
        }

        return effect > 0;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.renrelin.sip.tpm.activity.domain.activityType.service.ActivityTypeBrandAllocationService#deleteActivityTypeBrandAllocation(com.renrelin.sip.tpm.activity.dto.ActivityTypeBrandAllocationDTO)
     * @param activityTypeBrandAllocationDTO the activityTypeBrandAllocationDTO
     * @return the java.lang.Boolean
     */
    @Override
    public Boolean deleteActivityTypeBrandAllocation(ActivityTypeBrandAllocationDTO activityTypeBrandAllocationDTO) {
        if (Objects.isNull(activityTypeBrandAllocationDTO)) {
            return false;
        }

        UpdateWrapper<ActivityTypeBrandAllocation> wrapper = new UpdateWrapper<>();

        // A null or zero activity type id adds no condition, and the same holds for a blank brand
        // code, so only values that are set narrow the delete.
        if(Objects.nonNull(activityTypeBrandAllocationDTO.getActivityTypeId()) && !Objects.equals(activityTypeBrandAllocationDTO.getActivityTypeId(), Long.valueOf(0))){
            wrapper.eq(ACTIVITY_TYPE_ID, activityTypeBrandAllocationDTO.getActivityTypeId());
        }
        if(StringUtils.isNotBlank(activityTypeBrandAllocationDTO.getBrandCode())){
            wrapper.eq(BRAND_CODE, activityTypeBrandAllocationDTO.getBrandCode());
        }
        // Matching only live rows and setting the flag to 1 soft-deletes them; the result is true
        // only if a row changed, so deleting an already deleted pair returns false.
        wrapper.eq(DELETED_COLUMN, NOT_DELETED);
        wrapper.set(DELETED_COLUMN, DELETED);

        return baseMapper.update(wrapper) > 0;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.renrelin.sip.tpm.activity.domain.activityType.service.ActivityTypeBrandAllocationService#selectBrandAllocationList(java.util.List)
     * @param activityTypeIds the activityTypeIds
     * @return the java.util.List<com.renrelin.sip.tpm.activity.domain.activityType.entity.ActivityTypeBrandAllocation>
     */
    @Override
    public List<ActivityTypeBrandAllocation> selectBrandAllocationList(List<Long> activityTypeIds) {
        // An empty id list returns early with an empty list, which also avoids building an IN
        // clause with no values.
        if(CollUtil.isEmpty(activityTypeIds)){
            return Collections.emptyList();
        }

        // Returns only live rows whose activity type id is any of the given ids.
        return activityTypeBrandAllocationMapper.selectList(
                new LambdaQueryWrapper<ActivityTypeBrandAllocation>()
                        .in(ActivityTypeBrandAllocation::getActivityTypeId, activityTypeIds)
                        .eq(BaseEntity::getDeleted, NOT_DELETED)
        );
    }

    @Override
    public List<ActivityTypeBrandAllocation> selectBrandAllocations(ActivityTypeBrandAllocationDTO activityTypeBrandAllocationDTO) {
        // A null DTO yields an empty list instead of running a query with no conditions.
        if(Objects.isNull(activityTypeBrandAllocationDTO)){
            return Collections.emptyList();
        }
        LambdaQueryWrapper<ActivityTypeBrandAllocation> wrapper = new LambdaQueryWrapper<ActivityTypeBrandAllocation>();

        // Activity type id, brand code and record id each add an equality only when set, with zero
        // ids counted as unset; none of these conditions checks the deleted flag.
        if(Objects.nonNull(activityTypeBrandAllocationDTO.getActivityTypeId()) && !Objects.equals(Long.valueOf(0), activityTypeBrandAllocationDTO.getActivityTypeId())){
            wrapper.eq(ActivityTypeBrandAllocation::getActivityTypeId, activityTypeBrandAllocationDTO.getActivityTypeId());
        }
        if(StringUtils.isNotBlank(activityTypeBrandAllocationDTO.getBrandCode())){
            wrapper.eq(ActivityTypeBrandAllocation::getBrandCode, activityTypeBrandAllocationDTO.getBrandCode());
        }
        if(Objects.nonNull(activityTypeBrandAllocationDTO.getId()) && !Objects.equals(Long.valueOf(0), activityTypeBrandAllocationDTO.getId())){
            wrapper.eq(ActivityTypeBrandAllocation::getId, activityTypeBrandAllocationDTO.getId());
        }
        return activityTypeBrandAllocationMapper.selectList(
                wrapper
        );
    }
}
