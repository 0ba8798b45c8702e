package com.renrelin.sip.tpm.activity.domain.project.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectAdjustLog;
import com.renrelin.sip.tpm.activity.dto.query.ProjectAdjustLogQuery;
import com.renrelin.sip.tpm.activity.vo.ProjectAdjustLogVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 项目版本变更记录 Mapper
 */
public interface ProjectAdjustMapper extends MyBaseMapper<ProjectAdjustLog> {

    /**
     * 批量插入变更记录
     */
    int batchInsert(List<ProjectAdjustLog> adjustLogs);

    /**
     * 分页查询变更记录
     */
    IPage<ProjectAdjustLogVO> selectPageListVO(Page<ProjectAdjustLogVO> page, @Param("query") ProjectAdjustLogQuery query);
}
