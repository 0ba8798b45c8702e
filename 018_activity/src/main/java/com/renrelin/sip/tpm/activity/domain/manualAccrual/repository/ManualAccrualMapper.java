/*
 * MyBatis mapper for manual accrual rows. On top of the inherited base mapper it adds a paged view
 * query, a batch insert and a delete scoped to one accrual financial period. Its statements bind
 * arguments under the @Param names "dto" and "list".
 */
package com.renrelin.sip.tpm.activity.domain.manualAccrual.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.manualAccrual.entity.ManualAccrual;
import com.renrelin.sip.tpm.activity.dto.query.ManualAccrualQuery;
import com.renrelin.sip.tpm.activity.vo.ManualAccrualVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 手工预提
 */
public interface ManualAccrualMapper extends MyBaseMapper<ManualAccrual> {

    IPage<ManualAccrualVO> pageList(IPage<ManualAccrualVO> page,
                                    @Param(value = "dto") ManualAccrualQuery manualAccrualQuery);

    boolean insertManualByExcel(@Param("list") List<ManualAccrual> manualAccruals);

    /**
     * The import service calls this with the current accrual period right before batch-inserting
     * the replacement rows.
     */
    boolean deleteAll(Integer accrualFinancialPeriod);
}
