/*
 * Runs operation-log statements that take the target table name on every call, so one mapper can
 * page, create, insert into and probe differently named log tables. The generic base mapper adds
 * its inherited operations for SysOperLog.
 */
package com.renrelin.sip.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.dto.SysOperLogDto;
import com.renrelin.sip.entity.SysOperLog;
import com.renrelin.sip.vo.SysOperLogVO;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface SysOperLogMapper extends MyBaseMapper<SysOperLog> {

    IPage<SysOperLogVO> listSysOperLog(IPage<SysOperLogVO> page, @Param("dto") SysOperLogDto dto, @Param("tableName")String tableName);

    void createIfNotExist(@Param("tableName")String tableName);

    void insertLog(@Param("operLog") SysOperLog operLog, @Param("tableName")String tableName);

    String isExistYearTable(@Param("tableName")String tableName);
}
