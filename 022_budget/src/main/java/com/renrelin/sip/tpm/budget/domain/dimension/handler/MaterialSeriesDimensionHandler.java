/*
 * Serves the hierarchical material-series budget dimension, registered as bean "materialSeries".
 * It queries MaterialSeriesClient and maps each series to a BudgetDimensionListDTO that carries
 * code, name, level, parent code and business-zone bitmap. Child results come back flat, or are
 * built into a tree by BudgetDimensionService.toTree when no usable level is given. Parent lookups
 * by level reach the client only when both the code list and the level list are non-empty.
 * getByLevel loads series from an unfiltered query and lets BudgetDimensionService pick the
 * matching entry.
 */
package com.renrelin.sip.tpm.budget.domain.dimension.handler;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.SeriesQueryDTO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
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

@Component(value = "materialSeries")
public class MaterialSeriesDimensionHandler extends DimensionHandler {

    @Resource
    BudgetDimensionService budgetDimensionService;

    @Resource
    MaterialSeriesClient materialSeriesClient;

    @Override
    public String getDimensionCode() {
        return BudgetTemplateEnum.MATERIAL_SERIES.getDimensionCode();
    }

    @Override
    public List<BudgetDimensionListDTO> getDataByCode(List<String> codes) {
        List<MaterialSeriesVO> data = FeignUtil.data(materialSeriesClient.query(new SeriesQueryDTO(codes)));
        return data.stream().map(vo -> new BudgetDimensionListDTO(vo.getCode(), vo.getName(), vo.getLevel(), vo.getParentCode(), vo.getBusinessZoneBitmap())).collect(Collectors.toList());
    }

    @Override
    public List<BudgetDimensionListDTO> getChildDataByCodeAndLevel(String code, Integer level) {
        // A null or negative level means no level filter and is sent as null instead of a
        // one-element list: level -1 sends null, level 2 sends [2]. An empty code is likewise sent
        // as null.
        boolean checkLevel = Objects.isNull(level) || level < 0;
        List<MaterialSeriesVO> list = FeignUtil.data(materialSeriesClient.getChildDataByCodeAndLevel(StringUtils.isEmpty(code) ? null : Collections.singletonList(code), checkLevel ? null : Collections.singletonList(level)));
        return list.stream().map(vo -> new BudgetDimensionListDTO(vo.getCode(), vo.getName(), vo.getLevel(), vo.getParentCode(), vo.getBusinessZoneBitmap())).collect(Collectors.toList());
    }

    @Override
    public List<BudgetDimensionListDTO> getChildDataTreeByCodeAndLevel(String code, Integer level) {
        List<BudgetDimensionListDTO> childDataByCodeAndLevel = getChildDataByCodeAndLevel(code, level);
        // With a level of zero or above, the flat list is returned as is. Only the unfiltered
        // case, a null or negative level, is shaped into a tree, with null passed as the second
        // argument to toTree.
        if (!Objects.isNull(level) && level >= 0) {
            return childDataByCodeAndLevel;
        }
        return budgetDimensionService.toTree(childDataByCodeAndLevel, null);
    }

    @Override
    public List<BudgetDimensionListDTO> getParentDataByCodeAndLevel(String code, Integer level) {
        // Unlike the child query, only a null level is dropped here: a negative level such as -1
        // is still sent as [-1]. The code is passed through even when empty.
        List<MaterialSeriesVO> data = FeignUtil.data(materialSeriesClient.getParentDataByCodeAndLevel(code, Objects.isNull(level) ? null : Collections.singletonList(level)));
        return data.stream().map(vo -> new BudgetDimensionListDTO(vo.getCode(), vo.getName(), vo.getLevel(), vo.getParentCode(), vo.getBusinessZoneBitmap())).collect(Collectors.toList());
    }

    @Override
    public List<RecursiveQueryVO> getParentByLevel(List<String> codes, List<Integer> levels) {
        // If either list is null or empty, the method returns an empty list without a remote call.
        if (CollUtil.isEmpty(codes) || CollUtil.isEmpty(levels)) {
            return Collections.emptyList();
        }
        return FeignUtil.data(materialSeriesClient.getParentCodeByLevel(codes, levels));
    }

    @Override
    public BudgetDimensionCommonVO getByLevel(String code, String level) {
        List<BudgetDimensionCommonVO> commonVOList = dimensionList();
        // The level arrives as a string and is parsed with Integer.valueOf, so a null or
        // non-numeric value throws NumberFormatException before any matching.
        return budgetDimensionService.getMatchingCode(commonVOList, code, Integer.valueOf(level));
    }
    /**
     * Builds the candidate list for getByLevel on each call from a SeriesQueryDTO with no codes
     * set. The constructor takes code, parent code, name, level, which is a different order from
     * the list DTO.
     */
    private List<BudgetDimensionCommonVO> dimensionList() {
        List<MaterialSeriesVO> materialSeriesVOList = FeignUtil.data(materialSeriesClient.query(new SeriesQueryDTO()));
        return materialSeriesVOList.stream().map(v->{
            return new BudgetDimensionCommonVO(v.getCode(), v.getParentCode(),
                    v.getName(), v.getLevel());
        }).collect(Collectors.toList());
    }
}
