package com.renrelin.sip.tpm.activity.domain.activity.service;

import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.vo.PageResult;

/**
 * 活动工作交接
 */
public interface ActivityWorkHandoverService {

    /**
     * 活动列表
     */
    PageResult<WorkHandoverListVO> workHandoverQueryList(WorkHandoverListQueryDTO dto);

    /**
     * 活动工作交接
     */
    Boolean workHandover(WorkHandoverDTO workHandoverDTO);
}
