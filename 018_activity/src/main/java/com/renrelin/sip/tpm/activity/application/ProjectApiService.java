/*
 * Declares the project contract: saving in two forms (save and saveSplit returning ProjectFullVO,
 * saveV2 returning an id), submission and approval actions, listing and detail queries, budget
 * occupancy and release, special-fund queries, and a set of template downloads, file imports and
 * exports that write to an HttpServletResponse.
 */
package com.renrelin.sip.tpm.activity.application;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.dataCenter.vo.BudgetOwnerVO;
import com.renrelin.sip.tpm.activity.dto.ActivityCloseDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectActivityVO;
import com.renrelin.sip.tpm.activity.dto.ProjectClosedDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectConclusionUpdateDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullV2DTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFundExportDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemOccupyVo;
import com.renrelin.sip.tpm.activity.dto.ProjectListDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectOccupyDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectOperationLogCreateDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectReleaseDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectReleaseV2DTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundClientDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundDTO;
import com.renrelin.sip.tpm.activity.dto.query.ProjectAdjustLogQuery;
import com.renrelin.sip.tpm.activity.dto.query.ProjectListQuery;
import com.renrelin.sip.tpm.activity.dto.query.ProjectOperationLogQuery;
import com.renrelin.sip.tpm.activity.dto.query.ProjectResultQuery;
import com.renrelin.sip.tpm.activity.vo.ProjectAdjustLogVO;
import com.renrelin.sip.tpm.activity.vo.ProjectApprovalListVO;
import com.renrelin.sip.tpm.activity.vo.ProjectExecutionInfoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectFullV2VO;
import com.renrelin.sip.tpm.activity.vo.ProjectFullVO;
import com.renrelin.sip.tpm.activity.vo.ProjectOperationLogVO;
import com.renrelin.sip.tpm.activity.vo.ProjectPageListVO;
import com.renrelin.sip.tpm.activity.vo.ProjectSoldToByBogoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectSpecialFundClientVO;
import com.renrelin.sip.tpm.activity.vo.ProjectSpecialUsageVO;
import com.renrelin.sip.tpm.activity.vo.ProjectStoreVO;
import com.renrelin.sip.tpm.activity.vo.ProjectUseListVO;
import com.renrelin.sip.tpm.activity.vo.ProjectVersionVO;
import com.renrelin.sip.tpm.activity.vo.SplitAmountByMonthVO;
import com.renrelin.sip.tpm.budget.dto.ProjectSpecialListDTO;
import com.renrelin.sip.tpm.budget.dto.ProjectSpecialUsageDTO;
import com.renrelin.sip.tpm.budget.vo.ProjectSpecialPageListVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.servlet.http.HttpServletResponse;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * 方案应用服务。
 */
public interface ProjectApiService {

    /**
     * The list holds the concrete HashMap type, so implementations and callers are tied to
     * string-to-string maps for each entry.
     */
    List<HashMap<String, String>> splitDate(LocalDate projectStartDate, LocalDate projectEndDate);

    ProjectFullVO save(ProjectFullDTO dto);

    /**
     * Unlike save, the V2 save and attachment update return only the record id, which submitV2
     * then takes.
     */
    Long saveV2(ProjectFullV2DTO dto);

    Long updateAttachmentFileV2(ProjectFullV2DTO dto);

    Boolean submitV2(Long id);

    ProjectFullVO saveSplit(ProjectFullDTO dto);

    PageResult<ProjectApprovalListVO> approvalPage(ProjectListDTO dto);

    Boolean apply(Long id, Boolean showMessage);

    Boolean revoke(Long id);

    /**
     * pass and reject act on approval task ids, not project ids, and take one remark for the whole
     * batch.
     */
    Boolean pass(List<Long> taskIds, String remark);

    Boolean reject(List<Long> taskIds, String remark);

    Boolean close(ActivityCloseDTO closeDTO);

    IPage<ProjectPageListVO> pageList(ProjectListQuery query);

    /**
     * isAuthFilter is boxed, so callers may pass null; info takes projectType while infoV2 takes
     * activityCategory instead.
     */
    ProjectFullVO info(Long id, String projectType, String functionCode, Boolean isAuthFilter);

    ProjectFullV2VO infoV2(Long id, String functionCode, Boolean isAuthFilter, String activityCategory);

    List<BudgetOwnerVO> listBudgetOwnerWithoutFirstLevel(String name, Long projectId);

    Boolean updateProjectConclusion(ProjectConclusionUpdateDTO projectConclusionUpdateDTO);

    Boolean delete(Long id);

    Boolean isEnable(Long id, String isEnable);

    List<ProjectUseListVO> useActivityList(Long id);

    IPage<ProjectSpecialPageListVO> specialPageList(ProjectSpecialListDTO dto);

    List<ProjectSpecialUsageVO> specialUsageList(ProjectSpecialUsageDTO dto);

    void export(ProjectFundExportDTO projectFundExportDTO, HttpServletResponse response);

    /**
     * Dates and level arrive as strings, and the parsed rows come back as ProjectSpecialFundDTO
     * entries.
     */
    List<ProjectSpecialFundDTO> importData(MultipartFile file, String projectStartDate, String projectEndDate, String level);

    String getApprovalStatus(Long id, Long taskId);

    List<ProjectSpecialFundClientVO> getProjectActivityByDimension(ProjectSpecialFundClientDTO dto);

    Boolean closed(Long id, ProjectClosedDTO dto);

    void downloadTemplateByBogo(HttpServletResponse response);

    void templateProjectSoldTo(HttpServletResponse response);

    void downloadTemplateByProjectType(HttpServletResponse response, String projectType, String prpoType, String accountGroupCode, String soldToCode);

    List<ProjectSoldToByBogoVO> importTemplateByBogo(MultipartFile file);

    ProjectFullVO importTemplateByProjectType(MultipartFile file, String projectType, String prpoType, String accountGroupCode, String soldToCode);

    /**
     * Takes the amount as BigDecimal together with the project date range and returns the split as
     * SplitAmountByMonthVO entries.
     */
    List<SplitAmountByMonthVO> splitBudgetAmount(BigDecimal amount, LocalDate projectStartDate, LocalDate projectEndDate);

    Boolean reBack(Long id);

    /**
     * The page is typed as Object, so callers must know which row type the query yields.
     */
    PageResult<Object> resultPageList(ProjectResultQuery query);

    List<ProjectActivityVO> getProjectActivityVO(Long id, String projectType);

    List<ProjectItemOccupyVo> getProjectItemOccupy(Long id, String projectType, String functionCode);

    /**
     * occupyProject takes occupancy DTOs, while deleteOccupyProject is keyed by a list of activity
     * codes rather than by project id.
     */
    Boolean occupyProject(List<ProjectOccupyDTO> dtoList);

    Boolean deleteOccupyProject(List<String> activityCode);

    /**
     * Two release forms coexist: a list of ProjectReleaseDTO and a single ProjectReleaseV2DTO.
     */
    Boolean releaseItemAmount(List<ProjectReleaseDTO> dto);

    Boolean releaseItemAmountV2(ProjectReleaseV2DTO dto);

    Boolean projectSpecialFund(Long projectId, String status);

    void templateByStore(HttpServletResponse response);

    List<ProjectStoreVO> importTemplateByStore(MultipartFile file);

    List<ProjectVersionVO> getProjectVersion(String projectCode);

    IPage<ProjectPageListVO> pageListByActivity(ProjectListDTO projectListDto);

    Long getProjectIdByCode(String projectCode);

    List<ProjectExecutionInfoVO> getExecutionInfo(String projectCode, String functionCode);

    void exportExecutionInfo(String projectCode, String functionCode, HttpServletResponse response);

    IPage<ProjectAdjustLogVO> versionComparePage(ProjectAdjustLogQuery query);

    Boolean addOperationLog(ProjectOperationLogCreateDTO dto);

    IPage<ProjectOperationLogVO> operationLogPageList(ProjectOperationLogQuery query);

    void exportToExcel(HttpServletResponse response, String budgetYear);

    /**
     * Returns a Spring SseEmitter, so output is streamed to the client as server-sent events after
     * the method returns; its uploadVersionCode is the same parameter taken by
     * updateBatchImportWarnFlag and cancelProjectImport.
     */
    SseEmitter importToExcel(Boolean isApply, String uploadVersionCode, String projectType, String budgetYear, MultipartFile file);

    Boolean updateBatchImportWarnFlag(String uploadVersionCode, Boolean operation);

    Boolean cancelProjectImport(String uploadVersionCode);

    void exportSplitTemplate(HttpServletResponse response, ProjectFullDTO dto);

    /**
     * The split import follows the same SseEmitter pattern keyed by uploadVersionCode, and
     * exportSplitTemplate takes the same ProjectFullDTO.
     */
    SseEmitter projectSplitBatchImportSSE(String uploadVersionCode, ProjectFullDTO dto, MultipartFile file);

    ProjectFullVO updateAttachmentFile(ProjectFullDTO dto);

    /**
     * Totals come back as a map from string keys to BigDecimal, from the same ProjectListDTO
     * filter that approvalPage and exportApprovalList take.
     */
    Map<String, BigDecimal> approvalListTotalAmount(ProjectListDTO dto);

    void exportApprovalList(ProjectListDTO dto, HttpServletResponse response);

}
