package com.renrelin.sip.contract.domain.rebate.service;

import com.renrelin.sip.contract.dto.RebateIndicatorDetailDTO;
import com.renrelin.sip.contract.dto.query.RebateIndicatorDetailQueryDTO;
import com.renrelin.sip.contract.vo.RebateIndicatorDetailVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.vo.PageResult;

/**
 * 返利指标配置明细服务接口
 * 
 */
public interface RebateIndicatorDetailService {

    /**
     * 保存或修改返利指标配置明细
     *
     * @param dto 保存DTO
     * @return 返利指标配置明细详情
     */
    RebateIndicatorDetailVO saveOrUpdate(RebateIndicatorDetailDTO dto);

    /**
     * 分页查询返利指标配置明细
     *
     * @param dto 查询DTO
     * @return 分页结果
     */
    PageResult<RebateIndicatorDetailVO> pageList(RebateIndicatorDetailQueryDTO dto);

    /**
     * 返利指标配置明细详情
     *
     * @param id 配置明细ID
     * @return 返利指标配置明细详情
     */
    RebateIndicatorDetailVO detail(Long id);

    /**
     * 删除返利指标配置明细
     *
     * @param id 配置明细ID
     * @return 是否删除
     */
    Boolean delete(Long id);

    /**
     * 启用或禁用返利指标配置明细
     *
     * @param status 状态
     * @param id 配置明细ID
     * @return 是否成功
     */
    Boolean isEnable(BaseStatus status, Long id);
}
