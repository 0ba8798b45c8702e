/*
 * Serves the budget dimension registered as the Spring bean "sku", using material records fetched
 * through MaterialRelatedClient. The child, tree and parent lookups all pass through
 * getDataByCode, which returns flat entries of material code and local name with no level or
 * parent, so no hierarchy is built. Allocation control maps each value either to itself or to a
 * null controlled value, depending on the dimension setting from DimensionHandler.
 * getParentByLevel and getByLevel return null.
 */
package com.renrelin.sip.tpm.budget.domain.dimension.handler;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.dto.MaterialGetDTO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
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

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.stereotype.Component;

@Component(value = "sku")
public class MaterialDimensionHandler extends DimensionHandler {

    @Resource
    MaterialRelatedClient materialRelatedClient;

    @Override
    public String getDimensionCode() {
        return BudgetTemplateEnum.SKU.getDimensionCode();
    }

    @Override
    public List<BudgetDimensionListDTO> getDataByCode(List<String> codes) {
        MaterialGetDTO materialGetDTO = new MaterialGetDTO();
        // A null or empty code list leaves the material code filter unset, so the request goes out
        // with no code restriction.
        if (CollectionUtils.isNotEmpty(codes)) {
            materialGetDTO.setMaterialCodeList(codes);
        }
        List<MaterialVO> data = FeignUtil.data(materialRelatedClient.getMaterial(materialGetDTO));
        // Level and parent stay null because materials are mapped as a flat list.
        return data.stream().map(vo -> new BudgetDimensionListDTO(vo.getMaterialCode(),
                vo.getMaterialLocalName(),  null, null)).collect(Collectors.toList());
    }

    @Override
    public List<BudgetDimensionListDTO> getChildDataByCodeAndLevel(String code, Integer level) {
        // Level is ignored and the code only narrows the query, so an empty code such as ""
        // becomes null and getDataByCode sends no code filter.
        return getDataByCode(StringUtils.isEmpty(code) ? null : Collections.singletonList(code));
    }

    @Override
    public List<BudgetDimensionListDTO> getChildDataTreeByCodeAndLevel(String code, Integer level) {
        return getDataByCode(StringUtils.isEmpty(code) ? null : Collections.singletonList(code));
    }

    @Override
    public List<BudgetDimensionListDTO> getParentDataByCodeAndLevel(String code, Integer level) {
        return getDataByCode(StringUtils.isEmpty(code) ? null : Collections.singletonList(code));
    }

    @Override
    public List<RecursiveQueryVO> getParentByLevel(List<String> codes, List<Integer> levels) {
        return null;
    }

    @Override
    public Map<String, ImmutablePair<String,String>> getAllocationControlDimension(List<String> dimensionValues, String year, String budgetTemplate, String budgetOwnerCode, String versionType) {
        // The setting is looked up for this dimension within the given year, template, owner and
        // version type.
        DimensionSettingVO dimensionSetting = getDimensionSetting(getDimensionCode(), year, budgetTemplate, budgetOwnerCode, versionType);
        // dimensionValues must be non-null, and duplicates collapse into one key because the map
        // is keyed by the value itself.
        Map<String, ImmutablePair<String,String>> result = new HashMap<>(dimensionValues.size());
        // A missing setting is treated as a control dimension, so each value is paired with
        // itself: "A1" yields ("A1", "A1").
        if (dimensionSetting == null || Boolean.TRUE.equals(dimensionSetting.getIsControlDimension())) {
            for (String dimensionValue : dimensionValues) {
                result.put(dimensionValue, ImmutablePair.of(dimensionValue, dimensionValue));
            }
        }else {
            // When the setting marks this as not a control dimension, the right side is null: "A1"
            // yields ("A1", null).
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
