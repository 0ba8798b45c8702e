/*
 * Defines the service contract for SFA execution results: a paged lookup, single and batch saves
 * made on behalf of a TokenUser, and an expense execution summary per activity code. It also
 * covers Excel export of both the expense summary and the SFA list, written to the HTTP response.
 * The saves take the current user so that creator fields can be filled in.
 */
package com.renrelin.sip.tpm.activity.domain.result.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.result.entity.ExecResultSfa;
import com.renrelin.sip.tpm.activity.dto.ExecResultSfaSaveDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityResultQuery;
import com.renrelin.sip.tpm.activity.dto.query.ExecResultSfaQuery;
import com.renrelin.sip.tpm.activity.vo.ExecResultExpenseVO;
import com.renrelin.sip.tpm.activity.vo.ExecResultSfaVO;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

public interface ExecResultSfaService {


    /**
     * SFA执行结果列表-分页查询
     */
    IPage<ExecResultSfa> getActivityResultSfaList(ActivityResultQuery query);

    /**
     * 保存SFA执行结果
     */
    ExecResultSfa saveSfa(ExecResultSfa execResultSfa, TokenUser tokenUser);

    /**
     * Saves several results for the given user and returns the saved entities.
     */
    List<ExecResultSfa> saveBatch(List<ExecResultSfa> execResultSfaList, TokenUser tokenUser);

    /**
     * SFA执行结果保存
     */
    List<ExecResultSfaVO> saveDtoBatch(List<ExecResultSfaSaveDTO> execResultSfaSaveDTOList, TokenUser tokenUser);

    /**
     * 费用执行结果列表查询
     */
    List<ExecResultExpenseVO> pageResultListExpense(String activityCode);
    /**
     * 费用执行结果导出
     */
    void exportExpense(String activityCode, HttpServletResponse response);

    /**
     * SFA执行结果列表---导出
     */
    void exportSfa(ActivityResultQuery query, HttpServletResponse response);

    /**
     * Returns view objects for the filter without paging.
     */
    List<ExecResultSfaVO> queryList(ExecResultSfaQuery query);

    /**
     * Loads results by primary key and returns them as view objects.
     */
    List<ExecResultSfaVO> getListByIds(List<Long> ids);
}
