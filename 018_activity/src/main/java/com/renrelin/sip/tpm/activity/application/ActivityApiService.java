/*
 * Contract for the activity application layer: paged listing and approval queues, lookup by id or
 * code, saving, the approval lifecycle, closure and payment views, and Excel import and export.
 * Most write operations answer with a Boolean, while save and updateAttachmentFile return the
 * stored ActivityInfo. Export methods write to the supplied HttpServletResponse instead of
 * returning data. importToExcel returns an SseEmitter, so progress reaches the caller as
 * server-sent events. An upload version code identifies each import and also keys queryImportLog,
 * updateGuidelineWarnFlag and cancelActivityImport.
 */
package com.renrelin.sip.tpm.activity.application;

import com.renrelin.sip.closure.vo.ActivityClosureListVO;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.dto.ActivityDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.ExportStoreParam;
import com.renrelin.sip.tpm.activity.dto.TpmActivitySyncResponseDto;
import com.renrelin.sip.tpm.activity.dto.query.ActivityListQuery;
import com.renrelin.sip.tpm.activity.dto.query.NeedClosureActivityItemQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityCheckWarnVO;
import com.renrelin.sip.tpm.activity.vo.ActivityImportLogVO;
import com.renrelin.sip.tpm.activity.vo.ActivityListVO;
import com.renrelin.sip.tpm.activity.vo.ActivityStoreImportVO;
import com.renrelin.sip.tpm.activity.vo.ActivityVO;
import com.renrelin.sip.tpm.activity.vo.SplitActivityAmountByMonthVO;
import com.renrelin.sip.tpm.activity.vo.SplitActivityItemByMonthAndStoreVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;
import com.renrelin.sip.tpm.budget.vo.ActivityBudgetAndClosureVO;
import com.renrelin.sip.tpm.payment.vo.PaymentActivityPaidDetailVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.servlet.http.HttpServletResponse;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * 活动应用服务：列表、详情、保存、审批流转、导入导出等。
 */
public interface ActivityApiService {

    PageResult<ActivityListVO> approvalPage(ActivityListQuery query);

    /**
     * Takes both the activity id and an approval task id and returns the status as a plain String.
     */
    String getApprovalStatus(Long id, Long taskId);

    PageResult<ActivityListVO> pageList(ActivityListQuery query);

    ActivityVO getActivityById(Long activityId);

    String getCommonActivityCode();

    ActivityInfo save(ActivityDTO dto);

    Boolean delete(Long id);

    Boolean rollback(Long id);

    Boolean apply(Long id, Boolean showMessage);

    Boolean revoke(Long id);

    /**
     * pass and reject take approval task ids rather than activity ids, with one remark shared by
     * the whole batch.
     */
    Boolean pass(List<Long> taskIds, String remark);

    Boolean reject(List<Long> taskIds, String remark);

    /**
     * Takes one activity id together with a list of that activity's item ids.
     */
    Boolean close(Long activityId, List<Long> activityItemIds);

    ActivityItemDTO calculateItemTs(ActivityItemDTO activityItemDTO);

    Boolean isDateBack(ActivityInfo info);

    Boolean auditRemark(Long activityId, String auditRemark);

    Boolean isSpecialFund(Long id, String code);

    Map<String, String> queryAuditRemark(List<String> activityCodeList, List<String> rowNumList);

    ActivityImportLogVO queryImportLog(String uploadVersionCode);

    Integer checkSpecialFund(Collection<Long> activityIds);

    Map<String, List<String>> splitMaterialCode(List<String> rowNumList);

    ActivityCheckWarnVO checkGuideline(Long id);

    /**
     * Takes both the untaxed and the taxed amount plus a start and end date, and returns
     * month-split entries; the two amounts come in that order, so swapping them goes unnoticed by
     * the compiler.
     */
    List<SplitActivityAmountByMonthVO> splitActivityAmount(BigDecimal amountWithoutTax, BigDecimal amountWithTax, LocalDate startDate, LocalDate endDate);

    List<SplitActivityItemByMonthAndStoreVO> getActivityItemMonthAndStoreSlitList(List<String> activityItemCodeList);

    void exportStoreTemplate(ExportStoreParam param, HttpServletResponse response);

    /**
     * Store import scoped by sold-to, account group, hierarchy, project and expense codes, in that
     * order, with rows read from the uploaded file.
     */
    List<ActivityStoreImportVO> importStore(String soldToCode, String accountGroupCode, String hierarchyCode, String projectCode, String expenseCode, MultipartFile file);

    List<PaymentActivityPaidDetailVO> queryPaymentDetailList(String activityCode);

    void exportPaymentDetailList(String activityCode, HttpServletResponse response);

    List<ActivityClosureListVO> activityClosureList(String activityCode);

    void exportActivityClosureList(String activityCode, HttpServletResponse response);

    ActivityVO getInfoByActivityCode(String activityCode);

    PageResult<ActivityClosureItemDetailVO> queryNeedClosureActivityItem(NeedClosureActivityItemQuery query);

    void exportToExcel(HttpServletResponse response);

    /**
     * isApply and the upload version code come before the file; the returned emitter stays open
     * while the import runs.
     */
    SseEmitter importToExcel(Boolean isApply, String uploadVersionCode, MultipartFile file);

    Boolean updateGuidelineWarnFlag(String uploadVersionCode, Boolean operation);

    Boolean cancelActivityImport(String uploadVersionCode);

    ActivityInfo updateAttachmentFile(ActivityDTO dto);

    Boolean cancel(Long id);

    List<ActivityBudgetAndClosureVO> queryBudgetAndClosure(List<String> activityItemCodeList);

    /**
     * Totals for the approval list, built from the same query type as approvalPage and keyed by a
     * String name.
     */
    Map<String, BigDecimal> approvalListTotalAmount(ActivityListQuery query);

    /**
     * Pushes one activity, chosen by id, to SFA and returns the sync response DTO.
     */
    TpmActivitySyncResponseDto syncTpmActivityToSfa(Long activityId);

}
