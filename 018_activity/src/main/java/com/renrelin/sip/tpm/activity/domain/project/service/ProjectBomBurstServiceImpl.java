/*
 * Stores and reads a project's BOM split rows through a MyBatis-Plus mapper, and turns them into
 * view objects with display names. On reads, toVOListByEntity builds three lookup maps once per
 * batch: specification names from the "bom_specs" dictionary, budget brand names from a remote
 * material series query, and category names from the "bom_category" dictionary. It then copies
 * each entity and fills in the names. On writes, the operator is stamped from the token user
 * before insert. replace deletes all of a project's rows and then inserts fresh rows with new ids,
 * all in one transaction.
 */
package com.renrelin.sip.tpm.activity.domain.project.service;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.SeriesQueryDTO;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectBomBurst;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectBomBurstMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectBomBurstDTO;
import com.renrelin.sip.tpm.activity.vo.ProjectBomBurstVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 项目BOM拆分 服务实现类
 *
 */
@Service
public class ProjectBomBurstServiceImpl extends MyBaseService<ProjectBomBurstMapper, ProjectBomBurst> implements ProjectBomBurstService {

    @Resource
    private ProjectBomBurstMapper projectBomBurstMapper;

    @Resource
    private DictUtil dictUtil;

    @Resource
    private MaterialSeriesClient materialSeriesClient;

    @Override
    public boolean save(ProjectBomBurst entity) {
        // Operator fields come from the current token user. The result is true only when the
        // insert reports at least one row.
        projectBomBurstMapper.setOperationUser(entity, getTokenUser());
        return projectBomBurstMapper.insert(entity) > 0;
    }

    @Override
    public List<ProjectBomBurstVO> list(Long projectId) {
        List<ProjectBomBurst> projectBomBurstList = projectBomBurstMapper.selectList(Wrappers.<ProjectBomBurst>lambdaQuery()
                .eq(ProjectBomBurst::getProjectId, projectId));
        return toVOListByEntity(projectBomBurstList);
    }

    @Override
    public List<ProjectBomBurstVO> toVOList(List<ProjectBomBurstDTO> list) {
        if (CollUtil.isEmpty(list)) {
            return Collections.emptyList();
        }
        // Null DTOs are dropped and nothing is persisted. Passing a null projectId to toEntity
        // keeps whatever projectId the DTO carries.
        List<ProjectBomBurst> projectBomBurstList = list.stream()
                .filter(Objects::nonNull)
                .map(item -> toEntity(item, null))
                .toList();
        return toVOListByEntity(projectBomBurstList);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean batchSave(List<ProjectBomBurst> list) {
        // A null or empty list counts as success and does not touch the database.
        if (CollUtil.isEmpty(list)) {
            return Boolean.TRUE;
        }
        list.forEach(item -> projectBomBurstMapper.setOperationUser(item, getTokenUser()));
        // The batch size equals the list size, so all rows go in a single batch.
        return saveBatch(list, list.size());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean replace(Long projectId, List<ProjectBomBurstDTO> list) {
        // The delete runs before the empty check, so a null or empty list clears every row of the
        // project.
        delete(projectId);
        if (CollUtil.isEmpty(list)) {
            return true;
        }
        List<ProjectBomBurst> projectBomBurstList = list.stream()
                .filter(Objects::nonNull)
                .map(item -> toEntity(item, projectId))
                .peek(item -> {
                    // Each row gets a new IdWorker id, replacing any id copied from the DTO.
                    item.setId(IdWorker.getId());
                    projectBomBurstMapper.setOperationUser(item, getTokenUser(), Boolean.TRUE);
                })
                .toList();
        // A failed batch insert raises SQL_ERROR, which rolls back the earlier delete.
        Asserts.fail(!saveBatch(projectBomBurstList), BusinessErrorCode.SQL_ERROR);
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean deleteByProjectId(Long projectId) {
        // Returns TRUE even when no row matched the project id.
        projectBomBurstMapper.delete(Wrappers.<ProjectBomBurst>lambdaQuery()
                .eq(ProjectBomBurst::getProjectId, projectId));
        return Boolean.TRUE;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean delete(Long projectId) {
        // Uses the same condition as deleteByProjectId and also reports success when zero rows are
        // deleted.
        projectBomBurstMapper.delete(Wrappers.<ProjectBomBurst>lambdaQuery()
                .eq(ProjectBomBurst::getProjectId, projectId));
        return true;
    }

    private List<ProjectBomBurstVO> toVOListByEntity(List<ProjectBomBurst> projectBomBurstList) {
        if (CollUtil.isEmpty(projectBomBurstList)) {
            return Collections.emptyList();
        }
        // Each map is built once for the whole list, so the remote call and the dictionary reads
        // happen once per batch, not once per row.
        Map<String, String> specificationNameMap = buildSpecificationNameMap(projectBomBurstList);
        Map<String, String> budgetBrandNameMap = buildBudgetBrandNameMap(projectBomBurstList);
        // A null dictionary result becomes an empty map, so every category lookup then yields
        // null.
        Map<String, String> bomCategoryNameMap = Optional.ofNullable(dictUtil.getValueNameMap("bom_category"))
                .orElse(Collections.emptyMap());

        return projectBomBurstList.stream()
                .map(projectBomBurst -> {
                    ProjectBomBurstVO vo = new ProjectBomBurstVO();
                    BeanUtils.copyProperties(projectBomBurst, vo);
                    vo.setSpecificationNames(joinSpecificationNames(projectBomBurst.getSpecificationCodes(), specificationNameMap));
                    // A row whose brand code is blank or unknown gets a null budget brand name.
                    vo.setBudgetBrandName(budgetBrandNameMap.get(projectBomBurst.getBudgetBrandCode()));
                    // Both the category and the material group are resolved against the same
                    // "bom_category" dictionary. The entity's categoryName field holds the key and
                    // the VO's category receives the display name.
                    vo.setCategory(bomCategoryNameMap.get(projectBomBurst.getCategoryName()));
                    vo.setMaterialGroupName(bomCategoryNameMap.get(projectBomBurst.getMaterialGroup()));
                    return vo;
                })
                .toList();
    }

    private Map<String, String> buildBudgetBrandNameMap(List<ProjectBomBurst> projectBomBurstList) {
        // Only distinct non-blank codes are sent. When none remain, the remote query is skipped
        // entirely.
        List<String> budgetBrandCodes = projectBomBurstList.stream()
                .map(ProjectBomBurst::getBudgetBrandCode)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .toList();
        if (CollUtil.isEmpty(budgetBrandCodes)) {
            return Collections.emptyMap();
        }
        List<MaterialSeriesVO> materialSeriesVOS = FeignUtil.data(materialSeriesClient.query(new SeriesQueryDTO(budgetBrandCodes)));
        if (CollUtil.isEmpty(materialSeriesVOS)) {
            return Collections.emptyMap();
        }
        // Entries with blank codes are dropped. If a code repeats, the first name wins, and
        // insertion order follows the response.
        return materialSeriesVOS.stream()
                .filter(item -> StringUtils.isNotBlank(item.getCode()))
                .collect(Collectors.toMap(
                        MaterialSeriesVO::getCode,
                        MaterialSeriesVO::getName,
                        (v1, v2) -> v1,
                        LinkedHashMap::new
                ));
    }

    private Map<String, String> buildSpecificationNameMap(List<ProjectBomBurst> projectBomBurstList) {
        // Codes from all rows are trimmed, blanks are dropped, and duplicates are removed, keeping
        // the order in which codes first appear.
        Set<String> specificationCodes = projectBomBurstList.stream()
                .map(ProjectBomBurst::getSpecificationCodes)
                .filter(CollUtil::isNotEmpty)
                .flatMap(Collection::stream)
                .map(String::trim)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        if (CollUtil.isEmpty(specificationCodes)) {
            return Collections.emptyMap();
        }
        Map<String, String> specificationNameMap = dictUtil.getValueNameMap("bom_specs");
        if (specificationNameMap == null || specificationNameMap.isEmpty()) {
            return Collections.emptyMap();
        }
        // Only codes present in the dictionary are kept, so the result contains just the
        // resolvable codes.
        return specificationCodes.stream()
                .filter(specificationNameMap::containsKey)
                .collect(Collectors.toMap(
                        Function.identity(),
                        specificationNameMap::get,
                        (v1, v2) -> v1,
                        LinkedHashMap::new
                ));
    }

    private String joinSpecificationNames(List<String> specificationCodes, Map<String, String> specificationNameMap) {
        if (CollUtil.isEmpty(specificationCodes)) {
            return "";
        }
        // Codes are trimmed to match the trimmed keys of the map. Unknown codes and blank names
        // are skipped. For example, codes [" A ", "B", "X"] with A→Small and B→Large give
        // "Small,Large"; an empty list gives "".
        return specificationCodes.stream()
                .map(String::trim)
                .filter(StringUtils::isNotBlank)
                .map(specificationNameMap::get)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.joining(","));
    }

    private ProjectBomBurst toEntity(ProjectBomBurstDTO dto, Long projectId) {
        ProjectBomBurst entity = new ProjectBomBurst();
        // Same-named properties are copied from the DTO. The projectId argument overrides the
        // copied value only when it is non-null.
        BeanUtils.copyProperties(dto, entity);
        if (projectId != null) {
            entity.setProjectId(projectId);
        }
        return entity;
    }

    @Override
    public List<ProjectBomBurst> listByProjectId(Long projectId) {
        // Returns the raw entities without any name lookups, unlike list.
        return projectBomBurstMapper.selectList(Wrappers.<ProjectBomBurst>lambdaQuery()
                .eq(ProjectBomBurst::getProjectId, projectId));
    }
}
