/*
 * MyBatis mapper whose statements take the target table, and for codes the column, as parameters.
 * This lets one set of statements serve every configured business table.
 */
package com.renrelin.sip.repository;

import com.renrelin.sip.model.BaseIdNameVO;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 业务单据信息
 **/
@Repository
public interface BusinessInfoMapper {

    /**
     * Writes the current approval node, approver ids and names, last approval time and status for
     * one row. BusinessInfoService passes the table from configuration and sometimes passes nulls
     * for fields it does not want to set.
     */
    Integer updateApprovalUserById(@Param("tableName") String tableName,
                                @Param("id") Long id,
                                @Param("approvalNode") String approvalNode,
                                @Param("approvalUserIds") String approvalUserIds,
                                @Param("approvalUserNames") String approvalUserNames,
                                @Param("lastApprovalTime")LocalDateTime lastApprovalTime,
                                @Param("status") String status
    );


    /**
     * 获取业务编码
     *
     * @param tableName 表名
     */
    List<BaseIdNameVO> getBusinessCodeByIds(@Param("tableName") String tableName,
                                             @Param("businessCodeField") String businessCodeField,
                                             @Param("idSet") Set<Long> idSet);
}
