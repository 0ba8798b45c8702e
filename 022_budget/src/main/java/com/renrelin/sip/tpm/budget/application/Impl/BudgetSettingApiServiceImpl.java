/*
 * Application-layer facade for budget settings that hands each request to a domain service
 * (hierarchy, allocation dimensions, control rules, control types, template types) and returns
 * that service's result unchanged. Only two methods add logic of their own. getAmountUnitSetting
 * combines a stored control rule, a dictionary lookup and message translation to produce a display
 * unit. budgetOwnerTree wraps the owner tree returned by the remote client under one synthetic
 * root node. The injected beans are the only shared state, and no method depends on another having
 * been called first.
 */
package com.renrelin.sip.tpm.budget.application.Impl;

import com.renrelin.sip.dataCenter.client.BudgetOwnerClient;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.BudgetOwnerVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.tpm.budget.application.BudgetSettingApiService;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingControlRules;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingTemplateType;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingControlRulesServiceImpl;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingControlTypeServiceImpl;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingDimensionsServiceImpl;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingHierarchyServiceImpl;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingTemplateTypeServiceImpl;
import com.renrelin.sip.tpm.budget.dto.BudgetSettingControlRulesDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetSettingControlTypeDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetSettingDimensionsDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetSettingTemplateTypeDTO;
import com.renrelin.sip.tpm.budget.dto.query.BudgetSettingControlRulesPageDTO;
import com.renrelin.sip.tpm.budget.enums.ControlRulesParam;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingControlHisVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingControlRulesVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingControlTypeVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingDimensionsVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingHierarchyVO;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class BudgetSettingApiServiceImpl implements BudgetSettingApiService {

    @Resource
    private BudgetSettingHierarchyServiceImpl budgetSettingHierarchyService;

    @Resource
    private BudgetSettingDimensionsServiceImpl budgetSettingDimensionsService;

    @Resource
    private BudgetSettingControlRulesServiceImpl budgetSettingControlRulesService;

    @Resource
    private BudgetSettingControlTypeServiceImpl budgetSettingControlTypeService;

    @Resource
    private BudgetSettingTemplateTypeServiceImpl budgetSettingTemplateTypeService;

    /**
     * Used here only by getAmountUnitSetting, to turn a stored rule value into a display name.
     */
    @Resource
    private DictUtil dictUtil;

    /**
     * Used only by budgetOwnerTree, to fetch the owner hierarchy remotely.
     */
    @Resource
    private BudgetOwnerClient budgetOwnerClient;

    /**
     * 保存预算层级设置
     *
     * @param settingYear 设置年度
     */
    @Override
    public Boolean budgetCenterSave(List<BudgetSettingHierarchyVO> budgetCenterDtos,String settingYear) {
        // The year travels alongside the whole list, so a single call saves every node under one
        // setting year.
        return budgetSettingHierarchyService.budgetSettingHierarchySave(budgetCenterDtos,settingYear);
    }

    /**
     * 预算层级树
     *
     * @param settingYear 设置年度
     */
    @Override
    public List<BudgetSettingHierarchyVO> budgetCenterTree(String settingYear) {
        // The tree is built by the hierarchy service; this method passes the year through and
        // returns whatever it yields.
        return budgetSettingHierarchyService.budgetSettingHierarchyTree(settingYear);
    }

    /**
     * 分配维度设置查询
     */
    @Override
    public BudgetSettingDimensionsVO budgetSettingAllocationDimensionList(
            BudgetSettingDimensionsDTO budgetSettingDimensionsDTO) {
        return budgetSettingDimensionsService.budgetSettingAllocationDimensionList(budgetSettingDimensionsDTO);
    }

    /**
     * 保存设置
     */
    @Override
    public Boolean budgetSettingControlAllocationDimensionSave(
            BudgetSettingDimensionsDTO budgetSettingDimensionsDTO) {
        // Delegates to the dimensions service's save with the same DTO type that the list query
        // above accepts.
        return budgetSettingDimensionsService.save(budgetSettingDimensionsDTO);
    }

    /**
     * 控制规则查询
     */
    @Override
    public PageResult<BudgetSettingControlRulesVO> budgetSettingControlRulesPage(BudgetSettingControlRulesPageDTO budgetSettingControlRulesPageDTO) {
        return budgetSettingControlRulesService.budgetSettingControlRulesPage(budgetSettingControlRulesPageDTO);
    }

    /**
     * 规则设置
     */
    @Override
    public Boolean budgetSettingControlRulesSave(BudgetSettingControlRulesDTO budgetSettingControlRulesDTO) {
        // Rules are saved directly through the rules service; the history page below is read from
        // the same service.
        return budgetSettingControlRulesService.budgetSettingControlRulesSave(budgetSettingControlRulesDTO);
    }

    /**
     * 控制规则设置历史
     */
    @Override
    public PageResult<BudgetSettingControlHisVO> budgetSettingControlRulesPageHistory(BudgetSettingControlRulesPageDTO budgetSettingControlRulesPageDTO) {
        // Takes the same page DTO as the current-rules page, so one query shape serves both views.
        return budgetSettingControlRulesService.budgetSettingControlRulesPageHistory(budgetSettingControlRulesPageDTO);
    }

    /**
     * 控制类型查询
     *
     * @param settingYear 设置年度
     * @param budgetOwnerCode 预算归属部门
     */
    @Override
    public List<BudgetSettingControlTypeVO> budgetSettingControlTypeList(String settingYear,String budgetOwnerCode) {
        // Both arguments go through as given, and any filtering by year and owner code happens
        // inside the control-type service.
        return budgetSettingControlTypeService.budgetSettingControlTypeList(settingYear,budgetOwnerCode);
    }

    /**
     * 控制类型设置
     */
    @Override
    public Boolean budgetSettingControlTypeSave(BudgetSettingControlTypeDTO budgetSettingControlTypeDTO) {
        return budgetSettingControlTypeService.budgetSettingControlTypeSave(budgetSettingControlTypeDTO);
    }

    /**
     * 获取金额单位
     */
    @Override
    public String getAmountUnitSetting(String year) {
        // The rule for the amount-unit parameter is looked up by year. If no rule exists for that
        // year, rules is null and valueName stays null, so the default unit is used.
        BudgetSettingControlRules rules = budgetSettingControlRulesService.getRulesBySettingYearAndCode(year, ControlRulesParam.CODE_3.getParamCode());
        // The dictionary named by the CODE_3 parameter maps each stored rule value to a name that
        // is later used as a message key.
        Map<String, String> valueNameMap = dictUtil.getValueNameMap(ControlRulesParam.CODE_3.getDictCode());
        // Example: if the rule's value is "2" and the map holds "2" → N, valueName is N; if "2" is
        // absent from the map, valueName is null, just as when no rule exists.
        String valueName = rules == null ? null : valueNameMap.get(rules.getValue());
        // StringUtils.isEmpty treats null and "" alike, so both fall back to the "元" key. Either
        // branch goes through I18nUtil.getMessage, which means the dictionary name is itself
        // treated as a message key rather than as final text.
        return StringUtils.isEmpty(valueName) ? I18nUtil.getMessage("元") : I18nUtil.getMessage(valueName);
    }

    @Override
    public List<BudgetOwnerVO> budgetOwnerTree() {
        // FeignUtil.data unwraps the remote client's response into the list of top-level owner
        // nodes.
        List<BudgetOwnerVO> budgetOwnerVOS = FeignUtil.data(budgetOwnerClient.tree());

        // A synthetic root with code "all" is created, and the remote nodes become its children,
        // so callers always receive exactly one top node.
        BudgetOwnerVO budgetOwnerVO = new BudgetOwnerVO();
        budgetOwnerVO.setCode("all");
        budgetOwnerVO.setName("全部");
        budgetOwnerVO.setChild(budgetOwnerVOS);
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove elements from
        // it.
        return Arrays.asList(budgetOwnerVO);
    }

    /**
     * 预算模版类型设置保存
     */
    @Override
    public Boolean budgetSettingTemplateTypeSave(BudgetSettingTemplateTypeDTO budgetSettingTemplateTypeDTO) {
        return budgetSettingTemplateTypeService.save(budgetSettingTemplateTypeDTO);
    }

    @Override
    public BudgetSettingTemplateType budgetSettingTemplateTypeInfo(BudgetSettingTemplateTypeDTO budgetSettingTemplateTypeDTO) {
        // Returns the template-type entity itself rather than a VO.
        return budgetSettingTemplateTypeService.getInfo(budgetSettingTemplateTypeDTO);
    }
}
