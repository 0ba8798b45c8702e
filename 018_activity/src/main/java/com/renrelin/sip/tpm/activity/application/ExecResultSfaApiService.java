/*
 * Declares the SFA execution result contract: a paged listing by ActivityResultQuery, single and
 * batch saves, a batch save from DTOs, expense listing by activity code, exports written to an
 * HTTP response, and queries by filter or by id list.
 */
package com.renrelin.sip.tpm.activity.application;

import com.renrelin.sip.tpm.activity.domain.result.entity.ExecResultSfa;
import com.renrelin.sip.tpm.activity.dto.ExecResultSfaSaveDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityResultQuery;
import com.renrelin.sip.tpm.activity.dto.query.ExecResultSfaQuery;
import com.renrelin.sip.tpm.activity.vo.ExecResultExpenseVO;
import com.renrelin.sip.tpm.activity.vo.ExecResultSfaVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

/**
 * SFA 执行结果应用服务。
 */
public interface ExecResultSfaApiService {

    PageResult<ExecResultSfa> getActivityResultSfaList(ActivityResultQuery activityResultQuery);

    /**
     * saveSfa and saveBatch take and return the ExecResultSfa domain entity directly, while
     * saveDtoBatch accepts save DTOs and returns ExecResultSfaVO.
     */
    ExecResultSfa saveSfa(ExecResultSfa execResultSfa);

    List<ExecResultSfa> saveBatch(List<ExecResultSfa> execResultSfaList);

    List<ExecResultSfaVO> saveDtoBatch(List<ExecResultSfaSaveDTO> execResultSfaSaveDTOList);

    void exportSfa(ActivityResultQuery activityResultQuery, HttpServletResponse response);

    List<ExecResultExpenseVO> pageResultListExpense(String activityCode);

    void exportExpense(String activityCode, HttpServletResponse response);

    List<ExecResultSfaVO> queryList(ExecResultSfaQuery execResultSfaQuery);

    List<ExecResultSfaVO> getListByIds(List<Long> ids);

}
