/*
 * Base for the budget dimension handlers: each subclass supplies its dimension code and remote
 * lookups for values, children and ancestors by level, while this class turns raw dimension values
 * into (allocation, control) pairs from the stored budget setting. getDimensionMap extracts
 * distinct non-null codes from DTOs and hands them to getAllocationControlDimension. That method
 * reads the setting through the shared settings service, asks the subclass's getParentByLevel for
 * ancestors at the configured granularity levels, and substitutes those ancestors. getDataList
 * picks the flat or tree child lookup with no code and no level.
 */
package com.renrelin.sip.tpm.budget.domain.dimension.handler;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingDimensionsServiceImpl;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionListDTO;
import com.renrelin.sip.tpm.budget.dto.DimensionDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionCommonVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSelectorVO;
import com.renrelin.sip.tpm.budget.vo.DimensionSettingVO;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

public abstract class DimensionHandler{

    /**
     * Used by subclasses only through getDimensionSetting.
     */
    @Resource
    private BudgetSettingDimensionsServiceImpl budgetSettingDimensionsService;

    public abstract String getDimensionCode();

    public abstract List<BudgetDimensionListDTO> getDataByCode(List<String> code);

    /**
     * TRUE selects the flat list; FALSE or null selects the tree. Both pass null code and level,
     * which the handlers shown treat as no filter.
     */
    public List<BudgetDimensionListDTO> getDataList(Boolean listOrTree) {
        if (Boolean.TRUE.equals(listOrTree)) {
            return getChildDataByCodeAndLevel(null, null);
        } else {
            return getChildDataTreeByCodeAndLevel(null, null);
        }
    }

    public abstract List<BudgetDimensionListDTO> getChildDataByCodeAndLevel(String code, Integer level);

    public abstract List<BudgetDimensionListDTO> getChildDataTreeByCodeAndLevel(String code, Integer level);

    /**
     * 废弃接口，统一通过getParentByLevel接口处理
     * @param code
     * @param level
     * @return
     */
    @Deprecated
    public abstract List<BudgetDimensionListDTO> getParentDataByCodeAndLevel(String code, Integer level);

    public abstract List<RecursiveQueryVO> getParentByLevel(List<String> codes, List<Integer> levels);
    @Deprecated
    public abstract BudgetDimensionCommonVO getByLevel(String code, String level);


    /**
     * 获取维度配置信息
     * @param dimensionCode
     * @param year
     * @param budgetTemplate
     * @param budgetOwnerCode
     * @param versionType
     * @return
     */
    protected DimensionSettingVO getDimensionSetting(String dimensionCode, String year, String budgetTemplate, String budgetOwnerCode, String versionType){
        // Callers treat a null result as no configuration for this dimension.
        return budgetSettingDimensionsService.queryInfo(dimensionCode, year, budgetTemplate, budgetOwnerCode, versionType);
    }

    public List<String> getDimensionCodeSet(List<? extends DimensionDTO> sourceList, Function<? super DimensionDTO, String> mapper){
        // Nulls are dropped and duplicates removed in first-seen order: mapped values [A, null, A,
        // B] give [A, B].
        return sourceList.stream().map(mapper).filter(Objects::nonNull).distinct().collect(Collectors.toList());
    }

    /**
     * 获取明细映射、控制映射
     */
    public Map<String, ImmutablePair<String, String>> getDimensionMap(List<? extends DimensionDTO> sourceList, Function<? super DimensionDTO, String> mapper, String settingYear, String budgetTemplate, String budgetOwnerCode, String versionType){
        List<String> dimensionCodeSet = this.getDimensionCodeSet(sourceList, mapper);
        // With no codes the setting is never read and an empty mutable map is returned.
        if (CollUtil.isEmpty(dimensionCodeSet)) {
            return new HashMap<>();
        }
        return this.getAllocationControlDimension(dimensionCodeSet, settingYear, budgetTemplate, budgetOwnerCode, versionType);
    }

    /**
     * 获取控制维度和分配维度解析的接口
     * @param dimensionValues
     * @param year
     * @return
     */
    public Map<String, ImmutablePair<String, String>> getAllocationControlDimension(List<String> dimensionValues, String year, String budgetTemplate, String budgetOwnerCode, String versionType) {
        // 获取配置
        DimensionSettingVO dimensionSetting = this.getDimensionSetting(getDimensionCode(), year, budgetTemplate, budgetOwnerCode, versionType);
        // One entry per input value; a repeated value overwrites its earlier entry with an
        // identical pair.
        Map<String, ImmutablePair<String, String>> result = new HashMap<>(dimensionValues.size());
        // 明细和控制都是自己
        if (dimensionSetting == null) {
            for (String dimensionValue : dimensionValues) {
                result.put(dimensionValue, ImmutablePair.of(dimensionValue, dimensionValue));
            }
            return result;
        }
        // 获取对应层级
        List<Integer> levelList = new ArrayList<>(2);
        // A blank or "-1" granularity means no level. Any other text must parse as an integer, or
        // parseInt throws NumberFormatException. The control level is added before the allocation
        // level.
        if (StringUtils.isNotBlank(dimensionSetting.getControlGranularity()) && !"-1".equals(dimensionSetting.getControlGranularity())) {
            levelList.add(Integer.parseInt(dimensionSetting.getControlGranularity()));
        }
        if (StringUtils.isNotBlank(dimensionSetting.getAllocationGranularity()) && !"-1".equals(dimensionSetting.getAllocationGranularity())) {
            levelList.add(Integer.parseInt(dimensionSetting.getAllocationGranularity()));
        }
        // 获取到数据
        Map<String, Map<Integer, String>> map = RecursiveQueryVO.getParentMap(getParentByLevel(dimensionValues, CollUtil.distinct(levelList)));
        // 专门用于显示控制和明细用
        for (String dimensionValue : dimensionValues) {
            String allocationDimension = dimensionValue;
            String controlDimension = dimensionValue;
            // Null when no ancestors came back for this value; the checks below then keep the
            // defaults.
            Map<Integer, String> levelMap = map.get(dimensionValue);
            // 控制维度
            if (Boolean.FALSE.equals(dimensionSetting.getIsControlDimension())) {
                // Only an explicit FALSE clears control; a null flag keeps the value itself.
                controlDimension = null;
            }
            // An ancestor found at the control granularity replaces the default, even a cleared
            // one. Example: value C3, control granularity "1", ancestors {1: C1, 2: C2} give
            // control C1. If level 1 is absent or blank, control stays C3, or null when the flag
            // is FALSE.
            if (ObjectUtil.isNotEmpty(dimensionSetting.getControlGranularity()) && !"-1".equals(dimensionSetting.getControlGranularity()) && ObjectUtil.isNotEmpty(levelMap) && StringUtils.isNotBlank(levelMap.get(Integer.parseInt(dimensionSetting.getControlGranularity())))) {
                controlDimension = levelMap.get(Integer.parseInt(dimensionSetting.getControlGranularity()));
            }
            // 明细维度
            if (Boolean.FALSE.equals(dimensionSetting.getIsAllocationDimension())) {
                // As for control, only an explicit FALSE clears the allocation value.
                allocationDimension = null;
            }
            if (ObjectUtil.isNotEmpty(dimensionSetting.getAllocationGranularity()) && !"-1".equals(dimensionSetting.getAllocationGranularity()) && ObjectUtil.isNotEmpty(levelMap) && StringUtils.isNotBlank(levelMap.get(Integer.parseInt(dimensionSetting.getAllocationGranularity())))) {
                // Same override at the allocation granularity: with granularity "2", the C3
                // example above gets allocation C2.
                allocationDimension = levelMap.get(Integer.parseInt(dimensionSetting.getAllocationGranularity()));
            }
            // 明细维度、控制维度
            result.put(dimensionValue, ImmutablePair.of(allocationDimension, controlDimension));
        }
        return result;
    }

    /**
     * 该方法已废弃
     * 获取维度下属列表
     * @param dimensionKeys
     * @param year
     * @return
     */
    @Deprecated
    public List<BudgetSelectorVO> findDimensionDownList(List<String> dimensionKeys, String year){
        // Always an empty list; dimension keys and year are not used.
        return new ArrayList<>(0);
    }
}
