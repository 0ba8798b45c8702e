package com.renrelin.sip.tpm.activity.domain.project.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemDiscount;
import com.renrelin.sip.tpm.activity.domain.project.entity.RepeatProject;

import java.time.LocalDate;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 直供变价条款 Mapper
 */
public interface ProjectItemDiscountMapper extends MyBaseMapper<ProjectItemDiscount> {

    /**
     * 查询时间重叠且含相同物料的其他项目
     */
    List<RepeatProject> selectRepeatProjectCodes(@Param("projectCode") String projectCode, @Param("startDate") LocalDate startDate,
                                                 @Param("endDate") LocalDate endDate, @Param("materialCodes") List<String> materialCodes);
}
