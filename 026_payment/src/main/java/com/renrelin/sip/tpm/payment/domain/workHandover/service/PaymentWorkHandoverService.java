package com.renrelin.sip.tpm.payment.domain.workHandover.service;

import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.vo.PageResult;

/**
 * 工作交接
 *
 */
public interface PaymentWorkHandoverService {


    /**
     * 支付记录列表
     */
    PageResult<WorkHandoverListVO> workHandoverQueryList(WorkHandoverListQueryDTO dto);

    /**
     * 支付记录工作交接
     */
    Boolean workHandover(WorkHandoverDTO workHandoverDTO);
}
