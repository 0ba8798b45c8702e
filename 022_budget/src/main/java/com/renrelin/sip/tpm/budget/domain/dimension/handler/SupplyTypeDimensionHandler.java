/*
 * Serves the supply-type budget dimension, registered as bean "supplyType", from the dictionary
 * "budget_dimension_supply_type" read through DictUtil. Dictionary values become codes and their
 * names become labels, filtered by the requested codes, and the child and tree lookups reuse this
 * with one code. Parent lookup uses the inherited getDataList, and allocation control follows the
 * dimension setting. The level-based queries return null.
 */
package com.renrelin.sip.tpm.budget.domain.dimension.handler;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionListDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetTemplateEnum;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionCommonVO;
import com.renrelin.sip.tpm.budget.vo.DimensionSettingVO;

import jakarta.annotation.Resource;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.stereotype.Component;

@Component(value = "supplyType")
@Slf4j
public class SupplyTypeDimensionHandler extends DimensionHandler {
	@Resource
	private DictUtil dictUtil;

	@Override
	public String getDimensionCode() {
		return BudgetTemplateEnum.SUPPLY_TYPE.getDimensionCode();
	}
	
	/**
	 * getDataByCode calls this once, so the keys it filters and the names it attaches come from
	 * the same map.
	 */
	private Map<String,String> getDictMap() {
		return dictUtil.getValueNameMap("budget_dimension_supply_type");
	}
	
	@Override
	public List<BudgetDimensionListDTO> getDataByCode(List<String> codes) {
		Map<String, String> dictMap = getDictMap();
		// Results follow the map's key iteration order. Null or empty codes keep every key, while
		// codes ["X"] with no such key give an empty list.
		return dictMap.keySet().stream().filter(e -> CollectionUtils.isEmpty(codes) || codes.contains(e))
				.map(item -> new BudgetDimensionListDTO(item, dictMap.get(item),null, null, null))
				.collect(Collectors.toList());
	}
	
	@Override
	public List<BudgetDimensionListDTO> getChildDataByCodeAndLevel(String code, Integer level) {
		// Level is ignored. An empty code returns every dictionary entry, and a non-empty code
		// returns at most the one match.
		return getDataByCode(StringUtils.isEmpty(code) ? null : Collections.singletonList(code));
	}
	
	@Override
	public List<BudgetDimensionListDTO> getChildDataTreeByCodeAndLevel(String code, Integer level) {
		// The dimension is flat, so the tree lookup returns the same list as the child lookup.
		return getDataByCode(StringUtils.isEmpty(code) ? null : Collections.singletonList(code));
	}
	
	@Override
	public List<BudgetDimensionListDTO> getParentDataByCodeAndLevel(String code, Integer level) {
		// Both arguments are ignored, so every call yields the inherited getDataList result.
		return getDataList(Boolean.TRUE);
	}
	
	@Override
	public List<RecursiveQueryVO> getParentByLevel(List<String> codes, List<Integer> levels) {
		return null;
	}

	@Override
	public Map<String, ImmutablePair<String,String>> getAllocationControlDimension(List<String> dimensionValues, String year, String budgetTemplate, String budgetOwnerCode, String versionType) {
		DimensionSettingVO dimensionSetting = getDimensionSetting(getDimensionCode(), year, budgetTemplate, budgetOwnerCode, versionType);
		Map<String, ImmutablePair<String,String>> result = new HashMap<>(dimensionValues.size());
		// A missing setting counts as a control dimension and pairs each value with itself. When
		// the setting is not a control dimension, each value is paired with null, so "S1" yields
		// ("S1", null).
		if (dimensionSetting == null || Boolean.TRUE.equals(dimensionSetting.getIsControlDimension())) {
			for (String dimensionValue : dimensionValues) {
				result.put(dimensionValue, ImmutablePair.of(dimensionValue, dimensionValue));
			}
		}else {
			for (String dimensionValue : dimensionValues) {
				result.put(dimensionValue, ImmutablePair.of(dimensionValue, null));
			}
		}
		return result;
	}

	@Override
	public BudgetDimensionCommonVO getByLevel(String code, String level) {
		return null;
	}
}
