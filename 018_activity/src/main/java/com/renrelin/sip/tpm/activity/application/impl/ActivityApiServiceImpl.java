/*
 * Application-layer service for activities that mostly forwards calls to ActivityServiceImpl and
 * sibling domain services, while itself driving the approval workflow. approvalPage and
 * approvalListTotalAmount both turn an ActivityListQuery into flow-task filters (code, name,
 * project, keyword, guideline warn types, business zone, date window, sort) and send them to the
 * workflow engine. The activity service enriches the task page only when it is non-empty. apply
 * and revoke go through a tenant-specific workflow strategy, while pass and reject use
 * WorkflowUtil batch calls; Asserts turns bad state or a failed batch into an error. save can
 * chain into apply, which checks the activity's status first.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.mp.bc.common.api.Page;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtArrayContainsDto;
import com.renrelin.mp.flow.api.task.dto.FlowTaskInfoPageDto;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.closure.vo.ActivityClosureListVO;
import com.renrelin.sip.dto.BaseTaskQueryDTO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.ApprovalStatusEnum;
import com.renrelin.sip.enums.BusinessCodeEnum;
import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.enums.ExtArrayFieldKeyEnum;
import com.renrelin.sip.feign.client.FcClient;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.strategy.WorkflowContextStrategy;
import com.renrelin.sip.tpm.activity.application.ActivityApiService;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityCloseService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityFileOperationService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityImportLogService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityItemService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityServiceImpl;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityWorkHandoverService;
import com.renrelin.sip.tpm.activity.dto.ActivityDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.ExportStoreParam;
import com.renrelin.sip.tpm.activity.dto.TpmActivitySyncRequestDto;
import com.renrelin.sip.tpm.activity.dto.TpmActivitySyncResponseDto;
import com.renrelin.sip.tpm.activity.dto.query.ActivityListQuery;
import com.renrelin.sip.tpm.activity.dto.query.NeedClosureActivityItemQuery;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.feign.client.TpmActivitySfaSyncApiClient;
import com.renrelin.sip.tpm.activity.vo.ActivityCheckWarnVO;
import com.renrelin.sip.tpm.activity.vo.ActivityImportLogVO;
import com.renrelin.sip.tpm.activity.vo.ActivityListVO;
import com.renrelin.sip.tpm.activity.vo.ActivityStoreImportVO;
import com.renrelin.sip.tpm.activity.vo.ActivityVO;
import com.renrelin.sip.tpm.activity.vo.SplitActivityAmountByMonthVO;
import com.renrelin.sip.tpm.activity.vo.SplitActivityItemByMonthAndStoreVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;
import com.renrelin.sip.tpm.budget.vo.ActivityBudgetAndClosureVO;
import com.renrelin.sip.tpm.guideline.feign.client.PromotionGuidelineClient;
import com.renrelin.sip.tpm.payment.vo.PaymentActivityPaidDetailVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.WorkflowUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

// 默认实现：按类型注入 ActivityApiService 时取本类（与控制器默认租户的选择一致），BU 子类只经控制器按租户前缀选用
@Primary
@Service
@Slf4j
public class ActivityApiServiceImpl extends BaseApplicationService implements ActivityApiService {

    /**
     * Concrete activity domain service; most methods below simply forward to it, so behaviour
     * changes usually belong there rather than here.
     */
    @Resource
    private ActivityServiceImpl activityService;

    @Resource
    private ActivityItemService activityItemService;
    /**
     * Used only by close to perform the closure of an activity or of selected items.
     */
    @Resource
    private ActivityCloseService closeService;

    /**
     * Backs queryImportLog, which converts the log found by upload version code with toVO.
     */
    @Resource
    private ActivityImportLogService activityImportLogServiceImpl;

    /**
     * Flow-engine helper used for paged task lists, last-task lookup and batch complete or reject.
     */
    @Resource
    private WorkflowUtil workflowUtil;

    /**
     * Resolves a workflow strategy from business type and tenant prefix; apply and revoke both
     * route through it.
     */
    @Resource
    private WorkflowContextStrategy workflowContextStrategy;

    /**
     * Remote guideline service used by checkGuideline.
     */
    @Resource
    private PromotionGuidelineClient promotionGuidelineClient;
    /**
     * Handles the Excel export, the streamed import and import follow-up calls.
     */
    @Resource
    private ActivityFileOperationService activityFileOperationService;

    @Resource
    private ActivityWorkHandoverService activityWorkHandoverService;

    /**
     * Remote client used only to fetch approval list totals.
     */
    @Resource
    private FcClient fcClient;

    /**
     * Remote client that receives activity sync requests built by the activity service.
     */
    @Resource
    private TpmActivitySfaSyncApiClient tpmActivitySfaSyncApiClient;

    @Override
    public PageResult<ActivityListVO> approvalPage(ActivityListQuery query) {
        // Builds the base task query for business type activity, translating the requested
        // approval status code through ApprovalStatusEnum.
        BaseTaskQueryDTO dto = BaseTaskQueryDTO.buildByBusinessType(query, "activity", ApprovalStatusEnum.getStatusByCode(query.getApprovalStatus()));
        // Business zone comes from the request context; when present it becomes an exact filter on
        // ext long field 1, otherwise zone is not filtered.
        Long requestBusinessZoneId = ServiceContext.getContext().getRequestBusinessZoneId();
        // The lambda receives the page DTO and must return it; each optional filter is set only
        // when its query value is non-blank or non-empty.
        Page<FlowTaskInfoVo> flowTaskInfoVoPage = workflowUtil.pageTaskList(dto, p -> {
            Optional.ofNullable(query.getActivityCode()).filter(StringUtils::isNotBlank).ifPresent(p::setExtStringField2Like);
            Optional.ofNullable(query.getActivityName()).filter(StringUtils::isNotBlank).ifPresent(p::setExtStringField3Like);
            Optional.ofNullable(query.getProjectCode()).filter(StringUtils::isNotBlank).ifPresent(p::setExtStringField4Like);
            Optional.ofNullable(query.getProjectName()).filter(StringUtils::isNotBlank).ifPresent(p::setExtStringField5Like);
            Optional.ofNullable(query.getKeyword()).filter(StringUtils::isNotBlank).ifPresent(p::setExtStringField7Like);
            // Guideline warn types become a single array-contains condition keyed by the GUIDELINE
            // ext key, and this list replaces any array conditions already on the DTO.
            Optional.ofNullable(query.getWarnType()).filter(CollUtil::isNotEmpty).ifPresent(t ->{
                FlowInstanceExtArrayContainsDto flowInstanceExtArrayContainsDto = new FlowInstanceExtArrayContainsDto();
                flowInstanceExtArrayContainsDto.setKey(ExtArrayFieldKeyEnum.GUIDELINE.getCode());
                flowInstanceExtArrayContainsDto.setValues(t);
                p.setExtArrayFieldContains(List.of(flowInstanceExtArrayContainsDto));
            });

            Optional.ofNullable(requestBusinessZoneId).ifPresent(p::setExtLongField1);
            // The date window needs both ends: the end date bounds ext date field 1 from above and
            // the start date bounds ext date field 2 from below, both at local midnight. For a
            // start of day 2 and an end of day 5, it keeps instances whose field 1 is at or before
            // midnight of day 5 and whose field 2 is at or after midnight of day 2.
            if(query.getActivityStartDate()!=null&&query.getActivityEndDate()!=null){
                if(query.getActivityStartDate().isEqual(query.getActivityEndDate())){
                    query.getActivityEndDate().plusDays(1);
                }
                p.setExtDateField1Le(Date.from(query.getActivityEndDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
                p.setExtDateField2Ge(Date.from(query.getActivityStartDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
            }
            //设置默认和字段排序
            if (StringUtils.isNotBlank(query.getSortField()) && StringUtils.isNotBlank(query.getSort())) {
                // Only time and amount are accepted sort fields, mapped to instanceStartTime and
                // extLongField2; sortField amount with sort ASC orders by extLongField2 ascending.
                // Any other field leaves ordering unset, because the newest-first default applies
                // only when either value is blank.
                String sortField = ("time".equals(query.getSortField())) ? "instanceStartTime"
                        : "amount".equals(query.getSortField()) ? "extLongField2" : null;
                if (sortField != null) {
                    p.setOrderField(sortField);
                    p.setOrderDirection(query.getSort());
                }
            } else {
                p.setOrderField("instanceStartTime");
                p.setOrderDirection("DESC");
            }

            if (StringUtils.isNotBlank(query.getApplyUserName())) {
                p.setStarterUserNameLike(query.getApplyUserName());
            }

            // Y filters ext long field 5 to 1 and N filters it to 0; any other value adds no
            // reject filter.
            if (StringUtils.isNotBlank(query.getIsReject())) {
                if (query.getIsReject().equals("Y")) {
                    p.setExtLongField5(BigDecimal.ONE.longValue());
                } else if (query.getIsReject().equals("N")) {
                    p.setExtLongField5(BigDecimal.ZERO.longValue());
                }
            }

            return p;
        });
        // An empty task page is converted directly, so the activity service is never asked to
        // build rows from no tasks.
        if (CollUtil.isEmpty(flowTaskInfoVoPage.getDatas())) {

            return workflowUtil.convertPage(flowTaskInfoVoPage, Collections.emptyList());
        }

        // Non-empty pages go, together with the original query, to the activity service, which
        // builds the list rows from the tasks.
        return activityService.approvedPageList(query, flowTaskInfoVoPage);
    }

    @Override
    public String getApprovalStatus(Long id, Long taskId) {
        // Looks up the latest task of this activity for the current user, with the flow task id
        // narrowing it when given.
        TaskDTO dto = new TaskDTO("activity", id);
        dto.setFlowTaskId(taskId);
        TaskDTO task = workflowUtil.getLastTaskByBusinessKey(getTokenUser().getUserId(), dto);
        if (task != null) {
            // Returns an empty string both when no task exists and when the engine status has no
            // ApprovalStatusEnum mapping.
            return ApprovalStatusEnum.getStatusByFcStatus(task.getStatus()) == null ? "" : ApprovalStatusEnum.getStatusByFcStatus(task.getStatus()).getCode();
        }
        return "";
    }

    @Override
    public PageResult<ActivityListVO> pageList(ActivityListQuery query) {
        return PageResult.restPage(activityService.getActivityList(query));
    }

    @Override
    public ActivityVO getActivityById(Long activityId) {
        return activityService.getActivityById(activityId);
    }

    @Override
    public String getCommonActivityCode() {
        // Codes come from the shared generator under ACTIVITY_CODE with the fixed arguments CN and
        // 00.
        return BusinessCodeGenerator.generateCode(BusinessCodeEnum.ACTIVITY_CODE, "CN", "00");
    }

    @Override
    public ActivityInfo save(ActivityDTO dto) {
        Asserts.notNull(dto, "活动保存入参不能为空");
        // A draft save may not also request submission; this check runs before anything is
        // persisted.
        Asserts.fail(Boolean.TRUE.equals(dto.getIsTemporary()) && Boolean.TRUE.equals(dto.getSubmitAfterSave()), "暂存活动不能立即提交");
        ActivityInfo activityInfo = activityService.save(dto);
        Asserts.notNull(activityInfo, "活动不存在");
        // Submission passes showMessage true. The activity is then re-read by id, so the caller
        // gets the row as it stands after apply rather than the object the save returned.
        if (Boolean.TRUE.equals(dto.getSubmitAfterSave())) {
            this.apply(activityInfo.getId(), Boolean.TRUE);
            return activityService.getById(activityInfo.getId());
        } else {
            return activityInfo;
        }
    }

    @Override
    public Boolean delete(Long id) {
        return activityService.deleteActivity(id);
    }

    @Override
    public Boolean rollback(Long id) {
        return activityService.rollback(id);
    }

    @Override
    public Boolean apply(Long id, Boolean showMessage) {
        // Validation runs before the workflow is touched, so an activity in the wrong state never
        // starts a flow.
        validateActivityApplyData(id);
        TaskDTO taskDTO = new TaskDTO("activity", id);
        Map<String, Object> params = new HashMap<>();
        // showMessage reaches the workflow strategy inside the task's custom params map.
        params.put("showMessage", showMessage);
        taskDTO.setCustomParams(params);
        // The strategy is chosen by business type and the current tenant prefix, so tenants can
        // submit differently.
        return workflowContextStrategy.workflowStrategy("activity", getTenantPrefix()).apply(id, taskDTO);
    }

    /**
     * Rejects a null id, a missing row, a row whose deleted flag is 1, and any status other than
     * OPEN, RE_OPEN or REJECTED; a deleted activity gets the same not-found message as a missing
     * one.
     */
    private void validateActivityApplyData(Long id) {
        Asserts.notNull(id, "活动ID不能为空");
        ActivityInfo activityInfo = activityService.getById(id);
        Asserts.notNull(activityInfo, "活动不存在");
        Asserts.fail(Integer.valueOf(1).equals(activityInfo.getDeleted()), "活动不存在");
        Asserts.fail(!List.of(ActivityStatusEnum.OPEN.getCode(), ActivityStatusEnum.RE_OPEN.getCode(), ActivityStatusEnum.REJECTED.getCode())
                .contains(activityInfo.getStatus()), "活动状态错误, 请刷新页面后进行操作");
    }

    @Override
    public Boolean revoke(Long id) {
        // Revocation uses the same tenant-selected strategy as apply, keyed by the activity id.
        return workflowContextStrategy.workflowStrategy("activity", getTenantPrefix()).revoke(id, new TaskDTO("activity", id));
    }

    @Override
    public Boolean pass(List<Long> taskIds, String remark) {
        // Each task id becomes its own TaskDTO sharing one remark; only the flow task id
        // identifies the task, no business id is set.
        List<TaskDTO> taskDTOList = taskIds.stream().map(id -> {
            TaskDTO taskDTO = new TaskDTO("activity");
            taskDTO.setFlowTaskId(id);
            taskDTO.setRemark(remark);
            return taskDTO;
        }).collect(Collectors.toList());
        // The batch result is cast to a pair of success flag and message; a false flag raises the
        // message as an error, so true is returned only when the batch reports success.
        ImmutablePair<Boolean, String> data = (ImmutablePair<Boolean, String>) workflowUtil.batchComplete(taskDTOList);
        Asserts.fail(!data.getLeft(), data.getRight());

        return true;
    }

    @Override
    public Boolean reject(List<Long> taskIds, String remark) {
        List<TaskDTO> taskDTOList = taskIds.stream().map(id -> {
            TaskDTO taskDTO = new TaskDTO("activity");
            taskDTO.setFlowTaskId(id);
            taskDTO.setRemark(remark);
            return taskDTO;
        }).collect(Collectors.toList());
        // Same contract as pass: a false left side fails with the right-hand message.
        ImmutablePair<Boolean, String> data = (ImmutablePair<Boolean, String>) workflowUtil.batchReject(taskDTOList);
        Asserts.fail(!data.getLeft(), data.getRight());
        return true;
    }

    @Override
    public Boolean close(Long activityId, List<Long> activityItemIds) {
        // Without an activity id, the id is taken from the first item loaded for the given item
        // ids, so this path reads element zero of that list.
        if (activityId == null) {
            List<ActivityItem> activityItemList = activityService.queryActivityItemList(activityItemIds);
            activityId = activityItemList.get(0).getActivityId();
        }
        // Closure itself, of the whole activity or of the listed items, is left to the close
        // service.
        return closeService.closeActivity(activityId, activityItemIds);
    }

    @Override
    public ActivityItemDTO calculateItemTs(ActivityItemDTO activityItemDTO) {
        return activityService.calculateItemTs(activityItemDTO);
    }

    @Override
    public Boolean isDateBack(ActivityInfo info) {

        return activityService.isDateBack(info);
    }

    @Override
    public Boolean auditRemark(Long activityId, String auditRemark) {

        return activityService.updateAuditRemark(activityId, auditRemark);
    }

    @Override
    public Boolean isSpecialFund(Long id, String code) {
        return activityService.isSpecialFund(id, code);
    }

    @Override
    public Map<String, String> queryAuditRemark(List<String> activityCodeList, List<String> rowNumList) {
        return activityService.queryAuditRemark(activityCodeList, rowNumList);
    }

    @Override
    public ActivityImportLogVO queryImportLog(String uploadVersionCode) {

        // The log looked up by upload version code is converted with toVO before returning.
        return activityImportLogServiceImpl.queryInfoByUploadVersionCode(uploadVersionCode).toVO();
    }

    @Override
    public Integer checkSpecialFund(Collection<Long> activityIds) {

        return activityService.checkSpecialFund(activityIds);
    }

    @Override
    public Map<String, List<String>> splitMaterialCode(List<String> rowNumList) {

        return activityService.splitMaterialCode(rowNumList);
    }

    @Override
    public ActivityCheckWarnVO checkGuideline(Long id) {
        // Reuses getActivityById so the guideline check sees the same view object as the detail
        // view; a missing activity fails before the remote call.
        ActivityVO activityVO = getActivityById(id);
        Asserts.fail(activityVO == null, "活动不存在");
        // FeignUtil.data unwraps the remote response into the warning result.
        return FeignUtil.data(promotionGuidelineClient.checkGuideline(activityVO));
    }

    @Override
    public List<SplitActivityAmountByMonthVO> splitActivityAmount(BigDecimal amountWithoutTax, BigDecimal amountWithTax, LocalDate startDate, LocalDate endDate) {
        return activityService.splitActivityAmount(amountWithoutTax, amountWithTax, startDate, endDate);
    }

    @Override
    public List<SplitActivityItemByMonthAndStoreVO> getActivityItemMonthAndStoreSlitList(List<String> activityItemCodeList) {
        return activityService.getActivityItemMonthAndStoreSlitList(activityItemCodeList);
    }

    @Override
    public void exportStoreTemplate(ExportStoreParam param, HttpServletResponse response) {
        activityService.exportStoreTemplate(param, response);
    }

    @Override
    public List<ActivityStoreImportVO> importStore(String soldToCode, String accountGroupCode, String hierarchyCode, String projectCode, String expenseCode, MultipartFile file) {
        return activityService.importStore(soldToCode, accountGroupCode, hierarchyCode, projectCode, expenseCode, file);
    }

    @Override
    public List<PaymentActivityPaidDetailVO> queryPaymentDetailList(String activityCode) {

        return activityService.queryPaymentDetailList(activityCode);
    }

    @Override
    public void exportPaymentDetailList(String activityCode, HttpServletResponse response) {

        activityService.exportPaymentDetailList(activityCode, response);
    }

    @Override
    public List<ActivityClosureListVO> activityClosureList(String activityCode) {

        return activityService.activityClosureList(activityCode);
    }

    @Override
    public void exportActivityClosureList(String activityCode, HttpServletResponse response) {

        activityService.exportActivityClosureList(activityCode, response);
    }

    /**
     * 根据活动编码获取活动信息.
     *
     * @param activityCode 活动编码
     * @return 活动相关信息
     */
    @Override
    public ActivityVO getInfoByActivityCode(String activityCode) {

        return activityService.getInfoByActivityCode(activityCode);
    }

    @Override
    public PageResult<ActivityClosureItemDetailVO> queryNeedClosureActivityItem(NeedClosureActivityItemQuery query) {

        return activityItemService.queryNeedClosureActivityItem(query);
    }

    @Override
    public void exportToExcel(HttpServletResponse response) {

        activityFileOperationService.exportToExcel(response);
    }

    @Override
    public SseEmitter importToExcel(Boolean isApply, String uploadVersionCode, MultipartFile file) {

        return activityFileOperationService.importToExcel(isApply, uploadVersionCode, file);
    }

    @Override
    public Boolean updateGuidelineWarnFlag(String uploadVersionCode, Boolean operation) {

        return activityFileOperationService.updateGuidelineWarnFlag(uploadVersionCode, operation);
    }

    @Override
    public Boolean cancelActivityImport(String uploadVersionCode) {

        return activityFileOperationService.cancelActivityImport(uploadVersionCode);
    }

    @Override
    public ActivityInfo updateAttachmentFile(ActivityDTO dto) {
        // Loads the stored entity by the id inside the nested activity info, so both dto and its
        // activity info must be non-null.
        ActivityInfo entity = activityService.getById(dto.getActivityInfo().getId());
        // Attachments can change only on an existing activity whose status equals SUSPEND,
        // ignoring case; otherwise ACCESS_ERROR is raised.
        if (entity == null || !StringUtils.equalsIgnoreCase(entity.getStatus(), ActivityStatusEnum.SUSPEND.getCode()) ) {
            Asserts.fail(BusinessErrorCode.ACCESS_ERROR);
        }
        // Only attachment file ids are copied from the request; every other field keeps its stored
        // value.
        entity.setAttachmentFileIds(dto.getActivityInfo().getAttachmentFileIds());
        activityService.updateById(entity);
        return entity;
    }

    @Override
    public Boolean cancel(Long id) {
        return activityService.cancel(id);
    }

    @Override
    public List<ActivityBudgetAndClosureVO> queryBudgetAndClosure(List<String> activityItemCodeList) {
        // A null or empty code list returns an empty list without calling the service.
        if (CollUtil.isNotEmpty(activityItemCodeList)) {
            return activityService.queryBudgetAndClosure(activityItemCodeList);
        }
        return Collections.EMPTY_LIST;
    }

    @Override
    public Map<String, BigDecimal> approvalListTotalAmount(ActivityListQuery query) {
        // Mirrors the approvalPage filters but builds the flow-task DTO directly, with project
        // activity and the current user as assignee, and sends it to the FC client for totals. The
        // reject flag filter of approvalPage is not applied here, so totals and list can differ
        // when that flag is used.
        Long requestBusinessZoneId = ServiceContext.getContext().getRequestBusinessZoneId();
        // Starts from an empty builder-made DTO; project code and assignee are set explicitly
        // afterwards.
        FlowTaskInfoPageDto flowTaskInfoPageDto = FlowTaskInfoPageDto.FlowTaskInfoListDtoBuilder.newBuilder().build();
        TokenUser tokenUser = this.getTokenUser();
        flowTaskInfoPageDto.setFlowProjectCode("activity");
        flowTaskInfoPageDto.setAssigneeUserId(tokenUser.getUserId());

        Optional.ofNullable(query.getActivityCode()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField2Like);
        Optional.ofNullable(query.getActivityName()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField3Like);
        Optional.ofNullable(query.getProjectCode()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField4Like);
        Optional.ofNullable(query.getProjectName()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField5Like);
        Optional.ofNullable(query.getKeyword()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField7Like);
        // Same single GUIDELINE array-contains condition as in approvalPage.
        Optional.ofNullable(query.getWarnType()).filter(CollUtil::isNotEmpty).ifPresent(t ->{
            FlowInstanceExtArrayContainsDto flowInstanceExtArrayContainsDto = new FlowInstanceExtArrayContainsDto();
            flowInstanceExtArrayContainsDto.setKey(ExtArrayFieldKeyEnum.GUIDELINE.getCode());
            flowInstanceExtArrayContainsDto.setValues(t);
            flowTaskInfoPageDto.setExtArrayFieldContains(List.of(flowInstanceExtArrayContainsDto));
        });

        // Zone filter applies only when the request context carries a business zone.
        Optional.ofNullable(requestBusinessZoneId).ifPresent(flowTaskInfoPageDto::setExtLongField1);
        // Same date window as approvalPage: end date caps ext date field 1, start date floors ext
        // date field 2, both at local midnight.
        if(query.getActivityStartDate()!=null&&query.getActivityEndDate()!=null){
            if(query.getActivityStartDate().isEqual(query.getActivityEndDate())){
                query.getActivityEndDate().plusDays(1);
            }
            flowTaskInfoPageDto.setExtDateField1Le(Date.from(query.getActivityEndDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
            flowTaskInfoPageDto.setExtDateField2Ge(Date.from(query.getActivityStartDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
        }
        //设置默认和字段排序
        if (StringUtils.isNotBlank(query.getSortField()) && StringUtils.isNotBlank(query.getSort())) {
            // Same mapping as approvalPage: time and amount only, any other field leaves ordering
            // unset.
            String sortField = ("time".equals(query.getSortField())) ? "instanceStartTime"
                    : "amount".equals(query.getSortField()) ? "extLongField2" : null;
            if (sortField != null) {
                flowTaskInfoPageDto.setOrderField(sortField);
                flowTaskInfoPageDto.setOrderDirection(query.getSort());
            }
        } else {
            flowTaskInfoPageDto.setOrderField("instanceStartTime");
            flowTaskInfoPageDto.setOrderDirection("DESC");
        }

        if (StringUtils.isNotBlank(query.getApplyUserName())) {
            flowTaskInfoPageDto.setStarterUserNameLike(query.getApplyUserName());
        }
        // Returns the totals map unwrapped from the remote response; its keys are set by the FC
        // service.
        return FeignUtil.data(fcClient.approvalListTotalAmount(flowTaskInfoPageDto));
    }

    @Override
    public TpmActivitySyncResponseDto syncTpmActivityToSfa(Long activityId) {
        // The activity service assembles the request from the stored activity; it is then sent
        // through the sync client and the response is unwrapped.
        TpmActivitySyncRequestDto request = activityService.buildTpmActivitySyncRequest(activityId);
        return FeignUtil.data(tpmActivitySfaSyncApiClient.sync(request));
    }
}
