package com.renrelin.sip.tpm.activity.domain.project.service;

import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.vo.PageResult;

/**
 * 项目工作交接
 */
public interface ProjectWorkHandoverService {

    /**
     * 项目列表
     */
    PageResult<WorkHandoverListVO> workHandoverQueryList(WorkHandoverListQueryDTO dto);

    /**
     * 项目工作交接
     */
    Boolean workHandover(WorkHandoverDTO workHandoverDTO);
}
