package com.renrelin.sip.tpm.activity.domain.activityAdjustLog.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.activityAdjustLog.entity.ActivityAdjustLog;
import com.renrelin.sip.tpm.activity.dto.query.ActivityAdjustLogQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityAdjustLogVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 活动调整日志 Mapper 接口
 * </p>
 *
 */
public interface ActivityAdjustLogMapper extends MyBaseMapper<ActivityAdjustLog> {

    /**
     * 批量插入调整日志
     *
     * @param logList 日志列表
     * @return 插入数量
     */
    int batchInsert(@Param("logList") List<ActivityAdjustLog> logList);

    /**
     * 分页查询调整日志VO列表
     *
     * @param page  分页参数
     * @param query 查询条件
     * @return 分页结果
     */
    IPage<ActivityAdjustLogVO> selectPageListVO(@Param("page") IPage<ActivityAdjustLogVO> page,
                                                @Param("query") ActivityAdjustLogQuery query);
}
