package com.renrelin.sip.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.entity.BusinessOperationLog;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * description: 业务操作日志表
 */
@Repository
public interface BusinessOperationLogMapper extends MyBaseMapper<BusinessOperationLog> {

    /**
     * 获取业务编码
     *
     * @param tableName 表名
     */
    BusinessOperationLog selectBusinessCodeById(@Param("tableName") String tableName,
                                                  @Param("businessCodeField") String businessCodeField,
                                                  @Param("id") Long id);

    /**
     * 更新流程节点日志
     *
     * @param log 流程节点日志
     * @return 影响的条数
     */
    Integer updateNodeLog(@Param("log") BusinessOperationLog log);

    /**
     * 批量新增流程节点日志
     *
     * @param businessOperationLogList 流程节点日志
     * @return 影响的条数
     */
    Integer batchSave(@Param("list") List<BusinessOperationLog> businessOperationLogList);
}
