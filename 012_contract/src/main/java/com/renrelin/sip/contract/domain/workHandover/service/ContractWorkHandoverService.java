/*
 * Defines the contract module's work handover operations: a paged list of records that can be
 * handed over, and a handover that moves those records from one user to another.
 */
package com.renrelin.sip.contract.domain.workHandover.service;

import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.vo.PageResult;

public interface ContractWorkHandoverService {

    PageResult<WorkHandoverListVO> workHandoverQueryList(WorkHandoverListQueryDTO payload);

    /**
     * 工作交接
     * @param workHandoverDTO
     * @return
     */
    Boolean workHandover(WorkHandoverDTO workHandoverDTO);
}
