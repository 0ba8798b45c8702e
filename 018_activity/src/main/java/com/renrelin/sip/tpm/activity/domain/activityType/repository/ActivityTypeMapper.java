package com.renrelin.sip.tpm.activity.domain.activityType.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.activityType.entity.ActivityType;
import com.renrelin.sip.tpm.activity.dto.query.ActivityTypePageQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityTypePageVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 活动类型 Mapper
 *
 */
public interface ActivityTypeMapper extends MyBaseMapper<ActivityType> {

    /**
     * 分页查询活动类型
     *
     * @param page  分页参数
     * @param query 查询条件
     * @return 分页结果
     */
    IPage<ActivityType> selectPageList(IPage<ActivityTypePageVO> page, @Param("query") ActivityTypePageQuery query);

    /**
     * 查询活动类型列表
     *
     * @param query 查询条件
     * @return 活动类型列表
     */
    List<ActivityTypePageVO> selectListByQuery(@Param("query") ActivityTypePageQuery query);

    /**
     * 根据名称和业务区统计数量（用于唯一性校验）
     *
     * @param activityTypeName 活动类型名称
     * @param businessZoneBitmap 业务区位图
     * @param excludeActivityTypeId 排除的活动类型ID（更新时使用）
     * @return 数量
     */
    Long countByNameAndBusinessZone(@Param("activityTypeName") String activityTypeName,
                                     @Param("businessZoneBitmap") Long businessZoneBitmap,
                                     @Param("excludeActivityTypeId") Long excludeActivityTypeId);
}
