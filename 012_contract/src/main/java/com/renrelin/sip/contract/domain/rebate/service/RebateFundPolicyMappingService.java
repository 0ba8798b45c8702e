package com.renrelin.sip.contract.domain.rebate.service;

import com.renrelin.sip.contract.dto.RebateFundPolicyMappingDTO;
import com.renrelin.sip.contract.dto.query.RebateFundPolicyMappingQueryDTO;
import com.renrelin.sip.contract.vo.RebateFundPolicyMappingVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.vo.PageResult;

/**
 * 动销指标关联的资金政策配置服务接口
 * 
 */
public interface RebateFundPolicyMappingService {

    /**
     * 保存或修改动销映射配置
     *
     * @param dto 保存DTO
     * @return 动销映射配置详情
     */
    RebateFundPolicyMappingVO saveOrUpdate(RebateFundPolicyMappingDTO dto);

    /**
     * 分页查询动销映射配置
     *
     * @param dto 查询DTO
     * @return 分页结果
     */
    PageResult<RebateFundPolicyMappingVO> pageList(RebateFundPolicyMappingQueryDTO dto);

    /**
     * 动销映射配置详情
     *
     * @param id 动销映射配置ID
     * @return 动销映射配置详情
     */
    RebateFundPolicyMappingVO detail(Long id);

    /**
     * 删除动销映射配置
     *
     * @param id 动销映射配置ID
     * @return 是否删除
     */
    Boolean delete(Long id);

    /**
     * 启用或禁用动销映射配置
     *
     * @param status 状态
     * @param id 动销映射配置ID
     * @return 是否成功
     */
    Boolean isEnable(BaseStatus status, Long id);
}
