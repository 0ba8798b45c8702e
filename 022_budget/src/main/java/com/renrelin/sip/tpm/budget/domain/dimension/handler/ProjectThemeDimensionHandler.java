/*
 * Serves the hierarchical project-theme budget dimension, registered as bean "projectTheme",
 * through ProjectThemeClient. Lookups by code map to entries with code and name only, while child
 * and parent lookups also carry level and parent code. When no usable level is given, child
 * results are arranged into a tree by BudgetDimensionService. Parent lookup by level reaches the
 * client only when both the code list and the level list are non-empty, and getByLevel returns
 * null.
 */
package com.renrelin.sip.tpm.budget.domain.dimension.handler;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.dataCenter.client.ProjectThemeClient;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.sip.tpm.budget.domain.dimension.service.BudgetDimensionService;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionListDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetTemplateEnum;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionCommonVO;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component(value = "projectTheme")
public class ProjectThemeDimensionHandler extends DimensionHandler {

    @Resource
    BudgetDimensionService budgetDimensionService;

    @Resource
    ProjectThemeClient projectThemeClient;

    @Override
    public String getDimensionCode() {
        return BudgetTemplateEnum.PROJECT_THEME.getDimensionCode();
    }

    @Override
    public List<BudgetDimensionListDTO> getDataByCode(List<String> codes) {
        List<ProjectThemeVO> data = FeignUtil.data(projectThemeClient.getList(codes));
        // Level and parent are left null here, unlike the child and parent queries. Codes,
        // including null, are passed to the client unchanged.
        return data.stream().map(vo -> new BudgetDimensionListDTO(vo.getCode(), vo.getName(), null, null)).collect(Collectors.toList());
    }

    @Override
    public List<BudgetDimensionListDTO> getChildDataByCodeAndLevel(String code, Integer level) {
        // A null or negative level becomes a null level filter: -1 sends null and 3 sends [3]. An
        // empty code likewise becomes null.
        boolean checkLevel = Objects.isNull(level) || level < 0;
        List<ProjectThemeVO> list = FeignUtil.data(projectThemeClient.getChildDataByCodeAndLevel(StringUtils.isEmpty(code) ? null : Collections.singletonList(code), checkLevel ? null : Collections.singletonList(level)));
        return list.stream().map(vo -> new BudgetDimensionListDTO(vo.getCode(), vo.getName(), vo.getLevel(), vo.getParentCode())).collect(Collectors.toList());
    }

    @Override
    public List<BudgetDimensionListDTO> getChildDataTreeByCodeAndLevel(String code, Integer level) {
        List<BudgetDimensionListDTO> childDataByCodeAndLevel = getChildDataByCodeAndLevel(code, level);
        // A level of zero or above returns the flat list. Only a null or negative level, which
        // queried without a level filter, is built into a tree.
        if (!Objects.isNull(level) && level >= 0) {
            return childDataByCodeAndLevel;
        }
        return budgetDimensionService.toTree(childDataByCodeAndLevel, null);
    }

    @Override
    public List<BudgetDimensionListDTO> getParentDataByCodeAndLevel(String code, Integer level) {
        // A negative level is dropped here as well as a null one, matching the child query, while
        // the code is passed as is.
        List<ProjectThemeVO> data = FeignUtil.data(projectThemeClient.getParentDataByCodeAndLevel(code, (Objects.isNull(level) || level < 0) ? null : Collections.singletonList(level)));
        return data.stream().map(vo -> new BudgetDimensionListDTO(vo.getCode(), vo.getName(), vo.getLevel(), vo.getParentCode())).collect(Collectors.toList());
    }

    @Override
    public List<RecursiveQueryVO> getParentByLevel(List<String> codes, List<Integer> levels) {
        // If either list is null or empty, the method returns an empty list and skips the remote
        // call.
        if (CollUtil.isEmpty(codes) || CollUtil.isEmpty(levels)) {
            return Collections.emptyList();
        }
        return FeignUtil.data(projectThemeClient.getParentCodeByLevel(codes, levels));
    }

    @Override
    public BudgetDimensionCommonVO getByLevel(String code, String level) {
        return null;
    }

}
