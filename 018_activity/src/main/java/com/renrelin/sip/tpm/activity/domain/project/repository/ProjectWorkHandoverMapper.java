/*
 * Standalone MyBatis mapper, not derived from the base mapper, that returns work handover list
 * rows as WorkHandoverListVO.
 */
package com.renrelin.sip.tpm.activity.domain.project.repository;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ProjectWorkHandoverMapper {

    /**
     * The MyBatis-Plus Page comes first so that pagination can apply its bounds, and the filter
     * DTO is bound under the name dto.
     */
    List<WorkHandoverListVO> selectList(Page<WorkHandoverListVO> page, @Param("dto") WorkHandoverListQueryDTO dto);

}
