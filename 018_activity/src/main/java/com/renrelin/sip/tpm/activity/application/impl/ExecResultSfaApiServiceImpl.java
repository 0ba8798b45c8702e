/*
 * Exposes SFA execution result operations, delegating each one to ExecResultSfaService. These
 * cover paging, single and batch saves, exports, expense queries and lookups by query or id. The
 * three save methods append getTokenUser() from BaseApplicationService, so the domain service
 * always receives the current caller alongside the data. The query methods pass no user. Paging
 * wraps the domain result with PageResult.restPage. The export methods write their output to the
 * given HttpServletResponse and return nothing.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.tpm.activity.application.ExecResultSfaApiService;
import com.renrelin.sip.tpm.activity.domain.result.entity.ExecResultSfa;
import com.renrelin.sip.tpm.activity.domain.result.service.ExecResultSfaService;
import com.renrelin.sip.tpm.activity.dto.ExecResultSfaSaveDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityResultQuery;
import com.renrelin.sip.tpm.activity.dto.query.ExecResultSfaQuery;
import com.renrelin.sip.tpm.activity.vo.ExecResultExpenseVO;
import com.renrelin.sip.tpm.activity.vo.ExecResultSfaVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ExecResultSfaApiServiceImpl extends BaseApplicationService implements ExecResultSfaApiService {

    @Resource
    public ExecResultSfaService execResultSfaService;

    /**
     * 分页获取结果SFA数据
     *
     * @param activityResultQuery 活动结果查询对象
     * @return 活动结果SFA分页数据
     */
    @Override
    public PageResult<ExecResultSfa> getActivityResultSfaList(ActivityResultQuery activityResultQuery){
        // The domain page result is converted to PageResult by restPage. The rows stay
        // ExecResultSfa entities rather than view objects.
        return PageResult.restPage(execResultSfaService.getActivityResultSfaList(activityResultQuery));
    }

    /**
     * 保存SFA活动结果
     *
     * @param execResultSfa 活动结果SFA
     * @return 活动结果SFA
     */
    @Override
    public ExecResultSfa saveSfa(ExecResultSfa execResultSfa){
        // getTokenUser() is resolved on each call from the inherited base service and passed as
        // the acting user for the save.
        return execResultSfaService.saveSfa(execResultSfa, getTokenUser());
    }

    /**
     * 批量保存SFA活动结果
     *
     * @param execResultSfaList 活动结果SFA
     * @return 活动结果SFA
     */
    @Override
    public List<ExecResultSfa> saveBatch(List<ExecResultSfa> execResultSfaList){
        // Batch form of saveSfa: the whole list and one token user go to the domain service
        // together, so every entity in the batch is saved under the same user.
        return execResultSfaService.saveBatch(execResultSfaList, getTokenUser());
    }

    /**
     * 批量保存SFA活动结果
     *
     * @param execResultSfaSaveDTOList 活动结果SFADTO
     * @return 活动结果保存后信息视图
     */
    @Override
    public List<ExecResultSfaVO> saveDtoBatch(List<ExecResultSfaSaveDTO> execResultSfaSaveDTOList) {
        // Takes save DTOs instead of entities and returns ExecResultSfaVO views built by the
        // domain service, again stamped with the current token user.
        return execResultSfaService.saveDtoBatch(execResultSfaSaveDTOList, getTokenUser());
    }

    /**
     * 导出活动查询的sfa的记录
     *
     * @param activityResultQuery 活动查询dto
     * @param response            response
     */
    @Override
    public void exportSfa(ActivityResultQuery activityResultQuery, HttpServletResponse response) {
        // The export is written into the response by the domain service; this method adds nothing
        // to the response itself.
        execResultSfaService.exportSfa(activityResultQuery, response);
    }

    /**
     * 查询活动结果费用信息
     *
     * @param activityCode 活动code
     * @return 活动结果费用信息
     */
    @Override
    public List<ExecResultExpenseVO> pageResultListExpense(String activityCode){
        // Despite the page-like name, this returns a plain list of expense rows for one activity
        // code, with no paging parameters.
        return execResultSfaService.pageResultListExpense(activityCode);
    }

    /**
     * 导出活动费用
     *
     * @param response response
     * @param activityCode 活动code
     */
    @Override
    public void exportExpense(String activityCode, HttpServletResponse response){
        // Writes the expense export for the activity code directly into the servlet response.
        execResultSfaService.exportExpense(activityCode, response);
    }

    /**
     * 查询执行结果sfa
     *
     * @param execResultSfaQuery 查询对象
     * @return 执行结果sfa列表
     */
    @Override
    public List<ExecResultSfaVO> queryList(ExecResultSfaQuery execResultSfaQuery) {
        return execResultSfaService.queryList(execResultSfaQuery);
    }

    /**
     * 根据ids集合获取执行结果sfa
     *
     * @param ids 执行结果sfa id列表
     * @return  List<ExecResultSfaVO>
     */
    @Override
    public List<ExecResultSfaVO> getListByIds(List<Long> ids){
        // The id list is forwarded unchecked; behaviour on null, empty or duplicate ids comes from
        // the domain service.
        return execResultSfaService.getListByIds(ids);
    }

}
