/*
 * Takes project (方案) requests, checks the input and the stored state, and hands each call to a
 * domain service. Calls that depend on the project type pick that service with a switch on
 * ProjectTypeEnum: GENERAL goes to projectService, and DISCOUNT, BOGO, SAMPLE_FEE and PRPO each go
 * to their own service. Most other methods pass straight through to one delegate. The save paths
 * clear ids for new projects and let temporary saves skip validation. For existing projects they
 * reject closed or pending ones, mark adjustments, and pass the token user from
 * BaseApplicationService into the save. The class holds no mutable state of its own, only the
 * injected collaborators below.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.dataCenter.vo.BudgetOwnerVO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.annotation.ProjectOperationRecord;
import com.renrelin.sip.tpm.activity.application.ProjectApiService;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.service.ExecResultService;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectApprovalServiceImpl;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectBatchImportServiceImpl;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectBogoService;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectChangeService;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectDiscountService;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectFileDownloadOrImportService;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectItemSamplingService;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectOperationLogService;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectPrpoService;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectService;
import com.renrelin.sip.tpm.activity.dto.ActivityCloseDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectActivityVO;
import com.renrelin.sip.tpm.activity.dto.ProjectClosedDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectConclusionUpdateDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullV2DTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFundExportDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemBaseBogoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemBogoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDiscountDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemOccupyVo;
import com.renrelin.sip.tpm.activity.dto.ProjectItemPrpoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemSamplingDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemSamplingDetailDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemV2DTO;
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
import com.renrelin.sip.tpm.activity.enums.ChangeTypeEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectFileDownloadEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectInfoParamsTypeEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectTypeEnum;
import com.renrelin.sip.tpm.activity.infrastructure.projectlog.CloseProjectOperationResolver;
import com.renrelin.sip.tpm.activity.infrastructure.projectlog.EnableProjectOperationResolver;
import com.renrelin.sip.tpm.activity.infrastructure.projectlog.SaveV2ProjectOperationResolver;
import com.renrelin.sip.tpm.activity.infrastructure.projectlog.SubmitV2ProjectOperationResolver;
import com.renrelin.sip.tpm.activity.vo.ProjectAdjustLogVO;
import com.renrelin.sip.tpm.activity.vo.ProjectApprovalListVO;
import com.renrelin.sip.tpm.activity.vo.ProjectExecutionInfoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectFullV2VO;
import com.renrelin.sip.tpm.activity.vo.ProjectFullVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitMonthVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitVO;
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
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.validation.ValidationUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * <p>
 * 方案表 服务实现类
 * </p>
 *
 */
@Service
@Slf4j
public class ProjectApiServiceImpl extends BaseApplicationService implements ProjectApiService {
    /**
     * Main delegate: handles GENERAL-type reads and saves, every V2 call, status lookups and most
     * list, export and occupancy pass-throughs.
     */
    @Resource
    private ProjectService projectService;

    /**
     * Used only by apply and revoke; pass and reject go to projectService instead.
     */
    @Resource
    private ProjectApprovalServiceImpl projectApprovalService;

    /**
     * Downloads and imports templates for customers (BOGO and GENERAL), stores, discounts,
     * sampling and PRPO.
     */
    @Resource
    private ProjectFileDownloadOrImportService fileDownloadOrImportService;

    /**
     * Backs the Excel batch import and export methods, including the two that stream progress
     * through an SseEmitter.
     */
    @Resource
    private ProjectBatchImportServiceImpl projectBatchImportService;

    /**
     * Type-specific service for DISCOUNT projects; supplies save and info for that type.
     */
    @Resource
    private ProjectDiscountService projectDiscountService;

    /**
     * Type-specific service for SAMPLE_FEE projects; supplies save and info for that type.
     */
    @Resource
    private ProjectItemSamplingService projectItemSamplingService;

    /**
     * Type-specific service for PRPO projects; supplies save and info for that type.
     */
    @Resource
    private ProjectPrpoService projectPrpoService;

    /**
     * Type-specific service for BOGO projects; supplies save and info for that type.
     */
    @Resource
    private ProjectBogoService projectBogoService;

    /**
     * Used only to read the ProjectCanUpdate system parameter during save of an adjusted project.
     */
    @Resource
    private SysClient sysClient;

    /**
     * Serves resultPageList.
     */
    @Resource
    private ExecResultService execResultService;

    /**
     * Serves versionComparePage.
     */
    @Resource
    private ProjectChangeService projectChangeService;

    /**
     * Serves operation log adding and paging.
     */
    @Resource
    private ProjectOperationLogService projectOperationLogService;

    /**
     * Used directly by the two attachment update methods, which load and write ProjectInfo without
     * going through a domain service.
     */
    @Resource
    private ProjectInfoMapper projectInfoMapper;


    /**
     * 项目时间拆分
     *
     * @param projectStartDate 项目开始时间
     * @param projectEndDate   项目结束时间（yyyy-MM-dd）
     */
    @Override
    public List<HashMap<String, String>> splitDate(LocalDate projectStartDate, LocalDate projectEndDate) {
        // Pure delegation; how the date range is split into the returned maps is decided by
        // projectService.
        return projectService.splitDate(projectStartDate, projectEndDate);
    }

    /**
     * 保存方案
     *
     * @param dto （实体对象）
     * @return 方案详情
     */
    @Override
    public ProjectFullVO save(ProjectFullDTO dto) {
        // 校验提交的信息是否缺少必填字段
        Long businessZoneId = dto.getProjectInfo().getBusinessZoneId();
        // The business zone is required on every save, temporary or not. The message is built by
        // filling the localized "{0}不能为空" template with the localized field name. getProjectInfo()
        // must not be null here, or the call fails before the check.
        Asserts.fail(businessZoneId == null, MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("businessZoneId")));
        // A missing id marks a new project. All child rows then lose their ids and link keys, so
        // nothing in the payload points at records of another project.
        if (dto.getProjectInfo().getId() == null) {

            this.clearIdAndKeys(dto);

        }

        // 判断是否暂时保存
        if (ProjectInfoParamsTypeEnum.temporary_project.equals(dto.getParamsType())) {
            // A temporary save skips ValidationUtil and every status check. It persists the draft
            // and then reloads the full view by the saved id, using the same per-type routing as
            // info. GENERAL reads without the authority filter.
            ProjectInfo projectInfo = projectService.toDealSaveProjectInfoForTemporary(dto);
            ProjectTypeEnum projectTypeEnum = ProjectTypeEnum.getByCode(dto.getProjectInfo().getProjectType());
            ProjectFullVO fullVO = null;
            switch (projectTypeEnum) {
                case GENERAL:
                    fullVO = projectService.info(projectInfo.getId(), dto.getProjectInfo().getFunctionCode(), false);
                    break;
                case DISCOUNT:
                    fullVO = projectDiscountService.info(projectInfo.getId());
                    break;
                case BOGO:
                    fullVO = projectBogoService.info(projectInfo.getId());
                    break;
                case SAMPLE_FEE:
                    fullVO = projectItemSamplingService.info(projectInfo.getId());
                    break;
                case PRPO:
                    fullVO = projectPrpoService.info(projectInfo.getId());
                    break;
                default:
                    Asserts.fail("项目类型不存在");
            }
            return fullVO;
        }

        // 校验
        ValidationUtil.validate(dto);
        // The full save path validates first, then resolves the type that drives both the
        // change-type comparison and the final dispatch.
        ProjectTypeEnum projectTypeEnum = ProjectTypeEnum.getByCode(dto.getProjectInfo().getProjectType());
        ProjectFullVO fullVO = null;
        if (dto.getProjectInfo().getId() != null) {
            // An existing project is reloaded so the checks below use the stored status, not
            // whatever the client sent.
            ProjectInfo projectInfo = projectService.getProjectInfo(dto.getProjectInfo().getId());
            // A closed project gets its own message first; the next check also rejects PENDING
            // projects.
            Asserts.fail(projectInfo.getStatus().equals(ProjectStatusEnum.CLOSE.getCode()), "方案已关闭，无法修改");
            // 已关闭或 PENDING 状态不可修改
            Asserts.fail(projectInfo.getStatus().equals(ProjectStatusEnum.CLOSE.getCode()) ||
                    projectInfo.getStatus().equals(ProjectStatusEnum.PENDING.getCode()), "方案不能修改");
            // The stored status overwrites the request's status before the type service saves, so
            // the client cannot set it.
            dto.setStatus(projectInfo.getStatus());
            // A project counts as an adjustment once its version exceeds 1 or it has been
            // calculated. Example: version 1 with isCalculate null is not an adjustment, because
            // Boolean.TRUE.equals(null) is false; version 2 is an adjustment whatever isCalculate
            // holds.
            if (projectInfo.getVersion() > 1 || Boolean.TRUE.equals(projectInfo.getIsCalculate())) {
                dto.setIsAdjust(true);
                //获取系统变量，确定是否允许修改
                String projectCanUpdate = FeignUtil.data(sysClient.getParamValueByCode("ProjectCanUpdate"));
                Asserts.fail("N".equals(projectCanUpdate) && ProjectStatusEnum.APPROVED.getCode().equals(projectInfo.getStatus()), "方案不能修改");
                // The last calculated version of the same project code is the baseline. For every
                // type except PRPO, its full view is loaded through info() and compared with the
                // incoming dto by dataChangeType. PRPO skips the comparison and is always
                // NEED_APPROVE.
                ProjectInfo lastProjectInfo = projectService.lastCalculateInfo(projectInfo.getProjectCode());
                String changeType = !StringUtils.equals(projectTypeEnum.getCode(), ProjectTypeEnum.PRPO.getCode()) ?
                        projectService.dataChangeType(dto, info(lastProjectInfo.getId(), projectTypeEnum.getCode(),
                                dto.getProjectInfo().getFunctionCode(), false)) : ChangeTypeEnum.NEED_APPROVE.getCode();
                // The change type rides on the dto's projectInfo into the type-specific save.
                dto.getProjectInfo().setChangeType(changeType);
            }
        }

        // Each type service receives the dto plus the current token user. An unknown type reaches
        // Asserts.fail, and fullVO stays null on that path.
        switch (projectTypeEnum) {
            case GENERAL:
                fullVO = projectService.save(dto, this.getTokenUser());
                break;
            case DISCOUNT:
                fullVO = projectDiscountService.save(dto, this.getTokenUser());
                break;
            case BOGO:
                fullVO = projectBogoService.save(dto, this.getTokenUser());
                break;
            case SAMPLE_FEE:
                fullVO = projectItemSamplingService.save(dto, this.getTokenUser());
                break;
            case PRPO:
                fullVO = projectPrpoService.save(dto, this.getTokenUser());
                break;
            default:
                Asserts.fail("项目类型不存在");
        }
        return fullVO;
    }

    /**
     * V2 save follows the same order as save: zone check, id clearing for new projects, temporary
     * short-circuit, validation, status checks. It differs in three ways: it checks no
     * ProjectCanUpdate parameter, computes no change type, and sends every type to
     * projectService.saveV2. Only the id is returned. The operation-record annotation names
     * SaveV2ProjectOperationResolver.
     */
    @Override
    @ProjectOperationRecord(resolver = SaveV2ProjectOperationResolver.class)
    public Long saveV2(ProjectFullV2DTO dto) {
        // 校验提交的信息是否缺少必填字段
        Long businessZoneId = dto.getProjectInfo().getBusinessZoneId();
        // Same localized required-field check as save; it runs before the temporary branch, so
        // drafts also need a business zone.
        Asserts.fail(businessZoneId == null, MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("businessZoneId")));
        if (dto.getProjectInfo().getId() == null) {

            // For a new V2 project only special-fund ids and three item keys are cleared; V2 has
            // no other child lists to reset here.
            if (CollUtil.isNotEmpty(dto.getProjectSpecialFundList())) {
                dto.getProjectSpecialFundList().forEach(f -> {
                    f.setId(null);
                });
            }
            // Item rows keep their own content but lose project id, project item id and item code,
            // which belonged to the copied project.
            if (CollUtil.isNotEmpty(dto.getItemList())) {
                for (ProjectItemV2DTO projectItemDTO : dto.getItemList()) {
                    projectItemDTO.setProjectId(null);
                    projectItemDTO.setProjectItemId(null);
                    projectItemDTO.setItemCode(null);

                }
            }

        }

        // 判断是否暂时保存
        if (ProjectInfoParamsTypeEnum.temporary_project.equals(dto.getParamsType())) {
            // A draft is stored without validation or status checks, and only its id goes back to
            // the caller.
            ProjectInfo projectInfo = projectService.toDealSaveProjectInfoForTemporaryV2(dto);
            return projectInfo.getId();
        }

        // 校验
        ValidationUtil.validate(dto);
        if (dto.getProjectInfo().getId() != null) {
            ProjectInfo projectInfo = projectService.getProjectInfo(dto.getProjectInfo().getId());
            // Same closed-project guard as the V1 save.
            Asserts.fail(projectInfo.getStatus().equals(ProjectStatusEnum.CLOSE.getCode()), "方案已关闭，无法修改");
            // PENDING 状态不可修改
            Asserts.fail(projectInfo.getStatus().equals(ProjectStatusEnum.PENDING.getCode()), "方案不能修改");
            // The stored status replaces the client's before saving.
            dto.setStatus(projectInfo.getStatus());
            // Same adjustment rule as V1: version above 1 or already calculated. Unlike V1, no
            // baseline comparison follows.
            if (projectInfo.getVersion() > 1 || Boolean.TRUE.equals(projectInfo.getIsCalculate())) {
                dto.setIsAdjust(true);
            }
        }
        return projectService.saveV2(dto, this.getTokenUser());
    }

    /**
     * Changes only the attachment list of a project whose stored status equals SUSPEND, ignoring
     * case. A missing record or any other status is rejected with ACCESS_ERROR, and every other
     * field in the dto is ignored.
     */
    @Override
    public Long updateAttachmentFileV2(ProjectFullV2DTO dto) {
        ProjectInfo projectInfo = projectInfoMapper.selectById(dto.getProjectInfo().getId());
        if (Objects.isNull(projectInfo) || !StringUtils.equalsIgnoreCase(projectInfo.getStatus(), ProjectStatusEnum.SUSPEND.getCode())) {
            Asserts.fail(BusinessErrorCode.ACCESS_ERROR);
        }
        // The loaded entity is changed in place and written back whole by id, so other columns
        // keep their stored values.
        projectInfo.setAttachmentFileIds(dto.getProjectInfo().getAttachmentFileIds());
        projectInfoMapper.updateById(projectInfo);
        return projectInfo.getId();
    }

    /**
     * Submission goes to projectService.submitV2; the annotation names
     * SubmitV2ProjectOperationResolver for the operation record.
     */
    @Override
    @ProjectOperationRecord(resolver = SubmitV2ProjectOperationResolver.class)
    public Boolean submitV2(Long id) {
        return projectService.submitV2(id);
    }

    /**
     * 新建方案时清空各明细的id和关联键
     *
     * @param dto 方案信息
     */
    private void clearIdAndKeys(ProjectFullDTO dto) {
        // 清空范围id
        dto.getProjectInfo().setProjectRangeId(null);

        // 专用资金
        if (CollUtil.isNotEmpty(dto.getProjectSpecialFundList())) {
            // Special-fund rows lose only their id.
            for (ProjectSpecialFundDTO projectSpecialFundDTO : dto.getProjectSpecialFundList()) {
                projectSpecialFundDTO.setId(null);
            }
        }

        // 单品折扣
        if (CollUtil.isNotEmpty(dto.getDiscountList())) {
            // Discount rows lose only their id.
            for (ProjectItemDiscountDTO projectItemDiscountDTO : dto.getDiscountList()) {
                projectItemDiscountDTO.setId(null);
            }
        }
        // 随单搭赠
        if (CollUtil.isNotEmpty(dto.getBaseBogoList())) {
            // BOGO data is two levels deep. Each base row and each of its nested BOGO rows loses
            // both its id and its range id.
            for (ProjectItemBaseBogoDTO projectItemBaseBogoDTO : dto.getBaseBogoList()) {
                projectItemBaseBogoDTO.setId(null);
                projectItemBaseBogoDTO.setProjectRangeId(null);
                if (CollUtil.isNotEmpty(projectItemBaseBogoDTO.getBogoList())) {
                    for (ProjectItemBogoDTO projectItemBogoDTO : projectItemBaseBogoDTO.getBogoList()) {
                        projectItemBogoDTO.setId(null);
                        projectItemBogoDTO.setProjectRangeId(null);
                    }
                }
            }
        }
        // prpo
        if (CollUtil.isNotEmpty(dto.getPrpoList())) {
            // PRPO rows lose only their id.
            for (ProjectItemPrpoDTO projectItemPrpoDTO : dto.getPrpoList()) {
                projectItemPrpoDTO.setId(null);
            }
        }

        // 抽样品
        if (CollUtil.isNotEmpty(dto.getSamplingList())) {
            // Sampling rows lose their id. Their detail rows lose both id and itemId, since itemId
            // links a detail to its parent sampling row.
            for (ProjectItemSamplingDTO projectItemSamplingDTO : dto.getSamplingList()) {
                projectItemSamplingDTO.setId(null);
                // 抽样详情
                if (CollUtil.isNotEmpty(projectItemSamplingDTO.getSamplingDetailList())) {
                    for (ProjectItemSamplingDetailDTO projectItemSamplingDetailDTO : projectItemSamplingDTO.getSamplingDetailList()) {
                        projectItemSamplingDetailDTO.setId(null);
                        projectItemSamplingDetailDTO.setItemId(null);
                    }
                }
            }
        }

        // 费用项目
        if (CollUtil.isNotEmpty(dto.getItemDto())) {
            // Cost item rows lose id, project id, project item id, range id and item code. Their
            // require block loses its project keys too, and the split tree under each item is
            // cleared recursively.
            for (ProjectItemDTO projectItemDTO : dto.getItemDto()) {
                projectItemDTO.setId(null);
                projectItemDTO.setProjectId(null);
                projectItemDTO.setProjectItemId(null);
                projectItemDTO.setProjectRangeId(null);
                projectItemDTO.setItemCode(null);
                if (projectItemDTO.getRequireDTO() != null) {
                    projectItemDTO.getRequireDTO().setProjectId(null);
                    projectItemDTO.getRequireDTO().setProjectItemId(null);
                }
                // 可拆分项目
                clearItemSplitsId(projectItemDTO.getItemSplitVo());
            }
        }
    }

    /**
     * Walks the split tree depth first. Each node loses its id, row number, item, project and
     * parent links, and its month rows lose their id, project, item and hierarchy keys. The method
     * then recurses into the node's children. A null or empty list ends that branch, so recursion
     * depth equals tree depth.
     */
    private void clearItemSplitsId(List<ProjectItemSplitVO> itemSplitVo) {
        if (CollUtil.isNotEmpty(itemSplitVo)) {
            for (ProjectItemSplitVO projectItemSplitVO : itemSplitVo) {
                projectItemSplitVO.setId(null);
                projectItemSplitVO.setSplitRowNum(null);
                projectItemSplitVO.setItemId(null);
                projectItemSplitVO.setProjectId(null);
                projectItemSplitVO.setParentId(null);
                if (CollUtil.isNotEmpty(projectItemSplitVO.getMonthVo())) {
                    for (ProjectItemSplitMonthVO projectItemSplitMonthVO : projectItemSplitVO.getMonthVo()) {
                        projectItemSplitMonthVO.setId(null);
                        projectItemSplitMonthVO.setProjectId(null);
                        projectItemSplitMonthVO.setItemId(null);
                        projectItemSplitMonthVO.setItemHierarchyId(null);
                    }
                }
                // Children are cleared after their parent, down every branch, so no nested split
                // keeps an old parentId.
                clearItemSplitsId(projectItemSplitVO.getChild());
            }
        }


    }

    /**
     * 保存拆分方案
     */
    @Override
    public ProjectFullVO saveSplit(ProjectFullDTO dto) {

        // Split saving goes straight to projectService with the token user; no zone, validation or
        // status checks happen at this layer.
        return projectService.saveSplit(dto, this.getTokenUser());
    }

    /**
     * 审批列表
     */
    @Override
    public PageResult<ProjectApprovalListVO> approvalPage(ProjectListDTO dto) {
        // Paging and filtering of the approval list are decided by projectService.
        return projectService.approvalPage(dto);
    }

    /**
     * 提交审批
     */
    @Override
    public Boolean apply(Long id, Boolean showMessage) {
        //对接平台发起任务
        TaskDTO taskDTO = new TaskDTO("project", id);

        // The approval task carries the "project" key and the project id. showMessage travels in a
        // one-entry custom parameter map; a null flag is stored as a null value.
        Map<String, Object> customParams = new HashMap<>(1);
        customParams.put("showMessage", showMessage);
        taskDTO.setCustomParams(customParams);

        // The approval service gets both the id and the prepared task.
        return projectApprovalService.apply(id, taskDTO);
    }

    /**
     * 审批撤回
     *
     * @return 处理结果
     */
    @Override
    public Boolean revoke(Long id) {
        // Revoke passes null as the second argument.
        return projectApprovalService.revoke(id, null);
    }

    /**
     * 通过
     */
    @Override
    public Boolean pass(List<Long> taskIds, String remark) {

        // Approval passes through projectService with the task ids and remark, not through the
        // approval service used by apply and revoke.
        return projectService.pass(taskIds, remark);
    }

    /**
     * 拒绝
     */

    @Override
    public Boolean reject(List<Long> taskIds, String remark) {

        // Rejection also goes through projectService with the task ids and remark.
        return projectService.reject(taskIds, remark);
    }

    /**
     * 关闭活动，不做处理直接返回 true
     */
    @Override
    public Boolean close(ActivityCloseDTO closeDTO) {

        return true;
    }

    /**
     * 分页列表查询
     *
     * @param query 分页列表查询参数
     * @return 分页数据
     */
    @Override
    public IPage<ProjectPageListVO> pageList(ProjectListQuery query) {
        // Query handling and paging belong to projectService.
        return projectService.pageList(query);
    }


    /**
     * 查询方案信息
     *
     * @param id          方案id
     * @param projectType 项目类型（项目类型）
     * @return 方案信息
     */
    @Override
    public ProjectFullVO info(Long id, String projectType, String functionCode, Boolean isAuthFilter) {
        // Only GENERAL uses functionCode and isAuthFilter; the other types load by id alone. An
        // unknown code reaches Asserts.fail, and null is returned if that call returns.
        ProjectTypeEnum projectTypeEnum = ProjectTypeEnum.getByCode(projectType);
        ProjectFullVO projectFullVO = null;
        switch (projectTypeEnum) {
            case GENERAL:
                projectFullVO = projectService.info(id, functionCode, isAuthFilter);
                break;
            case DISCOUNT:
                projectFullVO = projectDiscountService.info(id);
                break;
            case BOGO:
                projectFullVO = projectBogoService.info(id);
                break;
            case SAMPLE_FEE:
                projectFullVO = projectItemSamplingService.info(id);
                break;
            case PRPO:
                projectFullVO = projectPrpoService.info(id);
                break;
            default:
                Asserts.fail("项目类型不存在");
        }
        return projectFullVO;

    }

    @Override
    public ProjectFullV2VO infoV2(Long id, String functionCode, Boolean isAuthFilter, String activityCategory) {
        // V2 reads cover every type through projectService, with activityCategory passed along
        // unchanged.
        return projectService.infoV2(id, functionCode, isAuthFilter, activityCategory);
    }

    /**
     * 获取当前方案的负责人列表-（除了一级授权人）
     *
     * @param name      方案名称
     * @param projectId 方案ID
     */
    @Override
    public List<BudgetOwnerVO> listBudgetOwnerWithoutFirstLevel(String name, Long projectId) {
        // The rule that excludes first-level authorizers lives in projectService.
        return projectService.listBudgetOwnerWithoutFirstLevel(name, projectId);
    }

    @Override
    public Boolean updateProjectConclusion(ProjectConclusionUpdateDTO projectConclusionUpdateDTO) {
        // The conclusion update carries the current token user.
        return projectService.updateProjectConclusion(projectConclusionUpdateDTO, this.getTokenUser());
    }

    /**
     * 删除
     *
     * @param id 删除方案id
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean delete(Long id) {
        // The transaction rolls back on any Exception, checked ones included, so a failing delete
        // leaves no partial changes made inside it.
        return projectService.delete(id, this.getTokenUser());
    }

    /**
     * 是否启用/禁用
     *
     * @param id       方案id
     * @param isEnable 是否启用
     * @return 是否启用/禁用
     */
    @Override
    @ProjectOperationRecord(resolver = EnableProjectOperationResolver.class)
    public Boolean isEnable(Long id, String isEnable) {

        // The isEnable value is passed through as a string. The annotation names
        // EnableProjectOperationResolver for the operation record.
        return projectService.isEnable(id, isEnable);
    }

    /**
     * 使用方案的活动列表
     *
     * @param id 方案id
     * @return 活动列表
     */
    @Override
    public List<ProjectUseListVO> useActivityList(Long id) {
        // Delegates to projectService.
        return projectService.useActivityList(id);
    }

    /**
     * 分页查询方案-专用资金列表
     *
     * @param dto （查询对象）
     * @return 分页数据
     */
    @Override
    public IPage<ProjectSpecialPageListVO> specialPageList(ProjectSpecialListDTO dto) {
        // Paging of special-fund rows is done by projectService.
        return projectService.specialPageList(dto);
    }

    /**
     * 专用资金详情列表
     *
     * @param dto （查询对象）
     * @return （实体对象）
     */
    @Override
    public List<ProjectSpecialUsageVO> specialUsageList(ProjectSpecialUsageDTO dto) {
        // Delegates to projectService.
        return projectService.specialUsageList(dto);
    }

    /**
     * 导出
     *
     * @param projectFundExportDTO 查询
     */
    @Override
    public void export(ProjectFundExportDTO projectFundExportDTO, HttpServletResponse response) {
        // projectService writes the export straight into the servlet response.
        projectService.export(projectFundExportDTO, response);
    }

    /**
     * 导入
     */
    @Override
    public List<ProjectSpecialFundDTO> importData(MultipartFile file, String projectStartDate, String projectEndDate, String level) {
        // The date range and level are passed as raw strings, and parsing is left to
        // projectService.
        return projectService.importData(file, projectStartDate, projectEndDate, level);
    }

    @Override
    public String getApprovalStatus(Long id, Long taskId) {
        // Delegates to projectService.
        return projectService.getApprovalStatus(id, taskId);
    }

    @Override
    public List<ProjectSpecialFundClientVO> getProjectActivityByDimension(ProjectSpecialFundClientDTO dto) {
        // Delegates to projectService.
        return projectService.getProjectActivityByDimension(dto);
    }

    /**
     * Closing runs in a transaction that rolls back on any Exception, and the annotation names
     * CloseProjectOperationResolver. The project is looked up by dto.getId().
     */
    @Override
    @ProjectOperationRecord(resolver = CloseProjectOperationResolver.class)
    @Transactional(rollbackFor = Exception.class)
    public Boolean closed(Long id, ProjectClosedDTO dto) {
        // 判断方案状态是否为已通过,若方案状态为其他状态,提示刷新后重试
        ProjectInfo projectInfo = projectService.getProjectInfo(dto.getId());
        // The project must exist and be APPROVED. Any other status means the page is stale, so the
        // user is asked to refresh before retrying.
        Asserts.fail(projectInfo == null, "方案不存在");
        Asserts.fail(!projectInfo.getStatus().equals(ProjectStatusEnum.APPROVED.getCode()), "方案状态错误, 请刷新页面后进行操作");

        // The close itself and the token user go to projectService only after both checks pass.
        return projectService.closed(dto, this.getTokenUser());
    }

    /**
     * 随单搭赠模板-下载导入模板
     *
     * @param response 导出
     */
    @Override
    public void downloadTemplateByBogo(HttpServletResponse response) {
        // One download method serves three templates. The file name sets the attachment name and
        // the ProjectFileDownloadEnum code picks the layout; this call uses BOGO.
        fileDownloadOrImportService.downloadTemplateByBogo(response,
                "随单搭赠-售达方导入模板.xlsx",
                ProjectFileDownloadEnum.BOGO.getCode()
        );
    }

    /**
     * 通用方案-客户导入模板下载
     *
     * @param response 导出
     */
    @Override
    public void templateProjectSoldTo(HttpServletResponse response) {
        // Same download method as the BOGO template, with the GENERAL code and a customer template
        // file name.
        fileDownloadOrImportService.downloadTemplateByBogo(response,
                "通用方案客户导入模板.xlsx",
                ProjectFileDownloadEnum.GENERAL.getCode()
        );
    }

    /**
     * 通过项目类型下载导入模板
     *
     * @param response 导出
     */
    @Override
    public void downloadTemplateByProjectType(HttpServletResponse response, String projectType, String prpoType, String accountGroupCode, String soldToCode) {
        // Only DISCOUNT, SAMPLE_FEE and PRPO have type templates; GENERAL and BOGO fall to default
        // and are rejected. Account group and sold-to codes matter only for discounts, and
        // prpoType only for PRPO.
        ProjectTypeEnum projectTypeEnum = ProjectTypeEnum.getByCode(projectType);

        switch (projectTypeEnum) {
            case DISCOUNT:
                fileDownloadOrImportService.downloadTemplateByDiscount(response, accountGroupCode, soldToCode);
                break;
            case SAMPLE_FEE:
                fileDownloadOrImportService.downloadTemplateBySampling(response);
                break;
            case PRPO:
                fileDownloadOrImportService.downloadTemplateByPrpo(response, prpoType);
                break;
            default:
                Asserts.fail("项目类型不存在导入模板,请联系管理员!");
        }
    }

    /**
     * 随单搭赠-售达方-导入
     */
    @Override
    public List<ProjectSoldToByBogoVO> importTemplateByBogo(MultipartFile file) {
        // Parses the uploaded BOGO sold-to sheet into view rows; nothing is saved here.
        return fileDownloadOrImportService.importTemplateByBogo(file);
    }

    /**
     * 通过项目类型上传导入模板
     *
     * @param file 上传模板input
     * @return 项目详情VO
     */
    @Override
    public ProjectFullVO importTemplateByProjectType(MultipartFile file, String projectType, String prpoType, String accountGroupCode, String soldToCode) {
        // Import fills a fresh, otherwise empty view. Exactly one list is set: discounts, sampling
        // rows or PRPO rows, by type. GENERAL and BOGO are rejected as in the download method.
        ProjectTypeEnum projectTypeEnum = ProjectTypeEnum.getByCode(projectType);
        ProjectFullVO projectFullVO = new ProjectFullVO();

        switch (projectTypeEnum) {
            case DISCOUNT:
                projectFullVO.setDiscountList(fileDownloadOrImportService.importTemplateByDiscount(file, accountGroupCode, soldToCode));
                break;
            case SAMPLE_FEE:
                projectFullVO.setSamplingList(fileDownloadOrImportService.importTemplateBySampling(file));
                break;
            case PRPO:
                projectFullVO.setPrpoList(fileDownloadOrImportService.importTemplateByPrpo(file, prpoType));
                break;
            default:
                Asserts.fail("项目类型不存在导入模板,请联系管理员!");
        }

        return projectFullVO;
    }

    /**
     * 预算计算
     *
     * @param amount           预算金额
     * @param projectStartDate 项目开始时间
     * @param projectEndDate   项目结束时间（yyyy-MM-dd）
     */
    @Override
    public List<SplitAmountByMonthVO> splitBudgetAmount(BigDecimal amount, LocalDate projectStartDate, LocalDate projectEndDate) {
        // How the amount is spread across the months of the range is decided by projectService.
        return projectService.splitBudgetAmount(amount, projectStartDate, projectEndDate);
    }

    /**
     * 重试项目失败信息
     *
     * @param id 方案id
     */
    @Override
    public Boolean reBack(Long id) {
        // Delegates to projectService.
        return projectService.reBack(id);
    }

    /**
     * 项目结果查询页面查询数据列表
     *
     * @param query 页面查询条件
     * @return 分页后的项目结果列表
     */
    @Override
    public PageResult<Object> resultPageList(ProjectResultQuery query) {
        // Result paging comes from execResultService and returns untyped rows.
        return execResultService.pageList(query);
    }

    /**
     * 查询活动关联项目信息
     *
     * @param id          方案信息id
     * @param projectType 项目类型
     * @return 关联活动信息
     */
    @Override
    public List<ProjectActivityVO> getProjectActivityVO(Long id, String projectType) {
        // Only GENERAL projects have linked activities; the other four types always give an empty
        // list. Every switch path must return, so default also returns an empty list after the
        // assert.
        ProjectTypeEnum projectTypeEnum = ProjectTypeEnum.getByCode(projectType);
        switch (projectTypeEnum) {
            case GENERAL:
                return projectService.getProjectActivityVO(id);
            case DISCOUNT:
            case BOGO:
            case SAMPLE_FEE:
            case PRPO:
                return new ArrayList<>();
            default:
                Asserts.fail("项目类型不存在");
                return new ArrayList<>();
        }
    }

    /**
     * 根据方案id获取方案下费用项目占用信息
     *
     * @param id          方案信息id
     * @param projectType 项目类型
     * @return 费用项目占用信息
     */
    @Override
    public List<ProjectItemOccupyVo> getProjectItemOccupy(Long id, String projectType, String functionCode) {
        // Same shape as getProjectActivityVO: occupancy exists only for GENERAL, where
        // functionCode is passed on, and is empty for the other four types.
        ProjectTypeEnum projectTypeEnum = ProjectTypeEnum.getByCode(projectType);
        switch (projectTypeEnum) {
            case GENERAL:
                return projectService.getProjectItemOccupy(id, functionCode);
            case DISCOUNT:
            case BOGO:
            case SAMPLE_FEE:
            case PRPO:
                return new ArrayList<>();
            default:
                Asserts.fail("项目类型不存在");
                return new ArrayList<>();
        }
    }

    /**
     * 方案费用占用方案
     *
     * @param dtoList 占用信息
     */
    @Override
    public Boolean occupyProject(List<ProjectOccupyDTO> dtoList) {
        // Delegates to projectService.
        return projectService.occupyProject(dtoList);
    }

    /**
     * 费控系统关闭释放费用
     *
     * @param activityCode 活动单号
     */
    @Override
    public Boolean deleteOccupyProject(List<String> activityCode) {
        // Releases by activity codes; the matching is done in projectService.
        return projectService.deleteOccupyProject(activityCode);
    }

    /**
     * 费控根据活动与项目释放 月份费用
     */
    @Override
    public Boolean releaseItemAmount(List<ProjectReleaseDTO> dto) {
        // Delegates to projectService.
        return projectService.releaseItemAmount(dto);
    }

    /**
     * 费控根据活动与项目释放 月份费用
     */
    @Override
    public Boolean releaseItemAmountV2(ProjectReleaseV2DTO dto) {
        // Delegates to projectService.
        return projectService.releaseItemAmountV2(dto);
    }


    /**
     * 专用资金限制
     */
    @Override
        public Boolean projectSpecialFund (Long projectId, String status){
        // Delegates to projectService.
        return projectService.projectSpecialFund(projectId, status);
    }

    /**
     * 通用方案门店导入模板下载
     */
    @Override
    public void templateByStore(HttpServletResponse response) {
        // Third use of the shared template download, with the STORE code.
        fileDownloadOrImportService.downloadTemplateByBogo(response,
                "通用方案门店导入模板.xlsx",
                ProjectFileDownloadEnum.STORE.getCode()
        );
    }


    /**
     * 根据模板导入门店
     */
    @Override
    public List<ProjectStoreVO> importTemplateByStore(MultipartFile file) {
        // Parses the uploaded store sheet into view rows without saving them.
        return fileDownloadOrImportService.importTemplateByStore(file);
    }

    @Override
    public List<ProjectVersionVO> getProjectVersion(String projectCode){
        // Delegates to projectService.
        return projectService.getProjectVersion(projectCode);
    }

    /**
     * 根据活动信息展示与之关联的方案信息
     * @param projectListDto 方案信息搜索列表
     * @return 展示的方案列表
     */
    @Override
    public IPage<ProjectPageListVO> pageListByActivity(ProjectListDTO projectListDto) {
        // Delegates to projectService.
        return projectService.pageListByActivity(projectListDto);
    }

    /**
     * 根据项目编号获取项目id
     */
    @Override
    public Long getProjectIdByCode(String projectCode) {
        // Delegates to projectService.
        return projectService.getProjectIdByCode(projectCode);
    }

    /**
     * 查询执行信息维护
     * @param projectCode 项目号
     * @return 执行信息数据信息
     */
    @Override
    public List<ProjectExecutionInfoVO> getExecutionInfo(String projectCode, String functionCode) {
        // Delegates to projectService.
        return projectService.getExecutionInfo(projectCode,functionCode);
    }

    /**
     * 导出执行信息维护
     */
    @Override
    public void exportExecutionInfo(String projectCode,String functionCode,HttpServletResponse response) {
        // Writes the export into the response, using the same code pair as getExecutionInfo.
        projectService.exportExecutionInfo(projectCode,functionCode,response);
    }

    /**
     * 方案编辑前后明细对比
     */
    @Override
    public IPage<ProjectAdjustLogVO> versionComparePage(ProjectAdjustLogQuery query) {
        // Delegates to projectChangeService.
        return projectChangeService.versionComparePage(query);
    }

    /**
     * 添加操作日志
     */
    @Override
    public Boolean addOperationLog(ProjectOperationLogCreateDTO dto) {
        // Delegates to projectOperationLogService.
        return projectOperationLogService.add(dto);
    }

    /**
     * 操作日志列表查询
     */
    @Override
    public IPage<ProjectOperationLogVO> operationLogPageList(ProjectOperationLogQuery query) {
        // Delegates to projectOperationLogService.
        return projectOperationLogService.pageList(query);
    }

    /**
     * 批量导出
     */
    @Override
    public void exportToExcel(HttpServletResponse response,String budgetYear) {
        // The batch service writes the workbook for the given budget year into the response.
        projectBatchImportService.exportToExcel(response ,budgetYear);
    }

    /**
     * 批量导入
     */
    @Override
    public SseEmitter importToExcel(Boolean isApply,String uploadVersionCode ,String projectType,String budgetYear,MultipartFile file) {
        // Returns an SseEmitter, so the caller gets a server-sent event stream that the batch
        // service feeds. The upload version code identifies the batch for the later warn-flag and
        // cancel calls.
        return projectBatchImportService.importToExcel(isApply,uploadVersionCode,projectType ,budgetYear,file);
    }

    /**
     * 修改批量导入执行结果被确认提示
     */
    @Override
    public Boolean updateBatchImportWarnFlag(String uploadVersionCode, Boolean operation) {
        // Takes the same upload version code that importToExcel received.
        return projectBatchImportService.updateBatchImportWarnFlag(uploadVersionCode,operation);
    }

    /**
     * 取消项目导入
     */
    @Override
    public Boolean cancelProjectImport(String uploadVersionCode) {
        // Cancels by the upload version code.
        return projectBatchImportService.cancelProjectImport(uploadVersionCode);
    }

    /**
     * 根据模板将项目拆分导出
     */
    @Override
    public void exportSplitTemplate(HttpServletResponse response, ProjectFullDTO dto) {
        // The split template is built from the project dto supplied by the caller.
        projectBatchImportService.exportSplitTemplate(response,dto);
    }

    /**
     * 批量导入拆分行
     */
    @Override
    public SseEmitter projectSplitBatchImportSSE(String uploadVersionCode, ProjectFullDTO dto, MultipartFile file) {
        // Streams progress as server-sent events, like importToExcel, with the rows applied
        // against the given project dto.
        return projectBatchImportService.projectSplitBatchImport(uploadVersionCode,dto, file);
    }

    /**
     * v1更新方案附件
     */
    @Override
    public ProjectFullVO updateAttachmentFile(ProjectFullDTO dto) {
        // V1 counterpart of updateAttachmentFileV2, with the same SUSPEND-only guard and
        // single-field update. It returns the reloaded full view instead of the id.
        ProjectInfo projectInfo = projectInfoMapper.selectById(dto.getProjectInfo().getId());
        if (Objects.isNull(projectInfo) || !StringUtils.equalsIgnoreCase(projectInfo.getStatus(), ProjectStatusEnum.SUSPEND.getCode())) {
            Asserts.fail(BusinessErrorCode.ACCESS_ERROR);
        }
        projectInfo.setAttachmentFileIds(dto.getProjectInfo().getAttachmentFileIds());
        projectInfoMapper.updateById(projectInfo);
        // The reload runs after updateById, so the returned view includes the new attachment list.
        return this.getProjectFullVO(dto, projectInfo);
    }

    /**
     * Routes a reload by the project type in the dto, not the stored entity, and takes
     * functionCode from the dto. GENERAL reads without the authority filter.
     */
    private ProjectFullVO getProjectFullVO(ProjectFullDTO dto, ProjectInfo projectInfo) {
        ProjectTypeEnum projectTypeEnum = ProjectTypeEnum.getByCode(dto.getProjectInfo().getProjectType());
        ProjectFullVO fullVO = null;
        switch (projectTypeEnum) {
            case GENERAL:
                fullVO = projectService.info(projectInfo.getId(), dto.getProjectInfo().getFunctionCode(), Boolean.FALSE);
                break;
            case DISCOUNT:
                fullVO = projectDiscountService.info(projectInfo.getId());
                break;
            case BOGO:
                fullVO = projectBogoService.info(projectInfo.getId());
                break;
            case SAMPLE_FEE:
                fullVO = projectItemSamplingService.info(projectInfo.getId());
                break;
            case PRPO:
                fullVO = projectPrpoService.info(projectInfo.getId());
                break;
            default:
                Asserts.fail("项目类型不存在");
        }
        return fullVO;
    }

    @Override
    public Map<String, BigDecimal> approvalListTotalAmount(ProjectListDTO dto) {
        // Delegates to projectService.
        return projectService.approvalListTotalAmount(dto);
    }

    @Override
    public void exportApprovalList(ProjectListDTO dto, HttpServletResponse response) {
        // projectService writes the export straight into the response.
        projectService.exportApprovalList(dto, response);
    }
}
