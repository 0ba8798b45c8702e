package com.renrelin.sip.tpm.activity.domain.activityType.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.activityType.entity.ActivityTypeMaterialGroupCategoryRel;
import com.renrelin.sip.tpm.activity.dto.query.ActivityTypeMaterialGroupCategoryRelQueryDTO;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 活动类型-物料货号品类关联表 Mapper
 *
 */
public interface ActivityTypeMaterialGroupCategoryRelMapper extends MyBaseMapper<ActivityTypeMaterialGroupCategoryRel> {

    /**
     * 分页查询活动类型编码
     *
     * @param page  分页参数
     * @param query 查询条件
     * @return 分页结果（只包含活动类型编码）
     */
    IPage<String> selectPageActivityTypeCodes(IPage<String> page,
                                               @Param("query") ActivityTypeMaterialGroupCategoryRelQueryDTO query);

    /**
     * 根据活动类型编码查询关联记录
     *
     * @param activityTypeCode 活动类型编码
     * @return 关联记录列表
     */
    List<ActivityTypeMaterialGroupCategoryRel> selectByActivityTypeCode(@Param("activityTypeCode") String activityTypeCode);

    /**
     * 根据活动类型编码列表批量查询关联记录
     *
     * @param activityTypeCodes 活动类型编码列表
     * @return 关联记录列表
     */
    List<ActivityTypeMaterialGroupCategoryRel> selectByActivityTypeCodes(@Param("activityTypeCodes") Collection<String> activityTypeCodes);
}
