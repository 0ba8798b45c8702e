package com.renrelin.sip.contract.domain.rebate.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.rebate.entity.RebatePolicyMaterialSeriesMapping;
import com.renrelin.sip.contract.dto.query.RebatePolicyMaterialSeriesMappingQueryDTO;
import com.renrelin.sip.contract.vo.RebatePolicyMaterialSeriesMappingVO;

import org.apache.ibatis.annotations.Param;

/**
 * 返利政策与物料系列映射数据访问接口
 */
public interface RebatePolicyMaterialSeriesMappingMapper extends MyBaseMapper<RebatePolicyMaterialSeriesMapping> {

    /**
     * 分页查询返利政策与物料系列映射
     *
     * @param page 分页参数
     * @param queryDto 查询条件
     * @return 分页结果
     */
    IPage<RebatePolicyMaterialSeriesMappingVO> pageList(@Param("page") IPage<RebatePolicyMaterialSeriesMappingVO> page,
                                          @Param("dto") RebatePolicyMaterialSeriesMappingQueryDTO queryDto);
}
