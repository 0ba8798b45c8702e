package com.renrelin.sip.tpm.activity.domain.project.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.dto.ProjectOperationLogCreateDTO;
import com.renrelin.sip.tpm.activity.dto.query.ProjectOperationLogQuery;
import com.renrelin.sip.tpm.activity.vo.ProjectOperationLogVO;

/**
 * 方案操作记录
 */
public interface ProjectOperationLogService {

    /**
     * 以当前登录用户新增操作记录
     */
    Boolean add(ProjectOperationLogCreateDTO dto);

    /**
     * 以指定操作人新增操作记录（异步写入时没有请求上下文）
     */
    Boolean add(ProjectOperationLogCreateDTO dto, TokenUser operator);

    /**
     * 操作记录分页查询
     */
    IPage<ProjectOperationLogVO> pageList(ProjectOperationLogQuery query);
}
