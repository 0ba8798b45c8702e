/*
 * Writes and pages project operation log records. Both add overloads end in the same insert; the
 * one-argument form supplies the current token user as operator. The page query adds only the
 * filters whose query values are non-null and returns the newest events first, converted to view
 * objects.
 */
package com.renrelin.sip.tpm.activity.domain.project.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectOperationLog;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectOperationLogMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectOperationLogCreateDTO;
import com.renrelin.sip.tpm.activity.dto.query.ProjectOperationLogQuery;
import com.renrelin.sip.tpm.activity.vo.ProjectOperationLogVO;
import com.renrelin.sip.utils.MybatisPlusUtil;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 方案操作记录
 */
@Service
public class ProjectOperationLogServiceImpl extends MyBaseService<ProjectOperationLogMapper, ProjectOperationLog> implements ProjectOperationLogService {

    @Override
    public Boolean add(ProjectOperationLogCreateDTO dto) {
        // Takes the operator from getTokenUser in the base service and delegates to the
        // two-argument form.
        return add(dto, getTokenUser());
    }

    @Override
    public Boolean add(ProjectOperationLogCreateDTO dto, TokenUser operator) {
        ProjectOperationLog operationLog = new ProjectOperationLog();
        // Copies properties that match by name and type from the DTO; properties the DTO lacks are
        // left unset on the new entity.
        BeanUtils.copyProperties(dto, operationLog);
        // The operator is passed to the insert explicitly. The method reports success when at
        // least one row is affected.
        return baseMapper.insert(operationLog, operator) > 0;
    }

    @Override
    public IPage<ProjectOperationLogVO> pageList(ProjectOperationLogQuery query) {
        // Builds the page request from the paging values carried by the query.
        Page<ProjectOperationLog> page = MybatisPlusUtil.startPage(query);
        // Each condition applies only when its query value is non-null, so an empty query lists
        // every record. The event time bounds are inclusive on both ends (ge and le).
        Page<ProjectOperationLog> logPage = baseMapper.selectPage(page, Wrappers.<ProjectOperationLog>lambdaQuery()
                .eq(query.getProjectId() != null, ProjectOperationLog::getProjectId, query.getProjectId())
                .eq(query.getProjectCode() != null, ProjectOperationLog::getProjectCode, query.getProjectCode())
                .eq(query.getOperationType() != null, ProjectOperationLog::getOperationType, query.getOperationType())
                .eq(query.getApprovalResult() != null, ProjectOperationLog::getApprovalResult, query.getApprovalResult())
                .eq(query.getTaskId() != null, ProjectOperationLog::getTaskId, query.getTaskId())
                .eq(query.getFlowInstanceId() != null, ProjectOperationLog::getFlowInstanceId, query.getFlowInstanceId())
                .ge(query.getEventTimeStart() != null, ProjectOperationLog::getEventTime, query.getEventTimeStart())
                .le(query.getEventTimeEnd() != null, ProjectOperationLog::getEventTime, query.getEventTimeEnd())
                .orderByDesc(ProjectOperationLog::getEventTime));
        return logPage.convert(operationLog -> {
            // baseEntityToVO runs before the property copy, so for any property both of them set,
            // the copied value wins.
            ProjectOperationLogVO vo = operationLog.baseEntityToVO(new ProjectOperationLogVO());
            BeanUtils.copyProperties(operationLog, vo);
            return vo;
        });
    }
}
