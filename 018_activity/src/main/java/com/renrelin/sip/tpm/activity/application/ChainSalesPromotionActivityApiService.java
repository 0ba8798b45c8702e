/*
 * Declares the chain sales-promotion activity workflow: save returns the new id, detail and
 * checkModify share CommonActivityDetailDTO as input, modifySave takes a type-specific modify DTO,
 * and apply works by id.
 */
package com.renrelin.sip.tpm.activity.application;

import com.renrelin.sip.tpm.activity.dto.ChainSalesPromotionActivityDTO;
import com.renrelin.sip.tpm.activity.dto.ChainSalesPromotionActivityModifyDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityDetailDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyCheckVO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyResultVO;
import com.renrelin.sip.tpm.activity.vo.ChainSalesPromotionActivityDetailVO;

/**
 * 连锁动销活动应用服务。
 */
public interface ChainSalesPromotionActivityApiService {

    String getActivityCode();

    /**
     * Answers a yes/no question about a hierarchy code rather than about an activity.
     */
    Boolean isSpecialChannelDept(String hierarchyCode);

    Long save(ChainSalesPromotionActivityDTO dto);

    ChainSalesPromotionActivityDetailVO detail(CommonActivityDetailDTO dto);

    ActivityModifyCheckVO checkModify(CommonActivityDetailDTO dto);

    ActivityModifyResultVO modifySave(ChainSalesPromotionActivityModifyDTO dto);

    Boolean apply(Long id, Boolean showMessage);

}
