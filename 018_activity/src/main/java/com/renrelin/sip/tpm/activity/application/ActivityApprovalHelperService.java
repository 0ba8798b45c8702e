/*
 * Read-side helpers for activity approval screens: adjustment logs, history and repeated-activity
 * lists, budget usage, dimension options and an export of the approval list. Most methods return
 * lists or a MyBatis-Plus page, while exportApprovalList writes its file to the response.
 */
package com.renrelin.sip.tpm.activity.application;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityAdjustLogQuery;
import com.renrelin.sip.tpm.activity.dto.query.ActivityListQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityAdjustLogVO;
import com.renrelin.sip.tpm.activity.vo.ActivityBudgetUsageVO;
import com.renrelin.sip.tpm.activity.vo.ActivityHisListVO;
import com.renrelin.sip.tpm.activity.vo.ActivityRepeatedlyListVO;
import com.renrelin.sip.tpm.budget.dto.BudgetUsageBatchCommonDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetUsageBatchDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetUsageBatchVO;
import com.renrelin.sip.tpm.budget.vo.ProjectBudgetUsageBatchVO;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

/**
 * 活动审批辅助服务：调整记录、历史活动、重复活动、预算使用、审批列表导出。
 */
public interface ActivityApprovalHelperService {

    /**
     * Returns a MyBatis-Plus IPage rather than the PageResult used by the activity list methods.
     */
    IPage<ActivityAdjustLogVO> getActivityChangeValueList(ActivityAdjustLogQuery query);

    List<ActivityHisListVO> queryHisList(Long activityId);

    List<ActivityRepeatedlyListVO> queryRepeatedlyActivityList(Long activityId);

    List<ActivityBudgetUsageVO> showBudget(String activityCode, String functionCode);

    /**
     * Returns a single node instead of a list, so sub-organizations arrive nested in its child
     * field.
     */
    HierarchyVO getApprovalHierarchyTree();

    List<ActivityRepeatedlyListVO> queryRepeatedlyActivityListByIds(List<Long> ids);

    List<String> getApprovalBudgetYear();

    /**
     * Both budget-usage batch methods take the same BudgetUsageBatchDTO but return general and
     * project-level VOs respectively.
     */
    List<BudgetUsageBatchVO> batchBudgetUsage(BudgetUsageBatchDTO dto);

    List<ProjectBudgetUsageBatchVO> batchProjectBudgetUsage(BudgetUsageBatchDTO dto);

    /**
     * Dimension metadata and dimension values share one request DTO, and both return CommonVO
     * options.
     */
    List<CommonVO> getDimensionMetadataList(BudgetUsageBatchCommonDTO dto);

    List<CommonVO> getDimensionList(BudgetUsageBatchCommonDTO dto);

    void exportApprovalList(ActivityListQuery query, HttpServletResponse response);

}
