package com.renrelin.sip.contract.domain.rebate.service;

import com.renrelin.sip.contract.dto.RebatePolicyMaterialSeriesMappingDTO;
import com.renrelin.sip.contract.dto.query.RebatePolicyMaterialSeriesMappingQueryDTO;
import com.renrelin.sip.contract.vo.RebatePolicyMaterialSeriesMappingVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.vo.PageResult;

/**
 * 返利政策主数据系列归属关系服务接口
 * 
 */
public interface RebatePolicyMaterialSeriesMappingService {

    /**
     * 保存或修改返利政策主数据系列归属关系
     *
     * @param dto 保存DTO
     * @return 返利政策主数据系列归属关系详情
     */
    RebatePolicyMaterialSeriesMappingVO saveOrUpdate(RebatePolicyMaterialSeriesMappingDTO dto);

    /**
     * 分页查询返利政策主数据系列归属关系
     *
     * @param dto 查询DTO
     * @return 分页结果
     */
    PageResult<RebatePolicyMaterialSeriesMappingVO> pageList(RebatePolicyMaterialSeriesMappingQueryDTO dto);

    /**
     * 返利政策主数据系列归属关系详情
     *
     * @param id 系列归属关系ID
     * @return 返利政策主数据系列归属关系详情
     */
    RebatePolicyMaterialSeriesMappingVO detail(Long id);

    /**
     * 删除返利政策主数据系列归属关系
     *
     * @param id 系列归属关系ID
     * @return 是否删除
     */
    Boolean delete(Long id);

    /**
     * 启用或禁用返利政策主数据系列归属关系
     *
     * @param status 状态
     * @param id 系列归属关系ID
     * @return 是否成功
     */
    Boolean isEnable(BaseStatus status, Long id);
}
