/*
 * Provides the sold-to customer dimension by querying enabled customers through the remote
 * customer client, mapping each to a code and local-name entry with no level or parent. The child,
 * child-tree and parent lookups all reduce to that same flat query and ignore the level, so the
 * dimension has a single flat level. Its allocation/control mapping skips granularity: each value
 * is its own allocation value, and its own control value or null depending on the stored setting.
 */
package com.renrelin.sip.tpm.budget.domain.dimension.handler;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.dto.CustomerQueryDTO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.enums.BaseStatus;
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

/**
 * The bean name is the key under which DimensionHandlerStrategy finds this handler.
 */
@Component(value = "soldTo")
public class CustomerDimensionHandler extends DimensionHandler {

    @Resource
    CustomerRelatedClient customerRelatedClient;

    @Override
    public String getDimensionCode() {
        return BudgetTemplateEnum.SOLD_TO.getDimensionCode();
    }

    @Override
    public List<BudgetDimensionListDTO> getDataByCode(List<String> code) {
        CustomerQueryDTO dto = new CustomerQueryDTO();
        // A null or empty list leaves the code filter unset, so only the enabled-status filter is
        // sent.
        if (CollectionUtils.isNotEmpty(code)) {
            dto.setSoldToCodeList(code);
        }
        dto.setStatus(BaseStatus.ENABLED);
        List<CustomerVO> data = FeignUtil.data(customerRelatedClient.queryCustomer(dto));
        // Level and parent code are set to null; only code and local name are carried over.
        return data.stream().map(vo -> new BudgetDimensionListDTO(vo.getSoldToCode(), vo.getSoldToLocalName(), null, null)).collect(Collectors.toList());
    }

    @Override
    public List<BudgetDimensionListDTO> getChildDataByCodeAndLevel(String code, Integer level) {
        // The level is ignored; a null or empty code asks for every enabled customer, otherwise
        // the query is filtered to that single code.
        return getDataByCode(StringUtils.isEmpty(code) ? null : Collections.singletonList(code));
    }

    @Override
    public List<BudgetDimensionListDTO> getChildDataTreeByCodeAndLevel(String code, Integer level) {
        return getDataByCode(StringUtils.isEmpty(code) ? null : Collections.singletonList(code));
    }

    @Override
    public List<BudgetDimensionListDTO> getParentDataByCodeAndLevel(String code, Integer level) {
        // Code and level are ignored: getDataList(TRUE) calls getChildDataByCodeAndLevel(null,
        // null), which ends in getDataByCode(null) and returns the full enabled list.
        return getDataList(Boolean.TRUE);
    }

    @Override
    public List<RecursiveQueryVO> getParentByLevel(List<String> codes, List<Integer> levels) {
        // Returns null rather than a list; the override of getAllocationControlDimension below
        // never calls it.
        return null;
    }

    /**
     * 获取明细维度和控制维度
     *
     * @param dimensionValues 传入的维度列表
     * @param year            年份
     * @return map的entrySet的数量和传入的list数量一致
     */
    @Override
    public Map<String, ImmutablePair<String, String>> getAllocationControlDimension(List<String> dimensionValues, String year, String budgetTemplate, String budgetOwnerCode, String versionType) {
        DimensionSettingVO dimensionSetting = this.getDimensionSetting(getDimensionCode(), year, budgetTemplate, budgetOwnerCode, versionType);
        // Keyed by input value, so a repeated value yields one entry. A null setting or an
        // isControlDimension of TRUE maps S1 to (S1, S1), while FALSE or a null flag maps it to
        // (S1, null).
        Map<String, ImmutablePair<String, String>> result = new HashMap<>(dimensionValues.size());
        // 明细和控制都是自己
        if (dimensionSetting == null || Boolean.TRUE.equals(dimensionSetting.getIsControlDimension())) {
            for (String dimensionValue : dimensionValues) {
                result.put(dimensionValue, ImmutablePair.of(dimensionValue, dimensionValue));
            }
        }
        // 明细是自己，控制无
        else {
            // Reached when the setting exists and its control flag is FALSE or null, since
            // Boolean.TRUE.equals(null) is false.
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
