/*
 * Overrides the project paged list so that each call first writes a fixed info log line. The query
 * goes to the parent unchanged, and the parent's page of project rows is returned directly.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.tpm.activity.dto.query.ProjectListQuery;
import com.renrelin.sip.tpm.activity.vo.ProjectPageListVO;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class Bu3307ProjectApiServiceImpl extends ProjectApiServiceImpl {

    @Override
    public IPage<ProjectPageListVO> pageList(ProjectListQuery projectListDto) {
        log.info("Bu3307ProjectApiServiceImpl====================================实现");
        return super.pageList(projectListDto);
    }
}
