package com.renrelin.sip.contract.domain.rebate.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.rebate.entity.RebateIndicator;
import com.renrelin.sip.contract.dto.query.RebateIndicatorQueryDTO;
import com.renrelin.sip.contract.vo.RebateIndicatorVO;

import org.apache.ibatis.annotations.Param;

/**
 * 返利指标数据访问接口
 */
public interface RebateIndicatorMapper extends MyBaseMapper<RebateIndicator> {

    /**
     * 分页查询返利指标
     *
     * @param page 分页参数
     * @param queryDto 查询条件
     * @return 分页结果
     */
    IPage<RebateIndicatorVO> pageList(@Param("page") IPage<RebateIndicatorVO> page,
                                          @Param("dto") RebateIndicatorQueryDTO queryDto);
}
