/*
 * Service contract that returns one page of execution results for a project query.
 */
package com.renrelin.sip.tpm.activity.domain.project.service;

import com.renrelin.sip.tpm.activity.dto.query.ProjectResultQuery;
import com.renrelin.sip.vo.PageResult;

/**
 * 执行结果服务
 *
**/
public interface ExecResultService {

    PageResult<Object> pageList(ProjectResultQuery query);
}
