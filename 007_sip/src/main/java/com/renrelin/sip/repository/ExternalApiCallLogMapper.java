package com.renrelin.sip.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.entity.ExternalApiCallLog;

import org.apache.ibatis.annotations.Mapper;

/**
* <p>
 * 外部接口调用日志 Mapper 接口
* </p>
*
*/
@Mapper
public interface ExternalApiCallLogMapper extends MyBaseMapper<ExternalApiCallLog> {

}
