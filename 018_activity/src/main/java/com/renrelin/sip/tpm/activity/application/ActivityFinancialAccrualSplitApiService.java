/*
 * Accrual split view for activities: selectListByActivityCode returns a page of rows filtered by
 * the DTO, and exportPageList takes the same DTO and writes the export to the response.
 */
package com.renrelin.sip.tpm.activity.application;

import com.renrelin.sip.tpm.activity.dto.ActivityFinancialAccrualSplitListDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialAccrualListVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.servlet.http.HttpServletResponse;

/**
 * 活动计提拆分应用服务。
 */
public interface ActivityFinancialAccrualSplitApiService {

    PageResult<ActivityFinancialAccrualListVO> selectListByActivityCode(ActivityFinancialAccrualSplitListDTO dto);

    void exportPageList(ActivityFinancialAccrualSplitListDTO dto, HttpServletResponse response);

}
