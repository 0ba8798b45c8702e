/*
 * Serves the new-product budget dimension, registered as bean "newProduct", from the fixed YesOrNo
 * enum rather than a remote source. getDataByCode turns each enum constant into a level-0 entry,
 * optionally filtered by code, and the child and tree lookups reuse it with a single code. Parent
 * lookup delegates to the inherited getDataList, and allocation control follows the dimension
 * setting. The level-based queries return null.
 */
package com.renrelin.sip.tpm.budget.domain.dimension.handler;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionListDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetTemplateEnum;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionCommonVO;
import com.renrelin.sip.tpm.budget.vo.DimensionSettingVO;

import java.util.Arrays;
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

@Component(value = "newProduct")
@Slf4j
public class NewProductDimensionHandler extends DimensionHandler {

    @Override
    public String getDimensionCode() {
        return BudgetTemplateEnum.NEW_PRODUCT.getDimensionCode();
    }

    @Override
    public List<BudgetDimensionListDTO> getDataByCode(List<String> codes) {
        // Candidates come from YesOrNo.values(), so the result order follows the enum's
        // declaration order.
        List<YesOrNo> yesOrNos = Arrays.asList(YesOrNo.values());
        // A null or empty codes list keeps every constant. Otherwise only constants whose code is
        // in the list remain, so a list holding one unmatched code gives an empty result.
        return yesOrNos.stream().filter(e -> CollectionUtils.isEmpty(codes) || codes.contains(e.getCode()))
                .map(item -> new BudgetDimensionListDTO(item.getCode(), item.getName(),0, null, null))
                .collect(Collectors.toList());
    }

    @Override
    public List<BudgetDimensionListDTO> getChildDataByCodeAndLevel(String code, Integer level) {
        // Level is ignored: an empty code returns all constants, and a non-empty code returns at
        // most the one matching constant.
        return getDataByCode(StringUtils.isEmpty(code) ? null : Collections.singletonList(code));
    }

    @Override
    public List<BudgetDimensionListDTO> getChildDataTreeByCodeAndLevel(String code, Integer level) {
        return getDataByCode(StringUtils.isEmpty(code) ? null : Collections.singletonList(code));
    }

    @Override
    public List<BudgetDimensionListDTO> getParentDataByCodeAndLevel(String code, Integer level) {
         // Both arguments are ignored, so any code or level gives the same list from the inherited
         // getDataList.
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
        // A missing setting counts as a control dimension and pairs each value with itself.
        // Otherwise the controlled side is null, so "Y" yields ("Y", null).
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
