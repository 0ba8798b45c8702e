/*
 * Contract for budget work handover: a paged list of handover rows, and an operation that moves
 * records from one user to another and returns whether anything matched.
 */
package com.renrelin.sip.tpm.budget.domain.workHandover.service;

import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.vo.PageResult;

public interface BudgetWorkHandoverService {

    /**
     * 查询工作交接列表
     */
    PageResult<WorkHandoverListVO> workHandoverQueryList(WorkHandoverListQueryDTO dto);

    /**
     * 工作交接
     *
     * @param workHandoverDTO 交接数据
     */
    Boolean workHandover(WorkHandoverDTO workHandoverDTO);
}
