package com.renrelin.sip.contract.domain.rebate.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.rebate.entity.RebateIndicatorChangeLog;
import com.renrelin.sip.contract.dto.query.RebateIndicatorChangeLogQueryDTO;
import com.renrelin.sip.contract.vo.RebateIndicatorChangeLogVO;

import org.apache.ibatis.annotations.Param;

/**
 * 返利指标变更记录数据访问接口
 */
public interface RebateIndicatorChangeLogMapper extends MyBaseMapper<RebateIndicatorChangeLog> {

    /**
     * 分页查询返利指标变更记录
     *
     * @param page 分页参数
     * @param queryDto 查询条件
     * @return 分页结果
     */
    IPage<RebateIndicatorChangeLogVO> pageList(@Param("page") IPage<RebateIndicatorChangeLogVO> page,
                                          @Param("dto") RebateIndicatorChangeLogQueryDTO queryDto);
}
