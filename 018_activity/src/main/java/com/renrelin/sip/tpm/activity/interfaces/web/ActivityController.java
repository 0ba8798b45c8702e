/*
 * Spring REST controller under /activity that serves activity queries, saving and deletion,
 * approval steps (apply, revoke, pass, reject, close, cancel, rollback), fee calculations and
 * store or batch imports and exports. Every handler delegates to the ActivityApiService returned
 * by getBaseService(), and most wrap the returned value in Result.ofSuccess. Export handlers
 * return void and hand the HttpServletResponse to the service to write the file. The batch import
 * returns the service's SseEmitter so progress can be streamed. Only save, close, calculateItemTs,
 * isDateBack and splitActivityAmount check or reshape input before delegating.
 */
package com.renrelin.sip.tpm.activity.interfaces.web;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.annotation.SysLog;
import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.closure.vo.ActivityClosureListVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.application.ActivityApiService;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.dto.ActivityAmountDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.ExportStoreParam;
import com.renrelin.sip.tpm.activity.dto.TpmActivitySyncResponseDto;
import com.renrelin.sip.tpm.activity.dto.query.ActivityListQuery;
import com.renrelin.sip.tpm.activity.dto.query.NeedClosureActivityItemQuery;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityCheckWarnVO;
import com.renrelin.sip.tpm.activity.vo.ActivityImportLogVO;
import com.renrelin.sip.tpm.activity.vo.ActivityListVO;
import com.renrelin.sip.tpm.activity.vo.ActivityStoreImportVO;
import com.renrelin.sip.tpm.activity.vo.ActivityVO;
import com.renrelin.sip.tpm.activity.vo.SplitActivityAmountByMonthVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;
import com.renrelin.sip.tpm.budget.vo.ActivityBudgetAndClosureVO;
import com.renrelin.sip.tpm.payment.vo.PaymentActivityPaidDetailVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Tag(name = "活动相关")
@RestController
@RequestMapping("/activity")
@Slf4j
public class ActivityController extends MyBaseController<ActivityApiService> {

    /**
     * Spring fills this map with every ActivityApiService bean, keyed by bean name, and passes it
     * to MyBaseController; handlers reach a service only through getBaseService().
     */
    public ActivityController(Map<String, ActivityApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    @Operation(summary = "分页查询活动列表")
    @PostMapping("/pageList")
    public Result<PageResult<ActivityListVO>> pageList(@RequestBody ActivityListQuery query) {
        return Result.ofSuccess(getBaseService().pageList(query));
    }

    @Operation(summary = "审核中的活动列表")
    @PostMapping("/approvalPage")
    public Result<PageResult<ActivityListVO>> approvalPage(@RequestBody ActivityListQuery query) {
        return Result.ofSuccess(getBaseService().approvalPage(query));
    }
    @Operation(summary = "活动待审批页金额总和")
    @PostMapping("/approvalListTotalAmount")
    public Result<Map<String, BigDecimal>> approvalListTotalAmount(@RequestBody ActivityListQuery query) {
        return Result.ofSuccess(getBaseService().approvalListTotalAmount(query));
    }

    @Operation(summary = "根据活动id判断，是否属于同一个专款专项， " +
            "普通活动和非专款专项返回1, 同一专款专项返回2. 其他返回异常信息")
    @PostMapping("/checkSpecialFund")
    public Result<Integer> checkSpecialFund(@RequestBody List<Long> ids) {
        return Result.ofSuccess(getBaseService().checkSpecialFund(ids));
    }

    @Operation(summary = "查询活动审批状态")
    @GetMapping("/getApprovalStatus/{id}")
    public Result<String> getApprovalStatus(@PathVariable Long id, @RequestParam(value = "taskId",required = false) Long taskId) {
        return Result.ofSuccess(getBaseService().getApprovalStatus(id, taskId));
    }

    @Operation(summary = "查询活动详情")
    @GetMapping("/getInfo/{id}")
    public Result<ActivityVO> getInfo(@PathVariable Long id) {
        return Result.ofSuccess(getBaseService().getActivityById(id));
    }

    @Operation(summary = "查询活动详情by活动号查询生效版")
    @GetMapping("/getInfoByActivityCode")
    public Result<ActivityVO> getInfoByActivityCode(String activityCode) {
        return Result.ofSuccess(getBaseService().getInfoByActivityCode(activityCode));
    }

    @Operation(summary = "保存活动信息")
    @PostMapping("/save")
    @SysLog(title = "保存活动信息")
    public Result<ActivityInfo> save(@RequestHeader(value = "activityType") String activityType, @RequestBody ActivityDTO dto) {
        // A suspended activity (status equal to the SUSPEND code, ignoring case) only has its
        // attachments updated: the code check, the type header and the full save are all skipped.
        if (StringUtils.equalsIgnoreCase(dto.getActivityInfo().getStatus(), ActivityStatusEnum.SUSPEND.getCode())) {
            return Result.ofSuccess(getBaseService().updateAttachmentFile(dto));
        }
        // Rejects a request that has an id but a blank activity code; a request with a null id
        // passes this check whatever its code.
        Asserts.fail(dto.getActivityInfo().getId() != null && StringUtils.isBlank(dto.getActivityInfo().getActivityCode()), "活动编号不能为空");
        // The activityType header is required and overwrites any type sent in the body, so the
        // stored type always comes from the header.
        dto.getActivityInfo().setType(activityType);
        return Result.ofSuccess(getBaseService().save(dto));
    }

    @Operation(summary = "删除活动")
    @PostMapping("/delete")
    @SysLog(title = "删除活动")
    public Result<Boolean> delete(@RequestParam Long id) {
        return Result.ofSuccess(getBaseService().delete(id));
    }

    @Operation(summary = "回退到上一审批通过的版本")
    @PostMapping("/rollback")
    @SysLog(title = "回退到上一审批通过的版本")
    public Result<Boolean> rollback(@RequestParam Long id) {
        return Result.ofSuccess(getBaseService().rollback(id));
    }

    @Operation(summary = "提交申请")
    @PostMapping("/apply")
    @SysLog(title = "活动提交申请")
    public Result<Boolean> apply(@RequestParam Long id, @RequestParam(value = "showMessage", required = false, defaultValue = "true") Boolean showMessage) {
        return Result.ofSuccess(getBaseService().apply(id, showMessage));
    }

    @Operation(summary = "撤销")
    @PostMapping("/revoke")
    @SysLog(title = "活动撤销")
    public Result<Boolean> revoke(@RequestParam Long id) {
        return Result.ofSuccess(getBaseService().revoke(id));
    }

    @Operation(summary = "审批通过")
    @PostMapping("/pass")
    @SysLog(title = "活动审批通过")
    public Result<Boolean> pass(@RequestParam("taskIds") List<Long> taskIds, @RequestParam(value = "remark", required = false) String remark) {
        return Result.ofSuccess(getBaseService().pass(taskIds, remark));
    }

    @Operation(summary = "审批拒绝")
    @PostMapping("/reject")
    @SysLog(title = "活动审批拒绝")
    public Result<Boolean> reject(@RequestParam List<Long> taskIds, @RequestParam String remark) {
        return Result.ofSuccess(getBaseService().reject(taskIds, remark));
    }

    @Operation(summary = "关闭")
    @PostMapping("/close")
    @SysLog(title = "活动关闭")
    public Result<Boolean> close(@RequestBody Map<String, Object> params) {
        // JSON values arrive as decoded objects, so activityId must be sent as a JSON string such
        // as "12" and the item ids as a list of strings; other JSON types fail these casts.
        String activityId = (String)params.get("activityId");
        List<String> activityItemIds = (List<String>)params.get("activityItemIds");
        // At least one of the two inputs must be present; either one alone is enough.
        Asserts.fail(CollUtil.isEmpty(activityItemIds) && activityId == null, "传参错误");


        // Each string is parsed to a Long, and an absent input stays null, so
        // {"activityItemIds":["5","7"]} becomes close(null, [5, 7]). A non-numeric string throws
        // NumberFormatException.
        return Result.ofSuccess(getBaseService().close(
                activityId == null ? null : Long.parseLong(activityId),
                activityItemIds == null ? null : activityItemIds.stream().map(Long::parseLong).collect(Collectors.toList())));
    }

    @Operation(summary = "取消")
    @PostMapping("/cancel")
    @SysLog(title = "活动取消")
    public Result<Boolean> cancel(@RequestParam Long id) {
        return Result.ofSuccess(getBaseService().cancel(id));
    }

    @Operation(summary = "活动条款费用计算")
    @PostMapping("/calculateItemTs")
    public Result<ActivityItemDTO> calculateItemTs(@RequestBody ActivityItemDTO activityItemDTO) {
        // Any item code sent by the client is discarded, so the calculation always runs on an item
        // whose code is null.
        activityItemDTO.setActivityItemCode(null);
        return Result.ofSuccess(getBaseService().calculateItemTs(activityItemDTO));
    }

    @Operation(summary = "活动是否倒签")
    @PostMapping("/isDateBack")
    public Result<Boolean> isDateBack(@RequestParam(value = "id", required = false) Long id,
                                          @RequestParam("expenseStartDate") @DateTimeFormat(pattern = "yyyy-MM-dd")  LocalDate expenseStartDate) {
        // Builds a temporary ActivityInfo that holds only the optional id and the parsed expense
        // start date; the service sees every other field unset.
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.setId(id);
        activityInfo.setExpenseStartDate(expenseStartDate);
        return Result.ofSuccess(getBaseService().isDateBack(activityInfo));
    }

    @Operation(summary = "更新稽查备注")
    @PostMapping("/auditRemark")
    public Result<Boolean> auditRemark(@RequestParam("activityId") Long activityId,
                                      @RequestParam("auditRemark") String auditRemark) {

        return Result.ofSuccess(getBaseService().auditRemark(activityId,auditRemark));
    }

    @Operation(summary = "根据上传版本号获取活动导入日志信息")
    @GetMapping("/import/getImportLog")
    public Result<ActivityImportLogVO> getImportLog(String uploadVersionCode) {
        return Result.ofSuccess(getBaseService().queryImportLog(uploadVersionCode));
    }

    @Operation(summary = "商贸政策活动校验")
    @PostMapping("/checkGuideline")
    public Result<ActivityCheckWarnVO> checkGuideline(@RequestParam(name = "id") Long id) {
        return Result.ofSuccess(getBaseService().checkGuideline(id));
    }

    @Operation(summary = "活动费用拆分(new)")
    @PostMapping("/splitActivityAmount")
    public Result<List<SplitActivityAmountByMonthVO>> splitActivityAmount(@RequestBody ActivityAmountDTO activityAmountDTO) {

        // Start and end dates are both required. The error text comes from the localized "{0}不能为空"
        // template, with the localized field name put in place of {0}. The amounts are not checked
        // here.
        Asserts.fail(activityAmountDTO.getStartDate() == null, MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("startDate")));
        Asserts.fail(activityAmountDTO.getEndDate() == null, MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("endDate")));

        // The service takes the amount without tax first, then the amount with tax, then the start
        // and end dates.
        return Result.ofSuccess(getBaseService().splitActivityAmount(activityAmountDTO.getAmountWithoutTax(),
                activityAmountDTO.getAmountWithTax(),  activityAmountDTO.getStartDate(), activityAmountDTO.getEndDate()));
    }

    @Operation(summary = "门店导入模板下载")
    @PostMapping("/exportStoreTemplate")
    public void exportStoreTemplate(@RequestBody ExportStoreParam param, HttpServletResponse response) {
        // Nothing is returned; the service writes the template file directly to the response.
        getBaseService().exportStoreTemplate(param, response);
    }


    @Operation(summary = "门店导入")
    @PostMapping(value = "/importStore", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public Result<List<ActivityStoreImportVO>> importStore(@RequestParam(required = false, value = "soldToCode") String soldToCode,
                                                           @RequestParam(required = false, value = "accountGroupCode") String accountGroupLevelCode,
                                                           @RequestParam(required = false, value = "projectCode") String projectCode,
                                                           @RequestParam(required = false, value = "expenseCode") String expenseCode,
                                                           @RequestParam(required = false, value = "hierarchyCode") String hierarchyCode,
                                                           @RequestParam(value = "file") MultipartFile file) {
        // The service's argument order differs from this method's parameter order: hierarchyCode
        // comes before projectCode and expenseCode.
        return Result.ofSuccess(getBaseService().importStore(soldToCode, accountGroupLevelCode, hierarchyCode, projectCode, expenseCode, file));
    }

    @Operation(summary = "活动详情核销列表")
    @PostMapping("/queryPaymentDetailList")
    public Result<List<PaymentActivityPaidDetailVO>> queryPaymentDetailList(@RequestParam("activityCode") String activityCode) {
        return  Result.ofSuccess(getBaseService().queryPaymentDetailList(activityCode));
    }
    @Operation(summary = "活动详情核销列表导出")
    @PostMapping("/exportPaymentDetailList")
    public void exportPaymentDetailList(@RequestParam("activityCode") String activityCode, HttpServletResponse response) {
        // The export is written into the response by the service; this handler returns no body.
        getBaseService().exportPaymentDetailList(activityCode,response);
    }

    @Operation(summary = "结案记录列表")
    @PostMapping("/activityClosureList")
    public Result<List<ActivityClosureListVO>> activityClosureList(@RequestParam("activityCode") String activityCode) {
        return  Result.ofSuccess(getBaseService().activityClosureList(activityCode));
    }

    @Operation(summary = "导出结案记录列表")
    @PostMapping("/exportActivityClosureList")
    public void exportActivityClosureList(@RequestParam("activityCode") String activityCode, HttpServletResponse response) {
        // Like the payment export, the closure list is written straight to the response.
        getBaseService().exportActivityClosureList(activityCode,response);
    }

    @Operation(summary = "查询可结案列表")
    @PostMapping("/queryNeedClosureActivityItemPage")
    public Result<PageResult<ActivityClosureItemDetailVO>> queryNeedClosureActivityItemPage(@RequestBody NeedClosureActivityItemQuery query) {
        // Paged despite the service method's name; the query object carries the paging and filter
        // fields.
        return  Result.ofSuccess(getBaseService().queryNeedClosureActivityItem(query));
    }


    @Operation(summary = "生成活动批量导入申请模板")
    @PostMapping("/exportToExcel")
    public void exportToExcel(HttpServletResponse response) {
        // Writes the blank batch-import template into the response.
        getBaseService().exportToExcel(response);
    }

    /**
     * Streams the batch import as server-sent events. isApply defaults to false, and the file
     * comes from the multipart part named "file".
     */
    @PostMapping(value = "/activityBatchImportSSE", produces = "text/event-stream")
    public SseEmitter activityBatchImportSSE(@RequestParam(value = "isApply", defaultValue = "false") Boolean isApply,
                                             @RequestParam("uploadVersionCode") String uploadVersionCode,
                                             @RequestPart("file") MultipartFile file) {
            // The SseEmitter from the service is returned as is, and Spring keeps the response
            // open as an event stream until that emitter completes.
            return getBaseService().importToExcel(isApply, uploadVersionCode, file);

    }

    @Operation(summary = "更新商贸政策弱校验提示标识")
    @PostMapping("/updateGuidelineWarnFlag")
    public Result<Boolean> updateGuidelineWarnFlag(@RequestParam("uploadVersionCode") String uploadVersionCode,
                                                   @RequestParam("operation") Boolean operation) {

        // uploadVersionCode identifies one batch import. It is the same key used by
        // activityBatchImportSSE, getImportLog and cancelActivityImport.
        return  Result.ofSuccess(getBaseService().updateGuidelineWarnFlag(uploadVersionCode, operation));
    }

    @Operation(summary = "取消活动批量导入")
    @PostMapping("/cancelActivityImport")
    public Result<Boolean> cancelActivityImport(@RequestParam("uploadVersionCode") String uploadVersionCode) {

        // Cancels the batch import identified by uploadVersionCode.
        return  Result.ofSuccess(getBaseService().cancelActivityImport(uploadVersionCode));
    }

    @Operation(summary = "查询活动预算，结案金额")
    @PostMapping("/queryBudgetAndClosure")
    public Result<List<ActivityBudgetAndClosureVO>> queryBudgetAndClosure(@RequestBody List<String> activityItemCodeList) {
        // The body is a JSON array of activity item codes, and the result holds the budget and
        // closure amounts the service finds for them.
        return Result.ofSuccess(getBaseService().queryBudgetAndClosure(activityItemCodeList));
    }

    @Operation(summary = "根据活动ID同步TPM活动数据到SFA")
    @PostMapping("/syncTpmActivityToSfa/{activityId}")
    public Result<TpmActivitySyncResponseDto> syncTpmActivityToSfa(@PathVariable Long activityId) {
        // activityId is taken from the path, and the service's sync response is returned wrapped
        // in Result.
        return Result.ofSuccess(getBaseService().syncTpmActivityToSfa(activityId));
    }
}
