/*
 * Serves the budget-template dimension from dictionary data rather than a remote hierarchy. Two
 * dictionary types are merged into one code-to-name map, and every list, child, parent and level
 * query is answered from that flat map. Each entry carries level 0 and no parent, so there is
 * nothing to walk. Allocation control always pairs each value with itself.
 */
package com.renrelin.sip.tpm.budget.domain.dimension.handler;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.tpm.budget.domain.dimension.service.BudgetDimensionService;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionListDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetTemplateEnum;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionCommonVO;

import jakarta.annotation.Resource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.stereotype.Component;

/**
 * 预算模板维度
 *
 */
@Slf4j
@Component("budgetTemplate")
public class BudgetTemplateHandler extends DimensionHandler {

	@Resource
	private BudgetDimensionService budgetDimensionService;
	@Resource
	private DictUtil dictUtil;

	@Override
	public String getDimensionCode() {
		return BudgetTemplateEnum.BUDGET_TEMPLATE.getDimensionCode();
	}

	@Override
	public List<BudgetDimensionListDTO> getDataList(Boolean listOrTree) {
		// Unboxing listOrTree throws NullPointerException on null; false only logs that no cascade
		// source exists and still returns the flat list.
		if (!listOrTree) {
			log.info("预算模板不存在级联数据源;");
		}
		Map<String, String> templateMap = getTemplateMap();
		return templateMap.entrySet().stream().map(item -> new BudgetDimensionListDTO(item.getKey(), item.getValue(), 0, null)).collect(Collectors.toList());
	}

	@Override
	public List<BudgetDimensionListDTO> getDataByCode(List<String> codes) {
		Map<String, String> templateMap = getTemplateMap();
		// Keeps the caller's order and length, and an unknown code uses itself as its name, e.g.
		// "X9" -> ("X9", "X9"). A null codes list throws NullPointerException.
		return codes.stream().map(item -> new BudgetDimensionListDTO(item, templateMap.getOrDefault(item, item), 0, null)).collect(Collectors.toList());
	}

	@Override
	public List<BudgetDimensionListDTO> getChildDataByCodeAndLevel(String code, Integer level) {
		// Code and level are ignored; child, tree and parent queries all return the full flat
		// template list.
		return getDataList(true);
	}

	@Override
	public List<BudgetDimensionListDTO> getChildDataTreeByCodeAndLevel(String code, Integer level) {
		return getDataList(true);
	}

	@Override
	public List<BudgetDimensionListDTO> getParentDataByCodeAndLevel(String code, Integer level) {
		return getDataList(true);
	}

	@Override
	public List<RecursiveQueryVO> getParentByLevel(List<String> codes, List<Integer> levels) {
		return null;
	}

	@Override
	public BudgetDimensionCommonVO getByLevel(String code, String level) {
		List<BudgetDimensionCommonVO> commonVOList = dimensionList();
		// Matching runs over flat entries that all have level 0 and an empty parent code; level
		// must parse as an integer.
		return budgetDimensionService.getMatchingCode(commonVOList, code, Integer.valueOf(level));
	}

	@Override
	public Map<String, ImmutablePair<String, String>> getAllocationControlDimension(List<String> dimensionValues, String year, String budgetTemplate,
																				 String budgetOwnerCode, String versionType) {
		// No dimension setting is consulted here, so every value controls itself, e.g. "T1" ->
		// (T1, T1).
		Map<String, ImmutablePair<String, String>> result = new HashMap<>(dimensionValues.size());
		for (String dimensionValue : dimensionValues) {
			result.put(dimensionValue, ImmutablePair.of(dimensionValue, dimensionValue));
		}
		return result;
	}

	/**
	 * 获取维度全集
	 * @return
	 */
	private List<BudgetDimensionCommonVO> dimensionList() {
		Map<String, String> templateMap = getTemplateMap();
		return templateMap.entrySet().stream().map(v -> new BudgetDimensionCommonVO(v.getKey(), "", v.getValue(), 0)).collect(Collectors.toList());
	}

	private Map<String, String> getTemplateMap() {
		Map<String, Map<String, String>> valueNameMapMay = dictUtil.getValueNameMapMay(Arrays.asList("budget_dimension_template", "budget_aop_dimension_template"));
		// When both dictionaries define the same value, the merge keeps whichever entry the stream
		// reaches first, which follows the iteration order of the returned outer map.
		return valueNameMapMay.entrySet().stream().flatMap(v -> v.getValue().entrySet().stream()).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (o, n) -> o));
	}

}
