/*
 * Lists closure records for work handover one page at a time, and performs a handover from a DTO
 * with a Boolean result.
 */
package com.renrelin.sip.closure.domain.closure.service;

import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.vo.PageResult;

public interface ClosureWorkHandoverService {


    PageResult<WorkHandoverListVO> closureWorkHandoverQueryList(WorkHandoverListQueryDTO queryDto);

    Boolean closureWorkHandover(WorkHandoverDTO handoverDto);
}
