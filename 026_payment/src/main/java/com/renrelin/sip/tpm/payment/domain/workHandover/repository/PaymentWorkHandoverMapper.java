/*
 * Mapper that returns handover list rows for one page, filtered by the query DTO.
 */
package com.renrelin.sip.tpm.payment.domain.workHandover.repository;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 工作交接
 *
 */
public interface PaymentWorkHandoverMapper {

    /**
     * The DTO is bound under the name "dto", so the mapped query must refer to its fields with
     * that prefix.
     */
    List<WorkHandoverListVO> selectList(Page<WorkHandoverListVO> page, @Param("dto") WorkHandoverListQueryDTO dto);

}
