/*
 * Data access for special fund rows. The batch save and the delete by project return the int that
 * MyBatis reports for the statement. The dimension lookup takes a ProjectSpecialFundClientDTO,
 * bound as query, and returns client VOs rather than entities.
 */
package com.renrelin.sip.tpm.activity.domain.project.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectSpecialFundEntity;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundClientDTO;
import com.renrelin.sip.tpm.activity.vo.ProjectSpecialFundClientVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 项目特殊资金数据库访问层
 *
**/
public interface ProjectSpecialFundMapper extends MyBaseMapper<ProjectSpecialFundEntity> {


    /**
     * 批量保存特殊资金记录
     */
    int batchSave(List<ProjectSpecialFundEntity> specialFundEntityList);

    /**
     * Removes the special fund rows tied to one project id and returns the affected row count
     * reported by MyBatis.
     */
    int deleteByProjectId(Long projectId);

    /**
     * 根据维度入参查找特殊资金列表
     */
    List<ProjectSpecialFundClientVO> getByDimension(@Param("query") ProjectSpecialFundClientDTO query);
}
