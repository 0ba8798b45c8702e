/*
 * Declares the two paged queries behind the work handover list: one returns KA contract rows and
 * one returns DT rebate rows. Each takes the MyBatis-Plus page first and binds the query filters
 * under the name "dto".
 */
package com.renrelin.sip.contract.domain.workHandover.repository;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ContractWorkHandoverMapper {

    /**
     * 工作交接KAC合同列表
     * @param page
     * @param dto
     * @return
     */
    List<WorkHandoverListVO> selectWorkHandoverKaContractList(Page<WorkHandoverListVO> page, @Param("dto") WorkHandoverListQueryDTO dto);

    /**
     * 工作交接DT返利列表
     * @param page
     * @param dto
     * @return
     */
    List<WorkHandoverListVO> selectWorkHandoverDtRebateList(Page<WorkHandoverListVO> page, @Param("dto") WorkHandoverListQueryDTO dto);

}
