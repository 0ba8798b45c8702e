package com.renrelin.sip.contract.domain.rebate.service;

import com.renrelin.sip.contract.dto.RebateIndicatorDTO;
import com.renrelin.sip.contract.dto.query.RebateIndicatorQueryDTO;
import com.renrelin.sip.contract.vo.RebateIndicatorVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.vo.PageResult;

/**
 * 返利指标配置主表服务接口
 * 
 */
public interface RebateIndicatorService {

    /**
     * 保存或修改返利指标配置主表
     *
     * @param dto 保存DTO
     * @return 返利指标配置主表详情
     */
    RebateIndicatorVO saveOrUpdate(RebateIndicatorDTO dto);

    /**
     * 分页查询返利指标配置主表
     *
     * @param dto 查询DTO
     * @return 分页结果
     */
    PageResult<RebateIndicatorVO> pageList(RebateIndicatorQueryDTO dto);

    /**
     * 返利指标配置主表详情
     *
     * @param id 返利指标配置ID
     * @return 返利指标配置主表详情
     */
    RebateIndicatorVO detail(Long id);

    /**
     * 删除返利指标配置主表
     *
     * @param id 返利指标配置ID
     * @return 是否删除
     */
    Boolean delete(Long id);

    /**
     * 启用或禁用返利指标配置主表
     *
     * @param status 状态
     * @param id 返利指标配置ID
     * @return 是否成功
     */
    Boolean isEnable(BaseStatus status, Long id);
}
