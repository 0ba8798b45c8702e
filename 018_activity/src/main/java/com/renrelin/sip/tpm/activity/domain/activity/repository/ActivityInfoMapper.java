/*
 * Activity header queries beyond basic CRUD: batch update, project-theme reference counts, audit
 * remarks, history and repeat checks, closure detail, pending-approval export and budget usage,
 * plus a single status update. Some reads are keyed by activity code. Others are keyed by customer
 * fields, a date range and expense types.
 */
package com.renrelin.sip.tpm.activity.domain.activity.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.vo.ActivityApprovalListExportVO;
import com.renrelin.sip.tpm.activity.vo.ActivityBudgetUsageVO;
import com.renrelin.sip.tpm.activity.vo.ActivityHisListVO;
import com.renrelin.sip.tpm.activity.vo.ActivityRepeatedlyListVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureDetailVO;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 活动 Mapper 接口
 */
public interface ActivityInfoMapper extends MyBaseMapper<ActivityInfo> {

    /**
     * Updates every activity of the list in one batch statement.
     */
    void batchUpdate(@Param("list") List<ActivityInfo> list);

    /**
     * Counts activities that reference any of the given project theme codes; zero means no
     * references.
     */
    Integer countProjectThemeReferences(@Param("projectThemeCodes") List<String> projectThemeCodes);

    /**
     * 审核备注：每行 key（活动编码-规则行号）、value（备注）
     */
    List<HashMap<String, String>> queryAuditRemark(@Param("activityCodeList") List<String> activityCodeList,
                                                   @Param("rowNumList") List<String> rowNumList);

    /**
     * History list filtered by sold-to code and account group; soldToCode2 is bound separately
     * from soldToCode, so the statement can use two different sold-to values.
     */
    List<ActivityHisListVO> queryHisList(@Param("soldToCode") String soldToCode,
                                         @Param("accountGroupCode") String accountGroupCode,
                                         @Param("soldToCode2") String soldToCode2);

    /**
     * Closure detail of one activity, looked up by its code.
     */
    ActivityClosureDetailVO selectActivityClosureDetail(@Param("activityCode") String activityCode);

    /**
     * Activity numbers whose activity falls in the given start and end dates for one expense type.
     */
    List<String> selectActivityNumber(@Param("activityStartDate") LocalDate activityStartDate,
                                      @Param("activityEndDate") LocalDate activityEndDate,
                                      @Param("expenseTypeCode") String expenseTypeCode);

    /**
     * Export rows for pending approvals, keyed by workflow business ids, which the approval
     * service treats as activity ids.
     */
    List<ActivityApprovalListExportVO> selectPendingList(@Param("businessKeys") List<Long> businessKeys);

    /**
     * Candidate repeat activities: same vendor, account group, sold-to and calculation type,
     * within the date range and for any of the listed expense types.
     */
    List<ActivityRepeatedlyListVO> selectRepeatActivityInfoList(@Param("vendorCode") String vendorCode,
                                                                @Param("accountGroupCode") String accountGroupCode,
                                                                @Param("soldToCode") String soldToCode,
                                                                @Param("activityStartDate") LocalDate activityStartDate,
                                                                @Param("activityEndDate") LocalDate activityEndDate,
                                                                @Param("calculationTypeCode") String calculationTypeCode,
                                                                @Param("expenseTypeCodes") List<String> expenseTypeCodes);

    /**
     * 活动预算使用；sql 为层级权限条件，可为空
     */
    List<ActivityBudgetUsageVO> showBudget(@Param("activityCode") String activityCode, @Param("sql") String sql);

    /**
     * Sets the status of a single activity by its id.
     */
    void updateStatus(@Param("id") Long id, @Param("status") String status);
}
