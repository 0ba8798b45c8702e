/*
 * Copies six fields from a ProjectSpecialSelectVO into a new ProjectSpecialPageListVO; the Spring
 * component holds no fields, so one shared instance serves every caller.
 */
package com.renrelin.sip.tpm.activity.domain.project.transition;

import com.renrelin.sip.tpm.budget.vo.ProjectSpecialPageListVO;
import com.renrelin.sip.tpm.budget.vo.ProjectSpecialSelectVO;

import org.springframework.stereotype.Component;

/**
 * 特别费用
 *
 */
@Component
public class ProjectSpecialFundTransition {

    /**
     * A null selectVO throws NullPointerException at the first getter, and page-list fields not
     * named below are not set here.
     */
    public ProjectSpecialPageListVO select2VO(ProjectSpecialSelectVO selectVO){
        ProjectSpecialPageListVO vo=new ProjectSpecialPageListVO();
        vo.setTs(selectVO.getTs());
        vo.setProjectCode(selectVO.getProjectCode());
        vo.setHierarchyName(selectVO.getHierarchyName());
        vo.setBudgetTypeName(selectVO.getBudgetTypeName());
        vo.setMaterialSeriesName(selectVO.getMaterialSeriesName());
        vo.setChannelName(selectVO.getChannelName());
        return vo;
    }
}
