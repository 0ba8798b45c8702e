/*
 * Serves the budget-type dimension by querying ExpenseRelatedClient and mapping each
 * BudgetTypeVO's code, name, level and parent into BudgetDimensionListDTO. Child queries without a
 * usable level are rebuilt into a tree through BudgetDimensionService, while parent queries and
 * recursive parent lookups go straight to the client. Lookup by level is not supported and returns
 * null.
 */
package com.renrelin.sip.tpm.budget.domain.dimension.handler;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.dto.BudgetQueryDTO;
import com.renrelin.sip.dataCenter.vo.BudgetTypeVO;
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

/**
 * 预算类型
 *
 */
@Component("budgetType")
public class BudgetTypeDimensionHandler extends DimensionHandler {


	@Resource
	BudgetDimensionService budgetDimensionService;
	@Resource
	ExpenseRelatedClient expenseRelatedClient;

	@Override
	public String getDimensionCode() {
		return BudgetTemplateEnum.BUDGET_TYPE.getDimensionCode();
	}

	@Override
	public List<BudgetDimensionListDTO> getDataByCode(List<String> codes) {
		// Codes are wrapped in a BudgetQueryDTO as given; level and parent stay null in this
		// mapping, unlike the child and parent queries.
		List<BudgetTypeVO> data = FeignUtil.data(expenseRelatedClient.queryBudgetType(new BudgetQueryDTO(codes)));
		return data.stream().map(vo -> new BudgetDimensionListDTO(vo.getBudgetTypeCode(), vo.getBudgetTypeName(),null, null)).collect(Collectors.toList());
	}

	@Override
	public List<BudgetDimensionListDTO> getChildDataByCodeAndLevel(String code, Integer level) {
		// checkLevel is true when no level filter should be sent; e.g. level 3 sends [3], while
		// level -1 or null sends null.
		boolean checkLevel = Objects.isNull(level) || level < 0;
		List<BudgetTypeVO> list = FeignUtil.data(expenseRelatedClient.getBudgetTypeChildByCodeAndLevel(
				StringUtils.isEmpty(code) ? null :  Collections.singletonList(code), checkLevel ? null : Collections.singletonList(level)));
		return list.stream().map(vo -> new BudgetDimensionListDTO(vo.getBudgetTypeCode(), vo.getBudgetTypeName(), vo.getLevel(), vo.getParentCode())).collect(Collectors.toList());
	}

	@Override
	public List<BudgetDimensionListDTO> getChildDataTreeByCodeAndLevel(String code, Integer level) {
		List<BudgetDimensionListDTO> childDataByCodeAndLevel = getChildDataByCodeAndLevel(code, level);
		// Same condition as checkLevel: unfiltered results become a tree with a null root,
		// filtered results stay flat.
		if (Objects.isNull(level) || level < 0) {
			return budgetDimensionService.toTree(childDataByCodeAndLevel, null);
		}else {
			return childDataByCodeAndLevel;
		}
	}

	@Override
	public List<BudgetDimensionListDTO> getParentDataByCodeAndLevel(String code, Integer level) {
		// Only a non-null, non-negative level becomes a one-element list; the code is sent as it
		// is, even when blank.
		List<BudgetTypeVO> data = FeignUtil.data(expenseRelatedClient.getBudgetTypeParentByCodeAndLevel(code, !Objects.isNull(level) && level >= 0 ? Collections.singletonList(level) : null));
		return data.stream().map(vo -> new BudgetDimensionListDTO(vo.getBudgetTypeCode(), vo.getBudgetTypeName(), vo.getLevel(), vo.getParentCode())).collect(Collectors.toList());
	}

	/**
	 * 根据维度code和向上查询的级次，获取所有有效的父级维度数据
	 */
	@Override
	public List<RecursiveQueryVO> getParentByLevel(List<String> codes, List<Integer> levels) {
		// Null or empty inputs skip the remote call and return an empty list.
		if (CollUtil.isEmpty(codes) || CollUtil.isEmpty(levels)) {
			return Collections.emptyList();
		}
		return FeignUtil.data(expenseRelatedClient.getBudgetTypeParentCodeByLevel(codes, levels));
	}

	@Override
	public BudgetDimensionCommonVO getByLevel(String code,String level) {
		return null;
	}
}
