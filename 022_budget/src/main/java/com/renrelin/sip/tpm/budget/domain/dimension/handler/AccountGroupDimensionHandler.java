/*
 * Spring bean named "accountGroup" that serves the account-group dimension by fetching code and
 * name records from CustomerRelatedClient and mapping them into BudgetDimensionListDTO with no
 * level or parent. Child and tree queries both reduce to a lookup by the single given code, so no
 * hierarchy is built here. Allocation control pairs each dimension value either with itself or
 * with null, depending on the stored dimension setting.
 */
package com.renrelin.sip.tpm.budget.domain.dimension.handler;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionListDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetTemplateEnum;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionCommonVO;
import com.renrelin.sip.tpm.budget.vo.DimensionSettingVO;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.stereotype.Component;

/**
 * 渠道客户组维度
 *
 */
@Component("accountGroup")
public class AccountGroupDimensionHandler extends DimensionHandler {


	@Resource
	CustomerRelatedClient customerRelatedClient;

	@Override
	public String getDimensionCode() {
		return BudgetTemplateEnum.ACCOUNT_GROUP.getDimensionCode();
	}

	@Override
	public List<BudgetDimensionListDTO> getDataByCode(List<String> codes) {
		// The codes list is passed to the client unchanged, including the null list that the child
		// and tree queries send for a blank code.
		List<CommonVO> data = FeignUtil.data(customerRelatedClient.getAccountGroupList(codes));
		return data.stream().map(vo -> new BudgetDimensionListDTO(vo.getCode(), vo.getName(), null, null)).collect(Collectors.toList());
	}

	@Override
	public Map<String, ImmutablePair<String, String>> getAllocationControlDimension(List<String> dimensionValues, String year, String budgetTemplate,
																				 String budgetOwnerCode, String versionType) {
		DimensionSettingVO dimensionSetting = getDimensionSetting(getDimensionCode(), year, budgetTemplate, budgetOwnerCode, versionType);
		Map<String, ImmutablePair<String, String>> result = new HashMap<>(dimensionValues.size());
		// A missing setting counts the same as a control dimension, so the value is paired with
		// itself, e.g. "G01" -> (G01, G01); otherwise the right side is null, "G01" -> (G01,
		// null). Duplicate values collapse into one map entry.
		if (dimensionSetting == null || Boolean.TRUE.equals(dimensionSetting.getIsControlDimension())) {
			for (String dimensionValue : dimensionValues) {
				result.put(dimensionValue, ImmutablePair.of(dimensionValue, dimensionValue));
			}
		} else {
			for (String dimensionValue : dimensionValues) {
				result.put(dimensionValue, ImmutablePair.of(dimensionValue, null));
			}
		}
		return result;
	}

	@Override
	public List<BudgetDimensionListDTO> getChildDataByCodeAndLevel(String code, Integer level) {
		return getDataByCode(StringUtils.isEmpty(code) ? null :  Collections.singletonList(code));
	}

	@Override
	public List<BudgetDimensionListDTO> getChildDataTreeByCodeAndLevel(String code, Integer level) {
		return getDataByCode(StringUtils.isEmpty(code) ? null :  Collections.singletonList(code));
	}

	@Override
	public List<BudgetDimensionListDTO> getParentDataByCodeAndLevel(String code, Integer level) {
		// Code and level are ignored; the result comes from the inherited getDataList with true.
		return getDataList(true);
	}

	@Override
	public List<RecursiveQueryVO> getParentByLevel(List<String> codes, List<Integer> levels) {
		// There is no parent lookup for this dimension, so callers receive null rather than an
		// empty list.
		return null;
	}

	@Override
	public BudgetDimensionCommonVO getByLevel(String code, String level) {
		return null;
	}
}
