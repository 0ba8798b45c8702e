/*
 * Converts BOM burst DTOs for projects into ProjectBomBurst entities and saves them, and also
 * deletes or lists them by project id, through ProjectBomBurstService. Both save paths run
 * ProjectBomBurst.toEntity before the domain call.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.tpm.activity.application.ProjectBomBurstApiService;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectBomBurst;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectBomBurstService;
import com.renrelin.sip.tpm.activity.dto.ProjectBomBurstDTO;
import com.renrelin.sip.tpm.activity.vo.ProjectBomBurstVO;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ProjectBomBurstApiServiceImpl implements ProjectBomBurstApiService {

    @Resource
    private ProjectBomBurstService projectBomBurstService;

    /**
     * 保存
     * @param projectBomBurstDTO projectBomBurstDTO
     * @return Boolean
     */
    @Override
    public Boolean save(ProjectBomBurstDTO projectBomBurstDTO){
        // The DTO is turned into an entity here, so the domain service only ever receives
        // ProjectBomBurst entities.
        return projectBomBurstService.save(ProjectBomBurst.toEntity(projectBomBurstDTO));
    }

    /**
     * 批量保存
     * @param projectBomBurstDTO projectBomBurstDTO
     * @return Boolean
     */
    @Override
    public Boolean batchSave(List<ProjectBomBurstDTO> projectBomBurstDTO){
        // CollUtil.isEmpty is true for both null and an empty list. So batchSave(null) and
        // batchSave(List.of()) return Boolean.TRUE without calling the domain service.
        if(CollUtil.isEmpty(projectBomBurstDTO)){
            return Boolean.TRUE;
        }
        // Each DTO is mapped to exactly one entity, and the collected list keeps the input order.
        List<ProjectBomBurst> projectBomBurstList = projectBomBurstDTO.stream().map(ProjectBomBurst::toEntity).collect(Collectors.toList());
        return projectBomBurstService.batchSave(projectBomBurstList);
    }

    /**
     * 根据项目id删除数据
     * @param projectId projectId
     * @return Boolean
     */
    @Override
    public Boolean deleteByProjectId(Long projectId){
        // The project id is forwarded unchecked; what counts as success when no rows match is up
        // to the domain service.
        return projectBomBurstService.deleteByProjectId(projectId);
    }

    /**
     * 根据项目id获取列表
     * @param projectId projectId
     * @return List<ProjectBomBurstVO>
     */
    @Override
    public List<ProjectBomBurstVO> listByProjectId(Long projectId){
        // The domain service already returns ProjectBomBurstVO views, so, unlike the save paths,
        // no conversion happens here.
        return projectBomBurstService.list(projectId);
    }

}
