package com.renrelin.sip.contract.domain.rebate.service;

import com.renrelin.sip.contract.dto.RebateIndicatorChangeLogDTO;
import com.renrelin.sip.contract.dto.query.RebateIndicatorChangeLogQueryDTO;
import com.renrelin.sip.contract.vo.RebateIndicatorChangeLogVO;
import com.renrelin.sip.vo.PageResult;

/**
 * 返利指标变更日志服务接口
 * 
 */
public interface RebateIndicatorChangeLogService {

    /**
     * 保存或修改返利指标变更日志
     *
     * @param dto 保存DTO
     * @return 变更日志详情
     */
    RebateIndicatorChangeLogVO saveOrUpdate(RebateIndicatorChangeLogDTO dto);

    /**
     * 分页查询返利指标变更日志
     *
     * @param dto 查询DTO
     * @return 分页结果
     */
    PageResult<RebateIndicatorChangeLogVO> pageList(RebateIndicatorChangeLogQueryDTO dto);

    /**
     * 返利指标变更日志详情
     *
     * @param id 变更日志ID
     * @return 变更日志详情
     */
    RebateIndicatorChangeLogVO detail(Long id);

    /**
     * 删除返利指标变更日志
     *
     * @param id 变更日志ID
     * @return 是否删除
     */
    Boolean delete(Long id);
}
