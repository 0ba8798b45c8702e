package com.renrelin.sip.contract.domain.rebate.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.rebate.entity.RebateIndicatorDetail;
import com.renrelin.sip.contract.dto.query.RebateIndicatorDetailQueryDTO;
import com.renrelin.sip.contract.vo.RebateIndicatorDetailVO;

import org.apache.ibatis.annotations.Param;

/**
 * 返利指标明细数据访问接口
 */
public interface RebateIndicatorDetailMapper extends MyBaseMapper<RebateIndicatorDetail> {

    /**
     * 分页查询返利指标明细
     *
     * @param page 分页参数
     * @param queryDto 查询条件
     * @return 分页结果
     */
    IPage<RebateIndicatorDetailVO> pageList(@Param("page") IPage<RebateIndicatorDetailVO> page,
                                          @Param("dto") RebateIndicatorDetailQueryDTO queryDto);
}
