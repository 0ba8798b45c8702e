/*
 * Provides the customer hierarchy dimension through the remote customer client. getDataList is
 * overridden to call dedicated whole-list and tree endpoints. Tree results keep their nesting
 * through the recursive toBudgetDimensionListDTO, while flat lookups map only code, name, level
 * and parent code. getByLevel loads the whole hierarchy as a flat list and leaves matching to
 * BudgetDimensionService.getMatchingCode. Allocation and control mapping is inherited and resolves
 * ancestors through getParentByLevel.
 */
package com.renrelin.sip.tpm.budget.domain.dimension.handler;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.tpm.budget.domain.dimension.service.BudgetDimensionService;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionListDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionCommonVO;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * The bean name equals the code returned by getDimensionCode and is the key
 * DimensionHandlerStrategy uses.
 */
@Component(value = "hierarchy")
public class HierarchyDimensionHandler extends DimensionHandler {

    @Resource
    BudgetDimensionService budgetDimensionService;

    @Resource
    CustomerRelatedClient customerRelatedClient;

    @Override
    public String getDimensionCode() {
        return "hierarchy";
    }

    @Override
    public List<BudgetDimensionListDTO> getDataList(Boolean listOrTree) {
        List<HierarchyVO> hierarchyVOS;
        // TRUE fetches the whole hierarchy flat; FALSE or null fetches the tree, passing an empty
        // string rather than null as its argument.
        if (Boolean.TRUE.equals(listOrTree)) {
            hierarchyVOS = FeignUtil.data(customerRelatedClient.getHierarchyAll());
        } else {
            hierarchyVOS = FeignUtil.data(customerRelatedClient.getHierarchyTree(""));
        }
        // Each root is converted recursively, so nested children survive the mapping.
        return hierarchyVOS.stream().map(this::toBudgetDimensionListDTO).collect(Collectors.toList());
    }

    /**
     * 递归的方式填充child数据
     * @param hierarchyVO
     * @return
     */
    private BudgetDimensionListDTO toBudgetDimensionListDTO(HierarchyVO hierarchyVO) {
        // Recursion goes as deep as the tree; a node without children keeps child unset instead of
        // getting an empty list.
        BudgetDimensionListDTO budgetDimensionListDTO = new BudgetDimensionListDTO(hierarchyVO.getHierarchyCode(), hierarchyVO.getHierarchyName(), hierarchyVO.getLevel(), hierarchyVO.getParentCode());
        if (CollUtil.isNotEmpty(hierarchyVO.getChild())) {
            List<BudgetDimensionListDTO> child = new ArrayList<>();
            for (HierarchyVO vo : hierarchyVO.getChild()) {
                BudgetDimensionListDTO childDTO = toBudgetDimensionListDTO(vo);
                child.add(childDTO);
            }
            budgetDimensionListDTO.setChild(child);
        }
        return budgetDimensionListDTO;
    }

    @Override
    public List<BudgetDimensionListDTO> getDataByCode(List<String> codes) {
        // Null or empty codes return the whole flat hierarchy through getDataList(true) instead of
        // an empty result.
        if (CollUtil.isEmpty(codes)) {
            return getDataList(true);
        }
        List<HierarchyVO> hierarchyVOS = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(codes));
        return hierarchyVOS.stream().map(hierarchyVO -> new BudgetDimensionListDTO(hierarchyVO.getHierarchyCode(), hierarchyVO.getHierarchyName(), hierarchyVO.getLevel(), hierarchyVO.getParentCode())).collect(Collectors.toList());
    }

    @Override
    public List<BudgetDimensionListDTO> getChildDataByCodeAndLevel(String code, Integer level) {
        // isBlank makes a whitespace-only code count as no code filter; a null or negative level
        // sends no level filter.
        List<HierarchyVO> hierarchyVOS = FeignUtil.data(customerRelatedClient.getHierarchyVOChildList(StringUtils.isBlank(code) ? null : Arrays.asList(code), level == null || level < 0 ? null : Arrays.asList(level)));
        return hierarchyVOS.stream().map(hierarchyVO -> new BudgetDimensionListDTO(hierarchyVO.getHierarchyCode(), hierarchyVO.getHierarchyName(), hierarchyVO.getLevel(), hierarchyVO.getParentCode())).collect(Collectors.toList());
    }

    @Override
    public List<BudgetDimensionListDTO> getChildDataTreeByCodeAndLevel(String code, Integer level) {
        // Same filters as the flat child lookup, but the tree response is converted recursively.
        List<HierarchyVO> hierarchyVOS = FeignUtil.data(customerRelatedClient.getHierarchyVOChildTree(StringUtils.isBlank(code) ? null : Arrays.asList(code), level == null || level < 0 ? null : Arrays.asList(level)));
        return hierarchyVOS.stream().map(this::toBudgetDimensionListDTO).collect(Collectors.toList());
    }

    @Override
    public List<BudgetDimensionListDTO> getParentDataByCodeAndLevel(String code, Integer level) {
        // The code is passed unchanged; only the level follows the null-or-negative rule.
        List<HierarchyVO> hierarchyVOS = FeignUtil.data(customerRelatedClient.getHierarchyParentList(code, level == null || level < 0 ? null : Arrays.asList(level)));
        return hierarchyVOS.stream().map(hierarchyVO -> new BudgetDimensionListDTO(hierarchyVO.getHierarchyCode(), hierarchyVO.getHierarchyName(), hierarchyVO.getLevel(), hierarchyVO.getParentCode())).collect(Collectors.toList());
    }

    @Override
    public List<RecursiveQueryVO> getParentByLevel(List<String> codes, List<Integer> levels) {
        // No remote call when either list is empty, which is the inherited mapping's case when no
        // granularity is configured.
        if (CollUtil.isEmpty(codes) || CollUtil.isEmpty(levels)) {
            return Collections.emptyList();
        }
        return FeignUtil.data(customerRelatedClient.getParentCodeByLevel(codes, levels));
    }

    @Override
    public BudgetDimensionCommonVO getByLevel(String code, String level) {
        List<BudgetDimensionCommonVO> commonVOList = dimensionList();
        // Fetches the full hierarchy on every call; Integer.valueOf throws NumberFormatException
        // for a null or non-numeric level.
        return budgetDimensionService.getMatchingCode(commonVOList, code, Integer.valueOf(level));
    }



    private List<BudgetDimensionCommonVO> dimensionList() {
        List<HierarchyVO> hierarchyVOList = FeignUtil.data(customerRelatedClient.getHierarchyAll());
        // BudgetDimensionCommonVO takes code, parent code, name, level, an order unlike
        // BudgetDimensionListDTO's code, name, level, parent code.
        return hierarchyVOList.stream().map(v -> new BudgetDimensionCommonVO(v.getHierarchyCode(), v.getParentCode(), v.getHierarchyName(), v.getLevel())).collect(Collectors.toList());
    }
}
