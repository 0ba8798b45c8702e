/*
 * Declares the project domain contract: building and saving project info and special-fund rows,
 * with V2 variants built on ProjectFullV2DTO, listing, detail and approval paging, approval
 * actions on task ids, occupying and releasing item amounts for activities, hierarchy split trees,
 * special-fund queries, and file import and export. Several operations come as overloads keyed by
 * id or code, or with and without an extra flag or argument.
 */
package com.renrelin.sip.tpm.activity.domain.project.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;
import com.renrelin.sip.dataCenter.vo.BudgetOwnerVO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchySplit;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitOccupy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectRange;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectSpecialFundEntity;
import com.renrelin.sip.tpm.activity.dto.DimensionWithoutTimeDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectActivityOccupyTsDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectActivityVO;
import com.renrelin.sip.tpm.activity.dto.ProjectClosedDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectConclusionUpdateDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullV2DTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFundExportDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectInfoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemOccupyVo;
import com.renrelin.sip.tpm.activity.dto.ProjectListDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectOccupyDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectReleaseDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectReleaseV2DTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundClientDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundDTO;
import com.renrelin.sip.tpm.activity.dto.query.ProjectListQuery;
import com.renrelin.sip.tpm.activity.vo.ProjectApprovalListVO;
import com.renrelin.sip.tpm.activity.vo.ProjectExecutionInfoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectFullV2VO;
import com.renrelin.sip.tpm.activity.vo.ProjectFullVO;
import com.renrelin.sip.tpm.activity.vo.ProjectInfoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitVO;
import com.renrelin.sip.tpm.activity.vo.ProjectPageListVO;
import com.renrelin.sip.tpm.activity.vo.ProjectRangeVO;
import com.renrelin.sip.tpm.activity.vo.ProjectSpecialFundClientVO;
import com.renrelin.sip.tpm.activity.vo.ProjectSpecialFundVO;
import com.renrelin.sip.tpm.activity.vo.ProjectSpecialUsageVO;
import com.renrelin.sip.tpm.activity.vo.ProjectUseListVO;
import com.renrelin.sip.tpm.activity.vo.ProjectVersionVO;
import com.renrelin.sip.tpm.activity.vo.SplitAmountByMonthVO;
import com.renrelin.sip.tpm.budget.dto.ProjectSpecialListDTO;
import com.renrelin.sip.tpm.budget.dto.ProjectSpecialUsageDTO;
import com.renrelin.sip.tpm.budget.vo.ProjectSpecialPageListVO;
import com.renrelin.sip.vo.PageResult;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jakarta.servlet.http.HttpServletResponse;
import org.springframework.web.multipart.MultipartFile;

/**
 * 项目（方案）领域服务
 */
public interface ProjectService {

    /**
     * Takes the start and end dates and returns a list of maps with String keys and String values.
     */
    List<HashMap<String, String>> splitDate(LocalDate projectStartDate, LocalDate projectEndDate);

    /**
     * Builds a ProjectInfo from ProjectInfoDTO; the temporary variant below builds one from the
     * whole ProjectFullDTO instead.
     */
    ProjectInfo toDealSaveProjectInfo(ProjectInfoDTO projectInfoDto);

    ProjectInfo toDealSaveProjectInfoForTemporary(ProjectFullDTO dto);

    /**
     * Receives the project id separately from the DTO, so the id comes from the caller rather than
     * from the DTO.
     */
    void saveProjectSpecialFund(ProjectFullDTO dto, Long projectId);

    /**
     * Returns the full view of the project; saveV2 below returns only a Long id.
     */
    ProjectFullVO save(ProjectFullDTO dto, TokenUser tokenUser);

    ProjectInfo toDealSaveProjectInfoV2(ProjectInfoDTO projectInfoDto);

    ProjectInfo toDealSaveProjectInfoForTemporaryV2(ProjectFullV2DTO projectFullV2DTO);

    /**
     * The id returned by saveV2 has the same type as the id parameter of submitV2.
     */
    Long saveV2(ProjectFullV2DTO dto, TokenUser tokenUser);

    Boolean submitV2(Long id);

    /**
     * Has the same parameter and return types as save.
     */
    ProjectFullVO saveSplit(ProjectFullDTO projectInfoDto, TokenUser tokenUser);

    IPage<ProjectPageListVO> pageList(ProjectListQuery query);

    IPage<ProjectApprovalListVO> pageApprovedList(ProjectListDTO projectListDto);

    /**
     * Takes flow task info keyed by a Long id and returns a plain list rather than a page.
     */
    List<ProjectApprovalListVO> approvalPageList(Map<Long, FlowTaskInfoVo> flowTaskInfoVoMap);

    /**
     * Both info and infoV2 take functionCode and isAuthFilter; infoV2 also takes activityCategory
     * and returns the V2 view.
     */
    ProjectFullVO info(Long id, String functionCode, Boolean isAuthFilter);

    List<BudgetOwnerVO> listBudgetOwnerWithoutFirstLevel(String name, Long projectId);

    ProjectFullV2VO infoV2(Long id, String functionCode, Boolean isAuthFilter, String activityCategory);

    /**
     * Builds the split tree from hierarchy rows and monthly split rows grouped under Long keys.
     * The overload below also takes a projectCode.
     */
    List<ProjectItemSplitVO> toSplitTreeList(List<ProjectItemHierarchy> splitList, Map<Long, List<ProjectItemHierarchySplit>> splitMonthMap);

    List<ProjectItemSplitVO> toSplitTreeList(List<ProjectItemHierarchy> splitList, Map<Long, List<ProjectItemHierarchySplit>> splitMonthMap, String projectCode);

    /**
     * Same name, different lookups: by id it returns view objects, by code (below) it returns
     * entities.
     */
    List<ProjectSpecialFundVO> selectSpecialFundList(Long id);

    List<ProjectSpecialFundEntity> selectSpecialFundList(String projectCode);

    List<ProjectSpecialFundVO> specialFundListToVO(List<ProjectSpecialFundDTO> dtoList);

    ProjectInfoVO selectProjectInfoVoById(Long id);

    Boolean updateProjectConclusion(ProjectConclusionUpdateDTO dto, TokenUser tokenUser);

    Boolean delete(Long id, TokenUser tokenUser);

    /**
     * The enable flag arrives as a String, not a Boolean.
     */
    Boolean isEnable(Long id,String isEnable);

    ProjectInfo getProjectInfo(String projectCode);

    /**
     * Takes and returns lists of the same occupy DTO type.
     */
    List<ProjectActivityOccupyTsDTO> setProjectSpecialFundIdList(List<ProjectActivityOccupyTsDTO> occupyTsDTOList);

    List<ProjectUseListVO> useActivityList(Long id);

    IPage<ProjectSpecialPageListVO> specialPageList(ProjectSpecialListDTO dto);

    List<ProjectSpecialUsageVO> specialUsageList(ProjectSpecialUsageDTO dto);

    /**
     * Export writes to the servlet response. The import takes the uploaded file, with the dates
     * and the level given as strings rather than LocalDate.
     */
    void export(ProjectFundExportDTO projectFundExportDTO, HttpServletResponse response);

    List<ProjectSpecialFundDTO> importData(MultipartFile file, String projectStartDate, String projectEndDate, String level);

    ProjectInfo queryInfoByCode(String projectCode);

    /**
     * Has the same input and output types as queryProjectByCodes further down.
     */
    List<ProjectInfo> queryInfoByCodes(List<String> projectCodes);

    /**
     * The activity occupancy amount can be asked for by a single key or, in the next method, by
     * five dimension strings.
     */
    BigDecimal getProjectActivityOccupy(String key);

    BigDecimal getProjectActivityOccupyByDimension(String controlTime, String controlChannel, String hierarchyCode, String budgetTypeCode, String materialSeriesCode);

    List<ProjectSpecialFundClientVO> getProjectActivityByDimension(ProjectSpecialFundClientDTO dto);

    /**
     * Unlike the closed methods of the sampling and PR/PO services, this one takes no preloaded
     * ProjectInfo.
     */
    Boolean closed(ProjectClosedDTO dto, TokenUser tokenUser);

    PageResult<ProjectApprovalListVO> approvalPage(ProjectListDTO dto);

    /**
     * pass and reject each take a list of task ids with one remark shared by all of them.
     */
    Boolean pass(List<Long> taskIds, String remark);

    Boolean reject(List<Long> taskIds, String remark);

    String getApprovalStatus(Long id, Long taskId);

    /**
     * Takes a total amount and a date range and returns SplitAmountByMonthVO rows.
     */
    List<SplitAmountByMonthVO> splitBudgetAmount(BigDecimal amount, LocalDate projectStartDate, LocalDate projectEndDate);

    /**
     * Compares the incoming DTO with a previously loaded full view and returns the result as a
     * String.
     */
    String dataChangeType(ProjectFullDTO dto, ProjectFullVO oldProjectFullVO);

    /**
     * Overload of getProjectInfo that looks up by id instead of by project code.
     */
    ProjectInfo getProjectInfo(Long id);

    List<ProjectInfo> selectNeedCloseProject(String projectType, LocalDate priceChangeEndDate, LocalDate projectEndDate);

    List<ProjectActivityVO> getProjectActivityVO(Long id);

    List<ProjectItemOccupyVo> getProjectItemOccupy(Long id,String functionCode);

    /**
     * One overload takes an isApply flag; the other takes only the DTO list.
     */
    Boolean occupyProject(List<ProjectOccupyDTO> dtoList, Boolean isApply);

    Boolean occupyProject(List<ProjectOccupyDTO> dtoList);

    Boolean deleteOccupyProject(List<String> activityCodeList);

    /**
     * The first release form takes a list of DTOs; the V2 form takes a single ProjectReleaseV2DTO.
     */
    Boolean releaseItemAmount(List<ProjectReleaseDTO> dto);

    Boolean releaseItemAmountV2(ProjectReleaseV2DTO dto);

    Boolean projectSpecialFund(Long id, String projectStatusEnum);

    List<ProjectVersionVO> getProjectVersion(String projectCode);

    IPage<ProjectPageListVO> pageListByActivity(ProjectListDTO projectListDto);

    Boolean reBack(Long id);

    ProjectInfo lastCalculateInfo(String projectCode);

    Integer updateProjectInfo(ProjectInfo projectInfo);

    List<String> queryExpenseCodes(String projectCode, String functionCode);

    /**
     * Returns one item for a single expense code; the next method returns a list for the same two
     * arguments.
     */
    ProjectItem getProjectItem(String projectCode, String expenseCode);

    List<ProjectItem> getApprovalAndPendingProjectItem(String projectCode, String expenseCode);

    List<ProjectItem> getProjectItemList(String projectCode, List<String> expenseCodes);

    /**
     * Single-code and list forms exist for both ranges and items, each keyed by project code.
     */
    ProjectRangeVO getProjectRange(String projectCode, String expenseCode);

    List<ProjectRangeVO> getProjectRangeList(String projectCode, List<String> expenseCodes);

    Long getProjectIdByCode(String projectCode);

    List<ProjectInfo> queryProjectByCodes(List<String> projectCodes);

    List<DimensionWithoutTimeDTO> getBoByprojectCode(String projectCode);

    List<ProjectItemSplitOccupy> getProjectOccupyInfo(List<String> projectItemCodes);

    List<ProjectExecutionInfoVO> getExecutionInfo(String projectCode, String functionCode);

    void exportExecutionInfo(String projectCode, String functionCode, HttpServletResponse response);

    List<String> getProjectHierarchyCodes(String projectCode, String expenseCode);

    List<ProjectItemHierarchy> selectItemHierarchy(String projectCode, List<String> expenseTypeCodes);

    /**
     * Takes an already loaded ProjectInfo and reports the outcome as a Boolean.
     */
    Boolean toDoSplitBusiness(ProjectInfo projectInfo);

    /**
     * Receives the DTO list together with separate lists for info, range, special fund, item,
     * hierarchy and hierarchy split entities, plus the operator and the isApply flag.
     */
    void batchToDealSaveData(List<ProjectFullDTO> projectFullDTOList, TokenUser tokenUser, List<ProjectInfo> projectInfoList, List<ProjectRange> projectRangeList, List<ProjectSpecialFundEntity> projectSpecialFundEntityList, List<ProjectItem> projectItemList, List<ProjectItemHierarchy> itemSplitList, List<ProjectItemHierarchySplit> hierarchySplitList, Boolean isApply);

    /**
     * Returns an untyped Object, so callers must know the concrete type to use it.
     */
    Object getEmailVariableByBusinessId(TaskDTO taskDTO);

    /**
     * Returns totals as a map from String names to BigDecimal amounts for the same filter DTO used
     * by exportApprovalList.
     */
    Map<String, BigDecimal> approvalListTotalAmount(ProjectListDTO dto);

    void exportApprovalList(ProjectListDTO dto, HttpServletResponse response);
}
