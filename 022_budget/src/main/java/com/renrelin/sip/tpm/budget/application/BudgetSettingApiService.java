/*
 * Declares read and save pairs for budget settings. They cover a hierarchy tree under a String
 * code, allocation dimensions, control rules with paged current and history views, control types
 * and template types. Every save answers Boolean, while reads return VOs, lists or PageResult.
 * getAmountUnitSetting returns a single String for a year.
 */
package com.renrelin.sip.tpm.budget.application;

import com.renrelin.sip.dataCenter.vo.BudgetOwnerVO;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingTemplateType;
import com.renrelin.sip.tpm.budget.dto.BudgetSettingControlRulesDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetSettingControlTypeDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetSettingDimensionsDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetSettingTemplateTypeDTO;
import com.renrelin.sip.tpm.budget.dto.query.BudgetSettingControlRulesPageDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingControlHisVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingControlRulesVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingControlTypeVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingDimensionsVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingHierarchyVO;
import com.renrelin.sip.vo.PageResult;

import java.util.List;

/**
 * 预算中心、可用预算设置接口
 */
public interface BudgetSettingApiService {

    /**
     * Saves a whole list of hierarchy nodes for one code; budgetCenterTree reads the same VO type
     * back for a code.
     */
    Boolean budgetCenterSave(List<BudgetSettingHierarchyVO> settingHierarchyList, String code);

    List<BudgetSettingHierarchyVO> budgetCenterTree(String code);

    /**
     * The same BudgetSettingDimensionsDTO type drives this read and the save on the next method.
     */
    BudgetSettingDimensionsVO budgetSettingAllocationDimensionList(BudgetSettingDimensionsDTO budgetSettingDimensionsDTO);

    Boolean budgetSettingControlAllocationDimensionSave(BudgetSettingDimensionsDTO budgetSettingDimensionsDTO);

    /**
     * Current rules and their history page with the same BudgetSettingControlRulesPageDTO but
     * return different VO types, BudgetSettingControlRulesVO and BudgetSettingControlHisVO.
     */
    PageResult<BudgetSettingControlRulesVO> budgetSettingControlRulesPage(BudgetSettingControlRulesPageDTO budgetSettingControlRulesPageDTO);

    Boolean budgetSettingControlRulesSave(BudgetSettingControlRulesDTO budgetSettingControlRulesDTO);

    PageResult<BudgetSettingControlHisVO> budgetSettingControlRulesPageHistory(BudgetSettingControlRulesPageDTO budgetSettingControlRulesPageDTO);

    /**
     * Filtered by two strings, control type and version type; the save below takes a single DTO.
     */
    List<BudgetSettingControlTypeVO> budgetSettingControlTypeList(String controlType, String versionType);

    Boolean budgetSettingControlTypeSave(BudgetSettingControlTypeDTO budgetSettingControlTypeDTO);

    String getAmountUnitSetting(String year);

    /**
     * Takes no arguments and returns BudgetOwnerVO from the data-center package, not a budget VO.
     */
    List<BudgetOwnerVO> budgetOwnerTree();

    Boolean budgetSettingTemplateTypeSave(BudgetSettingTemplateTypeDTO budgetSettingTemplateTypeDTO);

    /**
     * Returns the BudgetSettingTemplateType domain entity itself rather than a VO, and takes the
     * same DTO type as the save above.
     */
    BudgetSettingTemplateType budgetSettingTemplateTypeInfo(BudgetSettingTemplateTypeDTO budgetSettingTemplateTypeDTO);
}
