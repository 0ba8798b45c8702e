/*
 * Serves the budget-owner dimension by querying BudgetOwnerClient and converting each
 * BudgetOwnerVO, including nested children, into BudgetDimensionListDTO. Flat lists, trees, child
 * queries and parent queries each use a different client call. Level-based lookup loads the whole
 * flat set and lets BudgetDimensionService pick the match. A null or negative level means no level
 * filter, and in that case child results are assembled into a tree locally by
 * BudgetDimensionService.toTree.
 */
package com.renrelin.sip.tpm.budget.domain.dimension.handler;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.dataCenter.client.BudgetOwnerClient;
import com.renrelin.sip.dataCenter.vo.BudgetOwnerVO;
import com.renrelin.sip.tpm.budget.domain.dimension.service.BudgetDimensionService;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionListDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetTemplateEnum;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionCommonVO;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 营销对象维度
 *
 */
@Component("budgetOwner")
public class BudgetOwnerHandler extends DimensionHandler {

	@Resource
	private BudgetDimensionService budgetDimensionService;
	@Resource
    private BudgetOwnerClient budgetOwnerClient;

	@Override
	public String getDimensionCode() {
		return BudgetTemplateEnum.BUDGET_OWNER.getDimensionCode();
	}

	@Override
	public List<BudgetDimensionListDTO> getDataList(Boolean listOrTree) {
		List<BudgetOwnerVO> budgetOwnerVOS;
		// Only true selects the flat list from listVO with no codes; false or null selects the
		// tree built by the client.
		if (Boolean.TRUE.equals(listOrTree)) {
			budgetOwnerVOS = FeignUtil.data(budgetOwnerClient.listVO(null));
		}
		else {
			budgetOwnerVOS = FeignUtil.data(budgetOwnerClient.tree());
		}
		return budgetOwnerVOS.stream().map(this::toBudgetDimensionListDTO).collect(Collectors.toList());
	}

	/**
	 * Recursively copies code, name, level, parent code and the business-zone fields; setChild is
	 * called only when the VO has children, so leaf nodes never get it.
	 */
	private BudgetDimensionListDTO toBudgetDimensionListDTO(BudgetOwnerVO vo) {
		BudgetDimensionListDTO budgetDimensionListDTO = new BudgetDimensionListDTO(vo.getCode(), vo.getName(), vo.getLevel(), vo.getParentCode());
		budgetDimensionListDTO.setBusinessZoneBitmap(vo.getBusinessZoneBitmap());
		budgetDimensionListDTO.setBusinessZoneId(vo.getBusinessZoneId());
		if (CollUtil.isNotEmpty(vo.getChild())) {
			List<BudgetDimensionListDTO> child = new ArrayList<>();
			for (BudgetOwnerVO budgetOwnerVO : vo.getChild()) {
				child.add(toBudgetDimensionListDTO(budgetOwnerVO));
			}
			budgetDimensionListDTO.setChild(child);
		}
		return budgetDimensionListDTO;
	}

	@Override
	public List<BudgetDimensionListDTO> getDataByCode(List<String> codes) {
		// Null or empty codes return an immutable empty list at once, so the unfiltered
		// listVO(null) call that getDataList(true) relies on is never made from here.
		if (CollUtil.isEmpty(codes)) {
			return Collections.emptyList();
		}
		List<BudgetOwnerVO> budgetOwnerVOS = FeignUtil.data(budgetOwnerClient.listVO(codes));
		return budgetOwnerVOS.stream().map(this::toBudgetDimensionListDTO).collect(Collectors.toList());
	}

	@Override
	public List<BudgetDimensionListDTO> getChildDataByCodeAndLevel(String code, Integer level) {
		// A blank code and a null or negative level each become a null filter; e.g. code "A" with
		// level 2 sends ([A], [2]), while level -1 sends ([A], null).
		List<BudgetOwnerVO> budgetOwnerVOS = FeignUtil.data(budgetOwnerClient.getChildList(StringUtils.isBlank(code) ? null : Arrays.asList(code), level == null || (level < 0) ? null : Arrays.asList(level)));
		return budgetOwnerVOS.stream().map(this::toBudgetDimensionListDTO).collect(Collectors.toList());
	}

	@Override
	public List<BudgetDimensionListDTO> getChildDataTreeByCodeAndLevel(String code, Integer level) {
		List<BudgetDimensionListDTO> childDataByCodeAndLevel = getChildDataByCodeAndLevel(code, level);
		// Only the case without a level filter is rebuilt into a tree with a null root; a concrete
		// level returns the flat list as received.
		if (Objects.isNull(level) || level < 0) {
			return budgetDimensionService.toTree(childDataByCodeAndLevel, null);
		}else {
			return childDataByCodeAndLevel;
		}
	}

	@Override
	public List<BudgetDimensionListDTO> getParentDataByCodeAndLevel(String code, Integer level) {
		// Unlike the child query, a negative level is passed on as a one-element list; only null
		// becomes a null filter.
		List<BudgetOwnerVO> budgetOwnerVOS = FeignUtil.data(budgetOwnerClient.getParentList(code, level == null ? null :  Arrays.asList(level)));
		return budgetOwnerVOS.stream().map(this::toBudgetDimensionListDTO).collect(Collectors.toList());
	}

	/**
	 * 根据维度code和向上查询的级次，获取所有有效的父级维度数据
	 */
	@Override
	public List<RecursiveQueryVO> getParentByLevel(List<String> codes, List<Integer> levels) {
		// If either input is null or empty, an empty list is returned without a remote call.
		if (CollUtil.isEmpty(codes) || CollUtil.isEmpty(levels)) {
			return Collections.emptyList();
		} 
		return FeignUtil.data(budgetOwnerClient.getParentCodeByLevel(codes, levels));
	}

	@Override
	public BudgetDimensionCommonVO getByLevel(String code,String level) {
		List<BudgetDimensionCommonVO> commonVOList = dimensionList();
		// level must be a numeric string; Integer.valueOf throws NumberFormatException on null or
		// non-numeric text. The full owner list is reloaded on every call.
		return budgetDimensionService.getMatchingCode(commonVOList, code, Integer.valueOf(level));
	}

	/**
	 * 获取维度全集
	 * @return
	 */
	private List<BudgetDimensionCommonVO> dimensionList() {
		// Uses the unfiltered listVO, keeping only code, parent code, name and level for matching.
		List<BudgetOwnerVO> data = FeignUtil.data(budgetOwnerClient.listVO(null));
		return data.stream().map(v -> new BudgetDimensionCommonVO(v.getCode(), v.getParentCode(), v.getName(), v.getLevel())).collect(Collectors.toList());
	}


}
