package com.renrelin.sip.contract.domain.rebate.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.rebate.entity.RebateFundPolicyMapping;
import com.renrelin.sip.contract.dto.query.RebateFundPolicyMappingQueryDTO;
import com.renrelin.sip.contract.vo.RebateFundPolicyMappingVO;

import org.apache.ibatis.annotations.Param;

/**
 * 返利基金科目与基金政策映射关系数据访问接口
 */
public interface RebateFundPolicyMappingMapper extends MyBaseMapper<RebateFundPolicyMapping> {

    /**
     * 分页查询返利基金科目与基金政策映射关系
     *
     * @param page 分页参数
     * @param queryDto 查询条件
     * @return 分页结果
     */
    IPage<RebateFundPolicyMappingVO> pageList(@Param("page") IPage<RebateFundPolicyMappingVO> page,
                                          @Param("dto") RebateFundPolicyMappingQueryDTO queryDto);
}
