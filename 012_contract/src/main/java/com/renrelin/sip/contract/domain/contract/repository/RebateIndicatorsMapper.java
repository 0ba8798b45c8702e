/*
 * Mapper for rebate indicators and their mapping tables to business units, expense types and
 * rebate models. It offers a batch save per mapping type, a logical delete of all mappings by
 * indicator code, paged and filtered lookups, and a status update by id.
 */
package com.renrelin.sip.contract.domain.contract.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.contract.entity.RebateIndicators;
import com.renrelin.sip.contract.domain.contract.entity.RebateIndicatorsBuMapping;
import com.renrelin.sip.contract.domain.contract.entity.RebateIndicatorsExpenseTypeMapping;
import com.renrelin.sip.contract.domain.contract.entity.RebateIndicatorsModelMapping;
import com.renrelin.sip.contract.dto.query.RebateIndicatorsQueryDTO;
import com.renrelin.sip.contract.vo.RebateIndicatorsVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 返利指标主表 Mapper 接口
 * </p>
 *
 */
public interface RebateIndicatorsMapper extends MyBaseMapper<RebateIndicators> {

    /**
     * Each batch save binds its list under its own name (buMappingList here) and returns the
     * affected row count.
     */
    int batchSaveBuMapping(@Param("buMappingList") List<RebateIndicatorsBuMapping> buMappingList);

    int batchSaveExpenseTypeMapping(@Param("expenseTypeMappingList") List<RebateIndicatorsExpenseTypeMapping> expenseTypeMappingList);

    int batchSaveRebateModelMapping(@Param("modelMappingList") List<RebateIndicatorsModelMapping> modelMappingList);

    /**
     * Keyed by indicator code rather than by id; the int result is the affected row count.
     */
    int logicDeleteAllMapping(@Param("rebateIndicatorsCode") String rebateIndicatorsCode);

    IPage<RebateIndicatorsVO> pageList(@Param("page") IPage<RebateIndicatorsVO> page,
                                       @Param("dto") RebateIndicatorsQueryDTO dto);

    List<RebateIndicatorsVO> selectRebateIndicators(@Param("businessZoneQuerySql") String businessZoneQuerySql,
                                                    @Param("expenseTypeCode") String expenseTypeCode);

    List<RebateIndicatorsVO> selectRebateIndicatorMappingById(@Param("id") Long id);

    /**
     * Note the argument order: status comes first and id second.
     */
    int updateStatusById(@Param("status") String status, @Param("id") Long id);
}
