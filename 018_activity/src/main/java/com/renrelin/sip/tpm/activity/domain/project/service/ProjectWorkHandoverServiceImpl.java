/*
 * Pages the work-handover project list and moves projects from one user to another. The list query
 * fills each page row with a status label and a comma-joined set of business unit names decoded
 * from the row's bitmap. The handover loads the projects where the handover user is applicant or
 * creator, rewrites whichever of those roles match to the receiving user, saves each project, then
 * writes one operation log per moved project. Updates and logs run in one transaction that rolls
 * back on any exception, so a failure in the log save also undoes the project updates.
 */
package com.renrelin.sip.tpm.activity.domain.project.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.BiMap;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.entity.BusinessOperationLog;
import com.renrelin.sip.enums.BusinessOperationEnum;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.service.BusinessOperationLogService;
import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.tpm.activity.constants.WorkflowBusinessType;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectWorkHandoverMapper;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 项目工作交接
 */
@Service
public class ProjectWorkHandoverServiceImpl extends BaseApplicationService implements ProjectWorkHandoverService {

    @Resource
    private ProjectWorkHandoverMapper projectWorkHandoverMapper;

    @Resource
    private ProjectInfoMapper projectInfoMapper;

    @Resource
    private BusinessZoneProperties businessZoneProperties;

    @Resource
    private BusinessOperationLogService businessOperationLogService;

    @Override
    public PageResult<WorkHandoverListVO> workHandoverQueryList(WorkHandoverListQueryDTO dto) {
        // The page is built from the query DTO and passed to the mapper so the select runs as a
        // paged query; the same page object is returned at the end.
        Page<WorkHandoverListVO> page = MybatisPlusUtil.startPage(dto);
        List<WorkHandoverListVO> voList = projectWorkHandoverMapper.selectList(page, dto);
        // With no rows the page is returned untouched, so the business unit map is never read.
        if (CollUtil.isEmpty(voList)) {
            return PageResult.restPage(page);
        }
        // Read once here and shared by every row below.
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        voList.forEach(vo -> {
            vo.setStatusName(ProjectStatusEnum.getMessageByCode(vo.getStatus()));
            Long businessZoneBitmap = vo.getBusinessZoneBitmap();
            if (businessZoneBitmap != null) {
                // Each set bit position in the bitmap is looked up in the name map, and distinct
                // drops repeated names, so two positions that map to the same name give that name
                // once; two positions with names "A" and "B" give "A,B". A null bitmap leaves the
                // name unset.
                vo.setBusinessZoneName(BitmapUtils.toPositions(businessZoneBitmap).stream()
                        .map(buNameMap::get)
                        .distinct()
                        .collect(Collectors.joining(",")));
            }
        });
        // Puts the enriched rows back on the page so the result carries the labels.
        page.setRecords(voList);
        return PageResult.restPage(page);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean workHandover(WorkHandoverDTO workHandoverDTO) {
        TokenUser tokenUser = this.getTokenUser();
        Long handoverId = workHandoverDTO.getHandoverId();
        Long receiveId = workHandoverDTO.getReceiveId();
        List<ProjectInfo> projectInfoList;
        // Only an explicit TRUE takes every project of the handover user; null or false falls
        // through to the selected project codes.
        if (Boolean.TRUE.equals(workHandoverDTO.getIsAll())) {
            projectInfoList = projectInfoMapper.selectList(Wrappers.<ProjectInfo>lambdaQuery()
                    .eq(ProjectInfo::getApplyUserId, handoverId).or()
                    .eq(ProjectInfo::getCreatedUserId, handoverId));
        } else {
            // The applicant-or-creator test is nested inside and(...) so it is bracketed; without
            // the nesting the OR would match the creator's projects outside the given codes.
            projectInfoList = projectInfoMapper.selectList(Wrappers.<ProjectInfo>lambdaQuery()
                    .in(ProjectInfo::getProjectCode, workHandoverDTO.getBusinessCodes())
                    .and(wrapper -> wrapper.eq(ProjectInfo::getApplyUserId, handoverId).or()
                            .eq(ProjectInfo::getCreatedUserId, handoverId)));
        }
        // No matching project means nothing is updated or logged and the caller gets false.
        if (CollUtil.isEmpty(projectInfoList)) {
            return false;
        }
        for (ProjectInfo projectInfo : projectInfoList) {
            // Applicant and creator are checked separately, so a project where the handover user
            // holds both roles has both moved to the receiver, and a role held by someone else is
            // left alone.
            if (handoverId.equals(projectInfo.getApplyUserId())) {
                projectInfo.setApplyUserId(receiveId);
                projectInfo.setApplyUserName(workHandoverDTO.getReceiveName());
            }
            if (handoverId.equals(projectInfo.getCreatedUserId())) {
                projectInfo.setCreatedUserId(receiveId);
                projectInfo.setCreatedUserName(workHandoverDTO.getReceiveName());
            }
            // One update per project, inside the transaction.
            projectInfoMapper.updateById(projectInfo);
        }
        // One timestamp is taken so every log row of this handover carries the same time.
        LocalDateTime now = LocalDateTime.now();
        List<BusinessOperationLog> logList = new ArrayList<>();
        for (ProjectInfo projectInfo : projectInfoList) {
            BusinessOperationLog log = new BusinessOperationLog();
            // The log year comes from the project's creation time, not from now, so this needs a
            // non-null created time.
            log.setBusinessYear(projectInfo.getCreatedTime().getYear());
            log.setBusinessType(WorkflowBusinessType.PROJECT);
            log.setBusinessId(projectInfo.getId());
            log.setBusinessCode(projectInfo.getProjectCode());
            log.setOperationType(BusinessOperationEnum.WORK_HANDOVER.getCode());
            // The remark reads "<handover name> handed over work to <receive name>" using the
            // names from the request.
            log.setRemark(workHandoverDTO.getHandoverName() + "工作交接给" + workHandoverDTO.getReceiveName());
            // The log author is the logged-in user doing the handover, who need not be the
            // handover or receive user.
            log.setCreatedUserId(tokenUser.getUserId());
            log.setCreatedUserName(tokenUser.getUserName());
            log.setCreatedTime(now);
            logList.add(log);
        }
        // Logs are saved in one batch after all updates; an exception here rolls the updates back.
        businessOperationLogService.batchSave(logList);
        return true;
    }
}
