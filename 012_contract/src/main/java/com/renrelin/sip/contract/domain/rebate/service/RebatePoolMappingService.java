package com.renrelin.sip.contract.domain.rebate.service;

import com.renrelin.sip.contract.dto.RebatePoolMappingDTO;
import com.renrelin.sip.contract.dto.query.RebatePoolMappingQueryDTO;
import com.renrelin.sip.contract.vo.RebatePoolMappingVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.vo.PageResult;

/**
 * 返利指标关联的奖励池配置服务接口
 * 
 */
public interface RebatePoolMappingService {

    /**
     * 保存或修改返利奖励池配置
     *
     * @param dto 保存DTO
     * @return 返利奖励池配置详情
     */
    RebatePoolMappingVO saveOrUpdate(RebatePoolMappingDTO dto);

    /**
     * 分页查询返利奖励池配置
     *
     * @param dto 查询DTO
     * @return 分页结果
     */
    PageResult<RebatePoolMappingVO> pageList(RebatePoolMappingQueryDTO dto);

    /**
     * 返利奖励池配置详情
     *
     * @param id 返利奖励池配置ID
     * @return 返利奖励池配置详情
     */
    RebatePoolMappingVO detail(Long id);

    /**
     * 删除返利奖励池配置
     *
     * @param id 返利奖励池配置ID
     * @return 是否删除
     */
    Boolean delete(Long id);

    /**
     * 启用或禁用返利奖励池配置
     *
     * @param status 状态
     * @param id 返利奖励池配置ID
     * @return 是否成功
     */
    Boolean isEnable(BaseStatus status, Long id);
}
