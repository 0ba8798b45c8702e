/*
 * Exposes the REST endpoints under /project for creating, viewing, approving, closing and
 * exporting project plans and their budget usage, and hands every request to a ProjectApiService
 * taken from the base controller through getBaseService(). Each handler binds request data and
 * usually wraps the service's answer in Result.ofSuccess. Some handlers first reshape that data:
 * save and saveV2 pick an update path by status, export parses its date strings, and the split
 * batch upload turns a JSON text part into a DTO. Several endpoints stream files straight to the
 * HttpServletResponse, and two hand back an SseEmitter, so their output does not travel through
 * Result. Batch import, warn-flag update and import cancel all take an uploadVersionCode
 * parameter.
 */
package com.renrelin.sip.tpm.activity.interfaces.web;

import cn.hutool.json.JSONUtil;

import com.renrelin.sip.annotation.SysLog;
import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.dataCenter.vo.BudgetOwnerVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.application.ProjectApiService;
import com.renrelin.sip.tpm.activity.dto.ProjectActivityVO;
import com.renrelin.sip.tpm.activity.dto.ProjectClosedDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectConclusionUpdateDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullV2DTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFundExportDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectIdDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemOccupyVo;
import com.renrelin.sip.tpm.activity.dto.ProjectListDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectOccupyDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectOperationLogCreateDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectReleaseDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectReleaseV2DTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundDTO;
import com.renrelin.sip.tpm.activity.dto.SplitAmountDTO;
import com.renrelin.sip.tpm.activity.dto.query.ProjectAdjustLogQuery;
import com.renrelin.sip.tpm.activity.dto.query.ProjectListQuery;
import com.renrelin.sip.tpm.activity.dto.query.ProjectOperationLogQuery;
import com.renrelin.sip.tpm.activity.dto.query.ProjectResultQuery;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectAdjustLogVO;
import com.renrelin.sip.tpm.activity.vo.ProjectApprovalListVO;
import com.renrelin.sip.tpm.activity.vo.ProjectExecutionInfoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectFullV2VO;
import com.renrelin.sip.tpm.activity.vo.ProjectFullVO;
import com.renrelin.sip.tpm.activity.vo.ProjectOperationLogVO;
import com.renrelin.sip.tpm.activity.vo.ProjectPageListVO;
import com.renrelin.sip.tpm.activity.vo.ProjectSoldToByBogoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectSpecialUsageVO;
import com.renrelin.sip.tpm.activity.vo.ProjectStoreVO;
import com.renrelin.sip.tpm.activity.vo.ProjectUseListVO;
import com.renrelin.sip.tpm.activity.vo.ProjectVersionVO;
import com.renrelin.sip.tpm.activity.vo.SplitAmountByMonthVO;
import com.renrelin.sip.tpm.budget.dto.ProjectSpecialListDTO;
import com.renrelin.sip.tpm.budget.dto.ProjectSpecialUsageDTO;
import com.renrelin.sip.tpm.budget.vo.ProjectSpecialPageListVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.Valid;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.MediaType;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * REST controller at /project whose handlers delegate to ProjectApiService through the base
 * controller; it keeps no state of its own.
 */
@Tag(name = "专项活动相关")
@RestController
@RequestMapping("/project")
@Slf4j
public class ProjectController extends MyBaseController<ProjectApiService> {

    /**
     * Spring injects every ProjectApiService bean into this map, keyed by bean name, and the base
     * controller receives it; getBaseService() in every handler draws on what the base class does
     * with this map.
     */
    public ProjectController(Map<String, ProjectApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    /**
     * 活动时间拆分
     *
     * @param projectStartDate 开始日期
     * @param projectEndDate   结束日期
     * @return List
     */
    @Operation(summary = "活动时间拆分")
    @PostMapping("/splitDate")
    public Result<List<HashMap<String, String>>> splitDate(@RequestParam("projectStartDate") @DateTimeFormat(pattern = "yyyy-MM-dd") LocalDate projectStartDate,
                                                           @RequestParam("projectEndDate") @DateTimeFormat(pattern = "yyyy-MM-dd") LocalDate projectEndDate) {
        // Both dates are required and must match yyyy-MM-dd; Spring fails the binding before this
        // line runs if either is missing or malformed, so the service always receives two non-null
        // LocalDate values.
        return Result.ofSuccess(getBaseService().splitDate(projectStartDate, projectEndDate));
    }

    /**
     * 拆分预算金额（新）
     *
     * @param splitAmountDTO 活动预算金额(开始日期、结束日期、活动预算金额)
     */
    @Operation(summary = "拆分预算金额（新）")
    @PostMapping("/splitBudgetAmount")
    public Result<List<SplitAmountByMonthVO>> splitBudgetAmount(@RequestBody SplitAmountDTO splitAmountDTO) {
        // Both date checks run before the service call; each builds its message by filling the
        // localized "{0}不能为空" template with the localized name of the missing field.
        Asserts.fail(splitAmountDTO.getProjectStartDate() == null,
                MessageFormat.format(I18nUtil.getMessage("{0}不能为空"),I18nUtil.getMessage("startDate")));
        Asserts.fail(splitAmountDTO.getProjectEndDate() == null,
                MessageFormat.format(I18nUtil.getMessage("{0}不能为空"),I18nUtil.getMessage("endDate")));
        // Only the dates are checked above; the amount is passed on as it arrived, together with
        // the two checked dates.
        return Result.ofSuccess(getBaseService().splitBudgetAmount(splitAmountDTO.getAmount(),
                splitAmountDTO.getProjectStartDate(), splitAmountDTO.getProjectEndDate()));
    }

    /**
     * 新增
     *
     * @param dto
     * @return
     */
    @Operation(summary = "新增/编辑")
    @SysLog(title = "方案新增/编辑")
    @PostMapping("/save")
    public Result<ProjectFullVO> save(@RequestBody ProjectFullDTO dto) {
        //暂停状态时只更新附件
        if (StringUtils.equalsIgnoreCase(dto.getStatus(), ProjectStatusEnum.SUSPEND.getCode())) {
            // StringUtils.equalsIgnoreCase is null-safe and case-insensitive, so a null status
            // never takes this branch and falls through to the full save. A status that differs
            // from the suspend code only in letter case does take it.
            return Result.ofSuccess(getBaseService().updateAttachmentFile(dto));
        }
        // Any non-suspended status, including null, goes through the full save, and the saved plan
        // view is returned.
        return Result.ofSuccess(getBaseService().save(dto));
    }

    /**
     * V2提交（无审批，直接生效）
     */
    @Operation(summary = "V2提交（无审批，直接生效）")
    @PostMapping("/submitV2")
    @SysLog(title = "方案V2提交")
    public Result<Boolean> submitV2(@RequestBody ProjectIdDTO dto) {
        // Only the id of the posted DTO is read; any other fields in the body are ignored.
        return Result.ofSuccess(getBaseService().submitV2(dto.getId()));
    }

    /**
     * V2新增/编辑（仅通用方案）
     */
    @Operation(summary = "V2新增/编辑（仅通用方案）")
    @PostMapping("/saveV2")
    @SysLog(title = "方案V2新增/编辑")
    public Result<Long> saveV2(@RequestBody ProjectFullV2DTO dto) {
        //暂停状态时只更新附件
        if (StringUtils.equalsIgnoreCase(dto.getStatus(), ProjectStatusEnum.SUSPEND.getCode())) {
            // Same status check as save, but it uses the V2 DTO and attachment update, and returns
            // a Long from the service instead of a full view.
            return Result.ofSuccess(getBaseService().updateAttachmentFileV2(dto));
        }
        return Result.ofSuccess(getBaseService().saveV2(dto));
    }

    /**
     * 二次拆分保存
     */
    @Operation(summary = "二次拆分保存")
    @SysLog(title = "二次拆分保存")
    @PostMapping("/saveSplit")
    public Result<ProjectFullVO> saveSplit(@RequestBody ProjectFullDTO dto) {
        // Takes the same ProjectFullDTO as save but skips the suspend check, so the DTO reaches
        // saveSplit whatever its status.
        return Result.ofSuccess(getBaseService().saveSplit(dto));
    }

    /**
     * 列表
     *
     * @param query
     * @return
     */
    @Operation(summary = "列表")
    @PostMapping("/pageList")
    public Result<PageResult<ProjectPageListVO>> pageList(@RequestBody ProjectListQuery query) {
        // The service returns a raw page that PageResult.restPage converts into the response page
        // shape, unlike approvalPage, which gets a PageResult back from the service directly.
        return Result.ofSuccess(PageResult.restPage(getBaseService().pageList(query)));
    }

    /**
     * 查看
     *
     * @param id
     * @param functionCode
     * @return
     */
    @Operation(summary = "查看")
    @GetMapping("/info/{id}")
    public Result<ProjectFullVO> info(@PathVariable("id") Long id,
                                      @RequestParam("projectType") String projectType,
                                      @RequestParam("functionCode") String functionCode,
                                      @RequestParam(value = "isAuthFilter", required = false, defaultValue = "false") Boolean isAuthFilter) {
        // isAuthFilter defaults to false when omitted; projectType and functionCode are required,
        // so a request without them is rejected during binding.
        return Result.ofSuccess(getBaseService().info(id, projectType, functionCode, isAuthFilter));
    }

    /**
     * 查看V2
     *
     * @param id
     * @param functionCode
     * @return
     */
    @Operation(summary = "查看V2")
    @GetMapping("/infoV2/{id}")
    public Result<ProjectFullV2VO> infoV2(@PathVariable("id") Long id,
                                          @RequestParam("functionCode") String functionCode,
                                          @RequestParam(value = "isAuthFilter", required = false, defaultValue = "false") Boolean isAuthFilter,
                                          @RequestParam(value = "activityCategory", required = false) String activityCategory) {
        // Unlike info, projectType is not a parameter here; activityCategory is optional and may
        // reach the service as null.
        return Result.ofSuccess(getBaseService().infoV2(id, functionCode, isAuthFilter, activityCategory));
    }


    /**
     * 查询方案可选预算部门
     *
     * @param name 名称
     * @return
     */
    @Operation(summary = "查询方案可选预算部门")
    @GetMapping("/budgetOwner/listWithoutFirstLevel")
    public Result<List<BudgetOwnerVO>> listBudgetOwnerWithoutFirstLevel(@RequestParam(value = "name", required = false) String name,
                                                                        @RequestParam(value = "projectId", required = false) Long projectId) {
        // Both filters are optional, so the service may receive null for either the name or the
        // project id.
        return Result.ofSuccess(getBaseService().listBudgetOwnerWithoutFirstLevel(name, projectId));
    }

    @Operation(summary = "方案下的申请活动情况")
    @GetMapping("/getProjectActivityVO")
    public Result<List<ProjectActivityVO>> getProjectActivityVO(@RequestParam("id") Long id, @RequestParam("projectType") String projectType) {
        // Both id and projectType are required query parameters and are forwarded unchanged.
        return Result.ofSuccess(getBaseService().getProjectActivityVO(id, projectType));
    }

    @Operation(summary = "活动占用方案金额明细")
    @GetMapping("/getProjectItemOccupy")
    public Result<List<ProjectItemOccupyVo>> getProjectItemOccupy(@RequestParam("id") Long id, @RequestParam("projectType") String projectType, @RequestParam("functionCode") String functionCode) {
        // Adds a required functionCode to the id and project type used by getProjectActivityVO.
        return Result.ofSuccess(getBaseService().getProjectItemOccupy(id, projectType, functionCode));
    }

    /**
     * 修改总结
     */
    @Operation(summary = "项目总结编辑")
    @PostMapping("/updateProjectConclusion")
    public Result<Boolean> updateProjectConclusion(@RequestBody @Validated ProjectConclusionUpdateDTO projectConclusionUpdateDTO) {
        // @Validated makes Spring run bean validation on the body first; a constraint failure
        // rejects the request before the service is called.
        return Result.ofSuccess(getBaseService().updateProjectConclusion(projectConclusionUpdateDTO));
    }

    /**
     * 删除
     *
     * @param id
     * @return
     */
    @Operation(summary = "删除")
    @SysLog(title = "方案删除")
    @PostMapping("/delete/{id}")
    public Result<Boolean> delete(@PathVariable Long id) {
        // The id comes from the URL path, not from a query parameter or body.
        return Result.ofSuccess(getBaseService().delete(id));
    }

    /**
     * 启用禁用
     *
     * @param id
     * @param isEnable
     * @return
     */
    @Operation(summary = "启用/禁用")
    @SysLog(title = "方案启用/禁用")
    @PostMapping("/isEnable")
    public Result<Boolean> isEnable(@RequestParam("id") Long id, @RequestParam("isEnable") String isEnable) {
        // isEnable arrives as a String and is passed through without conversion, so the service
        // decides which values it accepts.
        return Result.ofSuccess(getBaseService().isEnable(id, isEnable));
    }

    /**
     * 方案审批列表
     *
     * @return
     */
    @Operation(summary = "方案审批列表")
    @SysLog(title = "方案审批列表")
    @PostMapping("/approvalPage")
    public Result<PageResult<ProjectApprovalListVO>> approvalPage(@RequestBody ProjectListDTO dto) {
        // The service already returns a PageResult, so no restPage conversion is applied here.
        return Result.ofSuccess(getBaseService().approvalPage(dto));
    }

    @Operation(summary = "提交申请")
    @SysLog(title = "方案提交申请")
    @PostMapping("/apply")
    public Result<Boolean> apply(@RequestParam Long id, @RequestParam(value = "showMessage", required = false, defaultValue = "true") Boolean showMessage) {
        // showMessage defaults to true when the caller omits it.
        return Result.ofSuccess(getBaseService().apply(id, showMessage));
    }

    @Operation(summary = "撤销")
    @SysLog(title = "方案撤销")
    @PostMapping("/revoke")
    public Result<Boolean> revoke(@RequestParam Long id) {
        // Only the plan id is sent; the service works out which approval to revoke.
        return Result.ofSuccess(getBaseService().revoke(id));
    }

    @Operation(summary = "审批通过")
    @SysLog(title = "方案审批通过")
    @PostMapping("/pass")
    public Result<Boolean> pass(@RequestParam("taskIds") List<Long> taskIds, @RequestParam(value = "remark", required = false) String remark) {
        // taskIds binds from repeated or comma-separated parameters, so taskIds=1,2 becomes the
        // list [1, 2]; remark is optional and may be null.
        return Result.ofSuccess(getBaseService().pass(taskIds, remark));
    }

    @Operation(summary = "审批拒绝")
    @SysLog(title = "方案审批拒绝")
    @PostMapping("/reject")
    public Result<Boolean> reject(@RequestParam List<Long> taskIds, @RequestParam String remark) {
        // Unlike pass, remark is required here, so a reject request without a remark fails during
        // binding.
        return Result.ofSuccess(getBaseService().reject(taskIds, remark));
    }

    @Operation(summary = "使用进度")
    @GetMapping("/useActivityList")
    public Result<List<ProjectUseListVO>> useActivityList(@RequestParam Long id) {
        // The single plan id is forwarded, and the service's list comes back unchanged.
        return Result.ofSuccess(getBaseService().useActivityList(id));
    }

    @Operation(summary = "专款使用-专款余额列表")
    @PostMapping("/special/pageList")
    public Result<PageResult<ProjectSpecialPageListVO>> specialPageList(@RequestBody ProjectSpecialListDTO dto) {
        // The raw page from specialPageList is converted by PageResult.restPage, the same way as
        // in pageList.
        return Result.ofSuccess(PageResult.restPage(getBaseService().specialPageList(dto)));
    }

    @Operation(summary = "专项预算使用进度")
    @PostMapping("/special/usageList")
    public Result<List<ProjectSpecialUsageVO>> specialUsageList(@RequestBody ProjectSpecialUsageDTO dto) {
        // Returns a plain list, so no paging wrapper is applied.
        return Result.ofSuccess(getBaseService().specialUsageList(dto));
    }

    /**
     * 导出模板
     *
     */
    @Operation(summary = "导出模板")
    @PostMapping("/export")
    public void export(@RequestParam("projectStartDate") String projectStartDate,
                       @RequestParam("projectEndDate") String projectEndDate,
                       @RequestParam("level") String level,
                       HttpServletResponse response) {
        // The DTO is built here from the query parameters rather than bound from a JSON body.
        ProjectFundExportDTO projectFundExportDTO = new ProjectFundExportDTO();
        // Both dates are parsed with a fixed yyyy-MM-dd pattern; a malformed value throws
        // DateTimeParseException before the service is reached, and nothing is written to the
        // response.
        projectFundExportDTO.setProjectStartDate(LocalDate.parse(projectStartDate, DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        projectFundExportDTO.setProjectEndDate(LocalDate.parse(projectEndDate, DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        projectFundExportDTO.setLevel(level);
        // The service writes the file straight to the response, which is why this handler returns
        // void and no Result.
        getBaseService().export(projectFundExportDTO, response);
    }

    /**
     * 导入
     *
     */
    @Operation(summary = "导入")
    @PostMapping("/import")
    public Result<List<ProjectSpecialFundDTO>> importData(@RequestParam("file") MultipartFile file,
                                                          @RequestParam("projectStartDate") String projectStartDate,
                                                          @RequestParam("projectEndDate") String projectEndDate,
                                                          @RequestParam("level") String level
    ) {

        // Unlike export, the date strings are passed through unparsed, so any date format check
        // happens in the service.
        return Result.ofSuccess(getBaseService().importData(file, projectStartDate, projectEndDate, level));
    }

    @Operation(summary = "查询专项审批状态")
    @GetMapping("/getApprovalStatus/{id}")
    public Result<String> getApprovalStatus(@PathVariable Long id,
                                            @RequestParam(value = "taskId", required = false) Long taskId) {
        // taskId is optional and reaches the service as null when omitted.
        return Result.ofSuccess(getBaseService().getApprovalStatus(id, taskId));
    }

    /**
     * 关闭
     */
    @Operation(summary = "关闭")
    @SysLog(title = "方案关闭")
    @PostMapping("/closed")
    public Result<Boolean> closed(@RequestBody ProjectClosedDTO dto) {
        // The id is read out of the DTO and passed next to the same DTO, so the service receives
        // it both as a separate argument and inside the object.
        return Result.ofSuccess(getBaseService().closed(dto.getId(), dto));
    }

    /**
     * bogo方案查询经销商模板下载
     *
     */
    @Operation(summary = "随单搭赠-售达方导入模板下载")
    @PostMapping("/download/templateByBogo")
    @SysLog(title = "随单搭赠-售达方导入模板下载")
    public void downloadTemplateByBogo(HttpServletResponse response) {
        // The template is written directly into the servlet response; the handler returns nothing.
        getBaseService().downloadTemplateByBogo(response);
    }

    /**
     * 经销商模板下载
     *
     */
    @Operation(summary = "通方案客户导入模板下载")
    @PostMapping("/download/templateProjectSoldTo")
    @SysLog(title = "通方案客户导入模板下载")
    public void templateProjectSoldTo(HttpServletResponse response) {
        // Same pattern as the other template downloads: the service writes the file into the
        // response.
        getBaseService().templateProjectSoldTo(response);
    }

    /**
     * 随单搭赠-售达方导入
     *
     */
    @Operation(summary = "随单搭赠-售达方导入模板导入")
    @PostMapping("/import/templateByBogo")
    @SysLog(title = "随单搭赠-售达方导入模板导入", backupFile = true)
    public Result<List<ProjectSoldToByBogoVO>> importTemplateByBogo(@RequestParam("file") MultipartFile file) {
        // The uploaded file is handed over whole, and the service returns the parsed sold-to rows.
        return Result.ofSuccess(getBaseService().importTemplateByBogo(file));
    }

    /**
     * 特殊专案模板下载
     *
     */
    @Operation(summary = "特殊专案模板下载(prpoType: 采购时必填, accountGroupCode: 直供变价必填,多个时逗号拼接, soldToCode: 直供变价选填,多个时逗号拼接)")
    @PostMapping("/download/templateByProjectType")
    @SysLog(title = "特殊专案-模板下载")
    public void downloadTemplateByProjectType(HttpServletResponse response,
                                              @RequestParam("projectType") String projectType,
                                              @RequestParam(value = "prpoType", required = false) String prpoType,
                                              @RequestParam(value = "accountGroupCode", required = false) String accountGroupCode,
                                              @RequestParam(value = "soldToCode", required = false) String soldToCode) {
        // Only projectType is required; the other three filters are optional and may reach the
        // service as null. The operation summary describes their comma-joined form.
        getBaseService().downloadTemplateByProjectType(response, projectType, prpoType, accountGroupCode, soldToCode);
    }

    /**
     * 特殊方案-模板导入
     *
     */
    @Operation(summary = "特殊方案-模板导入数据解析(prpoType: 采购时必填, accountGroupCode: 直供变价必填,多个时逗号拼接, soldToCode: 直供变价选填,多个时逗号拼接)")
    @PostMapping("/import/templateByProjectType")
    @SysLog(title = "特殊方案-模板导入数据解析", backupFile = true)
    public Result<ProjectFullVO> importTemplateByProjectType(@RequestParam("file") MultipartFile file,
                                                             @RequestParam("projectType") String projectType,
                                                             @RequestParam("prpoType") String prpoType,
                                                             @RequestParam(value = "accountGroupCode", required = false) String accountGroupCode,
                                                             @RequestParam(value = "soldToCode", required = false) String soldToCode) {
        // Here prpoType is a required parameter, unlike in the matching template download, so a
        // request without it fails during binding.
        return Result.ofSuccess(getBaseService().importTemplateByProjectType(file, projectType, prpoType, accountGroupCode, soldToCode));
    }

    /**
     * 打回
     */
    @Operation(summary = "回退")
    @SysLog(title = "方案回退")
    @PostMapping("/reBack")
    public Result<Boolean> reBack(@RequestParam Long id) {
        // Only the plan id is sent; the service decides what reverting involves.
        return Result.ofSuccess(getBaseService().reBack(id));
    }

    /**
     * 执行信息查询接口
     *
     * @param query
     */
    @Operation(summary = "执行接口查询接口")
    @SysLog(title = "执行接口查询接口")
    @PostMapping("/resultPageList")
    public Result<PageResult<Object>> resultPageList(@RequestBody ProjectResultQuery query) {
        // The service returns a page of Object, and it is passed on without restPage conversion.
        return Result.ofSuccess(getBaseService().resultPageList(query));
    }

    /**
     * 活动占用方案预算接口
     *
     */
    @Operation(summary = "活动占用方案预算接口")
    @SysLog(title = "活动占用方案预算接口")
    @PostMapping("/occupyProject")
    public Result<Boolean> occupyProject(@RequestBody List<ProjectOccupyDTO> dtoList) {
        // The body is a JSON array, so several occupy requests are handled in a single call.
        return Result.ofSuccess(getBaseService().occupyProject(dtoList));
    }

    /**
     * 活动删除占用
     *
     */
    @Operation(summary = "活动删除占用")
    @PostMapping("/deleteOccupyProject")
    public Result<Boolean> deleteOccupyProject(@RequestParam List<String> activityCodeList) {
        // activityCodeList binds from repeated or comma-separated query parameters, for example
        // activityCodeList=A,B becomes ["A", "B"].
        return Result.ofSuccess(getBaseService().deleteOccupyProject(activityCodeList));
    }

    /**
     * 方案条款释放金额
     *
     */
    @Operation(summary = "方案条款释放金额")
    @SysLog(title = "方案条款释放金额")
    @PostMapping("/releaseItemAmount")
    public Result<Boolean> releaseItemAmount(@RequestBody List<ProjectReleaseDTO> dto) {
        // Takes a JSON array of release requests with no validation annotation, unlike the V2
        // endpoint below.
        return Result.ofSuccess(getBaseService().releaseItemAmount(dto));
    }

    /**
     * 方案条款释放金额V2
     */
    @Operation(summary = "方案条款释放金额V2")
    @SysLog(title = "方案条款释放金额V2")
    @PostMapping("/releaseItemAmountV2")
    public Result<Boolean> releaseItemAmountV2(@Valid @RequestBody ProjectReleaseV2DTO dto) {
        // @Valid triggers bean validation of the single V2 DTO; a constraint failure rejects the
        // request before the release runs.
        return Result.ofSuccess(getBaseService().releaseItemAmountV2(dto));
    }

    /**
     * 方案占用预算
     *
     * @param projectId
     * @param status
     * @return
     */
    @Operation(summary = "方案占用预算")
    @SysLog(title = "方案占用预算")
    @PostMapping("/projectSpecialFund")
    public Result<Boolean> projectSpecialFund(@RequestParam("projectId") Long projectId, @RequestParam("status") String status) {
        // Both projectId and status are required and are forwarded unchanged.
        return Result.ofSuccess(getBaseService().projectSpecialFund(projectId, status));
    }

    /**
     * 门店模板下载
     *
     */
    @Operation(summary = "通用方案门店导入模板下载")
    @PostMapping("/download/templateByStore")
    @SysLog(title = "通用方案门店导入模板下载")
    public void templateByStore(HttpServletResponse response) {
        // The store import template is written straight into the response.
        getBaseService().templateByStore(response);
    }

    /**
     * 门店导入
     *
     */
    @Operation(summary = "通用方案门店导入")
    @PostMapping("/import/templateByStore")
    @SysLog(title = "通用方案门店导入", backupFile = true)
    public Result<List<ProjectStoreVO>> importTemplateByStore(@RequestParam("file") MultipartFile file) {
        // Returns the store rows parsed from the uploaded file.
        return Result.ofSuccess(getBaseService().importTemplateByStore(file));
    }

    /**
     * 查询方案版本
     *
     */
    @Operation(summary = "查询方案版本")
    @GetMapping("/getProjectVersion")
    @SysLog(title = "查询方案版本")
    public Result<List<ProjectVersionVO>> getProjectVersion(@RequestParam("projectCode") String projectCode) {
        // Looks up versions by project code, not by id.
        return Result.ofSuccess(getBaseService().getProjectVersion(projectCode));
    }

    @Operation(summary = "列表--活动查询用")
    @PostMapping("/pageListByActivity")
    public Result<PageResult<ProjectPageListVO>> pageListByActivity(@RequestBody ProjectListDTO projectListDto) {
        // Filters with a ProjectListDTO rather than a ProjectListQuery, and its raw page is
        // converted by restPage like pageList.
        return Result.ofSuccess(PageResult.restPage(getBaseService().pageListByActivity(projectListDto)));
    }

    @Operation(summary = "根据方案code查询id")
    @GetMapping("/getProjectIdByCode")
    public Result<Long> getProjectIdByCode(@RequestParam("projectCode") String projectCode) {
        // Turns a project code into its id, the form that the id-based endpoints above expect.
        return Result.ofSuccess(getBaseService().getProjectIdByCode(projectCode));
    }


    @Operation(summary = "项目执行信息")
    @PostMapping("/getExecutionInfo")
    public Result<List<ProjectExecutionInfoVO>> getExecutionInfo(@RequestParam("projectCode") String projectCode,
                                                                 @RequestParam(value = "functionCode", required = false) String functionCode) {
        // functionCode is optional and reaches the service as null when omitted.
        return Result.ofSuccess(getBaseService().getExecutionInfo(projectCode, functionCode));
    }

    @Operation(summary = "项目执行信息导出")
    @PostMapping("/exportExecutionInfo")
    public void exportExecutionInfo(@RequestParam("projectCode") String projectCode,
                                    @RequestParam(value = "functionCode", required = false) String functionCode,
                                    HttpServletResponse response) {
        // Takes the same inputs as getExecutionInfo, but the service writes the result to the
        // response as a file.
        getBaseService().exportExecutionInfo(projectCode, functionCode, response);
    }

    @Operation(summary = "通用方案版本对比")
    @PostMapping("/versionCompare")
    public Result<PageResult<ProjectAdjustLogVO>> versionCompare(@RequestBody ProjectAdjustLogQuery query) {
        // The service's comparison page is converted by PageResult.restPage before it is wrapped.
        return Result.ofSuccess(PageResult.restPage(getBaseService().versionComparePage(query)));
    }

    @Operation(summary = "方案操作记录新增")
    @PostMapping("/operationLog/add")
    public Result<Boolean> addOperationLog(@RequestBody @Validated ProjectOperationLogCreateDTO dto) {
        // @Validated runs bean validation on the body before the log entry is created.
        return Result.ofSuccess(getBaseService().addOperationLog(dto));
    }

    @Operation(summary = "方案操作记录分页查询")
    @PostMapping("/operationLog/pageList")
    public Result<PageResult<ProjectOperationLogVO>> operationLogPageList(@RequestBody ProjectOperationLogQuery query) {
        // The raw page of log entries is converted by restPage, in the same way as the other list
        // endpoints.
        return Result.ofSuccess(PageResult.restPage(getBaseService().operationLogPageList(query)));
    }

    @Operation(summary = "生成方案批量导入申请模板")
    @PostMapping("/exportToExcel")
    public void exportToExcel(HttpServletResponse response, @RequestParam("projectType") String projectType,
                              @RequestParam("budgetYear") String budgetYear) {
        // Only budgetYear is forwarded to the service, although projectType is also a required
        // parameter of this endpoint.
        getBaseService().exportToExcel(response, budgetYear);
    }

    @Operation(summary = "方案批量上传")
    @PostMapping(value = "/projectBatchImportSSE", produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    public SseEmitter projectBatchImportSSE(@RequestParam(value = "isApply", defaultValue = "false") Boolean isApply, @RequestParam("uploadVersionCode") String uploadVersionCode,
                                            @RequestParam("projectType") String projectType,
                                            @RequestParam("budgetYear") String budgetYear,
                                            @RequestPart("file") MultipartFile file) {
        // The service's SseEmitter is returned as is; Spring keeps the text/event-stream response
        // open, and events sent through the emitter reach the client. isApply defaults to false.
        return getBaseService().importToExcel(isApply, uploadVersionCode, projectType, budgetYear, file);
    }

    @Operation(summary = "更新方案批量提交弱校验提示标识")
    @PostMapping("/updateBatchImportWarnFlag")
    public Result<Boolean> updateBatchImportWarnFlag(@RequestParam("uploadVersionCode") String uploadVersionCode,
                                                     @RequestParam("operation") Boolean operation) {
        // Keyed by uploadVersionCode, the same parameter that projectBatchImportSSE receives;
        // operation is a required Boolean.
        return Result.ofSuccess(getBaseService().updateBatchImportWarnFlag(uploadVersionCode, operation));
    }

    /**
     * 取消活动导入
     *
     * @param uploadVersionCode
     * @return
     */
    @Operation(summary = "取消活动批量导入")
    @PostMapping("/cancelProjectImport")
    public Result<Boolean> cancelProjectImport(@RequestParam("uploadVersionCode") String uploadVersionCode) {
        // Cancels by the uploadVersionCode that the batch upload endpoints take.
        return Result.ofSuccess(getBaseService().cancelProjectImport(uploadVersionCode));
    }

    @Operation(summary = "生成方案拆分批量导入模板")
    @PostMapping("/exportSplitTemplate")
    public void exportSplitTemplate(HttpServletResponse response, @RequestBody ProjectFullDTO dto) {
        // Unlike the other template downloads, this one takes a JSON body and passes it to the
        // service along with the response.
        getBaseService().exportSplitTemplate(response, dto);
    }

    @Operation(summary = "方案拆分批量上传")
    @PostMapping(value = "/projectSplitBatchImportSSE", produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    public SseEmitter projectSplitBatchImportSSE(@RequestParam("uploadVersionCode") String uploadVersionCode,
                                            @RequestPart("dto") String dtoJson,
                                            @RequestPart("file") MultipartFile file) {
        // The request is multipart so that it can carry the file, so the DTO comes as a JSON text
        // part and Hutool's JSONUtil.toBean turns it into a ProjectFullDTO before the service gets
        // it.
        return getBaseService().projectSplitBatchImportSSE(uploadVersionCode, JSONUtil.toBean(dtoJson,ProjectFullDTO.class), file);
    }

    @Operation(summary = "方案待审批页金额总和")
    @PostMapping("/approvalListTotalAmount")
    public Result<Map<String, BigDecimal>> approvalListTotalAmount(@RequestBody ProjectListDTO dto) {
        // Takes the same ProjectListDTO filter as approvalPage, and the service answers with a map
        // of named BigDecimal totals.
        return Result.ofSuccess(getBaseService().approvalListTotalAmount(dto));
    }

    @Operation(summary = "方案待审批列表导出")
    @PostMapping("/exportApprovalList")
    public void exportApprovalList(@RequestBody ProjectListDTO dto, HttpServletResponse response) {
        // Uses the same filter as approvalPage; the service writes the export into the response
        // instead of returning a page.
        getBaseService().exportApprovalList(dto, response);
    }

}
