/*
 * Serves /closure-rule endpoints for closure rule settings: a full list, a paged query, saving one
 * rule, submitting a list of rules in one call, and deleting by id. Every handler delegates to the
 * ClosureActivityRuleSettingService that getBaseService() provides from the constructor's service
 * map. Each result is wrapped in Result.ofSuccess.
 */
package com.renrelin.sip.closure.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityRuleSetting;
import com.renrelin.sip.closure.domain.closure.service.ClosureActivityRuleSettingService;
import com.renrelin.sip.closure.dto.query.ClosureActivityRuleSettingPageQuery;
import com.renrelin.sip.closure.vo.ClosureActivityRuleSettingVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 活动结案-规则设置
 *
 */
@Tag(name = "活动结案-规则设置")
@RestController
@RequestMapping("/closure-rule")
public class ClosureActivityRuleSettingController extends MyBaseController<ClosureActivityRuleSettingService> {

    private ClosureActivityRuleSettingService ruleSettingService;

    public ClosureActivityRuleSettingController(Map<String, ClosureActivityRuleSettingService> serviceImplMap) {
        super(serviceImplMap);
    }

    @Operation(summary = "查询规则设置列表")
    @PostMapping("/ruleList")
    public Result<List<ClosureActivityRuleSettingVO>> ruleList() {
        return Result.ofSuccess(this.getBaseService().ruleList());
    }

    @Operation(summary = "查询规则设置分页列表")
    @PostMapping("/rulePage")
    public Result<PageResult<ClosureActivityRuleSettingVO>> rulePage(@RequestBody ClosureActivityRuleSettingPageQuery query) {
        // The page from queryPage is converted with PageResult.restPage and then wrapped in
        // Result. The ceiling list converts its page the same way but skips the wrapper.
        return Result.ofSuccess(PageResult.restPage(this.getBaseService().queryPage(query)));
    }

    @Operation(summary = "保存规则设置")
    @PostMapping("/save")
    public Result<ClosureActivityRuleSetting> save(@RequestBody ClosureActivityRuleSetting ruleSetting) {
        return Result.ofSuccess(this.getBaseService().saveRule(ruleSetting));
    }

    @Operation(summary = "提交规则设置")
    @PostMapping("/ruleSettingSave")
    public Result<Boolean> ruleSettingSave(@RequestBody List<ClosureActivityRuleSetting> ruleSettingList) {
        // The whole list arrives as one JSON array body and goes to the service in a single call,
        // whereas save handles a single rule entity.
        return Result.ofSuccess(this.getBaseService().ruleSettingSave(ruleSettingList));
    }

    @Operation(summary = "删除设置")
    @PostMapping("/delete")
    public Result<Boolean> delete(@RequestParam Long id) {
        // id is a required request parameter, so a missing or non-numeric id fails binding before
        // delete runs.
        return Result.ofSuccess(this.getBaseService().delete(id));
    }
}
