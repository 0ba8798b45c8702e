/*
 * Exposes the budget-setting REST endpoints under /setting. Each one passes its input unchanged to
 * the BudgetSettingApiService obtained from getBaseService(). The endpoints cover the yearly
 * budget-center hierarchy, allocation and control dimensions, basic control rules and their
 * history, per-subject control types, the amount-unit setting, template import types and the
 * budget-owner dropdown. No method adds logic of its own, and results go back as they are rather
 * than wrapped in Result as in the transfer and view controllers. Reads and saves for one area
 * share a DTO type, so a field added to that DTO reaches both directions.
 */
package com.renrelin.sip.tpm.budget.interfaces.web;

import com.renrelin.sip.annotation.SysLog;
import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.dataCenter.vo.BudgetOwnerVO;
import com.renrelin.sip.tpm.budget.application.BudgetSettingApiService;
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

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 预算设置
 */
@Tag(name = "预算设置")
@RestController
@RequestMapping("/setting")
@Slf4j
public class BudgetSettingController extends MyBaseController<BudgetSettingApiService> {
    /**
     * Spring fills the map with every BudgetSettingApiService bean, keyed by bean name, and hands
     * it to the base class; getBaseService(), which every endpoint below calls, comes from that
     * base class.
     */
    public BudgetSettingController(Map<String, BudgetSettingApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    /**
     * 预算中心层级列表
     */
    @GetMapping("/budgetcentertree/{settingYear}")
    @Operation(summary = "预算中心列表树")
    public List<BudgetSettingHierarchyVO> budgetCenterTree(@PathVariable String settingYear) {
        // The year is passed on as the raw path string, with no parsing or checking here.
        return getBaseService().budgetCenterTree(settingYear);
    }

    /**
     * 预算中心配置保存
     */
    @PostMapping("/budgetcentersave/{settingYear}")
    @Operation(summary = "预算中心配置保存")
    @SysLog(title = "预算层级设置保存")
    public Boolean budgetCenterSave(@RequestBody List<BudgetSettingHierarchyVO> budgetCenterDtos, @PathVariable String settingYear) {
        // Takes the whole edited hierarchy as a list in the body plus the year from the path; the
        // service's Boolean becomes the response body directly.
        return getBaseService().budgetCenterSave(budgetCenterDtos, settingYear);
    }

    /**
     * 预算分配列表
     */
    @PostMapping("/budgetSettingDimensionsList")
    @Operation(summary = "预算分配列表")
    public BudgetSettingDimensionsVO budgetSettingDimensionsList(@RequestBody BudgetSettingDimensionsDTO dto) {
        return getBaseService().budgetSettingAllocationDimensionList(dto);
    }

    /**
     * Accepts the same BudgetSettingDimensionsDTO as the list endpoint above and sends it to the
     * service's combined allocation-and-control save.
     */
    @PostMapping("/budgetSettingDimensionsSave")
    @io.swagger.v3.oas.annotations.Operation(summary = "分配与控制保存")
    @SysLog(title = "预算管控设置保存")
    public Boolean budgetSettingDimensionsSave(@RequestBody BudgetSettingDimensionsDTO dto) {
        return getBaseService().budgetSettingControlAllocationDimensionSave(dto);
    }

    @PostMapping("/budgetsettingcontrolrulespage")
    @io.swagger.v3.oas.annotations.Operation(summary = "基础配置列表")
    public PageResult<BudgetSettingControlRulesVO> budgetSettingControlRulesPage(@RequestBody BudgetSettingControlRulesPageDTO dto) {
        // The paging DTO is the same type the history endpoint below takes, so one filter shape
        // serves both the current rules and their history.
        return getBaseService().budgetSettingControlRulesPage(dto);
    }

    @PostMapping("/budgetsettingcontrolrulessave")
    @io.swagger.v3.oas.annotations.Operation(summary = "基础配置保存")
    @SysLog(title = "预算基础设置保存")
    public boolean budgetSettingControlRulesSave( @RequestBody BudgetSettingControlRulesDTO dto) {
        return getBaseService().budgetSettingControlRulesSave(dto);
    }

    @PostMapping("/budgetsettingcontrolhistory")
    @io.swagger.v3.oas.annotations.Operation(summary = "基础配置历史记录")
    public PageResult<BudgetSettingControlHisVO> budgetSettingControlRulesPageHis( @RequestBody BudgetSettingControlRulesPageDTO dto) {
        return getBaseService().budgetSettingControlRulesPageHistory(dto);
    }

    /**
     * 预算科目管控列表
     */
    @GetMapping("/budgetSettingControlTypeList")
    @Operation(summary = "预算科目管控列表")
    public List<BudgetSettingControlTypeVO> budgetSettingControlTypeList(String settingYear, String budgetOwnerCode) {
        return getBaseService().budgetSettingControlTypeList(settingYear, budgetOwnerCode);
    }

    /**
     * 预算科目管控保存
     */
    @PostMapping("/budgetSettingControlTypeSave")
    @Operation(summary = "预算科目管控保存")
    public Boolean budgetSettingControlTypeSave(@RequestBody @Validated BudgetSettingControlTypeDTO dto) {
        // @Validated makes Spring run bean validation on the body before this line; a violation
        // rejects the request without reaching the service.
        return getBaseService().budgetSettingControlTypeSave(dto);
    }

    @GetMapping("/getAmountUnitSetting")
    @Operation(summary = "获取金额单位配置")
    public String getAmountUnitSetting(String year) {
       // The query parameter here is named year, unlike the settingYear used elsewhere in this
       // controller; the service's string is returned as the body.
       return getBaseService().getAmountUnitSetting(year);
    }

    @GetMapping("/budgetOwnerTree")
    @Operation(summary = "budgetOwner下拉数据源")
    public List<BudgetOwnerVO> budgetOwnerTree() {
        return getBaseService().budgetOwnerTree();
    }

    @PostMapping("/budgetSettingTemplateTypeSave")
    @Operation(summary = "预算分配模板导入类型保存")
    public Boolean budgetSettingTemplateTypeSave(@RequestBody BudgetSettingTemplateTypeDTO dto) {
        return getBaseService().budgetSettingTemplateTypeSave(dto);
    }

    @PostMapping("/budgetSettingTemplateTypeInfo")
    @Operation(summary = "预算分配模板导入类型")
    public BudgetSettingTemplateType budgetSettingTemplateTypeInfo(@RequestBody BudgetSettingTemplateTypeDTO dto) {
        // This read is served over POST so its lookup keys travel in the same
        // BudgetSettingTemplateTypeDTO used for saving; it returns the domain entity
        // BudgetSettingTemplateType itself rather than a VO.
        return getBaseService().budgetSettingTemplateTypeInfo(dto);
    }
}
