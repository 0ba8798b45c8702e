/*
 * Declares the direct-application activity workflow: code lookup, save returning the new id,
 * detail and modify check keyed by CommonActivityDetailDTO, modifySave with its own modify DTO,
 * and apply by id with a message flag.
 */
package com.renrelin.sip.tpm.activity.application;

import com.renrelin.sip.tpm.activity.dto.CommonActivityDetailDTO;
import com.renrelin.sip.tpm.activity.dto.DirectApplicationActivityDTO;
import com.renrelin.sip.tpm.activity.dto.DirectApplicationActivityModifyDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyCheckVO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyResultVO;
import com.renrelin.sip.tpm.activity.vo.DirectApplicationActivityDetailVO;

/**
 * 直接申请活动应用服务。
 */
public interface DirectApplicationActivityApiService {

    String getActivityCode();

    Long save(DirectApplicationActivityDTO dto);

    DirectApplicationActivityDetailVO detail(CommonActivityDetailDTO dto);

    ActivityModifyCheckVO checkModify(CommonActivityDetailDTO dto);

    /**
     * Returns ActivityModifyResultVO, the same result type the other activity services use for
     * modifications.
     */
    ActivityModifyResultVO modifySave(DirectApplicationActivityModifyDTO dto);

    Boolean apply(Long id, Boolean showMessage);

}
