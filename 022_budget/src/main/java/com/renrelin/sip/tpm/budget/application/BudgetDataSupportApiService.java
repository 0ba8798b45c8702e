/*
 * Declares lookup operations that feed selection lists; most return lists of BudgetSelectorVO or
 * BudgetDictSelectorVO, filtered by year, version type, business type or a DTO. getUsableTs
 * returns one BudgetTsVO for an allocation dimension, settingDimension returns plain strings, and
 * selectControlType returns one control-rules VO. Several methods share BudgetDimensionsDataDTO or
 * BudgetImportDataQueryDTO, so a single filter object can drive more than one list.
 */
package com.renrelin.sip.tpm.budget.application;

import com.renrelin.sip.tpm.budget.dto.BudgetAllocationDimensionDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionsDataDTO;
import com.renrelin.sip.tpm.budget.dto.query.BudgetImportDataQueryDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetDictSelectorVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSelectorVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingControlRulesVO;
import com.renrelin.sip.tpm.budget.vo.BudgetTsVO;

import java.util.List;

public interface BudgetDataSupportApiService {

    /**
     * 预算中心、可用预算预算年度下拉框数据源
     *
     * @param settingYear 预算年度
     * @return 预算年度下拉框数据
     */
    List<BudgetDictSelectorVO> getSettingYear(String settingYear);

    /**
     * 预算中心、可用预算管控类型下拉框数据源
     *
     * @return 管控类型下拉框数据
     */
    List<BudgetDictSelectorVO> getControlType();

    BudgetTsVO getUsableTs(BudgetAllocationDimensionDTO dimensionDTO);

    /**
     * 业务管理字段过滤
     *
     * @param budgetType 预算类型
     * @return 业务管理字段
     */
    List<BudgetSelectorVO> budgetStatusList(String budgetType);

    /**
     * Takes the same year, version type, business type, dimension value and table id as
     * getDimensionData in the allocation import service, and likewise returns strings.
     */
    List<String> settingDimension(String settingYear, String versionType, String businessType, String dimensionValue, Long tableId);

    List<BudgetSelectorVO> approvalStatusList();

    List<BudgetSelectorVO> userHierarchyList(String type);

    /**
     * Unlike dimensionAllocationListByConfig and dataVerificationFilterSelector, which take the
     * same DTO type, this method also takes a boxed Boolean isImport, so null is allowed by the
     * signature.
     */
    List<BudgetSelectorVO> dimensionAllocationList(BudgetDimensionsDataDTO controlRulesDTO, Boolean isImport);

    List<BudgetSelectorVO> dimensionControlList(String settingYear, String versionType, String businessType);

    List<BudgetSelectorVO> dimensionAllocationListByConfig(BudgetDimensionsDataDTO controlRulesDTO);

    List<BudgetSelectorVO> selectVersionType();

    /**
     * Returns a single BudgetSettingControlRulesVO, not a list, so a caller gets one rule set per
     * year and version type.
     */
    BudgetSettingControlRulesVO selectControlType(String year, String versionType);

    /**
     * Filters by a user name, while hierarchySelector below filters by a user id.
     */
    List<BudgetSelectorVO> selectBudgetTempleByAuth(String type,String userName);

    List<BudgetSelectorVO> dataVerificationFilterSelector(BudgetDimensionsDataDTO controlRulesDTO);

    List<BudgetSelectorVO> hierarchySelector(String userId, String year);

    /**
     * The four option methods below share BudgetImportDataQueryDTO, the same query type that pages
     * imported rows, so one filter object can fill the option lists and the data page.
     */
    List<BudgetSelectorVO> selectBudgetOwnerOptions(BudgetImportDataQueryDTO importDataQueryDTO);

    List<BudgetSelectorVO> selectSeriesOptions(BudgetImportDataQueryDTO importDataQueryDTO);

    List<BudgetSelectorVO> selectChannelOptions(BudgetImportDataQueryDTO importDataQueryDTO);

    List<BudgetSelectorVO> selectExpenseTypeOptions(BudgetImportDataQueryDTO importDataQueryDTO);
}
