package com.renrelin.sip.contract.domain.rebate.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.rebate.entity.RebatePoolMapping;
import com.renrelin.sip.contract.dto.query.RebatePoolMappingQueryDTO;
import com.renrelin.sip.contract.vo.RebatePoolMappingVO;

import org.apache.ibatis.annotations.Param;

/**
 * 返利池映射表数据访问接口。
 */
public interface RebatePoolMappingMapper extends MyBaseMapper<RebatePoolMapping> {

    /**
     * 分页查询返利池映射。
     *
     * @param page     分页参数
     * @param queryDto 查询条件
     * @return 分页结果
     */
    IPage<RebatePoolMappingVO> pageList(@Param("page") IPage<RebatePoolMappingVO> page,
                                        @Param("dto") RebatePoolMappingQueryDTO queryDto);
}
